/*
 * Shows a patient-search dialog that collects a first name, last name and date of birth, then
 * starts OnlinePatientSearchActivity through the activity given to the constructor. The
 * date-of-birth button serves two roles: clicking it opens a date picker, and its label holds the
 * chosen date as M/D/YYYY text. That label is parsed back when the picker reopens and is sent as
 * the "Dob" extra. OK does nothing while all three inputs are blank, and Cancel just dismisses.
 */
package velsalio.icrea.com;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

public class OnlineSearchDialog extends Dialog implements android.view.View.OnClickListener {
	
	Button btnCancel, btnOk, btnDob;
	EditText txtFirstName, txtLastName;
	/**
	 * Picker seed values: every click resets them to today, and a date-of-birth click then
	 * overwrites them from the button label.
	 */
	private int Year,Month,Day;
	Activity patientSearch;
	
	public OnlineSearchDialog() {
		super(null);
		
	}
	public OnlineSearchDialog(Activity a) {
		super(a);
		patientSearch=a;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_online_search_dialog);
		txtFirstName = (EditText) findViewById(R.id.txtFName);
		txtLastName = (EditText) findViewById(R.id.txtLName);
		btnDob = (Button) findViewById(R.id.btnDateofBirth);
		btnDob.setOnClickListener(this);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		btnCancel = (Button)findViewById(R.id.btnCncl);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final Calendar c = Calendar.getInstance();
		Year = c.get(Calendar.YEAR);
		Month = c.get(Calendar.MONTH); 
		Day = c.get(Calendar.DAY_OF_MONTH);
		switch (v.getId()) {
		case R.id.btnDateofBirth:
			String presentDate=btnDob.getText().toString().trim();
			// A length of 8 or more covers "1/5/1990", so shorter text, including empty, keeps
			// today's date; for "3/14/1985" this gives month 2, day 14, year 1985.
			if(presentDate.trim().length()>=8)
			{		
				// Date text is stored as M/D/YYYY; the picker expects a zero-based month
				String[] dobData = presentDate.split("/");
				Month=Integer.parseInt(dobData[0]);
				Year=Integer.parseInt(dobData[2]);
				Day=Integer.parseInt(dobData[1]);
				Month=Month-1;
			}
			DatePickerDialog dpd = new DatePickerDialog(this.getContext(),
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, so the +1 restores the M/D/YYYY form
							// without zero padding that the parse above reads back.
							String selectedDate = (monthOfYear+1) + "/"  + dayOfMonth + "/"+year;
							btnDob.setText(selectedDate);
						}
					}, Year, Month, Day);
			dpd.show();
			break;
		case R.id.btnOk:
			// Staying in the switch without dismissing keeps the dialog open; any one non-blank
			// field is enough to search.
			if(txtLastName.getText().toString().trim().length()==0&&txtFirstName.getText().toString().trim().length()==0&&btnDob.getText().toString().trim().length()==0)
			{
				break;
			}
			else
			{
			this.dismiss();
			Intent i=new Intent(this.getContext(), OnlinePatientSearchActivity.class);
			// The extras carry the untrimmed text, although the blank check above trims.
			i.putExtra("FirstName", txtFirstName.getText().toString());
			i.putExtra("LastName", txtLastName.getText().toString());
			i.putExtra("Dob", btnDob.getText().toString());
			patientSearch.startActivity(i);
			}
			break;
		
		case R.id.btnCncl:
			this.dismiss();
			break;
		}
	}
	
}
