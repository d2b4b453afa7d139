/*
 * Holds one row of a doctor referral report: the doctor's id and name, the clinic service mapping
 * id, the clinic id and name, a referral count and a status string. Every field is public, and its
 * getter and setter only read or write it. No count is computed and no field depends on another
 * here.
 */
package ixrotec.app.medicotantra.objects;

public class ReferDoctorReportResponse {

    public int DocId ;

    public int getDocId() {
        return DocId;
    }

    public void setDocId(int docId) {
        DocId = docId;
    }

    public String DoctorName ;

    public String getDoctorName() {
        return DoctorName;
    }

    public void setDoctorName(String doctorName) {
        DoctorName = doctorName;
    }

    public int ClinicServiceMappingID ;

    public int getClinicServiceMappingID() {
        return ClinicServiceMappingID;
    }

    public void setClinicServiceMappingID(int clinicServiceMappingID) {
        ClinicServiceMappingID = clinicServiceMappingID;
    }

    public int ClinicID ;

    public int getClinicID() {
        return ClinicID;
    }

    public void setClinicID(int clinicID) {
        ClinicID = clinicID;
    }

    public String ClinicName ;

    public String getClinicName() {
        return ClinicName;
    }

    public void setClinicName(String clinicName) {
        ClinicName = clinicName;
    }

    public int DoctorReferalCount ;

    public int getDoctorReferalCount() {
        return DoctorReferalCount;
    }

    public void setDoctorReferalCount(int doctorReferalCount) {
        DoctorReferalCount = doctorReferalCount;
    }

    public String Status ;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    /**
     * Copies seven arguments in field order with no checks. clinicServiceMappingID and clinicID
     * are the only adjacent parameters of the same type, so swapping those two compiles and
     * silently stores each id in the other's field.
     */
    public ReferDoctorReportResponse(int docId, String doctorName, int clinicServiceMappingID, int clinicID, String clinicName, int doctorReferalCount, String status) {
        DocId = docId;
        DoctorName = doctorName;
        ClinicServiceMappingID = clinicServiceMappingID;
        ClinicID = clinicID;
        ClinicName = clinicName;
        DoctorReferalCount = doctorReferalCount;
        Status = status;
    }
    /**
     * Starts every int at 0 and every string empty, so a row built here and only partly filled
     * returns empty text rather than null from its text getters, until null is stored explicitly.
     */
    public ReferDoctorReportResponse( ){

        DocId = 0;
        DoctorName = "";
        ClinicServiceMappingID = 0;
        ClinicID = 0;
        ClinicName = "";
        DoctorReferalCount = 0;
        Status = "";

    }
}
