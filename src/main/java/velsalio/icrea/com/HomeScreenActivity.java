/*
 * Shows the home screen as a six-tile grid and sends pending patient records to a server. Each
 * tile position opens another screen, starts an export, or closes the screen. The count of
 * unexported records comes from the local database in onCreate and again in onResume. It drives
 * both the adapter's badge and whether the sync tile may start ExportData. ExportData reads the
 * client row and every pending patient in the background, builds one form per patient from the
 * patient and exam records, and posts it to the Patient endpoint. An accepted patient is deleted
 * locally and its exam images are uploaded, and a dialog then reports whether any patient failed.
 */
package velsalio.icrea.com;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import velsalio.icrea.com.VolleyLibrary.AppController;
import velsalio.icrea.com.model.ClientDataModel;
import velsalio.icrea.com.model.ExamDataModel;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Home activity that owns the grid, the database helper and the shared pending count used by the
 * click handler, onResume and the export task.
 */
public class HomeScreenActivity extends FragmentActivity {

    private GridView gridView;
    private GridviewAdapter mAdapter;
    /**
     * Tile labels built by prepareList; index i here pairs with icon i in listFlag and with case i
     * in the grid click switch.
     */
    private ArrayList<String> listCountry;
    private ArrayList<Integer> listFlag;
    /**
     * Reused by every tile that opens another screen; it only lives for the duration of one click.
     */
    Intent myIntent;
    Button _txtLogout;
    DatabaseHelper db;
    /**
     * URL is the REST base from AppController with "Patient" appended in onCreate, and ExportData
     * posts each patient form to it.
     */
    String REST_SERVICE_URL,URL;
    /**
     * Pending record count, read from the database in onCreate and onResume; the sync tile checks
     * it before exporting, and an export by itself does not reread it.
     */
    int count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        // AppController keeps a static reference to this activity, set before any other setup step
        // runs.
        AppController.currentActivity = this;
        db=new DatabaseHelper(getApplicationContext());
         // This first read only decides whether the pending-count toast is shown.
         count = db.getUnExportRecordsCount();
        REST_SERVICE_URL=AppController.getRestApiUrl();
        URL=REST_SERVICE_URL+"Patient";
        if(count>0)
        {
          Utility.showToastMessage(getApplicationContext(),"Total Pending Records :"+String.valueOf(count));
        }

