/*
 * Shows one patient's appointments of one type, fetched from a REST service, and opens AddExam for
 * the row the user taps. onCreate reads the patient object and the type from the intent extras and
 * fills the header. It then calls loadAppointments, which queues a Volley GET; the response
 * refills _finalAppointments and builds a new list adapter. A row tap remembers its position and
 * starts AddExam for a result. onActivityResult reloads the list and, if a new encounter was
 * saved, asks the adapter to mark the remembered row.
 */
package velsalio.icrea.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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

import velsalio.icrea.com.Adapter.OnlineAppointmentsAdapter;
import velsalio.icrea.com.VolleyLibrary.AppController;
import velsalio.icrea.com.model.OnlineAppointmentsDataModel;
import velsalio.icrea.com.model.OnlinePatineDataModel;

import org.json.JSONArray;
import org.json.JSONException;

public class OnlinePastEncountersActivity extends FragmentActivity implements
		OnClickListener {
	/**
	 * _type comes from the "Type" extra and serves as both the header title selector and the type
	 * query parameter of the fetch. Its values checked here are "Future", "Current" and "Past".
	 */
	String _patientId,_type="";
	Dialog dialog;
	ProgressBar process ;
	/**
	 * Shared by the response handler, the row click listener and the dialog button handler. Each
	 * new adapter wraps this same list, and every non-null response clears and refills it.
	 */
	List<OnlineAppointmentsDataModel> _finalAppointments= new ArrayList<OnlineAppointmentsDataModel>();
	OnlinePatineDataModel onlinePatineDataModel;
	Utility utl         	 	 	= new Utility();
	OnlineAppointmentsAdapter _adapter;
	/**
	 * Row index kept while AddExam is open, so onActivityResult can pass it to
	 * MakeActiveEncounter.
	 */
	int Sel_Position_BeforeLeavingActivity 	= 0;
	TextView _patientName,_dob,_email,_title;
	ImageView _profilePic,_txtHome;
	/**
	 * Holds -1 until a row is tapped; the confirm button reads it to pick the appointment.
	 */
	int _position=-1;
	ListView lvAppointments;SharedPreferences pref;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_past_encounters);
		pref = PreferenceManager
				.getDefaultSharedPreferences(OnlinePastEncountersActivity.this);
		Bundle extras = getIntent().getExtras();
		process = (ProgressBar)findViewById(R.id.process);
		_patientName=(TextView)findViewById(R.id.txtPatName);
		_dob=(TextView)findViewById(R.id.txtPDob);
		_email=(TextView)findViewById(R.id.txtPEmail);
		_txtHome=(ImageView)findViewById(R.id.txthome);
		_title=(TextView)findViewById(R.id.txtHdrTitle);
		//Home Button
				_txtHome.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// Options dialog whose buttons all report to this activity's onClick. Only the
				// confirm and exit buttons have cases there.
				dialog = new Dialog(OnlinePastEncountersActivity.this);
				dialog.setContentView(R.layout.activity_appointment_options);
				dialog.findViewById(R.id.btnConfirmAppointment).setOnClickListener(this);
				
				dialog.findViewById(R.id.BtnEditAppointment).setOnClickListener(this);
				dialog.findViewById(R.id.BtnMoveAppointment).setOnClickListener(this);
				dialog.findViewById(R.id.BtnDeleteAppointment).setOnClickListener(this);
				dialog.findViewById(R.id.BtnExit).setOnClickListener(this);
				
				lvAppointments = (ListView)findViewById(R.id.lv_Appointents);
				lvAppointments.setOnItemClickListener(new OnItemClickListener() {
					// Both position fields are set before AddExam starts, so the result handler
					// and the dialog see the tapped row. Request code 1 routes the reply to
					// onActivityResult.
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
						_position=position;
						Sel_Position_BeforeLeavingActivity=position;
						try {
							String EncounterId = _finalAppointments.get(position).EncounterId.toString();

							Intent inn = new Intent(OnlinePastEncountersActivity.this,AddExam.class);
							inn.putExtra("Encounter_id", EncounterId);
							inn.putExtra("ListRowSelected",position);
							inn.putExtra("Patient_id", _finalAppointments.get(position).PatientId.toString());
							inn.putExtra("FlagNewHome", "OnlineAppointments");
							startActivityForResult(inn, 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});	
		if (extras != null) {
			//getting object
			onlinePatineDataModel = (OnlinePatineDataModel)getIntent().getSerializableExtra("PatientObj");
            _type = extras.getString("Type");
            
            // Any type other than the three checked values leaves the header title as the layout
            // sets it.
            if(_type.equalsIgnoreCase("Future"))
            {	
            	_title.setText(getResources().getString(R.string.Future_Appointments));
            }
            else if(_type.equalsIgnoreCase("Current"))
            {
            	_title.setText(getResources().getString(R.string.Current_Appointments));
            }else if (_type.equalsIgnoreCase("Past")){
            	_title.setText(getResources().getString(R.string.Patient_Appointments));
            }
			if(onlinePatineDataModel!=null){
				_patientId=onlinePatineDataModel.PatientId;
				String pEmail=onlinePatineDataModel.UniqueEmail;
				String pname=onlinePatineDataModel.FirstName + " " +onlinePatineDataModel.LastName;
				String pDob=onlinePatineDataModel.DOB;
				// An Age of "34" turns the line into the DOB, a space, then "34yr(s)"; an empty
				// Age leaves the DOB alone.
				if(!onlinePatineDataModel.Age.isEmpty()){pDob +=" "+ onlinePatineDataModel.Age +"yr(s)";}
				_patientName.setText(pname);
				_dob.setText(pDob);
				// The check ignores case, so an email beginning "null" or "NULL" is shown as blank
				// text.
				if(!pEmail.toLowerCase().startsWith("null")){
					_email.setText(pEmail);				
				}
				else
					_email.setText("");
				// The fetch runs only when both the extras and the patient object are present,
				// because the URL needs _patientId.
				loadAppointments();
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
				
		// The reload runs for every result code, so the list is refreshed even when AddExam
		// returns without saving.
		loadAppointments(); //reloading appointments
		
		if (resultCode == RESULT_OK) {

			// The saved flag is read from AppController, not from the result intent, so AddExam
			// must set it there before finishing.
			boolean isNewEncounterSaved=AppController.getNewEncounterSaved();				
			if(isNewEncounterSaved){
				_adapter.MakeActiveEncounter(Sel_Position_BeforeLeavingActivity);
			}
		}
	}
	@Override
	public void onBackPressed() {
		finish();
		// FLAG_ACTIVITY_NEW_TASK starts the home page as a fresh entry; this activity has already
		// called finish, so it leaves the back stack.
		Intent intent= new Intent(OnlinePastEncountersActivity.this,PatientHomePageActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("PatientObj", onlinePatineDataModel);
		startActivity(intent);
	}
	public void loadAppointments() {
				process.setVisibility(View.VISIBLE);
				// Tag used to cancel the request
				String tag_json_arry = "jarray_req";

				AppController.class.getSimpleName();
				
				// Query holds patientId, providerId from the "OrganisationCode" preference (empty
				// if unset), the URL-encoded UTC zone and the type. The access token goes in a
				// header, not in the query.
				String URL_JSON_ARRAY = AppController.getRestApiUrl() + "GynocularService/FetchPatientTimeSlots?patientId="+
				_patientId +"&providerId="+ pref.getString("OrganisationCode", "") +"&sourceTimezone="+ AppController.encodeUrl(AppController.GetUtcZone()) +"&type="+ _type;

				
				Log.e("Url",URL_JSON_ARRAY);
				JsonArrayRequest req = new JsonArrayRequest(URL_JSON_ARRAY,
						new Response.Listener<JSONArray>() {
							@Override
							public void onResponse(JSONArray response) {
											if (response!=null) {
												// The list is cleared only for a non-null response;
												// on a null response the old rows stay on screen.
												_finalAppointments.clear();
												if (response.length()>0) {
												for (int counter = 0; counter < response.length(); counter++) {
													OnlineAppointmentsDataModel appointment = new OnlineAppointmentsDataModel();
							
													try {
														// A JSONException on any field skips this entry
														// only. The loop then moves on to the next element.
														appointment.EncounterId = response.getJSONObject(counter).getString("EncounterId");
														
														try {
															// AppointmentDate "yyyy-MM-dd..." shown as MM/dd/yyyy
															String[] dates = response.getJSONObject(counter).getString("AppointmentDate").substring(0, 10).split("-");
															String finaldate = dates[1] + "/"+ dates[2] +"/"+ dates[0];
															appointment.PatientName = finaldate;
														} catch (Exception e) {
															e.printStackTrace();
														}
														appointment.TimeSlot = response.getJSONObject(counter).getString("UtcTimeSlot");
														appointment.ProviderName = response.getJSONObject(counter).getString("ProviderName");
														appointment.Sign =response.getJSONObject(counter).getBoolean("Sign");
														appointment.PatientId = response.getJSONObject(counter).getString("PatientId");
							
														_finalAppointments.add(appointment); 
														
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
												// Both branches install a new adapter over the same
												// list. An empty list therefore clears the ListView
												// as well.
												if(_finalAppointments.size()>0){
													_adapter=null;
					
												_adapter = new OnlineAppointmentsAdapter(OnlinePastEncountersActivity.this, _finalAppointments);
					
													
													lvAppointments.setAdapter(_adapter);
													_adapter.notifyDataSetChanged();
												}										
												else{
													_adapter=null;
													_adapter = new OnlineAppointmentsAdapter(OnlinePastEncountersActivity.this, _finalAppointments);
													lvAppointments.setAdapter(_adapter);
													_adapter.notifyDataSetChanged();
												}
											}
												else{
													_adapter=null;
													_adapter = new OnlineAppointmentsAdapter(OnlinePastEncountersActivity.this, _finalAppointments);
													lvAppointments.setAdapter(_adapter);
													_adapter.notifyDataSetChanged();
													AlertDialog alertDialog = new AlertDialog.Builder(OnlinePastEncountersActivity.this).create();
													alertDialog.setTitle(getResources().getString(R.string.app_name));
													alertDialog.setMessage(getResources().getString(R.string.strNoResultsFound));
													alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getResources().getString(R.string.ok),
														new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int id) {
															}
													
													});
													alertDialog.show();
												}
							}else{
								AlertDialog alertDialog = new AlertDialog.Builder(OnlinePastEncountersActivity.this).create();
								alertDialog.setTitle(getResources().getString(R.string.app_name));
								alertDialog.setMessage(getResources().getString(R.string.strNoPastEncountersFound));
								alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
										}
								
								});
								alertDialog.show();
							}
					
						}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures go to Utility.parseErrorResponse with the method, token and
						// URL. No alert of this activity is shown.
						Utility.parseErrorResponse(error, "GET", AppController.header,URL_JSON_ARRAY, true, null,null);
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// The token is sent as "Access_Token" on every attempt, because Volley calls
				// getHeaders for each try.
				headers.put("Access_Token", AppController.header);
				return headers;
			}
		};
	
		// The timeout is 10000 ms per attempt, with Volley's default retry count and backoff
		// multiplier.
		req.setRetryPolicy(new DefaultRetryPolicy(10000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		
				// Adding request to request queue
				AppController.getInstance().addToRequestQueue(req, tag_json_arry);
				process.setVisibility(View.INVISIBLE);
		}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btnConfirmAppointment:
				try {

					// This repeats the row-click path for the row stored in _position. The catch
					// also absorbs an index error when _position is still -1.
					String EncounterId = _finalAppointments.get(_position).EncounterId.toString();

					Intent inn = new Intent(OnlinePastEncountersActivity.this,AddExam.class);
					inn.putExtra("Encounter_id", EncounterId);
					inn.putExtra("ListRowSelected",_position);
					inn.putExtra("Patient_id", _finalAppointments.get(_position).PatientId.toString());
					inn.putExtra("FlagNewHome", "OnlineAppointments");
					startActivityForResult(inn, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
		case R.id.BtnExit:
				dialog.dismiss();
				break;
		}
	}
}
