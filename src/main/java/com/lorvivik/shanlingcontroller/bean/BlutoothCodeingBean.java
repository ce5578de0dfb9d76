package com.lorvivik.shanlingcontroller.bean;

/** One codec the headset may use, and whether it is allowed. */
public class BlutoothCodeingBean {
    private final String codeName;
    private boolean isCheck;

    public BlutoothCodeingBean(String codeName) {
        this.codeName = codeName;
    }

    public String getCodeName() {
        return codeName;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
