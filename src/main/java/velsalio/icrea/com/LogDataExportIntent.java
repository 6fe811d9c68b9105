/*
 * Uploads stored exception logs in the background. The IntentService handles each start on a
 * worker thread, reads every pending row through DatabaseHelper.fetchLogData, and POSTs each row
 * as a form-encoded body to the exception logger endpoint. A row is deleted only after the server
 * answers 200, so rows that fail stay in the database for the next run.
 */
package velsalio.icrea.com;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import velsalio.icrea.com.VolleyLibrary.AppController;
import velsalio.icrea.com.model.ExceptionDataModel;

import org.json.JSONObject;

public class LogDataExportIntent extends IntentService {
    public LogDataExportIntent(){
        super("LogDataExportIntent");
    }

    @Override
    protected void onHandleIntent(Intent intent){
        new ArrayList<>();
        try {
            DatabaseHelper db = new DatabaseHelper(AppController.getAppContext());
            List<ExceptionDataModel> listException = db.fetchLogData();
            // An exception anywhere below ends the loop, and the remaining rows stay unsent until
            // a later start.
            if (listException.size() > 0) {
                for (int i = 0; i < listException.size(); i++) {
                    ExceptionDataModel dataModel = new ExceptionDataModel();
                    dataModel = listException.get(i);
                    // A new connection is opened for each row.
                    URL url = new URL(AppController.getExceptionLoggerUrl() + "ExceptionLogApiController");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    String ErrorType = "";
                    // ErrorMessage is expected to be JSON with a MethodType key; plain text or a
                    // missing key leaves ErrorType empty.
                    try {
                        ErrorType = new JSONObject(dataModel.ErrorMessage).getString("MethodType");
                    } catch (Exception e) {
                        ErrorType = "";
                    }

                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("ProjectName", "VelsaLio")
                            .appendQueryParameter("ProjectId", "LIG T2D Lite")
                            .appendQueryParameter("LogDate", dataModel.Logdate)
                            .appendQueryParameter("TimeZone", dataModel.TimeZone)
                            .appendQueryParameter("DeviceType", "android" + Utility.getDeviceDetails())
                            .appendQueryParameter("ErrorType", ErrorType)
                            .appendQueryParameter("Data", dataModel.ErrorMessage)
                            .appendQueryParameter("CreatedDate", Utility.GetCurrentDate());
                    // getEncodedQuery yields percent-encoded key=value pairs joined with &, the
                    // usual form body.
                    String query = builder.build().getEncodedQuery();
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    conn.connect();
                    int response = conn.getResponseCode();
                    // Any other status, including other 2xx codes, keeps the row for a retry.
                    if (response == 200) {
                        db.deleteLogData(dataModel.errorID);
                    }
                    conn.disconnect();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
