/*
 * Holds a provider name and id with a selection flag. The constructor sets all three, so the false
 * initializer on selected is overwritten on every construction. The fields are package-private, so
 * other classes in this package can read them without the getters.
 */
package velsalio.icrea.com.model;

public class DropProviderModel {

    String providerName;
    String providerId;
    boolean selected = false;

    public DropProviderModel(String providerName, String providerId, boolean selected) {
        this.providerName = providerName;
        this.providerId = providerId;
        this.selected = selected;
    }


    public void setProviderName(String s) {
        this.providerName = s;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderId(String s) {
        this.providerId = s;
    }

    public String getProviderId() {
        return providerId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
