/*
 * Routes log lines either to a custom Printer or to android.util.Log. warn, error and errorThrown
 * format a line themselves through logLine when enabled is set, a printer is present and the tag
 * passes the filters. Otherwise they fall back to the matching Log method and return its result.
 * The static fields are shared by all callers and read on every call.
 */
package app.logging;

import android.util.Log;
import android.util.LogPrinter;
import android.util.Printer;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class Logger {

    // Tags allowed to be printed; when this and tagPattern are both null, every tag is.
    public static List<String> tagFilter;

    public static Pattern tagPattern;

    /**
     * if enabled is set to true, lines of loggable tags are written to the printer.
     */
    public static boolean enabled;
    public static Printer printer;
    // when false, about one line in ten is dropped at random
    public static boolean alwaysPrint = true;

    public static boolean isLoggable(String tag) {
        // A tag passes if it is listed in tagFilter or fully matches tagPattern. Once either
        // filter is set, tags that match neither are excluded.
        if (tagFilter == null && tagPattern == null) return true;
        if (tagFilter != null && tagFilter.contains(tag)) return true;
        return tagPattern != null && tagPattern.matcher(tag).matches();
    }

    public static int warn(String tag, String msg) {
        if (enabled && printer != null && isLoggable(tag)) return logLine(Log.WARN, tag, msg);
        else return Log.w(tag, msg);
    }

    /**
     * @param level one of {@link Log#VERBOSE}, {@link Log#DEBUG}, {@link Log#INFO}, {@link Log#WARN}, {@link Log#ERROR} or {@link Log#ASSERT}.
     * @param tag   the tag of the line.
     * @param msg   the message you would like logged.
     * @return the length of the formatted line plus one.
     */
    public static int logLine(int level, String tag, String msg) {
        // Unknown levels are printed as their number, so level 9 becomes "9".
        String priorityString;
        switch (level) {
            case Log.VERBOSE:
                priorityString = "V";
                break;
            case Log.DEBUG:
                priorityString = "D";
                break;
            case Log.INFO:
                priorityString = "I";
                break;
            case Log.WARN:
                priorityString = "W";
                break;
            case Log.ERROR:
                priorityString = "E";
                break;
            case Log.ASSERT:
                priorityString = "A";
                break;
            default:
                priorityString = String.valueOf(level);
                break;
        }
        Date date = new Date();
        // A LogPrinter gets space-separated fields and any other printer gets tab-separated ones.
        // %< reuses the date argument, giving "W MM-dd HH:mm:ss.SSS tag msg".
        String line = String.format(
                Locale.ENGLISH,
                printer instanceof LogPrinter ? "%s %tm-%<td %<tT.%<tL %s %s" : "%s\t%tm-%<td %<tT.%<tL\t%s\t%s",
                priorityString, date, tag, msg);
        if (alwaysPrint || (int) Math.floor(Math.random() * 10.0) != 3)
            printer.println(line);
        // The returned count is the same whether or not the line was actually printed.
        return line.length() + 1;
    }

    public static int error(String tag, String msg) {
        if (enabled && printer != null && isLoggable(tag)) return logLine(Log.ERROR, tag, msg);
        else return Log.e(tag, msg);
    }


    public static int errorThrown(String tag, String msg, Throwable throwable) {
        if (enabled && printer != null && Logger.isLoggable(tag)) {
            // The stack trace is appended after a newline, so it goes out as part of one formatted
            // line.
            String thrown = msg + "\n" + Log.getStackTraceString(throwable);
            return logLine(Log.ERROR, tag, thrown);
        } else return Log.e(tag, msg, throwable);
    }
}
