/*
 * Carries one examination record as public fields: clinical history and findings as strings, an
 * int patient id, and image or signature data as byte arrays. Nothing here validates or converts
 * the values, so dates, results and scores stay as whatever text callers assign.
 */
package velsalio.icrea.com.model;

public class ExamDataModel {

    public String Aceto_Uptake;
    public String Allergies;
    public String Colonoscopy_Reason;
    public String Colonoscopy_Exam_Satisfactory;
    public String Biospy_Result;
    public String Encounter_CreatedDate;
    public String Examination_date;
    public String Examiner_name;
    public String Patient_History;
    public String History_STD;
    public String History_LGT;
    public String Hep_A;
    public String Hep_B;
    public String HPV_Vaccinated;
    public String Vaccination_Used;
    public String HIV_Status;
    public String Abnormal_Bleeding;
    public String Provisional_Diagnosis;
    public String Current_Medical_Treatment;
    public String Smoke_Status;
    public String Other_Medical_Conditions;
    public String CytologyYear;
    public String Previous_Pap_Smear_Date;
    public String Previous_Pap_Result;
    public String Previous_Treatment_Date;
    public String Previous_Treatment_Result;
    public String Previous_Colonoscopy_Date;
    public String Previous_Colonoscopy_Result;
    public String HPV_Test_Result;
    public String Pregnant;
    public String LMP;
    public String Menopause;
    public String Current_Contraceptives;
    /**
     * These three status strings start empty rather than null, so reading them before assignment
     * yields ""; every other String field in this class starts null.
     */
    public String ExamExplainToPatientStatus ="";
    public String MedSampleCollectionStatus = "";
    public String ForensicLabExmStatus="";
    public String TreatmentComments;
    /**
     * An int, so an unset patient id reads as 0 rather than null.
     */
    public int Patient_Id;
    public String Notes;
    public String VIA_PLUS;
    public String Iodine;
    public String Plan_Management;
    public String Profile_FileName;
    /**
     * Byte-array fields default to null; each treatment and consent array pairs with a FileName
     * string that callers must fill separately.
     */
    public byte[] Biospy_Locations_Image;
    public byte[] LeftOs_One;
    public byte[] LeftOs_Two;
    public byte[] LeftOs_Three;
    public byte[] RightOd_One;
    public byte[] RightOd_Two;
    public byte[] RightOd_Three;
    public byte[] Trearment_Image_One;
    public String Trearment_Image_One_FileName;
    public byte[] Trearment_Image_Two;
    public String Trearment_Image_Two_FileName;
    public byte[] Trearment_Image_Three;
    public String Trearment_Image_Three_FileName;
    /**
     * These six file names have no matching byte-array field in this class.
     */
    public String Image1_FileName;
    public String Image2_FileName;
    public String Image3_FileName;
    public String Image4_FileName;
    public String Image5_FileName;
    public String Image6_FileName;
    public String Histopathology_Result;
    public String Treatment;
    public String CloudId;
    public String P_value;
    public String AB_value;
    public String G_Value;
    public String Vulva_Colposcopy_Exam_Findings;
    public String CervixColposcopyExamFindings;
    public String Vaginal_Colposcopy_Exam_Findings;
    public String Lesions;
    public String Margins;
    public String Vessels;
    public byte[] consentSign;
    public String Consent_VictimSign_Date;
    public String Consent_Image_One_FileName;
    public byte[] Consent_Image_One;
    public String Consent_Image_Two_FileName;
    public byte[] Consent_Image_Two;
    /**
     * Kept as text, so summing or comparing scores needs parsing first.
     */
    public String Total_Swede_Score;
}
