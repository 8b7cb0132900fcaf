/*
 * Stand-in for com.jessewu.library.view.ViewHolder (SuperAdapter library), written for this project
 * from the app's calls (controller/activity/TodoCompleteActivity.kt). Not the library's code.
 *
 * A RecyclerView ViewHolder that finds child views by id and caches them.
 */
package com.jessewu.library.view;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
