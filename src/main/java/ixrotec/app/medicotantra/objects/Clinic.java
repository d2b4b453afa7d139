/*
 * Holds a clinic's name, id and address as public fields with matching getters and setters. The
 * constructor fills every field so none starts null, and equality and hashing depend on ClinicID
 * alone.
 */
package ixrotec.app.medicotantra.objects;

public class Clinic {

    public String Name ;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int ClinicID ;

    public int getClinicID() {
        return ClinicID;
    }

    public void setClinicID(int clinicID) {
        ClinicID = clinicID;
    }

    public String Address1 ;

    public String getAddress1() {
        return Address1;
    }

    public void setAddress1(String address1) {
        Address1 = address1;
    }

    public String Address2 ;

    public String getAddress2() {
        return Address2;
    }

    public void setAddress2(String address2) {
        Address2 = address2;
    }

    public String City ;

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String State ;

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String Country ;

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    /**
     * Strings start empty, numbers at 0 and flags false, so no field starts null.
     */
    public Clinic( ){
        Name = "";
        ClinicID = 0;
        Address1 = "";
        Address2 = "";
        City = "";
        State = "";
        Country = "";
    }

    /**
     * Two Clinic objects are equal when their ClinicID is, whatever the other fields hold.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false, and it is true for any
        // subclass with the same ClinicID.
        return o instanceof Clinic && ((Clinic) o).ClinicID == ClinicID;
    }

    @Override
    public int hashCode() {
        // Returning ClinicID keeps hashing in line with equals. Two clinics with ClinicID 7 but
        // different names are equal, so a HashSet keeps only one of them.
        return ClinicID;
    }
}
