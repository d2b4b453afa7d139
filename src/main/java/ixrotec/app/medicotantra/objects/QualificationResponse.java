/*
 * Holds one qualification record, an integer id and a name, in public fields that its getters and
 * setters read and write directly.
 */
package ixrotec.app.medicotantra.objects;

public class QualificationResponse {

    public int QualificationID ;

    public int getQualificationID() {
        return QualificationID;
    }

    public void setQualificationID(int qualificationID) {
        QualificationID = qualificationID;
    }

    /**
     * Starts as the empty string, so readers need no null check unless setQualificationName stores
     * null.
     */
    public String QualificationName ;

    public String getQualificationName() {
        return QualificationName;
    }

    public void setQualificationName(String qualificationName) {
        QualificationName = qualificationName;
    }

    /**
     * Strings start empty, numbers at 0 and flags false, so no field starts null.
     */
    public QualificationResponse( ){
        QualificationID = 0;
        QualificationName = "";
    }
}
