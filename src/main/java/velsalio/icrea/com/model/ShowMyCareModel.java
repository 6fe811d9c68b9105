/*
 * Four string fields of basic patient identity, all null until assigned.
 */
package velsalio.icrea.com.model;

public class ShowMyCareModel {
    public String FirstName;
    public String LastName;
    public String DateofBirth;
    public String Gender;
}
