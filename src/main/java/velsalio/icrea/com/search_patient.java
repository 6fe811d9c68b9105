/*
 * Searches patients stored in the local database by name text, appointment date and patient id,
 * lists the matches with photos, and opens AddExam for the tapped row. Every search ends in
 * LoadPatients, which queries DatabaseHelper.FetchAll, after which populateList turns each
 * PatientDataModel into a HashMap row for listviewAdapter. _patientlist is shared between
 * populateList and the row click handler, which reads the patient id back out of the row at the
 * tapped position. The date field holds text as M/D/YYYY, written by the date picker and converted
 * for the query.
 */
package velsalio.icrea.com;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import velsalio.icrea.com.Others.CustomControls.AnimationView;

public class search_patient extends FragmentActivity {
	
	 ListView saved_patients_list;
	 
	 EditText _txtSearchText;
	 TextView _txtApptDate;
	 EditText _txtPatientId;
	 ImageView _btnSearch;
	 ImageView _btnClear;
	 ImageView _imgHome;
	 
	 listviewAdapter _adapter;
	 
	 AnimationView customProgressBar;
	 
	 DatabaseHelper _databaseHelper;
	 
	 /**
	  * Query result of the latest LoadPatients call; replaced with a new list on each call.
	  */
	 List<PatientDataModel> _patients = new ArrayList<PatientDataModel>();
	 /**
	  * One map per list row, in the same order as _patients, so a list position indexes it
	  * directly.
	  */
	 private ArrayList<HashMap> _patientlist;
	 
	 /**
	  * Date the picker opens on; Month is zero-based, as DatePickerDialog expects.
	  */
	 private int Day, Month, Year;
	 
