// Stand-in for Calendar-Date-Range-Picker (com.github.joshhalvorson, not served by Maven Central): a month grid
// where the first tap picks the start day and the second the end day; the range between is highlighted. "<" and
// ">" in the title row change the month. Whether a full range is picked is reported as the text "true"/"false" in
// the EditText getEdittextClearDate(), so callers can watch it.
package dev.joshhalvorson.calendar_date_range_picker.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import dev.joshhalvorson.calendar_date_range_picker.calendar.model.CalendarEvent;
import kotlin.Pair;

public class CalendarPicker extends View {
    private static final String[] WEEK = {"S", "M", "T", "W", "T", "F", "S"};
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final EditText validity;
    private final List<Long> eventDays = new ArrayList<>();
    private final Calendar month = Calendar.getInstance();
    private Long first, second;
    /** "true" once a full range is picked, else "false"; read as a field by Kotlin callers. */
    public String iSValidDates = "false";
    private int dotColor = Color.GREEN, dotColorSelected = Color.RED, dotColorHighlighted = Color.BLACK;

    public CalendarPicker(Context context) {
        this(context, null);
    }

    public CalendarPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        validity = new EditText(context);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        startOfMonth(month);
    }

    private static void startOfMonth(Calendar c) {
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    private static long day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, dayOfMonth);
        return c.getTimeInMillis();
    }

    private static long dayOf(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return day(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /** Month is zero-based, as in java.util.Calendar. */
    public void setFirstSelectedDate(int year, int month, int dayOfMonth) {
        first = day(year, month, dayOfMonth);
        changed();
    }

    public void setSecondSelectedDate(int year, int month, int dayOfMonth) {
        second = day(year, month, dayOfMonth);
        changed();
    }

    public void addEvents(List<CalendarEvent> events) {
        for (CalendarEvent e : events) eventDays.add(dayOf(e.getDate().getTime()));
        invalidate();
    }

    public void setEventDotColor(int color) {
        dotColor = color;
        invalidate();
    }

    public void setEventDotColorWhenSelected(int color) {
        dotColorSelected = color;
        invalidate();
    }

    public void setEventDotColorWhenHighlighted(int color) {
        dotColorHighlighted = color;
        invalidate();
    }

    /** Shows the month of the picked start day, or the current month. */
    public void initCalendar() {
        month.setTimeInMillis(first != null ? first : System.currentTimeMillis());
        startOfMonth(month);
        changed();
    }

    public void clearDateRange() {
        first = null;
        second = null;
        changed();
    }

    public String isRangeVaild() {
        return String.valueOf(first != null && second != null);
    }

    public String getISValidDates() {
        return iSValidDates;
    }

    public EditText getEdittextClearDate() {
        return validity;
    }

    /** The picked start and end days (midnight, in milliseconds), or null until both are picked. */
    public Pair<Long, Long> getSelectedDates() {
        return first != null && second != null ? new Pair<>(first, second) : null;
    }

    private void changed() {
        String valid = isRangeVaild();
        iSValidDates = valid;
        if (!valid.contentEquals(validity.getText())) validity.setText(valid);
        invalidate();
    }

    private float cell() {
        return getWidth() / 7f;
    }

    private float rowHeight() {
        return getHeight() / 8f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize((int) (7 * 40 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        setMeasuredDimension(w, resolveSize(w * 8 / 7, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = cell(), rh = rowHeight(), base = (rh - text.ascent() - text.descent()) / 2;
        text.setColor(Color.BLACK);
        canvas.drawText("<", cw / 2, base, text);
        canvas.drawText(">", getWidth() - cw / 2, base, text);
        canvas.drawText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()), getWidth() / 2f, base, text);
        for (int i = 0; i < 7; i++) canvas.drawText(WEEK[i], cw * i + cw / 2, rh + base, text);
        Calendar c = (Calendar) month.clone();
        int offset = c.get(Calendar.DAY_OF_WEEK) - 1, days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            c.set(Calendar.DAY_OF_MONTH, d);
            long t = c.getTimeInMillis();
            int cellIndex = offset + d - 1;
            float x = cw * (cellIndex % 7), y = rh * (2 + cellIndex / 7);
            boolean selected = (first != null && t == first) || (second != null && t == second);
            boolean inRange = first != null && second != null && t > first && t < second;
            if (selected || inRange) {
                fill.setColor(selected ? Color.rgb(0x42, 0x85, 0xF4) : Color.rgb(0xC6, 0xDA, 0xFC));
                canvas.drawRect(x + 2, y + 2, x + cw - 2, y + rh - 2, fill);
            }
            text.setColor(selected ? Color.WHITE : Color.BLACK);
            canvas.drawText(String.valueOf(d), x + cw / 2, y + base, text);
            if (eventDays.contains(t)) {
                fill.setColor(selected ? dotColorSelected : inRange ? dotColorHighlighted : dotColor);
                canvas.drawCircle(x + cw / 2, y + rh - rh / 8, rh / 14, fill);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        int col = (int) (event.getX() / cell()), row = (int) (event.getY() / rowHeight());
        if (row == 0) {
            if (col == 0) month.add(Calendar.MONTH, -1);
            else if (col == 6) month.add(Calendar.MONTH, 1);
            invalidate();
        } else if (row >= 2) {
            int d = (row - 2) * 7 + col - (month.get(Calendar.DAY_OF_WEEK) - 1) + 1;
            if (d >= 1 && d <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) pick(day(month.get(Calendar.YEAR), month.get(Calendar.MONTH), d));
        }
        return true;
    }

    private void pick(long t) {
        if (first == null || second != null || t < first) {
            first = t;
            second = null;
        } else {
            second = t;
        }
        changed();
    }
}
