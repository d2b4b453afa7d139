package ixrotec.app.medicotantra.objects;

public class DeleteClinicServiceMappingsResponse {

    public String Status ;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    /**
     * Strings start empty, numbers at 0 and flags false, so no field starts null.
     */
    public DeleteClinicServiceMappingsResponse( ){
        Status = "";
    }
}
