/*
 * Public-field patient and referral record marked Serializable. Most strings start as "", but
 * ReferralDateAndTime, PatientId, EncounterId, ReferralAnswer, AppointmentDate and
 * ReferralAnswerGivenBy start null, so callers must null-check those.
 */
package velsalio.icrea.com.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class OnlinePatineDataModel implements Serializable{

    public String ReferralDateAndTime;
    public String PatientId;
    public String MobilePatientRefNo = "";
    public String ReferedToProvider = "";
    /**
     * ProfilePicStr and ProfilePic are separate fields; nothing in this class keeps them in step.
     */
    public String ProfilePicStr = "";
    public Bitmap ProfilePic;
    public String EncounterId;
    public String ReferralAnswer;
    public String FirstName = "";
    public String LastName = "";
    public String DOB = "";
    public String Age = "";
    public String AppointmentDate;
    public boolean ReferralReplied = false;
    public String City = "";
    public String ReferralAnswerGivenBy;
    public String Country = "";
    public String UniqueEmail = "";
    public String State = "";
    public String Zip = "";
    public String Email_id = "";
    public String Address = "";
    public String HomePh = "";
    public boolean IsProfilePicUrl = false;
}
