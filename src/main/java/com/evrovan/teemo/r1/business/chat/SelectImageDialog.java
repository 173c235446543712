/*
 * Shows bottom-sheet dialogs that let a fragment capture a photo or video with the camera, or open
 * ImageChooseActivity to pick images or videos. Each action calls startActivityForResult on the
 * given fragment with one of the request codes below, so the result returns to that fragment.
 * showChooseDialog offers the video options, and showImageChooseDialog hides them in both dialogs.
 * Camera output is named after the caller's fileName, so the caller needs that name to find the
 * captured file.
 */
package com.evrovan.teemo.r1.business.chat;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.business.imagechoose.ImageChooseActivity;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.FileUtils;
import com.evrovan.teemo.r1.utils.Utils;

import java.io.File;

public class SelectImageDialog {
    /**
     * These codes are passed to startActivityForResult, one code per dialog action, so the
     * fragment can tell which kind of result arrived.
     */
    public final static int IMAGE_CAPTURE_REQUEST = 1;
    public final static int VIDEO_CAPTURE_REQUEST = 2;
    public final static int IMAGE_CHOOSE_REQUEST = 3;
    public final static int CHATMEMBERINFO__REQUEST = 4;
    public final static int VIDEO_CHOOSE_REQUEST = 5;

    public static void showChooseDialog(final Fragment fragment, final String fileName) {
        showChooseDialog(fragment,fileName,true);
    }

    public static void showImageChooseDialog(final Fragment fragment, final String fileName) {
        showChooseDialog(fragment,fileName,false);
    }

    /**
     * A null fragment shows nothing.
     */
    private static void showChooseDialog(final Fragment fragment, final String fileName, boolean isContainsVideo){
        if (fragment == null) {
            return;
        }
        final AlertDialog dlg = new AlertDialog.Builder(fragment.getActivity(), R.style.BottomDialog).create();
        if (dlg == null) {
            return;
        }

        // show() comes before the window's setContentView, because AlertDialog installs its own
        // content when it is first shown and would replace a view set earlier.
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面
        View view = LayoutInflater.from(fragment.getActivity()).inflate (R.layout.dialog_choose_media, null);
        window.setContentView(view);
        // The view was inflated with no parent and gets layout params only from setContentView, so
        // they are read after that call.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Stretches the sheet to the full screen width in pixels.
        layoutParams.width = fragment.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        // 设置窗口的大小和位置
        dlg.getWindow().setGravity(Gravity.BOTTOM);
        dlg.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        window.findViewById(R.id.tv_add_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                TraceManager.getInstance().sendPing("chatting", "click", "chattingphototake");
                // The camera starts only when Utils.getSDAvailableSize() reports more than zero;
                // otherwise a toast is shown. The dialog is dismissed in both cases.
                if(Utils.getSDAvailableSize()>0) {
                    try {
                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The photo is written to the app's external files directory "image" as
                        // fileName.jpg; the Uri from FileUtils is what the camera app receives as
                        // its output.
                        File path = fragment.getActivity().getExternalFilesDir("image");
                        File tmpFile = new File(path, fileName + ".jpg");
                        Uri fileUri = FileUtils.getUriForFile(fragment.getActivity(), tmpFile);
                        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        fragment.startActivityForResult(intentFromCapture, IMAGE_CAPTURE_REQUEST);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(fragment.getActivity(), "未找到存储卡或存储空间不足，无法存储照片！", Toast.LENGTH_SHORT).show();
                }
                dlg.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // This flag also controls the video option of the album dialog opened below.
        if(isContainsVideo){
            window.findViewById(R.id.tv_add_video).setVisibility(View.VISIBLE);
        } else {
            window.findViewById(R.id.tv_add_video).setVisibility(View.GONE);
        }
        window.findViewById(R.id.tv_add_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                TraceManager.getInstance().sendPing("chatting", "click", "hattingphotovideo");
                if(Utils.getSDAvailableSize()>0) {
                    try{
                        Intent intentFromCapture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        // EXTRA_DURATION_LIMIT is in seconds, so a capture is capped at 60
                        // seconds; the video goes to the directory "video" as fileName.mp4.
                        intentFromCapture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
                        File path = fragment.getActivity().getExternalFilesDir("video");
                        File tmpFile = new File(path, fileName + ".mp4");
                        Uri fileUri = FileUtils.getUriForFile(fragment.getActivity(), tmpFile);
                        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        fragment.startActivityForResult(intentFromCapture, VIDEO_CAPTURE_REQUEST);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(fragment.getActivity(), "未找到存储卡或存储空间不足，无法录制视频！", Toast.LENGTH_SHORT).show();
                }
                dlg.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        window.findViewById(R.id.tv_choose_media).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                TraceManager.getInstance().sendPing("chatting", "click", "chattingphotoalbum");
                // Opens the second dialog with the same video flag and then dismisses this one.
                showChooseImage(fragment, fileName,isContainsVideo);
                dlg.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                TraceManager.getInstance().sendPing("chatting", "click", "chattingphotocancel");
                // cancel() rather than dismiss(), so any cancel listener on the dialog runs too.
                dlg.cancel();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Second sheet, built the same way; its two picks open ImageChooseActivity instead of the
     * camera, and it sends no trace pings.
     */
    private static void showChooseImage(final Fragment fragment, String fileName, boolean isContainsVideo) {
        if (fragment == null) {
            return;
        }
        final AlertDialog dlg = new AlertDialog.Builder(fragment.getActivity(), R.style.BottomDialog).create();
        if (dlg == null) {
            return;
        }

        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面
        View view = LayoutInflater.from(fragment.getActivity ()).inflate (R.layout.dialog_choose_image, null);
        window.setContentView(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = fragment.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        // 设置窗口的大小和位置
        dlg.getWindow().setGravity(Gravity.BOTTOM);
        dlg.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        window.findViewById(R.id.tv_add_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if(Utils.getSDAvailableSize()>0) {
                    Intent intent = new Intent(fragment.getActivity(), ImageChooseActivity.class);
                    // choose_type 1 selects images and returns under IMAGE_CHOOSE_REQUEST.
                    intent.putExtra("choose_type",1);
                    fragment.startActivityForResult(intent, IMAGE_CHOOSE_REQUEST);
                } else {
                    Toast.makeText(fragment.getActivity(), "未找到存储卡或存储空间不足，无法读取照片和视频相关文件进行上传操作！", Toast.LENGTH_SHORT).show();
                }
                dlg.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        if(isContainsVideo){
            window.findViewById(R.id.tv_add_video).setVisibility(View.VISIBLE);
        } else {
            window.findViewById(R.id.tv_add_video).setVisibility(View.GONE);
        }

        window.findViewById(R.id.tv_add_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if(Utils.getSDAvailableSize()>0) {
                    Intent intent = new Intent(fragment.getActivity(), ImageChooseActivity.class);
                    // choose_type 2 selects videos and returns under VIDEO_CHOOSE_REQUEST.
                    intent.putExtra("choose_type",2);
                    fragment.startActivityForResult(intent, VIDEO_CHOOSE_REQUEST);
                } else {
                    Toast.makeText(fragment.getActivity(), "未找到存储卡或存储空间不足，无法读取照片和视频相关文件进行上传操作！", Toast.LENGTH_SHORT).show();
                }
                dlg.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });


        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dlg.cancel();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

}
