package com.lorvivik.shanlingcontroller.bean;

/** A language of the voice assistant: its flag, name, whether it is chosen, and its locale's number. */
public class LanguageBean {
    private final int id;
    private final String language;
    private boolean selected;
    private final int code;

    public LanguageBean(int id, String language, boolean selected, int code) {
        this.id = id;
        this.language = language;
        this.selected = selected;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getCode() {
        return code;
    }
}
