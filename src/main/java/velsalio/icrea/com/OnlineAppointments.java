/*
 * Shows one day's appointments for the logged-in provider, fetched from a REST service as a JSON
 * array and bound to a list adapter. The shared state is mDateChoosen: onCreate seeds it from the
 * "ApptDate" extra or from today, and the previous/next arrows and the date picker change it. Each
 * of those paths then calls loadAppointments, and so does a return from the exam screen. The
 * search box filters whatever adapter the last response built. Tapping a row opens AddExam for
 * that encounter and patient and waits for its result. pDialog must exist before the first load,
 * because every load shows it and every response hides it.
 */
package velsalio.icrea.com;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import velsalio.icrea.com.Adapter.OnlineAppointmentsAdapter;
import velsalio.icrea.com.VolleyLibrary.AppController;
import velsalio.icrea.com.model.OnlineAppointmentsDataModel;

import org.json.JSONArray;
import org.json.JSONException;

public class OnlineAppointments extends FragmentActivity implements View.OnClickListener  {

	 OnlineAppointmentsAdapter _adapter;
	 TextView mCurrentDate;
	 ImageView mbtnNext;
	 ImageView mBtnPrev;
	 ListView lvAppointments;
	 EditText _searchText;
	 String mDateChoosen;
	 
	 /**
	  * Index of the last tapped row, recorded just before AddExam is started.
	  */
	 int Sel_Position_BeforeLeavingActivity = 0; 
	
	 /**
	  * Rows for the date on screen. Each successful response clears and refills this same list
	  * instance, and every new adapter is given it.
	  */
	 List<OnlineAppointmentsDataModel> _finalAppointments=new ArrayList<OnlineAppointmentsDataModel>();
	 String _apptDate = "";
	 Utility utl = new Utility();
	 
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
		 
