/*
 * Builds a grid of day numbers 1 to 31 inside a LinearLayout, outlines one chosen day, and reports
 * taps on a day to a listener. Every constructor runs the same setup: inflate the layout, read the
 * optional dateFormat attribute, find the grid, attach the click listener, and fill the grid with
 * no day outlined. Each call to updateCalendar replaces the grid's adapter. setEventHandler can be
 * called at any time, because the click listener reads the handler field on each tap.
 */
package co.quadano.sdk.ui.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quadano.sdk.R;

import java.util.ArrayList;

public class CalendarView extends LinearLayout {
    private static final String DATE_FORMAT = "MMM yyyy";

    private String dateFormat;

    private GridView grid;

    private EventHandler eventHandler = null;

    public CalendarView(Context context) {
        // With no attributes the default date format is used.
        super(context);
        initControl(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl(context, attrs);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControl(context, attrs);
    }

    /**
     * Load control xml layout
     */
    private void initControl(Context context, AttributeSet attrs) {
        // The steps must run in this order: the layout is inflated into this view first so that
        // findViewById can find the grid, and the grid must be assigned before the click handler
        // and the first adapter are attached to it.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.control_calendar, this);

        loadDateFormat(attrs);

        assignUiElements();

        assignClickHandlers();

        updateCalendar();
    }

    private void loadDateFormat(AttributeSet attrs) {
        // With null attrs, as from the one-argument constructor, getString returns null and the
        // default format is used.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CalendarView);

        try {
            // try to load provided date format, and fallback to default otherwise
            dateFormat = ta.getString(R.styleable.CalendarView_dateFormat);
            if (dateFormat == null)
                dateFormat = DATE_FORMAT;
        } finally {
            // Recycled in finally so the typed array is released even if reading the attribute
            // throws.
            ta.recycle();
        }
    }

    private void assignUiElements() {
        // layout is inflated, assign local variables to components
        grid = (GridView) findViewById(R.id.calendar_grid);
    }

    private void assignClickHandlers() {
        // Items are the boxed day numbers, so the clicked item is unboxed and passed to the
        // handler as an int from 1 to 31. Clicks do nothing until a handler is set with
        // setEventHandler.
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (eventHandler != null)
                eventHandler.onItemClick((Integer) parent.getItemAtPosition(position));
        });

    }

    public void updateCalendar() {
        // Zero matches no cell, because cells run from 1 to 31, so nothing is outlined.
        updateCalendar(0);
    }

    public void updateCalendar(int date) {
        // Each call builds a new list of 31 days and a new adapter, which drops the previous
        // highlight; for example, updateCalendar(15) outlines only the cell showing 15.
        ArrayList<Integer> cells = new ArrayList<>();


        for (int i = 1; i < 32; i++) {
            cells.add(i);
        }
        // update grid
        grid.setAdapter(new CalendarAdapter(getContext(), cells, date));

    }


    private class CalendarAdapter extends ArrayAdapter<Integer> {
        // day to highlight
        private int selectedDate;
        private LayoutInflater inflater;

        public CalendarAdapter(Context context, ArrayList<Integer> days, int date) {
            super(context, R.layout.control_calendar_day, days);
            this.selectedDate = date;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            int day = getItem(position);
            // The grid reuses cell views, so every style is reset below before the border is
            // applied; otherwise a reused cell could keep the border of a day shown earlier.
            if (view == null) {
                view = inflater.inflate(R.layout.control_calendar_day, parent, false);
            }

            view.setBackgroundResource(0);
            TextView tv = (TextView) view;
            tv.setTypeface(null, Typeface.NORMAL);
            tv.setTextColor(Color.BLACK);
            String dis = day + "";
            tv.setText(String.valueOf(dis));
            // The last settings win: each cell ends with a white background and grey text, and
            // only the selected day's background is then replaced by the red border drawable.
            view.setBackgroundColor(getResources().getColor(R.color.white));
            tv.setTextColor(getResources().getColor(R.color.grey));

            if (day == selectedDate) {
                view.setBackgroundResource(R.drawable.rectangle_boarder_red);
            }

            return view;
        }
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public interface EventHandler {
        void onItemClick(int date);
    }
}
