/*
 * Holds one medical history entry as MedicalHistoryRequestParser fills it: what the treatment was,
 * who gave it and the treatment taken, all as text. The fields are public with getters and
 * setters, and each stays empty when the reply leaves out its tag.
 */
package ixrotec.app.medicotantra.objects;

public class MedicalHistoryResponse {

    public String TreatmentDesc ;

    public String getTreatmentDesc() {
        return TreatmentDesc;
    }

    public void setTreatmentDesc(String treatmentDesc) {
        TreatmentDesc = treatmentDesc;
    }

    public String TreatmentBy ;

    public String getTreatmentBy() {
        return TreatmentBy;
    }

    public void setTreatmentBy(String treatmentBy) {
        TreatmentBy = treatmentBy;
    }

    public String TreatmentTaken ;

    public String getTreatmentTaken() {
        return TreatmentTaken;
    }

    public void setTreatmentTaken(String treatmentTaken) {
        TreatmentTaken = treatmentTaken;
    }

    /**
     * Strings start empty, numbers at 0 and flags false, so no field starts null.
     */
    public MedicalHistoryResponse( ){
        TreatmentDesc = "";
        TreatmentBy = "";
        TreatmentTaken = "";
    }
}
