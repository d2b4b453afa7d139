/*
 * Pairs a cabin's numeric id with its name; the full constructor sets both, and the no-argument
 * one starts with id 0 and an empty name rather than null.
 */
package ixrotec.app.medicotantra.objects;

public class CabinInfoResponse {

    public int CabinID ;

    public int getCabinID() {
        return CabinID;
    }

    public void setCabinID(int cabinID) {
        CabinID = cabinID;
    }

    public String CabinName ;

    public String getCabinName() {
        return CabinName;
    }

    public void setCabinName(String cabinName) {
        CabinName = cabinName;
    }

    public CabinInfoResponse(int cabinID, String cabinName) {
        CabinID = cabinID;
        CabinName = cabinName;
    }
    public CabinInfoResponse( ){
        CabinID = 0;
        CabinName = "";

    }
}
