// Stand-in for Calendar-Date-Range-Picker (com.github.joshhalvorson, not served by Maven Central): an event marked
// with a dot on its day.
package dev.joshhalvorson.calendar_date_range_picker.calendar.model;

import java.util.Date;

public class CalendarEvent {
    private final String name;
    private final String description;
    private final Date date;

    public CalendarEvent(String name, String description, Date date) {
        this.name = name;
        this.description = description;
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
