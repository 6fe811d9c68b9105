/*
 * Collects a new provider's name, email, password and phone, checks them on the device, then, in a
 * background task, asks the REST service whether the email is already known and registers the
 * account if it is not. The activation code from the starting intent fills the read-only
 * organisation field and is sent with both requests. The task writes the shared response and
 * muserExists fields off the UI thread, and onPostExecute reads them afterwards to choose one of
 * three dialogs. The client is stored locally and the home screen opened only after the user
 * confirms the success dialog.
 */
package velsalio.icrea.com;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import velsalio.icrea.com.VolleyLibrary.AppController;
import velsalio.icrea.com.model.ClientDataModel;
import velsalio.icrea.com.model.ClientWebModel;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegistrationActivity extends ActionBarActivity {

    EditText firstName, lastName, password, confPassword, emailId, phnum, orgnCode;
    Button dob;
    String sex;
    DatabaseHelper databaseHelper;
    ArrayList<HashMap<String,String>> clientList;
    /**
     * REST_URL is the base URL from AppController with "AccountUser" appended by plain
     * concatenation, so the base must already end with whatever separator the service expects.
     */
    String title = "", message = "" ,REST_SERVICE_URL = "",REST_URL;
    /**
     * Both fields are written by CheckEmailExists.doInBackground and read later in onPostExecute
     * and addClient; response holds the lookup result, or the registration reply when the lookup
     * returned null.
     */
    boolean muserExists = false;
    ClientWebModel response=null;

    private String m_activation_code;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setTitle("Provider Registration");
        setContentView(R.layout.activity_registration);

        firstName	=	(EditText)	findViewById(R.id.txtFName);
        lastName	=	(EditText)	findViewById(R.id.txtLName);
        password	=	(EditText)	findViewById(R.id.txtPassword);
        confPassword=	(EditText)	findViewById(R.id.txtConfPassword);
        emailId		=	(EditText)	findViewById(R.id.txtEmail);
        phnum		=	(EditText)	findViewById(R.id.txtMobileNo);
        orgnCode    =   (EditText)  findViewById(R.id.txtOrgCode);
        // The organisation code is shown but cannot be edited here; it is filled from the
        // Activation_Code extra below.
        orgnCode.setEnabled(false);

        Button saveBtn = (Button)findViewById(R.id.btnSingIn);
        databaseHelper = new DatabaseHelper(getApplicationContext());

        REST_SERVICE_URL = AppController.getRestApiUrl();
        REST_URL = REST_SERVICE_URL + "AccountUser";

       Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            m_activation_code = extras.getString("Activation_Code");
            orgnCode.setText(m_activation_code);
        }

        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    // Reset errors.
                    password.setError(null);
                    emailId.setError(null);
                    firstName.setError(null);
                    lastName.setError(null);


                    String email = emailId.getText().toString();
                    String pwd = password.getText().toString();
                    String fName = firstName.getText().toString();
                    String lName = lastName.getText().toString();

                    // The else-if chain stops at the first failing field, top to bottom: first
                    // name, last name, email, password, confirmation. At most one error is shown
                    // and focused per click.
                    boolean cancel = false;
                    View focusView = null;

                    clientList = new ArrayList<HashMap<String,String>>();
                    if (TextUtils.isEmpty(fName)) {
                        firstName.setError(getString(R.string.error_field_required));
                        focusView = firstName;
                        cancel = true;

                    }
                    else if(TextUtils.isEmpty(lName)){

                        lastName.setError(getString(R.string.error_field_required));
                        focusView = lastName;
                        cancel = true;

                    }
                    else if (TextUtils.isEmpty(email)) {
                        emailId.setError(getString(R.string.error_field_required));
                        focusView = emailId;
                        cancel = true;
                    } else if (!isEmailValid(email)) {
                        emailId.setError(getString(R.string.error_invalid_email));
                        focusView = emailId;
                        cancel = true;
                    }
                        else if (!isPasswordValid(pwd)) {
                        password.setError(getString(R.string.error_invalid_password));
                        focusView = password;
                        cancel = true;
                    }
                        else if(!confPassword.getText().toString().trim().equals(password.getText().toString().trim())){
                        confPassword.setError(getString(R.string.error_match_password));
                        focusView = confPassword;
                        cancel = true;
                    }

                    // cancel is only ever set together with focusView, so focusView is non-null
                    // here.
                    if (cancel) {
                        // there was an error
                        focusView.requestFocus();
                    } else {
                        // Check internet connection.
                        Utility u = new Utility();
                        // The server round trip starts only when validation passed and Utility
                        // reports a connection.
                        if (u.CheckInternetStatus(getApplicationContext())) {
                            clientList=null;
                            new CheckEmailExists().execute();
                        } else {

                            MessageBox("Turn on packet data or use Wi-fi to complete this action.", "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    private boolean isEmailValid(String email) {
        // Any text containing "@" passes: "a@" is accepted, while "user.example" is rejected.
        return email.contains("@");
    }

    private boolean isPasswordValid(String password) {
        // At least five characters are required: "abcd" fails and "abcde" passes.
        return password.length() > 4;
    }




    /**
     * Shows a dialog that can only be closed with its Ok button; an empty title selects the
     * no_internet_title string resource instead.
     */
    void MessageBox(String messsage, String title)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(messsage);
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();

        if (title=="") {
            alert.setTitle(R.string.no_internet_title);
        }else {
            alert.setTitle(title);
        }
        alert.show();
    }


    /**
     * Checks asynchronously whether the email is already registered and registers the account if not.
     */
    class CheckEmailExists extends AsyncTask<String, String, String > {

        /**
         * This dialog is separate from the activity's own progressDialog field; it is created in
         * onPreExecute and dismissed in onPostExecute.
         */
        private ProgressDialog progressDialog;


        /**
         * Runs off the UI thread. It sends a GET with the email, an empty password and the
         * organisation code, and treats any non-null result as an existing account. Only when the
         * GET yields null does it POST the registration form, storing that reply in response. It
         * always returns null, so onPostExecute relies on the shared fields instead.
         */
        @Override
        protected String doInBackground(String... params) {

            // Building Parameters
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("searchText", "E"));
            nameValuePairs.add(new BasicNameValuePair("email",emailId.getText().toString()));
            // The email check needs no password, so pwd goes empty, as on activation.
            nameValuePairs.add(new BasicNameValuePair("pwd", ""));
            nameValuePairs.add(new BasicNameValuePair("orgCode",orgnCode.getText().toString().trim()));
            JSONHttpClient jsonHttpClient = new JSONHttpClient();

            response = jsonHttpClient.Get(REST_URL, nameValuePairs, ClientWebModel.class);

            if (null == response) {
                muserExists = false;
                List<NameValuePair> args = new ArrayList<NameValuePair>();
                args.add(new BasicNameValuePair("FirstName", firstName.getText().toString().trim()));
                args.add(new BasicNameValuePair("LastName", lastName.getText().toString().trim()));
                args.add(new BasicNameValuePair("Password", password.getText().toString().trim()));
                args.add(new BasicNameValuePair("Email", emailId.getText().toString().trim()));
                args.add(new BasicNameValuePair("PhoneNumber", phnum.getText().toString().trim()));
                // The organisation code is sent under the key organaizationId exactly as written.
                args.add(new BasicNameValuePair("organaizationId",orgnCode.getText().toString().trim()));
                JSONHttpClient jHttpClient = new JSONHttpClient();
                response = jHttpClient.PostParams(REST_URL, args, ClientWebModel.class);

            } else {
                muserExists = true;

            }
            return null;
        }

        /**
         * Runs on the UI thread before doInBackground. The non-cancelable dialog stays up,
         * covering the form, until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(RegistrationActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Registering your account. Please wait...");
            progressDialog.show();
        }

        /**
         * Copies the form fields and the server's reply into a ClientDataModel and saves it
         * through DatabaseHelper; VerifyCode and OrgnCode both take the returned organisation
         * code. Because it reads response, it must run only after the registration reply has
         * arrived, as it does from the success dialog.
         */
        void addClient()
        {
            ClientDataModel dataModel = new ClientDataModel();
            dataModel.ClientName = firstName.getText().toString();
            dataModel.Email = emailId.getText().toString();
            dataModel.Password = password.getText().toString();
            dataModel.PhoneNumber = phnum.getText().toString();
            dataModel.VerifyCode = String.valueOf(response.OrganisationCode);
            dataModel.OrgnCode = String.valueOf(response.OrganisationCode);
            dataModel.OrgnName = String.valueOf(response.OrganisationName);
            dataModel.Id   = String.valueOf(response.ProviderId);
            databaseHelper.CreateClient(dataModel, response.ProviderId);
        }

        /**
         * Picks the outcome from the shared fields. A null response means the lookup and the
         * registration both returned null. muserExists false with a response means the POST reply
         * came back, and muserExists true means the lookup found the email.
         */
        @Override
        protected void onPostExecute(final String success) {
            progressDialog.dismiss();
            if (response == null) {
                // The registration got no answer, so nothing was registered.
                MessageBox(getResources().getString(R.string.strSomeProblemWithInternt), "");
            } else if (!muserExists) {
                message = "Registration success.";
                title = "Congratulations";
                AlertDialog alertDialog = new AlertDialog.Builder(RegistrationActivity.this).create();
                // Setting Dialog Title
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The account is saved locally, the flag set and this screen closed only
                        // when OK is pressed, and the home screen starts after that.
                        addClient();
                        Constant.Registrationdone = true;
                        RegistrationActivity.this.finish();
                        Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
                        startActivity(intent);
                    }
                });
                // Showing Alert Message
                alertDialog.show();

            }
            else
            {
                AlertDialog alertDialog = new AlertDialog.Builder(RegistrationActivity.this).create();
                // Setting Dialog Title
                alertDialog.setTitle("Alert");
                // Setting Dialog Message
                alertDialog.setMessage("User already registered with this email account.");
                // The empty listener only lets OK close the dialog, leaving the form open so
                // another email can be tried.
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // Showing Alert Message
                alertDialog.show();
            }
        }

    }
}
