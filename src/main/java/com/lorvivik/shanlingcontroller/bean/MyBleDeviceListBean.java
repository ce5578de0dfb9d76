/*
 * Groups a list of MybluetoothDevice under a tag name. Equality and hash rest on tagName alone, so
 * beans with the same tag match in sets and maps whatever their lists hold.
 */
package com.lorvivik.shanlingcontroller.bean;

import java.util.List;

/**
 * bledevice列表的bean
 */

public class MyBleDeviceListBean {
    private String tagName;
    private List<MybluetoothDevice> mybluetoothDevices;

    /**
     * The device list stays null until setMybluetoothDevices is called.
     */
    public MyBleDeviceListBean(String tagName) {
        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public List<MybluetoothDevice> getMybluetoothDevices() {
        return mybluetoothDevices;
    }


    public void setMybluetoothDevices(List<MybluetoothDevice> mybluetoothDevices) {
        this.mybluetoothDevices = mybluetoothDevices;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MyBleDeviceListBean.class != o.getClass()) return false;
        MyBleDeviceListBean that = (MyBleDeviceListBean) o;
        // Two null tag names count as equal; the exact-class check above means a subclass instance
        // never equals this class.
        return tagName != null ? tagName.equals(that.tagName) : that.tagName == null;
    }

    @Override
    public int hashCode() {
        return tagName != null ? tagName.hashCode() : 0;
    }
}
