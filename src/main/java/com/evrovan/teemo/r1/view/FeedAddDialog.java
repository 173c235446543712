/*
 * Shows bottom-anchored AlertDialogs for taking a photo, recording a video or choosing images and
 * videos, then starts the matching camera, recording or chooser activity. The dialogType argument
 * decides which rows are visible, which request code a photo result carries and where the choose
 * row leads. The upload type opens a second dialog from showDialogVideoOrImage. Each launch goes
 * through the fragment when one is given, so the result reaches that fragment, and otherwise
 * through the activity. Before most fragment launches, dismissFindPic runs for a SocialFragment.
 */
package com.evrovan.teemo.r1.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.business.home.familyalbum.RecordActivity;
import com.evrovan.teemo.r1.business.home.familyalbum.SocialFragment;
import com.evrovan.teemo.r1.business.home.familyalbum.gallery.ImageItem;
import com.evrovan.teemo.r1.business.imagechoose.ImageChooseActivity;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.FileUtils;
import com.evrovan.teemo.r1.utils.Files;
import com.evrovan.teemo.r1.utils.LocalPicUtil;
import com.evrovan.teemo.r1.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Desc：发帖和头像框弹出框
 */
@SuppressLint("InflateParams")
public class FeedAddDialog {
    /**
     * The showDialog parameter of the same name hides this field. A type value of 0 matches none
     * of the checks, so it hides both optional rows and its choose row only closes the dialog.
     */
    public static final int dialogType = 0;
    public static final int DialogTypeUpLoadFeed = 1;
    public static final int DialogTypeImageGuide = 2;
    public static final int DialogTypeHeadPicture = 3;

    /**
     * Request codes returned to the caller's onActivityResult; the two banner codes are used only
     * for DialogTypeHeadPicture.
     */
    public static final int CAMERA_REQUEST_CODE = 17;//相机操作
    public static final int IMAGE_REQUEST_CODE = 18;//相册操作
    public static final int CAMERA_BANNER_REQUEST_CODE = 19;//背景拍照
    public static final int IMAGE_BANNER_REQUEST_CODE = 20;//相册背景
    public static final int HEADER_RESULT_REQUEST_CODE = 21;
    public static final int VIDEO_RESULT_REQUEST_CODE = 22;

    /**
     * The video path is built as SAVEVIDEOPATH + current millis + "_" + this name, so each
     * recording gets its own file.
     */
    public static final String videoFileName = "send_video.mp4";

