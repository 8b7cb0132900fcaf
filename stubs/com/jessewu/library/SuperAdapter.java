/*
 * Stand-in for com.jessewu.library.SuperAdapter (SuperAdapter library), written for this project
 * from the app's calls (controller/activity/TodoCompleteActivity.kt). Not the library's code.
 *
 * A RecyclerView adapter over a data list (kept by reference: the caller may change the list and
 * call notifyDataSetChanged) with one item layout bound by bindView(), and an optional layout shown
 * as the only row while the list is empty.
 */
package com.jessewu.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jessewu.library.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class SuperAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    private static final int TYPE_DATA = 0;
    private static final int TYPE_EMPTY = 1;

    private final int layoutId;
    private int emptyLayoutId;
    private List<T> data = new ArrayList<>();

    public SuperAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    public abstract void bindView(ViewHolder holder, T bean, int position);

    public void setEmptyDataView(int layoutId) {
        this.emptyLayoutId = layoutId;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    private boolean showsEmptyView() {
        return data.isEmpty() && emptyLayoutId != 0;
    }

    @Override
    public int getItemCount() {
        return showsEmptyView() ? 1 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showsEmptyView() ? TYPE_EMPTY : TYPE_DATA;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int id = viewType == TYPE_EMPTY ? emptyLayoutId : layoutId;
        View view = LayoutInflater.from(parent.getContext()).inflate(id, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_DATA) {
            bindView(holder, data.get(position), position);
        }
    }
}
