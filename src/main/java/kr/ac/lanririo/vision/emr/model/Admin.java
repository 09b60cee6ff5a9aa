package kr.ac.lanririo.vision.emr.model;

/**
 * Holds one row of the ADMINS table (the guardian). The location is kept in column INFO3.
 */
public class Admin {
    private int id;
    private String adminName;
    private String adminPhone;
    private String doctorPhone;
    private String info1;
    private String info2;
    private String info3;
    private String info4;
    private String info5;
    private String regDate;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getAdminName() { return adminName; }

    public void setAdminName(String adminName) { this.adminName = adminName; }

    public String getAdminPhone() { return adminPhone; }

    public void setAdminPhone(String adminPhone) { this.adminPhone = adminPhone; }

    public String getDoctorPhone() { return doctorPhone; }

    public void setDoctorPhone(String doctorPhone) { this.doctorPhone = doctorPhone; }

    public String getInfo1() { return info1; }

    public void setInfo1(String info1) { this.info1 = info1; }

    public String getInfo2() { return info2; }

    public void setInfo2(String info2) { this.info2 = info2; }

    public String getInfo3() { return info3; }

    public void setInfo3(String info3) { this.info3 = info3; }

    public String getInfo4() { return info4; }

    public void setInfo4(String info4) { this.info4 = info4; }

    public String getInfo5() { return info5; }

    public void setInfo5(String info5) { this.info5 = info5; }

    public String getRegDate() { return regDate; }

    public void setRegDate(String regDate) { this.regDate = regDate; }

    /** The guardian's location, stored in INFO3. */
    public String getLocation() { return info3; }

    public void setLocation(String location) { this.info3 = location; }
}
