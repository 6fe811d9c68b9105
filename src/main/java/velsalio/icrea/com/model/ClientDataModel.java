/*
 * Public-field holder of client account details, all strings, whose results list nests further
 * ClientDataModel instances so one object can carry many.
 */
package velsalio.icrea.com.model;

import java.util.List;

public class ClientDataModel {
    public String ClientName;
    public String OrgnName;
    public String OrgnCode;
    public String PhoneNumber;
    public String Email;
    public String Password;
    public String Id;
    public String ProviderId;
    public String AutoLoginStatus;
    public String ActivationCode;
    public String VerifyCode;
    public List<ClientDataModel> results;
}
