/*
 * Exposes location and audit values only through getters over private fields. Since the
 * constructor stores nothing, every instance reports identical values.
 */
package velsalio.icrea.com.model;

import java.util.Date;

public class Location {

    /**
     * Dates are kept as strings, so getCreatedDate and getModifiedDate return text, not the Date
     * type the constructor accepts.
     */
    private String _LocationId = "1";
    private String _LocationName = "Test Android123s";
    private String _CreatedBy = "Jordan1";
    private String _ModifiedBy = "Jordan";
    private String _CreatedDate = "2014-08-14";
    private String _ModifiedDate = "2014-08-14";
    // The arguments are ignored; the fields keep their fixed default values.
    public Location(String LocationId,String LocationName, String CreatedBy, String ModifiedBy, Date CreatedDate, Date ModifiedDate){


    }
    public String getLocationName() {

        return _LocationName;
    }

    public String getLocationId() {
        return _LocationId;
    }

    public String getCreatedBy() {

        return _CreatedBy;
    }

    public String getModifiedBy() {
        return _ModifiedBy;
    }

    public String getCreatedDate() {

        return _CreatedDate;
    }

    public String getModifiedDate() {
        return _ModifiedDate;
    }
}
