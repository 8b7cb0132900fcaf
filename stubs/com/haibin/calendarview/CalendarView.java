/*
 * Stand-in for com.haibin.calendarview.CalendarView (CalendarView library), written for this project
 * from the app's calls (controller/activity/RecordActivity.kt). Not the library's code.
 *
 * Shows one month as a grid: a header with the year and month (with "‹" / "›" to change month),
 * a bar of weekday names (Sunday first) and the day cells. Days whose Calendar key is in the scheme
 * map get a mark in the scheme's colour with its text, today is drawn bold, the selected day is
 * ringed. Tapping a day selects it and reports it to the listener.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Months do not page by swiping, unlike the library's view: the shown month changes only by the
 * header arrows or the scrollTo calls.
 */
public class CalendarView extends View {

    public interface OnCalendarSelectListener {
        /**
         * This stub never calls this method because it has no date range, unlike the library,
         * which calls it when a day outside its set range is chosen.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    private final int curYear;
    private final int curMonth;
    private final int curDay;

    private int showYear;
    private int showMonth;
    private Calendar selected;

    private Map<String, Calendar> schemeDate = new HashMap<>();
    private OnCalendarSelectListener listener;

    private int weekBackground = 0xFFF5F5F5;
    private int weekTextColor = 0xFF757575;
    private int selectedThemeColor = 0xFF2196F3;
    private int selectedTextColor = 0xFF2196F3;
    private int selectedLunarTextColor = Color.WHITE;
    private int textColor = 0xFF333333;
    private int defaultSchemeColor = 0xFFF44336;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float density;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = now.get(java.util.Calendar.YEAR);
        curMonth = now.get(java.util.Calendar.MONTH) + 1;
        curDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        showYear = curYear;
        showMonth = curMonth;
        selected = makeCalendar(curYear, curMonth, curDay);

        textPaint.setTextAlign(Paint.Align.CENTER);
        fillPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        setClickable(true);
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    public void setWeeColor(int weekBackground, int weekTextColor) {
        this.weekBackground = weekBackground;
        this.weekTextColor = weekTextColor;
        invalidate();
    }

    public void setSelectedColor(int selectedThemeColor, int selectedTextColor, int selectedLunarTextColor) {
        this.selectedThemeColor = selectedThemeColor;
        this.selectedTextColor = selectedTextColor;
        this.selectedLunarTextColor = selectedLunarTextColor;
        invalidate();
    }

    public Map<String, Calendar> getSchemeDate() {
        return schemeDate;
    }

    /** The map is kept as given (keyed by Calendar.toString()); the marks follow it. */
    public void setSchemeDate(Map<String, Calendar> schemeDate) {
        this.schemeDate = schemeDate == null ? new HashMap<String, Calendar>() : schemeDate;
        if (selected != null) {
            selected = makeCalendar(selected.getYear(), selected.getMonth(), selected.getDay());
        }
        invalidate();
    }

    /** The new listener is told the day selected now (today at start), as a non-click selection. */
    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.listener = listener;
        if (listener != null && selected != null) {
            listener.onCalendarSelect(makeCalendar(selected.getYear(), selected.getMonth(), selected.getDay()), false);
        }
    }

    public void scrollToCurrent() {
        scrollToCalendar(curYear, curMonth, curDay);
    }

    /** Shows that day's month, selects the day and reports it. */
    public void scrollToCalendar(int year, int month, int day) {
        if (month < 1 || month > 12 || day < 1 || day > daysInMonth(year, month)) {
            return;
        }
        select(year, month, day, false);
    }

    private void select(int year, int month, int day, boolean isClick) {
        selected = makeCalendar(year, month, day);
        showYear = year;
        showMonth = month;
        invalidate();
        if (listener != null) {
            listener.onCalendarSelect(makeCalendar(year, month, day), isClick);
        }
    }

    /** A new Calendar for the day, carrying the scheme of that day if the map has one. */
    private Calendar makeCalendar(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        Calendar scheme = schemeDate.get(calendar.toString());
        if (scheme != null) {
            calendar.setScheme(scheme.getScheme());
            calendar.setSchemeColor(scheme.getSchemeColor());
        }
        return calendar;
    }

