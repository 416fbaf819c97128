/*
 * Describes one app shown in the admin grid: id, display name, icon file name, first module id,
 * module count, view type and layout. All fields are Strings, stored and returned unchanged. The
 * module count is therefore text, and unset fields are null.
 */
package com.lormeDex;

public class PTAppData {

    private String appId;
    private String name;
    /**
     * Holds only the file name; BizGridAdapter builds the full icon URL from it and a session base
     * address.
     */
    private String iconImageName;

    private String firstModuleId;
    private String numberOfModules;

    private String viewType;
    private String appLayout;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstModuleId() {
        return firstModuleId;
    }

    public void setFirstModuleId(String firstModuleId) {
        this.firstModuleId = firstModuleId;
    }

    public String getNumberOfModules() {
        return numberOfModules;
    }

    public void setNumberOfModules(String numberOfModules) {
        this.numberOfModules = numberOfModules;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getAppLayout() {
        return appLayout;
    }

    public void setAppLayout(String appLayout) {
        this.appLayout = appLayout;
    }

    public String getIconImageName() {
        return iconImageName;
    }

    public void setIconImageName(String iconImageName) {
        this.iconImageName = iconImageName;
    }
}
