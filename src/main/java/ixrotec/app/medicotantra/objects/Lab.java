package ixrotec.app.medicotantra.objects;

public class Lab {

    public String Name ;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int LabID ;

    public int getLabID() {
        return LabID;
    }

    public void setLabID(int labID) {
        LabID = labID;
    }

    public String Address1 ;

    public String getAddress1() {
        return Address1;
    }

    public void setAddress1(String address1) {
        Address1 = address1;
    }

    /**
     * Strings start empty, numbers at 0 and flags false, so no field starts null.
     */
    public Lab( ){
        Name = "";
        LabID = 0;
        Address1 = "";
    }

    /**
     * Two Lab objects are equal when their LabID is, whatever the other fields hold.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Lab && ((Lab) o).LabID == LabID;
    }

    @Override
    public int hashCode() {
        return LabID;
    }
}
