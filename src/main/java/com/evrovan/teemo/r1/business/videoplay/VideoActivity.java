/*
 * Plays one video full screen and, for a remote video, offers to save it. onCreate subscribes the
 * presenter, resolves the Uri and save path from the intent, then wires the VideoView, whose
 * prepare runs in the background behind a spinner. The save button hands the Uri and target path
 * to the presenter, which reports back through the View callbacks: save success, delete result and
 * kick-off. onPause and onResume keep the playback position, and onDestroy stops the player and
 * unsubscribes the presenter.
 */
package com.evrovan.teemo.r1.business.videoplay;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.business.inital.login.LoginActivity;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.io.File;

/**
 * Full-screen player for one video (chat, family album, publish preview).
 * <p>
 * The video comes as the intent data (a file:// or http(s) Uri), or as the "Path" extra (a local
 * path or a URL). A remote video can be saved: to the "toSavePath" extra when given (the family
 * album passes its cache path for the feed, and "FeedId" implies the same path), otherwise into
 * the DCIM folder. "isLocalVideo" true means the Uri is already the saved copy.
 */
public class VideoActivity extends BaseActivity implements VideoContract.View {

    private VideoContract.Presenter mPresenter;

    private VideoView mVideoView;
    private ProgressBar mLoading;
    private TextView mSave;

    private Uri mUri;
    private String mToSavePath;
    /** Playback position kept while the activity is paused. */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        mPresenter = new VideoPresenter(this);
        // The presenter is subscribed before the Uri check, so even the early finish() path has a
        // subscribe for onDestroy's unsubscribe to match. On that path mVideoView stays null and
        // the lifecycle methods skip it.
        mPresenter.subscribe();

        initData();
        if (mUri == null) {
            ViewUtils.showToast("视频丢失了~");
            finish();
            return;
        }
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        // Intent data wins; the "Path" extra is read only when there is no data Uri.
        mUri = intent.getData();
        if (mUri == null) {
            String path = intent.getStringExtra("Path");
            if (!StringUtils.isBlank(path)) {
                mUri = path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path);
            }
        }
        mToSavePath = intent.getStringExtra("toSavePath");
        // FeedId is used only when no toSavePath was given; FeedId 42 gives
        // Constants.SAVEVIDEOPATH + "42.mp4".
        if (StringUtils.isBlank(mToSavePath) && intent.hasExtra("FeedId")) {
            mToSavePath = Constants.SAVEVIDEOPATH + intent.getLongExtra("FeedId", 0) + ".mp4";
        }
    }

    private void initView() {
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mLoading = (ProgressBar) findViewById(R.id.pb_loading);
        mSave = (TextView) findViewById(R.id.tv_save);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only a remote video can be saved; a local file is already on the phone.
        boolean isLocalVideo = getIntent().getBooleanExtra("isLocalVideo", false);
        // isLocalVideo hides the button even for an http(s) Uri, and a file Uri or one with no
        // scheme never shows it.
        if (!isLocalVideo && isRemote(mUri)) {
            mSave.setVisibility(View.VISIBLE);
            mSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveVideo();
                }
            });
        } else {
            mSave.setVisibility(View.GONE);
        }

        MediaController controller = new MediaController(this);
        controller.setAnchorView(mVideoView);
        mVideoView.setMediaController(controller);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as preparing ends, so no tap on play is needed.
                mLoading.setVisibility(View.GONE);
                mVideoView.start();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mLoading.setVisibility(View.GONE);
                ViewUtils.showToast("视频播放失败");
                // Returning true marks the error handled, so VideoView shows no error dialog of
                // its own and the toast is the only notice.
                return true;
            }
        });
        // setVideoURI begins preparing, and the spinner is shown first so it covers the wait until
        // onPrepared or onError hides it.
        mLoading.setVisibility(View.VISIBLE);
        mVideoView.setVideoURI(mUri);
    }

    private static boolean isRemote(Uri uri) {
        // getScheme() is null for a Uri with no scheme, and equalsIgnoreCase(null) is false, so
        // such a Uri counts as local.
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void saveVideo() {
        // The button is disabled so a second tap cannot start another save while the first runs;
        // showSaveSuccess then hides it.
        mSave.setEnabled(false);
        String url = mUri.toString();
        if (StringUtils.isBlank(mToSavePath)) {
            // With no target path the presenter's one-argument save chooses the place itself.
            mPresenter.saveVideoToLocal(url);
        } else {
            File parent = new File(mToSavePath).getParentFile();
            // getParentFile() is null for a bare file name, so only a path with a folder gets its
            // folders made before the save writes there.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            mPresenter.saveVideoToLocal(url, mToSavePath);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            // Saved so onResume can seek back to it.
            mPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mPosition is 0 on the first onResume after onCreate, so that start is left to
        // onPrepared. After a pause at 12,000 ms, resume seeks to 12,000 and plays on.
        if (mVideoView != null && mPosition > 0) {
            mVideoView.seekTo(mPosition);
            mVideoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            // Releases the player before the presenter is unsubscribed and the activity torn down.
            mVideoView.stopPlayback();
        }
        mPresenter.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void showDeleteSuccess() {
        ViewUtils.showToast("删除成功");
        // A delete reported by the presenter closes the player.
        finish();
    }

    @Override
    public void showDeleteFail(String msg) {
        ViewUtils.showToast(msg);
    }

    @Override
    public void showSaveSuccess(String localPath) {
        ViewUtils.showToast("视频已保存到" + localPath);
        // The button stays hidden, so the same video is not saved twice from this screen.
        mSave.setVisibility(View.GONE);
    }

    @Override
    public void loginUserKickOff() {
        // Same handling as the home screen: clear the token, leave the video-call SDK and go to
        // the login screen as a new task.
        CommonDialog.showOneBtnDialog(this, "账号已经在其他设备上登录", "确定", new CommonDialog.Callback() {
            @Override
            public void ok() {
                LoginRepository.getInstance().saveToken("");
                R1VideoCallManager.getInstance().logoutSDK();
                CacheVariableUtils.getInstance().setLoginError(LoginRepository.getInstance().getUserId() + "", "");
                Intent intent = new Intent();
                intent.setClass(VideoActivity.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK drops every activity of the task, this one included, so
                // back cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void cancel() {
            }
        }, false);
    }

    @Override
    public VideoContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }
}
