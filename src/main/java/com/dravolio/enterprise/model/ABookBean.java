/*
 * Holds a name, a date and a description, all as plain strings, with an empty constructor and an
 * all-field constructor. The date is kept as text, so no format or range is checked, and anything
 * BaseBean defines is inherited as is.
 */
package com.dravolio.enterprise.model;

public class ABookBean  extends BaseBean {
    private String abookName;
    private String abookDate;
    private String abookDes;

    public ABookBean() {
    }

    public ABookBean(String abookName, String abookDate, String abookDes) {
        this.abookName = abookName;
        this.abookDate = abookDate;
        this.abookDes = abookDes;
    }

    public String getAbookName() {
        return abookName;
    }

    public void setAbookName(String abookName) {
        this.abookName = abookName;
    }

    public String getAbookDes() {
        return abookDes;
    }

    public void setAbookDes(String abookDes) {
        this.abookDes = abookDes;
    }

    public String getAbookDate() {
        return abookDate;
    }

    public void setAbookDate(String abookDate) {
        this.abookDate = abookDate;
    }



}
