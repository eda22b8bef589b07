/*
 * Carries the signed-in employee's profile between activities as a Parcelable, which the screens
 * pass under the "EMPINFO" key. It holds the login credentials, the client and school, personal
 * details, bus and driver data, the class-teacher class, the classes taught, the house and an
 * image string. writeToParcel writes the fields in one fixed order, and the Parcel constructor
 * reads them back in that same order. CREATOR ties the two together when the system rebuilds the
 * object. All fields except classes_taught are final, and there are no setters, so values change
 * only by building a new instance.
 */
package com.syvitec.schooldesk;

import android.os.Parcel;
import android.os.Parcelable;

public class employee  implements Parcelable {
    private final String  user_name;
    private final String password;
    private final int client_id;
    private final String school_name;
    private final int acad_session;
    private final int emp_id;
    private final String emp_name;
    private final String address;
    private final String desgn;
    private final long emp_no;
    private final String bus_no;
    private final long driver_no;
    private final String driver_name;
    private final int ct_class_key;
    private final String ct_class_sec;
    private String classes_taught;
    private final  String house_name;
    private final String e_image;

    /**
     * The argument order matches the parcel order, which makes it easy to check the two against
     * each other.
     */
    public employee(String user_name, String password, int client_id, String school_name, int acad_session, int emp_id, String emp_name, String address, String desgn, long emp_no, String bus_no, long driver_no, String driver_name, int ct_class_key, String ct_class_sec, String classes_taught, String house_name, String e_image) {
        this.user_name = user_name;
        this.password = password;
        this.client_id = client_id;
        this.school_name = school_name;
        this.acad_session = acad_session;
        this.emp_id = emp_id;
        this.emp_name = emp_name;
        this.address = address;
        this.desgn = desgn;
        this.emp_no = emp_no;
        this.bus_no = bus_no;
        this.driver_no = driver_no;
        this.driver_name = driver_name;
        this.ct_class_key = ct_class_key;
        this.ct_class_sec = ct_class_sec;
        this.classes_taught = classes_taught;
        this.house_name = house_name;
        this.e_image = e_image;
    }

    /**
     * Must read the same types in the same order as writeToParcel writes them. If a field is added
     * in only one place, every later value shifts, for example a readInt consuming bytes written
     * by writeString.
     */
    protected employee(Parcel in) {
        user_name = in.readString();
        password = in.readString();
        client_id = in.readInt();
        school_name = in.readString();
        acad_session = in.readInt();
        emp_id = in.readInt();
        emp_name = in.readString();
        address = in.readString();
        desgn = in.readString();
        emp_no = in.readLong();
        bus_no = in.readString();
        driver_no = in.readLong();
        driver_name = in.readString();
        ct_class_key = in.readInt();
        ct_class_sec = in.readString();
        classes_taught = in.readString();
        house_name = in.readString();
        e_image = in.readString();
    }

    public String getUser_name() {
        return user_name;
    }

    public String getPassword() {
        return password;
    }

    public int getClient_id() {
        return client_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public int getAcad_session() {
        return acad_session;
    }

    public int getEmp_id() {
        return emp_id;
    }

    public String getEmp_name() {
        return emp_name;
    }

    public String getAddress() {
        return address;
    }

    public String getDesgn() {
        return desgn;
    }

    public long getEmp_no() {
        return emp_no;
    }

    public String getBus_no() {
        return bus_no;
    }

    public long getDriver_no() {
        return driver_no;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public int getCt_class_key() {
        return ct_class_key;
    }

    public String getCt_class_sec() {
        return ct_class_sec;
    }

    public String getClasses_taught() {
        return classes_taught;
    }

    public String getHouse_name() {
        return house_name;
    }

    public String getE_image() {
        return e_image;
    }

    /**
     * This sequence is the wire format read back by the Parcel constructor, so any reordering must
     * be mirrored there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.user_name);
        dest.writeString(this.password);
        dest.writeInt(this.client_id);
        dest.writeString(this.school_name);
        dest.writeInt(this.acad_session);
        dest.writeInt(this.emp_id);
        dest.writeString(this.emp_name);
        dest.writeString(this.address);
        dest.writeString(this.desgn);
        dest.writeLong(this.emp_no);
        dest.writeString(this.bus_no);
        dest.writeLong(this.driver_no);
        dest.writeString(this.driver_name);
        dest.writeInt(this.ct_class_key);
        dest.writeString(this.ct_class_sec);
        dest.writeString(this.classes_taught);
        dest.writeString(this.house_name);
        dest.writeString(this.e_image);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel contains no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild employee objects, for
     * example in getParcelableExtra.
     */
    public static final Creator<employee> CREATOR = new Creator<employee>() {
        @Override
        public employee createFromParcel(Parcel in) {
            return new employee(in);
        }

        @Override
        public employee[] newArray(int size) {
            // Lets the framework allocate typed arrays when a parcel holds several employees.
            return new employee[size];
        }
    };


}
