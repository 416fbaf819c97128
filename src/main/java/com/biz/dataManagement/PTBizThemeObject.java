/*
 * Carries a theme's settings as text: id and name, font and color values, layout style selectors,
 * and seven numbered color slots. Every field starts as the empty string, so each getter returns
 * "" rather than null until its setter runs. Setters store values unchanged, except the name
 * setter. It also fills the origin field and stores a suffixed copy, so after that call the two
 * name getters return different values.
 */
package com.biz.dataManagement;

public class PTBizThemeObject {

    /**
     * Starting every field at "" lets callers compare or concatenate results without a null check
     * for fields the source never provided; passing null to a setter still stores null.
     */
    private String biz_theme_id = "";
    private String biz_theme_name = "";
    /**
     * Holds the name exactly as passed to setBiz_theme_name, before the suffix is appended.
     */
    private String biz_theme_name_origin = "";
    private String biz_theme_transparent = "";
    private String biz_theme_font = "";
    private String biz_theme_font_color = "";
    private String biz_theme_head_color = "";
    private String biz_theme_feel = "";
    private String biz_theme_bckg_type = "";
    private String biz_theme_tabbar_type = "";
    private String biz_theme_shade_type = "";
    private String biz_theme_navbar_type = "";
    private String biz_theme_sidebar_type = "";
    private String biz_theme_magic_type = "";
    /**
     * Kept as text like the other fields; nothing here parses it into a number or checks its
     * range.
     */
    private String biz_theme_shadow_alpha = "";
    private String biz_theme_icon_type = "";
    /**
     * The seven color slots are plain strings with no format check; any text that is set,
     * including an empty or malformed color, is returned as is.
     */
    private String biz_theme_color1 = "";
    private String biz_theme_color2 = "";
    private String biz_theme_color3 = "";
    private String biz_theme_color4 = "";
    private String biz_theme_color5 = "";
    private String biz_theme_color6 = "";
    private String biz_theme_color7 = "";


    public String getBiz_theme_id() {
        return biz_theme_id;
    }

    public void setBiz_theme_id(String biz_theme_id) {
        this.biz_theme_id = biz_theme_id;
    }

    /**
     * Returns the suffixed form once setBiz_theme_name has run, or "" if it never has; the raw
     * value comes from getBiz_theme_name_origin.
     */
    public String getBiz_theme_name() {
        return biz_theme_name;
    }

    /**
     * Order matters: the raw argument is saved as the origin first, then the stored name gets the
     * suffix. For "ocean", getBiz_theme_name returns "ocean/android" and getBiz_theme_name_origin
     * returns "ocean". A null argument leaves origin null but stores "null/android", because
     * String.format writes null as that text. Passing an already suffixed value appends it again,
     * giving for example "ocean/android/android".
     */
    public void setBiz_theme_name(String biz_theme_name) {
        setBiz_theme_name_origin(biz_theme_name);
        this.biz_theme_name = String.format("%s/android",biz_theme_name);
    }

    public String getBiz_theme_name_origin() {
        return biz_theme_name_origin;
    }

    /**
     * Sets only the origin and leaves the suffixed name untouched, so calling this after the name
     * setter makes the two name fields disagree.
     */
    public void setBiz_theme_name_origin(String biz_theme_name_origin) {
        this.biz_theme_name_origin = biz_theme_name_origin;
    }

    public String getBiz_theme_transparent() {
        return biz_theme_transparent;
    }

    public void setBiz_theme_transparent(String biz_theme_transparent) {
        this.biz_theme_transparent = biz_theme_transparent;
    }

    public String getBiz_theme_font() {
        return biz_theme_font;
    }

    public void setBiz_theme_font(String biz_theme_font) {
        this.biz_theme_font = biz_theme_font;
    }

    public String getBiz_theme_font_color() {
        return biz_theme_font_color;
    }

    public void setBiz_theme_font_color(String biz_theme_font_color) {
        this.biz_theme_font_color = biz_theme_font_color;
    }

