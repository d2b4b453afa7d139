/*
 * Holds one received message as InBoxRequestParser fills it: its id, text, sender name, send time
 * and a communication flag. Every field is public with a getter and setter, and the constructor's
 * defaults are what a field keeps when the reply lacks that tag.
 */
package ixrotec.app.medicotantra.objects;

public class InBoxResponse {

    public int MessageID ;

    public int getMessageID() {
        return MessageID;
    }

    public void setMessageID(int messageID) {
        MessageID = messageID;
    }

    public String Message ;

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String SenderName ;

    public String getSenderName() {
        return SenderName;
    }

    public void setSenderName(String senderName) {
        SenderName = senderName;
    }

    /**
     * Kept as the reply's text with no date parsing here, so its format is whatever the server
     * sent.
     */
    public String SentDateTime ;

    public String getSentDateTime() {
        return SentDateTime;
    }

    public void setSentDateTime(String sentDateTime) {
        SentDateTime = sentDateTime;
    }

    public boolean IsCommunication ;

    public boolean isIsCommunication() {
        return IsCommunication;
    }

    public void setIsCommunication(boolean isCommunication) {
        IsCommunication = isCommunication;
    }

    /**
     * Strings start empty, numbers at 0 and flags false, so no field starts null.
     */
    public InBoxResponse( ){
        MessageID = 0;
        Message = "";
        SenderName = "";
        SentDateTime = "";
        IsCommunication = false;
    }
}
