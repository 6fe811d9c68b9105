/*
 * Lists a provider's patients from a REST service one page at a time. It runs either as a search
 * by name, appointment date and patient id, or as a list of incoming or outgoing referral
 * patients, chosen by a "Referral" extra. onCreate wires the views and starts loadPatients, which
 * sends a Volley JSON array request. The response appends parsed records to _patientList, rebuilds
 * the adapter and raises counter, which becomes the startRowIndex of the next request. Scrolling
 * to the end fetches the next page; search, clear and date picking reset counter and the list
 * first. Tapping a row finishes this screen and opens an exam or the patient's home page.
 */
package velsalio.icrea.com;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velsalio.icrea.com.Adapter.OnlinePatientSearchAdapter;
import velsalio.icrea.com.Others.CustomControls.AnimationView;
import velsalio.icrea.com.VolleyLibrary.AppController;
import velsalio.icrea.com.model.OnlinePatineDataModel;

import org.json.JSONArray;
import org.json.JSONException;

public class OnlinePatientSearchActivity extends FragmentActivity implements View.OnClickListener {
	
	ListView _lstpatientList;
	/**
	 * Grows across pages: each successful response appends to it. Search and clear replace it with
	 * a new list, and the adapter is rebuilt from it after every page.
	 */
	List<OnlinePatineDataModel> _patientList;
	EditText _txtSearchText,_txtPatientId;
	ImageButton _btnSearch,_btnClear;
	ProgressBar _processBar,mprogresswheel;
	SharedPreferences pref;
	InputMethodManager imm;
	TextView _txtApptDate;
	/**
	 * Year, Month and Day seed the date picker; Month is zero-based as in Calendar.
	 */
	private int Year;
	private int Month;
	private int Day; 
	
