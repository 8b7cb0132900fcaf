/*
 * Stand-in for cn.nornevo.cooltoast.view.CoolToast (the app maker's CoolToast library), written
 * for this project from the app's own calls (utils/ToastUtils.kt). short_(msg) builds a real
 * android.widget.Toast of short duration (made with Toast.makeText, so its text stays the
 * message) whose view is the message in white on a rounded, coloured, shadowed background.
 */
package cn.nornevo.cooltoast.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CoolToast {

    /** Text size in sp. */
    public static final int DEFAULT_SIZE = 14;
    /** Corner radius in dp. */
    public static final int DEFAULT_RADIUS = 20;

    private Context context;
    private int bgColor = 0xFF323232;
    private int textSize = DEFAULT_SIZE;
    private int radius = DEFAULT_RADIUS;
    private float shadow = 0f;

    public CoolToast() {
    }

    public CoolToast init(Context context) {
        this.context = context;
        return this;
    }

    public CoolToast bgColor(int color) {
        this.bgColor = color;
        return this;
    }

    public CoolToast bgTextSize(int size) {
        this.textSize = size;
        return this;
    }

    public CoolToast bgRadius(int radius) {
        this.radius = radius;
        return this;
    }

    /** Shadow depth in dp. */
    public CoolToast shadow(float shadow) {
        this.shadow = shadow;
        return this;
    }

    /** A short toast showing msg; call show() on it. */
    public Toast short_(String msg) {
        if (context == null) throw new IllegalStateException("CoolToast.init(context) must be called first");
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);

        GradientDrawable background = new GradientDrawable();
        background.setColor(bgColor);
        background.setCornerRadius(dp(radius));

        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(msg);
        message.setTextColor(Color.WHITE);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        message.setGravity(Gravity.CENTER);
        message.setBackground(background);
        message.setPadding(dp(16), dp(10), dp(16), dp(10));
        message.setElevation(dp(shadow));

        // Room around the message so its shadow is not clipped.
        FrameLayout frame = new FrameLayout(context);
        int margin = dp(shadow) + dp(2);
        frame.setPadding(margin, margin, margin, margin);
        frame.setClipToPadding(false);
        frame.addView(message, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        toast.setView(frame);
        return toast;
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }
}
