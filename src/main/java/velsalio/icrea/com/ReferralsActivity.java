/*
 * Shows a paged list of referred patients for the logged-in provider and switches between incoming
 * ("I") and outgoing ("O") referrals. onResume and the radio group each reset the page counter and
 * the list, then call loadPatients. loadPatients sends a Volley GET with the provider id, the
 * direction and the page counter, turns each JSON row into an OnlinePatineDataModel, appends it to
 * _patientList and binds a new adapter. Scrolling to the bottom while idle fetches the next page,
 * and customProgressBar's visibility serves as the in-flight flag. Tapping a row opens AddExam or
 * the patient home page, and the home icon and Back both finish this screen and open
 * OnlineHomeActivity.
 */
package velsalio.icrea.com;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velsalio.icrea.com.Adapter.OnlinePatientSearchAdapter;
import velsalio.icrea.com.Others.CustomControls.AnimationView;
import velsalio.icrea.com.VolleyLibrary.AppController;
import velsalio.icrea.com.model.OnlinePatineDataModel;

import org.json.JSONArray;
import org.json.JSONException;

public class ReferralsActivity extends FragmentActivity {

    /**
     * Hidden in onCreate; loadPatients only updates its progress value, to the index of each
     * parsed row.
     */
    ProgressBar _processBar;
    ListView _lstpatientList;
    /**
     * Rows the list shows: replaced on each reset and appended to by each page. Item clicks index
     * into it by position.
     */
    List<OnlinePatineDataModel> _patientList;
    TextView txttitle, status;
    ImageView _txtHome;
    RadioGroup _rgReferrals;
    RadioButton rbIncoming, rbOutgoing;
    /**
     * Bottom bar shown for two seconds when a page comes back empty after rows are already listed;
     * its postDelayed also schedules the delayed hide of customProgressBar.
     */
    View llBelow;
    /**
     * Made visible by loadPatients and hidden when the response or error is handled; the scroll
     * listener starts no new page while it is visible.
     */
    AnimationView customProgressBar;
    /**
     * Default shared preferences: supplies LoginUserId for the request URL and the replied check,
     * and holds the two notification counts that onCreate zeroes.
     */
    SharedPreferences pref;
    ProgressDialog pDialog;
    /**
     * bundlevalue is sent as inorOutFlag and must be "I" or "O". mEncounterId stays "0" until a
     * parsed row has a TimeSlotsId; row clicks branch on the clicked row's own one.
     */
    String bundlevalue = "I", mEncounterId = "0", mPatientId = "0";
    /**
     * Page counter sent as startRowIndex. It starts at 1, is reset to 1 on resume and on a
     * direction change, and rises by one after each non-empty response that leaves _patientList
     * non-empty.
     */
    int counter = 1;
    /**
     * showLegends is passed to every adapter built here and is never changed in this class.
     */
    boolean _searchPatient = true, showLegends = true;
    /**
     * Tag the request is queued under in AppController's request queue.
     */
    private String tag_json_arry = "jarray_req";
    /**
     * Rebuilt by every loadPatients call; the error listener reads it when reporting a failed
     * request.
     */
    String URL_JSON_ARRAY;

