/*
 * Gathers patient fields, two spinners, a biopsy drawing, a consent signature and up to six camera
 * images into one form. The images sit in two parallel six-slot arrays that onActivityResult fills
 * and empties. saveExam turns everything into a patient model and an exam model and passes both to
 * db.CreateExam. Some data moves between screens through shared static fields rather than intents:
 * AppController.isBiopsyEnabled, AppController.RemovableImageName, Constant.imagesList and
 * MyDrawViewActivity.finalImg. loadPatient runs only after every view field has been bound in
 * onCreate.
 */
package velsalio.icrea.com;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import velsalio.icrea.com.VolleyLibrary.AppController;
import velsalio.icrea.com.model.ExamDataModel;
import velsalio.icrea.com.model.ImageViewerModel;

/**
 * The exam form: the patient, the exam, biopsy marks, the consent signature and up to six exam
 * images, saved in the local database until Sync Data or OfflineToOnlineActivity sends them.
 * "FlagNewHome" "Offline" reopens the local patient "Patient_Id"; "OnlineAppointments" records
 * an exam for the server's patient "Patient_id".
 */
public class AddExam extends FragmentActivity {

    /**
     * These request codes let onActivityResult tell which launched screen is answering.
     */
    static final int REQUEST_CAMERA = 1, REQUEST_SIGNATURE = 2, REQUEST_VIEW_IMAGES = 3;

    EditText _firstName, _lastName, _dob, _age, _phone, _email, _address, _city, _state, _zip, _country,
            _patientId, _examDate, _examiner, _notes;
    Spinner _hpvResult, _provisionalDiagnosis;
    MyDrawView _biopsyView;
    ImageView _imgConsentSign;
    DatabaseHelper db;

