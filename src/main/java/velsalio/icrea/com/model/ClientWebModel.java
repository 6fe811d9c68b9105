/*
 * Public-field client record in which ProviderId and AvblLicenses are ints and IsPasswordChanged
 * is a boolean, so unset values read 0 and false rather than null.
 */
package velsalio.icrea.com.model;

public class ClientWebModel {
    public String EMail;
    public String Password;
    public int ProviderId;
    public String LastName;
    public String FirstName;
    public boolean IsPasswordChanged;
    public String Phone;
    public String OrganisationCode;
    public String ActiveYn;
    public int AvblLicenses;
    public String OrganisationName;
    public String AccessToken;
    public String ActivationCode;
}
