/*
 * Public-field patient record; Imageurl is a single byte, not a byte array.
 */
package velsalio.icrea.com.model;

public class Patient
{
    public String PatientID;
    public String Mobile_PatientId;
    public String FirstName;
    public String LastName;
    public String DOB;
    public byte Imageurl;
    public String ProviderId;
}
