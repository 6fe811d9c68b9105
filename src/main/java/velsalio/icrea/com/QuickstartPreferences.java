/*
 * String constants shared across the app: keys for the registration-state flags and a GCM_ID
 * value.
 */
package velsalio.icrea.com;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    
    public static final String GCM_ID = "";
}
