/*
 * Defines the two sides of the voice-sharing screen: the view receives the music service binder
 * and the outcome of the share-info request, while the presenter binds and unbinds that service,
 * toggles playback of a tapped voice and issues that request.
 */
package com.evrovan.teemo.r1.business.chat.sharevoice;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.ChatMsgBean;
import com.evrovan.teemo.r1.bean.sharevoice.ShareVoiceInfo;
import com.evrovan.teemo.r1.service.SimpleMusicService;

import java.util.Map;

public interface ShareVoiceContract {

    interface View extends BaseView {
        void setMusicBinder(SimpleMusicService.MusicBinder binder);
        void showShareVoiceInfoSuccess(ShareVoiceInfo bean);
        void showShareVoiceInfoFailed(String error);
    }

    interface Presenter extends BasePresenter {
        void bindMusicService();
        void upbindMusicService();
        void playBtnClicked(ChatMsgBean chatMsgBean);
        void getShareVoidInfo(Map<String,String> params);
    }

}
