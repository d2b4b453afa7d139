/*
 * Holds one doctor's profile as public fields, each with a getter and setter that only read or
 * write it, with no validation. A record is filled either by the 21-argument constructor, whose
 * parameters follow the field order, or by the no-argument constructor followed by setters or
 * direct field writes. SpecIDs, QualIDs and Specializations are each a single String rather than a
 * collection, and the class never parses them. The verification code and attempt count are plain
 * ints with no logic attached here.
 */
package ixrotec.app.medicotantra.objects;

public class DocInfoResponse {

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

    public int VerificationCode ;

    public int getVerificationCode() {
        return VerificationCode;
    }

    public void setVerificationCode(int verificationCode) {
        VerificationCode = verificationCode;
    }

    public int VerificationAttempts;

    public int getVerificationAttempts() {
        return VerificationAttempts;
    }

    public void setVerificationAttempts(int verificationAttempts) {
        VerificationAttempts = verificationAttempts;
    }

    public String Mobile;

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String Email;

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String FName ;

    public String getFName() {
        return FName;
    }

    /**
     * Uses this.FName because the parameter shadows the field, and a bare FName = FName would
     * assign the parameter to itself and leave the field unchanged. The MName and LName setters
     * and the full constructor rely on this in the same way.
     */
    public void setFName(String FName) {
        this.FName = FName;
    }

    public String MName;

    public String getMName() {
        return MName;
    }

    public void setMName(String MName) {
        this.MName = MName;
    }

    public String LName ;

    public String getLName() {
        return LName;
    }

    public void setLName(String LName) {
        this.LName = LName;
    }

    public String LicenseNumber ;

    public String getLicenseNumber() {
        return LicenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        LicenseNumber = licenseNumber;
    }

    public String ResAddress1;

    public String getResAddress1() {
        return ResAddress1;
    }

    public void setResAddress1(String resAddress1) {
        ResAddress1 = resAddress1;
    }

    public String ResAddress2;

    public String getResAddress2() {
        return ResAddress2;
    }

    public void setResAddress2(String resAddress2) {
        ResAddress2 = resAddress2;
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

    public String ResContactNo ;

    public String getResContactNo() {
        return ResContactNo;
    }

    public void setResContactNo(String resContactNo) {
        ResContactNo = resContactNo;
    }

    public String SpecIDs ;
    public String QualIDs ;
    /**
     * Specializations, LastVisited and VisitedFor are set by the full constructor and their
     * setters but not by the no-argument constructor.
     */
    public String Specializations;
    public String LastVisited;

    public String getLastVisited() {
        return LastVisited;
    }

    public void setLastVisited(String lastVisited) {
        LastVisited = lastVisited;
    }

    public String VisitedFor;

    public String getVisitedFor() {
        return VisitedFor;
    }

    public void setVisitedFor(String visitedFor) {
        VisitedFor = visitedFor;
    }
    public String getSpecializations() {
        return Specializations;
    }

    /**
     * The parameter is named in the singular, but it writes the plural Specializations field, the
     * same field the constructor's specialization parameter fills.
     */
    public void setSpecializations(String Specialization) {
       Specializations = Specialization;
    }

    public String getSpecIDs() {
        return SpecIDs;
    }

    public void setSpecIDs(String specIDs) {
        SpecIDs = specIDs;
    }

    public String getQualIDs() {
        return QualIDs;
    }

    public void setQualIDs(String qualIDs) {
        QualIDs = qualIDs;
    }

    /**
     * Assigns each argument to its field with no checks. Several adjacent parameters share a type,
     * such as verificationCode and verificationAttempts, or the long run of Strings, so a
     * misordered call still compiles and stores values in the wrong fields.
     */
    public DocInfoResponse(String status, int docID, int verificationCode, int verificationAttempts, String mobile, String email, String FName, String MName, String LName, String licenseNumber, String resAddress1, String resAddress2, String city, String state, String country, String resContactNo, String specIDs, String qualIDs, String specialization,String lastVisited,String visitedFor) {
        Status = status;
        DocID = docID;
        VerificationCode = verificationCode;
        VerificationAttempts = verificationAttempts;
        Mobile = mobile;
        Email = email;
        this.FName = FName;
        this.MName = MName;
        this.LName = LName;
        LicenseNumber = licenseNumber;
        ResAddress1 = resAddress1;
        ResAddress2 = resAddress2;
        City = city;
        State = state;
        Country = country;
        ResContactNo = resContactNo;
        SpecIDs = specIDs;
        QualIDs = qualIDs;
        Specializations = specialization;
        LastVisited = lastVisited;
        VisitedFor = visitedFor;
    }

    /**
     * Sets Status and every text field up to QualIDs to the empty string and the three ints to 0.
     * Specializations, LastVisited and VisitedFor are not assigned here and stay null until set,
     * so code reading a record built this way cannot assume those three are non-null.
     */
    public DocInfoResponse( ){
        Status = "";
        DocID = 0;
        VerificationCode = 0;
        VerificationAttempts = 0;
        Mobile = "";
        Email = "";
        FName = "";
        MName = "";
        LName = "";
        LicenseNumber = "";
        ResAddress1 = "";
        ResAddress2 = "";
        City = "";
        State = "";
        Country = "";
        ResContactNo = "";
        SpecIDs = "";
        QualIDs = "";
    }
}