        // The label and icon lists must exist before the adapter is built, because the adapter
        // gets both lists.
        prepareList();
        // The adapter gets its own fresh read; its flag is true exactly when this count is above
        // zero, e.g. 3 pending records give true and 3, and none give false and 0.
        count = db.getUnExportRecordsCount();
        mAdapter = new GridviewAdapter(this, listCountry, listFlag,(count>0)?true:false,count);
        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setAdapter(mAdapter);
        _txtLogout = (Button) findViewById(R.id.txtLogout);
        // Logging out opens the login screen and finishes this activity, so Back from the login
        // screen does not return here.
        _txtLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myint = new Intent(HomeScreenActivity.this, LoginActivity.class);
                startActivity(myint);
                finish();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions follow the order in prepareList: 0 new exam, 1 search, 2 references
                // (opens AboutUs), 3 sync, 4 feedback, 5 exit; any other position does nothing.
                switch (position) {
                    case 0:
                        myIntent = new Intent(HomeScreenActivity.this,
                                AddExam.class);
                        startActivity(myIntent);
                        break;
                    case 1:
                        myIntent = new Intent(HomeScreenActivity.this,
                                search_patient.class);
                        startActivity(myIntent);
                        break;
                    case 2:
                        myIntent = new Intent(HomeScreenActivity.this,
                                AboutUs.class);
                        startActivity(myIntent);
                        break;
                    case 3:
                        // The export only starts when the last read count is above zero and a
                        // connection is present; otherwise a dialog explains why nothing happens.
                        if(count>0) {
                            if (Utility.CheckInternetStatus(getApplicationContext())) {
                                new ExportData().execute();
                            } else {
                                MessageBox(getResources().getString(R.string.no_internet), getResources().getString(R.string.no_internet_title));

                            }
                        }
                        else {
                            // With no pending records the dialog uses a fixed title rather than a
                            // string resource.
                            MessageBox(getResources().getString(R.string.No_Records), "Gynocular T2D");

                        }
                        break;
                    case 4:
                        // Feedback needs a connection before its screen opens; without one the
                        // no-internet dialog is shown instead.
                        if(Utility.CheckInternetStatus(getApplicationContext()))
                        {
                            myIntent = new Intent(HomeScreenActivity.this, FeedbackActivity.class);
                            startActivity(myIntent);
                        }
                        else {
                            MessageBox(getResources().getString(R.string.no_internet),getResources().getString(R.string.no_internet_title));
                        }
                        break;
                    case 5:
                        // Exit simply finishes this activity.
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });

    }
    @Override
    public void onResume(){
        super.onResume();
        // The count is refreshed on every return to this screen, and the adapter with it, so a
        // count of zero hides the tile's count.
        count=db.getUnExportRecordsCount();
        mAdapter.setRowCount(count);
        mAdapter.notifyDataSetChanged();
    }
    /**
     * Builds a dialog that cannot be dismissed by Back or an outside touch, so its single Ok
     * button, which cancels it, is the only way to close it.
     */
    void MessageBox(String messsage,String title) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(messsage);
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }

        });
        android.app.AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.show();
    }
    /**
     * Fills the two parallel lists; their order fixes the grid positions handled in the click
     * switch, so adding a tile means adding a label, an icon and a case at the same index.
     */
    public void prepareList() {
        listCountry = new ArrayList<String>();
        listCountry.add(getResources().getString(R.string.New_Exam));
        listCountry.add(getResources().getString(R.string.Search));
        listCountry.add(getResources().getString(R.string.References));
        listCountry.add(getResources().getString(R.string.Sync_Data));
        listCountry.add(getResources().getString(R.string.title_activity_feedback));
        listCountry.add(getResources().getString(R.string.Exit));

        listFlag = new ArrayList<Integer>();
        listFlag.add(R.drawable.exam);
        listFlag.add(R.drawable.list);
        listFlag.add(R.drawable.references);
        listFlag.add(R.drawable.sync);
        listFlag.add(R.drawable.feedback);
        listFlag.add(R.drawable.exit);

    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_screen, menu);
        return true;
    }

    /**
     * The settings item asks for logout confirmation; "Yes" only finishes this activity and,
     * unlike the logout button, opens no login screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("Are you sure, do you want to Logout?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DatabaseHelper db = new DatabaseHelper(getApplicationContext()); //Device Database
                    finish();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }

            });
            android.app.AlertDialog alert = builder.create();
            alert.show();
        }

        // The superclass result is returned for every item, including the settings item after its
        // dialog is shown.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Background export of pending patients; it takes no arguments and returns null when every
     * patient went through, or a non-null marker when one failed.
     */
    private class ExportData extends AsyncTask<String, String, String> {
        /**
         * Created in onPreExecute, given its maximum in doInBackground, advanced once per patient,
         * and dismissed in onPostExecute.
         */
        private ProgressDialog progressDialog;
        @Override
        protected void onPostExecute(String s) {
            // The saved message is shown when every patient was sent; a patient that failed is
            // reported instead, and stays on the device.
            progressDialog.dismiss();
            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
                    HomeScreenActivity.this);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(s == null ? R.string.Data_Saved_successfully : R.string.Data_Not_Saved));
            builder.setNegativeButton(getResources().getString(R.string.Ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }

                    });
            android.app.AlertDialog alert = builder.create();
            alert.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A horizontal bar starting at zero that cannot be cancelled, so the user cannot close
            // it while patients are being sent.
            progressDialog = new ProgressDialog(HomeScreenActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.Send_Patient_Data));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Counts patients handled, whether sent or failed, so the bar ends at its maximum.
            int process = 0;
            // Stays null unless a catch block sets it; onPostExecute picks its message from this
            // value.
            String failed = null;
            // The six exam image bitmaps are declared outside the loop so the upload step after
            // the server reply can reach them.
            Bitmap image1 = null, image2 = null, image3 = null;
            Bitmap image4 = null, image5 = null, image6 = null;
            try {
                // The first client row supplies the client and organisation ids used for every
                // patient; an empty list makes get(0) throw, the outer catch sets failed, and no
                // patient is sent.
                List<ClientDataModel> data = db.FetchAllClients();
                String clientId = data.get(0).Id;
                String orgnId=data.get(0).OrgnCode;
                Utility utl= new Utility();
                // Pending patients are fetched with an empty argument; each one is sent in its own
                // try block.
                List<PatientDataModel> patients = db.FetchAllPendingPatients(""); //get pending records to save on server
                // These hold the mail id and password across the whole run and are only
                // overwritten when a mail reply supplies them.
                String uniqEmailId="",uniqEmailPwd="";
                // Bar maximum equals the number of pending patients, e.g. 4 patients give a bar
                // from 0 to 4.
                progressDialog.setMax(patients.size());
                for (PatientDataModel patient : patients) {
                    try {
                        // A patient sends only its own images: none carry over from the one before.
                        image1 = image2 = image3 = image4 = image5 = image6 = null;
                        List<NameValuePair> args = new ArrayList<NameValuePair>();
                        args.add(new BasicNameValuePair("Id",String.valueOf(patient.getId())));
                        args.add(new BasicNameValuePair("FirstName",patient.getFirstName()));
                        args.add(new BasicNameValuePair("LastName",patient.getLastName()));
                        args.add(new BasicNameValuePair("DOB",patient.getDob()));
                        args.add(new BasicNameValuePair("Email_id",patient.getEmail()));
                        args.add(new BasicNameValuePair("Phone_number",patient.getPhoneNo()));
                        args.add(new BasicNameValuePair("Address",patient.getAddress()));

                        // String.valueOf turns a null id into the text "null", which is not empty,
                        // so only an empty or blank stored id starts mail creation.
                        if(String.valueOf(patient.getUniqueEmailId()).trim().length()==0){
                        //Log in to the mail service to create a mailbox for the patient
                        String REST_SERVICE_URL="https://www.mail-service.example/ServiceAPI/Api/MailService/Login";
                        // Each patient without a unique email makes its own login call; the login
                        // reply is not kept between patients.
                        List<NameValuePair> mailargs1 = new ArrayList<NameValuePair>();
                        mailargs1.add(new BasicNameValuePair("UserName", "sample_user"));
                        mailargs1.add(new BasicNameValuePair("Password", "YOUR_PASSWORD"));
                        JSONHttpClient cl=new JSONHttpClient();
                        String response=cl.PostData(REST_SERVICE_URL, mailargs1,"");

                        // The reply must be longer than nine characters before it is cut.
                        if(response!=null && response.toString().length()>9){
                        // The cut drops the first nine characters and the last one, e.g. a
                        // 12-character reply keeps characters 9 and 10.
                        String instances = response.substring(9,response.length()-1);
                        // A 10-character login reply cuts to empty text; then no UniqueEmail or
                        // UniqueEmailPwd pair is added for this patient.
                        if(!"".equals(instances)){
                        List<NameValuePair> mailargs = new ArrayList<NameValuePair>();
                        REST_SERVICE_URL = "https://www.mail-service.example/ServiceAPI/Api/MailService/CreateMail";
                        mailargs.add(new BasicNameValuePair("FirstName", patient.getFirstName().toString()));
                        mailargs.add(new BasicNameValuePair("LastName", patient.getLastName().toString()));
                        mailargs.add(new BasicNameValuePair("DateofBirth", patient.getDob().toString()));
                        mailargs.add(new BasicNameValuePair("Gender", "F"));
                        cl=new JSONHttpClient();
                        // The cut text from the login reply is passed as the third argument of the
                        // create call.
                        response = cl.PostData(REST_SERVICE_URL, mailargs, instances);
                        // The create reply is cut the same way, and a null or short reply becomes
                        // empty text.
                        instances = (response != null && response.length() > 9) ? response.substring(9, response.length() - 1) : "";
                        // Empty text or a reply containing that phrase adds no unique email pairs
                        // for this patient.
                        if(!"".equals(instances) && !instances.contains("Invalid dateofbirth to send")){
                        // The reply splits on commas: the first part becomes the id and the second
                        // the password, e.g. "a,b" gives id a and password b.
                        String[] resp = instances.split(",");
                        if(resp!=null && resp.length>0){
                           if(resp[0]!=null)
                               uniqEmailId = resp[0];
                            if(resp.length>1 && resp[1]!=null)
                               uniqEmailPwd=resp[1];}

                            args.add(new BasicNameValuePair("UniqueEmail",uniqEmailId));
                            args.add(new BasicNameValuePair("UniqueEmailPwd",uniqEmailPwd));

                         }}}
                        else
                        {
                            // This covers a login reply that is null or too short to cut. The
                            // patient's stored unique email values are sent unchanged.
                            args.add(new BasicNameValuePair("UniqueEmail", String.valueOf(patient.getUniqueEmailId())));
                            args.add(new BasicNameValuePair("UniqueEmailPwd", String.valueOf(patient.getUniqueEmailPwd())));
                        }}
                        else{
                            // With an id already stored, the stored values are sent; a null
                            // password is sent as the text "null".
                            args.add(new BasicNameValuePair("UniqueEmail",String.valueOf(patient.getUniqueEmailId())));
                            args.add(new BasicNameValuePair("UniqueEmailPwd", String.valueOf(patient.getUniqueEmailPwd())));
                        }
                        // The profile photo bytes are decoded and re-encoded by Utility; without a
                        // photo a fixed text value is sent in its place.
                        byte[] photo=patient.getImageUrl();
                        if(photo!=null){
                            Bitmap mPhoto=BitmapFactory.decodeByteArray(photo, 0,photo.length);
                            String picUrl = utl.ConverImagetoByteString(mPhoto);
                            args.add(new BasicNameValuePair("ProfilePic",picUrl));
                        }
                        else
                            args.add(new BasicNameValuePair("ProfilePic","QEBA"));


                        // Id, Client_PatientId and Patient_Id all carry the local id, while
                        // MobilePatientRefNo carries the patient's own reference number.
                        args.add(new BasicNameValuePair("MobilePatientRefNo",String.valueOf(patient.getPatientId())));
                        args.add(new BasicNameValuePair("ClientId",clientId));
                        args.add(new BasicNameValuePair("Client_PatientId",String.valueOf(patient.getId())));
                        args.add(new BasicNameValuePair("OrganisationId",String.valueOf(orgnId)));

                        args.add(new BasicNameValuePair("City",String.valueOf(patient.getCity())));
                        args.add(new BasicNameValuePair("State",String.valueOf(patient.getState())));
                        args.add(new BasicNameValuePair("Zip",String.valueOf(patient.getZipCode())));
                        args.add(new BasicNameValuePair("Country",String.valueOf(patient.getCountry())));
                        // The exam is looked up by the local patient id; the reads below assume a
                        // model with non-null fields, and a null there throws and skips this
                        // patient.
                        ExamDataModel examDataModel=db.GetExamDetails(String.valueOf(patient.getId()));
                                //Exams section
                        args.add(new BasicNameValuePair("Patient_Id",String.valueOf(patient.getId())));
                        // An empty date is sent as 01/01/1900; LMP and the previous pap,
                        // colonoscopy and treatment dates follow the same rule.
                        args.add(new BasicNameValuePair("Examination_date",( examDataModel.Examination_date.length()>0)? examDataModel.Examination_date :"01/01/1900"));
                        args.add(new BasicNameValuePair("Colonoscopy_Reason",examDataModel.Colonoscopy_Reason));
                        args.add(new BasicNameValuePair("G_Value",examDataModel.G_Value));
                        args.add(new BasicNameValuePair("P_value",examDataModel.P_value));
                        args.add(new BasicNameValuePair("AB_value",examDataModel.AB_value));
                        args.add(new BasicNameValuePair("LMP", (examDataModel.LMP.length()>0)? examDataModel.LMP :"01/01/1900"));
                        args.add(new BasicNameValuePair("Pregnant",examDataModel.Pregnant ));
                        args.add(new BasicNameValuePair("Menopause",examDataModel.Menopause));
                        args.add(new BasicNameValuePair("Abnormal_Bleeding",examDataModel.Abnormal_Bleeding));
                        args.add(new BasicNameValuePair("Smoker_Status",examDataModel.Smoke_Status));
                        args.add(new BasicNameValuePair("Current_Contraceptives",examDataModel.Current_Contraceptives));
                        args.add(new BasicNameValuePair("History_STD", examDataModel.History_STD));
                        args.add(new BasicNameValuePair("History_LGT", examDataModel.History_LGT));
                        args.add(new BasicNameValuePair("HIV_Status", examDataModel.HIV_Status));
                        args.add(new BasicNameValuePair("HPV_Vaccinated", examDataModel.HPV_Vaccinated));
                        String[] hpvArray = getResources().getStringArray(R.array.Hpv_Results);
                        // The HPV result is stored as an index into the Hpv_Results array, and the
                        // array text is what gets sent. A value that is not a number, or is out of
                        // range, throws, and this patient is not sent.
                        args.add(new BasicNameValuePair("HPV_Test_Result",hpvArray[Integer.parseInt(examDataModel.HPV_Test_Result)]));
                        args.add(new BasicNameValuePair("VIA_PLUS", examDataModel.VIA_PLUS));
                        args.add(new BasicNameValuePair("Previous_Pap_Smear_Date", (examDataModel.Previous_Pap_Smear_Date.toString().length()>0)?examDataModel.Previous_Pap_Smear_Date:"01/01/1900"));
                        args.add(new BasicNameValuePair("Previous_Pap_Result", examDataModel.Previous_Pap_Result));
                        args.add(new BasicNameValuePair("Previous_Colonoscopy_Date",(examDataModel.Previous_Colonoscopy_Date.length()>0)? examDataModel.Previous_Colonoscopy_Date :"01/01/1900"));
                        args.add(new BasicNameValuePair("Previous_Colonoscopy_Result", examDataModel.Previous_Colonoscopy_Result));
                        args.add(new BasicNameValuePair("Previous_Treatment_Date",(examDataModel.Previous_Treatment_Date.length()>0)?examDataModel.Previous_Treatment_Date:"01/01/1900"));
                        args.add(new BasicNameValuePair("Previous_Treatment_Result", examDataModel.Previous_Treatment_Result));
                        args.add(new BasicNameValuePair("Notes", examDataModel.Notes));
                        args.add(new BasicNameValuePair("Examiner_name",examDataModel.Examiner_name));
                        args.add(new BasicNameValuePair("Colonoscopy_Exam_Satisfactory", examDataModel.Colonoscopy_Exam_Satisfactory));
                        args.add(new BasicNameValuePair("Biospy_Result", examDataModel.Biospy_Result));
                        args.add(new BasicNameValuePair("Plan_Management", examDataModel.Plan_Management));
                        args.add(new BasicNameValuePair("PatientHistory", examDataModel.Patient_History));
                        args.add(new BasicNameValuePair("OtherMedicalConditions",examDataModel.Other_Medical_Conditions));
                        args.add(new BasicNameValuePair("CurrentMedicalTreatment",examDataModel.Current_Medical_Treatment));
                        args.add(new BasicNameValuePair("Allergies", examDataModel.Allergies));
                        args.add(new BasicNameValuePair("Hep_A", examDataModel.Hep_A));
                        args.add(new BasicNameValuePair("Hep_B", examDataModel.Hep_B));
                        args.add(new BasicNameValuePair("Vaginal_Colposcopy_Exam_Findings",examDataModel.Vaginal_Colposcopy_Exam_Findings));
                        args.add(new BasicNameValuePair("Vulva_Colposcopy_Exam_Findings", examDataModel.Vulva_Colposcopy_Exam_Findings));
                        // The provisional diagnosis is sent as text from its array, indexed by the
                        // stored value, with the same rule as the HPV result.
                        String[] pdArray = getResources().getStringArray(R.array.Provisional_Diagnosis);
                        args.add(new BasicNameValuePair("Provisional_Diagnosis",pdArray[Integer.parseInt(examDataModel.Provisional_Diagnosis)]));
                        args.add(new BasicNameValuePair("Vaccination_Used",examDataModel.Vaccination_Used));


                        // The biopsy locations image follows the same decode, encode and
                        // fixed-text rule as the profile photo.
                        photo=examDataModel.Biospy_Locations_Image;
                        if(photo!=null){
                            Bitmap mPhoto=BitmapFactory.decodeByteArray(photo, 0,photo.length);
                            String picUrl = utl.ConverImagetoByteString(mPhoto);
                            args.add(new BasicNameValuePair("Biospy_Locations_Image",picUrl));
                        }
                        else
                            args.add(new BasicNameValuePair("Biospy_Locations_Image","QEBA"));
                        // Each of the six exam images that has bytes is decoded and kept for
                        // upload after the server reply; the form only gets a pair with its name
                        // and a null value. For example, with only RightOd_One and LeftOs_Two
                        // present, two such pairs are added and at most two uploads follow.
                        photo = examDataModel.RightOd_One;
                        if (photo != null) {
                            image1 = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                            args.add(new BasicNameValuePair("RightOd_One", null));
                        }
                        photo = examDataModel.RightOd_Two;
                        if (photo != null) {
                            image2 = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                            args.add(new BasicNameValuePair("RightOd_Two", null));
                        }
                        photo = examDataModel.RightOd_Three;
                        if (photo != null) {
                            image3 = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                            args.add(new BasicNameValuePair("RightOd_Three", null));
                        }
                        photo = examDataModel.LeftOs_One;
                        if (photo != null) {
                            image4 = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                            args.add(new BasicNameValuePair("LeftOs_One", null));
                        }
                        photo = examDataModel.LeftOs_Two;
                        if (photo != null) {
                            image5 = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                            args.add(new BasicNameValuePair("LeftOs_Two", null));
                        }
                        photo = examDataModel.LeftOs_Three;
                        if (photo != null) {
                            image6 = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                            args.add(new BasicNameValuePair("LeftOs_Three", null));
                        }
                        // These fields go through String.valueOf, so a null value is sent as the
                        // text "null".
                        args.add(new BasicNameValuePair("Margins",String.valueOf(examDataModel.Margins)));
                        args.add(new BasicNameValuePair("Vessels", String.valueOf(examDataModel.Vessels)));
                        args.add(new BasicNameValuePair("Lesions", String.valueOf(examDataModel.Lesions)));
                        args.add(new BasicNameValuePair("Iodine",String.valueOf(examDataModel.Iodine)));
                        args.add(new BasicNameValuePair("Aceto_Uptake", String.valueOf(examDataModel.Aceto_Uptake)));
                        args.add(new BasicNameValuePair("Total_Swede_Score",examDataModel.Total_Swede_Score));
                        args.add(new BasicNameValuePair("Encounter_CreatedDate",examDataModel.Encounter_CreatedDate));
                        args.add(new BasicNameValuePair("Cytology_Year",examDataModel.CytologyYear));
                        JSONHttpClient cl=new JSONHttpClient();
                        // The POST result must parse as an integer. A positive value means the server
                        // accepted the patient, and that value is used as the key for the image
                        // uploads below. A result that is not a number throws. The catch below then
                        // keeps this patient on the device, and the remaining patients are still sent.
                        int HttpResponse = Integer.parseInt(cl.POST(URL, args));
                        if (HttpResponse > 0) //Save Successfully on Server
                        {
                            // The patient is deleted locally before its images are uploaded; a
                            // failed delete is only logged, the patient stays in the local
                            // database, and the uploads still run.
                            long New_Patient_Id=patient.getId();
                            try {
                                db.DeletePatient(New_Patient_Id);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            // An image is uploaded only when it was decoded and its file name is
                            // not the empty string; a null file name still passes this test. Each
                            // upload is keyed by the server reply as text, e.g. 42 becomes "42".
                            if((image1!=null) && !"".equals(examDataModel.Image1_FileName)) {
                                AppController.moveImagestoServer(image1, examDataModel.Image1_FileName, String.valueOf(HttpResponse));
                            }
                            if((image2!=null) && !"".equals(examDataModel.Image2_FileName)){
                                AppController.moveImagestoServer(image2, examDataModel.Image2_FileName, String.valueOf(HttpResponse));
                            }
                            if((image3!=null) && !"".equals(examDataModel.Image3_FileName)){
                                AppController.moveImagestoServer(image3, examDataModel.Image3_FileName, String.valueOf(HttpResponse));
                            }
                            if((image4!=null) && !"".equals(examDataModel.Image4_FileName)){
                                AppController.moveImagestoServer(image4, examDataModel.Image4_FileName, String.valueOf(HttpResponse));
                            }
                            if((image5!=null) && !"".equals(examDataModel.Image5_FileName)){
                                AppController.moveImagestoServer(image5, examDataModel.Image5_FileName, String.valueOf(HttpResponse));
                            }
                            if((image6!=null) && !"".equals(examDataModel.Image6_FileName)){
                                AppController.moveImagestoServer(image6, examDataModel.Image6_FileName, String.valueOf(HttpResponse));
                            }
                        }
                    } catch (Exception e) {
                        // This patient stays on the device and the rest are still sent.
                        e.printStackTrace();
                        failed = "true";
                    }
                    // The bar advances after both sent and failed patients; a reply of zero or
                    // below leaves the patient on the device without setting failed.
                    process++;
                    progressDialog.setProgress(process);
                }

            } catch (Exception e) {
                // This catch covers failures before or around the loop, such as a missing client
                // row or a failed patient query, and marks the whole run as failed.
                e.printStackTrace();
                failed = "true";
            }
            // Anything but null tells onPostExecute that something was not sent.
            return failed;
        }
    }




}