		 	// This is created before anything else because loadAppointments, called later in
		 	// onCreate, shows this dialog straight away.
		 	pDialog = new ProgressDialog(this);
			pDialog.setCancelable(false);
			
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_online_appointments);
	        AppController.currentActivity=this;
	       
	       
	        
	        mCurrentDate=(TextView)findViewById(R.id.lblCurrentDateDisplay);
	        mbtnNext=(ImageView)findViewById(R.id.btnNext);
	        mBtnPrev=(ImageView)findViewById(R.id.btnPrev);
	        lvAppointments=(ListView)findViewById(R.id.listView_Appointments);
	        _searchText = (EditText) findViewById(R.id.txtSearchText); 
	        _searchText.setHint(getResources().getString(R.string.FirstName)+" ," +getResources().getString(R.string.LastName)); 
	        
	        
	        mCurrentDate.setOnClickListener(this);
	        mbtnNext.setOnClickListener(this);
	        mBtnPrev.setOnClickListener(this);
	        
	     
	        _searchText.setHint(getResources().getString(R.string.FirstName)+", " +getResources().getString(R.string.LastName)); 
	        
	       
	        try 
	        {
	        	Bundle extras = getIntent().getExtras();
				if (extras != null) 
				{
					// When extras exist but carry no "ApptDate" key, getString returns null, so
					// the date depends entirely on the caller supplying it.
					mDateChoosen =extras.getString("ApptDate");
				} 

				else 
				{
					mDateChoosen=GetCurrentDate();
				}

				// Being offline only shows a dialog; the load below still runs, and its error
				// listener hides the progress dialog again.
				if(!Utility.CheckInternetStatus(getApplicationContext()))
	        	{
	        		AppController.showNoInternetDialog(this);
	        	}
	        	 
	        	mCurrentDate.setText(mDateChoosen);
	        	
	        	loadAppointments();
			} 
	        catch (Exception ex)
			{
				ex.printStackTrace();
			}

	        _searchText.addTextChangedListener(new TextWatcher()
			 {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Filtering runs on every keystroke with the lowercased text. If no response
					// has arrived yet, _adapter is still null; the resulting exception is caught
					// here and its message shown as a toast.
					try
		               {
		                String text = _searchText.getText().toString().toLowerCase(Locale.getDefault());
		                _adapter.filter(text);
		                
					   }
		                catch(Exception e)
		                {
		                	String msg = e.getMessage();
		                	  Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		                	e.printStackTrace();
		                }
					}
					
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
				
			});
	        
	           
	        ImageView txtHome = (ImageView) findViewById(R.id.txthome);
			txtHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
	      
			lvAppointments.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					
					_finalAppointments.get(position).PatientName.toString();
					// The position indexes _finalAppointments directly, so the row's EncounterId
					// and PatientId come from the list in its load order.
					String EncounterId=_finalAppointments.get(position).EncounterId.toString();
					
					 Intent inn = new Intent(OnlineAppointments.this, AddExam.class);
					 inn.putExtra("Encounter_id", EncounterId);
					 inn.putExtra("ListRowSelected",position);
					 inn.putExtra("FlagNewHome", "OnlineAppointments");
					 Sel_Position_BeforeLeavingActivity=position;
					 inn.putExtra("Patient_id",_finalAppointments.get(position).PatientId.toString());
					 // Request code 1 is started with a result so that onActivityResult reloads
					 // the day when AddExam returns.
					 startActivityForResult(inn,1);
				}
			});
	        
	
	    }
	 
	 @Override
	 public void onClick(View v) 
	 {
		 // Each of the three date controls checks connectivity first. When offline the dialog is
		 // shown and mDateChoosen is left unchanged, so no reload happens.
		 switch (v.getId())
		 {
		 case (R.id.btnPrev):
			 if(!Utility.CheckInternetStatus(getApplicationContext()))
	         	{
	         		AppController.showNoInternetDialog(this);
	         	}
	         	else
	         	{
	         		GetPrevDate();
	         	}
	         break;
	         
		 case (R.id.lblCurrentDateDisplay):
			 if(!Utility.CheckInternetStatus(getApplicationContext()))
	         	{
	         		AppController.showNoInternetDialog(this);
	         	}
	         	else
	         	{
	         		GoPatricularDate();
	         	}
	         break;
	         
		 case (R.id.btnNext):
			 if(!Utility.CheckInternetStatus(getApplicationContext()))
	         	{
	         		AppController.showNoInternetDialog(this);
	         	}
	         	else
	         	{
	         		GetNextDate();
	         	}
	         break;
		 }
	 }
	 
	  
	 /**
	  * Builds the request URL from three values: the provider id stored under "LoginUserId" (empty
	  * when missing), mDateChoosen inserted as is, and the UTC zone passed through
	  * AppController.encodeUrl. The request is sent through the shared Volley queue with the
	  * Access_Token header. On success the list is rebuilt; on failure the error is handed to
	  * Utility.parseErrorResponse and the previous rows stay on screen.
	  */
	 public  void  loadAppointments()
	 {
		 pDialog.setMessage(getResources().getString(R.string.Loading_Appointments));
		 pDialog.show();
		 String tag_json_arry = "jarray_req";
		 AppController.class.getSimpleName();
		 SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(this);
		
		 		
		 String sourceTimezone = AppController.GetUtcZone();
		 String URL_JSON_ARRAY= AppController.getRestApiUrl()+"GynocularService/FetchUtcTimeSlots?ProviderId="+pref.getString("LoginUserId", "")+"&AppointmentDate="+mDateChoosen+"&SourceTimezone="+AppController.encodeUrl(sourceTimezone);
		 if(AppController.Is_Debug_Mode)
		 {
			 Log.e("Url", URL_JSON_ARRAY);
		 }
         
		 JsonArrayRequest req = new JsonArrayRequest(URL_JSON_ARRAY,
		 		 new Response.Listener<JSONArray>() 
		 		{
		 			@Override
		 			public void onResponse(JSONArray response)
		 			{
		 				// A null response skips every step below, including hiding the progress
		 				// dialog.
		 				if (response != null) 
		 				{
		 					
		 					// Clearing first means the rows from the previous date never mix with
		 					// the new ones.
		 					_finalAppointments.clear();
			                if(response.length()>0)
			                {
			                	for(int counter=0;counter<response.length();counter++)
			                    {
				                    OnlineAppointmentsDataModel appointment=new OnlineAppointmentsDataModel();
				                    // A row missing any of the five fields, or with a wrong type,
				                    // throws here and is skipped. The other rows are still added,
				                    // so a four-object array with one bad row shows three
				                    // appointments.
				                    try {
				                    
				                    	    appointment.EncounterId=response.getJSONObject(counter).getString("EncounterId");
				                    		appointment.PatientName=response.getJSONObject(counter).getString("PatientName");
				                    		appointment.TimeSlot=response.getJSONObject(counter).getString("UtcTimeSlot");
				                    		appointment.Sign=response.getJSONObject(counter).getBoolean("Sign");
				                    		appointment.PatientId=response.getJSONObject(counter).getString("PatientId");

				                    		_finalAppointments.add(appointment);
				                         }
				                    	catch (JSONException e)
				                    	{
			                            
				                    		e.printStackTrace();
				                    	}
			                    		}
			                	
			                	// Both branches build a fresh adapter over the same list. This way
			                	// an empty result still replaces the old adapter and resets any
			                	// search filter.
			                	if(_finalAppointments.size()>0)
				                {	_adapter=null;
				                    _adapter=new OnlineAppointmentsAdapter(OnlineAppointments.this,_finalAppointments);
				                    lvAppointments.setAdapter(_adapter);
				                    _adapter.notifyDataSetChanged();
				                    
				                    
				               }
				               else
				               {
				                _adapter=null;
			                     _adapter=new OnlineAppointmentsAdapter(OnlineAppointments.this,_finalAppointments);
			                     lvAppointments.setAdapter(_adapter);
			                     _adapter.notifyDataSetChanged();
			               
			                    
				               }
			                	if(pDialog.isShowing())
						 		 {
						 			 pDialog.hide();
						 		 }
							
			                }
			                else
			                {
			                	// The server returned an empty array: the empty adapter clears the
			                	// list, and the toast below says there are no appointments.
			                	_adapter=null;
			                    _adapter=new OnlineAppointmentsAdapter(OnlineAppointments.this,_finalAppointments);
			                    lvAppointments.setAdapter(_adapter);
			                    _adapter.notifyDataSetChanged();
			                    
			                    
			                    if(pDialog.isShowing())
						 		 {
			                    	pDialog.hide();
						 		 }
			        			
			        			
			        			
			        			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.No_Appointments), Toast.LENGTH_SHORT);
			                    toast.show();
			                    
			        			// hide the "no appointments" toast after a short delay
			        			Handler handler = new Handler();
			        			handler.postDelayed(new Runnable() {
			        				@Override
			        				public void run()
			        				{
			        					toast.cancel();
			        				}
			        			}, 800);
			                
			 		 }
				 	}}
					},new Response.ErrorListener()
							 {
								 @Override
								 public void onErrorResponse(VolleyError error)
								 {
									 Utility.parseErrorResponse(error,"GET-Error", AppController.header, URL_JSON_ARRAY, true, null, null);
							          if(pDialog.isShowing())
							          {
							           pDialog.hide();
							          }
								 }
							 })
							 {
								 @Override
								 public Map<String, String> getHeaders() throws AuthFailureError
									{
									 	 Map<String,String> headers = new HashMap<String, String>();
									 	 // The token is read from AppController.header when Volley
									 	 // builds the request, not when loadAppointments is
									 	 // called.
									 	 headers.put("Access_Token", AppController.header);
									 	 return headers;
							        }
							 };
							 
							
							 //adding the request to volley
							 req.setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
							 	
							 
							AppController.getInstance().addToRequestQueue(req,tag_json_arry);
	     
	    		 }// end of loadappointments()
	  
	  //get current date
	  private String GetCurrentDate()
	  {
		  	Calendar mcurrentDate=Calendar.getInstance();
			int mYear = mcurrentDate.get(Calendar.YEAR);
			// Calendar months are zero-based, so one is added; January gives "1". Month and day
			// are not zero-padded here, unlike the strings the arrow buttons produce.
			int mMonth = mcurrentDate.get(Calendar.MONTH)+1;
			int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
			String nowAsString=mMonth + "/"+ mDay + "/" + mYear;
			return nowAsString;
	   }
	  
	  // get next date
	  
	  private String GetNextDate() 
	  	{
		  // Parses mDateChoosen as MM/dd/yyyy, adds one day (Calendar.add rolls over month and
		  // year ends) and reformats it zero-padded. It then stores and shows the new date and
		  // reloads. It returns the new string, or null if parsing fails; in that case the date,
		  // the label and the list stay as they were.
		  String nextDate = null;
	  		try {
	  			Locale myLocale = new Locale("en");
	  			// The English locale keeps parsing and formatting of the numeric pattern
	  			// independent of the device locale.
	  			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy",myLocale);
	  			    Date cdate = sdf.parse(mDateChoosen);
					Calendar cal = Calendar.getInstance();
					cal.setTime(cdate);
					cal.add(Calendar.DATE, 1);

					Date date = cal.getTime();
					SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy",myLocale);
	  			String MyDate = dateFormat.format(date);
	  			nextDate = MyDate;
	  			mDateChoosen=MyDate;
	  			mCurrentDate.setText(mDateChoosen);
	  			
	  			
	  			  //Load the Appointment records.
	            loadAppointments();
	            
	  		} catch (Exception ex) {
	  			ex.printStackTrace();
	  			nextDate = null;
	  		}
	  		return nextDate;
	  	}
	  /**
	   * Allows the go particular date from calender when tap on current date
	   */
	  private void GoPatricularDate()
	  {
		 try 
		 {
			
			 	// The picker always opens on today's date, not on the date currently shown.
			 	Calendar mcurrentDate=Calendar.getInstance();
				int mYear = mcurrentDate.get(Calendar.YEAR);
				int mMonth = mcurrentDate.get(Calendar.MONTH);
				int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog  mDatePicker=new DatePickerDialog(OnlineAppointments.this, new DatePickerDialog.OnDateSetListener() 
										 {
											@Override
											public void onDateSet(DatePicker datepicker,int selectedyear, int selectedmonth, int selectedday) 
												{
												 // selectedmonth is zero-based like Calendar.MONTH,
												 // hence the +1; the result has the same unpadded
												 // form as GetCurrentDate.
												 String selectedDate=(selectedmonth+1) + "/"+ selectedday + "/" + selectedyear;
												 mDateChoosen=selectedDate;
												 mCurrentDate.setText(mDateChoosen);
									   			 //Load the Appointment records.
									             loadAppointments();
											}
										}, mYear,mMonth, mDay);
					mDatePicker.setTitle("Select date");
					mDatePicker.show();
						
			}
			catch (Exception ex)
				{
					ex.printStackTrace();
				}
		
		 
	  }
	  
	  //get Previous Date
	  private String GetPrevDate() 
	  {
		  // Same as GetNextDate but moves back one day, so going back from the first of a month
		  // lands on the last day of the previous month.
		  String prevDate = null;
	  		try {
	  			Locale myLocale = new Locale("en");
	  			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy",myLocale);
	  			    Date cdate = sdf.parse(mDateChoosen);
					Calendar cal = Calendar.getInstance();
					cal.setTime(cdate);
					cal.add(Calendar.DATE, -1);

					Date date = cal.getTime();
					SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy",myLocale);
	  			String MyDate = dateFormat.format(date);
	  			prevDate = MyDate;
	  			mDateChoosen=MyDate;
	  			mCurrentDate.setText(mDateChoosen);
	  			
	  			  //Load the Appointment records.
	            loadAppointments();
	  		} catch (Exception ex) {
	  			ex.printStackTrace();
	  			prevDate = null;
	  		}
	  		return prevDate;
	  	}
	 
	/**
	 * Reloads the appointments when returning from the exam screen.
	 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			
				// The reload happens for every request and result code, including a cancelled
				// AddExam.
				loadAppointments();
				
		}
		
		/**
		 * Shared by every load: shown at the start of loadAppointments and hidden by whichever
		 * listener fires.
		 */
		ProgressDialog pDialog;
			
		 	
}
