/*
 * Stores patients, exam encounters, consent records, client accounts and error-log rows in one
 * local SQLite database, and maps rows to and from the app's model objects. onCreate builds the
 * five tables once. Most other methods open the database through SQLiteOpenHelper, run one query
 * or write, copy cursor columns into a model by fixed position, and close the connection
 * themselves. CreateExam is the main write path: it upserts the patient row, replaces that
 * patient's encounter and upserts the consent row, all keyed by the local Patient_Id. The
 * ExportStatus text flag links the methods: saved exams store "false", UpdatePatient sets "true",
 * and the count and sync queries select on it.
 */
package velsalio.icrea.com;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.crypto.NoSuchPaddingException;

import velsalio.icrea.com.VolleyLibrary.AppController;
import velsalio.icrea.com.VolleyLibrary.CryptLib;
import velsalio.icrea.com.model.ClientDataModel;
import velsalio.icrea.com.model.ExamDataModel;
import velsalio.icrea.com.model.ExceptionDataModel;

/**
 * Readers take values by column index, so the column order in onCreate is part of every read path,
 * and new columns must go at the end of a table or every later index shifts.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper, which stores it as the database version after onCreate;
     * DeletePatient reads that stored value back, and raising this number sends existing installs
     * to the empty onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "t2dlite";
    private static final String PATIENT_TABLE_NAME = "PATIENT";

    /**
     * Carries a trailing space; SQLite ignores it both when it is spliced into CREATE TABLE and
     * when it is used as a ContentValues key, so it still names the Patient_Id column in PATIENT
     * and ENCOUNTER.
     */
    private static final String KEY_ID = "Patient_Id ";
    private static final String KEY_FIRST_NAME = "First_Name";
    private static final String KEY_LAST_NAME = "Last_Name";
    private static final String KEY_DOB = "DOB";
    private static final String KEY_ADDRESS = "Address";
    /**
     * Names the Email_id column; CreateExam fills it with the model's Personal_Email_id,
     * CreatePatient with an empty string, and FetchPatientDataList reads it back under the key
     * Email_id.
     */
    private static final String KEY_GENDER = "Email_id";
    private static final String KEY_PHONE = "Phone_number";
    private static final String KEY_IMAGE = "ProfilePic";
    private static final String KEY_WEBEXPORT = "Web_Export_Status";

    private static final String ORGANISATION_TABLE_NAME = "ClientMaster";

    /**
     * A plain INTEGER PRIMARY KEY without AUTOINCREMENT, so CreateClient supplies the value
     * itself.
     */
    private static final String ORGANISATION_CLIENT_ID = "Id";
    private static final String ORGANISATION_CLIENT_NAME = "ClientName";
    private static final String ORGANISATION_EMAILID = "EmailId";
    private static final String ORGANISATION_PASSWORD = "Password";
    private static final String ORGANISATION_PHONENUM = "PhoneNumber";
    private static final String ORGANISATION_ACTIVATIONCODE = "ActivationCode";
    private static final String ORGANISATION_AUTOLOGIN = "AutoLogin";
    private static final String ORGANISATION_ORGNCODE = "OrgnCode";
    private static final String ORGANISATION_ORGNNAME = "OrgnName";

    /**
     * Set in the constructor and stays null if the cipher setup throws.
     */
    CryptLib _CryptLib;

    /**
     * Only records the name and version; the file is opened, and onCreate runs, on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        try {
            _CryptLib = new CryptLib();
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            // A missing algorithm or padding is reported instead of thrown, so constructing the
            // helper always completes.
            Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,e);
        }

    }

    /**
     * SQLiteOpenHelper calls this only when the database file is first created, never on later
     * opens.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All five CREATE statements share one try, so a failure stops the remaining tables from
        // being created and is reported rather than rethrown.
        try {
            // Column order sets the indexes the patient readers use: 0 Patient_Id to 7 ProfilePic,
            // 8 CreateDate, 9 ExportStatus, 10 PatientId, 11 UniqueEmailId, 12 City, 13 State, 14
            // Country, 15 Zip, 16 UniqueEmailPwd, 17 Age. Bit and Date get NUMERIC affinity in
            // SQLite, and text such as "true" or a timestamp cannot convert to a number, so it is
            // stored and compared as text.
            String CREATE_PATIENT_TABLE = "CREATE TABLE " + PATIENT_TABLE_NAME + " ("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + KEY_FIRST_NAME + " Text, " + KEY_LAST_NAME + " Text, "
                    + KEY_DOB + " Date,"
                    + KEY_ADDRESS + " Text,"
                    + KEY_GENDER + " Text,"
                    + KEY_PHONE + " Text,"
                    + KEY_IMAGE + " Blob,"
                    + "CreateDate" + " Date,"
                    + "ExportStatus" + " Bit, "
                    + "PatientId" + " Text,"
                    + "UniqueEmailId" + " Text,"
                    + "City" + " Text,"
                    + "State" + " Text,"
                    + "Country" + " Text ,"
                    + "Zip" + " Text,"
                    + "UniqueEmailPwd" + " Text ,"
                    + "Age" + " INTEGER"
                    + ")";
            db.execSQL(CREATE_PATIENT_TABLE);

            // Because Id has no AUTOINCREMENT, a second insert with the same Id fails on the
            // primary key. AutoLogin is declared Bit but holds the text written by CreateClient
            // and setActiveStatus.
            String CREATE_ORGANISATION_TABLE = "CREATE TABLE ClientMaster("
                    + ORGANISATION_CLIENT_ID + " INTEGER PRIMARY KEY,"
                    + ORGANISATION_CLIENT_NAME + " TEXT,"
                    + ORGANISATION_EMAILID + " TEXT,"
                    + ORGANISATION_PASSWORD + " TEXT,"
                    + ORGANISATION_PHONENUM + " TEXT,"
                    + ORGANISATION_ACTIVATIONCODE + " TEXT,"
                    + ORGANISATION_AUTOLOGIN + " Bit,"
                    + ORGANISATION_ORGNCODE + " Int, "
                    + ORGANISATION_ORGNNAME + " TEXT"
                    + ")";
            db.execSQL(CREATE_ORGANISATION_TABLE);

            // Column order 0 Id, 1 Patient_Id, 2 Encounter_Id, 3 IsExplained through 11
            // VictimSignFileName is what GetExamDetails reads by index. Patient_Id and
            // Encounter_Id are plain integers with no foreign key, so DeletePatient removes these
            // rows itself.
            String CREATE_CONSENT_TABLE = "CREATE TABLE CONSENTDATA ("
                    + "Id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "Patient_Id" + " INTEGER, "
                    + "Encounter_Id" + " INTEGER, "
                    + "IsExplained" + " Text,"
                    + "IsSamplesCollected" + " Text,"
                    + "ForensicLabData" + " Text,"
                    + "Identification1" + " Blob, "
                    + "Identification2" + " Blob, "
                    + "VictimSign" + " Blob, "
                    + "Identification1FileName" + " Text,"
                    + "Identification2FileName" + " Text,"
                    + "VictimSignFileName" + " Text,"
                    + "Future1" + " Text,"
                    + "Future2" + " Text"
                    + ")";
            db.execSQL(CREATE_CONSENT_TABLE);

            // GetExamDetails reads this table by position: 0 Encounter_Id, 1 Patient_Id, 2
            // Examination_date, 26 to 31 the six eye images, 40 Biospy_Locations_Image, 43
            // Encounter_CreatedDate, 54 to 59 the image file names, 62 to 64 treatment images, 70
            // Histopathology_Result and 71 CloudId. A column inserted mid-list moves every later
            // index.
            String CREATE_EXAMINATION_TABLE = "CREATE TABLE"
                    + " ENCOUNTER  (" + "Encounter_Id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + "," + KEY_ID + " INTEGER, "
                    + "Examination_date" + " Date,"
                    + "Colonoscopy_Reason" + " Text,"
                    + "G_Value" + " Text,"
                    + "P_value" + " Text,"
                    + "AB_value" + " Text,"
                    + "LMP" + " Date,"
                    + "Pregnant" + " Text," + "Menopause" + " Text,"
                    + "Abnormal_Bleeding" + " Text,"
                    + "Current_Contraceptives" + " Text,"
                    + "History_STD" + " Text,"
                    + "History_LGT" + " Text,"
                    + "HIV_Status" + " Text,"
                    + "HPV_Vaccinated" + " Text,"
                    + "HPV_Test_Result" + " Text,"
                    + "VIA_PLUS" + " Text,"
                    + "Previous_Pap_Smear_Date" + " Date,"
                    + "Previous_Pap_Result" + " Text,"
                    + "Previous_Colonoscopy_Date" + " Date,"
                    + "Previous_Colonoscopy_Result" + " Text,"
                    + "Previous_Treatment_Date" + " Date,"
                    + "Previous_Treatment_Result" + " Text,"
                    + "Notes" + " Text,"
                    + "Biospy_Result" + " Text,"

                    + "RightOd_One" + " Blob,"
                    + "RightOd_Two" + " Blob,"
                    + "RightOd_Three" + " Blob,"
                    + "LeftOs_One" + " Blob,"
                    + "LeftOs_Two" + " Blob,"
                    + "LeftOs_Three" + " Blob,"

                    + "Examiner_name" + " Text,"
                    + "Colonoscopy_Exam_Satisfactory" + " Text,"
                    + "Vessels" + " Text,"
                    + "Margins" + " Text,"

                    + "Aceto_Uptake" + " Text,"
                    + "Lesions" + " Text,"
                    + "Iodine" + " Text,"
                    + "Total_Swede_Score" + " Text,"

                    + "Biospy_Locations_Image" + " Blob,"
                    + "Plan_Management" + " Text," + "Smoking_Status" + " Text,"

                    + "Encounter_CreatedDate" + " Date,"

                    + "Hep_A" + " Text ,"
                    + "Hep_B" + " Text ,"
                    + "Patient_History" + " Text  ,"
                    + "Other_Medical_Conditions" + " Text, "
                    + "Current_Medical_Treatment" + " Text, "
                    + "Allergies" + " Text, "
                    + "Vaginal_Colposcopy_Exam_Findings" + " Text, "
                    + "Vulva_Colposcopy_Exam_Findings" + " Text, "
                    + "Provisional_Diagnosis" + " Text, "
                    + "Vaccination_Used" + " Text, "
                    + "Image1_FileName" + " Text, "
                    + "Image2_FileName" + " Text, "
                    + "Image3_FileName" + " Text, "
                    + "Image4_FileName" + " Text, "
                    + "Image5_FileName" + " Text, "
                    + "Image6_FileName" + " Text, "

                    + "CytologyYear" + " Text ,"
                    + "Cervix_Colposcopy_Exam_Findings" + " Text ,"

                    + "Treatment_Image_One" + " Blob ,"
                    + "Treatment_Image_Two" + " Blob ,"
                    + "Treatment_Image_Three" + " Blob ,"

                    + "Treatment_Image_One_FileName" + " Text ,"
                    + "Treatment_Image_Two_FileName" + " Text ,"
                    + "Treatment_Image_Three_FileName" + " Text ,"

                    + "Treatment" + " Text ,"
                    + "Treatment_Comments" + " Text,"

                    + "Histopathology_Result" + " Text,"
                    + "CloudId" + " Text "

                    + ")";
            db.execSQL(CREATE_EXAMINATION_TABLE);

            // fetchLogData reads these four columns by index, 0 ErrorId to 3 ErrorMessage.
            String CREATE_ERROR_LOG = "CREATE TABLE LOGDATA (" + "ErrorId INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "DateTime Text," + "TimeZone Text,"
                    + "ErrorMessage Text"
                    + ")";
            db.execSQL(CREATE_ERROR_LOG);


        } catch (Exception ex) {
            Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,ex);
        }
    }

    /**
     * Tests for a column by compiling a SELECT of it. rawQuery prepares the statement and throws
     * for an unknown table or column, and the empty catch turns that into false. An existing
     * column in an empty table still returns true, because no rows are needed.
     */
    public boolean checkColumnExists(String columnName, String tablename, SQLiteDatabase db) {
        boolean rsReturn = false;

        try {
            // Both names are spliced into the SQL, so only identifiers, not user text, belong in
            // these parameters.
            String Sql = "SELECT " + columnName + " FROM " + tablename;
            Cursor c = db.rawQuery(Sql, null);
            // Closed without stepping; preparing the query was the whole test.
            c.close();
            rsReturn = true;
        } catch (Exception ex) {
        }
        return rsReturn;

    }

    /**
     * Empty, so raising DATABASE_VERSION changes no existing table. A column added only in
     * onCreate would reach new installs but not upgraded ones, which checkColumnExists can detect.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts a patient without an encounter and without setting ExportStatus. The NULL left there
     * is counted as not exported by getUnExportRecordsCount. City, State, Country, Zip and Age
     * also stay NULL.
     */
    public void CreatePatient(PatientDataModel patient) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues PatientValues = new ContentValues();
        Calendar c = Calendar.getInstance();
        // Locale.US keeps the digits ASCII, and this yyyy-MM-dd HH:mm:ss form is one SQLite's
        // date() can parse.
        SimpleDateFormat cd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String currentDate = cd.format(c.getTime());

        PatientValues.put(KEY_FIRST_NAME, patient.getFirstName());
        PatientValues.put(KEY_LAST_NAME, patient.getLastName());
        PatientValues.put(KEY_DOB, patient.getDob());
        PatientValues.put(KEY_ADDRESS, String.valueOf(""));
        PatientValues.put(KEY_GENDER, "");
        PatientValues.put(KEY_PHONE, "");
        PatientValues.put(KEY_IMAGE, patient.getImageUrl());
        PatientValues.put("CreateDate", currentDate);
        PatientValues.put("PatientId", patient.getPatientId());
        PatientValues.put("UniqueEmailId", patient.getUniqueEmailId());
        PatientValues.put("UniqueEmailPwd", patient.getUniqueEmailPwd());
        // insert returns -1 instead of throwing on a constraint failure. There is no catch here,
        // and the new Patient_Id is not returned to the caller.
        db.insert(PATIENT_TABLE_NAME, null, PatientValues);
        db.close(); // Closing database connection
    }

    /**
     * Returns the patient with this local Patient_Id, or null when no row matches. In that case
     * moveToNext leaves the cursor past the end, getString throws, and the catch reports the error
     * before null is returned.
     */
    public PatientDataModel FetchPatient(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        PatientDataModel patient = null;
        try {
            // The int id is appended straight into the SQL; only a number can reach it.
            String selectQuery = "SELECT * FROM PATIENT where Patient_Id  =" + id;
            Cursor cursor  = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                cursor.moveToNext();
            }

            // Arguments follow the model constructor's order, not the column order: columns 10 to
            // 13, then 15 (Zip) before 14 (Country), then 16, with ExportStatus (9) last.
            // CreateDate (8) is not read.
            patient = new PatientDataModel(
                    Integer.parseInt(cursor.getString(0)), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5),
                    cursor.getString(6), cursor.getBlob(7),
                    cursor.getString(10), cursor.getString(11),
                    cursor.getString(12), cursor.getString(13),
                    cursor.getString(15),cursor.getString(14),
                    cursor.getString(16),cursor.getString(9));

            patient.setAge(cursor.getInt(17));

            db.close();
            cursor.close();
        }
        catch (Exception e)
        {
            Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,e);
        }

        return patient;
    }

    /**
     * An empty patientId returns every patient row; any other value returns only the row whose
     * local Patient_Id equals it. ExportStatus is not part of the filter. A null patientId throws
     * inside the try, so the caller gets an empty list.
     */
    public List<PatientDataModel> FetchAllPendingPatients(String patientId){
        List<PatientDataModel> patientDataModel = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String selectQuery = "";

            if (patientId.isEmpty()) {
                selectQuery = "SELECT * FROM PATIENT";
            } else {
                selectQuery = "SELECT * FROM PATIENT Where Patient_Id = ?";
            }

            // The argument array is passed only in the filtered branch, because rawQuery rejects
            // bind arguments when the SQL has no placeholder.
            Cursor cursor  = db.rawQuery(selectQuery, patientId.isEmpty() ? null : new String[]{patientId});
            // getCount guards the do-while, which reads the current row before advancing and so
            // would read from an empty cursor otherwise.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                do {
                    PatientDataModel patient = new PatientDataModel(
                            Integer.parseInt(cursor.getString(0)), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3),
                            cursor.getString(4), cursor.getString(5),
                            cursor.getString(6), cursor.getBlob(7),
                            cursor.getString(10), cursor.getString(11),
                            cursor.getString(12), cursor.getString(13),
                            cursor.getString(15),cursor.getString(14),
                            cursor.getString(16),cursor.getString(9));

                    patient.setAge(cursor.getInt(17));
                    patientDataModel.add(patient);
                } while(cursor.moveToNext());
            }
            db.close();
            // Reached only when rawQuery returned, so the cursor exists here.
            assert cursor != null;
            cursor.close();
        }
        catch (Exception ex)
        {
            Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,ex);
        }

        return patientDataModel;
    }

    /**
     * Searches patients that have at least one encounter. Each non-blank filter appends one AND
     * clause and adds its values in placeholder order. For example, patientName " ann " adds
     * "%ann%" twice, for the First_Name and Last_Name LIKE tests. patientId matches the text
     * PatientId column, not the local key.
     */
    public List<PatientDataModel> FetchAll(String patientName,String examDate,String patientId){
        List<PatientDataModel> patientDataModel = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // The inner join leaves out patients with no ENCOUNTER row. Patient_Id > 0 gives every
            // optional clause an AND to attach to.
            String query = "Select pt.* from PATIENT pt inner join Encounter en on pt.Patient_Id = en.Patient_Id  Where pt.Patient_Id >0";
            List<String> args = new ArrayList<>();
            if (patientId.trim().length() > 0) {
                query += " and pt.PatientId = ?";
                args.add(patientId);
            }

            if (patientName.trim().length() > 0) {
                query += " and (pt.First_Name like ? or pt.Last_Name like ?)";
                args.add("%" + patientName.trim() + "%");
                args.add("%" + patientName.trim() + "%");
            }

            // Only an examDate of ten or more characters, such as the yyyy-MM-dd form, is applied;
            // shorter input is ignored. It is compared with date() of the stored timestamp, so the
            // time part of Encounter_CreatedDate does not affect the match.
            if (examDate.trim().length() > 9) {
                query += " and date(en.Encounter_CreatedDate) = ? ";
                args.add(examDate.trim());
            }

            // Newest local ids come first, since Patient_Id grows with each insert.
            query += " order by Patient_Id desc";

            // Debug logging shows the database path and the query with its placeholders; the bound
            // values are not logged.
            if (AppController.Is_Debug_Mode) {
                Log.e("path", db.getPath());
                Log.e("Query", query);
            }
            // An empty args list becomes a zero-length array, which rawQuery accepts when the
            // query has no placeholders.
            Cursor cursor = db.rawQuery(query, args.toArray(new String[0]));
            if (cursor != null && cursor.getCount()>0) {
                cursor.moveToNext();
                do {
                    PatientDataModel patient = new PatientDataModel(
                            Integer.parseInt(cursor.getString(0)), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3),
                            cursor.getString(4), cursor.getString(5),
                            cursor.getString(6), cursor.getBlob(7),
                            cursor.getString(10), cursor.getString(11),
                            cursor.getString(12), cursor.getString(13),
                            cursor.getString(15),cursor.getString(14),
                            cursor.getString(16),cursor.getString(9));

                    patient.setAge(cursor.getInt(17));
                    patientDataModel.add(patient);
                } while(cursor.moveToNext());
            }
            db.close();
            cursor.close();
        }
        catch (Exception ex)
        {
            Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,ex);
        }

        return patientDataModel;
    }

    /**
     * Counts by fetching every PATIENT row and taking getCount. Returns 0 after a reported error.
     */
    public int GetPatientsCount() {
        int count = 0;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();

            String countQuery = "SELECT * FROM PATIENT";
            Cursor cursor  = db.rawQuery(countQuery, null);
            count = cursor.getCount();
            db.close();
            cursor.close();
        }
        catch (Exception ex)
        {
            Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,ex);
        }

        return count;
    }

    /**
     * Counts patients whose ExportStatus is anything other than the text true. IS NOT treats NULL
     * as a value, so rows saved by CreateExam ("false") and by CreatePatient (NULL) are both
     * counted until UpdatePatient marks them.
     */
    public int getUnExportRecordsCount(){
        int count = 0;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            String countQuery = "SELECT * FROM PATIENT Where ExportStatus IS NOT ?";
            Cursor cursor = db.rawQuery(countQuery, new String[]{"true"});
            count = cursor.getCount();
            db.close();
            cursor.close();
        }
        catch (Exception ex)
        {
            Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,ex);
        }

        return count;
    }

    /**
     * Returns each patient as a map with six columns. The id key is "Patient_Id " with a trailing
     * space, the same string as KEY_ID, so callers must look it up with that exact key. This
     * method has no try, so a database error reaches the caller.
     */
    public List<HashMap<String, Object>> FetchPatientDataList() {

        List<HashMap<String, Object>> theList = new ArrayList<>();
        String selectQuery = "SELECT * FROM PATIENT";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // moveToFirst returns false on an empty table, which leaves the list empty.
        if (cursor.moveToFirst()) {
            do {

                HashMap<String, Object> object = new HashMap<>();
                object.put("Patient_Id ", Integer.parseInt(cursor.getString(0)));
                object.put("First_Name", cursor.getString(1));
                object.put("Last_Name", cursor.getString(2));
                object.put("DOB", cursor.getString(3));
                object.put("Email_id", cursor.getString(5));
                object.put("ProfilePic", cursor.getBlob(7));
                theList.add(object);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return theList;
    }

    /**
     * Marks one patient as exported. ExportStatus becomes the text true, which
     * getUnSyncedEncountersToS3 selects on and getUnExportRecordsCount excludes. The PatientId
     * text column is overwritten with onlineEncounterId, while the local Patient_Id key stays the
     * same.
     */
    public void UpdatePatient(long PatientId, int onlineEncounterId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // onlineEncounterId is written as quoted text, matching PatientId's Text type.
            db.execSQL("Update Patient Set ExportStatus = 'true',PatientId = '" + onlineEncounterId + "' Where Patient_Id = " + PatientId);
            db.close();
        }catch (Exception ex) {
            Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,ex);
        }
    }

    /**
     * Clears one of Image1_FileName to Image6_FileName on every encounter of the patient by
     * splicing imageId into the column name. Only 1 to 6 name real columns; any other value makes
     * execSQL throw, and nothing here catches it.
     */
    public void UpdatePatientImageSentStatus(long PatientId,int imageId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("Update ENCOUNTER Set Image"+imageId+"_FileName = '' Where Patient_Id = " + PatientId);
        db.close();
    }

    /**
     * Removes the patient and its ENCOUNTER and CONSENTDATA rows with one statement per table.
     * They do not run in a transaction, so a failure partway is reported and the deletes already
     * done stay in place.
     */
    public void DeletePatient(long PatientId) {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("Delete from Patient Where Patient_Id = " + PatientId);
            db.execSQL("Delete from ENCOUNTER Where Patient_Id = " + PatientId);
            int DbVersion = db.getVersion();
            // CONSENTDATA is part of the schema from version 1.
            if (DbVersion >= 1) {

                db.execSQL("Delete from CONSENTDATA Where Patient_Id = " + PatientId);

            }

            db.close();
        }catch (Exception ex) {
            Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,ex);
        }
    }

    /**
     * Email and password are bound as arguments, while the numeric id is appended to the SQL.
     * There is no catch here, so failures propagate.
     */
    public void UpdatePatientEmail(long PatientId, String Email, String Password){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("Update Patient Set UniqueEmailId = ?, UniqueEmailPwd = ? Where Patient_Id = " + PatientId,
                new Object[]{Email, Password});
        db.close();
    }

    /**
     * Saves a patient and their exam in three steps keyed by the local Patient_Id: upsert PATIENT,
     * write ENCOUNTER, then upsert CONSENTDATA with the new Encounter_Id. Returns that Patient_Id,
     * or 0 if an error comes before the patient is written, or -1 if the patient insert fails. The
     * steps share no transaction, so an exception partway keeps the earlier writes. The catch
     * covers every step and reports the error.
     */
    public long CreateExam(velsalio.icrea.com.model.PatientDataModel patient, ExamDataModel obj_examModel) throws SQLException {

        // The same connection serves all three table writes and is closed on both the normal and
        // the error path.
        SQLiteDatabase db = this.getWritableDatabase();

        long Pat_Id = 0;

        long id_is;
        int count;

        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat cd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String currentDate = cd.format(c.getTime());

            ContentValues PatientValues = new ContentValues();
            PatientValues.put(KEY_FIRST_NAME, patient.First_Name);
            PatientValues.put(KEY_LAST_NAME, patient.Last_Name);
            PatientValues.put(KEY_DOB, patient.Dob);
            PatientValues.put(KEY_ADDRESS, String.valueOf(patient.Address));
            PatientValues.put(KEY_GENDER, patient.Personal_Email_id);
            PatientValues.put("UniqueEmailId", patient.Unique_Email_id);
            PatientValues.put("UniqueEmailPwd", patient.Unique_Email_Pwd);
            PatientValues.put(KEY_PHONE, patient.Phone_number);
            PatientValues.put(KEY_IMAGE, patient.ProfilePic);
            PatientValues.put("CreateDate", currentDate);
            // Each save resets the flag to the text false, so an edited patient is counted as not
            // exported again until UpdatePatient runs.
            PatientValues.put("ExportStatus", "false");
            PatientValues.put("PatientId", patient.PatientId);
            PatientValues.put("City", patient.City);
            PatientValues.put("State", patient.State);
            PatientValues.put("Zip", patient.Zip);
            PatientValues.put("Country", patient.Country);
            PatientValues.put("Age", patient.Age);

            // An empty id means a new patient. "0" never matches an AUTOINCREMENT key, which
            // starts at 1, so the lookup finds nothing and the row is inserted.
            if (patient.Patient_Id.length() == 0) {
                patient.Patient_Id = "0";
            }
            String PatientCountQuery = "SELECT * FROM PATIENT WHERE Patient_Id = ?";
            Cursor PatientCursor = db.rawQuery(PatientCountQuery, new String[]{patient.Patient_Id});
            count = PatientCursor.getCount();
            PatientCursor.close();
            // For an existing patient, for example Patient_Id "12", the row is updated in place
            // and all its encounters are deleted. The encounter step below then inserts a fresh
            // row, so the patient keeps one encounter.
            if (count > 0) {
                db.update(PATIENT_TABLE_NAME, PatientValues, "Patient_Id = ?",
                        new String[]{String.valueOf(patient.Patient_Id)});
                Pat_Id = Long.parseLong(patient.Patient_Id);
                db.execSQL("Delete from ENCOUNTER where Patient_Id = ?", new Object[]{patient.Patient_Id});
            } else {
                // A new patient's key comes from the insert's returned row id, which is -1 if the
                // insert failed.
                Pat_Id = db.insert(PATIENT_TABLE_NAME, null, PatientValues);
            }

            ContentValues examValues = new ContentValues();
            // Uses the resolved Pat_Id, so the exam links to the inserted row even when the
            // model's id was "0".
            examValues.put(KEY_ID, Pat_Id);
            examValues.put("Examination_date", obj_examModel.Examination_date);
            examValues.put("Colonoscopy_Reason", obj_examModel.Colonoscopy_Reason);
            examValues.put("G_Value", obj_examModel.G_Value);
            examValues.put("P_value", obj_examModel.P_value);
            examValues.put("AB_value", obj_examModel.AB_value);
            examValues.put("LMP", obj_examModel.LMP);
            examValues.put("Pregnant", obj_examModel.Pregnant);
            examValues.put("Menopause", obj_examModel.Menopause);
            examValues.put("Abnormal_Bleeding", obj_examModel.Abnormal_Bleeding);
            examValues.put("Current_Contraceptives", obj_examModel.Current_Contraceptives);
            examValues.put("History_STD", obj_examModel.History_STD);
            examValues.put("History_LGT", obj_examModel.History_LGT);
            examValues.put("HIV_Status", obj_examModel.HIV_Status);
            examValues.put("HPV_Vaccinated", obj_examModel.HPV_Vaccinated);
            examValues.put("HPV_Test_Result", obj_examModel.HPV_Test_Result);
            examValues.put("VIA_PLUS", obj_examModel.VIA_PLUS);
            examValues.put("Previous_Pap_Smear_Date", obj_examModel.Previous_Pap_Smear_Date);
            examValues.put("Previous_Pap_Result", obj_examModel.Previous_Pap_Result);
            examValues.put("Previous_Colonoscopy_Date", obj_examModel.Previous_Colonoscopy_Date);
            examValues.put("Previous_Colonoscopy_Result", obj_examModel.Previous_Colonoscopy_Result);
            examValues.put("Previous_Treatment_Date", obj_examModel.Previous_Treatment_Date);
            examValues.put("Previous_Treatment_Result", obj_examModel.Previous_Treatment_Result);
            examValues.put("Notes", obj_examModel.Notes);
            examValues.put("Biospy_Result", obj_examModel.Biospy_Result);

            examValues.put("RightOd_One", obj_examModel.RightOd_One);
            examValues.put("RightOd_Two", obj_examModel.RightOd_Two);
            examValues.put("RightOd_Three", obj_examModel.RightOd_Three);

            examValues.put("LeftOs_One", obj_examModel.LeftOs_One);
            examValues.put("LeftOs_Two", obj_examModel.LeftOs_Two);
            examValues.put("LeftOs_Three", obj_examModel.LeftOs_Three);

            examValues.put("Examiner_name", obj_examModel.Examiner_name);
            examValues.put("Colonoscopy_Exam_Satisfactory", obj_examModel.Colonoscopy_Exam_Satisfactory);
            examValues.put("Vessels", obj_examModel.Vessels);
            examValues.put("Margins", obj_examModel.Margins);


            examValues.put("Aceto_Uptake", obj_examModel.Aceto_Uptake);
            examValues.put("Lesions", obj_examModel.Lesions);
            examValues.put("Iodine", obj_examModel.Iodine);
            examValues.put("Total_Swede_Score", obj_examModel.Total_Swede_Score);

            // Blob columns take the model's byte arrays directly; a null array stores NULL.
            examValues.put("Biospy_Locations_Image", obj_examModel.Biospy_Locations_Image);

            examValues.put("Plan_Management", obj_examModel.Plan_Management);
            examValues.put("Smoking_Status", obj_examModel.Smoke_Status);

            examValues.put("Encounter_CreatedDate", obj_examModel.Encounter_CreatedDate);

            examValues.put("Hep_A", obj_examModel.Hep_A);
            examValues.put("Hep_B", obj_examModel.Hep_B);
            examValues.put("Patient_History", obj_examModel.Patient_History);
            examValues.put("Other_Medical_Conditions", obj_examModel.Other_Medical_Conditions);
            examValues.put("Current_Medical_Treatment", obj_examModel.Current_Medical_Treatment);
            examValues.put("Allergies", obj_examModel.Allergies);
            examValues.put("Vaginal_Colposcopy_Exam_Findings", obj_examModel.Vaginal_Colposcopy_Exam_Findings);
            examValues.put("Vulva_Colposcopy_Exam_Findings", obj_examModel.Vulva_Colposcopy_Exam_Findings);
            examValues.put("Provisional_Diagnosis", obj_examModel.Provisional_Diagnosis);
            examValues.put("Vaccination_Used", obj_examModel.Vaccination_Used);
            examValues.put("Image1_FileName", obj_examModel.Image1_FileName);
            examValues.put("Image2_FileName", obj_examModel.Image2_FileName);
            examValues.put("Image3_FileName", obj_examModel.Image3_FileName);
            examValues.put("Image4_FileName", obj_examModel.Image4_FileName);
            examValues.put("Image5_FileName", obj_examModel.Image5_FileName);
            examValues.put("Image6_FileName", obj_examModel.Image6_FileName);

            examValues.put("CytologyYear", obj_examModel.CytologyYear);
            examValues.put("Cervix_Colposcopy_Exam_Findings", obj_examModel.CervixColposcopyExamFindings);
            examValues.put("Treatment_Image_One", obj_examModel.Trearment_Image_One);
            examValues.put("Treatment_Image_Two", obj_examModel.Trearment_Image_Two);
            examValues.put("Treatment_Image_Three", obj_examModel.Trearment_Image_Three);
            examValues.put("Treatment_Image_One_FileName", obj_examModel.Trearment_Image_One_FileName);
            examValues.put("Treatment_Image_Two_FileName", obj_examModel.Trearment_Image_Two_FileName);
            examValues.put("Treatment_Image_Three_FileName", obj_examModel.Trearment_Image_Three_FileName);
            examValues.put("Treatment", obj_examModel.Treatment);
            examValues.put("Treatment_Comments", obj_examModel.TreatmentComments);

            examValues.put("Histopathology_Result", obj_examModel.Histopathology_Result);

            // Looks up encounters by the model's Patient_Id, not by Pat_Id. After the delete above
            // an existing patient has none, and a new patient's "0" matches none, so both reach
            // the insert. The update branch runs only if rows still exist for that id.
            String EncounterCountQuery = "SELECT * FROM ENCOUNTER WHERE Patient_Id = ?";
            Cursor EncounterCursor = db.rawQuery(EncounterCountQuery, new String[]{patient.Patient_Id});
            count = EncounterCursor.getCount();
            EncounterCursor.close();
            if (count > 0) {
                db.update("ENCOUNTER", examValues, "Patient_Id = ?",
                        new String[]{String.valueOf(patient.Patient_Id)});

                // update returns a row count, not a key, so 0 is used and the consent row then
                // stores Encounter_Id 0.
                id_is = 0;

            } else {
                // The new Encounter_Id, or -1 if the insert failed, and it is carried into the
                // consent row.
                id_is = db.insert("Encounter", null, examValues);
            }

            // The values object is rebuilt for CONSENTDATA and linked by Pat_Id and id_is.
            examValues = new ContentValues();

            examValues.put(KEY_ID, Pat_Id);
            examValues.put("Encounter_Id", id_is);
            examValues.put("IsExplained", obj_examModel.ExamExplainToPatientStatus);
            examValues.put("IsSamplesCollected", obj_examModel.MedSampleCollectionStatus);
            examValues.put("ForensicLabData", obj_examModel.ForensicLabExmStatus);
            examValues.put("Identification1", obj_examModel.Consent_Image_One);
            examValues.put("Identification2", obj_examModel.Consent_Image_Two);
            examValues.put("VictimSign", obj_examModel.consentSign);
            examValues.put("Identification1FileName", obj_examModel.Consent_Image_One_FileName);
            examValues.put("Identification2FileName", obj_examModel.Consent_Image_Two_FileName);
            // VictimSignFileName receives the model's Consent_VictimSign_Date, and GetExamDetails
            // reads it back into that same field.
            examValues.put("VictimSignFileName", obj_examModel.Consent_VictimSign_Date);
            examValues.put("Future1", "");
            examValues.put("Future2", "");


            // The consent upsert also looks up by the model's Patient_Id. An existing patient's
            // row is updated with the new Encounter_Id, and a new patient gets an inserted row.
            EncounterCountQuery = "SELECT * FROM CONSENTDATA WHERE Patient_Id = ?";
            EncounterCursor = db.rawQuery(EncounterCountQuery, new String[]{patient.Patient_Id});
            count = EncounterCursor.getCount();
            EncounterCursor.close();
            if (count > 0) {
                db.update("CONSENTDATA", examValues, "Patient_Id = ?",
                        new String[]{String.valueOf(patient.Patient_Id)});

            } else {
                db.insert("CONSENTDATA", null, examValues);

            }
            db.close();
        } catch (Exception e) {
            // Closing here as well keeps a failed save from leaving the connection open.
            db.close();
            Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,e);
        }
        return Pat_Id;
    }

    /**
     * Builds one model for a local Patient_Id from the first ENCOUNTER row and the first
     * CONSENTDATA row. Fields stay at model defaults when a table has no matching row, so an
     * unknown id returns an empty model rather than null.
     */
    public ExamDataModel GetExamDetails(String id_string) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Created before the try so that a failure at any step still returns a model, possibly
        // filled only in part.
        ExamDataModel exam = new ExamDataModel();

        try {
            String selectQuery = "SELECT * FROM  ENCOUNTER  where Patient_Id = ?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{id_string});
            if (cursor != null) {
                cursor.moveToNext();
            }
            exam = new ExamDataModel();
            // getCount is checked after moveToNext, so on an empty result the position past the
            // end is never read.
            if (cursor.getCount() > 0) {

                // Index 1 is Patient_Id, parsed from its text form. Encounter_Id at index 0 is not
                // copied into the model.
                exam.Patient_Id = Integer.parseInt(cursor.getString(1));
                exam.Examination_date = cursor.getString(2);
                exam.Colonoscopy_Reason = cursor.getString(3);
                exam.G_Value = cursor.getString(4);
                exam.P_value = cursor.getString(5);
                exam.AB_value = cursor.getString(6);
                exam.LMP = cursor.getString(7);
                exam.Pregnant = cursor.getString(8);
                exam.Menopause = cursor.getString(9);
                exam.Abnormal_Bleeding = cursor.getString(10);
                exam.Current_Contraceptives = cursor.getString(11);
                exam.History_STD = cursor.getString(12);
                exam.History_LGT = cursor.getString(13);
                exam.HIV_Status = cursor.getString(14);
                exam.HPV_Vaccinated = cursor.getString(15);
                exam.HPV_Test_Result = cursor.getString(16);
                exam.VIA_PLUS = cursor.getString(17);
                exam.Previous_Pap_Smear_Date = cursor.getString(18);
                exam.Previous_Pap_Result = cursor.getString(19);
                exam.Previous_Colonoscopy_Date = cursor.getString(20);
                exam.Previous_Colonoscopy_Result = cursor.getString(21);
                exam.Previous_Treatment_Date = cursor.getString(22);
                exam.Previous_Treatment_Result = cursor.getString(23);
                exam.Notes = cursor.getString(24);
                exam.Biospy_Result = cursor.getString(25);
                exam.RightOd_One = cursor.getBlob(26);
                exam.RightOd_Two = cursor.getBlob(27);
                exam.RightOd_Three = cursor.getBlob(28);

                exam.LeftOs_One = cursor.getBlob(29);
                exam.LeftOs_Two = cursor.getBlob(30);
                exam.LeftOs_Three = cursor.getBlob(31);
                exam.Examiner_name = cursor.getString(32);
                exam.Colonoscopy_Exam_Satisfactory = cursor.getString(33);
                exam.Vessels = cursor.getString(34);
                exam.Margins = cursor.getString(35);
                exam.Aceto_Uptake = cursor.getString(36);
                exam.Lesions = cursor.getString(37);
                exam.Iodine = cursor.getString(38);
                exam.Total_Swede_Score = cursor.getString(39);
                exam.Biospy_Locations_Image = cursor.getBlob(40);
                exam.Plan_Management = cursor.getString(41);
                exam.Smoke_Status = cursor.getString(42);
                exam.Encounter_CreatedDate = cursor.getString(43);

                exam.Hep_A = cursor.getString(44);
                exam.Hep_B = cursor.getString(45);
                exam.Patient_History = cursor.getString(46);

                exam.Other_Medical_Conditions = cursor.getString(47);
                exam.Current_Medical_Treatment = cursor.getString(48);
                exam.Allergies = cursor.getString(49);
                exam.Vaginal_Colposcopy_Exam_Findings = cursor.getString(50);
                exam.Vulva_Colposcopy_Exam_Findings = cursor.getString(51);
                exam.Provisional_Diagnosis = cursor.getString(52);
                exam.Vaccination_Used = cursor.getString(53);
                exam.Image1_FileName = cursor.getString(54);
                exam.Image2_FileName = cursor.getString(55);
                exam.Image3_FileName = cursor.getString(56);
                exam.Image4_FileName = cursor.getString(57);
                exam.Image5_FileName = cursor.getString(58);
                exam.Image6_FileName = cursor.getString(59);

                exam.CytologyYear = cursor.getString(60);
                exam.CervixColposcopyExamFindings = cursor.getString(61);

                exam.Trearment_Image_One = cursor.getBlob(62);
                exam.Trearment_Image_Two = cursor.getBlob(63);
                exam.Trearment_Image_Three = cursor.getBlob(64);

                exam.Trearment_Image_One_FileName = cursor.getString(65);
                exam.Trearment_Image_Two_FileName = cursor.getString(66);
                exam.Trearment_Image_Three_FileName = cursor.getString(67);

                exam.Treatment = cursor.getString(68);
                exam.TreatmentComments = cursor.getString(69);

                exam.Histopathology_Result = cursor.getString(70);
                exam.CloudId = cursor.getString(71);

            }

            cursor.close();
            // Queries the same id again; consent fields come from indexes 3 to 11, after Id,
            // Patient_Id and Encounter_Id. The Future columns are not read.
            selectQuery = "SELECT * FROM CONSENTDATA where Patient_Id = ?";
            cursor = db.rawQuery(selectQuery, new String[]{id_string});
            if (cursor != null) {
                cursor.moveToNext();
            }
            assert cursor != null;
            if (cursor.getCount() > 0) {


                exam.ExamExplainToPatientStatus = cursor.getString(3);
                exam.MedSampleCollectionStatus = cursor.getString(4);
                exam.ForensicLabExmStatus = cursor.getString(5);
                exam.Consent_Image_One = cursor.getBlob(6);
                exam.Consent_Image_Two = cursor.getBlob(7);
                exam.consentSign = cursor.getBlob(8);
                exam.Consent_Image_One_FileName = cursor.getString(9);
                exam.Consent_Image_Two_FileName = cursor.getString(10);
                exam.Consent_VictimSign_Date = cursor.getString(11);


            }


            db.close();
            cursor.close();

        } catch (Exception e) {
            Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,e);
        }
        return exam;
    }

    //Organisation
    public void CreateClient(ClientDataModel org, int id) {
        // Inserts a client with an explicit Id, an empty ActivationCode and AutoLogin "TRUE" in
        // upper case. setActiveStatus writes lower case, so AutoLoginStatus can hold either case.
        // A duplicate Id makes insert return -1 without throwing, which leaves the existing row
        // unchanged.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues orgValues = new ContentValues();
            orgValues.put(ORGANISATION_CLIENT_ID, id);
            orgValues.put(ORGANISATION_CLIENT_NAME, org.ClientName);
            orgValues.put(ORGANISATION_EMAILID, org.Email);
            orgValues.put(ORGANISATION_PASSWORD, org.Password);
            orgValues.put(ORGANISATION_PHONENUM, org.PhoneNumber);
            orgValues.put(ORGANISATION_ACTIVATIONCODE, "");
            orgValues.put(ORGANISATION_AUTOLOGIN, "TRUE");
            orgValues.put(ORGANISATION_ORGNCODE, org.OrgnCode);
            orgValues.put(ORGANISATION_ORGNNAME, org.OrgnName);

            db.insert(ORGANISATION_TABLE_NAME, null, orgValues);
            db.close();
        }
        catch (Exception ex)
        {
            Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,ex);
        }
    }

    public void UpdateClient(String id, String activationCode, String encEmailId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // There is no WHERE clause, so every ClientMaster row receives this ActivationCode and Id,
        // and there is no catch here.
        db.execSQL("Update ClientMaster set ActivationCode = ?, Id = ?", new Object[]{activationCode, id});
        db.close();
    }

    /**
     * Writes lower-case 'true' or 'false' into AutoLogin on every ClientMaster row;
     * FetchAllClients returns the stored text as AutoLoginStatus.
     */
    public void setActiveStatus(boolean autoLogin){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (autoLogin) {
                db.execSQL("Update ClientMaster set AutoLogin = 'true' ");
            } else {
                db.execSQL("Update ClientMaster set AutoLogin = 'false' ");
            }
            db.close();
        }
        catch (Exception ex)
        {
            Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,ex);
        }
    }

    public void updatePassword(String passwrd) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Applies the same password to every ClientMaster row; the value is bound, not spliced
            // into the SQL.
            db.execSQL("Update ClientMaster set Password = ? ", new Object[]{passwrd});
            db.close();
        }
        catch (Exception ex)
        {
            Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,ex);
        }
    }

    /**
     * Counts client rows by fetching all of them. Unlike the patient counter it has no catch, so
     * an error reaches the caller.
     */
    public int GetClientsCount() {
        SQLiteDatabase db = this.getReadableDatabase();

        String countQuery = "SELECT * FROM ClientMaster";
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        db.close();
        cursor.close();

        return count;
    }

    /**
     * Reads every client row by index, 0 Id to 8 OrgnName. Id fills both Id and ProviderId, and
     * ActivationCode becomes VerifyCode. OrgnCode is declared Int but read as a string.
     */
    public List<ClientDataModel> FetchAllClients(){
        List<ClientDataModel> clientDataModel = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("Select * from ClientMaster", null);
            if(cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    do {
                        ClientDataModel client = new ClientDataModel();
                        client.ClientName = cursor.getString(1);
                        client.Email = cursor.getString(2);
                        client.Password = cursor.getString(3);
                        client.PhoneNumber = cursor.getString(4);
                        client.VerifyCode = cursor.getString(5);
                        client.Id = cursor.getString(0);
                        client.ProviderId = cursor.getString(0);
                        client.AutoLoginStatus = cursor.getString(6);
                        client.OrgnCode = cursor.getString(7);
                        client.OrgnName = cursor.getString(8);

                        clientDataModel.add(client);
                    } while (cursor.moveToNext());
                }
                db.close();
                cursor.close();
            }
        }
        catch (Exception ex)
        {
            Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,ex);
        }

        return clientDataModel;
    }

    /**
     * Sets CloudId on every encounter of the local patient, with surrounding whitespace trimmed. A
     * null cloudId throws inside the try and is reported.
     */
    public void UpdateCloudidToEncounterTable(String cloudId, int PId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query= "Update ENCOUNTER set CloudId = ? where Patient_Id =" + PId;
            db.execSQL(query, new Object[]{cloudId.trim()});
            db.close();
        }
        catch (Exception ex)
        {
            Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,ex);
        }
    }

    /**
     * Collects the stored image blobs for encounters whose patient has ExportStatus 'true', adding
     * consent images through the patient. An encounter without a consent row still appears, with
     * null consent blobs.
     */
    public List<ExamDataModel> getUnSyncedEncountersToS3() {
        List<ExamDataModel> mExamModel = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT en.Patient_Id,en.Encounter_Id,en.RightOd_One,en.RightOd_Two,en.RightOd_Three,en.LeftOs_One,en.LeftOs_Two,en.LeftOs_Three,en.Treatment_Image_One,en.Treatment_Image_Two,en.Treatment_Image_Three,\n" +
                    "con.Identification1,con.Identification2,en.CloudId\n" +
                    "FROM Encounter en  \n" +
                    "LEFT OUTER JOIN Patient pat ON pat.Patient_Id=en.Patient_Id\n" +
                    "LEFT OUTER JOIN  Consentdata  con ON pat.Patient_Id==con.Patient_Id\n" +
                    "where pat.ExportStatus = 'true'";

            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    do {
                        ExamDataModel exam = new ExamDataModel();
                        // Result indexes follow the SELECT list above, not the table. Encounter_Id
                        // at index 1 is selected but not copied into the model.
                        exam.Patient_Id = Integer.parseInt(cursor.getString(0));
                        exam.RightOd_One = cursor.getBlob(2);
                        exam.RightOd_Two = cursor.getBlob(3);
                        exam.RightOd_Three = cursor.getBlob(4);
                        exam.LeftOs_One = cursor.getBlob(5);
                        exam.LeftOs_Two = cursor.getBlob(6);
                        exam.LeftOs_Three = cursor.getBlob(7);
                        exam.Trearment_Image_One = cursor.getBlob(8);
                        exam.Trearment_Image_Two = cursor.getBlob(9);
                        exam.Trearment_Image_Three = cursor.getBlob(10);
                        exam.Consent_Image_One = cursor.getBlob(11);
                        exam.Consent_Image_Two = cursor.getBlob(12);
                        exam.CloudId = cursor.getString(13);

                        mExamModel.add(exam);
                    } while (cursor.moveToNext());
                }
                db.close();
                cursor.close();
            }
        } catch (Exception ex) {
            Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,ex);
        }
        return mExamModel;
    }

    /**
     * Deletes encounters whose CloudId contains TimeStamp anywhere, because the value is wrapped
     * in % wildcards. A % or _ inside TimeStamp also acts as a wildcard, and a NULL CloudId never
     * matches.
     */
    public void deleteEncounterData(String TimeStamp) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("Delete from ENCOUNTER Where CloudId like ?", new Object[]{"%" + TimeStamp + "%"});
        db.close();
    }

    /**
     * Appends one log row. The connection is left open, and any failure is discarded without a
     * report.
     */
    public void insertLogData(String Logdate, String timeZone, String errorMessage) {
        SQLiteDatabase db = this.getWritableDatabase();
        int ErrorId = -1;
        try {
            ContentValues Error = new ContentValues();

            Error.put("DateTime", Logdate);
            Error.put("TimeZone", timeZone);
            Error.put("ErrorMessage", errorMessage);
            // insert returns the new ErrorId, or -1 on failure, narrowed to int here.
            ErrorId = (int) db.insert("LOGDATA", null, Error);
        } catch (Exception ex) {

        }
    }

    /**
     * Removes one log row by the errorID that fetchLogData returned; the connection is left open.
     */
    public void deleteLogData(int ErrorId){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("Delete from LOGDATA Where ErrorId = " + ErrorId);
        }
        catch (Exception ex)
        {
            Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,ex);
        }
    }

    /**
     * Reads every log row by index, 0 ErrorId to 3 ErrorMessage. An empty table gives an empty
     * list, and an error gives whatever was read before it.
     */
    public List<ExceptionDataModel> fetchLogData(){
        List<ExceptionDataModel> exList =  new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM LOGDATA";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {

                    cursor.moveToNext();
                    do {
                        ExceptionDataModel exp = new ExceptionDataModel();

                        exp.Logdate = cursor.getString(1);
                        exp.TimeZone = cursor.getString(2);
                        exp.ErrorMessage = cursor.getString(3);

                        exp.errorID = cursor.getInt(0);

                        exList.add(exp);
                    } while (cursor.moveToNext());
                }
                db.close();
                cursor.close();

            }
        }
        catch (Exception ex)
        {
            Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,ex);
        }

        return exList;
    }

    /**
     * Returns an open cursor over every PATIENT row, or null if the query failed. The caller owns
     * the cursor and must check it for null and close it.
     */
    public Cursor synchPatients()
    {
        String query;
        Cursor cursor= null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            query = "Select * from PATIENT";
            cursor = db.rawQuery(query, null);
        }
        catch (Exception ex)
        {
            Utility.parseErrorResponse(null,"APK Internal Error","","",false,null,ex);
        }

        return cursor;
    }
}
