/*
 * Holds one sent message as OutBoxRequestParser fills it: its text, the receiver's name and the
 * send time as text. Unlike InBoxResponse it has no message id or communication flag, so two sent
 * items cannot be told apart by an id.
 */
package ixrotec.app.medicotantra.objects;

public class OutBoxResponse {

    public String Message ;

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String ReceiverName ;

    public String getReceiverName() {
        return ReceiverName;
    }

    public void setReceiverName(String receiverName) {
        ReceiverName = receiverName;
    }

    public String SentDateTime ;

    public String getSentDateTime() {
        return SentDateTime;
    }

    public void setSentDateTime(String sentDateTime) {
        SentDateTime = sentDateTime;
    }

    /**
     * Strings start empty, numbers at 0 and flags false, so no field starts null.
     */
    public OutBoxResponse( ){
        Message = "";
        ReceiverName = "";
        SentDateTime = "";
    }
}
