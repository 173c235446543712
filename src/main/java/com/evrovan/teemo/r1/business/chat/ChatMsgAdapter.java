/*
 * Binds a list of chat message beans to RecyclerView rows. Each bean's content_type picks one of
 * seven row layouts, and each row is mirrored left or right depending on whether the sender is the
 * logged-in user. onBindViewHolder fills the chosen holder, decides whether a time header appears,
 * shows send-progress or failure markers on outgoing rows, and attaches click and long-press
 * handlers. These handlers route to the presenter, the repositories, other activities, or this
 * adapter's delete, copy and share methods. Voice playback state comes from a music service binder
 * set through setMusicBinder, whose listener refreshes rows when playback starts or stops. Voice
 * multi-select for sharing combines the static ChatConstant.isMutiSelectMode flag with the public
 * mSelectedList.
 */
package com.evrovan.teemo.r1.business.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.bean.datasource.ChatMsgBean;
import com.evrovan.teemo.r1.bean.datasource.EmojiBean;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.business.chat.sharevoice.ShareVoiceActivity;
import com.evrovan.teemo.r1.business.home.mine.baby.BabyInfoActivity;
import com.evrovan.teemo.r1.business.home.mine.family.FamilyInfoActivity;
import com.evrovan.teemo.r1.business.home.mine.myinfo.MyInfoActivity;
import com.evrovan.teemo.r1.business.videoplay.VideoActivity;
import com.evrovan.teemo.r1.business.webview.WebviewActivity;
import com.evrovan.teemo.r1.custom.NoLineClickSpan;
import com.evrovan.teemo.r1.custom.chat.ArrowSimpleDraweeView;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.datasource.repository.ChatRepository;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.repository.SessionRepository;
import com.evrovan.teemo.r1.datasource.source.local.EmojiLocalDataSource;
import com.evrovan.teemo.r1.datasource.source.local.database.ChatConstant;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.service.SimpleMusicService;
import com.evrovan.teemo.r1.utils.ChatUtils;
import com.evrovan.teemo.r1.utils.DensityUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;
import com.evrovan.teemo.r1.utils.TimeUtils;
import com.evrovan.teemo.r1.utils.TimestampUtils;
import com.evrovan.teemo.r1.utils.Utils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ChatMsgAdapter.class.getSimpleName();

    /**
     * Internal view-type ids returned by getItemViewType and consumed by onCreateViewHolder. Their
     * values only need to be distinct from one another. TYPE_NOTICE also serves as the fallback
     * for any content_type that matches none of the other six.
     */
    private static final int TYPE_VOICE = 1;
    private static final int TYPE_TEXT = 2;
    private static final int TYPE_IMAGE = 3;
    private static final int TYPE_EMOJI = 4;
    private static final int TYPE_TUWEN = 5;
    private static final int TYPE_VIDEO = 6;
    private static final int TYPE_NOTICE = 7;
    /**
     * Width step for voice bubbles: 3dp converted to pixels once in the constructor.
     * setVoiceLength multiplies it by a base of 25 plus the clip length, so on a 3x density screen
     * each unit is 9 px.
     */
    private final int unitLength;
    /**
     * Holds the reference passed to the constructor or to setChatList, not a copy. deleteMessage
     * removes items from it directly, so the caller sees those removals, and rows are looked up in
     * it by adapter position.
     */
    private List<ChatMsgBean> mList;
    private Context mContext;
    private ChatPresenter mPresenter;
    /**
     * Null until setMusicBinder is called. Every use in bind and in the voice click handlers
     * checks for null first, so rows render with the static voice icon until a binder arrives.
     */
    private SimpleMusicService.MusicBinder binder;
    /**
     * Lazily cached pixel width for the TUWEN image. The value 0 means not yet computed, and
     * getTuwenImageWidth fills it on first use.
     */
    private int tuwenImageWidth = 0;
    /**
     * Messages chosen in voice multi-select mode. It is public so the screen hosting the adapter
     * can read or clear it. Membership is decided by List.contains, so it follows ChatMsgBean's
     * equals.
     */
    public List<ChatMsgBean> mSelectedList = new ArrayList<ChatMsgBean>();
    /**
     * Session set by setSession. It is only read by isMutiChat, and a null session makes
     * isMutiChat return false.
     */
    private SessionBean mSession;

    public void setSession(SessionBean session) {
        this.mSession = session;
    }

    /**
     * Returns true only when a session has been set and its chattype is 1 or 4. Image and video
     * rows from other users use this to decide whether to show the sender name. It also sets the
     * bubble arrow offset: 10dp when the name is shown, 15dp when it is hidden.
     */
    public boolean isMutiChat() {
        boolean result = false;
        if (mSession != null && (mSession.chattype == 1 || mSession.chattype == 4))
            result = true;
        return  result;
    }

    /**
     * The context must be non-null here, because unitLength is derived from it immediately. The
     * list is kept by reference and may be replaced later through setChatList.
     */
    public ChatMsgAdapter(ChatPresenter presenter, List<ChatMsgBean> list, Context context) {
        this.mPresenter = presenter;
        this.mList = list;
        this.mContext = context;
        unitLength = Utils.dip2px(mContext,3);
    }

    /**
     * A null argument keeps the current list, but the adapter still refreshes every row. Calling
     * it with null is therefore a way to force a full rebind.
     */
    public void setChatList(List<ChatMsgBean> list) {
        if (list != null)
            mList = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseVH vh = null;
        switch (viewType) {
            case TYPE_VOICE:
                vh = new VoiceVH(LayoutInflater.from(mContext).inflate(R.layout.adapter_chat_voice, parent, false));
                break;
            case TYPE_TEXT:
                vh = new TextVH(LayoutInflater.from(mContext).inflate(R.layout.adapter_chat_text, parent, false));
                break;
            case TYPE_IMAGE:
                vh = new ImageVH(LayoutInflater.from(mContext).inflate(R.layout.adapter_chat_image, parent, false));
                break;
            case TYPE_EMOJI:
                vh = new EmojiVH(LayoutInflater.from(mContext).inflate(R.layout.adapter_chat_emoji, parent, false));
                break;
            case TYPE_TUWEN:
                vh = new TUWENVH(LayoutInflater.from(mContext).inflate(R.layout.adapter_chat_tuwen, parent, false));
                break;
            case TYPE_VIDEO:
                vh = new VideoVH(LayoutInflater.from(mContext).inflate(R.layout.adapter_chat_video, parent, false));
                break;
            case TYPE_NOTICE:
                vh = new NoticeVH(LayoutInflater.from(mContext).inflate(R.layout.adapter_chat_notice, parent, false));
                break;
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        ChatMsgBean msgBean = mList.get(position);
        // Compares content_type against each ContentType value in turn. For example, a bean whose
        // content_type equals VIDEO's value yields TYPE_VIDEO, while a value matching none of
        // IMAGE, TEXT, VOICE, EMOJI, VIDEO or TUWEN falls through to TYPE_NOTICE.
        return msgBean.content_type == ChatMsgBean.ContentType.IMAGE.getValue() ? TYPE_IMAGE :
                msgBean.content_type == ChatMsgBean.ContentType.TEXT.getValue() ? TYPE_TEXT :
                        msgBean.content_type == ChatMsgBean.ContentType.VOICE.getValue() ? TYPE_VOICE :
                                msgBean.content_type == ChatMsgBean.ContentType.EMOJI.getValue() ? TYPE_EMOJI :
                                        msgBean.content_type == ChatMsgBean.ContentType.VIDEO.getValue() ? TYPE_VIDEO :
                                                msgBean.content_type == ChatMsgBean.ContentType.TUWEN.getValue() ? TYPE_TUWEN :
                                                        TYPE_NOTICE;
    }

    /**
     * Views shared by every row layout: the time header that onBindViewHolder shows or hides for
     * all types, plus the warning icon and progress bar used only on rows sent by the current
     * user.
     */
    private class BaseVH extends RecyclerView.ViewHolder {
        protected TextView time;
        protected ImageView warning;
        protected ProgressBar loading;


        public BaseVH(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time);
            warning = (ImageView) itemView.findViewById(R.id.warning);
            loading = (ProgressBar) itemView.findViewById(R.id.loading);

        }
    }

    /**
     * Voice row holder. left and right are the two mirrored bubble containers, and only one is
     * visible per bind. unread is the dot shown on received voice messages whose read flag is 0.
     * The select images act as per-side checkboxes while multi-select mode is on.
     */
    private class VoiceVH extends BaseVH {
        private View left, right;
        private SimpleDraweeView iconLeft, iconRight;
        private TextView voiceLeft, voiceRight;
        private ImageView unread;


        //多选的checkbox
        private ImageView iv_select_left;
        private ImageView iv_select_right;

        //文字提示在左侧
        private TextView tv_left_name;

        public VoiceVH(View itemView) {
            super(itemView);
            left = itemView.findViewById(R.id.left);
            right = itemView.findViewById(R.id.right);
            iconLeft = (SimpleDraweeView) itemView.findViewById(R.id.icon_left);
            iconRight = (SimpleDraweeView) itemView.findViewById(R.id.icon_right);
            voiceLeft = (TextView) itemView.findViewById(R.id.voice_left);
            voiceRight = (TextView) itemView.findViewById(R.id.voice_right);
            unread = (ImageView) itemView.findViewById(R.id.unread);
            iv_select_left = (ImageView) itemView.findViewById(R.id.iv_select_left);
            iv_select_right = (ImageView) itemView.findViewById(R.id.iv_select_right);
            tv_left_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Text row holder with mirrored left and right bubbles. The text views receive clickable link
     * spans from dealTextContent.
     */
    private class TextVH extends BaseVH {
        private View left, right;
        private SimpleDraweeView iconLeft, iconRight;
        private TextView textLeft, textRight;

        //文字提示在左侧
        private TextView tv_left_name;

        public TextVH(View itemView) {
            super(itemView);
            left = itemView.findViewById(R.id.left);
            right = itemView.findViewById(R.id.right);
            iconLeft = (SimpleDraweeView) itemView.findViewById(R.id.icon_left);
            iconRight = (SimpleDraweeView) itemView.findViewById(R.id.icon_right);
            textLeft = (TextView) itemView.findViewById(R.id.text_left);
            textRight = (TextView) itemView.findViewById(R.id.text_right);
            tv_left_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Emoji row holder. The emoji images are loaded from a URL stored on the message, or from the
     * local emoji table when that URL is empty.
     */
    private class EmojiVH extends BaseVH {
        private View left, right;
        private SimpleDraweeView iconLeft, iconRight;
        private SimpleDraweeView imageLeft, imageRight;
        //文字提示在左侧
        private TextView tv_left_name;

        public EmojiVH(View itemView) {
            super(itemView);
            left = itemView.findViewById(R.id.left);
            right = itemView.findViewById(R.id.right);
            iconLeft = (SimpleDraweeView) itemView.findViewById(R.id.icon_left);
            iconRight = (SimpleDraweeView) itemView.findViewById(R.id.icon_right);
            imageLeft = (SimpleDraweeView) itemView.findViewById(R.id.emoji_left);
            imageRight = (SimpleDraweeView) itemView.findViewById(R.id.emoji_right);
            tv_left_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * TUWEN row holder. Each side has its own title, time, image and content views, so the bind
     * code fills a different set of four views depending on isLeft.
     */
    private class TUWENVH extends BaseVH {
        private View left, right;
        private SimpleDraweeView iconLeft, iconRight;
        private TextView tv_tuwen_title;
        private TextView tv_tuwen_time;
        private SimpleDraweeView iv_tuwen_img;
        private TextView tv_tuwen_content;
        private TextView tv_tuwen_title_right;
        private TextView tv_tuwen_time_right;
        private SimpleDraweeView iv_tuwen_img_right;
        private TextView tv_tuwen_content_right;

        //文字提示在左侧
        private TextView tv_left_name;

        public TUWENVH(View itemView) {
            super(itemView);
            left = itemView.findViewById(R.id.left);
            right = itemView.findViewById(R.id.right);
            iconLeft = (SimpleDraweeView) itemView.findViewById(R.id.icon_left);
            iconRight = (SimpleDraweeView) itemView.findViewById(R.id.icon_right);
            tv_left_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_tuwen_title = (TextView) itemView.findViewById(R.id.tv_tuwen_title);
            tv_tuwen_time = (TextView) itemView.findViewById(R.id.tv_tuwen_time);
            iv_tuwen_img = (SimpleDraweeView) itemView.findViewById(R.id.iv_tuwen_img);
            tv_tuwen_content = (TextView) itemView.findViewById(R.id.tv_tuwen_content);

            tv_tuwen_title_right = (TextView) itemView.findViewById(R.id.tv_tuwen_title_right);
            tv_tuwen_time_right = (TextView) itemView.findViewById(R.id.tv_tuwen_time_right);
            iv_tuwen_img_right = (SimpleDraweeView) itemView.findViewById(R.id.iv_tuwen_img_right);
            tv_tuwen_content_right = (TextView) itemView.findViewById(R.id.tv_tuwen_content_right);
        }
    }

    /**
     * Video row holder. The ArrowSimpleDraweeView shows a preview picture, and the play images
     * launch VideoActivity.
     */
    private class VideoVH extends BaseVH {
        private View left, right;
        private SimpleDraweeView iconLeft, iconRight;
        private ArrowSimpleDraweeView videoLeft, videoRight;
        private ImageView playLeft;
        private ImageView playRight;
        //文字提示在左侧
        private TextView tv_left_name;

        public VideoVH(View itemView) {
            super(itemView);
            left = itemView.findViewById(R.id.left);
            right = itemView.findViewById(R.id.right);
            iconLeft = (SimpleDraweeView) itemView.findViewById(R.id.icon_left);
            iconRight = (SimpleDraweeView) itemView.findViewById(R.id.icon_right);
            videoLeft = (ArrowSimpleDraweeView) itemView.findViewById(R.id.video_left);
            videoRight = (ArrowSimpleDraweeView) itemView.findViewById(R.id.video_right);
            playLeft = (ImageView) itemView.findViewById(R.id.play_left);
            playRight = (ImageView) itemView.findViewById(R.id.play_right);
            tv_left_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Image row holder. The ArrowSimpleDraweeView bubbles receive a URI and a size computed from
     * the message's stored width and height.
     */
    private class ImageVH extends BaseVH {
        private View left, right;
        private SimpleDraweeView iconLeft, iconRight;
        private ArrowSimpleDraweeView leftImage, rightImage;
        //文字提示在左侧
        private TextView tv_left_name;

        public ImageVH(View itemView) {
            super(itemView);
            left = itemView.findViewById(R.id.left);
            right = itemView.findViewById(R.id.right);
            iconLeft = (SimpleDraweeView) itemView.findViewById(R.id.icon_left);
            iconRight = (SimpleDraweeView) itemView.findViewById(R.id.icon_right);
            leftImage = (ArrowSimpleDraweeView) itemView.findViewById(R.id.image_left);
            rightImage = (ArrowSimpleDraweeView) itemView.findViewById(R.id.image_right);
            tv_left_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Notice row holder: a single centered text with no sender icon or side.
     */
    private class NoticeVH extends BaseVH {
        private TextView tv_notice;

        public NoticeVH(View itemView) {
            super(itemView);
            tv_notice = (TextView) itemView.findViewById(R.id.notice);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ChatMsgBean msg = mList.get(position);
        // Looks the sender up by id as a string. A null result is handled at each use: an empty
        // name, an empty avatar URI, and showMember returning early.
        final Member member = R1UserManager.getInstance().findMemberById(String.valueOf(msg.getFrom_user_id()));
        // Messages from anyone other than the logged-in user go on the left. The current user's
        // own messages go on the right, where send status is shown.
        boolean isLeft = msg.getFrom_user_id() == LoginRepository.getInstance().getUserId() ? false : true;

        BaseVH base = (BaseVH) holder;
        // The first row always shows its time. Every later row compares its stamp with the
        // previous row's stamp.
        if (position == 0) {
            base.time.setVisibility(View.VISIBLE);
            base.time.setText(TimeUtils.getCurrentTime(msg.getStamp()));
        } else {
            final ChatMsgBean last = mList.get(position - 1);
            // Shows the header only when the gap exceeds 300000, which is five minutes if stamps
            // are in milliseconds. For example, stamps 1000000 and 1300001 differ by 300001, so
            // the header appears; a gap of exactly 300000 hides it.
            if (msg.getStamp() - last.getStamp() > 300000) {
                //5分钟后显示时间
                base.time.setVisibility(View.VISIBLE);
                base.time.setText(TimeUtils.getCurrentTime(msg.getStamp()));
            } else {
                // Must be hidden explicitly, because the recycled view may have shown a time for
                // an earlier message.
                base.time.setVisibility(View.GONE);
            }
        }
        if (holder instanceof ImageVH) {
            final ImageVH vh = (ImageVH) holder;

            // The same helper is called twice with the flag 0 and then 1 to obtain the display
            // width and height from the image's stored dimensions.
            final int imageSuitableWidth = ChatUtils.getChatPicSuitableWH(msg.getWidth(), msg.getHeight(), 0);
            final int imageSuitableHeight = ChatUtils.getChatPicSuitableWH(msg.getWidth(), msg.getHeight(), 1);
            LogUtils.d(TAG, "ImageVH - large_url:" + msg.getLarge_url() + "\n content:" + msg.getContent());
            // Prefers the remote large_url. When it is empty, content is treated as a local file
            // path, which covers images that exist only on the device.
            final Uri uri = TextUtils.isEmpty(msg.getLarge_url()) ? Uri.fromFile(new File(msg.getContent())) : Uri.parse(msg.getLarge_url());

            if (isLeft) {
                vh.left.setVisibility(View.VISIBLE);
                vh.right.setVisibility(View.GONE);
                vh.tv_left_name.setText(member != null ? member.getShowName() : "");
                vh.iconLeft.setImageURI(member == null ? "" : member.getShowHeadImage());
                // In a one-to-one chat the sender name is hidden, and the arrow is placed 15dp
                // from the top. In a multi chat the name takes space above the bubble, and the
                // arrow moves to 10dp.
                if (!isMutiChat()) {
                    vh.tv_left_name.setVisibility(View.GONE);
                    vh.leftImage.setmArrowTop(DensityUtils.dip2px(15));//设置三角形位置
                } else {
                    vh.tv_left_name.setVisibility(View.VISIBLE);
                    vh.leftImage.setmArrowTop(DensityUtils.dip2px(10));
                }
                vh.leftImage.showImage(uri, imageSuitableWidth, imageSuitableHeight);
                vh.iconLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMember(member);
                    }
                });
                vh.leftImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.jumpImage(msg);
                    }
                });

                // Only the delete key is offered for images. Returning true consumes the long
                // press, so the click listener that opens the image does not also fire.
                vh.leftImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        LogUtils.d(TAG, "long click detected!");
                        Map<String, Boolean> keyMap = new HashMap<String, Boolean>();
                        keyMap.put("delete", true);
                        CommonDialog.showLongPressPopUpDialog(mContext, keyMap, new CommonDialog.PopUpDialogCallBack() {
                            @Override
                            public void clicked(String result) {
                                if ("delete".equals(result)) {
                                    deleteMessage(msg);

                                } else if ("share_single".equals(result)) {
                                } else if ("share_mutiple".equals(result)) {
                                }
                            }
                        });
                        return true;
                    }
                });


            } else {
                vh.left.setVisibility(View.GONE);
                vh.right.setVisibility(View.VISIBLE);

                // The name label is never shown for the user's own messages, so it is hidden here
                // in case the recycled holder showed it before.
                vh.tv_left_name.setVisibility(View.GONE);
                vh.iconRight.setImageURI(member == null ? "" : member.getShowHeadImage());
                vh.iconRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMyInfo();
                    }
                });
                vh.rightImage.showImage(uri, imageSuitableWidth, imageSuitableHeight);

                LogUtils.d(TAG, "msg.getSendStatus():" + msg.getSendStatus() + ",msg.getInsertDBStamp():" + msg.getSendStamp()+",msgId:"+msg.getId());

                // Treats a message as failed if its status is SENDFAIL, or if it is still SENDING
                // more than two minutes (120000 ms) after its send stamp. For example, sent at
                // stamp 1000 and bound at 122001, the 121001 ms gap shows the warning. The check
                // only runs on bind, so a stuck row changes only when it is rebound.
                if (msg.getSendStatus() == ChatMsgBean.SendStatus.SENDFAIL.getValue() ||
                        (msg.getSendStatus() == ChatMsgBean.SendStatus.SENDING.getValue() && ((System.currentTimeMillis() - msg.getSendStamp()) > 2 * 60 * 1000L))) {
                    vh.loading.setVisibility(View.GONE);
                    vh.warning.setVisibility(View.VISIBLE);
                    vh.warning.setImageResource(R.drawable.icon_warning_b);
                    vh.warning.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the warning asks for confirmation before resending; see
                            // showReSendDialog.
                            showReSendDialog(msg, vh.warning);
                        }
                    });
                } else if (msg.getSendStatus() == ChatMsgBean.SendStatus.SENDING.getValue()) {
                    vh.loading.setVisibility(View.VISIBLE);
                    vh.warning.setVisibility(View.GONE);
                } else {
                    vh.loading.setVisibility(View.GONE);
                    vh.warning.setVisibility(View.GONE);
                }
                vh.rightImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The presenter decides how to open the image. Left and right rows use the
                        // same call.
                        mPresenter.jumpImage(msg);
                    }
                });

                vh.rightImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        LogUtils.d(TAG, "long click detected!");
                        Map<String, Boolean> keyMap = new HashMap<String, Boolean>();
                        keyMap.put("delete", true);
                        CommonDialog.showLongPressPopUpDialog(mContext, keyMap, new CommonDialog.PopUpDialogCallBack() {
                            @Override
                            public void clicked(String result) {
                                if ("delete".equals(result)) {
                                    deleteMessage(msg);

                                } else if ("share_single".equals(result)) {
                                } else if ("share_mutiple".equals(result)) {
                                }
                            }
                        });
                        return true;
                    }
                });
            }


        } else if (holder instanceof TextVH) {
            final TextVH vh = (TextVH) holder;
            // Unlike image and video rows, received text rows show the sender name regardless of
            // isMutiChat.
            if (isLeft) {
                vh.left.setVisibility(View.VISIBLE);
                vh.tv_left_name.setVisibility(View.VISIBLE);
                vh.tv_left_name.setText(member != null ? member.getShowName() : "");

                vh.right.setVisibility(View.GONE);
                vh.iconLeft.setImageURI(member == null ? "" : member.getShowHeadImage());
                {
                    // Turns URL-like substrings into clickable spans and sets the link movement
                    // method on the view.
                    dealTextContent(msg.getContent(), vh.textLeft);
                }
                vh.iconLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMember(member);
                    }
                });
            } else {
                vh.left.setVisibility(View.GONE);
                vh.right.setVisibility(View.VISIBLE);

                vh.tv_left_name.setVisibility(View.GONE);
                vh.iconRight.setImageURI(member == null ? "" : member.getShowHeadImage());
                vh.iconRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMyInfo();
                    }
                });
                {
                    dealTextContent(msg.getContent(), vh.textRight);
                }



                // Same failure rule as the image branch: SENDFAIL, or SENDING for more than 120000
                // ms.
                if (msg.getSendStatus() == ChatMsgBean.SendStatus.SENDFAIL.getValue() ||
                        (msg.getSendStatus() == ChatMsgBean.SendStatus.SENDING.getValue() && ((System.currentTimeMillis() - msg.getSendStamp()) > 2 * 60 * 1000L))) {
                    vh.loading.setVisibility(View.GONE);
                    vh.warning.setVisibility(View.VISIBLE);
                    vh.warning.setImageResource(R.drawable.icon_warning_b);
                    vh.warning.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showReSendDialog(msg, vh.warning);
                        }
                    });
                } else if (msg.getSendStatus() == ChatMsgBean.SendStatus.SENDING.getValue()) {
                    vh.loading.setVisibility(View.VISIBLE);
                    vh.warning.setVisibility(View.GONE);
                } else {
                    vh.loading.setVisibility(View.GONE);
                    vh.warning.setVisibility(View.GONE);
                }
            }
            // For text rows the long-press menu is attached to the whole item and offers copy as
            // well as delete. Returning false leaves the long press unconsumed.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    LogUtils.d(TAG, "long click detected!");
                    Map<String, Boolean> keyMap = new HashMap<String, Boolean>();
                    keyMap.put("copy", true);
                    keyMap.put("delete", true);
                    CommonDialog.showLongPressPopUpDialog(mContext, keyMap, new CommonDialog.PopUpDialogCallBack() {
                        @Override
                        public void clicked(String result) {
                            if ("delete".equals(result)) {
                                deleteMessage(msg);

                            } else if ("copy".equals(result)) {
                                copyText(msg);
                            }
                        }
                    });
                    return false;
                }
            });

        } else if (holder instanceof VoiceVH) {
            final VoiceVH vh = (VoiceVH) holder;

            if (isLeft) {
                vh.left.setVisibility(View.VISIBLE);
                vh.right.setVisibility(View.GONE);
                vh.tv_left_name.setVisibility(View.VISIBLE);
                vh.tv_left_name.setText(member==null?"":member.getShowName());

                vh.iconLeft.setImageURI(member == null ? "" : member.getShowHeadImage());
                // Shows the voice length followed by a double-prime mark, e.g. 12 becomes the text
                // for a 12 second clip.
                vh.voiceLeft.setText(msg.getVoice_length() + "″");
                vh.voiceLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are ignored until a binder has been supplied.
                        if (binder == null) return;
                        // If this clip is the one currently playing, the tap stops it. Otherwise
                        // the player is reset and given this clip's content as its data source.
                        // URLs are compared case-sensitively here, but case-insensitively in the
                        // render check below.
                        if (binder.isPlaying() && binder.getUrl().equals(msg.getContent())) {
                            binder.stop();
                        } else {
                            binder.reset();
                            binder.setDataSource(msg.getContent());
                        }
                        // Writes read status 1 to the repository the first time a received clip is
                        // tapped. Only the stored record is updated here.
                        if (msg.isVoiceIfReaded() == 0) {
                            ChatRepository.getInstance().updateChatVoiceReadStatus(msg.getId(), 1);
                        }
                    }
                });
                // The animated icon is used while this clip is playing or paused in the binder,
                // and the static icon otherwise. setBounds is required because
                // setCompoundDrawables uses the drawable's bounds as given. Left bubbles put the
                // icon at the start of the text; right bubbles put it at the end.
                if (binder != null && binder.getUrl().equalsIgnoreCase(msg.getContent()) && (binder.isPlaying() || binder.isPaused())) {
                    AnimationDrawable drawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.anim_voice_play);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    vh.voiceLeft.setCompoundDrawables(drawable, null, null, null);
                    drawable.start();
                } else {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.voiceplay3);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    vh.voiceLeft.setCompoundDrawables(drawable, null, null, null);
                }
                // Width scales with clip length; see setVoiceLength.
                setVoiceLength(vh.voiceLeft, msg.getVoice_length());
                // The unread dot depends only on the bean's own read flag, which the tap handler
                // above does not change.
                if (msg.isVoiceIfReaded() == 0) {
                    vh.unread.setVisibility(View.VISIBLE);
                } else {
                    vh.unread.setVisibility(View.GONE);
                }
                vh.iconLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMember(member);

                    }
                });
                //多选模式
                if (ChatConstant.isMutiSelectMode) {
                    // The select marker appears only while the global multi-select flag is set,
                    // which shareSingle and shareMutiple turn on.
                    vh.iv_select_left.setVisibility(View.VISIBLE);
                    if (isSelected(msg)) {
                        vh.iv_select_left.setImageResource(R.drawable.ic_voiceshare_select);
                    } else {
                        vh.iv_select_left.setImageResource(R.drawable.ic_voiceshare_unselect);
                    }
                    vh.iv_select_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Toggles this message in mSelectedList and rebinds only this row so
                            // the marker image updates. The position used is the one captured when
                            // this row was bound.
                            if (isSelected(msg)) {
                                mSelectedList.remove(msg);
                            } else {
                                mSelectedList.add(msg);
                            }
                            notifyItemChanged(position);

                        }
                    });
                } else {
                    vh.iv_select_left.setVisibility(View.GONE);
                }

                // Voice messages offer delete plus single and multiple share. Returning false
                // leaves the long press unconsumed.
                vh.voiceLeft.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        Map<String, Boolean> keyMap = new HashMap<String, Boolean>();
                        keyMap.put("delete", true);
                        keyMap.put("share_single", true);
                        keyMap.put("share_mutiple", true);
                        CommonDialog.showLongPressPopUpDialog(mContext, keyMap, new CommonDialog.PopUpDialogCallBack() {
                            @Override
                            public void clicked(String result) {
                                if ("delete".equals(result)) {
                                    deleteMessage(msg);

                                } else if ("share_single".equals(result)) {
                                    shareSingle(msg);
                                } else if ("share_mutiple".equals(result)) {
                                    shareMutiple(msg);
                                }
                            }
                        });
                        return false;
                    }
                });

            } else {
                vh.left.setVisibility(View.GONE);
                vh.right.setVisibility(View.VISIBLE);
                vh.tv_left_name.setVisibility(View.GONE);
                vh.iconRight.setImageURI(member == null ? "" : member.getShowHeadImage());
                vh.iconRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMyInfo();
                    }
                });
                vh.voiceRight.setText(msg.getVoice_length() + "″");
                // Same play/stop toggle as the left bubble, but without a read-status update,
                // because these are the user's own messages.
                vh.voiceRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (binder == null) return;
                        if (binder.isPlaying() && binder.getUrl().equals(msg.getContent())) {
                            binder.stop();
                        } else {
                            binder.reset();
                            binder.setDataSource(msg.getContent());
                        }
                    }
                });
                // Uses the mirrored drawables with the icon on the right end of the bubble.
                if (binder != null && binder.getUrl().equalsIgnoreCase(msg.getContent()) && (binder.isPlaying() || binder.isPaused())) {
                    AnimationDrawable drawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.anim_svoice_play);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    vh.voiceRight.setCompoundDrawables(null, null, drawable, null);
                    drawable.start();
                } else {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.svoiceplay3);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    vh.voiceRight.setCompoundDrawables(null, null, drawable, null);
                }
                setVoiceLength(vh.voiceRight, msg.getVoice_length());

                // Same failure rule as the other outgoing rows: SENDFAIL, or SENDING for more than
                // 120000 ms.
                if (msg.getSendStatus() == ChatMsgBean.SendStatus.SENDFAIL.getValue() ||
                        (msg.getSendStatus() == ChatMsgBean.SendStatus.SENDING.getValue() && ((System.currentTimeMillis() - msg.getSendStamp()) > 2 * 60 * 1000L))) {
                    vh.loading.setVisibility(View.GONE);
                    vh.warning.setVisibility(View.VISIBLE);
                    vh.warning.setImageResource(R.drawable.icon_warning_b);
                    vh.warning.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showReSendDialog(msg, vh.warning);
                        }
                    });
                } else if (msg.getSendStatus() == ChatMsgBean.SendStatus.SENDING.getValue()) {
                    vh.loading.setVisibility(View.VISIBLE);
                    vh.warning.setVisibility(View.GONE);
                } else {
                    vh.loading.setVisibility(View.GONE);
                    vh.warning.setVisibility(View.GONE);
                }
                if (ChatConstant.isMutiSelectMode) {
                    vh.iv_select_right.setVisibility(View.VISIBLE);
                    if (isSelected(msg)) {
                        vh.iv_select_right.setImageResource(R.drawable.ic_voiceshare_select);
                    } else {
                        vh.iv_select_right.setImageResource(R.drawable.ic_voiceshare_unselect);
                    }
                    vh.iv_select_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isSelected(msg)) {
                                mSelectedList.remove(msg);
                            } else {
                                mSelectedList.add(msg);
                            }
                            // Rebinds just this row after the selection toggle.
                            notifyItemChanged(position);
                        }
                    });
                } else {
                    vh.iv_select_right.setVisibility(View.GONE);
                }
                vh.voiceRight.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        Map<String, Boolean> keyMap = new HashMap<String, Boolean>();
                        keyMap.put("delete", true);
                        keyMap.put("share_single", true);
                        keyMap.put("share_mutiple", true);
                        CommonDialog.showLongPressPopUpDialog(mContext, keyMap, new CommonDialog.PopUpDialogCallBack() {
                            @Override
                            public void clicked(String result) {
                                if ("delete".equals(result)) {
                                    deleteMessage(msg);

                                } else if ("share_single".equals(result)) {
                                    shareSingle(msg);
                                } else if ("share_mutiple".equals(result)) {
                                    shareMutiple(msg);
                                }
                            }
                        });
                        return false;
                    }
                });


            }

        } else if (holder instanceof EmojiVH) {
            final EmojiVH vh = (EmojiVH) holder;
            if (isLeft) {
                vh.left.setVisibility(View.VISIBLE);
                vh.right.setVisibility(View.GONE);
                vh.tv_left_name.setVisibility(View.VISIBLE);

                vh.tv_left_name.setText(member != null ? member.getShowName() : "");

                vh.iconLeft.setImageURI(member == null ? "" : member.getShowHeadImage());
                // Uses the URL carried by the message when it has one. Otherwise it looks the
                // emoji up by id in the local emoji source, and falls back to an empty URI when
                // the id is not found.
                if (!TextUtils.isEmpty(msg.getEmojiUrl())) {
                    vh.imageLeft.setImageURI(msg.getEmojiUrl());
                } else {
                    EmojiBean emojiBean = EmojiLocalDataSource.getInstance(mContext).getEmojiBean(msg.getEmojiId());
                    vh.imageLeft.setImageURI(emojiBean == null ? "" : emojiBean.getUrl());
                }
                vh.iconLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMember(member);

                    }
                });
            } else {
                vh.left.setVisibility(View.GONE);
                vh.right.setVisibility(View.VISIBLE);
                vh.tv_left_name.setVisibility(View.GONE);
                vh.iconRight.setImageURI(member == null ? "" : member.getShowHeadImage());
                vh.iconRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMyInfo();
                    }
                });
                if (!TextUtils.isEmpty(msg.getEmojiUrl())) {
                    vh.imageRight.setImageURI(msg.getEmojiUrl());
                } else {
                    EmojiBean emojiBean = EmojiLocalDataSource.getInstance(mContext).getEmojiBean(msg.getEmojiId());
                    vh.imageRight.setImageURI(emojiBean == null ? "" : emojiBean.getUrl());
                }

                // Same failure rule as the other outgoing rows.
                if (msg.getSendStatus() == ChatMsgBean.SendStatus.SENDFAIL.getValue() ||
                        (msg.getSendStatus() == ChatMsgBean.SendStatus.SENDING.getValue() && ((System.currentTimeMillis() - msg.getSendStamp()) > 2 * 60 * 1000L))) {
                    vh.loading.setVisibility(View.GONE);
                    vh.warning.setVisibility(View.VISIBLE);
                    vh.warning.setImageResource(R.drawable.icon_warning_b);
                    vh.warning.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showReSendDialog(msg, vh.warning);
                        }
                    });
                } else if (msg.getSendStatus() == ChatMsgBean.SendStatus.SENDING.getValue()) {
                    vh.loading.setVisibility(View.VISIBLE);
                    vh.warning.setVisibility(View.GONE);
                } else {
                    vh.loading.setVisibility(View.GONE);
                    vh.warning.setVisibility(View.GONE);
                }
            }

            // Emoji rows only offer delete. The listener is on the whole item for both sides.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    LogUtils.d(TAG, "long click detected!");
                    Map<String, Boolean> keyMap = new HashMap<String, Boolean>();
                    keyMap.put("delete", true);
                    CommonDialog.showLongPressPopUpDialog(mContext, keyMap, new CommonDialog.PopUpDialogCallBack() {
                        @Override
                        public void clicked(String result) {
                            if ("delete".equals(result)) {
                                deleteMessage(msg);
                            }
                        }
                    });
                    return false;
                }
            });

        } else if (holder instanceof VideoVH) {
            final VideoVH vh = (VideoVH) holder;

            // Preview sizing uses the same helper and stored dimensions as image rows.
            final int imageSuitableWidth = ChatUtils.getChatPicSuitableWH(msg.getWidth(), msg.getHeight(), 0);
            final int imageSuitableHeight = ChatUtils.getChatPicSuitableWH(msg.getWidth(), msg.getHeight(), 1);
            // The preview picture comes from preview_pic_url when present, and otherwise from the
            // local file named in content.
            final Uri uri = TextUtils.isEmpty(msg.getPreview_pic_url()) ? Uri.fromFile(new File(msg.getContent())) : Uri.parse(msg.getPreview_pic_url());
            if (isLeft) {
                vh.left.setVisibility(View.VISIBLE);
                vh.right.setVisibility(View.GONE);
                vh.tv_left_name.setText(member != null ? member.getShowName() : "");
                vh.iconLeft.setImageURI(member == null ? "" : member.getShowHeadImage());
                if (!isMutiChat()) {
                    vh.tv_left_name.setVisibility(View.GONE);
                    vh.videoLeft.setmArrowTop(DensityUtils.dip2px(15));//设置三角形位置
                } else {
                    vh.tv_left_name.setVisibility(View.VISIBLE);
                    vh.videoLeft.setmArrowTop(DensityUtils.dip2px(10));
                }
                vh.videoLeft.showImage(uri, imageSuitableWidth, imageSuitableHeight);
                vh.iconLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMember(member);

                    }
                });
                vh.playLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Playback picks its source the opposite way from the preview. A non-empty
                        // content is played as a local file; only when content is empty is the
                        // transformed URL used.
                        Uri uri = TextUtils.isEmpty(msg.getContent()) ? Uri.parse(msg.getTransformed_url()) : Uri.fromFile(new File(msg.getContent()));
                        Intent intent = new Intent(mContext, VideoActivity.class);
                        intent.setData(uri);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                vh.left.setVisibility(View.GONE);
                vh.right.setVisibility(View.VISIBLE);
                vh.tv_left_name.setVisibility(View.GONE);
                vh.iconRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMyInfo();
                    }
                });
                vh.iconRight.setImageURI(member == null ? "" : member.getShowHeadImage());
                vh.videoRight.showImage(uri, imageSuitableWidth, imageSuitableHeight);

                if (msg.getSendStatus() == ChatMsgBean.SendStatus.SENDFAIL.getValue() ||
                        (msg.getSendStatus() == ChatMsgBean.SendStatus.SENDING.getValue() && ((System.currentTimeMillis() - msg.getSendStamp()) > 2 * 60 * 1000L))) {
                    vh.loading.setVisibility(View.GONE);
                    vh.warning.setVisibility(View.VISIBLE);
                    vh.warning.setImageResource(R.drawable.icon_warning_b);
                    vh.warning.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showReSendDialog(msg, vh.warning);
                        }
                    });
                } else if (msg.getSendStatus() == ChatMsgBean.SendStatus.SENDING.getValue()) {
                    vh.loading.setVisibility(View.VISIBLE);
                    vh.warning.setVisibility(View.GONE);
                } else {
                    vh.loading.setVisibility(View.GONE);
                    vh.warning.setVisibility(View.GONE);
                }
                vh.playRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = TextUtils.isEmpty(msg.getContent()) ? Uri.parse(msg.getTransformed_url()) : Uri.fromFile(new File(msg.getContent()));
                        Intent intent = new Intent(mContext, VideoActivity.class);
                        intent.setData(uri);
                        mContext.startActivity(intent);
                    }
                });
            }
            // Video rows only offer delete on long press.
            vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Map<String, Boolean> keyMap = new HashMap<String, Boolean>();
                    keyMap.put("delete", true);
                    CommonDialog.showLongPressPopUpDialog(mContext, keyMap, new CommonDialog.PopUpDialogCallBack() {
                        @Override
                        public void clicked(String result) {
                            if ("delete".equals(result)) {
                                deleteMessage(msg);
                            }
                        }
                    });
                    return false;
                }
            });

        } else if (holder instanceof NoticeVH) {
            // Notices show the raw content text and have no sender, side, status or listeners.
            NoticeVH vh = (NoticeVH) holder;
            String content = msg.getContent();
            vh.tv_notice.setText(content);

        } else if (holder instanceof TUWENVH) {
            TUWENVH vh = (TUWENVH) holder;

            // Sizes the left TUWEN image from the cached width, with height equal to width divided
            // by 1.93. For example, a width of 990 px gives (int)(990 / 1.93) = 512 px.
            ViewGroup.LayoutParams lp = vh.iv_tuwen_img.getLayoutParams();
            lp.width = getTuwenImageWidth();
            lp.height = (int) (getTuwenImageWidth() / 1.93);
            vh.iv_tuwen_img.setLayoutParams(lp);
            if (isLeft) {
                vh.left.setVisibility(View.VISIBLE);
                vh.tv_left_name.setVisibility(View.VISIBLE);
                vh.tv_left_name.setText(member != null ? member.getShowName() : "");
                vh.right.setVisibility(View.GONE);

                vh.iconLeft.setImageURI(member == null ? "" : member.getShowHeadImage());
                vh.tv_tuwen_title.setText(msg.getTuwen_title());
                // The TUWEN time field is formatted as a date by TimestampUtils, independent of
                // the time header above.
                vh.tv_tuwen_time.setText(TimestampUtils.getPrettyDateYMD(msg.getTuwen_time()));
                SimpleDraweeViewUtils.show(vh.iv_tuwen_img,msg.getLarge_url());

                vh.tv_tuwen_content.setText(msg.getContent());
            } else {
                vh.left.setVisibility(View.GONE);
                vh.right.setVisibility(View.VISIBLE);
                vh.iconRight.setImageURI(member == null ? "" : member.getShowHeadImage());
                vh.tv_tuwen_title_right.setText(msg.getTuwen_title());
                vh.tv_tuwen_time_right.setText(TimestampUtils.getPrettyDateYMD(msg.getTuwen_time()));
                SimpleDraweeViewUtils.show(vh.iv_tuwen_img_right,msg.getLarge_url());
                vh.tv_tuwen_content_right.setText(msg.getContent());
            }
            // A tap anywhere on a TUWEN row opens WebviewActivity with the message's link URL
            // under the "url" extra.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intents = new Intent();
                    intents.setClass(mContext, WebviewActivity.class);
                    intents.putExtra("url", msg.getLink_url());
                    mContext.startActivity(intents);

                }
            });


        }
    }

    /**
     * Opens the current user's own profile screen. Outgoing rows use it for their avatar.
     */
    private void showMyInfo() {
        Intent intent = new Intent(mContext, MyInfoActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Returns early for a null member or user_id "1". Role types 1 and 3 open BabyInfoActivity and
     * role type 2 opens FamilyInfoActivity; any other role does nothing. The family branch reads
     * the first entry of familys, so it needs at least one family loaded.
     */
    private void showMember(Member member) {
        if (member == null || member.user_id.equals("1"))
            return;
        if (member.role_type == 1 || member.role_type == 3) {
            Intent intent = new Intent(mContext, BabyInfoActivity.class);
            intent.putExtra("member", member);
            mContext.startActivity(intent);
        } else if (member.role_type == 2) {
            Intent intent = new Intent(mContext, FamilyInfoActivity.class);
            intent.putExtra("member", member);
            intent.putExtra("familyId", R1UserManager.getInstance().familys.get(0).id);
            mContext.startActivity(intent);
        }

    }

    /**
     * On confirm, the warning icon is hidden at once and the presenter is asked to resend the
     * bean. Cancel does nothing, leaving the warning visible.
     */
    private void showReSendDialog(final ChatMsgBean msgBean, final ImageView iv_warning) {
        CommonDialog.showDeleteDialog(mContext, mContext.getString(R.string.resend_message), mContext.getString(R.string.cancel), new CommonDialog.Callback() {
            @Override
            public void ok() {
                iv_warning.setVisibility(View.GONE);
                mPresenter.reSendChatMsgData(msgBean);
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * Starts at 25 units. Clips longer than 1 second add one unit per second, capped at 61 units
     * for anything over 60. With a 9 px unit: 1 s gives 225 px, 10 s gives 315 px, and 90 s gives
     * 774 px. If the result reaches the screen width minus 50dp, it is reduced to the screen width
     * minus 100dp, e.g. 1080 px at 3x density has a threshold of 930 and a replacement of 780.
     */
    private void setVoiceLength(TextView textView, int len) {
        int widthl = unitLength * 25;
        if (len > 1) {
            if (len > 60) {
                widthl += unitLength * (61);
            } else {
                widthl += unitLength * len;
            }
        }
        if (widthl >= BaseActivity.screenWidth - Utils.dip2px(mContext, 50)) {
            widthl = BaseActivity.screenWidth - Utils.dip2px(mContext, 50) * 2;
        }

        textView.setWidth(widthl);
    }

    @Override
    public int getItemCount() {
        // Logs on every call, including the list's hash code, which helps tell whether the adapter
        // is reading the list instance the caller expects.
        LogUtils.d(TAG, "getItemCount:" + mList.size() + ",hashCode:" + mList.hashCode());
        return mList.size();
    }

    private static final int MAX_VOICE_LENGTH = 60;

    /**
     * Bridges the music service to the rows. start refreshes the row whose voice content equals
     * the started URL. stop refreshes everything, because the adapter does not remember which row
     * was playing.
     */
    private SimpleMusicService.PlayListener listener = new SimpleMusicService.PlayListener() {

        @Override
        public void start(String url) {
            int position = -1;
            // Stops at the first voice message with matching content. indexOf then returns the
            // first index equal to that bean, and a URL found in no row leaves position at -1, so
            // nothing is refreshed.
            for (ChatMsgBean msg : mList) {
                if (msg.content_type == ChatMsgBean.ContentType.VOICE.getValue() && msg.getContent().equals(url)) {
                    position = mList.indexOf(msg);
                    break;
                }
            }
            if (position >= 0) {
                notifyItemChanged(position);
            }
        }

        @Override
        public void stop() {
            notifyDataSetChanged();
        }
    };

    /**
     * Until this is called, taps on voice bubbles are ignored, because those click handlers skip
     * a null binder. The render check during bind also tolerates a null binder.
     */
    public void setMusicBinder(SimpleMusicService.MusicBinder simpleMusicBinder) {
        binder = simpleMusicBinder;
        binder.setListener(listener);
    }

    public void deleteMessage(ChatMsgBean chatMsgBean) {
        ViewUtils.showToast("删除消息");
        //删除数据库中的消息记录
        ChatRepository.getInstance().deleteChat(chatMsgBean.getId());
        // Removes the stored record first, then adjusts the list and session. For example,
        // deleting the third of three messages (index 2) removes it and updates the session from
        // the new last message at index 1. A bean not found in the list gives index -1, so only
        // the stored record is removed.
        int index = mList.indexOf(chatMsgBean);
        //如果删除的是会话的最后一条信息和第一条信息，则更新会话
        if (index == mList.size() - 1 && index >= 1) {

            // When the deleted message was the last of several, the session summary is updated
            // from the message that is now last.
            mList.remove(chatMsgBean);
            ChatMsgBean newLast = mList.get(mList.size() - 1);
            SessionRepository.getInstance().updateSession(newLast);
        } else if (index == mList.size() - 1 && index == 0) {
            mList.remove(chatMsgBean);
            // When the only message is deleted, a placeholder bean is built carrying the same chat
            // type and from/to ids with content_type 0 and a success status, so the session can be
            // updated without a real message.
            final ChatMsgBean newLast = new ChatMsgBean();
            newLast.setChat_type(chatMsgBean.getChat_type());
            newLast.setFrom_user_id(chatMsgBean.getFrom_user_id());
            newLast.setTo_id(chatMsgBean.getTo_id());
            newLast.setContent_type(0);
            newLast.setSendStatus(ChatMsgBean.SendStatus.SENDSUCCESS.getValue());
            SessionRepository.getInstance().updateSession(newLast);
        } else if (index >= 0) {
            mList.remove(chatMsgBean);
        }
        // Refreshes every row, because removing an item shifts positions and can change which rows
        // show a time header.
        notifyDataSetChanged();
    }


    /**
     * Shows a toast, then puts the message content on the system clipboard as plain text under a
     * fixed label.
     */
    public void copyText(ChatMsgBean chatMsgBean) {
        ViewUtils.showToast("复制文本消息");
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("newPlainTextLabel", chatMsgBean.getContent());
        cmb.setPrimaryClip(clipData);

    }

    /**
     * Membership uses the bean's equals through List.contains. The computed index is not used in
     * the result.
     */
    public boolean isSelected(ChatMsgBean chatMsgBean) {
        boolean result = mSelectedList.contains(chatMsgBean);
        int index = mList.indexOf(chatMsgBean);
        return result;
    }

    /**
     * Wraps the single bean in an ArrayList and passes it under "shareMsgList" to
     * ShareVoiceActivity, so the bean type must be storable in an Intent extra. It also turns on
     * the global multi-select flag after starting the activity.
     */
    public void shareSingle(ChatMsgBean chatMsgBean) {
        ViewUtils.showToast("分享单条");
        Intent intent = new Intent();
        intent.setClass(mContext, ShareVoiceActivity.class);
        ArrayList<ChatMsgBean> seletecMsgs = new ArrayList<ChatMsgBean>();
        seletecMsgs.add(chatMsgBean);
        intent.putExtra("shareMsgList", seletecMsgs);
        mContext.startActivity(intent);
        ChatConstant.isMutiSelectMode = true;
    }


    /**
     * Adds the pressed message to the selection, switches on multi-select mode, and rebinds all
     * rows so each voice row shows its select marker. It then tells the presenter the selection
     * count so the screen can switch to share mode.
     */
    public void shareMutiple(final ChatMsgBean chatMsgBean) {
        ViewUtils.showToast("分享多条");
        mSelectedList.add(chatMsgBean);
        ChatConstant.isMutiSelectMode = true;
        notifyDataSetChanged();
        mPresenter.changeVoiceShareMode(true, mSelectedList.size());
    }

    /**
     * The context must be an Activity, because its window manager is used to read the display
     * width. The result is the screen width minus 30dp, e.g. 1080 - 90 = 990 px at 3x density. It
     * is computed once and then cached.
     */
    public int getTuwenImageWidth() {
        if (tuwenImageWidth == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
            tuwenImageWidth = dm.widthPixels - DensityUtils.dip2px(30);
        }
        return tuwenImageWidth;
    }

    private void dealTextContent(String weiboContent, TextView textView) {
        //网址正则表达式
        final Pattern pattern = Pattern
                .compile("((http|ftp|https)://){0,1}(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*([a-zA-Z0-9\\&%_\\./-~-]*)");
        // The pattern is compiled again on every call. The scheme and port are optional, so bare
        // host names such as a.bc and dotted IPv4 numbers also match, while a number like 1.5 does
        // not, because the part after the last dot must be letters.
        String temp = weiboContent;
        // LinkMovementMethod is needed for the clickable spans to receive touch events; without it
        // the links render but do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString spStr = new SpannableString(weiboContent);
        Matcher matcher = pattern.matcher(temp);
        // Each match gets its own NoLineClickSpan built from the matched text. Text with no match
        // is set unchanged as a plain SpannableString.
        while(matcher.find()){
            ClickableSpan clickSpan = new NoLineClickSpan(mContext, matcher.group());
            // Inclusive-inclusive flags extend a span over text inserted at its edges; here the
            // text is set once and not edited afterwards.
            spStr.setSpan(clickSpan, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);//设置超链接
        }
        textView.setText(spStr);
    }

}
