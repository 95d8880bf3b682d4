/*
 * Parses date-time strings in two layouts: space-separated "yyyy-MM-dd HH:mm:ss" for display text
 * or a Date, and a layout with T between date and time for epoch milliseconds. Each public method
 * splits or parses on its own; formatTime alone uses getShortMonth for the month name.
 */
package ng.echurch.mobile.android.misc;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeParser {

    /**
     * Reorders the date day first, replaces the month number with its abbreviation and drops the
     * seconds: month 03, day 05 at 14:07:09 gives "05 Mar <year> @ 14:07". Null or empty gives "".
     * Input without a space, or with too few date or time parts, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String formatTime(String dateTime){
        if(TextUtils.isEmpty(dateTime))
            return "";

        String[] split = dateTime.split(" ");
        String date = split[0];
        String time = split[1];

        // date
        String[] splitdate = date.split("-");
        String[] splitTime = time.split(":");
        String day = splitdate[2];
        String month = splitdate[1];
        String year = splitdate[0];
        String hr = splitTime[0];
        String min = splitTime[1];
        String sec = splitTime[2];

        return day + " " + getShortMonth(month) + " " + year + " @ "+ hr + ":" + min;
    }

    /**
     * Parses in the device's default locale and time zone. Text after the seconds is ignored,
     * because parse reads only from the start. On a parse failure it logs and returns the current
     * time, not null.
     */
    public static Date toDate(String date) {
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = new Date();
        try {
            date1 = formatter.parse(date);
        } catch (ParseException e) {
            Log.e("ParseException", e.getMessage());
        }
        return date1;
    }

    /**
     * Splits at the first T: year, month and day come before it, and hour, minute and second after
     * it, with anything from a + onward cut off the seconds. The Calendar uses the default time
     * zone, so that offset is ignored, and milliseconds keep the current time's value. Without a
     * T, indexOf returns -1 and substring throws. A trailing Z or fractional seconds make parseInt
     * throw.
     */
    public static long getTime(String dateTime){
        int pos = dateTime.indexOf("T");
        String date = dateTime.substring(0, pos);
        String time = dateTime.substring(pos+1);
        String[] splitdate = date.split("\\-");
        String[] splitTime = time.split(":");
        String day = splitdate[2];
        String month = splitdate[1];
        String year = splitdate[0];
        String hr = splitTime[0];
        String min = splitTime[1];
        String sec = splitTime[2].split("\\+")[0];

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.parseInt(year));
        // Calendar months are 0-based, so month 03 becomes 2.
        cal.set(Calendar.MONTH, Integer.parseInt(month)-1);
        cal.set(Calendar.DATE, Integer.parseInt(day));
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hr));
        cal.set(Calendar.MINUTE, Integer.parseInt(min));
        cal.set(Calendar.SECOND, Integer.parseInt(sec));

        return cal.getTimeInMillis();
    }

    /**
     * A leading zero is fine, since parseInt("03") is 3. Numbers outside 1 to 12 give "", and
     * non-numeric text throws NumberFormatException.
     */
    private static String getShortMonth(String sMonth){
        switch (Integer.parseInt(sMonth)){
            case 1:
                return "Jan";
            case 2:
                return "Feb";
            case 3:
                return "Mar";
            case 4:
                return "Apr";
            case 5:
                return "May";
            case 6:
                return "Jun";
            case 7:
                return "Jul";
            case 8:
                return "Aug";
            case 9:
                return "Sep";
            case 10:
                return "Oct";
            case 11:
                return "Nov";
            case 12:
                return "Dec";
            default:
                return "";
        }
    }
}
