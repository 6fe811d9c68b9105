/*
 * The sign-in button checks both fields, disables itself and starts a ProgressGenerator, giving it
 * this activity as its listener. Sign-in then continues in onComplete, which splits on
 * connectivity. Online, the SignIn task asks the AccountUser endpoint to check the credentials and
 * organisation code. For an active account it stores the client locally if it is new, saves the
 * user id, token, organisation and user name to preferences, and sets AppController.header so
 * later requests carry the token. Offline, the typed credentials are matched against the stored
 * clients, and any failure resets the button through loginFailed.
 */
package velsalio.icrea.com;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dd.processbutton.iml.ActionProcessButton;

import java.util.ArrayList;
import java.util.List;

import velsalio.icrea.com.Others.ProgressGenerator;
import velsalio.icrea.com.VolleyLibrary.AppController;
import velsalio.icrea.com.model.ClientDataModel;
import velsalio.icrea.com.model.ClientWebModel;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sign in. Online the server checks the account and issues the access token, then the online
 * home (or the referrals, when the intent asks) opens; offline the stored client is matched and
 * the offline home opens.
 */
public class LoginActivity extends FragmentActivity implements ProgressGenerator.OnCompleteListener {

    EditText mEmail, mPassword;
    ActionProcessButton mSignIn;
    SharedPreferences pref;
    DatabaseHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        db = new DatabaseHelper(getApplicationContext());

        mEmail = (EditText) findViewById(R.id.email);
        mPassword = (EditText) findViewById(R.id.txtPassword);
        // Prefills the last signed-in email, which both sign-in paths save.
        mEmail.setText(pref.getString("LoginUserName", ""));
        mSignIn = (ActionProcessButton) findViewById(R.id.btnSignIn);
        mSignIn.setMode(ActionProcessButton.Mode.ENDLESS);
        mSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmail.setError(null);
                mPassword.setError(null);
                // The email is trimmed before the check but the password is not, so a password
                // made of spaces passes and is sent as typed.
                if (TextUtils.isEmpty(mEmail.getText().toString().trim())) {
                    mEmail.setError(getString(R.string.error_field_required));
                    mEmail.requestFocus();
                } else if (TextUtils.isEmpty(mPassword.getText())) {
                    mPassword.setError(getString(R.string.error_field_required));
                    mPassword.requestFocus();
                } else {
                    // Disabling the button stops a second tap from starting another sign-in.
                    // loginFailed enables it again, and a successful sign-in closes the screen.
                    mSignIn.setEnabled(false);
                    new ProgressGenerator(LoginActivity.this).start(mSignIn);
                }
            }
        });

        findViewById(R.id.txtForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, forgotpassowrd.class));
                finish();
            }
        });
        findViewById(R.id.txtNewUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An activation code from the launching intent takes priority, otherwise the
                // stored code is used, or "" when there is none.
                String code = getIntent().getStringExtra("Activation_Code");
                Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
                intent.putExtra("Activation_Code", code != null ? code : pref.getString("Activation_Code", ""));
                startActivity(intent);
            }
        });
        findViewById(R.id.txtSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SettingsActivity.class));
            }
        });
        findViewById(R.id.txtUserGuide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, UserGuideActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onComplete() {
        // Connectivity alone decides which path runs, online or offline.
        if (Utility.CheckInternetStatus(getApplicationContext())) {
            new SignIn().execute();
        } else {
            for (ClientDataModel client : db.FetchAllClients()) {
                // The email is compared ignoring case and the password exactly, against the values
                // saved by an earlier online sign-in. The first matching client wins.
                if (client.Email.equalsIgnoreCase(email()) && client.Password.equals(mPassword.getText().toString())) {
                    // Marks the session as offline and remembers the user name, and commit writes
                    // this before the home screen opens.
                    pref.edit().putBoolean("IsOfflineMode", true).putString("LoginUserName", client.Email).commit();
                    startActivity(new Intent(this, HomeScreenActivity.class));
                    finish();
                    return;
                }
            }
            // This is reached when no stored client matches, which includes the case where no
            // clients are stored at all.
            loginFailed();
        }
    }

    private String email() {
        return mEmail.getText().toString().trim();
    }

    private void loginFailed() {
        // Setting progress to 0 returns the button to its idle state, so it can be pressed again.
        mSignIn.setProgress(0);
        mSignIn.setEnabled(true);
        mPassword.setError(getString(R.string.error_incorrect_password));
        mPassword.requestFocus();
    }

    class SignIn extends AsyncTask<String, String, ClientWebModel> {

        @Override
        protected ClientWebModel doInBackground(String... params) {
            List<NameValuePair> args = new ArrayList<NameValuePair>();
            args.add(new BasicNameValuePair("searchText", "OL"));
            args.add(new BasicNameValuePair("email", email()));
            args.add(new BasicNameValuePair("pwd", mPassword.getText().toString()));
            args.add(new BasicNameValuePair("orgCode", pref.getString("OrganisationCode", "")));
            // Get returns null for a non-200 status or an unparseable body, and onPostExecute
            // treats null as a failed sign-in.
            return new JSONHttpClient().Get(AppController.getRestApiUrl() + "AccountUser", args, ClientWebModel.class);
        }

        @Override
        protected void onPostExecute(ClientWebModel response) {
            // Sign-in also fails unless ActiveYn equals "TRUE" ignoring case: "true" passes, while
            // "N" or null fails.
            if (response == null || !"TRUE".equalsIgnoreCase(response.ActiveYn)) {
                loginFailed();
                return;
            }
            boolean stored = false;
            for (ClientDataModel client : db.FetchAllClients()) {
                // Every stored client is scanned, and only an email not yet stored is added below.
                stored |= client.Email.equalsIgnoreCase(email());
            }
            if (!stored) {
                ClientDataModel client = new ClientDataModel();
                client.ClientName = response.FirstName;
                client.Email = email();
                // This saved password is the value the offline path in onComplete compares
                // against.
                client.Password = mPassword.getText().toString();
                client.PhoneNumber = response.Phone;
                client.OrgnCode = response.OrganisationCode;
                client.OrgnName = response.OrganisationName;
                db.CreateClient(client, response.ProviderId);
            }
            pref.edit()
                    .putString("LoginUserId", String.valueOf(response.ProviderId))
                    .putString("Token", response.AccessToken)
                    .putString("OrganisationCode", response.OrganisationCode)
                    .putString("LoginUserName", email())
                    .putBoolean("IsOfflineMode", false)
                    .commit();
            // JSONHttpClient sends AppController.header as Access_Token on later calls, and it
            // falls back to the common token when the header is null or empty.
            AppController.header = response.AccessToken;
            AppController.isUserLoggedOn = true;
            // The isReferralActivity extra picks the referrals screen, and when it is absent the
            // default of false opens the online home.
            boolean referrals = getIntent().getBooleanExtra("isReferralActivity", false);
            startActivity(new Intent(LoginActivity.this, referrals ? ReferralsActivity.class : OnlineHomeActivity.class));
            finish();
        }
    }
}
