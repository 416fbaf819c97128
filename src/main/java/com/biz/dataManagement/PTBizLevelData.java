/*
 * Holds one row of a module's content tree as a plain bean, with a getter and setter per field and
 * no logic between them. A row is placed by its module id, its level number and its parent's row
 * id. A child row's ld_parent is the text form of its parent's int ld_row_id: row 12 has children
 * whose ld_parent is "12". Counts and prices are kept as text with defaults such as "0", so a
 * fresh instance reads as a top-level leaf with no price, and readers must parse these fields
 * before doing arithmetic.
 */
package com.biz.dataManagement;

/**
 * One row of the content tree of a module (list item, news item, album, photo, video, shop category or
 * product). Rows are found by module, level number and parent row id; text is kept as received.
 */
public class PTBizLevelData {

    /**
     * Numeric id of this row; child rows carry this value as text in ld_parent.
     */
    private int ld_row_id = 0;
    private String ld_mod_id = "";
    /**
     * Depth in the tree; together with ld_mod_id and ld_parent it selects the rows shown side by
     * side at one level.
     */
    private int ld_level_no = 0;
    /**
     * Row id of the parent row, "0" at the top level.
     */
    private String ld_parent = "0";
    private String ld_header = "";
    private String ld_desc = "";
    private String ld_icon = "";
    private String ld_big_info = "";
    private String ld_nextViewType = "";
    /**
     * "0" means a leaf row.
     */
    private String ld_childCount = "0";
    /**
     * "error" in the first row of a result means the result is empty.
     */
    private String ld_type = "";
    /**
     * Both prices are text defaulting to "0". Parse them before comparing, since comparing as
     * strings puts "10" before "9".
     */
    private String ld_price = "0";
    private String ld_old_price = "0";
    private String ld_currency = "";
    /**
     * This count is already an int, while ld_childCount, md_photos and md_albums default to "0"
     * and stay text, so callers parse those.
     */
    private int atributesCount = 0;
    private String md_photos = "0";
    private String md_albums = "0";
    /**
     * Empty until set, so test for "" before building an image address from it.
     */
    private String md_first_img = "";
    private String md_link = "";

    public int getLd_row_id() {
        return ld_row_id;
    }

    public void setLd_row_id(int ld_row_id) {
        this.ld_row_id = ld_row_id;
    }

    public String getLd_mod_id() {
        return ld_mod_id;
    }

    public void setLd_mod_id(String ld_mod_id) {
        this.ld_mod_id = ld_mod_id;
    }

    public int getLd_level_no() {
        return ld_level_no;
    }

    public void setLd_level_no(int ld_level_no) {
        this.ld_level_no = ld_level_no;
    }

    public String getLd_parent() {
        return ld_parent;
    }

    public void setLd_parent(String ld_parent) {
        this.ld_parent = ld_parent;
    }

    public String getLd_header() {
        return ld_header;
    }

    public void setLd_header(String ld_header) {
        this.ld_header = ld_header;
    }

    public String getLd_desc() {
        return ld_desc;
    }

    public void setLd_desc(String ld_desc) {
        this.ld_desc = ld_desc;
    }

    public String getLd_icon() {
        return ld_icon;
    }

    public void setLd_icon(String ld_icon) {
        this.ld_icon = ld_icon;
    }

    public String getLd_big_info() {
        return ld_big_info;
    }

    public void setLd_big_info(String ld_big_info) {
        this.ld_big_info = ld_big_info;
    }

    public String getLd_nextViewType() {
        return ld_nextViewType;
    }

    public void setLd_nextViewType(String ld_nextViewType) {
        this.ld_nextViewType = ld_nextViewType;
    }

    public String getLd_childCount() {
        return ld_childCount;
    }

    public void setLd_childCount(String ld_childCount) {
        this.ld_childCount = ld_childCount;
    }

    public String getLd_type() {
        return ld_type;
    }

    public void setLd_type(String ld_type) {
        this.ld_type = ld_type;
    }

    public String getLd_price() {
        return ld_price;
    }

    public void setLd_price(String ld_price) {
        this.ld_price = ld_price;
    }

    public String getLd_old_price() {
        return ld_old_price;
    }

    public void setLd_old_price(String ld_old_price) {
        this.ld_old_price = ld_old_price;
    }

    public String getLd_currency() {
        return ld_currency;
    }

    public void setLd_currency(String ld_currency) {
        this.ld_currency = ld_currency;
    }

    public int getAtributesCount() {
        return atributesCount;
    }

    public void setAtributesCount(int atributesCount) {
        this.atributesCount = atributesCount;
    }

    public String getMd_photos() {
        return md_photos;
    }

    public void setMd_photos(String md_photos) {
        this.md_photos = md_photos;
    }

    public String getMd_albums() {
        return md_albums;
    }

    public void setMd_albums(String md_albums) {
        this.md_albums = md_albums;
    }

    public String getMd_first_img() {
        return md_first_img;
    }

    public void setMd_first_img(String md_first_img) {
        this.md_first_img = md_first_img;
    }

    public String getMd_link() {
        return md_link;
    }

    public void setMd_link(String md_link) {
        this.md_link = md_link;
    }
}
