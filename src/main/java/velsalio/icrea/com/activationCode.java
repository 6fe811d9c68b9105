/*
 * Checks an activation code typed by the user against the REST API and, when the server returns a
 * non-blank organisation code, opens the EULA screen with that code and the available license
 * count. A click on submit checks for input and a connection, then starts an ActivateUser task:
 * onPreExecute shows a blocking progress dialog, doInBackground fetches and parses the reply, and
 * onPostExecute picks the message. The task hands its result back through the activity fields
 * ActivationCode and mAvblLicenses rather than its return value, so doInBackground must set them
 * before onPostExecute and its OK button read them.
 */
package velsalio.icrea.com;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import velsalio.icrea.com.Others.Eula;
import velsalio.icrea.com.VolleyLibrary.AppController;
import velsalio.icrea.com.model.ClientDataModel;
import velsalio.icrea.com.model.ClientWebModel;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class activationCode extends FragmentActivity {
	EditText activationCode;
	Button submit;

	ArrayList<HashMap<String, String>> clientList;
	/**
	 * License count from the last parsed reply; it stays 0 until a reply arrives and is passed to
	 * Eula as NoOfLicenses.
	 */
	int mAvblLicenses;
	SharedPreferences pref;
	String sucess = "0";
	String ClientId = "";
	/**
	 * Result of the last check, read by onPostExecute and its OK button: null means no usable
	 * reply, blank means the server rejected the code, and non-blank means it was accepted.
	 */
	String ActivationCode = "";
	String EmailID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activation_code);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		clientList = new ArrayList<HashMap<String, String>>();
		activationCode = (EditText) findViewById(R.id.TxtActivationCode);
		
		submit = (Button) findViewById(R.id.BtnSubmit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Clears any error marker left on the field before the input is checked again.
					activationCode.setError(null);
					if(TextUtils.isEmpty(activationCode.getText())) {
						AppController.showAlertDialog(activationCode.this, activationCode.this.getResources().getString(R.string.app_name), "Please enter your activation code to continue");
						activationCode.requestFocus();
					}
					else {
						Utility u = new Utility();
						if (u.CheckInternetStatus(getApplicationContext())) {
							// An AsyncTask instance can run only once, so each click builds a new
							// task.
							new ActivateUser().execute();
						} else {
							// The empty title makes MessageBox show the no-internet title
							// resource.
							MessageBox(
									"Turn on packet data or use Wi-fi to complete this action.",
									"");
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shows a non-cancelable dialog whose OK button only dismisses it; the empty-string title
	 * passed from onCreate selects the no-internet title, and any other title is shown as given.
	 */
	void MessageBox(String messsage, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(messsage);
		builder.setNegativeButton(getResources().getString(R.string.Ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		if (title == "") {
			alert.setTitle(R.string.no_internet_title);
		} else {
			alert.setTitle(title);
		}
		alert.show();
	}

	/**
	 * Runs the server check off the UI thread; its results go into the outer activity's fields,
	 * and doInBackground returns null.
	 */
	class ActivateUser extends AsyncTask<String, String, String> {
		private ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... args) {
			
			DatabaseHelper db = new DatabaseHelper(getApplicationContext());
			
			List<ClientDataModel> data = db.FetchAllClients();
			if (data.size() > 0) {
				for (int i = 0; i < data.size(); i++) {
				String Email = data.get(i).Email.toString();
				}
			}
			String URL = AppController.getRestApiUrl();
			// searchText=A is sent with empty email and pwd, and the trimmed code goes in,
			// URL-encoded, as orgCode.
			URL = URL + "AccountUser?searchText=A&email=&pwd=&orgCode=" + AppController.encodeUrl(activationCode.getText().toString().trim());
			Log.e("url", URL);
			// retrieveStream gives null both for a non-200 status and for an I/O failure, so both
			// end as the internet-problem message.
			InputStream source = retrieveStream(URL);
			// No answer leaves ActivationCode null, which onPostExecute reports as a connection
			// problem; an answer starts it blank.
			ActivationCode = source == null ? null : "";
			Gson gson = new Gson();
			if (source != null) {
				Reader reader = new InputStreamReader(source);
				// If the response is null, ActivationCode stays blank and mAvblLicenses keeps its
				// previous value. An answer that is not JSON counts as no answer.
				ClientWebModel response = null;
				try {
					response = gson.fromJson(reader, ClientWebModel.class);
				} catch (JsonParseException ex) {
					ActivationCode = null;
				}
				if (response != null) {
				ActivationCode = response.OrganisationCode;
				
				// The organisation code is saved to the default preferences as soon as it is
				// parsed, whether or not it is blank.
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("OrganisationCode", response.OrganisationCode);
				edit.apply();
				mAvblLicenses = response.AvblLicenses;
				}		
			}
			return null;

		}

		/**
		 * Sends a GET with the Common_Token header and returns the response body only when the
		 * status is 200; any other status or an IOException yields null.
		 */
		private InputStream retrieveStream(String url) {

			DefaultHttpClient client = new DefaultHttpClient();

			HttpGet getRequest = new HttpGet(url);
			getRequest.setHeader("Common_Token",
					"COMMON_TOKEN_PLACEHOLDER");

			try {

				HttpResponse getResponse = client.execute(getRequest);
				final int statusCode = getResponse.getStatusLine()
						.getStatusCode();

				try {

					// A non-200 status is reported through Utility.parseErrorResponse; an
					// exception from that report is caught so the status check below still runs.
					if (getResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						Utility.parseErrorResponse(
								null,
								"GET-Error",
								"COMMON_TOKEN_PLACEHOLDER",
								url, false, null, null);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				if (statusCode != HttpStatus.SC_OK) {
					Log.w(getClass().getSimpleName(), "Error " + statusCode
							+ " for URL " + url);
					return null;
				}

				HttpEntity getResponseEntity = getResponse.getEntity();
				return getResponseEntity.getContent();

			} catch (IOException e) {

				// Aborting releases the request's connection before the method falls through to
				// return null.
				getRequest.abort();
				Log.w(getClass().getSimpleName(), "Error for URL " + url, e);

			}

			return null;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(activationCode.this);
			// The user cannot dismiss the dialog, so the screen stays blocked until onPostExecute
			// dismisses it.
			progressDialog.setCancelable(false);
			progressDialog
					.setMessage(getResources().getString(
							R.string.strValidatingActCodePlsWait));
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String s) {
			progressDialog.dismiss();
			String title = getResources().getString(R.string.app_name);
			String message;
			// Example: a reply with OrganisationCode "AB12" gives the success message, one with ""
			// or only spaces the invalid-code message, and no reply or unparseable JSON
			// (ActivationCode null) the internet-problem message.
			if (ActivationCode != null) {
				if (ActivationCode.trim().length() > 0) {
					message = getResources().getString(
							R.string.strActivationSucessful);
					sucess = title;
				} else {
					message = getResources().getString(
							R.string.strInvalidActivationCode);
					sucess = title;
				}

			} else {
				message = getResources().getString(
						R.string.strSomeProblemWithInternt);
				sucess = title;
			}
			final AlertDialog alertDialog = new AlertDialog.Builder(
					activationCode.this).create();
			alertDialog.setTitle(title);
			alertDialog.setMessage(message);
			alertDialog.setButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The same non-blank test as above decides whether OK proceeds;
							// otherwise the field is cleared so the user can type the code again.
							if (ActivationCode != null && ActivationCode.trim().length() > 0) {
								Intent i = new Intent(getApplicationContext(), Eula.class);
								// Eula receives the trimmed code as the user typed it, not the
								// organisation code returned by the server, together with the
								// license count.
								i.putExtra("Activation_Code",
										activationCode.getText().toString()
												.trim());
								i.putExtra("NoOfLicenses", mAvblLicenses);
								startActivity(i);
								SharedPreferences.Editor edit = pref.edit();
								edit.putString("Activation_Code",
										activationCode.getText().toString()
												.trim());
								edit.apply();
								
								
								// Finishing after starting Eula removes this screen from the back
								// stack, so the back key does not return to it.
								finish();
							} else {
								activationCode.setText("");
								
							}
						}
					});
			alertDialog.show();
		}
	}
}