	 InputMethodManager imm;
	 	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_patient);
		
		try {
			imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		customProgressBar = (AnimationView)findViewById(R.id.customProgressBar);
		saved_patients_list = (ListView)findViewById(R.id.listview);
		 
		 _txtSearchText = (EditText)findViewById(R.id.txtSearchText);
		 _txtSearchText.setImeActionLabel(getString(R.string.SearchString), EditorInfo.IME_ACTION_SEARCH);
		 
		 _txtApptDate = (TextView)findViewById(R.id.txtApptDate);
		 // The date is set only through the picker, which also starts a search once a date is
		 // chosen.
		 _txtApptDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDatePicker();
				}
			});
		 
		 _txtPatientId = (EditText)findViewById(R.id.txtPatientId);
		 _txtPatientId.setImeActionLabel(getString(R.string.SearchString), EditorInfo.IME_ACTION_SEARCH);
		 
		 _btnSearch = (ImageView)findViewById(R.id.btnSearch);
		 _btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateAndLoadPatients();
			}
		});
		 
		 _btnClear = (ImageView)findViewById(R.id.btnClear);
		 _btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls LoadPatients directly because validateAndLoadPatients would refuse a
				// search with all three fields empty.
				_txtSearchText.setText("");
				_txtApptDate.setText("");
				_txtPatientId.setText("");
				LoadPatients();
			}
		});
		 _imgHome = (ImageView)findViewById(R.id.imghome);
		 _imgHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();		
			}
		});
		 
		 // Its callbacks are empty, so typing alone never starts a search.
		 _txtSearchText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		 
		// Click event for single list row
		    saved_patients_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    	@Override 
		    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    		
		    		// "First" holds "Patient Id:" followed by the id, so removing the prefix
		    		// recovers it, e.g. "Patient Id:42" gives "42"; the id is then sent under both
		    		// Patient_Id and Patient_id.
		    		String get_id = (String) (_patientlist.get(position))
		                    .get("First");		            
		    		get_id = get_id.replace("Patient Id:","");
		    		Intent inn = new Intent(search_patient.this, AddExam.class);
  		            inn.putExtra("Patient_Id", get_id);
  		            inn.putExtra("Encounter_id", 0);
  		            inn.putExtra("ListRowSelected", position);
  		            inn.putExtra("Patient_id", get_id);
  		            inn.putExtra("FlagNewHome", "Offline");
  		            
  		            startActivity(inn);
  		            // Finishing means going back from AddExam does not return to this list.
  		            finish();
		    
		    	}

		    	
			});
		    
		    _txtPatientId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            boolean handled = false;
		            // Only the search action is handled; other actions return false so the default
		            // handling applies, and toggleSoftInput with HIDE_NOT_ALWAYS hides the
		            // keyboard after searching.
		            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		            	validateAndLoadPatients();
		                imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);		                
		                handled = true;
		            }
		            return handled;
		        }
		    });
		    
		    _txtSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            boolean handled = false;
		            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		            	validateAndLoadPatients();
		                imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);		                
		                handled = true;
		            }
		            return handled;
		        }
		    });

		LoadPatients();
		
	}
	void LoadPatients()
	{
		 try {			 
			customProgressBar.setVisibility(View.VISIBLE);
			// The adapter is detached before querying so rows from the previous search are not
			// left on screen.
			saved_patients_list.setAdapter(null);
			_patients = new ArrayList<PatientDataModel>();
			
			_databaseHelper = new DatabaseHelper(getApplicationContext());
			_databaseHelper.GetPatientsCount();			
			// No query runs when the table holds no patients; the no-results dialog appears
			// instead.
			if(_databaseHelper.GetPatientsCount() > 0)
			{
				String finalDate = "";
				// At least 8 characters means a full M/D/YYYY date, e.g. "3/7/YYYY" becomes
				// "YYYY-03-07" after zero-padding; shorter text, including an empty field, leaves
				// finalDate empty.
				if(_txtApptDate.getText().toString().length() >= 8)
				{
					String[] dates = _txtApptDate.getText().toString().split("/");
					if(dates[0].length() == 1)
					{
						dates[0] = "0" + dates[0];
					}
					if(dates[1].length() == 1)
					{
						dates[1] = "0" + dates[1];
					}
					finalDate = dates[2] + "-" + dates[0] + "-" + dates[1];
				}
					
				_patients.addAll(_databaseHelper.FetchAll(_txtSearchText.getText().toString(), 
						finalDate, _txtPatientId.getText().toString()));
				// populateList must run first because it builds the _patientlist the adapter is
				// given.
				populateList();				
				_adapter = new listviewAdapter(this, _patientlist);
				saved_patients_list.setAdapter(_adapter);
			}
			else
			{
				ShowConfirmation(getResources().getString(R.string.No_results_found));
			}
			customProgressBar.setVisibility(View.GONE);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	void validateAndLoadPatients()
	{
		// A search needs at least one field that is not blank after trimming.
		if (_txtSearchText.getText().toString().trim().length() <= 0 
					&& _txtApptDate.getText().toString().trim().length() <= 0 
						&& _txtPatientId.getText().toString().trim().length() <= 0) {
			ShowConfirmation(getResources().getString(R.string.One_Field_To_Search));
		}
		else {
			LoadPatients();			
		}
	}
	
	/**
	 * Dialog with a single OK button that only closes it.
	 */
	private void ShowConfirmation(String message) {
 		final AlertDialog alertDialog = new AlertDialog.Builder(search_patient.this).create();
			alertDialog.setTitle(getResources().getString(R.string.app_name));
			alertDialog.setMessage(message);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
			getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {		            
		        	 alertDialog.cancel();
		        }
		    });
			alertDialog.show();
 	}
	
	void showDatePicker() {
		// Defaults to today; a date already in the field is parsed back instead.
		Calendar c = Calendar.getInstance();
		Year = c.get(Calendar.YEAR);
		Month = c.get(Calendar.MONTH);
		Day = c.get(Calendar.DAY_OF_MONTH);
		
		String presentDate = _txtApptDate.getText().toString();
		if(presentDate.trim().length() >= 8) {
			String[] dobData = presentDate.split("/");
			Month = Integer.parseInt(dobData[0]);
			Year = Integer.parseInt(dobData[2]);
			Day = Integer.parseInt(dobData[1]);
			// Converts the 1-based month in the text to the zero-based month DatePickerDialog
			// uses, e.g. "3/7/YYYY" gives Month 2.
			Month = Month - 1;
		}

		DatePickerDialog dpd = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						
						String selectedDate = "";
						// Adds 1 back to the zero-based month and writes no zero padding, e.g.
						// month index 2 and day 7 give "3/7/" plus the year; LoadPatients pads it
						// later.
						selectedDate = (monthOfYear + 1) 
								+ "/"
								+ dayOfMonth + "/" + year;
						_txtApptDate.setText(selectedDate);
						validateAndLoadPatients();
						
					}
				}, Year, Month, Day);
		
		dpd.show();
		
	}
	
	private void populateList() {
		// A fresh list on each call, so rows never pile up across searches; when _patients is
		// empty it stays empty and the no-results dialog is shown.
		_patientlist = new ArrayList<HashMap>();
		
		if(_patients.size() > 0)
		{
		
			for (int i = 0; i < _patients.size(); i++) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				// Row keys: First the id, Second the name, Third the photo, Fourth birth date and
				// age, Fifth the phone.
				data.put("First", "Patient Id:" + _patients.get(i).getId());
				data.put("Second", _patients.get(i).getFirstName() + "  " + _patients.get(i).getLastName());
				data.put("Fourth", (_patients.get(i).getDob() + " " + _patients.get(i).getAge() + "yr(s)"));
				data.put("Fifth", "Phone :" + _patients.get(i).getPhoneNo());
				
				// Stored image bytes are decoded into the photo; a patient with no image bytes
				// gets the default user drawable.
				if (_patients.get(i).getImageUrl() != null) {
				data.put("Third",
				getPhoto(_patients.get(i).getImageUrl()));
				} else {
		
				Bitmap bgBitmap =
				 BitmapFactory.decodeResource(getResources(),
				 R.drawable.user);
		
		
				data.put("Third", bgBitmap);
				}
				_patientlist.add(data);
			}
		}
		else
		{
			ShowConfirmation(getResources().getString(R.string.No_results_found));
		}
	}
	
	 /**
	  * Decodes the whole byte array into a Bitmap; BitmapFactory returns null when the bytes are
	  * not a decodable image.
	  */
	 public static Bitmap getPhoto(byte[] image) {
	        return BitmapFactory.decodeByteArray(image, 0, image.length);
	    }

	
	
}
