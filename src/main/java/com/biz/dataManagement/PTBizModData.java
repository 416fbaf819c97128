package com.biz.dataManagement;

/**
 * One module of a business: its id, the name shown in menus and its icon file.
 */
public class PTBizModData {

    private String biz_mod_id = "";
    private String biz_mod_name = "";
    private String biz_mod_pic = "";

    public String getBiz_mod_id() {
        return biz_mod_id;
    }

    public void setBiz_mod_id(String biz_mod_id) {
        this.biz_mod_id = biz_mod_id;
    }

    public String getBiz_mod_name() {
        return biz_mod_name;
    }

    public void setBiz_mod_name(String biz_mod_name) {
        this.biz_mod_name = biz_mod_name;
    }

    public String getBiz_mod_pic() {
        return biz_mod_pic;
    }

    public void setBiz_mod_pic(String biz_mod_pic) {
        this.biz_mod_pic = biz_mod_pic;
    }
}
