/*
 * Holds a lab's id, name and address; the full constructor copies its three arguments in that
 * order, and the no-argument one uses 0 and empty strings so that the text fields start non-null.
 */
package ixrotec.app.medicotantra.objects;

public class LabInfoResponse {

    public int LabID;
    public String LabName;
    public String Address;

    public int getLabID() {
        return LabID;
    }

    public void setLabID(int labID) {
        this.LabID = labID;
    }

    public String getLabName() {
        return LabName;
    }

    public void setLabName(String LabName) {
        this.LabName = LabName;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

   public LabInfoResponse(int labID, String labName, String address) {
        LabID = labID;
        LabName = labName;
       Address = address;
    }

    public LabInfoResponse( ){

        LabID = 0;
        LabName = "";
        Address = "";

    }
}
