/*
 * Holds one doctor-settings reply: a Status text, a DocID and three on/off flags, each a public
 * field with a getter and setter. The no-argument constructor sets every field, so a reader that
 * fills only some of them leaves the rest at empty text, 0 or false. Nothing ties the flags to one
 * another, so any mix of true and false can be stored.
 */
package ixrotec.app.medicotantra.objects;

public class DocSettingsInfoResponse {

    public String Status ;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public int DocID ;

    public int getDocID() {
        return DocID;
    }

    public void setDocID(int docID) {
        DocID = docID;
    }

    public boolean IsPanic ;

    public boolean isIsPanic() {
        return IsPanic;
    }

    public void setIsPanic(boolean isPanic) {
        IsPanic = isPanic;
    }

    public boolean IsCommunication ;

    public boolean isIsCommunication() {
        return IsCommunication;
    }

    public void setIsCommunication(boolean isCommunication) {
        IsCommunication = isCommunication;
    }

    public boolean IsAutopilot ;

    public boolean isIsAutopilot() {
        return IsAutopilot;
    }

    public void setIsAutopilot(boolean isAutopilot) {
        IsAutopilot = isAutopilot;
    }

    /**
     * Strings start empty, numbers at 0 and flags false, so no field starts null.
     */
    public DocSettingsInfoResponse( ){
        Status = "";
        DocID = 0;
        IsPanic = false;
        IsCommunication = false;
        IsAutopilot = false;
    }
}
