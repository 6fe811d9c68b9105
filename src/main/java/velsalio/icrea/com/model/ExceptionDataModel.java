/*
 * Holds one logged error as a numeric id, a message, and date and time-zone strings.
 */
package velsalio.icrea.com.model;

public class ExceptionDataModel {
     public int errorID;
     public String ErrorMessage;
     public String Logdate;
     public String TimeZone;
}
