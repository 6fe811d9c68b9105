/*
 * Static helpers used across screens: a connectivity check, server-date reformatting, timestamps,
 * device text, PNG-to-Base64 conversion of bitmaps and error logging. parseErrorResponse builds a
 * JSON record of a failure and saves it through DatabaseHelper with the local time and zone ID. It
 * then starts LogDataExportIntent when CheckInternetStatus reports a connection, and it may show a
 * pop-up through AppController. Its context comes from AppController.getAppContext, so the
 * application object must already have been created.
 */
package velsalio.icrea.com;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.widget.Toast;

import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import velsalio.icrea.com.VolleyLibrary.AppController;

/**
 * Shared helpers: connectivity, dates, image text and the error log.
 */
public class Utility {

    public static boolean CheckInternetStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network yields null, which counts as offline, the same as a network that is
        // present but not connected.
        return info != null && info.isConnected();
    }

    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * "yyyy-MM-ddTHH:mm:ss" from the server as "MM/dd/yyyy", or with the time as
     * "MM/dd/yyyy hh:mm a" when dateOnly is false. Text that does not parse is returned as it is.
     */
    public static String FormatDate(String serverDate, boolean dateOnly) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(serverDate);
            // With dateOnly false, a server time of 14:05:00 comes out as 02:05 PM, because hh is
            // the 12-hour clock and a adds the AM/PM marker.
            return new SimpleDateFormat(dateOnly ? "MM/dd/yyyy" : "MM/dd/yyyy hh:mm a", Locale.US).format(date);
        } catch (Exception e) {
            // Any failure, including null input, hands back the argument unchanged instead of
            // throwing.
            return serverDate;
        }
    }

    public static String GetCurrentDate() {
        // Local time on the 24-hour clock; this is the timestamp given to stored log rows.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getDeviceDetails() {
        return " (" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + ")";
    }

    public static String ConverImagetoByteString(Bitmap image) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // Base64.DEFAULT breaks the text into lines, unlike the NO_WRAP encoding used in
        // AppController.uploadImagesToCloud. PNG is lossless, so the quality argument of 100 has
        // no effect.
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Stores a failed call or an internal error as a LOGDATA row, starts its upload when online
     * and, when asked, tells the user on the current screen.
     */
    public static void parseErrorResponse(VolleyError error, String method, String token, String url,
                                          boolean showToUser, Map<String, String> params, Exception exception) {
        // Everything sits inside one try block, so a failure while logging is only printed and
        // never reaches the caller.
        try {
            JSONObject log = new JSONObject();
            log.put("MethodType", method);
            log.put("Url", url);
            log.put("Token", token);
            if (error != null) {
                log.put("Error", error.toString());
                // Volley leaves networkResponse null when no HTTP response arrived, such as on a
                // timeout, so a status code is recorded only when a server answered.
                if (error.networkResponse != null) {
                    log.put("StatusCode", error.networkResponse.statusCode);
                }
            }
            if (params != null) {
                log.put("Params", new JSONObject(params));
            }
            if (exception != null) {
                log.put("Exception", exception.toString());
            }
            Context context = AppController.getAppContext();
            // The row is written before any upload is tried, so it is kept even while the device
            // is offline.
            new DatabaseHelper(context).insertLogData(GetCurrentDate(), AppController.GetUtcZone(), log.toString());
            if (CheckInternetStatus(context)) {
                context.startService(new Intent(context, LogDataExportIntent.class));
            }
            // currentActivity is null when no screen has set it, and then no pop-up is shown.
            if (showToUser && AppController.currentActivity != null) {
                AppController.ShowPopUpMessage(AppController.currentActivity,
                        context.getString(R.string.strSomeProblemWithInternt));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
