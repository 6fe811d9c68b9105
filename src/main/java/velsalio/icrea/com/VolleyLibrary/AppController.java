/*
 * Application subclass that stores a static reference to itself in onCreate, which getInstance and
 * getAppContext hand out, and that creates a single Volley RequestQueue on first use. The REST and
 * logger addresses are read from default shared preferences on each call and fall back to built-in
 * constants. Public static fields hold session state that other screens read and write, such as
 * the access token, the current activity and the image upload error count. Image uploads go
 * through uploadImage, which posts a Key, FileName and ImageData form to ImageUpload under the
 * REST address and counts answers other than 200.
 */
package velsalio.icrea.com.VolleyLibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import velsalio.icrea.com.JSONHttpClient;
import velsalio.icrea.com.R;
import velsalio.icrea.com.Utility;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The application object: one Volley queue, the REST addresses and the state the screens share.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    /** Cloud addresses, used until SettingsActivity saves a "LocalApiUrl". */
    private static final String CLOUD_API_URL = "https://api.example.com/api/";
    private static final String CLOUD_EXCEPTION_LOGGER_URL = "https://log.example.com/api/";

    /** File names of captured images carry their capture date in this form, e.g. IMG_20260131_142501.png. */
    public static final String IMAGE_DATE_FORMAT = "yyyyMMdd_HHmmss";

    /** Access token of the signed-in provider, sent as the Access_Token header. */
    public static String header = "";
    public static Activity currentActivity;
    public static boolean isUserLoggedOn = false;
    public static boolean Is_Debug_Mode = false;
    public static boolean isBiopsyEnabled = false;
    public static String RemovableImageName = "";
    /** HTTP status of the last JSONHttpClient.POST. */
    public static int HttpResponeCode = 0;
    /** Failed uploads of the last uploadImagesToCloud call. */
    public static int isS3UploadingerrorCount = 0;
    private static boolean newEncounterSaved = false;

    /**
     * Set only in onCreate. Before that, getInstance returns null and getAppContext throws a
     * NullPointerException.
     */
    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        return mInstance.getApplicationContext();
    }

    public RequestQueue getRequestQueue() {
        // Created on first use with the application context, so queued requests are not tied to
        // any single activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // An empty or null tag falls back to TAG, so every queued request carries a tag and
        // requests can be cancelled as a group.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public static String getRestApiUrl() {
        // Both address getters read the same LocalApiUrl key. Once a local address is saved, the
        // REST and logger addresses are the same string and neither cloud constant is used.
        return PreferenceManager.getDefaultSharedPreferences(getAppContext()).getString("LocalApiUrl", CLOUD_API_URL);
    }

    public static String getExceptionLoggerUrl() {
        return PreferenceManager.getDefaultSharedPreferences(getAppContext()).getString("LocalApiUrl", CLOUD_EXCEPTION_LOGGER_URL);
    }

    public static void showAlertDialog(Activity activity, String title, String message) {
        // The dialog belongs to the given activity, and its single OK button only dismisses it.
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public static void showNoInternetDialog(Activity activity) {
        showAlertDialog(activity, activity.getString(R.string.no_internet_title), activity.getString(R.string.no_internet));
    }

    public static void ShowPopUpMessage(Activity activity, String message) {
        showAlertDialog(activity, activity.getString(R.string.app_name), message);
    }

    public static String GetUtcZone() {
        // Returns the zone's region ID, not a numeric offset.
        return TimeZone.getDefault().getID();
    }

    public static String encodeUrl(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so in practice this unencoded fallback is never
            // returned.
            return text;
        }
    }

    /**
     * The capture date carried by an image file name as "MM/dd/yyyy HH:mm:ss", or "" when the
     * name carries none.
     */
    public static String getImageCreateDate(String fileName) {
        try {
            // The stamp is the text between the first underscore and the last dot, so for
            // PREFIX_yyyyMMdd_HHmmss.ext it is yyyyMMdd_HHmmss. A name with no dot makes substring
            // throw, which produces the empty result.
            String stamp = fileName.substring(fileName.indexOf('_') + 1, fileName.lastIndexOf('.'));
            SimpleDateFormat in = new SimpleDateFormat(IMAGE_DATE_FORMAT, Locale.US);
            // Strict parsing rejects out-of-range fields, such as a month of 13, instead of
            // rolling them over into the next year.
            in.setLenient(false);
            // Output uses the 24-hour clock, unlike Utility.FormatDate when it includes the time.
            return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(in.parse(stamp));
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean deleteDirectory(File path) {
        // listFiles gives null for a plain file or an unreadable directory, and then only the path
        // itself is deleted.
        File[] files = path.listFiles();
        if (files != null) {
            for (File file : files) {
                // Children are removed first because File.delete fails on a directory that still
                // has entries. Only the result for the top path is returned.
                deleteDirectory(file);
            }
        }
        return path.delete();
    }

    public static boolean getNewEncounterSaved() {
        return newEncounterSaved;
    }

    public static void setNewEncounterSaved(boolean saved) {
        newEncounterSaved = saved;
    }

    /** Uploads one exam image of a patient the server has accepted. */
    public static void moveImagestoServer(Bitmap image, String fileName, String serverPatientId) {
        // Utility.ConverImagetoByteString turns the image into PNG Base64 with line breaks, and
        // the server patient ID is used as the upload key.
        uploadImage(serverPatientId, fileName, Utility.ConverImagetoByteString(image));
    }

    /**
     * Uploads every image given (null ones are skipped) to the cloud store under the key.
     * isS3UploadingerrorCount tells how many of them failed.
     */
    public static void uploadImagesToCloud(byte[] rightOdOne, byte[] rightOdTwo, byte[] rightOdThree,
                                           byte[] leftOsOne, byte[] leftOsTwo, byte[] leftOsThree,
                                           byte[] treatmentOne, byte[] treatmentTwo, byte[] treatmentThree,
                                           byte[] identificationOne, byte[] identificationTwo, String key) {
        // names and images are parallel arrays: the entry at index i is uploaded under names[i],
        // so both must keep the same order and length.
        String[] names = {"RightOd_One", "RightOd_Two", "RightOd_Three", "LeftOs_One", "LeftOs_Two", "LeftOs_Three",
                "Treatment_Image_One", "Treatment_Image_Two", "Treatment_Image_Three", "Identification1", "Identification2"};
        byte[][] images = {rightOdOne, rightOdTwo, rightOdThree, leftOsOne, leftOsTwo, leftOsThree,
                treatmentOne, treatmentTwo, treatmentThree, identificationOne, identificationTwo};
        // Reset here so the count covers only this call; uploadImage adds one for each failure.
        isS3UploadingerrorCount = 0;
        for (int i = 0; i < images.length; i++) {
            if (images[i] != null) {
                // NO_WRAP gives one unbroken line of Base64.
                uploadImage(key, names[i], Base64.encodeToString(images[i], Base64.NO_WRAP));
            }
        }
    }

    private static void uploadImage(String key, String fileName, String imageData) {
        List<NameValuePair> args = new ArrayList<NameValuePair>();
        args.add(new BasicNameValuePair("Key", key));
        args.add(new BasicNameValuePair("FileName", fileName));
        args.add(new BasicNameValuePair("ImageData", imageData));
        JSONHttpClient.POST(getRestApiUrl() + "ImageUpload", args);
        // Any status other than 200 in HttpResponeCode after the POST counts as one failed upload.
        if (HttpResponeCode != 200) {
            isS3UploadingerrorCount++;
        }
    }
}
