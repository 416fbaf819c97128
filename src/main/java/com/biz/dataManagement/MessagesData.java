/*
 * Holds one chat message as a mutable bean: sender id and picture, a numeric message id, text, an
 * optional image link, a timestamp kept as raw text, and two independent flags. Getters return
 * exactly what the setters stored, with no validation or conversion. Unset fields keep Java
 * defaults: null strings, a 0 id and false flags.
 */
package com.biz.dataManagement;

public class MessagesData {

    private String messageCustPic;
    private String messageCustID;
    private int messageID;
    private boolean messageSent;
    private String messageText;
    private String messageTimeStamp;
    private String messageImageUrl;

    /**
     * newMessage is set separately from messageSent, and neither setter touches the other, so a
     * message can carry any combination of the two.
     */
    private boolean newMessage;


    public String getMessageCustID() {
        return messageCustID;
    }

    public void setMessageCustID(String messageCustID) {
        this.messageCustID = messageCustID;
    }

    public String getMessageCustPic() {
        return messageCustPic;
    }

    public void setMessageCustPic(String messagecustPic) {
        this.messageCustPic = messagecustPic;
    }

    public boolean isNewMessage() {
        return newMessage;
    }

    public void setNewMessage(boolean newMessage) {
        this.newMessage = newMessage;
    }


    public int getMessageID() {
        return messageID;
    }

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public boolean isMessageSent() {
        return messageSent;
    }

    public void setMessageSent(boolean messageSent) {
        this.messageSent = messageSent;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageTimeStamp() {
        return messageTimeStamp;
    }

    public void setMessageTimeStamp(String messageTimeStamp) {
        this.messageTimeStamp = messageTimeStamp;
    }

    public String getMessageImageUrl() {
        return messageImageUrl;
    }

    public void setMessageImageUrl(String messageImageUrl) {
        this.messageImageUrl = messageImageUrl;
    }
}
