/*
 * Pairs a lab's id and name with a referral count and a status string as one report row. Values
 * are only stored and returned, so the count is whatever the caller supplies and is not computed
 * here. The no-argument constructor starts both ints at 0 and both strings empty.
 */
package ixrotec.app.medicotantra.objects;

public class LabReferralReportResponse {

    public int LabID ;

    public int getLabID() {
        return LabID;
    }

    public void setLabID(int labID) {
        LabID = labID;
    }

    public String LabName ;

    public String getLabName() {
        return LabName;
    }

    public void setLabName(String labName) {
        LabName = labName;
    }

    public int ReferalCount ;

    public int getReferalCount() {
        return ReferalCount;
    }

    public void setReferalCount(int referalCount) {
        ReferalCount = referalCount;
    }

    public String Status ;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public LabReferralReportResponse(int labID, String labName, int referalCount, String status) {
        LabID = labID;
        LabName = labName;
        ReferalCount = referalCount;
        Status = status;
    }

    public LabReferralReportResponse( ){

        LabID = 0;
        LabName = "";
        ReferalCount = 0;
        Status = "";

    }
}
