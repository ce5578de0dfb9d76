/*
 * Holds a name, an int drwableId and a checked flag, all set together in the constructor and each
 * changeable afterwards through its setter.
 */
package com.lorvivik.shanlingcontroller.bean;

public class FilterBean {
    private String name;
    private int drwableId;

    public FilterBean(String name, int drwableId,boolean isCheck) {
        this.name = name;
        this.drwableId = drwableId;
        this.isCheck=isCheck;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDrwableId() {
        return drwableId;
    }

    public void setDrwableId(int drwableId) {
        this.drwableId = drwableId;
    }

    private boolean isCheck;
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
