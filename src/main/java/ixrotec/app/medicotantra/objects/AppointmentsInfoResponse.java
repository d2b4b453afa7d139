/*
 * Holds one appointment record as a flat set of public fields. Each field has a getter and a
 * setter that only read or write that field, with no checks or conversion. Values come in through
 * the all-arguments constructor, through the setters, or by writing the public fields directly,
 * and nothing in the class ties one field to another. Dates, age, mobile number and country code
 * are plain strings, so any parsing or formatting belongs to the code that fills or reads them.
 * Identifiers, token numbers and the cabin id are ints.
 */
package ixrotec.app.medicotantra.objects;

public class AppointmentsInfoResponse {

    public String Status ;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public int PatientID ;

    public int getPatientID() {
        return PatientID;
    }

    public void setPatientID(int patientID) {
        PatientID = patientID;
    }

    public int AppointmentID ;

    public int getAppointmentID() {
        return AppointmentID;
    }

    public void setAppointmentID(int appointmentID) {
        AppointmentID = appointmentID;
    }

    public int ClinicServiceMappingID ;

    public int getClinicServiceMappingID() {
        return ClinicServiceMappingID;
    }

    public void setClinicServiceMappingID(int clinicServiceMappingID) {
        ClinicServiceMappingID = clinicServiceMappingID;
    }

    public String ClinicHospitalName ;

    public String getClinicHospitalName() {
        return ClinicHospitalName;
    }

    public void setClinicHospitalName(String clinicHospitalName) {
        ClinicHospitalName = clinicHospitalName;
    }

    public String PatientName ;

    public String getPatientName() {
        return PatientName;
    }

    public void setPatientName(String patientName) {
        PatientName = patientName;
    }

    public String Age ;

    public String getAge() {
        return Age;
    }

    public void setAge(String age) {
        Age = age;
    }

    public String Gender ;

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String BloodGroup ;

    public String getBloodGroup() {
        return BloodGroup;
    }

    public void setBloodGroup(String bloodGroup) {
        BloodGroup = bloodGroup;
    }

    public String LastVisited ;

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

    /**
     * Boolean getters are named isIs plus the field name, so callers call isIsOwner, not isOwner
     * or getIsOwner; the setters drop the doubled prefix and are named setIsOwner and so on.
     */
    public boolean IsOwner ;

    public boolean isIsOwner() {
        return IsOwner;
    }

    public void setIsOwner(boolean isOwner) {
        IsOwner = isOwner;
    }

    public boolean IsService ;

    public boolean isIsService() {
        return IsService;
    }

    public void setIsService(boolean isService) {
        IsService = isService;
    }

    public boolean IsDocActive ;

    public boolean isIsDocActive() {
        return IsDocActive;
    }

    public void setIsDocActive(boolean isDocActive) {
        IsDocActive = isDocActive;
    }

    public boolean IsApprovedByDoc ;

    public boolean isIsApprovedByDoc() {
        return IsApprovedByDoc;
    }

    public void setIsApprovedByDoc(boolean isApprovedByDoc) {
        IsApprovedByDoc = isApprovedByDoc;
    }

    public boolean IsVisited ;

    public boolean isIsVisited() {
        return IsVisited;
    }

    public void setIsVisited(boolean isVisited) {
        IsVisited = isVisited;
    }

    public boolean IsRejected ;

    public boolean isIsRejected() {
        return IsRejected;
    }

    public void setIsRejected(boolean isRejected) {
        IsRejected = isRejected;
    }

    public String ReVisitDateTime ;

    public String getReVisitDateTime() {
        return ReVisitDateTime;
    }

    public void setReVisitDateTime(String reVisitDateTime) {
        ReVisitDateTime = reVisitDateTime;
    }