	// Progress dialog
		ProgressDialog pDialog;
		String URL_JSON_ARRAY;
		private String tag_json_arry = "jarray_req";
		/**
		 * Only _firstName is read when the request URL is built; a name given by the opening
		 * intent is searched on the first load.
		 */
		String _firstName = "",_lastName="",_apptDate = "",_patientId="";
		/**
		 * Stays "0" unless a "Referral" extra arrives; the exact value "I" selects the incoming
		 * wording and the "Referred By:" label, and the value is sent as inorOutFlag.
		 */
		String bundlevalue ="0";
		View llBelow;
		/**
		 * Holds the EncounterId of the most recently parsed record that had one. A row click opens
		 * AddExam when its own record has one, else the patient home page.
		 */
		String mEncounterId = "0";
	String mPatientId = "0";
		/**
		 * Visible while a request is in flight: loadPatients shows it, and both response listeners
		 * hide it. The scroll listener reads it to avoid starting a second load.
		 */
		AnimationView customProgressBar;
		/**
		 * Sent as startRowIndex. It starts at 1, is reset to 1 by search and clear, and rises by
		 * one after each response that leaves rows in the list.
		 */
		int counter = 1;
		ImageView _txtHome;
		/**
		 * True means patient search and false means referral listing; loadPatients picks its URL
		 * and showLegends from it.
		 */
		boolean _searchPatient = true;
		TextView status;
		boolean showLegends = false;
	    /** Called when the activity is first created. */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_online_patient_search);
	        mprogresswheel = (ProgressBar) findViewById(R.id.progresswheel);
			customProgressBar = (AnimationView) findViewById(R.id.customProgressBar);
	        Bundle extras = getIntent().getExtras();
			// Extras without "Referral" keep _searchPatient true, so the first load at the end of
			// onCreate is a name search. For example, FirstName "Ann" with no LastName becomes
			// "Ann " and is trimmed to "Ann".
			if (extras != null && !extras.containsKey("Referral")) {
				// Opened from OnlineSearchDialog: the search runs for the name it was given.
				_firstName = (extras.getString("FirstName", "") + " " + extras.getString("LastName", "")).trim();
			} else if (extras != null) {
				// Referral mode hides the L1 view and the search button, and turns off
				// _searchPatient so loadPatients fetches referral patients.
				bundlevalue = extras.getString("Referral");
				findViewById(R.id.L1).setVisibility(View.GONE);
				TextView txttitle = (TextView) findViewById(R.id.txttitle);
				// matches needs the whole string to equal "I"; every other value, including the
				// default "0", gets the outgoing title.
				if(bundlevalue.matches("I"))
				{
					txttitle.setText(getString(R.string.Incoming_Referral_Patients));
				}
				else
				{
					txttitle.setText(getString(R.string.Outgoing_Referral_Patients));
				}
				_searchPatient = false;
			}
			
			try
			{
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			// Registers this screen as the current activity in the shared AppController.
			AppController.currentActivity=this;
			pref	= PreferenceManager.getDefaultSharedPreferences(this);	  
			llBelow = findViewById(R.id.bottomBar);
			 _txtHome = (ImageView)findViewById(R.id.txthome);
			  status = (TextView) findViewById(R.id.txtStatus);
			  _txtHome.setOnClickListener(
						new View.OnClickListener() {

						    @Override
						    public void onClick(View v) {
						    	OnlinePatientSearchActivity.this.finish();
						    }
						});
	        
	        _patientList = new ArrayList<OnlinePatineDataModel>();
	          
			_lstpatientList = (ListView) findViewById(R.id.lst_Patients);		
			
			
			_lstpatientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
			    	OnlinePatineDataModel opd =  _patientList.get(position);
			    	// The screen is finished before the next one is started, so going back does
			    	// not return to this list.
			    	finish();
			    	if(opd.EncounterId.isEmpty())
					{
			    		// The home page receives the whole parsed record and the referral flag,
			    		// and starts in a new task.
			    		Intent intent = new Intent(OnlinePatientSearchActivity.this,PatientHomePageActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("Referral", bundlevalue);
						intent.putExtra("PatientObj",opd);
			    		startActivity(intent);
					}
					else
					{				
						try {										
						
								
			    		// AddExam gets the encounter id, the row position and the patient id, with
			    		// "OnlineAppointments" as its FlagNewHome value.
			    		Intent inn = new Intent(OnlinePatientSearchActivity.this,AddExam.class);			    		
						inn.putExtra("Encounter_id", opd.EncounterId);	
						inn.putExtra("ListRowSelected",position);	
						inn.putExtra("Patient_id", opd.PatientId);
						inn.putExtra("FlagNewHome", "OnlineAppointments");						
					
						startActivityForResult(inn, 1);
					} catch (Exception e) {
						e.printStackTrace();
					}    		
					}
			    }
			});
	        
			
			_lstpatientList.setOnScrollListener(new AbsListView.OnScrollListener() {

	            private int currentVisibleItemCount;
	            private int currentScrollState;
	            private int currentFirstVisibleItem;
	            private int totalItem;

	            // Only a change of scroll state can trigger loading. onScroll just records the
	            // latest positions that isScrollCompleted compares.
	            public void onScrollStateChanged(AbsListView view, int scrollState) {

	            this.currentScrollState = scrollState;
	            this.isScrollCompleted();

	            }

	            @Override
	            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	            {

	            this.currentFirstVisibleItem = firstVisibleItem;
	            this.currentVisibleItemCount = visibleItemCount;
	            this.totalItem = totalItemCount;

	            }

	            // Loads the next page once the list has come to rest at its end
	            private void isScrollCompleted() {
	                // The last row is visible when the total minus the first visible index equals
	                // the visible count. For example, 20 items with first visible 14 and 6 visible
	                // gives 20 - 14 = 6, so a load is considered once scrolling stops.
	                if (this.totalItem - this.currentFirstVisibleItem == this.currentVisibleItemCount
	                    && this.currentScrollState == SCROLL_STATE_IDLE) {
	                     int totalRecord = _lstpatientList.getCount();
	                    // Loads only when the adapter's count matches the total last reported by
	                    // onScroll, and no page is still loading.
	                    if (totalRecord == totalItem && customProgressBar.getVisibility() != View.VISIBLE)
	                    {	                    	                 
	                		loadPatients();
	                   }
	                }
	            }
	        });
	        
			_txtSearchText=(EditText)findViewById(R.id.txtSearchText);			
			_txtSearchText.setImeActionLabel(getString(R.string.SearchString),EditorInfo.IME_ACTION_SEARCH);
			
			_txtApptDate=(TextView)findViewById(R.id.txtApptDate);
			_txtApptDate.setImeActionLabel(getString(R.string.SearchString),EditorInfo.IME_ACTION_SEARCH);
			_txtApptDate.setOnClickListener(this);
			
			_txtPatientId = (EditText) findViewById(R.id.txtPatientId);
			_txtPatientId.setImeActionLabel(getString(R.string.SearchString),EditorInfo.IME_ACTION_SEARCH);
			
			_processBar =(ProgressBar)findViewById(R.id.process);
			_processBar.setVisibility(View.GONE);
			
			_btnSearch=(ImageButton)findViewById(R.id.btnSearch);
			if(_searchPatient)
			{
				_btnSearch.setVisibility(View.VISIBLE);
				
			}
			else
			{
				_btnSearch.setVisibility(View.INVISIBLE);
			}
			
			_btnClear = (ImageButton)findViewById(R.id.btnClear);
			_btnClear.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// Clearing drops all criteria and restarts paging at counter 1, so the reload
					// fetches the unfiltered first page for the provider.
					counter=1;
					_firstName="";_lastName="";_apptDate="";_patientId="";
					_patientList = new ArrayList<OnlinePatineDataModel>();
					_txtSearchText.setText("");
					_txtApptDate.setText("");
					_txtPatientId.setText("");
					
					loadPatients();

					// The empty adapter is set while the request is still pending; the Volley
					// response is delivered later on the main thread and fills this same new list.
					_patientList.clear();
					OnlinePatientSearchAdapter _adapter = new OnlinePatientSearchAdapter(OnlinePatientSearchActivity.this, _patientList,showLegends);
					_lstpatientList.setAdapter(_adapter);
				}
			});
			_btnSearch.setOnClickListener(new View.OnClickListener() {	
				
				@Override
				public void onClick(View v) {
					// In referral mode the button is invisible, so search starts only from the
					// editor actions or the date picker.
					LoadPatientsForSearchCriteria();
				}
			});
			
			
			_txtPatientId.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            boolean handled = false;
		            if (actionId ==EditorInfo.IME_ACTION_SEARCH){
		                LoadPatientsForSearchCriteria();
		                // toggleSoftInput switches the keyboard's state, so a keyboard that is
		                // showing gets hidden after the search starts.
		                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); 
		                handled = true;
		            }
		            return handled;	            
		        }
		    });
			
			_txtSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            boolean handled = false;
		            if (actionId ==EditorInfo.IME_ACTION_SEARCH){
		                LoadPatientsForSearchCriteria();
		                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); 
		                handled = true;
		            }
		            return handled;	            
		        }
		    });

			loadPatients();
		
			

	    }
	    
	    /**
	     * Needs at least one non-blank field among name, date and patient id; otherwise it only
	     * shows a message and sends no request.
	     */
	    private void LoadPatientsForSearchCriteria(){
	    	try
			{
	    	   if(_txtSearchText.getText().toString().trim().length()> 0
			    		|| _txtApptDate.getText().toString().trim().length()> 0
			    		|| _txtPatientId.getText().toString().trim().length()> 0)
		    	{	    		
						
				    	try
				    	{
				    		// The list and counter are reset before the name is parsed, so new
				    		// results never mix with an earlier search's pages.
				    		_patientList = new ArrayList<OnlinePatineDataModel>();
				    		counter=1;		    		
				    		URL_JSON_ARRAY = AppController.getRestApiUrl();
				    		    		    	
				    		if(_txtSearchText.getText().toString().contains(",")){
				    			 // split drops trailing empty strings. "Smith,Jane" gives "Smith"
				    			 // and "Jane", "Smith," gives length 1 so the last name is "", and
				    			 // "," alone gives length 0, which the branch below maps to an
				    			 // empty first name.
				    			 String[] pName = _txtSearchText.getText().toString().split(",");
				    			if(pName != null) {
				    			if (pName.length >= 1) {
				    				_firstName = pName[0];
				    				_lastName = pName.length > 1 ? pName[1] : "";
				    			}
				    			if (pName.length == 0) {
				    				_firstName = "";
				    			}
				    			
				    			}
				    		}
				    		else {
				    			_firstName = _txtSearchText.getText().toString();
				    		}
				    	
				    	}
				    	
				    	 catch(Exception e)
				    	 {
				    		 e.printStackTrace();
				    	 }
				    	// When there is no connection, only the dialog is shown and no request is
				    	// sent.
				    	if(!new Utility().CheckInternetStatus(getApplicationContext())){
						AppController.showNoInternetDialog(this);
						}
						else {	
							
							// Forces patient-search mode, so a search started from the referral
							// screen switches loadPatients to the patient URL.
							_searchPatient = true;
							
							loadPatients();
							// Clears the list before any response can arrive and shows an empty
							// adapter until the first page is parsed.
							_patientList.clear();
				    		OnlinePatientSearchAdapter _adapter = new OnlinePatientSearchAdapter(OnlinePatientSearchActivity.this, _patientList,showLegends);
							_lstpatientList.setAdapter(_adapter);
			    		
			    	}			
								   	
						    		
		    	}
		    	else
		    	{
		    		ShowConfirmation(getResources().getString(R.string.One_Field_To_Search));
		    		
		    	}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
	    }
	    	    
	    /**
	     * Form-encodes text for a query parameter, so "Ann Lee" becomes "Ann+Lee". If encoding
	     * throws, the raw text is returned.
	     */
	    private String encodeUrl(String text) {

	        String result = text;

	        try {
	            result = URLEncoder.encode(text, "UTF-8");
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }

	        return result;
	    }
	    
	    /**
	     * Runs asynchronously: it only builds and queues the request, and all list and UI updates
	     * happen in the listeners. The visible spinner marks the request as in flight until either
	     * listener hides it.
	     */
	    public void loadPatients(){
    		customProgressBar.setVisibility(View.VISIBLE);
    	
    		status.setText(getResources().getString(R.string.strLoadingPleaseWait));
    		String tag = AppController.class.getSimpleName();		
    		    		
	    	if(! _searchPatient){
	    		showLegends = true;
	    		// Referral request: provider id from the saved LoginUserId preference, the in/out
	    		// flag and the current page index.
	    		URL_JSON_ARRAY = AppController.getRestApiUrl()+"GynocularServiceVersion2/FetchReferralPatientsVersion2?providerId="
			    		+pref.getString("LoginUserId", "")+"&inorOutFlag="+bundlevalue+"&startRowIndex="+counter;
	    	}
	    	else
	    	{
	    		showLegends = false;
	    		// The name and patient id are URL-encoded, but the date text goes in as typed in
	    		// M/D/YYYY form.
	    		URL_JSON_ARRAY = AppController.getRestApiUrl()+"GynocularServiceVersion2/FetchProviderPatientsVersion2?patientName="+encodeUrl(_firstName.trim())+"&providerId="
		    		+pref.getString("LoginUserId", "")+"&startRowIndex="+counter+"&encounterDate="+_txtApptDate.getText().toString()+"&patientId="+encodeUrl(_txtPatientId.getText().toString());    	
	    	}
			Log.e("Url",URL_JSON_ARRAY);
			
		    JsonArrayRequest req = new JsonArrayRequest(URL_JSON_ARRAY,
		            new Response.Listener<JSONArray>() {
		                @Override
		                public void onResponse(JSONArray response) {
		                	if(response != null){		                	
			                	if(response.length()>0)
			                	{	                		
			                		// This loop variable shadows the counter field, so inside the
			                		// loop counter is the record index. The counter++ after the
			                		// loop refers to the page field again.
			                		for(int counter= 0;counter< response.length();counter++)
			                		{		                			
			                			OnlinePatineDataModel patient = new OnlinePatineDataModel();
			                   			try {
			                   				
		                   					// Each get here throws JSONException when its key is
		                   					// missing. The catch at the end of the loop then skips
		                   					// the record, so it is never added.
		                   					patient.PatientId=((response.getJSONObject(counter)).get("PatientId").toString().trim());
		                   					mPatientId = patient.PatientId;
		                   					
		                						patient.FirstName=((response.getJSONObject(counter)).get("FirstName").toString().trim());
		                						patient.LastName=((response.getJSONObject(counter)).get("LastName").toString().trim());
		                						patient.City=((response.getJSONObject(counter)).get("City").toString().trim());
		                						patient.Country=((response.getJSONObject(counter)).get("Country").toString().trim());
		                						patient.Email_id=((response.getJSONObject(counter)).get("Email_id").toString().trim());
		                						patient.HomePh=((response.getJSONObject(counter)).get("Phone_number").toString().trim());
		                						// A JSON null prints as "null", so the checks on
		                						// UniqueEmail, ReferedToProvider, ReferralAnswer and
		                						// EncounterId store "" for it. An empty EncounterId
		                						// later sends the row to the patient home page.
		                						if(((response.getJSONObject(counter)).get("UniqueEmail").toString()).startsWith("null")) {
		                							patient.UniqueEmail = "";
		                						}
		                						else {
		                							patient.UniqueEmail=((response.getJSONObject(counter)).get("UniqueEmail").toString().trim());
		                						}
		                						
		                						if(((response.getJSONObject(counter)).get("ReferedToProvider").toString()).startsWith("null")) {
		                							patient.ReferedToProvider = "";
		                						}
		                						else {
		                							// The null check is on ReferedToProvider in both
		                							// modes; incoming referrals then display
		                							// ReferedByProvider with a "Referred By:" prefix.
		                							if(bundlevalue.matches("I"))
		                								patient.ReferedToProvider=("Referred By:"+(response.getJSONObject(counter)).get("ReferedByProvider").toString().trim());
		                							else
		                								patient.ReferedToProvider=("Referred To:"+(response.getJSONObject(counter)).get("ReferedToProvider").toString().trim());
		                						}
		                						
		                						if(!((response.getJSONObject(counter)).get("ReferralAnswer").toString()).startsWith("null")) {
		                							patient.ReferralAnswer=((response.getJSONObject(counter)).get("ReferralAnswer").toString().trim());
		                							
		                						}
		                						else {
		                							patient.ReferralAnswer ="";
		                						}
		                						if(!((response.getJSONObject(counter)).get("EncounterId").toString()).startsWith("null")) {
		                							patient.EncounterId=((response.getJSONObject(counter)).get("EncounterId").toString().trim());
		                							
		                							mEncounterId = patient.EncounterId;
		                						}
		                						else {
		                							patient.EncounterId="";
		                						}
		                						
		                						patient.State=((response.getJSONObject(counter)).get("State").toString().trim());
		                						patient.Zip=((response.getJSONObject(counter)).get("Zip").toString().trim());
		                						patient.ProfilePicStr=((response.getJSONObject(counter)).get("ProfilePic").toString().trim());
		                						patient.Address=((response.getJSONObject(counter)).get("Address").toString().trim());
		                						patient.MobilePatientRefNo = ((response.getJSONObject(counter)).get("MobilePatientRefNo").toString().trim());
		                						try
		                						{			                							
		                							// The date part is at most the first 10 characters, so
		                							// a missing or short DateOfBirth does not throw. Any
		                							// exception in this block leaves Age, AppointmentDate
		                							// and IsProfilePicUrl at their defaults for this
		                							// record, but the record is still added.
		                							String dateOfBirth = (response.getJSONObject(counter)).get("DateOfBirth").toString().trim();
		                							String[] convertedDate = (dateOfBirth
		                									.substring(0, Math.min(10, dateOfBirth.length()))).split("-");
		                							if(!response.getJSONObject(counter).isNull("DateOfBirth"))                								
		                							{
		                								patient.DOB = Utility.FormatDate(((response.getJSONObject(counter)).get("DateOfBirth").toString().trim()),true);
		                								
		                							}			                							
		                							if(!response.getJSONObject(counter).isNull("Age"))
		                							{
		                								patient.Age = (response.getJSONObject(counter)).getString("Age");                								
		                							}
		                							
		                							// substring(0,10) keeps the yyyy-mm-dd part of the
		                							// appointment timestamp.
		                							if(!response.getJSONObject(counter).isNull("AppointmentDate"))
		                							{
		                								String convertedCurrentDate = (((response.getJSONObject(counter)).get("AppointmentDate").toString().trim())
		                										.substring(0,10));
		                								patient.AppointmentDate = convertedCurrentDate;
		                							}			                							
		                							
		                							
		                							if(response.getJSONObject(counter).has("IsProfilePicUrl"))
		                							{
		                								if(!response.getJSONObject(counter).isNull("IsProfilePicUrl"))
			                							patient.IsProfilePicUrl = ((response.getJSONObject(counter)).getBoolean("IsProfilePicUrl")); 
		                							}			                							
		                						}
		                						catch(Exception ex)
		                						{
		                							ex.printStackTrace();
		                						}
		                						
			                					_patientList.add(patient);
			                					_processBar.setProgress(counter);
			                			} 
			                   			catch (JSONException e) {
			    							e.printStackTrace();
			    						}
			                		}
			                		
			                		// The adapter is rebuilt from the full list after each page,
			                		// which resets scrolling. Selecting the sixth row from the end
			                		// keeps the view near the old end, so with 40 rows it jumps to
			                		// index 34.
			                		if(_patientList.size()>0)
			                		{		   
			                			counter ++;
				                	
				                		OnlinePatientSearchAdapter _adapter = new OnlinePatientSearchAdapter(OnlinePatientSearchActivity.this, _patientList,showLegends);
				            			_lstpatientList.setAdapter(_adapter);
				            			
				            			if(_patientList.size()>6)
			                		   {
			                				_lstpatientList.setSelection(_patientList.size() - 6); 
			                		   }
			                		}
			                		
			                		
			                		
			                	}	
			                	else
			                	{
			                		OnlinePatientSearchAdapter _adapter = new OnlinePatientSearchAdapter(OnlinePatientSearchActivity.this, _patientList,showLegends);
			            			_lstpatientList.setAdapter(_adapter);
			            			
			            			if(_patientList.size()>0)
			                		   {
			                				_lstpatientList.setSelection(_patientList.size() - 1); 
			                				status.setText(getResources().getString(R.string.strNoMorePatientsToDisplay));
			                				llBelow.setVisibility(View.VISIBLE);
			                				llBelow.postDelayed(new Runnable() {
			    								
			    								@Override
			    								public void run() {
			    									llBelow.setVisibility(View.GONE);
			    									
			    								}
			    							}, 2000);
			                		   }
			                		else
			                		{
			                			ShowConfirmation(getResources().getString(R.string.No_results_found));
			                		}	
			                	}
		                	}
		                	
		                	// matches compares against the whole literal text, so the bottom bar
		                	// is hidden after 1 second only when the status reads exactly "No
		                	// Results Found".
		                	if(status.getText().toString().matches("No Results Found"))
                			{
                				llBelow.postDelayed(new Runnable() {
    								
    								@Override
    								public void run() {
    									llBelow.setVisibility(View.GONE);
    									
    								}
    							}, 1000);
                			}
		                	
		                	// Hiding the spinner ends the in-flight state, so scrolling to the end
		                	// can request the next page again.
		                	customProgressBar.setVisibility(View.GONE);
		                }
		            }, new Response.ErrorListener() {
		                @Override
		                public void onErrorResponse(VolleyError error) {
		                	// The failed GET is passed to the shared error handler along with the
		                	// token and URL, and the spinner is hidden so paging can be tried
		                	// again.
		                	Utility.parseErrorResponse(error,"GET",AppController.header,URL_JSON_ARRAY,true, null, null);
		                	customProgressBar.setVisibility(View.GONE);                
		                }
		            }) {

                     @Override
		              public Map<String, String> getHeaders() throws AuthFailureError {
		                  // Every request carries the shared AppController token in an
		                  // Access_Token header.
		                  HashMap<String, String> headers = new HashMap<String, String>();
		                  headers.put("Access_Token", AppController.header);
		                  return headers;
		              }

		          };
		             
		          // Each attempt may take up to 10000 ms before it times out, with Volley's
		          // default retry count and backoff multiplier.
		          req.setRetryPolicy(new DefaultRetryPolicy(
		                    10000,
		                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
		                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


		 	   // Requests are queued under the "jarray_req" tag.
		 	   AppController.getInstance().addToRequestQueue(req, tag_json_arry);

    	
	    }
	    
	    @Override
		public void onClick(View view) {
	    	Calendar c = Calendar.getInstance();
			Year = c.get(Calendar.YEAR);
			Month = c.get(Calendar.MONTH);
			Day = c.get(Calendar.DAY_OF_MONTH);

			String presentDate = _txtApptDate.getText().toString();
			// Existing text of at least 8 characters is read as M/D/YYYY and month is reduced by
			// one for the picker; shorter text leaves the picker on today.
			if (presentDate.trim().length() >= 8) {
				String[] dobData = presentDate.split("/");
				Month = Integer.parseInt(dobData[0]);
				Year = Integer.parseInt(dobData[2]);
				Day = Integer.parseInt(dobData[1]);
				Month = (Month - 1);
			}		

			DatePickerDialog dpd = new DatePickerDialog(OnlinePatientSearchActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						// called when a date has been picked
						@Override
						public void onDateSet(DatePicker view, int selectedYear,
								int selectedMonth, int selectedDay) {

							// Writes the date back as M/D/YYYY without zero padding: month index 2
							// and day 7 produce "3/7/" followed by the year. The new date then
							// starts a search at once.
							String selectedDate = (selectedMonth + 1) + "/" +(selectedDay)
									+ "/" + selectedYear;
							
							_txtApptDate.setText(selectedDate);
							LoadPatientsForSearchCriteria();
						}
					}, Year, Month, Day);

			dpd.show();
			
		}
	    
	    /**
	     * Shows a message in a dialog titled with the app name; its OK button only cancels the
	     * dialog.
	     */
	    private void ShowConfirmation(String pString)
		    {
		    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		    	alertDialog.setTitle(getResources().getString(R.string.app_name));
		    	alertDialog.setMessage(pString);

		    	alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
		    	      public void onClick(DialogInterface dialog, int id) {
		    	        alertDialog.cancel();
		    	        
		    	}
		    });

		    alertDialog.show();
		    }
	
}