    /**
     * 发帖弹出框
     */
    public static void showDialog(final Activity activity, final Fragment fragment, final long time, final ArrayList<ImageItem> list, final int dialogType) {
        // With a null activity nothing is shown and no listeners are set.
        if (activity != null) {
            final AlertDialog dlg = new AlertDialog.Builder(activity, R.style.BottomDialog).create();
            if (dlg != null) {
                // The window is set up after show(), replacing the dialog's content with the
                // inflated layout and stretching it to full width at the bottom.
                dlg.show();
                Window window = dlg.getWindow();
                window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.BottomDialog_Animation);
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_feed_add, null);
                window.setContentView(view);
                // The video row appears only for feed uploads, and the camera title only for the
                // head picture type.
                if (dialogType == DialogTypeUpLoadFeed) {
                    window.findViewById(R.id.rl_video).setVisibility(View.VISIBLE);
                } else {
                    window.findViewById(R.id.rl_video).setVisibility(View.GONE);
                }
                if (dialogType == DialogTypeHeadPicture) {
                    window.findViewById(R.id.camera_title).setVisibility(View.VISIBLE);
                } else {
                    window.findViewById(R.id.camera_title).setVisibility(View.GONE);
                }
                window.findViewById(R.id.camera_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogType == DialogTypeUpLoadFeed) {
                            TraceManager.getInstance().sendPing("moments","click","momentspublishtake");
                        }
                        // The photo is written to SAVEPICPATH + time + ".jpg", so the caller must
                        // keep the same time value to find the file when the result arrives.
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        // Every action needing storage first checks that free space is above zero
                        // and otherwise shows a toast.
                        if (Utils.getSDAvailableSize() > 0) {
                            try {
                                String fileName = Constants.SAVEPICPATH + time + ".jpg";
                                String savePath = Constants.SAVEPICPATH;
                                Files.mkdir(savePath);
                                File video = new File(fileName);
                                Uri cameraUri = FileUtils.getUriForFile(activity, video);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                                // Head picture launches use the banner code and skip
                                // dismissFindPic; other types call it first when a fragment is
                                // given.
                                if (fragment != null) {
                                    if (dialogType == DialogTypeHeadPicture) {
                                        fragment.startActivityForResult(intent, CAMERA_BANNER_REQUEST_CODE);
                                    } else {
                                        dismissFindPic(fragment);
                                        fragment.startActivityForResult(intent, CAMERA_REQUEST_CODE);
                                    }
                                } else {
                                    if (dialogType == DialogTypeHeadPicture) {
                                        activity.startActivityForResult(intent, CAMERA_BANNER_REQUEST_CODE);
                                    } else {
                                        activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(activity,"未找到存储卡或存储空间不足，无法存储照片！",Toast.LENGTH_SHORT).show();
                        }
                        dlg.dismiss();
                    }
                });
                window.findViewById(R.id.rl_video).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogType == DialogTypeUpLoadFeed) {
                            TraceManager.getInstance().sendPing("moments","click","momentspublishvideo");
                        }
                        if (Utils.getSDAvailableSize() > 0) {
                            try {
                                String savePath = Constants.SAVEVIDEOPATH;
                                Files.mkdir(savePath);
                                String FILE_PATH = savePath + System.currentTimeMillis() + "_" + videoFileName;
                                Intent intent = new Intent();
                                // RecordActivity receives the target path in the "OutPath" extra;
                                // it is started without a request code, so no result comes back
                                // through this class.
                                intent.putExtra("OutPath", FILE_PATH);
                                intent.setClass(activity, RecordActivity.class);
                                if (fragment != null) {
                                    dismissFindPic(fragment);
                                    fragment.startActivity(intent);
                                } else {
                                    activity.startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(activity,"未找到存储卡或存储空间不足，无法录制视频！",Toast.LENGTH_SHORT).show();
                        }
                        dlg.dismiss();
                    }
                });
                window.findViewById(R.id.choose_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Head picture opens the system gallery, image guide opens
                        // ImageChooseActivity, and feed upload opens a second dialog; any other
                        // type only dismisses.
                        if (Utils.getSDAvailableSize() > 0) {
                            if (dialogType == DialogTypeHeadPicture) {
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                if (fragment != null) {
                                    fragment.startActivityForResult(intent, IMAGE_BANNER_REQUEST_CODE);
                                } else {
                                    activity.startActivityForResult(intent, IMAGE_BANNER_REQUEST_CODE);
                                }
                            } else if (dialogType == DialogTypeImageGuide) {
                                Intent intent = new Intent(activity, ImageChooseActivity.class);
                                // The existing selection and jump_type are passed only when a list
                                // was given.
                                if (list != null) {
                                    intent.putExtra("ImageList", list);
                                    intent.putExtra("jump_type", 1);
                                }
                                if (fragment != null) {
                                    dismissFindPic(fragment);
                                    fragment.startActivityForResult(intent, IMAGE_REQUEST_CODE);
                                } else {
                                    activity.startActivityForResult(intent, IMAGE_REQUEST_CODE);
                                }
                            } else if (dialogType == DialogTypeUpLoadFeed) {
                                // The second dialog is shown before this one is dismissed below,
                                // so the user moves straight from one sheet to the next.
                                showDialogVideoOrImage(activity, fragment);
                            }
                        } else {
                            Toast.makeText(activity,"未找到存储卡或存储空间不足，无法读取照片和视频相关文件进行上传操作！",Toast.LENGTH_SHORT).show();
                        }
                        dlg.dismiss();
                    }
                });
                window.findViewById(R.id.cancel_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // cancel() rather than dismiss(), so any cancel listener on the dialog
                        // runs; the ping is sent after closing.
                        dlg.cancel();
                        if (dialogType == DialogTypeUpLoadFeed) {
                            TraceManager.getInstance().sendPing("moments","click","momentspublishcacel");
                        }
                    }
                });
            }
        }
    }

    /**
     * 显示上传视频和图片的弹出框
     */
    public static void showDialogVideoOrImage(final Activity activity, final Fragment fragment) {
        // Unlike showDialog, this does not check activity for null before building the dialog.
        final AlertDialog dlg = new AlertDialog.Builder(activity, R.style.BottomDialog).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_feed_add, null);
        window.setContentView(view);
        // The same layout is reused, with the camera row relabelled for pictures and the choose
        // row for video.
        TextView tv_add_pic1 = (TextView) window.findViewById(R.id.tv_add_pic1);
        tv_add_pic1.setText(R.string.add_pic);
        TextView tv_add_pic2 = (TextView) window.findViewById(R.id.tv_add_pic2);
        tv_add_pic2.setText(R.string.add_video);
        window.findViewById(R.id.camera_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ImageChooseActivity.class);
                // Both rows return IMAGE_REQUEST_CODE, so the request code alone does not say
                // which row was tapped; only choose_type differs, plus show_type on this row.
                intent.putExtra("choose_type", 1);
                intent.putExtra("show_type", 1);
                intent.putExtra("jump_type", 1);
                if (fragment != null) {
                    dismissFindPic(fragment);
                    fragment.startActivityForResult(intent, IMAGE_REQUEST_CODE);
                } else {
                    activity.startActivityForResult(intent, IMAGE_REQUEST_CODE);
                }
                dlg.dismiss();
            }
        });
        window.findViewById(R.id.choose_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ImageChooseActivity.class);
                intent.putExtra("choose_type", 2);
                intent.putExtra("jump_type", 1);
                if (fragment != null) {
                    dismissFindPic(fragment);
                    fragment.startActivityForResult(intent, IMAGE_REQUEST_CODE);
                } else {
                    activity.startActivityForResult(intent, IMAGE_REQUEST_CODE);
                }
                dlg.dismiss();
            }
        });
        // Cancelling closes only this second dialog; the first was already dismissed when it
        // opened this one.
        window.findViewById(R.id.cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.cancel();
            }
        });
    }

    /**
     * Does nothing unless the fragment is a SocialFragment; it then calls
     * LocalPicUtil.updatePicNum and onLocalPicClose, in that order, before the caller starts a new
     * activity.
     */
    private static void dismissFindPic(Fragment fragment) {
        if (fragment instanceof SocialFragment) {
            LocalPicUtil.updatePicNum();
            ((SocialFragment) fragment).onLocalPicClose();
        }
    }


}
