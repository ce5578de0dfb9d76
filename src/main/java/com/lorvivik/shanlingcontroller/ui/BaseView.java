package com.lorvivik.shanlingcontroller.ui;

/**
 * @Desc View基类
 */
public interface BaseView {
}
