package com.renvaren.it.salesapp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * The form order dates are stored in; it sorts as text in time order.
     */
    private static final String STORED_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String SHOWN_DATE_TIME = "dd/MM/yyyy hh:mm a";

    public static String getToday(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }

    public static String getTodaysDateTime() {
        return getToday(STORED_DATE_TIME);
    }

    /**
     * A stored order date as shown, day first: "2024-03-05 14:30:00" gives "05/03/2024 02:30 PM".
     * Text that is not a stored date is returned as it is.
     */
    public static String getFormattedDate(String storedDate) {
        try {
            Date date = new SimpleDateFormat(STORED_DATE_TIME, Locale.ENGLISH).parse(storedDate);
            return new SimpleDateFormat(SHOWN_DATE_TIME, Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            return storedDate;
        }
    }
}
