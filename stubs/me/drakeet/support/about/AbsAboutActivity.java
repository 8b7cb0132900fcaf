/*
 * Stand-in for me.drakeet.support.about.AbsAboutActivity (about-page library), written for this
 * project from the app's own calls (controller/activity/AboutActivity.kt). It builds its screen in
 * code: a Toolbar (the support action bar, exposed as the `toolbar` field), a header with icon,
 * slogan and version, and a list of the Card / Category / Contributor / License items the subclass
 * adds in onItemsCreated, in that order. Home/up closes the screen.
 */
package me.drakeet.support.about;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import me.drakeet.multitype.Items;

public abstract class AbsAboutActivity extends AppCompatActivity {

    private static final int TYPE_CARD = 0;
    private static final int TYPE_CATEGORY = 1;
    private static final int TYPE_CONTRIBUTOR = 2;
    private static final int TYPE_LICENSE = 3;

    private static final int TEXT_PRIMARY = 0xDE000000;
    private static final int TEXT_SECONDARY = 0x8A000000;

    protected Toolbar toolbar;

    private final Items items = new Items();
    private int primaryColor;

    protected abstract void onCreateHeader(@NonNull ImageView icon, @NonNull TextView slogan, @NonNull TextView version);

    protected abstract void onItemsCreated(@NonNull Items items);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        primaryColor = themeColor(androidx.appcompat.R.attr.colorPrimary, 0xFF3F51B5);
        int primaryDarkColor = themeColor(androidx.appcompat.R.attr.colorPrimaryDark, primaryColor);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        Context barContext = new ContextThemeWrapper(this, androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dark_ActionBar);
        toolbar = new Toolbar(barContext);
        toolbar.setPopupTheme(androidx.appcompat.R.style.ThemeOverlay_AppCompat_Light);
        toolbar.setBackgroundColor(primaryColor);
        // A title set before setSupportActionBar keeps the action bar from overwriting a title the
        // subclass sets on the toolbar later.
        CharSequence title = getTitle();
        toolbar.setTitle(title != null ? title : "");
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarSize()));

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        header.setBackgroundColor(primaryColor);
        header.setPadding(dp(16), dp(8), dp(16), dp(24));

        ImageView icon = new ImageView(this);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        header.addView(icon, new LinearLayout.LayoutParams(dp(72), dp(72)));

        TextView slogan = new TextView(this);
        slogan.setTextColor(Color.WHITE);
        slogan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        slogan.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams sloganParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sloganParams.topMargin = dp(12);
        header.addView(slogan, sloganParams);

        TextView version = new TextView(this);
        version.setTextColor(0xCCFFFFFF);
        version.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        version.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams versionParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        versionParams.topMargin = dp(4);
        header.addView(version, versionParams);

        root.addView(header, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        AboutAdapter adapter = new AboutAdapter();
        recyclerView.setAdapter(adapter);
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(root);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(primaryDarkColor);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        onCreateHeader(icon, slogan, version);
        onItemsCreated(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openUrl(String url) {
        if (TextUtils.isEmpty(url)) return;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
            // no browser on the device: nothing to open it with
        }
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    private int actionBarSize() {
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        return dp(56);
    }

    private int themeColor(int attr, int fallback) {
        TypedValue value = new TypedValue();
        if (!getTheme().resolveAttribute(attr, value, true)) return fallback;
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        if (value.resourceId != 0) return ContextCompat.getColor(this, value.resourceId);
        return fallback;
    }

    private TextView text(float sizeSp, int color) {
        TextView view = new TextView(this);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        return view;
    }

    private static final class RowHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView first;
        TextView second;
        TextView third;

        RowHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private final class AboutAdapter extends RecyclerView.Adapter<RowHolder> {

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            if (item instanceof Card) return TYPE_CARD;
            if (item instanceof Category) return TYPE_CATEGORY;
            if (item instanceof Contributor) return TYPE_CONTRIBUTOR;
            return TYPE_LICENSE;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RowHolder holder;
            switch (viewType) {
                case TYPE_CARD: {
                    CardView card = new CardView(context);
                    card.setRadius(dp(4));
                    card.setCardElevation(dp(2));
                    params.setMargins(dp(12), dp(8), dp(12), dp(8));
                    card.setLayoutParams(params);
                    TextView content = text(15, TEXT_PRIMARY);
                    content.setLineSpacing(0, 1.2f);
                    content.setPadding(dp(16), dp(16), dp(16), dp(16));
                    card.addView(content, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    holder = new RowHolder(card);
                    holder.first = content;
                    break;
                }
                case TYPE_CATEGORY: {
                    TextView title = text(14, primaryColor);
                    title.setTypeface(Typeface.DEFAULT_BOLD);
                    title.setPadding(dp(16), dp(16), dp(16), dp(8));
                    title.setLayoutParams(params);
                    holder = new RowHolder(title);
                    holder.first = title;
                    break;
                }
                case TYPE_CONTRIBUTOR: {
                    LinearLayout row = new LinearLayout(context);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    row.setPadding(dp(16), dp(12), dp(16), dp(12));
                    row.setLayoutParams(params);
                    ImageView avatar = new ImageView(context);
                    avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    row.addView(avatar, new LinearLayout.LayoutParams(dp(48), dp(48)));
                    LinearLayout texts = new LinearLayout(context);
                    texts.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                    textsParams.leftMargin = dp(16);
                    row.addView(texts, textsParams);
                    TextView name = text(16, TEXT_PRIMARY);
                    TextView desc = text(14, TEXT_SECONDARY);
                    texts.addView(name);
                    texts.addView(desc);
                    holder = new RowHolder(row);
                    holder.image = avatar;
                    holder.first = name;
                    holder.second = desc;
                    break;
                }
                default: { // TYPE_LICENSE
                    LinearLayout row = new LinearLayout(context);
                    row.setOrientation(LinearLayout.VERTICAL);
                    row.setPadding(dp(16), dp(10), dp(16), dp(10));
                    row.setLayoutParams(params);
                    TextView name = text(15, TEXT_PRIMARY);
                    TextView type = text(13, TEXT_SECONDARY);
                    TextView url = text(12, primaryColor);
                    row.addView(name);
                    row.addView(type);
                    row.addView(url);
                    holder = new RowHolder(row);
                    holder.first = name;
                    holder.second = type;
                    holder.third = url;
                    break;
                }
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            Object item = items.get(position);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
            if (item instanceof Card) {
                holder.first.setText(((Card) item).content);
            } else if (item instanceof Category) {
                holder.first.setText(((Category) item).title);
            } else if (item instanceof Contributor) {
                final Contributor contributor = (Contributor) item;
                holder.image.setImageResource(contributor.avatarResId);
                holder.first.setText(contributor.name);
                holder.second.setText(contributor.desc);
                holder.itemView.setOnClickListener(v -> openUrl(contributor.url));
            } else {
                final License license = (License) item;
                holder.first.setText(license.name + " - " + license.author);
                holder.second.setText(license.type);
                holder.third.setText(license.url);
                holder.itemView.setOnClickListener(v -> openUrl(license.url));
            }
        }
    }
}
