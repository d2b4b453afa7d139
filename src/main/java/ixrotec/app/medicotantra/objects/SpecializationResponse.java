package ixrotec.app.medicotantra.objects;

public class SpecializationResponse {

    public int SpecializationID ;

    public int getSpecializationID() {
        return SpecializationID;
    }

    public void setSpecializationID(int specializationID) {
        SpecializationID = specializationID;
    }

    public String SpecName ;

    public String getSpecName() {
        return SpecName;
    }

    public void setSpecName(String specName) {
        SpecName = specName;
    }

    /**
     * Strings start empty, numbers at 0 and flags false, so no field starts null.
     */
    public SpecializationResponse( ){
        SpecializationID = 0;
        SpecName = "";
    }
}
