/*
 * Public-field record of one appointment; Sign is a boxed Boolean, so it may be null.
 */
package velsalio.icrea.com.model;

public class OnlineAppointmentsDataModel {
    public String ProviderName;
    public String PatientName;
    public String TimeSlot;
    public String EncounterId;
    public String PatientId;
    public Boolean Sign;
}
