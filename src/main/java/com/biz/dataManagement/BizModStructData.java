package com.biz.dataManagement;

/**
 * Structure row of a module: the view type opened at one level of the module.
 * The level-1 row is the entry point of the module.
 */
public class BizModStructData {

    private String ms_mod_id = "";
    private String ms_level_no = "";
    private String ms_view_type = "";

    public String getMs_mod_id() {
        return ms_mod_id;
    }

    public void setMs_mod_id(String ms_mod_id) {
        this.ms_mod_id = ms_mod_id;
    }

    public String getMs_level_no() {
        return ms_level_no;
    }

    public void setMs_level_no(String ms_level_no) {
        this.ms_level_no = ms_level_no;
    }

    public String getMs_view_type() {
        return ms_view_type;
    }

    public void setMs_view_type(String ms_view_type) {
        this.ms_view_type = ms_view_type;
    }
}
