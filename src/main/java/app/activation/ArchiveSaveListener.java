/*
 * Saves the opened file to the archives table under the title the user typed, dated in the Persian
 * calendar, and then opens the player. The date is worked out by hand from today's Gregorian date.
 * The row goes through the shared database in ArchiveUtils, which is opened on demand, and the
 * flow ends the same way as the cancel listener.
 */
package app.activation;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import ir.elmevex.videoencryption.MainActivity;
import ir.elmevex.videoencryption.R;

import java.util.Date;
import java.util.Locale;
import java.util.Set;

import app.storage.ArchiveUtils;

public class ArchiveSaveListener implements DialogInterface.OnClickListener {
    public final AddArchiveListener owner;
    public final AppCompatEditText titleField;

    public ArchiveSaveListener(AddArchiveListener addArchiveListener, AppCompatEditText titleField) {
        this.owner = addArchiveListener;
        this.titleField = titleField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Convert today's Gregorian date to the Persian (Solar Hijri) calendar.
        Locale locale = new Locale("en_US");
        Date date = new Date();
        // Date's deprecated getters return years since 1900 and zero-based months, hence the
        // corrections.
        int gregorianYear = date.getYear() + 1900;
        int gregorianMonth = date.getMonth() + 1;
        int gregorianDay = date.getDate();
        // Days before the first of each month. The leap table adds one day from March on.
        int[] daysToMonthsNormalYear = new int[]{0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int[] daysToMonthsLeapYear = new int[]{0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};
        int persianYear;
        int persianDay;
        int persianMonth;
        boolean isLeapYear = gregorianYear % 4 == 0;
        int dayOfYear;
        if (!isLeapYear) {
            dayOfYear = daysToMonthsNormalYear[gregorianMonth - 1] + gregorianDay;
            // Day 79 of the year is taken as the start of the Persian year; later days fall in the
            // new Persian year.
            int startMonth = 79;
            if (dayOfYear > startMonth) {
                dayOfYear -= startMonth;
                // The first six Persian months have 31 days (186 in all) and the rest have 30. For
                // example, day 121 minus 79 gives 42, which is month 2, day 11.
                if (dayOfYear <= 186) {
                    persianDay = dayOfYear % 31;
                    if (persianDay == 0) {
                        persianMonth = dayOfYear / 31;
                        persianDay = 31;
                    } else {
                        persianMonth = dayOfYear / 31 + 1;
                        persianDay = dayOfYear % 31;
                    }
                } else {
                    // Past day 186, the count restarts in 30-day months from month 7. A remainder
                    // of 4, for example, gives month 7, day 4.
                    dayOfYear -= 186;
                    persianDay = dayOfYear % 30;
                    if (persianDay == 0) {
                        persianMonth = dayOfYear / 30 + 6;
                        persianDay = 30;
                    } else persianMonth = dayOfYear / 30 + 7;
                }
                persianYear = gregorianYear - 621;
            } else {
                // Before the start day, the date lies in the last months of the previous Persian
                // year. The offset counts from month 10: day 10 plus an offset of 10 gives 20,
                // which is month 10, day 20.
                dayOfYear += (gregorianYear > 1996 && gregorianYear % 4 == 1) ? 11 : 10;
                persianDay = dayOfYear % 30;
                if (persianDay == 0) {
                    persianDay = 30;
                    persianMonth = dayOfYear / 30 + 9;
                } else persianMonth = dayOfYear / 30 + 10;

                persianYear = gregorianYear - 622;
            }
        } else {
            dayOfYear = daysToMonthsLeapYear[gregorianMonth - 1] + gregorianDay;
            int startMonth = 79;
            // In leap years before 1996, the new year starts a day later, at day 80.
            if (gregorianYear < 1996) startMonth = 80;

            if (dayOfYear > startMonth) {
                dayOfYear -= startMonth;
                if (dayOfYear <= 186) {
                    persianDay = dayOfYear % 31;
                    if (persianDay == 0) {
                        persianMonth = dayOfYear / 31;
                        persianDay = 31;
                    } else {
                        persianMonth = dayOfYear / 31 + 1;
                        persianDay = dayOfYear % 31;
                    }
                } else {
                    dayOfYear -= 186;
                    persianDay = dayOfYear % 30;
                    if (persianDay == 0) {
                        persianMonth = dayOfYear / 30 + 6;
                        persianDay = 30;
                    } else persianMonth = dayOfYear / 30 + 7;
                }
                persianYear = gregorianYear - 621;
            } else {
                dayOfYear += 10;
                persianDay = dayOfYear % 30;
                if (persianDay == 0) {
                    persianDay = 30;
                    persianMonth = dayOfYear / 30 + 9;
                } else persianMonth = dayOfYear / 30 + 10;
                persianYear = gregorianYear - 622;
            }
        }
        // Month and day are zero-padded to two digits, so month 2 and day 11 become "02/11" after
        // the year.
        String persianDate = persianYear + "/" +
                String.format(locale, "%02d", persianMonth) + "/" +
                String.format(locale, "%02d", persianDay);
        ContentValues values = new ContentValues();
        String path = owner.path;
        String title = titleField.getText().toString();
        MainActivity activity = MainActivity.getActivity(owner.activity);
        values.put("title", title);
        values.put("path", path);
        values.put("date", persianDate);
        values.put("visitCount", 0);
        // The joined column names are passed as the nullColumnHack argument. insert uses that
        // argument only for empty values, and four values are always put here.
        Set<String> keys = values.keySet();
        StringBuilder strBuilder = new StringBuilder();
        if (keys != null) {
            for (String key : keys) strBuilder.append(key);
        }
        String nullColumnHack = strBuilder.toString();
        // The shared database is opened lazily. If it still cannot be opened, the row is skipped,
        // but the toast and navigation still happen.
        if (ArchiveUtils.database == null)
            ArchiveUtils.openDatabase(activity);
        if (ArchiveUtils.database != null) ArchiveUtils.database.insert("archives", nullColumnHack, values);
        dialog.dismiss();
        Toast.makeText(MainActivity.getActivity(owner.activity), R.string.archive_inserted, Toast.LENGTH_SHORT).show();
        owner.activity.startActivity(owner.intent);
        if (MainActivity.getPermissionGranted(owner.activity)) {
            MainActivity.getActivity(owner.activity).finish();
        }
    }
}
