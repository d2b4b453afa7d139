/*
 * Carries one date range tied to a doctor id, with its own id and a note, all held as public
 * fields with pass-through accessors. Both dates are strings, so the class neither parses them nor
 * checks that FromDate comes before ToDate. The no-argument constructor starts every string as
 * empty and both ids as 0, so no getter returns null until null is stored explicitly.
 */
package ixrotec.app.medicotantra.objects;

public class HolidayNoAppointmentResponse {

    public String Status ;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public int HolidayNoAppointmentID ;

    public int getHolidayNoAppointmentID() {
        return HolidayNoAppointmentID;
    }

    public void setHolidayNoAppointmentID(int holidayNoAppointmentID) {
        HolidayNoAppointmentID = holidayNoAppointmentID;
    }

    public int DocID ;

    public int getDocID() {
        return DocID;
    }

    public void setDocID(int docID) {
        DocID = docID;
    }

    public String FromDate ;

    public String getFromDate() {
        return FromDate;
    }

    public void setFromDate(String fromDate) {
        FromDate = fromDate;
    }

    public String ToDate ;

    public String getToDate() {
        return ToDate;
    }

    public void setToDate(String toDate) {
        ToDate = toDate;
    }

    public String Note ;

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public HolidayNoAppointmentResponse(String status, int holidayNoAppointmentID, int docID, String fromDate, String toDate, String note) {
        Status = status;
        HolidayNoAppointmentID = holidayNoAppointmentID;
        DocID = docID;
        FromDate = fromDate;
        ToDate = toDate;
        Note = note;
    }
    public HolidayNoAppointmentResponse( ){
        Status = "";
        HolidayNoAppointmentID = 0;
        DocID = 0;
        FromDate = "";
        ToDate = "";
        Note = "";
    }
}