    private static int daysInMonth(int year, int month) {
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    /** 0 = Sunday ... 6 = Saturday, for the first day of the shown month. */
    private int firstDayOffset() {
        return new GregorianCalendar(showYear, showMonth - 1, 1).get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    private float headerHeight() {
        return 48 * density;
    }

    private float weekHeight() {
        return 32 * density;
    }

    private float rowHeight() {
        return Math.max(0, (getHeight() - getPaddingTop() - getPaddingBottom() - headerHeight() - weekHeight()) / 6f);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantWidth = (int) (320 * density) + getPaddingLeft() + getPaddingRight();
        int wantHeight = (int) (headerHeight() + weekHeight() + 6 * 48 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec), resolveSize(wantHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float cellW = cellWidth();
        float width = cellW * 7;
        float headerH = headerHeight();
        float weekH = weekHeight();
        float rowH = rowHeight();

        // Header: month title and the two arrows.
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(18 * density);
        textPaint.setColor(textColor);
        drawCentered(canvas, showYear + " 年 " + showMonth + " 月", left + width / 2, top + headerH / 2);
        textPaint.setTextSize(24 * density);
        drawCentered(canvas, "‹", left + cellW / 2, top + headerH / 2);
        drawCentered(canvas, "›", left + width - cellW / 2, top + headerH / 2);

        // Weekday bar.
        fillPaint.setColor(weekBackground);
        canvas.drawRect(left, top + headerH, left + width, top + headerH + weekH, fillPaint);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(13 * density);
        textPaint.setColor(weekTextColor);
        for (int i = 0; i < 7; i++) {
            drawCentered(canvas, WEEK_NAMES[i], left + cellW * i + cellW / 2, top + headerH + weekH / 2);
        }

        // Day cells.
        int offset = firstDayOffset();
        int days = daysInMonth(showYear, showMonth);
        float gridTop = top + headerH + weekH;
        float radius = Math.min(cellW, rowH) / 2 - 3 * density;
        for (int day = 1; day <= days; day++) {
            int index = offset + day - 1;
            float cx = left + cellW * (index % 7) + cellW / 2;
            float cy = gridTop + rowH * (index / 7) + rowH / 2;
            boolean isSelected = selected != null && selected.getYear() == showYear
                    && selected.getMonth() == showMonth && selected.getDay() == day;
            boolean isToday = showYear == curYear && showMonth == curMonth && day == curDay;

            if (isSelected && radius > 0) {
                ringPaint.setColor(selectedThemeColor);
                canvas.drawCircle(cx, cy, radius, ringPaint);
            }

            textPaint.setTextSize(15 * density);
            textPaint.setTypeface(isSelected || isToday ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            textPaint.setColor(isSelected ? selectedTextColor : (isToday ? selectedThemeColor : textColor));
            drawCentered(canvas, String.valueOf(day), cx, cy - (radius > 0 ? radius / 5 : 0));

            Calendar key = new Calendar();
            key.setYear(showYear);
            key.setMonth(showMonth);
            key.setDay(day);
            Calendar scheme = schemeDate.get(key.toString());
            if (scheme != null) {
                float markRadius = 7 * density;
                float markY = cy + radius - markRadius;
                fillPaint.setColor(scheme.getSchemeColor() != 0 ? scheme.getSchemeColor() : defaultSchemeColor);
                canvas.drawCircle(cx, markY, markRadius, fillPaint);
                String text = scheme.getScheme();
                if (text != null && !text.isEmpty()) {
                    textPaint.setTextSize(9 * density);
                    textPaint.setTypeface(Typeface.DEFAULT);
                    textPaint.setColor(isSelected ? selectedLunarTextColor : Color.WHITE);
                    drawCentered(canvas, text.substring(0, 1), cx, markY);
                }
            }
        }
    }

    private void drawCentered(Canvas canvas, String text, float cx, float cy) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                handleTap(event.getX(), event.getY());
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void handleTap(float x, float y) {
        float cellW = cellWidth();
        float rowH = rowHeight();
        if (cellW <= 0) {
            return;
        }
        float localX = x - getPaddingLeft();
        float localY = y - getPaddingTop();
        if (localX < 0 || localX >= cellW * 7 || localY < 0) {
            return;
        }
        int col = (int) (localX / cellW);
        if (localY < headerHeight()) {
            if (col == 0) {
                changeMonth(-1);
            } else if (col == 6) {
                changeMonth(1);
            }
            return;
        }
        float gridY = localY - headerHeight() - weekHeight();
        if (gridY < 0 || rowH <= 0) {
            return;
        }
        int row = (int) (gridY / rowH);
        if (row > 5) {
            return;
        }
        int day = row * 7 + col - firstDayOffset() + 1;
        if (day >= 1 && day <= daysInMonth(showYear, showMonth)) {
            select(showYear, showMonth, day, true);
        }
    }

    private void changeMonth(int delta) {
        int month = showMonth + delta;
        int year = showYear;
        if (month < 1) {
            month = 12;
            year--;
        } else if (month > 12) {
            month = 1;
            year++;
        }
        showYear = year;
        showMonth = month;
        invalidate();
    }
}
