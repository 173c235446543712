/*
 * Declares the contract between the chat screen and its presenter. The presenter sends text,
 * emoji, voice, images, image lists and video, and switches the voice mode. The view receives
 * messages, TCP state, emoji packages and mode changes. Text, a single image and image lists also
 * have separate 2Assistant variants.
 */
package com.evrovan.teemo.r1.business.chat;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.ChatMsgBean;
import com.evrovan.teemo.r1.bean.datasource.EmojiBean;
import com.evrovan.teemo.r1.bean.datasource.EmojiPackageBean;
import com.evrovan.teemo.r1.bean.datasource.MediaItem;
import com.evrovan.teemo.r1.bus.message.tcp.TcpState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public interface ChatContract {
    interface View extends BaseView
    {
        void showChatMsg(List<ChatMsgBean> chatMsgBean);

        void updateTcpState(TcpState tcpState);


        void showEmoji(EmojiPackageBean emojiPackageBean);

        void showNormalChatMode();

        void showVoiceChoiceMode(int time);


        void checkIfSendFailed();

        void jumpPhotoPreview(ChatMsgBean chatMsgBean);
    }

    interface Presenter extends BasePresenter
    {
        void getEmoji();

        void sendEmoji(EmojiBean emoji);

        void sendText(String text);

        void changeVoiceShareMode(boolean isJumpChat, int time);

        void sendVoice(File file, int index, long duration);

        void sendImage(String selectedImagePath);

        void jumpImage(ChatMsgBean chatMsgBean);

        void sendImageList(ArrayList<MediaItem> selectMedia);

        void sendVideo(String videoFilepath);

        /**
         * The 2Assistant methods are separate entries from sendText, sendImage and sendImageList,
         * so an implementation has to provide both paths.
         */
        void sendText2Assistant(String text);

        void sendImageList2Assistant(ArrayList<MediaItem> videoList);

        void sendImage2Assistant(String selectedImagePath);
    }
}