    /**
     * Only binds views and listeners; the first page is requested by onResume, which runs right
     * after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referrals);

        Bundle extras = getIntent().getExtras();
        AppController.currentActivity = ReferralsActivity.this;
        customProgressBar = (AnimationView) findViewById(R.id.customProgressBar);

        // USER SHARED PREFERENCE
        pref = PreferenceManager.getDefaultSharedPreferences(this);

        // MARK USER AS LOGGED ON
        AppController.isUserLoggedOn = true;

        // Opening this screen cancels the notifications with ids 1 and 0 and zeroes both stored
        // referral notification counts; any failure here is only logged, so setup continues.
        try {

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(1);
            mNotificationManager.cancel(0);
            pref.edit().putInt("OutGoingNotificationsCount", 0).apply();
            pref.edit().putInt("IncomingNotificationsCount", 0).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        llBelow = findViewById(R.id.bottomBar);
        _txtHome = (ImageView) findViewById(R.id.txthome);
        status = (TextView) findViewById(R.id.txtStatus);
        rbIncoming = (RadioButton) findViewById(R.id.rbIncoming);
        rbOutgoing = (RadioButton) findViewById(R.id.rbOutgoing);

        // finish runs before the new activity starts, so this screen does not stay in the back
        // stack under the home screen.
        _txtHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReferralsActivity.this.finish();
                Intent intent = new Intent(ReferralsActivity.this, OnlineHomeActivity.class);
                startActivity(intent);
            }
        });

        txttitle = (TextView) findViewById(R.id.txttitle);
        // Incoming is the default title; with no extras bundlevalue also stays "I", so the title
        // and the request direction agree.
        txttitle.setText(getString(R.string.Incoming_Referral_Patients));

        // The "Referral" extra picks the direction. matches("I") uses a one-letter pattern, so it
        // is true only for exactly "I", and any other value is treated as outgoing.
        if (extras != null) {
            bundlevalue = extras.getString("Referral");
            assert bundlevalue != null;
            // The button is set before the group listener is registered, so only onResume
            // loads the first page for the chosen direction.
            if (bundlevalue.matches("I")) {
                txttitle.setText(getString(R.string.Incoming_Referral_Patients));
                rbIncoming.setChecked(true);
            } else {
                txttitle.setText(getString(R.string.Outgoing_Referral_Patients));
                rbOutgoing.setChecked(true);
            }

            _searchPatient = false;
        }

        _rgReferrals = (RadioGroup) findViewById(R.id.rgReferrals);
        _rgReferrals
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup _group, int selectedId) {
                        _patientList.clear();
                        OnlinePatientSearchAdapter _adapter = new OnlinePatientSearchAdapter(
                                ReferralsActivity.this, _patientList, showLegends);
                        _lstpatientList.setAdapter(_adapter);
                        counter = 1;
                        // Any checked id other than rbIncoming counts as outgoing.
                        if (selectedId == R.id.rbIncoming) {
                            bundlevalue = "I";
                            counter = 1;
                            _patientList = new ArrayList<>();
                            txttitle.setText(getString(R.string.Incoming_Referral_Patients));
                        } else {
                            bundlevalue = "O";
                            counter = 1;
                            _patientList = new ArrayList<>();
                            txttitle.setText(getString(R.string.Outgoing_Referral_Patients));
                        }
                        // Runs with counter 1 and an empty list, so the response fills the list
                        // from scratch.
                        loadPatients();
                    }
                });

        // onResume replaces this list again before the first request is sent.
        _patientList = new ArrayList<>();
        _lstpatientList = (ListView) findViewById(R.id.lst_Patients);
        _lstpatientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnlinePatineDataModel opd;
                opd = _patientList.get(position);
                // A row with a TimeSlotsId opens AddExam; a row without one opens the patient
                // home page.
                if (opd.EncounterId.isEmpty()) {
                    // Passes the current direction and the row object itself to the patient home
                    // page, started in a new task.
                    Intent intent = new Intent(ReferralsActivity.this,
                            PatientHomePageActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("Referral", bundlevalue);
                    intent.putExtra("PatientObj", opd);
                    startActivity(intent);

                } else {
                    try {
                        // Started for result with request code 1. On return, onResume reloads the
                        // list from page 1, so any change made there shows up.
                        Intent inn = new Intent(ReferralsActivity.this, AddExam.class);
                        inn.putExtra("Encounter_id", opd.EncounterId);
                        inn.putExtra("ListRowSelected", position);
                        inn.putExtra("Patient_id", opd.PatientId);
                        inn.putExtra("FlagNewHome", "OnlineAppointments");
                        inn.putExtra("isIncomingReferral", true);
                        inn.putExtra("isReferralActivity", true);
                        startActivityForResult(inn, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // SCROLLING ON LIST VIEW
        _lstpatientList.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int currentVisibleItemCount;
            private int currentScrollState;
            private int currentFirstVisibleItem;
            private int totalItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.currentScrollState = scrollState;
                this.isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                this.currentFirstVisibleItem = firstVisibleItem;
                this.currentVisibleItemCount = visibleItemCount;
                this.totalItem = totalItemCount;
            }

            private void isScrollCompleted() {
                // Example: 20 rows, first visible 14, 6 visible gives 20 - 14 = 6, so the bottom
                // is reached; the idle check keeps a fling in progress from triggering a load.
                if (this.totalItem - this.currentFirstVisibleItem == this.currentVisibleItemCount
                        && this.currentScrollState == SCROLL_STATE_IDLE) {
                    int totalRecord = _lstpatientList.getCount();
                    // Fetches the next page only while the adapter count matches what the list
                    // reported on its last scroll, and no page is still loading. On a count that
                    // does not match, it just hides the progress view.
                    if (totalRecord == this.totalItem) {
                        // The progress view is also visible while a request is pending or a
                        // no-results message is shown, and both cases block a second request.
                        if (customProgressBar.getVisibility() != View.VISIBLE) {
                            loadPatients();
                        }
                    } else {
                        customProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        });

        _processBar = (ProgressBar) findViewById(R.id.process);
        _processBar.setVisibility(View.GONE);

    }

    /**
     * Shows the progress view and loading text, then queues one GET. Example: the second page of
     * incoming referrals sends inorOutFlag=I&startRowIndex=2 with providerId taken from
     * LoginUserId ("" when unset).
     */
    public void loadPatients() {
        AppController.isUserLoggedOn = true;
        customProgressBar.setVisibility(View.VISIBLE);
        status.setText(getResources().getString(R.string.strLoadingPleaseWait));

        AppController.class.getSimpleName();

        URL_JSON_ARRAY = AppController.getRestApiUrl() + "GynocularServiceVersion2/"
                + "FetchReferralPatientsVersion2"
                + "?providerId=" + pref.getString("LoginUserId", "")
                + "&inorOutFlag=" + bundlevalue + "&startRowIndex=" + counter;

        Log.e("Url", URL_JSON_ARRAY);
        // The listener runs on completion; rows are appended to whatever _patientList holds at
        // that moment.
        JsonArrayRequest req = new JsonArrayRequest(URL_JSON_ARRAY,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A null response skips straight to the status check below, where the text
                        // still reads loading, so the progress view is hidden at once.
                        if (response != null) {
                            AppController.isUserLoggedOn = true;
                            if (response.length() > 0) {
                                OnlinePatineDataModel patient;
                                // This loop variable shadows the counter field inside the loop, so
                                // setProgress below receives the row index, while the counter++
                                // after the loop changes the field.
                                for (int counter = 0; counter < response.length(); counter++) {
                                    patient = new OnlinePatineDataModel();
                                    // A JSONException from any get on a key the row lacks skips
                                    // the rest of that row, including the add, so the whole row is
                                    // dropped and the loop moves on.
                                    try {
                                        // get(...).toString() turns a JSON null into the text
                                        // "null", which is what the startsWith("null") checks
                                        // below look for; fields read without such a check keep
                                        // that text.
                                        patient.PatientId = response.getJSONObject(counter)
                                                .get("PatientId")
                                                .toString().trim();

                                        // Ends up holding the PatientId of the last row parsed.
                                        mPatientId = patient.PatientId;
                                        patient.FirstName = response.getJSONObject(counter)
                                                .get("FirstName")
                                                .toString().trim();
                                        patient.LastName = response.getJSONObject(counter)
                                                .get("LastName")
                                                .toString().trim();
                                        patient.City = response.getJSONObject(counter).get("City")
                                                .toString().trim();
                                        patient.Country = response.getJSONObject(counter)
                                                .get("Country")
                                                .toString().trim();
                                        patient.Email_id = response.getJSONObject(counter)
                                                .get("Email_id")
                                                .toString().trim();
                                        patient.HomePh = response.getJSONObject(counter)
                                                .get("Phone_number").toString().trim();
                                        if (response.getJSONObject(counter).get("UniqueEmail")
                                                .toString().startsWith("null")) {
                                            patient.UniqueEmail = "";
                                        } else {
                                            patient.UniqueEmail = response.getJSONObject(counter)
                                                    .get("UniqueEmail")
                                                    .toString().trim();
                                        }
                                        if (response.getJSONObject(counter)
                                                .get("ReferedToProvider")
                                                .toString().startsWith("null")) {
                                            patient.ReferedToProvider = "";
                                        }

                                        // Incoming rows show the referring provider plus a second
                                        // "Referred To:" line; outgoing rows show only the
                                        // referred-to list. Either way this replaces anything set
                                        // into ReferedToProvider just above.
                                        if (bundlevalue.matches("I")) {
                                            patient.ReferedToProvider = getResources()
                                                    .getString(R.string.strReferredBy)
                                                    + response.getJSONObject(counter)
                                                    .get("ReferedByProvider").toString().trim()
                                                    + "\nReferred To: "
                                                    + response.getJSONObject(counter)
                                                    .get("ReferedToProviderList").toString().trim();
                                        } else {
                                            patient.ReferedToProvider = getResources()
                                                    .getString(R.string.strReferredTo)
                                                    + response.getJSONObject(counter)
                                                    .get("ReferedToProviderList").toString().trim();
                                        }
                                        if (!response.getJSONObject(counter).get("ReferralAnswer")
                                                .toString().startsWith("null"))
                                            patient.ReferralAnswer = response.getJSONObject(counter)
                                                    .get("ReferralAnswer").toString().trim();
                                        else
                                            patient.ReferralAnswer = "";
                                        // A non-null referral date is formatted by
                                        // Utility.FormatDate with false; a null one shows the
                                        // placeholder resource text.
                                        if (!response.getJSONObject(counter)
                                                .get("ReferredToProviderDate")
                                                .toString().startsWith("null"))
                                            patient.ReferralDateAndTime = Utility
                                                    .FormatDate(response.getJSONObject(
                                                            counter).get("ReferredToProviderDate")
                                                            .toString().trim(), false);
                                        else
                                            patient.ReferralDateAndTime = getResources().getString(
                                                    R.string.strReferralDateTime);

                                        // TimeSlotsId becomes EncounterId, and an empty
                                        // EncounterId later sends a tapped row to the patient home
                                        // page instead of AddExam.
                                        if (!response.getJSONObject(counter).get("TimeSlotsId")
                                                .toString()
                                                .startsWith("null")) {
                                            patient.EncounterId = response.getJSONObject(
                                                    counter).get("TimeSlotsId").toString().trim();
                                            mEncounterId = patient.EncounterId;
                                        } else {
                                            patient.EncounterId = "";
                                        }

                                        // Marks a row replied only in the incoming list, and only
                                        // when its ProviderId equals the logged-in id. A missing
                                        // ProviderId is caught here, so the row is still kept with
                                        // ReferralReplied left at the model default.
                                        try { // CHECK REFERRAL IS REPLIED OR NOT
                                            if (response.getJSONObject(counter).getString("ProviderId").trim()
                                                    .equals(pref.getString("LoginUserId", "")) &&
                                                    bundlevalue.matches("I")) {
                                                patient.ReferralReplied = true;
                                                patient.ReferralAnswerGivenBy =
                                                        response.getJSONObject(counter)
                                                                .get("ReferedToProvider").toString().trim();
                                            } else {
                                                patient.ReferralReplied = false;
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        patient.State = response.getJSONObject(counter).get("State")
                                                .toString().trim();
                                        patient.Zip = response.getJSONObject(counter).get("Zip")
                                                .toString().trim();
                                        patient.ProfilePicStr = response.getJSONObject(counter)
                                                .get("ProfilePic").toString().trim();

                                        patient.Address = response.getJSONObject(counter)
                                                .get("Address")
                                                .toString().trim();

                                        patient.MobilePatientRefNo = response.getJSONObject(counter)
                                                .get("MobilePatientRefNo").
                                                        toString().trim();
                                        // DOB is set only when not JSON null. AppointmentDate
                                        // keeps the first ten characters; a shorter value throws,
                                        // which is caught here, leaving AppointmentDate and Age
                                        // unset while the row is still kept.
                                        try {
                                            if (!response.getJSONObject(counter)
                                                    .isNull("DateOfBirth")) {
                                                patient.DOB = Utility.FormatDate(response.getJSONObject(counter)
                                                        .getString("DateOfBirth").trim(), true);
                                            }

                                            String convertedCurrentDate =
                                                    response.getJSONObject(counter)
                                                            .get("AppointmentDate").toString().trim()
                                                            .substring(0, 10);

                                            patient.AppointmentDate = convertedCurrentDate;

                                            if (!response.getJSONObject(counter).isNull("Age")) {
                                                patient.Age = response.getJSONObject(counter).getString("Age");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Optional key: read only when present and non-null,
                                        // otherwise the model default stays.
                                        if (response.getJSONObject(counter).has("IsProfilePicUrl") &&
                                                !response.getJSONObject(counter).isNull("IsProfilePicUrl")
                                                ) {
                                            patient.IsProfilePicUrl =
                                                    response.getJSONObject(counter)
                                                    .getBoolean("IsProfilePicUrl");
                                        }

                                        _patientList.add(patient);
                                        _processBar.setProgress(counter);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }// ADAPTER CALL HERE
                                // The size check covers rows from earlier pages too, so counter
                                // advances whenever the list is non-empty, even if every row of
                                // this page was dropped.
                                if (_patientList.size() > 0) {
                                    counter++;
                                    OnlinePatientSearchAdapter _adapter = new OnlinePatientSearchAdapter(
                                            ReferralsActivity.this, _patientList,
                                            showLegends);
                                    _lstpatientList.setAdapter(_adapter);

                                    // A new adapter shows the list from the top; selecting size -
                                    // 6 (e.g. 25 rows puts row 19 first) keeps the view near the
                                    // newly added rows.
                                    if (_patientList.size() > 6) {
                                        _lstpatientList.setSelection(_patientList.size() - 6);
                                    }
                                }
                            } else {
                                OnlinePatientSearchAdapter _adapter = new OnlinePatientSearchAdapter(
                                        ReferralsActivity.this, _patientList,
                                        showLegends);
                                _lstpatientList.setAdapter(_adapter);
                                customProgressBar.setVisibility(View.VISIBLE);
                                status.setText(getResources().getString(R.string.strNoResultsFound));
                                // With rows already listed, the status changes to "no more
                                // referrals", the list scrolls to its last row and the bottom bar
                                // shows for two seconds; with none, the status stays at no results
                                // and a popup says so.
                                if (_patientList.size() > 0) {
                                    _lstpatientList.setSelection(_patientList.size() - 1);
                                    status.setText(getResources().
                                            getString(R.string.strNomoreReferralsToDisplay));
                                    llBelow.setVisibility(View.VISIBLE);
                                    llBelow.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            llBelow.setVisibility(View.GONE);
                                        }
                                    }, 2000);
                                } else {
                                    AppController.ShowPopUpMessage(ReferralsActivity.this,
                                            getResources().getString(R.string.strNoResultsFound));
                                }
                            }
                        }

                        // matches compares the whole status text with the no-results resource as a
                        // pattern. For no results the progress view stays up 300 ms before hiding;
                        // otherwise it hides immediately.
                        if (!status.getText().toString().matches(
                                getResources().getString(R.string.strNoResultsFound))) {
                            customProgressBar.setVisibility(View.GONE);
                        } else {
                            llBelow.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    customProgressBar.setVisibility(View.GONE);
                                }
                            }, 300);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Utility.parseErrorResponse(error, "GET-Error", AppController.header, URL_JSON_ARRAY, true, null, null);
                customProgressBar.setVisibility(View.GONE);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Access_Token", AppController.header);
                return headers;
            }
        };

        // 10-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance()
                .addToRequestQueue(req, tag_json_arry);
    }

    @Override
    public void onBackPressed() {
        // Back always returns to OnlineHomeActivity rather than to whatever screen opened this one.
        super.onBackPressed();
        finish();
        Intent intent = new Intent(this, OnlineHomeActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        _patientList = new ArrayList<>();
        counter = 1;
        loadPatients();
        AppController.isUserLoggedOn = true;
    }


}
