/*
 * Holds a patient's id, name and mobile number as public fields with getters and setters. The
 * constructor starts the id at 0 and both texts empty. It has no Parcel support, unlike
 * PatientInfoResponse.
 */
package ixrotec.app.medicotantra.objects;

public class Patient {

    public int PatientID ;

    public int getPatientID() {
        return PatientID;
    }

    public void setPatientID(int patientID) {
        PatientID = patientID;
    }

    public String Name ;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String Mobile ;

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    /**
     * Strings start empty, numbers at 0 and flags false, so no field starts null.
     */
    public Patient( ){
        PatientID = 0;
        Name = "";
        Mobile = "";
    }
}
