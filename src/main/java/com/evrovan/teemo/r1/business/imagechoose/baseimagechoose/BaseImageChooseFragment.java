/*
 * Implements the image-choose view contract without behaviour of its own. The setters store the
 * full media list and the selection list, showMedia is empty, and getHostActivity and getPresenter
 * both return null, so any caller using them gets null.
 */
package com.evrovan.teemo.r1.business.imagechoose.baseimagechoose;

import android.app.Activity;

import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.bean.datasource.MediaItem;
import com.evrovan.teemo.r1.business.imagechoose.ImageChooseContract;

import java.util.ArrayList;
import java.util.List;

public class BaseImageChooseFragment extends BaseFragment implements ImageChooseContract.View {
    private List<MediaItem> mediaItems;
    private ArrayList<MediaItem> selectItems;


    public void setSelect(ArrayList<MediaItem> select) {
        this.selectItems = select;
    }

    public void setList(List<MediaItem> list) {
        this.mediaItems = list;
    }

    @Override
    public void showMedia(List<MediaItem> list, int count) {

    }

    @Override
    public Activity getHostActivity() {
        return null;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

}
