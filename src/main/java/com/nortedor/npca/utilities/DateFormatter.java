package com.nortedor.npca.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatter {
    /**
     * "2024-06-03 09:00:00" gives "03 Jun 2024, 09:00 AM"; text that is no such date comes back as it is.
     */
    public String format(String dateTime) {
        if (dateTime == null) return "";
        try {
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(dateTime));
        } catch (ParseException e) {
            return dateTime;
        }
    }
}
