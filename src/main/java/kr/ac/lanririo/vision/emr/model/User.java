package kr.ac.lanririo.vision.emr.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds one row of the USERS table (a pet). INFO1 is the kind ("0" dog, "1" cat), INFO2 the breed,
 * INFO3 the size and INFO4 the activity level ("1" active, else "0").
 */
public class User implements Parcelable {
    private int id;
    private String name;
    private String profileImagePath;
    private String birth;
    private String gender;
    private String regDate;
    private String nextTestDay;
    private String weight;
    private String info1;
    private String info2;
    private String info3;
    private String info4;
    private String info5;

    public User() {
    }

    protected User(Parcel in) {
        id = in.readInt();
        name = in.readString();
        profileImagePath = in.readString();
        birth = in.readString();
        gender = in.readString();
        regDate = in.readString();
        nextTestDay = in.readString();
        weight = in.readString();
        info1 = in.readString();
        info2 = in.readString();
        info3 = in.readString();
        info4 = in.readString();
        info5 = in.readString();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(profileImagePath);
        dest.writeString(birth);
        dest.writeString(gender);
        dest.writeString(regDate);
        dest.writeString(nextTestDay);
        dest.writeString(weight);
        dest.writeString(info1);
        dest.writeString(info2);
        dest.writeString(info3);
        dest.writeString(info4);
        dest.writeString(info5);
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getProfileImagePath() { return profileImagePath; }

    public void setProfileImagePath(String profileImagePath) { this.profileImagePath = profileImagePath; }

    public String getBirth() { return birth; }

    public void setBirth(String birth) { this.birth = birth; }

    public String getGender() { return gender; }

    public void setGender(String gender) { this.gender = gender; }

    public void setRegDate(String regDate) { this.regDate = regDate; }

    public String getNextTestDay() { return nextTestDay; }

    public void setNextTestDay(String nextTestDay) { this.nextTestDay = nextTestDay; }

    public String getWeight() { return weight; }

    public void setWeight(String weight) { this.weight = weight; }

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

    /** "0" dog, "1" cat (INFO1). */
    public String getKind() { return info1; }

    /** The breed's size (INFO3). */
    public String getSize() { return info3; }

    /** "1" active, else "0" (INFO4). */
    public String getActivityLevel() { return info4; }
}
