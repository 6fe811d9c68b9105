/*
 * Lists the patients stored on the device that still need syncing, lets the user tick some or all
 * of them, and uploads the ticked ones to a REST service in a background task. popList fills the
 * list from db.synchPatients and binds the adapter. The sync button starts ExportData, which first
 * pushes pending encounter images, then signs in again with the stored client credentials to
 * refresh the access token. It then posts one encounter per pending patient and deletes local rows
 * once the server and image uploads report success. A repeating handler task keeps the select-all
 * box in step with the rows' checks; onCreate and onResume post it, and onPause and onDestroy
 * remove it.
 */
package velsalio.icrea.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

import velsalio.icrea.com.Adapter.OfflineToOnlineAdapter;
import velsalio.icrea.com.VolleyLibrary.AppController;
import velsalio.icrea.com.VolleyLibrary.CryptLib;
import velsalio.icrea.com.model.ClientDataModel;
import velsalio.icrea.com.model.ClientWebModel;
import velsalio.icrea.com.model.ExamDataModel;
import velsalio.icrea.com.model.OfflineToOnlineModel;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Handles only the sync button's clicks through onClick; the select-all box has its own listener
 * set in initControls.
 */
public class OfflineToOnlineActivity extends Activity implements View.OnClickListener{
    /**
     * Rebuilt from scratch on every popList call and handed to a new adapter, so it always mirrors
     * the database at the last refresh.
     */
    List<OfflineToOnlineModel> mArrayList = new ArrayList<OfflineToOnlineModel>();
    ListView patLisView;
    /**
     * Cursor from db.synchPatients; popList reads it once and closes it before building the
     * adapter.
     */
    Cursor mCursor;
    OfflineToOnlineModel offlineToOnlineModel;
    DatabaseHelper db;
    SharedPreferences pref;
    /**
     * Set by doInBackground when a connectivity check fails and read in onPostExecute, which then
     * shows the no-internet dialog instead of a result message.
     */
    private boolean noInternet_Status = false;
    OfflineToOnlineAdapter adapter;
    CheckBox chkAll;
    Button syncBtn;
    /**
     * Created in initControls; countDownStart posts to it, so initControls must run first.
     */
    Handler handler = null;
    /**
     * The self-reposting select-all checker built by countDownStart; onPause, onDestroy and the
     * checker itself remove it by this reference.
     */
    Runnable runnable = null;
    /**
     * URL is set once in initControls to the encounter save endpoint and used by each POST. resp
     * and patientId carry the latest server reply and the parsed server patient id from one step
     * of the send loop to the next.
     */
    private static String URL, resp = "",patientId;
    Utility  utl =new  Utility();
    /**
     * Encrypts names, phone and address before they are posted; if the constructor throws, this
     * stays null and each patient's encryptString call throws into the per-patient catch, which
     * records that patient as not sent.
     */
    CryptLib _cryptLib;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initControls must come before popList and countDownStart: popList needs db and
        // patLisView, and countDownStart needs handler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_to_online);
        initControls();
        popList();
        countDownStart();
    }

    private void initControls() {
        // Base REST address from AppController plus the encounter save path; every patient POST in
        // ExportData goes here.
        URL = AppController.getRestApiUrl() + "EncounterVersion2/SaveVersion2Encounter";
        patLisView = (ListView) findViewById(R.id.listView_offlineToOnline);
        syncBtn = (Button) findViewById(R.id.syncBtn_offlineToOnline);
        chkAll = (CheckBox) findViewById(R.id.checkbox_offline_to_online);
        syncBtn.setOnClickListener(this);
        db = new DatabaseHelper(OfflineToOnlineActivity.this);
        pref = PreferenceManager.getDefaultSharedPreferences(this);


        // A failing cipher set-up is only printed, so the screen still opens and the failure shows
        // up later, per patient.
        try {
            _cryptLib   = new CryptLib();
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e1) {
            e1.printStackTrace();
        }

        // Pushes the box's new state to every row through the adapter, which popList must already
        // have created.
        chkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkAll.isChecked()) {
                    adapter.SelectAll(true);
                } else {
                    adapter.SelectAll(false);
                }
            }
        });
        // Created on the UI thread in onCreate, so the checker runnable runs there and may touch
        // the views directly.
        handler = new Handler();

    }

    /**
     * Reads rows by position: column 0 is the local patient id and columns 1 and 2 are joined with
     * a space as the name, so a row ("12", "Ana", "Lee") becomes id "12" and name "Ana Lee". A
     * null cursor leaves the old adapter in place.
     */
    private void popList() {
        mArrayList = new ArrayList<OfflineToOnlineModel>();
        mCursor = db.synchPatients();
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    offlineToOnlineModel = new OfflineToOnlineModel();
                    // getColumnIndex(getColumnName(n)) maps back to position n, so columns are
                    // effectively read by their order in the query.
                    offlineToOnlineModel.setPatName(mCursor.getString(mCursor.getColumnIndex(mCursor.getColumnName(1))) + " " + mCursor.getString(mCursor.getColumnIndex(mCursor.getColumnName(2))));
                    offlineToOnlineModel.setPatId(mCursor.getString(mCursor.getColumnIndex(mCursor.getColumnName(0))));
                    mArrayList.add(offlineToOnlineModel);
                } while (mCursor.moveToNext());
            }
            // Closed once all rows are copied into models; the adapter works only from mArrayList.
            mCursor.close();
            // A fresh adapter each time means every tick is cleared after a refresh, such as the
            // one run from the success dialog.
            adapter = new OfflineToOnlineAdapter(OfflineToOnlineActivity.this, mArrayList);
            patLisView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == syncBtn) {
            // Requires at least one ticked row and a connection before a new ExportData task is
            // started; otherwise only an alert is shown.
            if (adapter.findCheckedList().size() <= 0) {
                AppController.showAlertDialog(OfflineToOnlineActivity.this, getResources().getString(R.string.app_name), "Please select atleast one");
            } else {
                if (Utility.CheckInternetStatus(OfflineToOnlineActivity.this)) {
                    new ExportData().execute();
                } else {
                    AppController.showNoInternetDialog(OfflineToOnlineActivity.this);
                }
            }
        }
    }

    /**
     * Runs the whole upload off the UI thread and reports through the fields mActiveStatus,
     * mNotSent and the outer noInternet_Status, since doInBackground always returns null.
     */
    private class ExportData extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        /**
         * ActiveYn from the sign-in reply; stays empty when no reply was parsed, which steers
         * onPostExecute away from the success dialog.
         */
        public String mActiveStatus="";
        // Set when the sign-in or a patient could not be sent.
        private boolean mNotSent = false;
        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            try {
                if (noInternet_Status) {
                    AppController.showNoInternetDialog(OfflineToOnlineActivity.this);
                } else {
                    // All three tests pass exactly when the upper-cased status is "TRUE", so
                    // "true" and "True" both count as active.
                    if (mActiveStatus.toUpperCase().equals("TRUE") && mActiveStatus.toUpperCase().contains("TRUE")&& mActiveStatus.toUpperCase().matches("TRUE"))
                    {
                        final AlertDialog alertDialog = new AlertDialog.Builder(OfflineToOnlineActivity.this).create();
                        alertDialog.setTitle(getResources().getString(R.string.app_name));
                        alertDialog.setMessage(getResources().getString(mNotSent ? R.string.Data_Not_Saved : R.string.Data_Saved_successfully));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Reloads the list on OK because patients sent in this run may
                                // have been deleted from the database.
                                popList();
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();

                    } else if (mNotSent) {
                        AppController.showAlertDialog(OfflineToOnlineActivity.this,getResources().getString(R.string.app_name),getResources().getString(R.string.Data_Not_Saved));
                    }else
                    {
                        AppController.showAlertDialog(OfflineToOnlineActivity.this,getResources().getString(R.string.app_name),getResources().getString(R.string.Account_Deactivted));
                    }
                }
                // Removes the temporary image folder after every outcome, provided none of the
                // dialog calls above threw first.
                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root + "/tempfolder/.nomedia");
                AppController.deleteDirectory(myDir);
            }
            catch (Exception e)
            {
                // Any failure while showing the result is reported through
                // Utility.parseErrorResponse rather than crashing the activity.
                Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(OfflineToOnlineActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.Send_Patient_Data));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
           try
           {
            // Counts patient records handled across all ticked rows, including failed ones, and
            // drives the progress bar.
            int process = 0;
            // Cleared at the start so a no-internet state from an earlier run does not carry over.
            noInternet_Status = false;

                try
                {
                    List<ExamDataModel> exm;
                    exm = new ArrayList<ExamDataModel>();
                    // Re-sends images for encounters the database lists as not yet in cloud
                    // storage; each upload is keyed by the trimmed cloud id, an underscore and the
                    // login user id, so CloudId " 45 " with user "u7" gives "45_u7".
                    exm=db.getUnSyncedEncountersToS3();

                    if(exm!=null)
                    {

                        for (int i=0;i<exm.size();i++)
                        {
                            AppController.uploadImagesToCloud(exm.get(i).RightOd_One,  exm.get(i).RightOd_Two,
                                    exm.get(i).RightOd_Three, exm.get(i).LeftOs_One,  exm.get(i).LeftOs_Two,  exm.get(i).LeftOs_Three,
                                    exm.get(i).Trearment_Image_One,   exm.get(i).Trearment_Image_Two, exm.get(i).Trearment_Image_Three,  exm.get(i).Consent_Image_One, exm.get(i).Consent_Image_Two,
                                    exm.get(i).CloudId.trim()+"_"+pref.getString("LoginUserId", ""));
                        }
                    }
                }catch (Exception ex)
                {
                    Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,ex);
                }


            String Id,orgnId;
            // The first stored client row supplies the id, organisation code and sign-in
            // credentials; an empty table throws at get(0), which the outer catch turns into
            // mNotSent.
            List<ClientDataModel> data = db.FetchAllClients();
            Id = data.get(0).Id;
            orgnId = data.get(0).OrgnCode;
            Utility  utl =new  Utility();
            if (data != null && data.size() > 0) {
                String email = data.get(0).Email.trim();
                String pwd = data.get(0).Password.trim();
                try {
                    // Only the password is URL-encoded here; the email goes through
                    // AppController.encodeUrl when the query is built.
                    pwd = URLEncoder.encode(pwd, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace(); }
                // A local URL for the sign-in request; the static field keeps the save endpoint
                // for the POSTs below.
                String URL = AppController.getRestApiUrl();
                URL = URL + "AccountUser?searchText=OL&email=" + AppController.encodeUrl(email.trim()) + "&pwd=" + pwd + "&orgCode=" + (orgnId);
                // Checked before each network step; losing the connection stops the task and
                // leaves every unsent patient on the device.
                if (!Utility.CheckInternetStatus(getApplicationContext())) {
                    noInternet_Status = true;
                    return null;
                }
                // Sign-in GET through retrieveStream, which sends the stored token or the common
                // token header.
                InputStream source = retrieveStream(URL);
                if (source != null) {
                    final Gson gson = new Gson();
                    Reader reader = new InputStreamReader(source);

                    // Gson maps the JSON reply onto ClientWebModel; a null result skips the status
                    // check and goes on with the token already stored.
                    ClientWebModel response = gson.fromJson(reader, ClientWebModel.class);
                    if (response != null) {
                        mActiveStatus = response.ActiveYn;
                        // An inactive account stops the task before anything is posted;
                        // onPostExecute then shows the deactivated message.
                        if (!mActiveStatus.toUpperCase().equals("TRUE")) {
                            return null;
                        } else {
                            // The new token is stored in preferences for the next retrieveStream
                            // call and set on AppController.header for the other requests.
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putString("Token", response.AccessToken);
                            edit.apply();
                            AppController.header = response.AccessToken;
                        }
                    }
                } else {
                    // No answer to the sign-in: nothing is sent.
                    mNotSent = true;
                    return null;
                }
            }
            List<NameValuePair> args = null;
            ArrayList<String> arr = new ArrayList<String>();
            // Ticked ids from the adapter; each one can match several pending patient records.
            arr = adapter.findCheckedList();
            // One step per ticked row, while the counter below advances per patient record.
            progressDialog.setMax(arr.size());
            for (int i = 0; i < arr.size(); i++) {
                for (PatientDataModel patient : db.FetchAllPendingPatients(arr.get(i))) {
                    try {
                        ExamDataModel examDataModel;
                        // Exam details are looked up by the local patient id, the same id later
                        // sent as Id and Client_PatientId.
                        examDataModel = db.GetExamDetails(String.valueOf(patient.getId()));
                        // Only records whose export status contains "false" are posted; the others
                        // were sent before and go straight to the update and upload steps.
                        if (patient.getExportStatus().contains("false")) {
                            args = new ArrayList<NameValuePair>();
                            // Tells the server that the name, phone and address fields are
                            // encrypted with _cryptLib; the rest are sent as stored.
                            args.add(new BasicNameValuePair("IsEncrypted", String.valueOf(true)));
                            args.add(new BasicNameValuePair("Id", encodeUrl(String.valueOf(patient.getId()))));
                            args.add(new BasicNameValuePair("FirstName", _cryptLib.encryptString(patient.getFirstName())));
                            args.add(new BasicNameValuePair("LastName", _cryptLib.encryptString(patient.getLastName())));
                            args.add(new BasicNameValuePair("DOB", (patient.getDob())));
                            args.add(new BasicNameValuePair("Age", String.valueOf(patient.getAge())));
                            args.add(new BasicNameValuePair("Email_id", encodeUrl(patient.getEmail())));
                            args.add(new BasicNameValuePair("HomePh", _cryptLib.encryptString(patient.getPhoneNo())));
                            args.add(new BasicNameValuePair("Address", _cryptLib.encryptString(patient.getAddress())));
                            args.add(new BasicNameValuePair("UniqueEmail", ("")));
                            args.add(new BasicNameValuePair("UniqueEmailPwd", ("")));

                            // The stored photo bytes are decoded to a bitmap and converted back to
                            // a string by Utility; with no photo a fixed marker string is sent
                            // instead.
                            byte[] photo = patient.getImageUrl();
                            if (photo != null) {
                                Bitmap mPhoto = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                                String picUrl = utl.ConverImagetoByteString(mPhoto);
                                args.add(new BasicNameValuePair("ProfilePic", picUrl));
                            } else
                                args.add(new BasicNameValuePair("ProfilePic", "QEBA"));
                            // Device-side patient reference; the server's reply id is stored
                            // separately by UpdatePatient.
                            args.add(new BasicNameValuePair("MobilePatientRefNo", encodeUrl(String.valueOf(patient.getPatientId()))));
                            args.add(new BasicNameValuePair("ClientId", encodeUrl((Id))));
                            args.add(new BasicNameValuePair("Client_PatientId", encodeUrl((String.valueOf(patient.getId())))));
                            args.add(new BasicNameValuePair("OrganisationId", encodeUrl((String.valueOf(orgnId)))));
                            args.add(new BasicNameValuePair("City", encodeUrl((String.valueOf(patient.getCity())))));
                            args.add(new BasicNameValuePair("State", encodeUrl((String.valueOf(patient.getState())))));
                            args.add(new BasicNameValuePair("Zip", encodeUrl((String.valueOf(patient.getZipCode())))));
                            args.add(new BasicNameValuePair("Country", encodeUrl((String.valueOf(patient.getCountry())))));
                            /*Exam details*/
                            args.add(new BasicNameValuePair("Patient_Id", encodeUrl(String.valueOf(patient.getId()))));
                            // An empty date is replaced by 01/01/1900, so "" is sent as
                            // "01/01/1900"; the same default applies to LMP and the previous-test
                            // and cytology dates below.
                            args.add(new BasicNameValuePair("Examination_date", (examDataModel.Examination_date.length() > 0 ? examDataModel.Examination_date : "01/01/1900") ));
                            args.add(new BasicNameValuePair("Cytology_Description", encodeUrl((examDataModel.Colonoscopy_Reason))));
                            args.add(new BasicNameValuePair("G_Value", encodeUrl((examDataModel.G_Value))));
                            args.add(new BasicNameValuePair("P_value", encodeUrl((examDataModel.P_value))));
                            args.add(new BasicNameValuePair("AB_value", encodeUrl((examDataModel.AB_value))));
                            args.add(new BasicNameValuePair("LMP", (examDataModel.LMP.length() > 0 ? examDataModel.LMP : "01/01/1900")));
                            args.add(new BasicNameValuePair("Pregnant", encodeUrl((examDataModel.Pregnant))));
                            args.add(new BasicNameValuePair("Menopause", encodeUrl((examDataModel.Menopause))));
                            args.add(new BasicNameValuePair("Abnormal_Bleeding", encodeUrl((examDataModel.Abnormal_Bleeding))));
                            args.add(new BasicNameValuePair("Smoker_Status", encodeUrl((examDataModel.Smoke_Status))));
                            args.add(new BasicNameValuePair("Current_Contraceptives", encodeUrl((examDataModel.Current_Contraceptives))));
                            args.add(new BasicNameValuePair("History_STD", encodeUrl((examDataModel.History_STD))));
                            args.add(new BasicNameValuePair("History_LGT", encodeUrl((examDataModel.History_LGT))));
                            args.add(new BasicNameValuePair("HIV_Status", encodeUrl((examDataModel.HIV_Status))));
                            args.add(new BasicNameValuePair("HPV_Vaccinated", encodeUrl((examDataModel.HPV_Vaccinated))));

                            getResources().getStringArray(R.array.Hpv_Results);
                            args.add(new BasicNameValuePair("HPV_Test_Result", encodeUrl((examDataModel.HPV_Test_Result))));
                            args.add(new BasicNameValuePair("VIA_PLUS", encodeUrl((examDataModel.VIA_PLUS))));

                            args.add(new BasicNameValuePair("Previous_Pap_Smear_Date", (examDataModel.Previous_Pap_Smear_Date.length() > 0 ? examDataModel.Previous_Pap_Smear_Date : "01/01/1900")));
                            args.add(new BasicNameValuePair("Previous_Pap_Result", encodeUrl((examDataModel.Previous_Pap_Result))));
                            args.add(new BasicNameValuePair("Previous_Colonoscopy_Date", (examDataModel.Previous_Colonoscopy_Date.length() > 0 ? examDataModel.Previous_Colonoscopy_Date : "01/01/1900")));
                            args.add(new BasicNameValuePair("Previous_Colonoscopy_Result", encodeUrl((examDataModel.Previous_Colonoscopy_Result))));
                            args.add(new BasicNameValuePair("Previous_Treatment_Date", (examDataModel.Previous_Treatment_Date.length()>0? examDataModel.Previous_Treatment_Date:"01/01/1900")));
                            args.add(new BasicNameValuePair("Previous_Treatment_Result", encodeUrl((examDataModel.Previous_Treatment_Result))));
                            args.add(new BasicNameValuePair("Notes", encodeUrl((examDataModel.Notes))));
                            args.add(new BasicNameValuePair("Examiner_name", encodeUrl((examDataModel.Examiner_name))));

                            args.add(new BasicNameValuePair("Colonoscopy_Exam_Satisfactory", encodeUrl((examDataModel.Colonoscopy_Exam_Satisfactory))));
                            args.add(new BasicNameValuePair("Biospy_Result", encodeUrl((examDataModel.Biospy_Result))));
                            args.add(new BasicNameValuePair("Plan_Management", encodeUrl((examDataModel.Plan_Management))));

                            args.add(new BasicNameValuePair("PatientHistory", encodeUrl((examDataModel.Patient_History))));
                            args.add(new BasicNameValuePair("OtherMedicalConditions", encodeUrl((examDataModel.Other_Medical_Conditions))));
                            args.add(new BasicNameValuePair("CurrentMedicalTreatment", encodeUrl((examDataModel.Current_Medical_Treatment))));
                            args.add(new BasicNameValuePair("Allergies", encodeUrl((examDataModel.Allergies))));
                            args.add(new BasicNameValuePair("Hep_A", encodeUrl((examDataModel.Hep_A))));
                            args.add(new BasicNameValuePair("Hep_B", encodeUrl((examDataModel.Hep_B))));

                            args.add(new BasicNameValuePair("Vaginal_Colposcopy_Exam_Findings", (encodeUrl(examDataModel.Vaginal_Colposcopy_Exam_Findings))));
                            args.add(new BasicNameValuePair("Vulva_Colposcopy_Exam_Findings", (encodeUrl(examDataModel.Vulva_Colposcopy_Exam_Findings))));
                            // Capture dates come from AppController.getImageCreateDate on each
                            // stored image file name, in the order of images one to six.
                            String  ImageOneCaptureDate= AppController.getImageCreateDate(examDataModel.Image1_FileName);
                            String ImageTwoCaptureDate = AppController.getImageCreateDate(examDataModel.Image2_FileName);
                            String ImageThreeCaptureDate = AppController.getImageCreateDate(examDataModel.Image3_FileName);
                            String ImageFourCaptureDate = AppController.getImageCreateDate(examDataModel.Image4_FileName);
                            String ImageFiveCaptureDate= AppController.getImageCreateDate(examDataModel.Image5_FileName);
                            String ImageSixCaptureDate  = AppController.getImageCreateDate(examDataModel.Image6_FileName);
                            args.add(new BasicNameValuePair("ImageOneCaptureDate", ImageOneCaptureDate));
                            args.add(new BasicNameValuePair("ImageTwoCaptureDate", ImageTwoCaptureDate));
                            args.add(new BasicNameValuePair("ImageThreeCaptureDate", ImageThreeCaptureDate));
                            args.add(new BasicNameValuePair("ImageFourCaptureDate", ImageFourCaptureDate));
                            args.add(new BasicNameValuePair("ImageFiveCaptureDate", ImageFiveCaptureDate));
                            args.add(new BasicNameValuePair("ImageSixCaptureDate", ImageSixCaptureDate));
                            // The device's UTC zone name lets the server interpret the local dates
                            // above.
                            String  timeZoneName=AppController.GetUtcZone();
                            args.add(new BasicNameValuePair("SourceTimezone", timeZoneName));

                            getResources().getStringArray(R.array.Provisional_Diagnosis);
                            args.add(new BasicNameValuePair("Provisional_Diagnosis",encodeUrl(examDataModel.Provisional_Diagnosis)));
                            args.add(new BasicNameValuePair("Vaccination_Used",encodeUrl(examDataModel.Vaccination_Used)));

                            // Same handling as the profile photo: convert stored bytes, or send
                            // the fixed marker when there are none.
                            photo = (examDataModel.Biospy_Locations_Image);
                            if (photo != null) {
                                Bitmap mPhoto = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                                String picUrl = utl.ConverImagetoByteString(mPhoto);
                                args.add(new BasicNameValuePair("Biospy_Locations_Image",picUrl));
                            } else
                                args.add(new BasicNameValuePair("Biospy_Locations_Image","QEBA"));

                            // Exam images are uploaded to cloud storage separately; only empty placeholders are sent here
                            photo = (examDataModel.RightOd_One);
                            // Each image key appears only when the local image exists, and then
                            // with a null value, while the bytes go through uploadImagesToCloud
                            // after the post.
                            if (photo != null) {
                                BitmapFactory.decodeByteArray(photo, 0, photo.length);
                                args.add(new BasicNameValuePair("RightOd_One",null));
                            }
                            photo = (examDataModel.RightOd_Two);
                            if (photo != null) {
                                BitmapFactory.decodeByteArray(photo, 0, photo.length);
                                args.add(new BasicNameValuePair("RightOd_Two",null));
                            }
                            photo = (examDataModel.RightOd_Three);
                            if (photo != null) {
                                BitmapFactory.decodeByteArray(photo, 0, photo.length);
                                args.add(new BasicNameValuePair("RightOd_Three",null));
                            }
                            photo = (examDataModel.LeftOs_One);
                            if (photo != null) {
                                BitmapFactory.decodeByteArray(photo, 0, photo.length);
                                args.add(new BasicNameValuePair("LeftOs_One", null));
                            }
                            photo = (examDataModel.LeftOs_Two);
                            if (photo != null) {
                                BitmapFactory.decodeByteArray(photo, 0, photo.length);
                                args.add(new BasicNameValuePair("LeftOs_Two",null));
                            }
                            photo = (examDataModel.LeftOs_Three);
                            if (photo != null) {
                                BitmapFactory.decodeByteArray(photo, 0, photo.length);
                                args.add(new BasicNameValuePair("LeftOs_Three", null));
                            }
                            // Swede score parts are turned to text with String.valueOf before
                            // being added.
                            args.add(new BasicNameValuePair("Margins", encodeUrl(String.valueOf(examDataModel.Margins))));
                            args.add(new BasicNameValuePair("Vessels", encodeUrl((String.valueOf(examDataModel.Vessels)))));
                            args.add(new BasicNameValuePair("Lesions", encodeUrl((String.valueOf(examDataModel.Lesions)))));
                            args.add(new BasicNameValuePair("Iodine", encodeUrl((String.valueOf(examDataModel.Iodine)))));
                            args.add(new BasicNameValuePair("Aceto_Uptake", encodeUrl((String.valueOf(examDataModel.Aceto_Uptake)))));
                            args.add(new BasicNameValuePair("Total_Swede_Score", encodeUrl(examDataModel.Total_Swede_Score)));
                            args.add(new BasicNameValuePair("Encounter_CreatedDate", examDataModel.Encounter_CreatedDate));

                            args.add(new BasicNameValuePair("Cytology_Year", (examDataModel.CytologyYear.length() > 0 ? examDataModel.CytologyYear : "01/01/1900")));
                            args.add(new BasicNameValuePair("CervixColposcopyExamFindings", encodeUrl((examDataModel.CervixColposcopyExamFindings))));

                            // Marks the source as the offline sync, with device details appended
                            // directly after the text.
                            args.add(new BasicNameValuePair("Mode", "Android Offline" + Utility.getDeviceDetails()));
                            args.add(new BasicNameValuePair("TypeOfTreatment", examDataModel.Treatment));
                            args.add(new BasicNameValuePair("TreamentImagesCommnets", examDataModel.TreatmentComments));

                            String  TreamentImageOneCaptureDate= AppController.getImageCreateDate(examDataModel.Trearment_Image_One_FileName);
                            String  TreamentImageTwoCaptureDate = AppController.getImageCreateDate(examDataModel.Trearment_Image_Two_FileName);
                            String  TreamentImageThreeCaptureDate= AppController.getImageCreateDate(examDataModel.Trearment_Image_Three_FileName);
                            args.add(new BasicNameValuePair("TreamentImageOneCaptureDate", TreamentImageOneCaptureDate));
                            args.add(new BasicNameValuePair("TreamentImageTwoCaptureDate", TreamentImageTwoCaptureDate));
                            args.add(new BasicNameValuePair("TreamentImageThreeCaptureDate", TreamentImageThreeCaptureDate));
                            args.add(new BasicNameValuePair("Histopathologyresult", examDataModel.Histopathology_Result));

                            args.add(new BasicNameValuePair("IsExplained",encodeUrl(examDataModel.ExamExplainToPatientStatus)));
                            args.add(new BasicNameValuePair("IsSamplesCollected",encodeUrl(examDataModel.MedSampleCollectionStatus)));
                            args.add(new BasicNameValuePair("ForensicLabData",encodeUrl(examDataModel.ForensicLabExmStatus)));
                            args.add(new BasicNameValuePair("Imageidenmark1CaptureDate", examDataModel.Consent_Image_One_FileName));
                            args.add(new BasicNameValuePair("Imageidenmark2CaptureDate", examDataModel.Consent_Image_Two_FileName));
                            args.add(new BasicNameValuePair("ConsentSignImageCaptureDate",examDataModel.Consent_VictimSign_Date));

                            // The consent signature is sent as Base64 with DEFAULT flags, and the
                            // key is added only when a signature exists.
                            if(examDataModel.consentSign!=null)
                                args.add(new BasicNameValuePair("ImageconsentsignData",android.util.Base64.encodeToString(examDataModel.consentSign, android.util.Base64.DEFAULT)));

                            // Checked just before each POST, so patients already sent keep their
                            // results and the rest stay on the device.
                            if (!Utility.CheckInternetStatus(getApplicationContext())) {
                                noInternet_Status = true;
                                return null;

                            }

                            // Reset so that a response code from an earlier request is not read as
                            // this POST's result.
                            AppController.HttpResponeCode=0;
                            // Quotes are stripped and the reply split on "_": a reply "987_abc" in
                            // quotes becomes resp "987_abc" and patientId "987"; resp is later
                            // stored as the cloud id and used in the image upload key.
                            resp = JSONHttpClient.POST(URL, args);
                            resp = resp.replaceAll("\"", "");
                            resp.split("_");
                            String[] temp = resp.split("_");
                            if (temp.length > 0)
                                patientId = temp[0];
                            else
                                patientId = resp;
                        } else {
                            // Sent before: its own cloud id and the server's acceptance of it then
                            // carry on, not the reply and status of the patient before.
                            patientId = String.valueOf(patient.getPatientId());
                            resp = examDataModel.CloudId;
                            AppController.HttpResponeCode = HttpStatus.SC_OK;
                        }
                        // A reply whose first part is not a number throws here, which the
                        // per-patient catch records as not sent.
                        int HttpResponse=Integer.parseInt(patientId);
                        // A zero or negative id leaves the patient untouched on the device without
                        // marking the run as failed.
                        if (HttpResponse > 0) {
                            // Records the server's id against the patient before any image upload,
                            // so it is kept even if a later step fails.
                            db.UpdatePatient(examDataModel.Patient_Id, HttpResponse);
                            // The cloud id is saved only when the request reported HTTP 200,
                            // either from this POST or set directly for an earlier-sent patient.
                            if(AppController.HttpResponeCode==200)
                            {  db.UpdateCloudidToEncounterTable(resp,patient.getId());}
                            // Images are uploaded under the cloud id joined to the login user id,
                            // in the same shape as the first pass above.
                            if(HttpResponse>0)
                                AppController.uploadImagesToCloud(examDataModel.RightOd_One,  examDataModel.RightOd_Two,
                                        examDataModel.RightOd_Three, examDataModel.LeftOs_One,  examDataModel.LeftOs_Two,  examDataModel.LeftOs_Three,
                                        examDataModel.Trearment_Image_One,  examDataModel.Trearment_Image_Two, examDataModel.Trearment_Image_Three,  examDataModel.Consent_Image_One, examDataModel.Consent_Image_Two,
                                        resp+"_"+pref.getString("LoginUserId", ""));
                            long New_Patient_Id = patient.getId();
                            try {
                                // The local record is deleted only if the device is still online,
                                // the request reported 200 and AppController counted no image
                                // upload errors; otherwise it stays listed for another sync.
                                if (Utility.CheckInternetStatus(OfflineToOnlineActivity.this) && AppController.HttpResponeCode == 200 && AppController.isS3UploadingerrorCount < 1 ) {
                                    db.DeletePatient(New_Patient_Id);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,e);
                            }
                        }
                    } catch (Exception e) {
                        // This patient stays on the device and the rest are still sent.
                        mNotSent = true;
                        Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,e);
                    }
                    // Advances even when the patient failed, so the bar shows work done rather
                    // than successes.
                    process++;
                    progressDialog.setProgress(process);
                }
            }
           } catch (Exception e) {
            mNotSent = true;
            Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,e);
        }
           // The result is always null; onPostExecute reads the task's fields instead.
           return null;
        }
    }


    /**
     * Sends a GET and returns the open response body, or null on a non-200 status or an
     * IOException; the caller treats null as no answer.
     */
    private InputStream retrieveStream(String url) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet getRequest = new HttpGet(url);
        InputStream content = null;
        // Query string carries the password, so it is left out of log messages
        String loggedUrl = url.split("\\?")[0];
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Without a stored or non-empty Token the request carries a common token header;
            // otherwise it carries the Access_Token header, which is also copied to
            // AppController.header.
            if (!preferences.contains("Token")) {

                getRequest.setHeader("Common_Token", "COMMON_TOKEN_PLACEHOLDER");
            } else if (preferences.getString("Token", "").isEmpty()) {
                getRequest.setHeader("Common_Token", "COMMON_TOKEN_PLACEHOLDER");
            } else {
                String token = preferences.getString("Token", "");
                AppController.header = token;
                getRequest.setHeader("Access_Token", token);


            }

            // Runs synchronously, so this method may only be called from a background thread such
            // as doInBackground.
            HttpResponse getResponse = client.execute(getRequest);
            final int statusCode = getResponse.getStatusLine().getStatusCode();

            // Any status other than 200 is logged with the bare address and returns null, which
            // doInBackground counts as not sent.
            if (statusCode != HttpStatus.SC_OK) {
                Log.w(getClass().getSimpleName(),
                        "Error " + statusCode + " for URL " + loggedUrl);
                return null;
            }

            HttpEntity getResponseEntity = getResponse.getEntity();
            content = getResponseEntity.getContent();
        } catch (IOException e) {
            // Aborting releases the request; content is still null, so the caller gets null.
            getRequest.abort();
            Log.w(getClass().getSimpleName(), "Error for URL " + loggedUrl,
                    e);
        }
        return content;
    }

    // Values are sent as they are, without URL encoding
    private String encodeUrl(String url) {
        return url;
    }


    /**
     * Every 500 ms compares the adapter's checked-state string with the select-all box. The task
     * reposts itself first, so an exception in the body, such as a null adapter, is printed and
     * the loop keeps going.
     */
    public void countDownStart() {
        runnable = new Runnable() {
            public void run() {
                handler.postDelayed(this, 500);
                try {
                    String mCheckValues = adapter.findChecked();
                    // The second test holds for any string, so the result turns on whether any row
                    // reports "false", which clears the box.
                    if (mCheckValues.contains("false") && mCheckValues.contains("")) {
                        chkAll.setChecked(false);
                    } else {
                        // With no unticked rows the box is ticked when rows are shown; with no
                        // rows the loop stops itself and the box is cleared.
                        if (patLisView.getChildCount() > 0) {
                            chkAll.setChecked(true);
                        } else {
                            // Once stopped here, the checker starts again only when onResume posts
                            // it.
                            handler.removeCallbacks(runnable);
                            chkAll.setChecked(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.postDelayed(runnable, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable); //stop handler when activity not visible
    }
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable); //stop handler when activity not visible
    }

    @Override
    public void onBackPressed() {
        // Leaves this screen for the online home screen instead of returning to whatever screen
        // started it.
        finish();
        Intent intent = new Intent(OfflineToOnlineActivity.this,
                OnlineHomeActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Restarts the checker after one second, since onPause removed it.
        handler.postDelayed(runnable, 1000);
    }
}
