package ixrotec.app.medicotantra.objects;

public class Doctor {

    public int DocID ;

    public int getDocID() {
        return DocID;
    }

    public void setDocID(int docID) {
        DocID = docID;
    }

    public String Name ;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String Mobile ;

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    /**
     * Strings start empty, numbers at 0 and flags false, so no field starts null.
     */
    public Doctor( ){
        DocID = 0;
        Name = "";
        Mobile = "";
    }
}