    /** Local Patient_Id of a reopened patient, "" for a new one. */
    String _localPatientId = "";
    String _encounterCreatedDate;
    boolean _onlineLaunch = false;
    /**
     * These hold the stored biopsy drawing and the signature as bytes. saveExam falls back to the
     * biopsy bytes when the drawing view gives no bitmap.
     */
    byte[] _biopsyImage, _consentSign;
    /**
     * The image slots run from index 0 to 5, and _imageNames holds each image's file name at the
     * same index. A null slot is free, and the first free one takes the next camera result.
     */
    Bitmap[] _images = new Bitmap[6];
    String[] _imageNames = new String[6];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_exam);
        db = new DatabaseHelper(getApplicationContext());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        _firstName = (EditText) findViewById(R.id.txtFName);
        _lastName = (EditText) findViewById(R.id.txtLName);
        _dob = (EditText) findViewById(R.id.txtDob);
        _age = (EditText) findViewById(R.id.txtAge);
        _phone = (EditText) findViewById(R.id.txtMobileNo);
        _email = (EditText) findViewById(R.id.txtEmail);
        _address = (EditText) findViewById(R.id.txtAddress);
        _city = (EditText) findViewById(R.id.txtCity);
        _state = (EditText) findViewById(R.id.txtState);
        _zip = (EditText) findViewById(R.id.txtZip);
        _country = (EditText) findViewById(R.id.txtCountry);
        _patientId = (EditText) findViewById(R.id.txtPatientId);
        _examDate = (EditText) findViewById(R.id.txtExamDate);
        _examiner = (EditText) findViewById(R.id.txtExaminer);
        _notes = (EditText) findViewById(R.id.txtNotes);
        _hpvResult = (Spinner) findViewById(R.id.spnHpvResult);
        _hpvResult.setAdapter(ArrayAdapter.createFromResource(this, R.array.Hpv_Results, android.R.layout.simple_spinner_item));
        _provisionalDiagnosis = (Spinner) findViewById(R.id.spnProvisionalDiagnosis);
        _provisionalDiagnosis.setAdapter(ArrayAdapter.createFromResource(this, R.array.Provisional_Diagnosis, android.R.layout.simple_spinner_item));
        _biopsyView = (MyDrawView) findViewById(R.id.drawBiopsy);
        _imgConsentSign = (ImageView) findViewById(R.id.img_savedSign);

        // The exam date defaults to today in MM/dd/yyyy, and loadPatient overwrites it for a
        // reopened patient.
        _examDate.setText(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()));
        _examiner.setText(pref.getString("ExamineerName", ""));

        // There are three launch modes. "Offline" reopens a stored patient, any other non-null
        // flag is an online launch with only the patient id filled in, and no flag opens a blank
        // form.
        String flag = getIntent().getStringExtra("FlagNewHome");
        if ("Offline".equals(flag)) {
            // The id is trimmed because loadPatient passes it to Integer.parseInt, which rejects
            // surrounding spaces.
            _localPatientId = getIntent().getStringExtra("Patient_Id").trim();
            loadPatient();
        } else if (flag != null) {
            _onlineLaunch = true;
            _patientId.setText(getIntent().getStringExtra("Patient_id"));
        }

        // The biopsy flag is static and shared, so it is reset here and after a save, and an
        // earlier form's setting does not carry over. The checkbox listener below mirrors the box
        // into it.
        AppController.isBiopsyEnabled = false;
        ((CheckBox) findViewById(R.id.chkBiopsy)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppController.isBiopsyEnabled = isChecked;
            }
        });
        findViewById(R.id.btnRemoveLast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _biopsyView.removeLast();
            }
        });
        findViewById(R.id.btnClearBiopsy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _biopsyView.clearIamge();
            }
        });
        findViewById(R.id.btnConsentSign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AddExam.this, MyDrawViewActivity.class), REQUEST_SIGNATURE);
            }
        });
        findViewById(R.id.btnCapture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                } catch (ActivityNotFoundException e) {
                    Utility.showToastMessage(AddExam.this, "No camera app is installed");
                }
            }
        });
        findViewById(R.id.btnViewImages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer reads the shared Constant.imagesList, so the list is rebuilt from the
                // filled slots on each open, and each image keeps its slot index.
                Constant.imagesList.clear();
                for (int i = 0; i < _images.length; i++) {
                    if (_images[i] != null) {
                        Constant.imagesList.add(new ImageViewerModel(i, _imageNames[i], _images[i]));
                    }
                }
                if (Constant.imagesList.isEmpty()) {
                    Utility.showToastMessage(AddExam.this, "No images captured");
                    return;
                }
                Intent intent = new Intent(AddExam.this, ImageViewerActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("HideDeleteButton", "No");
                // A deletion in the viewer comes back through AppController.RemovableImageName,
                // which onActivityResult applies to the slots.
                startActivityForResult(intent, REQUEST_VIEW_IMAGES);
            }
        });
        findViewById(R.id.btnSaveExam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveExam();
            }
        });
        findViewById(R.id.txthome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadPatient() {
        // Loads the local patient row and then its exam row, both keyed by the reopened local id.
        PatientDataModel patient = db.FetchPatient(Integer.parseInt(_localPatientId));
        _firstName.setText(patient.getFirstName());
        _lastName.setText(patient.getLastName());
        _dob.setText(patient.getDob());
        _age.setText(String.valueOf(patient.getAge()));
        _phone.setText(patient.getPhoneNo());
        _email.setText(patient.getEmail());
        _address.setText(patient.getAddress());
        _city.setText(patient.getCity());
        _state.setText(patient.getState());
        _zip.setText(patient.getZipCode());
        _country.setText(patient.getCountry());
        _patientId.setText(patient.getPatientId());

        ExamDataModel exam = db.GetExamDetails(_localPatientId);
        _examDate.setText(exam.Examination_date);
        _examiner.setText(exam.Examiner_name);
        // Spinners are restored by position, because saveExam stores the selected position as a
        // string. For example, "2" selects the third item.
        _hpvResult.setSelection(Integer.parseInt(exam.HPV_Test_Result));
        _provisionalDiagnosis.setSelection(Integer.parseInt(exam.Provisional_Diagnosis));
        _notes.setText(exam.Notes);
        _encounterCreatedDate = exam.Encounter_CreatedDate;
        _biopsyImage = exam.Biospy_Locations_Image;
        // The blobs are null when nothing was drawn or signed, so only the ones present are
        // decoded.
        if (_biopsyImage != null) {
            _biopsyView.setCanvasImage(BitmapFactory.decodeByteArray(_biopsyImage, 0, _biopsyImage.length));
        }
        _consentSign = exam.consentSign;
        if (_consentSign != null) {
            _imgConsentSign.setImageBitmap(BitmapFactory.decodeByteArray(_consentSign, 0, _consentSign.length));
        }
        // These arrays use the same order as saveExam's slots: the RightOd fields go to slots 0 to
        // 2 and the LeftOs fields to slots 3 to 5, so slot indices survive a save and reload.
        byte[][] images = {exam.RightOd_One, exam.RightOd_Two, exam.RightOd_Three, exam.LeftOs_One, exam.LeftOs_Two, exam.LeftOs_Three};
        String[] names = {exam.Image1_FileName, exam.Image2_FileName, exam.Image3_FileName, exam.Image4_FileName, exam.Image5_FileName, exam.Image6_FileName};
        for (int i = 0; i < images.length; i++) {
            if (images[i] != null) {
                _images[i] = BitmapFactory.decodeByteArray(images[i], 0, images[i].length);
                _imageNames[i] = names[i];
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The viewer's result is handled whatever the result code. Each slot whose name matches
        // AppController.RemovableImageName is emptied, and then the name is cleared so a later
        // return does not remove anything again.
        if (requestCode == REQUEST_VIEW_IMAGES) {
            for (int i = 0; i < _images.length; i++) {
                // The image is checked first because only filled slots carry a name.
                if (_images[i] != null && _imageNames[i].equals(AppController.RemovableImageName)) {
                    _images[i] = null;
                    _imageNames[i] = null;
                }
            }
            AppController.RemovableImageName = "";
        } else if (resultCode != RESULT_OK) {
            return;
        } else if (requestCode == REQUEST_SIGNATURE) {
            // The signature screen hands back its bitmap through the static
            // MyDrawViewActivity.finalImg, not through the intent. The bitmap is kept both for
            // display and as PNG bytes.
            _imgConsentSign.setImageBitmap(MyDrawViewActivity.finalImg);
            _consentSign = toBytes(MyDrawViewActivity.finalImg);
        } else if (requestCode == REQUEST_CAMERA && data != null && data.getExtras() != null) {
            // The first free slot is filled, so after a deletion a new image takes the lowest
            // empty index. The name ends with the slot's one-based number, so index 2 gives a name
            // ending in "_3.png".
            for (int i = 0; i < _images.length; i++) {
                if (_images[i] == null) {
                    // Without an output URI, ACTION_IMAGE_CAPTURE returns a small thumbnail bitmap
                    // in the "data" extra, and that thumbnail is what gets stored.
                    _images[i] = (Bitmap) data.getExtras().get("data");
                    _imageNames[i] = "IMG_" + new SimpleDateFormat(AppController.IMAGE_DATE_FORMAT, Locale.US).format(new Date()) + "_" + (i + 1) + ".png";
                    return;
                }
            }
            // This is reached only when all six slots are full, and the captured image is dropped.
            Utility.showToastMessage(this, "All six image slots are used");
        }
    }

    private static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    private void saveExam() {
        // Only the first name is required, and every other field may be saved empty.
        if (TextUtils.isEmpty(text(_firstName))) {
            _firstName.setError(getString(R.string.error_field_required));
            _firstName.requestFocus();
            return;
        }
        // The name is fully qualified because the unqualified PatientDataModel in this package is
        // the different type that loadPatient reads.
        velsalio.icrea.com.model.PatientDataModel patient = new velsalio.icrea.com.model.PatientDataModel();
        // This passes the reopened patient's local id to CreateExam, or "" for a new patient.
        patient.Patient_Id = _localPatientId;
        patient.First_Name = text(_firstName);
        patient.Last_Name = text(_lastName);
        patient.Dob = text(_dob);
        // An empty age is saved as 0.
        patient.Age = TextUtils.isEmpty(text(_age)) ? 0 : Integer.parseInt(text(_age));
        patient.Phone_number = text(_phone);
        patient.Personal_Email_id = text(_email);
        patient.Address = text(_address);
        patient.City = text(_city);
        patient.State = text(_state);
        patient.Zip = text(_zip);
        patient.Country = text(_country);
        patient.PatientId = text(_patientId);

        ExamDataModel exam = new ExamDataModel();
        try {
            // Sync reads every text field of the exam, so none is left null.
            for (Field field : ExamDataModel.class.getFields()) {
                if (field.getType() == String.class && field.get(exam) == null) {
                    field.set(exam, "");
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        exam.Examination_date = text(_examDate);
        exam.Examiner_name = text(_examiner);
        // The selected position is stored rather than the item text, and loadPatient reverses this
        // with setSelection.
        exam.HPV_Test_Result = String.valueOf(_hpvResult.getSelectedItemPosition());
        exam.Provisional_Diagnosis = String.valueOf(_provisionalDiagnosis.getSelectedItemPosition());
        exam.Notes = text(_notes);
        // A reopened exam keeps its original creation date, and a new one gets the current date.
        exam.Encounter_CreatedDate = _encounterCreatedDate != null ? _encounterCreatedDate : Utility.GetCurrentDate();
        Bitmap biopsy = _biopsyView.getBitmap();
        // When the drawing view gives no bitmap, the bytes loaded with the patient are kept, so a
        // reopened exam keeps its drawing.
        exam.Biospy_Locations_Image = biopsy != null ? toBytes(biopsy) : _biopsyImage;
        exam.consentSign = _consentSign;
        byte[][] images = new byte[6][];
        for (int i = 0; i < _images.length; i++) {
            images[i] = _images[i] != null ? toBytes(_images[i]) : null;
        }
        exam.RightOd_One = images[0];
        exam.RightOd_Two = images[1];
        exam.RightOd_Three = images[2];
        exam.LeftOs_One = images[3];
        exam.LeftOs_Two = images[4];
        exam.LeftOs_Three = images[5];
        // A file name is saved only for a filled slot, and an empty slot gets "" rather than null.
        exam.Image1_FileName = _images[0] != null ? _imageNames[0] : "";
        exam.Image2_FileName = _images[1] != null ? _imageNames[1] : "";
        exam.Image3_FileName = _images[2] != null ? _imageNames[2] : "";
        exam.Image4_FileName = _images[3] != null ? _imageNames[3] : "";
        exam.Image5_FileName = _images[4] != null ? _imageNames[4] : "";
        exam.Image6_FileName = _images[5] != null ? _imageNames[5] : "";

        // If CreateExam throws SQLException, the error goes to Utility.parseErrorResponse and the
        // form stays open with everything entered.
        try {
            db.CreateExam(patient, exam);
        } catch (java.sql.SQLException e) {
            Utility.parseErrorResponse(null, "APK Internal Error", "", "", false, null, e);
            return;
        }
        // The shared biopsy flag is cleared so the next form starts with marking off.
        AppController.isBiopsyEnabled = false;
        // Only online launches report back: the static encounter-saved flag and RESULT_OK tell the
        // caller that a new encounter was saved.
        if (_onlineLaunch) {
            AppController.setNewEncounterSaved(true);
            setResult(RESULT_OK);
        }
        Utility.showToastMessage(this, getString(R.string.Data_Saved_successfully));
        finish();
    }
}
