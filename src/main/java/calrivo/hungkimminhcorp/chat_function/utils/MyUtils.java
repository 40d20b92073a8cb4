/*
 * Static helpers shared by the network screens: the CustomerId header for requests, a connectivity
 * check, toasts for request errors and the offline case, an email check, the screen size, and
 * turning server date strings into a relative age. getLongDate feeds getTimeAgo: the first turns
 * the text into milliseconds and the second compares those with now.
 */
package calrivo.hungkimminhcorp.chat_function.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.androidnetworking.error.ANError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.utils.Utilities;

public class MyUtils {

    // The request headers: the saved customer id, so that the server knows who asks
    public static Map<String, String> getHeader(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("CustomerId", new Utilities(context).getCustomerID());
        return headers;
    }

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void controlError(Context context, ANError anError) {
        // Shows the error detail string that the networking library attached to the failed
        // request.
        showToast(context, anError.getErrorDetail());
    }

    // The no-connection notice
    public static void showThongBao(Context context) {
        showToast(context, R.string.no_internet);
    }

    public static void showNoInternet(Context context) {
        showThongBao(context);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static boolean isEmail(String email) {
        // matches() needs the whole string to fit the email pattern, not just a part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static int getScreenWidth(Context context) {
        // Reads the pixels of the current display metrics, so width and height swap when the
        // orientation changes.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // The server's CreateDate, such as 2024-05-01T08:30:00, in milliseconds
    public static long getLongDate(String date) {
        try {
            // Neither the pattern nor the formatter sets a zone, so the text is read in the
            // device's default time zone; a string that fails to parse gives 0.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getTimeAgo(long time, Context context) {
        // Integer division rounds down: a diff of 150000 ms gives 2 minutes, 7500000 ms gives 2
        // hours and 90000000 ms gives 1 day. A time in the future makes diff negative, so it falls
        // into "just now".
        long diff = System.currentTimeMillis() - time;
        if (diff < DateUtils.MINUTE_IN_MILLIS) {
            return context.getString(R.string.just_now);
        } else if (diff < DateUtils.HOUR_IN_MILLIS) {
            return context.getString(R.string.minutes_ago, diff / DateUtils.MINUTE_IN_MILLIS);
        } else if (diff < DateUtils.DAY_IN_MILLIS) {
            return context.getString(R.string.hours_ago, diff / DateUtils.HOUR_IN_MILLIS);
        }
        return context.getString(R.string.days_ago, diff / DateUtils.DAY_IN_MILLIS);
    }

    // A service that plays in the foreground: from Android 8 on it must be started as one
    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
