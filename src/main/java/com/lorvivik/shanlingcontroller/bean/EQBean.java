/*
 * Pairs an EQ preset name with an int array of values and a checked flag. The array is stored and
 * returned as given, with no copy, so a change through any reference to it shows in every holder.
 */
package com.lorvivik.shanlingcontroller.bean;

public class EQBean {
    private String eqName;
    private int[] eqDate;
    private boolean isCheck;

    public EQBean(String eqName, int[] eqDate,boolean isCheck) {
        this.eqName = eqName;
        this.eqDate = eqDate;
        this.isCheck=isCheck;
    }

    public String getEqName() {
        return eqName;
    }

    public void setEqName(String eqName) {
        this.eqName = eqName;
    }

    public int[] getEqDate() {
        return eqDate;
    }

    public void setEqDate(int[] eqDate) {
        this.eqDate = eqDate;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
