/*
 * Holds one booked meeting's employee name and picture, meeting type name, and start and end times
 * as a plain bean with no logic. The timestamps default to "0", so an unset meeting parses to the
 * epoch start. Parse them with Long.parseLong and multiply by 1000 before passing them to Date or
 * Calendar, which take milliseconds: "3600" becomes 3600000 ms.
 */
package com.biz.dataManagement;

/**
 * One meeting of tbl_events. Time stamps are epoch seconds kept as text.
 */
public class PTMeetingObject {

    private String employeName = "";
    private String employePic = "";
    private String meetingTypeName = "";
    private String startTimeStamp = "0";
    private String endTimeStamp = "0";

    public String getEmployeName() {
        return employeName;
    }

    public void setEmployeName(String employeName) {
        this.employeName = employeName;
    }

    public String getEmployePic() {
        return employePic;
    }

    public void setEmployePic(String employePic) {
        this.employePic = employePic;
    }

    public String getMeetingTypeName() {
        return meetingTypeName;
    }

    public void setMeetingTypeName(String meetingTypeName) {
        this.meetingTypeName = meetingTypeName;
    }

    public String getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setStartTimeStamp(String startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public String getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setEndTimeStamp(String endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }
}
