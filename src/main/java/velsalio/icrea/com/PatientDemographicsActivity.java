/*
 * Shows one patient's name, birth date with age, email and contact block, read from an
 * OnlinePatineDataModel passed as a Serializable intent extra. The home link only closes the
 * screen.
 */
package velsalio.icrea.com;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import velsalio.icrea.com.model.OnlinePatineDataModel;

/**
 * The details of the "PatientObj" patient.
 */
public class PatientDemographicsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_demographics);
        // The cast assumes the extra holds an OnlinePatineDataModel. A missing extra gives null,
        // and then the fields keep their layout text.
        OnlinePatineDataModel patient = (OnlinePatineDataModel) getIntent().getSerializableExtra("PatientObj");
        if (patient != null) {
            ((TextView) findViewById(R.id.txtPatName)).setText(patient.FirstName + " " + patient.LastName);
            ((TextView) findViewById(R.id.txtPDob)).setText(patient.DOB + " " + patient.Age + getString(R.string.strYr_s));
            ((TextView) findViewById(R.id.txtPEmail)).setText(patient.Email_id);
            ((TextView) findViewById(R.id.txtDetails)).setText("Patient Id: " + patient.PatientId
                    + "\nPhone: " + patient.HomePh
                    + "\nAddress: " + patient.Address
                    + "\n" + patient.City + ", " + patient.State + " " + patient.Zip
                    + "\n" + patient.Country);
        }
        findViewById(R.id.txthome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whichever screen lies beneath in the back stack; nothing
                // new is started.
                finish();
            }
        });
    }
}
