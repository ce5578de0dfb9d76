/*
 * Wraps a Music with a selected flag, so selection is kept beside the object without changing the
 * Music itself.
 */
package com.lorvivik.shanlingcontroller.bean;

public class MyMusic {

    private boolean isSelected ;

    private Music music;

    public MyMusic(boolean isSelected, Music music) {
        this.isSelected = isSelected;
        this.music = music;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public Music getMusic() {
        return music;
    }

    public void setMusic(Music music) {
        this.music = music;
    }
}
