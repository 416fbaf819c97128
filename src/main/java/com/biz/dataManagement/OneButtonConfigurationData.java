/*
 * Mutable settings holder for one main-menu button, filled through setters and read back through
 * getters with no checks or conversion. It keeps two title and text pairs (title/text and
 * regularTitle/regularText), two selector names, a symbol, a size, an entity id and type, and a
 * list of parameter objects. All string fields start as the empty string and params starts as an
 * empty list, so a fresh object never returns null.
 */
package com.biz.dataManagement;

import java.util.ArrayList;
import org.json.JSONObject;

/**
 * One configurable button of the main menu (one-button and bubbles views). The selectors name public
 * methods of com.global.Utils, or "openModule"; params are {"paramName","paramValue"} objects.
 */
public class OneButtonConfigurationData {

    private String type = "";
    private String title = "";
    private String text = "";
    private String regularTitle = "";
    private String regularText = "";
    private String symbol = "";
    private String size = "";
    private String entityId = "";
    private String entityType = "";
    private String regularSelector = "";
    /**
     * The accessors below keep this exact spelling, so callers refer to getActionSeclector and
     * setActionSeclector.
     */
    private String actionSeclector = "";
    /**
     * Starts as an empty list, so code that loops over getParams needs no null check unless
     * setParams was given null.
     */
    private ArrayList<JSONObject> params = new ArrayList<JSONObject>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRegularTitle() {
        return regularTitle;
    }

    public void setRegularTitle(String regularTitle) {
        this.regularTitle = regularTitle;
    }

    public String getRegularText() {
        return regularText;
    }

    public void setRegularText(String regularText) {
        this.regularText = regularText;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getRegularSelector() {
        return regularSelector;
    }

    public void setRegularSelector(String regularSelector) {
        this.regularSelector = regularSelector;
    }

    public String getActionSeclector() {
        return actionSeclector;
    }

    public void setActionSeclector(String actionSeclector) {
        this.actionSeclector = actionSeclector;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing through it changes this
     * button's parameters.
     */
    public ArrayList<JSONObject> getParams() {
        return params;
    }

    /**
     * Keeps the caller's list as it is; later changes the caller makes to that list show up here.
     */
    public void setParams(ArrayList<JSONObject> params) {
        this.params = params;
    }
}
