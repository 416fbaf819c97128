/*
 * Plain holder for one registration-form field: an id, a type, a required flag, a label and the
 * target column, all kept as strings with no checks or conversion.
 */
package com.biz.dataManagement;

/**
 * One field of the customer registration form. f_db_name is the tbl_Customers column the value goes to.
 */
public class BizRegistrationFieldsData {

    /**
     * Every field starts as the empty string, so a getter returns null only after its setter was
     * given null.
     */
    private String f_id = "";
    private String f_type = "";
    private String f_req = "";
    private String f_label = "";
    private String f_db_name = "";

    public String getF_id() {
        return f_id;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public String getF_type() {
        return f_type;
    }

    public void setF_type(String f_type) {
        this.f_type = f_type;
    }

    public String getF_req() {
        return f_req;
    }

    public void setF_req(String f_req) {
        this.f_req = f_req;
    }

    public String getF_label() {
        return f_label;
    }

    public void setF_label(String f_label) {
        this.f_label = f_label;
    }

    public String getF_db_name() {
        return f_db_name;
    }

    public void setF_db_name(String f_db_name) {
        this.f_db_name = f_db_name;
    }
}
