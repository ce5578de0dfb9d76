/*
 * Describes a Bluetooth device by MAC, name, wrapped BluetoothDevice, int type, a checked flag and
 * two version strings; it can be stored through LitePal and passed in a Parcel. Identity is the
 * MAC: equals and hashCode use only mac, so two instances with the same address count as one
 * device in collections. Parceling carries five fields; the version strings are not written and
 * come back null.
 */
package com.lorvivik.shanlingcontroller.bean;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.LitePalSupport;

public class MybluetoothDevice extends LitePalSupport implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mac);
        dest.writeString(this.name);
        dest.writeParcelable(this.bluetoothDevice, flags);
        dest.writeInt(this.type);
        // The boolean goes as one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.ischeck ? (byte) 1 : (byte) 0);
    }

    public MybluetoothDevice() {
    }

    protected MybluetoothDevice(Parcel in) {
        this.mac = in.readString();
        this.name = in.readString();
        // BluetoothDevice's class loader lets readParcelable rebuild that type; a null device
        // written earlier reads back as null.
        this.bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        this.type = in.readInt();
        this.ischeck = in.readByte() != 0;
    }

    /**
     * The platform uses this to rebuild instances from a Parcel and to make typed arrays of them.
     */
    public static final Creator<MybluetoothDevice> CREATOR = new Creator<MybluetoothDevice>() {
        @Override
        public MybluetoothDevice createFromParcel(Parcel source) {
            return new MybluetoothDevice(source);
        }

        @Override
        public MybluetoothDevice[] newArray(int size) {
            return new MybluetoothDevice[size];
        }
    };

    /**
     * Arguments come as device, type, name, then mac; ischeck starts false and the version strings
     * null.
     */
    public MybluetoothDevice(BluetoothDevice blueTootchDevice, int type, String name, String mac) {
        this.bluetoothDevice = blueTootchDevice;
        this.type = type;
        this.name = name;
        this.mac = mac;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Leaves out ischeck and both version strings.
        return "MybluetoothDevice{" +
                "mac='" + mac + '\'' +
                ", name='" + name + '\'' +
                ", bluetoothDevice=" + bluetoothDevice +
                ", type=" + type +
                '}';
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    private String mac;
    private String name;
    private BluetoothDevice bluetoothDevice;
    private int type;
    private boolean ischeck;

    public String getCurrent_Version() {
        return current_Version;
    }

    public void setCurrent_Version(String current_Version) {
        this.current_Version = current_Version;
    }

    private String current_Version;

    public String getNew_Version() {
        return new_Version;
    }

    public void setNew_Version(String new_Version) {
        this.new_Version = new_Version;
    }

    private String new_Version;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MybluetoothDevice.class != o.getClass()) return false;
        MybluetoothDevice that = (MybluetoothDevice) o;
        // Two null MACs count as equal, and the exact-class check means a subclass instance never
        // matches.
        return mac != null ? mac.equals(that.mac) : that.mac == null;
    }

    @Override
    public int hashCode() {
        return mac != null ? mac.hashCode() : 0;
    }
}
