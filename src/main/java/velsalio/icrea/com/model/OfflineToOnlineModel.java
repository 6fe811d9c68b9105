/*
 * Mutable holder for a patient name and id with a selection flag that starts false. There is no
 * constructor, so the name and id stay null until their setters run.
 */
package velsalio.icrea.com.model;

public class OfflineToOnlineModel {
    String PatName;
    String PatId;
    boolean selected = false;

    public void setPatName(String s) {
        this.PatName = s;
    }

    public String getPatName() {
        return PatName;
    }

    public void setPatId(String s) {
        this.PatId = s;
    }

    public String getPatId() {
        return PatId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
