/*
 * Holds one push notification as a mutable bean: numeric ids for the push and its business, a
 * header, the plain message and HTML content, open and send times kept as raw text, and the
 * pushInServer flag. Setters store values unchanged, and unset fields stay null, 0 or false.
 */
package com.biz.dataManagement;

public class PTNotificationObject {

    private int pushId;
    private int pushBizId;
    private String header;
    private String message;
    private String contentHTML;
    private String openTime;
    private String sendTime;
    /**
     * Starts false and changes only through its setter; nothing here links it to the time fields.
     */
    private boolean pushInServer;

    public int getPushId() {
        return pushId;
    }

    public void setPushId(int pushId) {
        this.pushId = pushId;
    }

    public int getPushBizId() {
        return pushBizId;
    }

    public void setPushBizId(int pushBizId) {
        this.pushBizId = pushBizId;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getContentHTML() {
        return contentHTML;
    }

    public void setContentHTML(String contentHTML) {
        this.contentHTML = contentHTML;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public boolean isPushInServer() {
        return pushInServer;
    }

    public void setPushInServer(boolean pushInServer) {
        this.pushInServer = pushInServer;
    }
}
