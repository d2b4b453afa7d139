/*
 * Holds one lab report row as LabReportsRequestParser fills it: four numeric ids (doctor, report,
 * lab, report detail), the report time, the report content with its extension, and several display
 * names. All fields are public with plain getters and setters, and nothing links them. Setting
 * LabID does not change LabName, for example, so the fields agree with each other only as far as
 * the reply that filled them does.
 */
package ixrotec.app.medicotantra.objects;

public class LabReportsResponse {

    public int DocID ;

    public int getDocID() {
        return DocID;
    }

    public void setDocID(int docID) {
        DocID = docID;
    }

    /**
     * The parser turns an id it cannot read as a number into 0, so a 0 in any of the four id
     * fields may mean either no tag or an unreadable one.
     */
    public int LabReportID ;

    public int getLabReportID() {
        return LabReportID;
    }

    public void setLabReportID(int labReportID) {
        LabReportID = labReportID;
    }

    public int LabID ;

    public int getLabID() {
        return LabID;
    }

    public void setLabID(int labID) {
        LabID = labID;
    }

    public int LabReportDetailID ;

    public int getLabReportDetailID() {
        return LabReportDetailID;
    }

    public void setLabReportDetailID(int labReportDetailID) {
        LabReportDetailID = labReportDetailID;
    }

    /**
     * Stored as received. Sorting objects by this field sorts the strings, not the times they
     * name.
     */
    public String ReportDateTime ;

    public String getReportDateTime() {
        return ReportDateTime;
    }

    public void setReportDateTime(String reportDateTime) {
        ReportDateTime = reportDateTime;
    }

    /**
     * Report and Extension are separate fields, each filled from its own tag, so a reply with a
     * Report but no Extension leaves Extension empty.
     */
    public String Report ;

    public String getReport() {
        return Report;
    }

    public void setReport(String report) {
        Report = report;
    }

    public String Extension ;

    public String getExtension() {
        return Extension;
    }

    public void setExtension(String extension) {
        Extension = extension;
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

    public String ReportName ;

    public String getReportName() {
        return ReportName;
    }

    public void setReportName(String reportName) {
        ReportName = reportName;
    }

    public String DoctorName ;

    public String getDoctorName() {
        return DoctorName;
    }

    public void setDoctorName(String doctorName) {
        DoctorName = doctorName;
    }

    public String LabName ;

    public String getLabName() {
        return LabName;
    }

    public void setLabName(String labName) {
        LabName = labName;
    }

    /**
     * Strings start empty, numbers at 0 and flags false, so no field starts null.
     */
    public LabReportsResponse( ){
        DocID = 0;
        LabReportID = 0;
        LabID = 0;
        LabReportDetailID = 0;
        ReportDateTime = "";
        Report = "";
        Extension = "";
        LabReportName = "";
        LabReportShortName = "";
        ReportName = "";
        DoctorName = "";
        LabName = "";
    }
}
