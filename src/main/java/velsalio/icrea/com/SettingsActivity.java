/*
 * Lets the user enter the address of a local REST API and saves it under the LocalApiUrl
 * preference once it passes a syntax check and a test connection. InitControls must run before
 * InitListeners, because the listeners use the views and preferences it looks up. Once a URL is
 * stored, reopening the screen shows it with Save and both radio buttons disabled, so this screen
 * cannot change it again. The connection test runs in an AsyncTask, and only its success writes
 * the preference and closes the screen.
 */
package velsalio.icrea.com;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import velsalio.icrea.com.VolleyLibrary.AppController;

public class SettingsActivity extends FragmentActivity {
    RadioButton _Local;
    RadioButton _Cloud;
    TextView _SaveChanges;
    TextView _DiscardChanges;
    ImageView _TxtHome;
    EditText _UrlLocation;
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        InitControls();
        InitListeners();
    }

    private void InitControls() {
        _Local = (RadioButton) findViewById(R.id.rbLocal);
        _Cloud = (RadioButton) findViewById(R.id.rbCloud);
        _UrlLocation = (EditText) findViewById(R.id.txtApiUrl);
        _SaveChanges = (TextView) findViewById(R.id.btnSave);
        _DiscardChanges = (TextView) findViewById(R.id.btnDiscard);
        _TxtHome = (ImageView) findViewById(R.id.txthome);

        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing LocalApiUrl yields null, which leaves every control enabled for first-time
        // entry.
        String apiUrl = pref.getString("LocalApiUrl", null);
        if (apiUrl != null) {
            _UrlLocation.setText(apiUrl);
            _Local.setEnabled(false);
            _SaveChanges.setEnabled(false);
            _Cloud.setEnabled(false);
        }
    }

    private void InitListeners() {
        _SaveChanges.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

               // isValidUrl only checks the text's form, such as a recognised scheme prefix, so
               // whether a server answers is tested separately below.
               boolean isValidURL = URLUtil.isValidUrl(_UrlLocation.getText().toString());
                 if (isValidURL)
                 { 
                    // The URL is tried off the UI thread, which may not open connections.
                    new AsyncTask<String, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(String... url) {
                            return validateUrl(url[0]);
                        }

                        @Override
                        protected void onPostExecute(Boolean working) {
                            // commit writes the preference synchronously before finish closes the
                            // screen; on failure the screen stays open with the text unchanged.
                            if (working) {
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("LocalApiUrl", _UrlLocation.getText().toString());
                                editor.commit();
                                finish();
                            } else {
                                AppController.showAlertDialog(SettingsActivity.this, "Error", "Give url " + _UrlLocation.getText().toString() + " is not working connecting");
                            }
                        }
                    }.execute(_UrlLocation.getText().toString());
                 }
                    else
                       AppController.showAlertDialog(SettingsActivity.this, "Error", "Please enter a valid url");

            }
        });

        // Discard and the home image both close the screen without writing anything.
        _DiscardChanges.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // The radio buttons only toggle whether the URL field is editable: Local locks it and
        // Cloud unlocks it, and neither touches the preference.
        _Local.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (_Local.isChecked()) {
                    _UrlLocation.setEnabled(false);
                }
            }
        });

        _Cloud.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (_Cloud.isChecked()) {
                    _UrlLocation.setEnabled(true);
                }
            }
        });

        _TxtHome.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Opens a GET connection and returns true as soon as any HTTP status code comes back, so a 404
     * or 500 reply still counts as working. Only an exception, such as a malformed URL or a failed
     * connection, leaves the result false.
     */
    boolean validateUrl(String URLName) {
        boolean con_success = false;
        try {
            URL u = new URL(URLName);
            HttpURLConnection huc = (HttpURLConnection) u.openConnection();
            huc.setRequestMethod("GET");
            huc.connect();
            int code = huc.getResponseCode();
            System.out.println(code);
            huc.disconnect();

            con_success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return con_success;
    }
}
