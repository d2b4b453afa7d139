/*
 * Describes one lab report entry by id, full name and short name, each a public field with a
 * getter and setter that read or write it directly.
 */
package ixrotec.app.medicotantra.objects;

public class LabReportsInfoResponse {
    public int LabReportID ;

    public int getLabReportID() {
        return LabReportID;
    }

    public void setLabReportID(int labReportID) {
        LabReportID = labReportID;
    }

    public String LabReportName ;

    public String getLabReportName() {
        return LabReportName;
    }

    public void setLabReportName(String labReportName) {
        LabReportName = labReportName;
    }

    public String LabReportShortName ;

    public String getLabReportShortName() {
        return LabReportShortName;
    }

    public void setLabReportShortName(String labReportShortName) {
        LabReportShortName = labReportShortName;
    }

    /**
     * Arguments go to fields in declaration order. The two String parameters are adjacent, so
     * swapping name and short name compiles but stores them the wrong way round.
     */
    public LabReportsInfoResponse(int labReportID, String labReportName, String labReportShortName) {
        LabReportID = labReportID;
        LabReportName = labReportName;
        LabReportShortName = labReportShortName;
    }

    /**
     * Starts with id 0 and both names empty, so the getters return empty text rather than null
     * until a setter or direct write changes them.
     */
    public LabReportsInfoResponse( ){

        LabReportID = 0;
        LabReportName = "";
        LabReportShortName = "";

    }
}
