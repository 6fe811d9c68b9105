/*
 * Shows a summary of one patient passed in as the serializable "PatientObj" extra and routes
 * onward to demographics, appointment booking and encounter lists. Each navigation button first
 * checks connectivity with Utility.CheckInternetStatus and shows AppController's no-internet
 * dialog when offline. Past, Future and Current encounters all open OnlinePastEncountersActivity
 * and differ only by the "Type" extra. Booking and encounter buttons finish this screen before
 * starting the next one, while View Details keeps it. Back reopens the search screen, and Quit and
 * the home icon only close this one.
 */
package velsalio.icrea.com;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import velsalio.icrea.com.VolleyLibrary.AppController;
import velsalio.icrea.com.model.OnlinePatineDataModel;

public class PatientHomePageActivity extends FragmentActivity {
	
    Button _btnViewDetails, _btnBookAppointment, _btnPastEncounters, _btnQuit;
    TextView _patientName, _dob, _email, _title;
    ImageView _profilePic, _txtHome;
	/**
	 * Null when the intent has no extras; the labels then stay unset, and null is forwarded as
	 * "PatientObj".
	 */
	OnlinePatineDataModel _opd;
	String _patientId, bundlevalue;
	Utility utl=new Utility();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_home_page);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The extras check only tests whether any extras exist; a missing "PatientObj" still
			// yields null.
			_opd = (OnlinePatineDataModel) getIntent().getSerializableExtra(
					"PatientObj");
		}

		_patientName = (TextView) findViewById(R.id.txtPatName);
		_dob = (TextView) findViewById(R.id.txtPDob);
		_email = (TextView) findViewById(R.id.txtPEmail);
		_btnViewDetails = (Button) findViewById(R.id.btnViewDetails);

		TextView tv = (TextView) findViewById(R.id.txtTitle);
		tv.setText(getResources().getString(R.string.PatientDetails));
		
		if (_opd != null) {
			_patientId = _opd.PatientId;
			String pEmail = _opd.UniqueEmail;
			String pname = _opd.FirstName + " " + _opd.LastName;
			String pDob = _opd.DOB;
			_patientName.setText(pname);
			// With DOB "3/14/1985" and Age 39, the label reads "3/14/1985 39" followed directly by
			// the strYr_s string, with no space before it.
			_dob.setText(pDob + " " + _opd.Age+getResources().getString(R.string.strYr_s));
			// Hides the literal text "null" in any letter case. UniqueEmail is dereferenced here,
			// so it must be non-null whenever _opd is set.
			if(!pEmail.toLowerCase().startsWith("null"))
				_email.setText(pEmail);
			else{
				_email.setText("");
			}
		}

		_btnViewDetails.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
				try
				{
					// Any exception in a handler is only printed, which leaves the user on this
					// screen.
					if(Utility.CheckInternetStatus(getApplicationContext())) {
						
					
							// This screen is not finished here, unlike the booking and encounter
							// buttons.
							Intent intent = new Intent(PatientHomePageActivity.this, PatientDemographicsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("PatientObj", _opd);
							startActivity(intent);
					
					}
					else
					{
						AppController.showNoInternetDialog(PatientHomePageActivity.this);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
            }
        });
		_btnBookAppointment = (Button) findViewById(R.id.btnBookAppt);
		_btnBookAppointment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try
				{
					if(Utility.CheckInternetStatus(getApplicationContext()))
					{
						
							// finish() only schedules closing, so the startActivity call below
							// still runs from this activity.
							finish();
					
							Intent intent = new Intent(PatientHomePageActivity.this, OnlineAppointBookingActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("PatientObj", _opd);
							startActivity(intent);
					}
					else
					{
						AppController.showNoInternetDialog(PatientHomePageActivity.this);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		_btnPastEncounters = (Button) findViewById(R.id.btnPastEncounters);
		_btnPastEncounters.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try
				{
				if(Utility.CheckInternetStatus(getApplicationContext()))
					{
						finish();
						Intent intent = new Intent(PatientHomePageActivity.this, 
								OnlinePastEncountersActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("PatientObj", _opd);
						// This "Type" value tells OnlinePastEncountersActivity which encounter
						// list to show.
						intent.putExtra("Type", "Past");
						startActivity(intent);
							
					}
				else
				{
					AppController.showNoInternetDialog(PatientHomePageActivity.this);
				}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Same flow as Past encounters, with "Type" set to "Future".
		findViewById(R.id.btnFutureEncounters).setOnClickListener((new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if(Utility.CheckInternetStatus(getApplicationContext())) {
						finish();
						Intent intent = new Intent(PatientHomePageActivity.this, 
							OnlinePastEncountersActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("PatientObj", _opd);
						intent.putExtra("Type", "Future");
						startActivity(intent);
					}
					else
					{
						AppController.showNoInternetDialog(PatientHomePageActivity.this);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}));
		
		// Same flow again, with "Type" set to "Current".
		findViewById(R.id.btnCurrentEncounters).setOnClickListener((new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if(Utility.CheckInternetStatus(getApplicationContext())) {
						finish();
						Intent intent = new Intent(PatientHomePageActivity.this, 
							OnlinePastEncountersActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("PatientObj", _opd);
						intent.putExtra("Type", "Current");
						startActivity(intent);
					}
					else
					{
						AppController.showNoInternetDialog(PatientHomePageActivity.this);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}));
		
		_btnQuit = (Button) findViewById(R.id.btnQuit);
		_btnQuit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Quit and the home icon only close this screen, whereas Back also opens the
				// search screen.
				PatientHomePageActivity.this.finish();
			}
		});
		
		_txtHome = (ImageView) findViewById(R.id.txthome);
		_txtHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PatientHomePageActivity.this.finish();
			}
		});

		// "Referral" defaults to "" when absent, but bundlevalue stays null if the intent has no
		// extras at all.
		extras = getIntent().getExtras();
		if (extras != null) {
			bundlevalue = extras.getString("Referral");
			if (bundlevalue == null) {
				bundlevalue = "";
			}
		}

	}
	
	/**
	 * Back replaces this screen with a fresh OnlinePatientSearchActivity that carries no extras.
	 */
	@Override
	    public void onBackPressed() {
	    	finish();
	    	Intent i=new Intent(PatientHomePageActivity.this, OnlinePatientSearchActivity.class);
			startActivity(i);
			
	    }
}
