/*
 * Lets a user ask the server to send a password mail for an email address, then returns to the
 * login screen. Submit checks for a non-blank email and a connection, then
 * validateCredentialsFromServer sends a Volley GET and shows the outcome through ShowPopUp. The
 * flags submitClicked and sucessResponseFrmServer must both be true for the popup's OK button to
 * leave the screen, so only a successful request sends the user back; back and Cancel always leave
 * through finishActivity.
 */
package velsalio.icrea.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import velsalio.icrea.com.VolleyLibrary.AppController;

public class forgotpassowrd extends Activity implements View.OnClickListener {

	private EditText mEmail;

	private Button mSubmit;
	private Button mCancel;

	/**
	 * Set when a request is actually sent; nothing here sets it back to false.
	 */
	private boolean submitClicked = false;

	/**
	 * Set only when the server replies with "success"; other replies and errors leave it false.
	 */
	private boolean sucessResponseFrmServer = false;

	private static final String TAG = "forgotpassword";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpassowrd);

		mEmail = (EditText)findViewById(R.id.email);
		mSubmit = (Button)findViewById(R.id.BtnSubmit);
		mCancel = (Button)findViewById(R.id.BtnCancel);
		mCancel.setOnClickListener(this);
		mSubmit.setOnClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_forgotpassowrd, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back is routed through finishActivity so the login screen is started with the push-down
		// animation.
		finishActivity();
	}

	private void finishActivity() {
		Intent in = new Intent(this, LoginActivity.class);
		startActivity(in);
		finish();
		// Called after finish so the animation applies to this activity's exit.
		overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);

	}

	@Override
	public void onClick(View v) {

		try {
			switch (v.getId()) {

			case R.id.BtnSubmit:
				if (mEmail.getText().toString().trim().isEmpty()) {
					ShowPopUp(getResources().getString(
							R.string.strEnterEmailId));
				}
				else if (!Utility.CheckInternetStatus(getApplicationContext())) {
					AppController.showNoInternetDialog(forgotpassowrd.this);
				} else {
					submitClicked = true;
					validateCredentialsFromServer();

				}
				break;

			case R.id.BtnCancel:
				finishActivity();
				break;

			default:
				break;

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void validateCredentialsFromServer() {

		// the server expects "@" doubled in the user name, which goes URL-encoded
		String temp = AppController.encodeUrl(mEmail.getText().toString().trim().replace("@", "@@"));

		// Example: "a@b" becomes "a@@b" before encoding and is sent as the userName parameter
		// together with activeYn=true.
		final String url_with_value = "" + AppController.getRestApiUrl()
				+ "AccountUser?userName=" + temp + "&activeYn=true";

		final ProgressDialog pDialog = new ProgressDialog(this);

		pDialog.setMessage(getResources().getString(R.string.strSendingDetails));
		pDialog.show();

		StringRequest strReq = new StringRequest(Request.Method.GET, url_with_value,

		new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d(TAG, response);
				pDialog.dismiss();

				// The body is a JSON string, so the quotes are part of the match; "success" is
				// matched in any letter case, "Invalid Email Id" only exactly, and any other body
				// just closes the progress dialog with no message.
				if (response.trim().toLowerCase().equals("\"success\"")) {
					sucessResponseFrmServer = true;
					ShowPopUp(getResources().getString(
							R.string.strMailSentMsg));
				}

				else if (response.trim().equals("\"Invalid Email Id\"")) {
					ShowPopUp(getResources().getString(R.string.strInvalidEmailID));
				}

			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				// Failures go to parseErrorResponse, and the user is told the server was not reached.
				Utility.parseErrorResponse(error, "GET-Error",
						"COMMON_TOKEN_PLACEHOLDER", url_with_value, false,
						null, null);
				pDialog.dismiss();
				ShowPopUp(getResources().getString(R.string.strSomeProblemWithInternt));

			}

		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				Map<String, String> params = new HashMap<String, String>();

				params.put("Common_Token", "COMMON_TOKEN_PLACEHOLDER");

				return params;

			}
		};

		// A 10000 ms initial timeout, one retry, and a backoff multiplier of 1.0.
		strReq.setRetryPolicy(new DefaultRetryPolicy(10000,

		1,

		1.0f));

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, TAG);

	}

	/**
	 * Shows a non-cancelable message with one OK button; OK leaves the screen only after a
	 * successful request, so the invalid-email, error and empty-field messages keep the user here.
	 */
	private void ShowPopUp(String msg) {
		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setMessage(msg);

			builder.setPositiveButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.cancel();

							if (sucessResponseFrmServer && submitClicked) {
								finishActivity();
							}

						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
