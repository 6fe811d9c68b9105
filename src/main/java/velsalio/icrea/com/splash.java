/*
 * Shows the splash layout, then after two seconds picks the first real screen from local data.
 * When clients are stored in the database it goes to the login screen or the activation screen;
 * otherwise it goes to activation or the EULA, depending on a saved activation code. The first
 * stored client's details are copied into default shared preferences before moving on. A launch
 * that only brings an existing task to the front closes at once, and the routed flag lets
 * onRestart tell whether the delayed routing has already run.
 */
package velsalio.icrea.com;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import java.util.List;

import velsalio.icrea.com.Others.Eula;
import velsalio.icrea.com.model.ClientDataModel;

public class splash extends FragmentActivity {
    Handler handle;
    SharedPreferences pref;
    // Set once the start-up routing has run; until then it is still pending on handle.
    boolean routed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // When the launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, this instance
            // finishes before any layout or routing is scheduled.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {

                finish();

                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setContentView(R.layout.activity_splash);
        pref = PreferenceManager.getDefaultSharedPreferences(splash.this);


        handle = new Handler();
        Runnable sendre = new Runnable() {
            @Override
            public void run() {
                // Marked first, so that onRestart posts its own route to activation if this screen
                // comes back.
                routed = true;
                DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                String code = "";
                List<ClientDataModel> data = db.FetchAllClients();
                if (data != null) {
                    if (data.size() > 0) {
                        // After the loop, code holds the trimmed Id of the last client returned,
                        // not the first.
                        for (int i = 0; i < data.size(); i++) {
                            code = data.get(i).Id.trim();
                            data.get(i).AutoLoginStatus.trim();
                        }
                    }
                }

                if (data.size() > 0) {
                    // commit writes synchronously, so these keys are stored before the next screen
                    // starts.
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putString("ExamineerName", data.get(0).ClientName);
                    edit.putString("ClinicName", data.get(0).OrgnName);
                    edit.putString("LoginUserName", data.get(0).Email);
                    edit.putString("OrganisationCode", data.get(0).OrgnCode);
                    edit.putString("LoginUserId", data.get(0).ProviderId);
                    edit.commit();
                    // Any Id other than "0" goes to login. For example, stored Ids "12" then "0"
                    // leave code as "0" and route to activation, while "0" then "12" route to
                    // login.
                    if (!code.equals("0")) {

                        splash.this.finish();

                        Intent inn = new Intent(splash.this, LoginActivity.class);
                        startActivity(inn);
                    } else {
                        splash.this.finish();
                        Intent inn = new Intent(splash.this, activationCode.class);
                        startActivity(inn);
                    }


                } else {
                    // With no stored clients, a blank saved activation code sends the user to
                    // activation. Otherwise the code is passed to the EULA screen as the
                    // Activation_Code extra.
                    String ActivationCode = PreferenceManager.getDefaultSharedPreferences(splash.this).getString("Activation_Code", "");
                    if (ActivationCode.trim().length() == 0) {
                        splash.this.finish();
                        Intent inn = new Intent(splash.this, activationCode.class);
                        startActivity(inn);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), Eula.class);
                        intent.putExtra("Activation_Code", ActivationCode);
                        splash.this.finish();
                        startActivity(intent);
                    }

                }

            }
        };
        // Routing runs on the main thread 2000 ms after creation, through the handler created
        // here.
        handle.postDelayed(sendre, 2000);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back before the start-up routing ran leaves that routing to pick the screen.
        // Otherwise this stopped screen goes to activation after 2 s, whatever the stored
        // clients are. handle is the one created in onCreate.
        Runnable sender = new Runnable() {
            @Override
            public void run() {
                splash.this.finish();
                Intent inn = new Intent(splash.this, activationCode.class);
                startActivity(inn);
            }
        };
        if (routed) {
            handle.postDelayed(sender, 2000);
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the user to the home screen, closes this screen, then ends the whole process with
        // System.exit(0).
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        finish();
        System.exit(0);
    }

    /**
     * Shows a non-cancelable message dialog titled with the app name. Its Ok button dismisses the
     * dialog and finishes this screen. Any error while building the dialog is only printed.
     */
    private void showPopup(String displayMessage) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);


            builder.setMessage(displayMessage);
            builder.setNegativeButton("Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.setTitle(this.getResources().getString(R.string.app_name));
            alert.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
