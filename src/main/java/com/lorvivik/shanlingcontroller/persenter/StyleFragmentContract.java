/*
 * Contract between a view that shows a list of MusicStyle entries, an empty state and a loading
 * indicator, and a presenter whose loadStyles supplies them.
 */
package com.lorvivik.shanlingcontroller.persenter;

import com.lorvivik.shanlingcontroller.bean.MusicStyle;
import com.lorvivik.shanlingcontroller.ui.BaseView;

import java.util.List;

public interface StyleFragmentContract {
    interface View extends BaseView{
        void showStyles(List<MusicStyle> style);
        void setEmptyView();
        void showLoading();
        void hideLoading();

    }

    interface Presenter extends BasePersenter<View> {
        void loadStyles();
    }
}