    public String getBiz_theme_head_color() {
        return biz_theme_head_color;
    }

    public void setBiz_theme_head_color(String biz_theme_head_color) {
        this.biz_theme_head_color = biz_theme_head_color;
    }

    public String getBiz_theme_feel() {
        return biz_theme_feel;
    }

    public void setBiz_theme_feel(String biz_theme_feel) {
        this.biz_theme_feel = biz_theme_feel;
    }

    public String getBiz_theme_bckg_type() {
        return biz_theme_bckg_type;
    }

    public void setBiz_theme_bckg_type(String biz_theme_bckg_type) {
        this.biz_theme_bckg_type = biz_theme_bckg_type;
    }

    public String getBiz_theme_tabbar_type() {
        return biz_theme_tabbar_type;
    }

    public void setBiz_theme_tabbar_type(String biz_theme_tabbar_type) {
        this.biz_theme_tabbar_type = biz_theme_tabbar_type;
    }

    public String getBiz_theme_shade_type() {
        return biz_theme_shade_type;
    }

    public void setBiz_theme_shade_type(String biz_theme_shade_type) {
        this.biz_theme_shade_type = biz_theme_shade_type;
    }

    public String getBiz_theme_navbar_type() {
        return biz_theme_navbar_type;
    }

    public void setBiz_theme_navbar_type(String biz_theme_navbar_type) {
        this.biz_theme_navbar_type = biz_theme_navbar_type;
    }

    public String getBiz_theme_sidebar_type() {
        return biz_theme_sidebar_type;
    }

    public void setBiz_theme_sidebar_type(String biz_theme_sidebar_type) {
        this.biz_theme_sidebar_type = biz_theme_sidebar_type;
    }

    public String getBiz_theme_magic_type() {
        return biz_theme_magic_type;
    }

    public void setBiz_theme_magic_type(String biz_theme_magic_type) {
        this.biz_theme_magic_type = biz_theme_magic_type;
    }

    public String getBiz_theme_shadow_alpha() {
        return biz_theme_shadow_alpha;
    }

    public void setBiz_theme_shadow_alpha(String biz_theme_shadow_alpha) {
        this.biz_theme_shadow_alpha = biz_theme_shadow_alpha;
    }

    public String getBiz_theme_icon_type() {
        return biz_theme_icon_type;
    }

    public void setBiz_theme_icon_type(String biz_theme_icon_type) {
        this.biz_theme_icon_type = biz_theme_icon_type;
    }

    public String getBiz_theme_color1() {
        return biz_theme_color1;
    }

    public void setBiz_theme_color1(String biz_theme_color1) {
        this.biz_theme_color1 = biz_theme_color1;
    }

    public String getBiz_theme_color2() {
        return biz_theme_color2;
    }

    public void setBiz_theme_color2(String biz_theme_color2) {
        this.biz_theme_color2 = biz_theme_color2;
    }

    public String getBiz_theme_color3() {
        return biz_theme_color3;
    }

    public void setBiz_theme_color3(String biz_theme_color3) {
        this.biz_theme_color3 = biz_theme_color3;
    }

    public String getBiz_theme_color4() {
        return biz_theme_color4;
    }

    public void setBiz_theme_color4(String biz_theme_color4) {
        this.biz_theme_color4 = biz_theme_color4;
    }

    public String getBiz_theme_color5() {
        return biz_theme_color5;
    }

    public void setBiz_theme_color5(String biz_theme_color5) {
        this.biz_theme_color5 = biz_theme_color5;
    }

    public String getBiz_theme_color6() {
        return biz_theme_color6;
    }

    public void setBiz_theme_color6(String biz_theme_color6) {
        this.biz_theme_color6 = biz_theme_color6;
    }

    public String getBiz_theme_color7() {
        return biz_theme_color7;
    }

    public void setBiz_theme_color7(String biz_theme_color7) {
        this.biz_theme_color7 = biz_theme_color7;
    }

}
