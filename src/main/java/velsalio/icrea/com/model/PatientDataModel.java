/*
 * Public-field patient profile in which Age is an int defaulting to 0, ProfilePic holds raw bytes,
 * and ExportData is a flag starting false. Patient_Id and PatientId are independent fields.
 */
package velsalio.icrea.com.model;

public class PatientDataModel {
    public String Patient_Id;
    public String First_Name;
    public String Last_Name;
    public String Dob;
    public int Age;
    public byte[] ProfilePic;
    public String Phone_number;
    public String Unique_Email_id;
    public String Personal_Email_id;
    public String Unique_Email_Pwd;
    public String City;
    public String Country;
    public String State;
    public String Zip;
    public String Address;
    public String PatientId;
    public boolean ExportData = false;
}
