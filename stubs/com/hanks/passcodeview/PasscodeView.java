/*
 * Stand-in for com.hanks.passcodeview.PasscodeView (PasscodeView library), written for this project
 * from the app's calls (controller/activity/LockActivity.kt, controller/activity/SetLockActivity.kt).
 * Not the library's code.
 *
 * A passcode pad: a tip line, one dot per digit of the passcode (filled as digits are entered) and a
 * number pad (buttons "1".."9", "0", "删除" to delete the last digit, "确定" to submit a short entry,
 * which is answered with the wrong-length tip). An entry of the full length is evaluated at once:
 * - type 1 (check): compared with the local passcode; equal calls onSuccess(code), else onFail().
 * - type 0 (set): the first entry is kept and the second tip shown; a second entry equal to the first
 *   calls onSuccess(code), a different one calls onFail() and the setting starts over.
 */
package com.hanks.passcodeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PasscodeView extends LinearLayout {

    public interface PasscodeViewListener {
        void onFail();

        void onSuccess(String number);
    }

    public @interface PasscodeViewType {
        int TYPE_SET_PASSCODE = 0;
        int TYPE_CHECK_PASSCODE = 1;
    }

    private static final int STATUS_NONE = 0;
    private static final int STATUS_WRONG = 1;
    private static final int STATUS_CORRECT = 2;
    private static final int STATUS_WRONG_LENGTH = 3;

    private int passcodeType = PasscodeViewType.TYPE_SET_PASSCODE;
    private int passcodeLength = 6;
    private String localPasscode = "";
    private int wrongStatusColor = 0xFFF44336;
    private int correctStatusColor = 0xFF4CAF50;
    private String firstInputTip = "请输入密码";
    private String secondInputTip = "请再输入一遍";
    private String wrongLengthTip = "密码长度不对";
    private String correctInputTip = "密码正确";
    private String wrongInputTip = "密码错误";
    private PasscodeViewListener listener;

    private final StringBuilder entry = new StringBuilder();
    private String firstEntry;
    private int status = STATUS_NONE;

    private final TextView tipView;
    private final DotsView dotsView;
    private final float density;

    public PasscodeView(Context context, AttributeSet attrs) {
        // attrs is only handed to LinearLayout, and none of this view's own settings are read from
        // it. The library's view also takes settings such as the passcode length and tips from XML
        // attributes.
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        if (getBackground() == null) {
            setBackgroundColor(0xFF3F51B5);
        }

        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tipView.setGravity(Gravity.CENTER);
        int pad = dp(16);
        tipView.setPadding(pad, dp(48), pad, pad);
        addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        dotsView = new DotsView(context);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(40));
        dotsParams.bottomMargin = dp(24);
        addView(dotsView, dotsParams);

        String[][] rows = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"删除", "0", "确定"}};
        for (String[] row : rows) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (final String key : row) {
                Button button = new Button(context);
                button.setText(key);
                button.setAllCaps(false);
                button.setTextColor(Color.WHITE);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, key.length() == 1 ? 26 : 16);
                button.setBackgroundColor(Color.TRANSPARENT);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKey(key);
                    }
                });
                line.addView(button, new LayoutParams(0, dp(64), 1f));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        refresh();
    }

    private int dp(int value) {
        return (int) (value * density + 0.5f);
    }

    public void setPasscodeType(int type) {
        passcodeType = type;
        startOver();
    }

    public void setPasscodeLength(int length) {
        passcodeLength = Math.max(1, length);
        startOver();
    }

    public void setLocalPasscode(String passcode) {
        localPasscode = passcode == null ? "" : passcode;
    }

    public void setWrongStatusColor(int color) {
        wrongStatusColor = color;
        refresh();
    }

    public void setCorrectStatusColor(int color) {
        correctStatusColor = color;
        refresh();
    }

    public void setFirstInputTip(String tip) {
        firstInputTip = tip;
        refresh();
    }

    public void setSecondInputTip(String tip) {
        secondInputTip = tip;
        refresh();
    }

    public void setWrongLengthTip(String tip) {
        wrongLengthTip = tip;
        refresh();
    }

    public void setCorrectInputTip(String tip) {
        correctInputTip = tip;
        refresh();
    }

    public void setWrongInputTip(String tip) {
        wrongInputTip = tip;
        refresh();
    }

    public void setListener(PasscodeViewListener listener) {
        this.listener = listener;
    }

    private void startOver() {
        entry.setLength(0);
        firstEntry = null;
        status = STATUS_NONE;
        refresh();
    }

    private void onKey(String key) {
        if (status != STATUS_NONE) {
            status = STATUS_NONE;
        }
        if ("删除".equals(key)) {
            if (entry.length() > 0) {
                entry.deleteCharAt(entry.length() - 1);
            }
            refresh();
            return;
        }
        if ("确定".equals(key)) {
            if (entry.length() < passcodeLength) {
                entry.setLength(0);
                status = STATUS_WRONG_LENGTH;
                refresh();
            } else {
                evaluate();
            }
            return;
        }
        if (entry.length() < passcodeLength) {
            entry.append(key);
        }
        refresh();
        if (entry.length() == passcodeLength) {
            evaluate();
        }
    }

    private void evaluate() {
        String code = entry.toString();
        entry.setLength(0);
        if (passcodeType == PasscodeViewType.TYPE_CHECK_PASSCODE) {
            if (code.equals(localPasscode)) {
                status = STATUS_CORRECT;
                refresh();
                if (listener != null) listener.onSuccess(code);
            } else {
                status = STATUS_WRONG;
                refresh();
                if (listener != null) listener.onFail();
            }
            return;
        }
        if (firstEntry == null) {
            firstEntry = code;
            status = STATUS_NONE;
            refresh();
        } else if (code.equals(firstEntry)) {
            firstEntry = null;
            status = STATUS_CORRECT;
            refresh();
            if (listener != null) listener.onSuccess(code);
        } else {
            firstEntry = null;
            status = STATUS_WRONG;
            refresh();
            if (listener != null) listener.onFail();
        }
    }

    private void refresh() {
        if (tipView == null) {
            return;
        }
        String tip;
        switch (status) {
            case STATUS_WRONG:
                tip = wrongInputTip;
                break;
            case STATUS_CORRECT:
                tip = correctInputTip;
                break;
            case STATUS_WRONG_LENGTH:
                tip = wrongLengthTip;
                break;
            default:
                tip = (passcodeType == PasscodeViewType.TYPE_SET_PASSCODE && firstEntry != null) ? secondInputTip : firstInputTip;
        }
        tipView.setText(tip);
        dotsView.invalidate();
    }

    /** One circle per digit of the passcode; entered digits are filled. */
    private class DotsView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DotsView(Context context) {
            super(context);
            paint.setStrokeWidth(2 * density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int color = status == STATUS_CORRECT ? correctStatusColor
                    : (status == STATUS_WRONG || status == STATUS_WRONG_LENGTH) ? wrongStatusColor : Color.WHITE;
            paint.setColor(color);
            float radius = 7 * density;
            float gap = 18 * density;
            float total = passcodeLength * radius * 2 + (passcodeLength - 1) * gap;
            float x = (getWidth() - total) / 2 + radius;
            float y = getHeight() / 2f;
            for (int i = 0; i < passcodeLength; i++) {
                paint.setStyle(i < entry.length() || status == STATUS_CORRECT ? Paint.Style.FILL : Paint.Style.STROKE);
                canvas.drawCircle(x, y, radius, paint);
                x += radius * 2 + gap;
            }
        }
    }
}
