/*
 * Carries one patient's full record as PatientInfoRequestParser fills it, and packs it into an
 * Android Parcel and back. writeToParcel writes the seventeen fields in a fixed order, and the
 * private Parcel constructor, reached through CREATOR, reads them back. The two lists must stay
 * matched field for field and type for type. Age is kept as text, while PatientID and CountryCode
 * are ints.
 */
package ixrotec.app.medicotantra.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds one patient. Parcelable, so a whole record can travel in an Intent's extras.
 */
public class PatientInfoResponse implements Parcelable {

    public int PatientID ;

    public int getPatientID() {
        return PatientID;
    }

    public void setPatientID(int patientID) {
        PatientID = patientID;
    }

    public String FName ;

    public String getFName() {
        return FName;
    }

    public void setFName(String fName) {
        FName = fName;
    }

    public String MName ;

    public String getMName() {
        return MName;
    }

    public void setMName(String mName) {
        MName = mName;
    }

    public String LName ;

    public String getLName() {
        return LName;
    }

    public void setLName(String lName) {
        LName = lName;
    }

    public String Gender ;

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    /**
     * Text, not a number, so it holds whatever the reply sent, including an empty string.
     */
    public String Age ;

    public String getAge() {
        return Age;
    }

    public void setAge(String age) {
        Age = age;
    }

    public String BloodGroup ;

    public String getBloodGroup() {
        return BloodGroup;
    }

    public void setBloodGroup(String bloodGroup) {
        BloodGroup = bloodGroup;
    }

    public String Mobile ;

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    /**
     * Stored as a number, so a leading plus sign or leading zeros are lost on the way in: the
     * parser's conversion turns "+44" into 44 and "007" into 7.
     */
    public int CountryCode ;

    public int getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(int countryCode) {
        CountryCode = countryCode;
    }

    public String Email ;

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String Address ;

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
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

    public String LastVisited ;

    public String getLastVisited() {
        return LastVisited;
    }

    public void setLastVisited(String lastVisited) {
        LastVisited = lastVisited;
    }

    public String VisitedFor ;

    public String getVisitedFor() {
        return VisitedFor;
    }

    public void setVisitedFor(String visitedFor) {
        VisitedFor = visitedFor;
    }

    public String Status ;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    /**
     * Strings start empty, numbers at 0 and flags false, so no field starts null.
     */
    public PatientInfoResponse( ){
        PatientID = 0;
        FName = "";
        MName = "";
        LName = "";
        Gender = "";
        Age = "";
        BloodGroup = "";
        Mobile = "";
        CountryCode = 0;
        Email = "";
        Address = "";
        City = "";
        State = "";
        Country = "";
        LastVisited = "";
        VisitedFor = "";
        Status = "";
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them.
     */
    private PatientInfoResponse(Parcel in) {
        // The layout is PatientID, then seven strings, then CountryCode, then eight strings.
        // Swapping two string lines here would silently swap their values. Swapping a string and
        // an int would read every later value from the wrong position.
        PatientID = in.readInt();
        // A string written as null comes back as null, so a field set to null through its setter
        // is still null after the round trip, even though the public constructor never leaves one
        // null.
        FName = in.readString();
        MName = in.readString();
        LName = in.readString();
        Gender = in.readString();
        Age = in.readString();
        BloodGroup = in.readString();
        Mobile = in.readString();
        CountryCode = in.readInt();
        Email = in.readString();
        Address = in.readString();
        City = in.readString();
        State = in.readString();
        Country = in.readString();
        LastVisited = in.readString();
        VisitedFor = in.readString();
        Status = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors. Only ints and strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is not read, so every call writes the same sequence. A new field must
        // go here and at the matching position in the Parcel constructor.
        dest.writeInt(PatientID);
        dest.writeString(FName);
        dest.writeString(MName);
        dest.writeString(LName);
        dest.writeString(Gender);
        dest.writeString(Age);
        dest.writeString(BloodGroup);
        dest.writeString(Mobile);
        dest.writeInt(CountryCode);
        dest.writeString(Email);
        dest.writeString(Address);
        dest.writeString(City);
        dest.writeString(State);
        dest.writeString(Country);
        dest.writeString(LastVisited);
        dest.writeString(VisitedFor);
        dest.writeString(Status);
    }

    /**
     * Android looks for a public static field with exactly this name when it unparcels the class.
     * Renaming or removing it stops the record from being read back out of an Intent.
     */
    public static final Parcelable.Creator<PatientInfoResponse> CREATOR = new Parcelable.Creator<PatientInfoResponse>() {
        @Override
        public PatientInfoResponse createFromParcel(Parcel in) {
            return new PatientInfoResponse(in);
        }

        @Override
        public PatientInfoResponse[] newArray(int size) {
            // Returns an array of nulls of the given length for the platform to fill. A size of 0
            // gives an empty array.
            return new PatientInfoResponse[size];
        }
    };
}
