package ixrotec.app.medicotantra.objects;

public class ClinicInfoResponse {

    public int ScheduleID ;

    public int getScheduleID() {
        return ScheduleID;
    }

    public void setScheduleID(int scheduleID) {
        ScheduleID = scheduleID;
    }

    public int ClinicID ;

    public int getClinicID() {
        return ClinicID;
    }

    public void setClinicID(int clinicID) {
        ClinicID = clinicID;
    }

    public String ClinicHospitalName ;

    public String getClinicHospitalName() {
        return ClinicHospitalName;
    }

    public void setClinicHospitalName(String clinicHospitalName) {
        ClinicHospitalName = clinicHospitalName;
    }

    public String Address1 ;

    public String getAddress1() {
        return Address1;
    }

    public void setAddress1(String address1) {
        Address1 = address1;
    }

    public String Address2 ;

    public String getAddress2() {
        return Address2;
    }

    public void setAddress2(String address2) {
        Address2 = address2;
    }

    public String City ;

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String State ;

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String Country ;

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String ZipCode ;

    public String getZipCode() {
        return ZipCode;
    }

    public void setZipCode(String zipCode) {
        ZipCode = zipCode;
    }

    public boolean IsOwner ;

    public boolean isIsOwner() {
        return IsOwner;
    }

    public void setIsOwner(boolean isOwner) {
        IsOwner = isOwner;
    }

    public boolean IsService ;

    public boolean isIsService() {
        return IsService;
    }

    public void setIsService(boolean isService) {
        IsService = isService;
    }

    public String VisitType ;

    public String getVisitType() {
        return VisitType;
    }

    public void setVisitType(String visitType) {
        VisitType = visitType;
    }

    public String VisitShift ;

    public String getVisitShift() {
        return VisitShift;
    }

    public void setVisitShift(String visitShift) {
        VisitShift = visitShift;
    }

    public boolean Sunday ;

    public boolean isSunday() {
        return Sunday;
    }

    public void setSunday(boolean sunday) {
        Sunday = sunday;
    }

    public boolean Monday ;

    public boolean isMonday() {
        return Monday;
    }

    public void setMonday(boolean monday) {
        Monday = monday;
    }

    public boolean Tuesday ;

    public boolean isTuesday() {
        return Tuesday;
    }

    public void setTuesday(boolean tuesday) {
        Tuesday = tuesday;
    }

    public boolean Wednesday ;

    public boolean isWednesday() {
        return Wednesday;
    }

    public void setWednesday(boolean wednesday) {
        Wednesday = wednesday;
    }

    public boolean Thursday ;

    public boolean isThursday() {
        return Thursday;
    }

    public void setThursday(boolean thursday) {
        Thursday = thursday;
    }

    public boolean Friday ;

    public boolean isFriday() {
        return Friday;
    }

    public void setFriday(boolean friday) {
        Friday = friday;
    }

    public boolean Saturday ;

    public boolean isSaturday() {
        return Saturday;
    }

    public void setSaturday(boolean saturday) {
        Saturday = saturday;
    }

    public String DaysandDates ;

    public String getDaysandDates() {
        return DaysandDates;
    }

    public void setDaysandDates(String daysandDates) {
        DaysandDates = daysandDates;
    }

    public String FromTime ;

    public String getFromTime() {
        return FromTime;
    }

    public void setFromTime(String fromTime) {
        FromTime = fromTime;
    }

    public String ToTime ;

    public String getToTime() {
        return ToTime;
    }

    public void setToTime(String toTime) {
        ToTime = toTime;
    }

    public boolean IsInClinic ;

    public boolean isIsInClinic() {
        return IsInClinic;
    }

    public void setIsInClinic(boolean isInClinic) {
        IsInClinic = isInClinic;
    }

    public boolean IsAutoToken ;

    public boolean isIsAutoToken() {
        return IsAutoToken;
    }

    public void setIsAutoToken(boolean isAutoToken) {
        IsAutoToken = isAutoToken;
    }

    /**
     * Strings start empty, numbers at 0 and flags false, so no field starts null.
     */
    public ClinicInfoResponse( ){
        ScheduleID = 0;
        ClinicID = 0;
        ClinicHospitalName = "";
        Address1 = "";
        Address2 = "";
        City = "";
        State = "";
        Country = "";
        ZipCode = "";
        IsOwner = false;
        IsService = false;
        VisitType = "";
        VisitShift = "";
        Sunday = false;
        Monday = false;
        Tuesday = false;
        Wednesday = false;
        Thursday = false;
        Friday = false;
        Saturday = false;
        DaysandDates = "";
        FromTime = "";
        ToTime = "";
        IsInClinic = false;
        IsAutoToken = false;
    }
}
