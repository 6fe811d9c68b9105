/*
 * Books an appointment for one patient from a form prefilled with the current date and time. The
 * patient comes in as the serializable extra "PatientObj", which fills the header labels and
 * supplies the id sent to the server. The date button opens a DatePickerDialog, and the time
 * button opens TimePickerFragment; both write their result back as button text. Save runs the
 * PostAppointment task, which posts that text to the SaveAppointment REST endpoint and stores the
 * reply in the shared HttpResponses field. onPostExecute reads that field, shows the reply, and on
 * OK opens the appointments list for the booked date.
 */
package velsalio.icrea.com;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import velsalio.icrea.com.VolleyLibrary.AppController;
import velsalio.icrea.com.model.OnlinePatineDataModel;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OnlineAppointBookingActivity extends FragmentActivity implements View.OnClickListener {
    Button _btnApptDate;
    /** The static TimePickerFragment writes the chosen time into its own activity's button. */
    Button _btnApptTime;
    Button _btnSaveAppointment;
    Button _btnCancelAppointment;
    ImageView _profilePic;
    TextView _patientName;
    TextView _dob;
    TextView _email;
    /**
     * Shared between the save task's background and UI-thread steps: doInBackground writes the
     * server reply here, and onPostExecute reads it; null marks a failed post.
     */
    String HttpResponses = "";
    private ProgressDialog progressDialog;
    /**
     * Defaults for the date picker, refilled on each date or time button click from the clock and
     * then from the date button's text.
     */
    private int Year;
    private int Month;
    private int Day;
    private int Hour, Minute;
    /**
     * This instance's patient. The save task reads the patient id from it, and Cancel passes it
     * back to the home page.
     */
    private OnlinePatineDataModel onlinePatineDataModel;
    private PostAppointment postAppointment;
    String _patientId;
    ImageView _txtHome;

    Utility utl = new Utility();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_appoint_booking);

        // Home Button
        _txtHome = (ImageView) findViewById(R.id.txthome);
        _txtHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        _btnApptDate = (Button) findViewById(R.id.btnApptDate);
        _btnApptTime = (Button) findViewById(R.id.btnApptTime);

        try {

            Calendar c = Calendar.getInstance();
            int AM_PM = c.get(Calendar.AM_PM);
            // Calendar.HOUR is the 12-hour value 0 to 11, so AM_PM decides the suffix; e.g. 3:07
            // PM gives "03:07 PM".
            String crntHours = String.valueOf(c.get(Calendar.HOUR));
            String crntMinut = String.valueOf(c.get(Calendar.MINUTE));

            if (crntHours.trim().length() == 1) {
                crntHours = "0" + crntHours;
            }
            // At noon hour, HOUR reads 0, padded to "00", and AM_PM is 1, so it is shown as "12".
            if (AM_PM == 1 && crntHours.contains("00")) {
                crntHours = "12";
            }
            if (crntMinut.trim().length() == 1) {
                crntMinut = "0" + crntMinut;
            }
            String currentTime = crntHours + ":" + crntMinut;
            if (AM_PM == 0) {
                currentTime += " AM";
            } else {
                currentTime += " PM";
            }
            _btnApptTime.setText(currentTime);
            // The date text is M/D/YYYY with no zero padding; the date-picker click parses it back
            // by splitting on "/".
            _btnApptDate.setText((c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.YEAR));
        } catch (Exception e) {
            e.printStackTrace();
        }
        _btnSaveAppointment = (Button) findViewById(R.id.btnSaveAppointment);
        _btnSaveAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty date or time text makes Save do nothing, with no message.
                if (_btnApptDate.getText().toString().trim().length() != 0 && _btnApptTime.getText().toString().trim().length() != 0) {
                    if (utl.CheckInternetStatus(getApplicationContext())) {
                        postAppointment = new PostAppointment(null);
                        postAppointment.execute();
                    } else
                        AppController.showNoInternetDialog(OnlineAppointBookingActivity.this);
                }
            }
        });
        _btnCancelAppointment = (Button) findViewById(R.id.btnCancelAppointment);
        _btnCancelAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Returns to the patient home page with the same patient object so that page can
                // show it again.
                Intent intent = new Intent(OnlineAppointBookingActivity.this, PatientHomePageActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("PatientObj", onlinePatineDataModel);
                startActivity(intent);
            }
        });

        //*********************************** For Patient Details
        _patientName = (TextView) findViewById(R.id.txtPatName);
        _dob = (TextView) findViewById(R.id.txtPDob);
        _email = (TextView) findViewById(R.id.txtPEmail);


        //******** Date and time pickers ******//

        _btnApptDate.setOnClickListener(this);
        _btnApptTime.setOnClickListener(this);

        // Without extras the model stays null; the save task's catch then turns the resulting
        // exception into the failure alert.
        Bundle bn = getIntent().getExtras();

        if (bn != null) {
            onlinePatineDataModel = (OnlinePatineDataModel) getIntent().getSerializableExtra("PatientObj");
            if (onlinePatineDataModel != null) {
                // For Patient Profile Information
                this._patientId = onlinePatineDataModel.PatientId;
                String pEmail = onlinePatineDataModel.UniqueEmail;
                String pname = onlinePatineDataModel.FirstName + " " + onlinePatineDataModel.LastName;
                String pDob = onlinePatineDataModel.DOB;
                // Age is suffixed to the birth date only when non-empty, e.g. DOB plus " 34yr(s)".
                if (!onlinePatineDataModel.Age.isEmpty())
                    pDob += " " + onlinePatineDataModel.Age + "yr(s)";
                _patientName.setText(pname);
                _dob.setText(pDob);
                _email.setText(pEmail);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Today's date is the fallback when the date button's text is shorter than 8 characters,
        // the length of the shortest M/D/YYYY text.
        final Calendar c = Calendar.getInstance();
        Year = c.get(Calendar.YEAR);
        Month = c.get(Calendar.MONTH);
        Day = c.get(Calendar.DAY_OF_MONTH);


        switch (v.getId()) {
            case R.id.btnApptDate:

                String presentDate = _btnApptDate.getText().toString().trim();
                if (presentDate.trim().length() >= 8) {
                    String[] dobData = presentDate.split("/");
                    Month = Integer.parseInt(dobData[0]);
                    Year = Integer.parseInt(dobData[2]);
                    Day = Integer.parseInt(dobData[1]);
                    // DatePickerDialog months are zero-based, so a shown "3/..." becomes Month 2;
                    // onDateSet adds the 1 back.
                    Month = Month - 1;
                }

                DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String selectedDate = "" + (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
                        _btnApptDate.setText(selectedDate);
                    }
                }, Year, Month, Day);
                // Days before today cannot be chosen; the minimum sits a second before now, so
                // today stays selectable.
                dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dpd.show();
                break;

            case R.id.btnApptTime:
                // The fragment ignores the current button text and always opens at the present
                // time.
                android.support.v4.app.DialogFragment newFragment = new TimePickerFragment();
                newFragment.show(getSupportFragmentManager(), "timePicker");
                break;
            default:
                break;
        }
    }

    /**
     * Static so it can be recreated by the fragment manager; it reaches the button by casting
     * getActivity(), so it only works when hosted by this activity.
     */
    public static class TimePickerFragment extends android.support.v4.app.DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            int AM_PM = c.get(Calendar.AM_PM);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute, false);
        }

        public void onTimeSet(TimePicker view, int hour, int minute) {
            String ampm;
            // Converts 24-hour to 12-hour: 0 becomes 12 AM, 12 stays 12 PM, 15 becomes 3 PM and
            // then "03".
            if (hour==0){
                hour+=12;
                ampm="AM";
            }
            else if (hour==12){
                ampm="PM";
            }
            else if (hour>12){
                hour-=12;
                ampm="PM";
            }
            else {
                ampm="AM";
            }

            String hours = String.valueOf(hour);
            String mins = String.valueOf(minute);

            if (hours.trim().length() == 1) {
                hours = "0" + hour;
            }
            if (mins.trim().length() == 1) {
                mins = "0" + mins;
            }
            ((OnlineAppointBookingActivity) getActivity())._btnApptTime.setText(hours + ":" + mins + " " + ampm);
        }

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A save still running reports to no screen once this one is gone.
        if (postAppointment != null) {
            // cancel(false) lets doInBackground finish, but onPostExecute is then not delivered.
            postAppointment.cancel(false);
        }
        if (progressDialog != null) {
            // Dismissing here keeps the progress dialog from outliving the activity's window.
            progressDialog.dismiss();
        }
    }

    /*
     * Save appointment Async Task
     */
    private class PostAppointment extends AsyncTask<Void, Integer, String> {
        /**
         * Constructed with null from the Save handler; the task reaches the activity through the
         * inner-class reference instead.
         */
        private final WeakReference<OnlineAppointBookingActivity> mainActivityWeakRef;

        private PostAppointment(OnlineAppointBookingActivity mainActivity) {
            mainActivityWeakRef = new WeakReference<OnlineAppointBookingActivity>(mainActivity);
        }

        /**
         * The return value s is always null; the outcome comes only from HttpResponses.
         */
        protected void onPostExecute(String s) {
            progressDialog.setProgress(100);
            progressDialog.dismiss();
            if (HttpResponses == null) {
                // Nothing was booked: the user stays on this screen.
                AppController.showAlertDialog(OnlineAppointBookingActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.strSomeProblemWithInternt));
                return;
            }

            // Strip the surrounding quotes of the response
            String message = HttpResponses.trim().length() >= 2
                    ? HttpResponses.substring(1, HttpResponses.trim().length() - 1)
                    : HttpResponses;
            // The message drops the reply's first and last characters, e.g. a quoted 7-character
            // reply "Saved" becomes Saved.
            AlertDialog alertDialog = new AlertDialog.Builder(OnlineAppointBookingActivity.this).create();
            alertDialog.setTitle(getResources().getString(R.string.app_name));
            alertDialog.setMessage(message);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.Ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            alertDialog.dismiss();
                            finish();
                            // The booked date text is passed on as "ApptDate", presumably so the
                            // list can open on that day.
                            Intent intent = new Intent(OnlineAppointBookingActivity.this, OnlineAppointments.class);
                            intent.putExtra("ApptDate",_btnApptDate.getText().toString());
                            startActivity(intent);

                        }
                    });
            alertDialog.show();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot leave the screen's controls while the post is in
            // flight.
            progressDialog = new ProgressDialog(OnlineAppointBookingActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(getResources().getString(R.string.Send_Patient_Data));
            progressDialog.show();
        }

        protected String doInBackground(Void... unused) {
            try {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(OnlineAppointBookingActivity.this);
                String timeZoneName = AppController.GetUtcZone();
                // The endpoint is the configured REST base plus a fixed service path.
                String REST_SERVICE_URL = AppController.getRestApiUrl()+"GynocularService/SaveAppointment";
                List<NameValuePair> args = new ArrayList<NameValuePair>();
                args.add(new BasicNameValuePair("PatId", onlinePatineDataModel.PatientId));
                // ProviderId is the logged-in user id from default preferences, or an empty string
                // if none is stored.
                args.add(new BasicNameValuePair("ProviderId",pref.getString("LoginUserId","")));
                args.add(new BasicNameValuePair("AppointmentTime", _btnApptTime.getText().toString()));
                args.add(new BasicNameValuePair("AppointmentDate", _btnApptDate.getText().toString()));
                // The same patient id is sent under both PatId and PatientId.
                args.add(new BasicNameValuePair("PatientId", onlinePatineDataModel.PatientId));
                // SourceTimezone lets the server read the date and time text in the device's zone.
                args.add(new BasicNameValuePair("SourceTimezone", timeZoneName));
                new JSONHttpClient();
                // The reply goes into the field read by onPostExecute, and the return value is
                // unused. A failed post leaves the field null.
                HttpResponses = JSONHttpClient.PostData(REST_SERVICE_URL, args, "");
            } catch (Exception e) {
                e.printStackTrace();
                HttpResponses = null;
            }
            return null;
        }
    }



}
