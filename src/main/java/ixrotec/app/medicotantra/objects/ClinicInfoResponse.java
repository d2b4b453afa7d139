package ixrotec.app.medicotantra.objects;

/**
 * A doctor's schedule at a clinic as GetClinicList gives it: the fields of ClinicServiceInfoResponse
 * and the visit shift.
 */
public class ClinicInfoResponse extends ClinicServiceInfoResponse {

    public String VisitShift ;

    public String getVisitShift() {
        return VisitShift;
    }

    public void setVisitShift(String visitShift) {
        VisitShift = visitShift;
    }

    public ClinicInfoResponse( ){
        VisitShift = "";
    }
}
