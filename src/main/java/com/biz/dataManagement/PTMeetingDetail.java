/*
 * Pairs a meeting type's display name with its id as a plain bean with no logic; both start empty,
 * so an unset instance has meetingId "".
 */
package com.biz.dataManagement;

/**
 * A meeting type offered when booking a meeting.
 */
public class PTMeetingDetail {

    private String name = "";
    private String meetingId = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }
}
