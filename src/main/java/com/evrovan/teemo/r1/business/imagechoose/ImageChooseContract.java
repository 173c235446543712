/*
 * Pairs a view that receives a list of media items along with a count, and a presenter that is
 * asked to load media of a given integer type.
 */
package com.evrovan.teemo.r1.business.imagechoose;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.MediaItem;

import java.util.List;

public interface ImageChooseContract{
    interface View extends BaseView {
        void showMedia(List<MediaItem> list, int count);
    }

    interface Presenter extends BasePresenter {
        void getMedias(int type);
    }
}