    public String Remarks ;

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }

    public String AppointMentDateTime ;

    public String getAppointMentDateTime() {
        return AppointMentDateTime;
    }

    public void setAppointMentDateTime(String appointMentDateTime) {
        AppointMentDateTime = appointMentDateTime;
    }

    public String PatientMobile ;

    public String getPatientMobile() {
        return PatientMobile;
    }

    public void setPatientMobile(String patientMobile) {
        PatientMobile = patientMobile;
    }

    public String PatientCountryCode ;

    public String getPatientCountryCode() {
        return PatientCountryCode;
    }

    public void setPatientCountryCode(String patientCountryCode) {
        PatientCountryCode = patientCountryCode;
    }

    public String DoctorName ;

    public String getDoctorName() {
        return DoctorName;
    }

    public void setDoctorName(String doctorName) {
        DoctorName = doctorName;
    }

    public String FromWhere ;

    public String getFromWhere() {
        return FromWhere;
    }

    public void setFromWhere(String fromWhere) {
        FromWhere = fromWhere;
    }

    /**
     * Both token numbers and the IsAutoToken flag below are stored independently, and the class
     * never derives one from another or picks which token number applies.
     */
    public int ManualTokenNo ;

    public int getManualTokenNo() {
        return ManualTokenNo;
    }

    public void setManualTokenNo(int manualTokenNo) {
        ManualTokenNo = manualTokenNo;
    }

    public int AutoTokenNo ;

    public int getAutoTokenNo() {
        return AutoTokenNo;
    }

    public void setAutoTokenNo(int autoTokenNo) {
        AutoTokenNo = autoTokenNo;
    }

    public boolean IsAutoToken ;

    public boolean isIsAutoToken() {
        return IsAutoToken;
    }

    public void setIsAutoToken(boolean isAutoToken) {
        IsAutoToken = isAutoToken;
    }

    public boolean IsUnderExamination ;

    public boolean isIsUnderExamination() {
        return IsUnderExamination;
    }

    public void setIsUnderExamination(boolean isUnderExamination) {
        IsUnderExamination = isUnderExamination;
    }

    public int CabinID ;

    public int getCabinID() {
        return CabinID;
    }

    public void setCabinID(int cabinID) {
        CabinID = cabinID;
    }

    /**
     * Copies each argument into the field of the matching name, in declaration order, with no null
     * or range checks, so callers must pass all 29 values in exactly this order. Adjacent
     * parameters of the same type can be swapped without a compile error: patientID and
     * appointmentID, for example, would each land in the other's field.
     */
    public AppointmentsInfoResponse(String status, int patientID, int appointmentID, int clinicServiceMappingID, String clinicHospitalName, String patientName, String age, String gender, String bloodGroup, String lastVisited, String visitedFor, boolean isOwner, boolean isService, boolean isDocActive, boolean isApprovedByDoc, boolean isVisited, boolean isRejected, String reVisitDateTime, String remarks, String appointMentDateTime, String patientMobile, String patientCountryCode, String doctorName, String fromWhere, int manualTokenNo, int autoTokenNo, boolean isAutoToken, boolean isUnerExamination, int cabinID) {
        Status = status;
        PatientID = patientID;
        AppointmentID = appointmentID;
        ClinicServiceMappingID = clinicServiceMappingID;
        ClinicHospitalName = clinicHospitalName;
        PatientName = patientName;
        Age = age;
        Gender = gender;
        BloodGroup = bloodGroup;
        LastVisited = lastVisited;
        VisitedFor = visitedFor;
        IsOwner = isOwner;
        IsService = isService;
        IsDocActive = isDocActive;
        IsApprovedByDoc = isApprovedByDoc;
        IsVisited = isVisited;
        IsRejected = isRejected;
        ReVisitDateTime = reVisitDateTime;
        Remarks = remarks;
        AppointMentDateTime = appointMentDateTime;
        PatientMobile = patientMobile;
        PatientCountryCode = patientCountryCode;
        DoctorName = doctorName;
        FromWhere = fromWhere;
        ManualTokenNo = manualTokenNo;
        AutoTokenNo = autoTokenNo;
        IsAutoToken = isAutoToken;
        IsUnderExamination = isUnerExamination;
        CabinID = cabinID;
    }

    /**
     * Sets every text field except Status to the empty string and every number and flag to 0 or
     * false, so untouched text fields return empty text rather than null. Status and IsDocActive
     * are not assigned here and keep the Java defaults, null and false.
     */
    public AppointmentsInfoResponse(){

        PatientID = 0;
        AppointmentID = 0;
        ClinicServiceMappingID = 0;
        ClinicHospitalName = "";
        PatientName = "";
        Age  = "";
        Gender = "";
        BloodGroup = "";
        LastVisited = "";
        VisitedFor = "";
        IsOwner = false;
        IsService = false;
        IsApprovedByDoc = false;
        IsVisited = false;
        IsRejected = false;
        ReVisitDateTime = "";
        Remarks = "";
        AppointMentDateTime = "";
        PatientMobile = "";
        PatientCountryCode = "";
        DoctorName = "";
        FromWhere = "";
        ManualTokenNo = 0;
        AutoTokenNo = 0;
        IsAutoToken = false;
        IsUnderExamination = false;
        CabinID = 0;

    }
}
