/*
 * Screen for composing a family album post from already chosen photo paths or one recorded video,
 * with a description and an audience choice. initData reads the paths and feed type from the
 * launching intent, initView binds the title bar and editor, and setViews shows either a thumbnail
 * grid for photos or a single video preview. The grid adapter holds the same list object as urls,
 * so removing, adding or replacing grid items changes the paths that publish later reads.
 * Publishing builds a FeedItemBean with one Imgs entry per path, stores it locally through
 * TimeLineDao, queues an upload task and returns to HomeActivity.
 */
package com.evrovan.teemo.r1.business.home.familyalbum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.business.home.familyalbum.gallery.ImageItem;
import com.evrovan.teemo.r1.business.home.social.gallery.VideoAlbumHelper;
import com.evrovan.teemo.r1.business.home.familyalbum.gallery.VideoThumbnailLoader;
import com.evrovan.teemo.r1.business.videoplay.VideoActivity;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.custom.cropImage.Tools;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.source.local.social.TimeLineDao;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.bean.social.httptmp.SingleTaskPublic;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.Files;
import com.evrovan.teemo.r1.utils.ImageUtil;
import com.evrovan.teemo.r1.utils.SharePreferenceUtils;
import com.evrovan.teemo.r1.utils.TimestampUtils;
import com.evrovan.teemo.r1.utils.Utils;
import com.evrovan.teemo.r1.view.FeedAddDialog;
import com.evrovan.teemo.r1.view.SquareImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 发布按钮页面
 */
public class PublishActivity extends BaseActivity implements OnClickListener {
    private ImageGridAdapter mAdapter;
    /**
     * Request code for GalleryViewActivity; its result, like code 18, carries an "ImageList" extra
     * that replaces the grid contents.
     */
    public static final int IMAGE_SELECTED_CODE = 100;
    /**
     * Values for the feed type extra, copied into FeedItemBean.feed_type when publishing; any
     * value other than FEED_VIDEO gets the photo layout.
     */
    public static final int FEED_PIC = 1;
    public static final int FEED_VIDEO = 3;
    private TextView mNext;
    private TextView mBack;
    private GridView mGridView;
    private EditText mEditText;
    private RadioGroup mRadioGroup;
    private RelativeLayout rl_video;
    private ImageView iv_video_bg, iv_video_play;

    /**
     * Selected media paths; for a video feed only index 0 is used. The grid adapter keeps this
     * same list, so its edits show up here.
     */
    private ArrayList<String> urls;
    private ImageLoader imageLoader;
    private String content;
    /**
     * Guards against a double tap on publish; it is reset only when validation fails, since a
     * successful publish finishes the activity.
     */
    private boolean isUpload = false;
    private static final String KEY_URI = "uri";
    /**
     * ImageItem copies of urls, rebuilt by setItems just before they are handed to the gallery
     * screen or the add dialog.
     */
    public ArrayList<ImageItem> items = new ArrayList<>();
    /**
     * Static, so the latest display size is shared across instances; set in onCreate before
     * setViews uses screenWidth for the video thumbnail.
     */
    public static int screenWidth;
    public static int screenHeight;
    private int video_length;
    /**
     * Audience values stored in FeedItemBean.type: FAMILY when the family radio button is checked,
     * ALL otherwise.
     */
    private static final int ALL = 1;
    private static final int FAMILY = 2;
    private int feed_type = FEED_PIC;

    /**
     * Packs the paths under KEY_URI and the type under "Feed_Type", the keys initData reads back.
     * A "Content" extra is not set here, so the editor starts empty unless another caller supplies
     * it.
     */
    public static void toActivity(Activity activity, ArrayList<String> selectedUris,int feed_type) {
        final Intent intent = new Intent(activity, PublishActivity.class);
        intent.putStringArrayListExtra(KEY_URI, selectedUris);
        intent.putExtra("Feed_Type",feed_type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        // The order matters: initView needs content from initData, and setViews needs urls, mNext
        // from initView, and screenWidth.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        initData();
        initView();
        setViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        final Intent intent = getIntent();
        if (intent != null) {
            urls = intent.getStringArrayListExtra(KEY_URI);
            content = intent.getStringExtra("Content");
            // Missing extras leave urls null (the grid then shows no cells) and feed_type at
            // FEED_PIC.
            feed_type = intent.getIntExtra("Feed_Type",FEED_PIC);
        }
        imageLoader = ImageLoader.getInstance();
    }

    private void initView() {
        mEditText = (EditText) findViewById(R.id.publish_et);
        if (!Utils.isEmpty(content)) {
            mEditText.setText(content);
            // Puts the cursor after any restored text so typing continues at the end.
            mEditText.setSelection(content.length());
        }
        mRadioGroup = (RadioGroup) findViewById(R.id.publish_type);
        mGridView = (GridView) findViewById(R.id.publish_iv_grid);
        rl_video = (RelativeLayout) findViewById(R.id.rl_video);
        iv_video_bg = (ImageView) findViewById(R.id.iv_video_bg);
        iv_video_play = (ImageView) findViewById(R.id.iv_video_play);
        mNext = (TextView) findViewById(R.id.activity_base_title_right_tv);
        mNext.setVisibility(View.VISIBLE);
        mNext.setTextColor(Color.parseColor("#4d90fc"));
        mNext.setText(R.string.publish);
        mNext.setOnClickListener(this);
        ((ImageView) findViewById(R.id.activity_base_title_left_iv)).setVisibility(View.GONE);
        mBack = (TextView) findViewById(R.id.activity_base_title_left_tv);
        mBack.setVisibility(View.VISIBLE);
        mBack.setTextColor(Color.BLACK);
        mBack.setText(R.string.cancel);
        mBack.setOnClickListener(this);
    }

    private void setViews() {
        // Hides the publish button when no paths were passed in.
        checkButton(urls);
        mAdapter = new ImageGridAdapter(PublishActivity.this, urls);
        mGridView.setAdapter(mAdapter);
        if (feed_type == FEED_VIDEO) {
            mEditText.setHint("添加视频描述...");
            rl_video.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            // The tag records which file this view expects, so the asynchronous thumbnail callback
            // can discard a bitmap that belongs to another path.
            iv_video_bg.setTag(urls.get(0));
            video_length = VideoAlbumHelper.getHelper().getPlayTime(urls.get(0));
            // Thumbnail is requested at full screen width by 265dp converted to pixels for this
            // screen.
            VideoThumbnailLoader.getIns().display(urls.get(0), iv_video_bg, screenWidth, Utils.dip2px(PublishActivity.this, 265), true, this, new VideoThumbnailLoader.ThumbnailListener() {
                @Override
                public void onThumbnailLoadCompleted(String imagePath, ImageView view, Bitmap bitmapDrawable) {
                    String path = (String) view.getTag();
                    // A null bitmap or a tag that no longer matches imagePath falls back to the
                    // default photo.
                    if (bitmapDrawable != null && path != null && path.equals(imagePath)) {
                        view.setImageBitmap(bitmapDrawable);
                    } else {
                        view.setImageResource(R.drawable.default_photo);
                    }
                }
            });

            iv_video_play.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The local path is parsed directly as a Uri and given to VideoActivity as its
                    // data.
                    Uri uri = Uri.parse(urls.get(0));
                    Intent intent = new Intent(PublishActivity.this, VideoActivity.class);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
            Files.synchronizeMediaLib(urls.get(0));
        } else {
            mEditText.setHint("添加照片描述...");
            rl_video.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_tv:
                goBack();
                break;
            case R.id.activity_base_title_right_tv:
                // isUpload is set before publish runs, so a second tap does nothing until a
                // validation failure clears it.
                if (!isUpload) {
                    isUpload = true;
                    publish();
                }
                break;
        }
    }

    private void goBack() {
        // Runs only after the user confirms in the two-button dialog; cancel keeps the editor
        // open.
        CommonDialog.showTwoBtnDialog(PublishActivity.this, "要退出此次编辑", "退出", "取消", new CommonDialog.Callback() {
            @Override
            public void ok() {
                hideInput();
                // Only a video feed deletes its source file on exit, followed by a media library
                // sync for that path; photo paths are left untouched.
                if (feed_type == FEED_VIDEO && urls != null && urls.size() > 0 && !Utils.isEmpty(urls.get(0))) {
                    File file = new File(urls.get(0));
                    if (file != null && file.exists()) {
                        file.delete();
                        Files.synchronizeMediaLib(urls.get(0));
                    }
                }
                PublishActivity.this.finish();
            }

            @Override
            public void cancel() {
            }
        });
    }

    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    private void publish() {
        // Validation order: text over 1000 characters is rejected first, then an empty media list;
        // both show a toast and re-enable publishing.
        String desc = mEditText.getText().toString().trim();
        int length = desc.length();
        if (length > 1000) {
            Toast.makeText(PublishActivity.this, R.string.text_too_long, Toast.LENGTH_SHORT).show();
            isUpload = false;
        } else if (urls == null || urls.size() == 0) {
            Toast.makeText(PublishActivity.this, R.string.image_not_null, Toast.LENGTH_SHORT).show();
            isUpload = false;
        } else {
            FeedItemBean item = new FeedItemBean();
            // The timestamp in milliseconds is the local feed id, and every Imgs entry points back
            // to it through feed_id.
            long createID = System.currentTimeMillis();
            item.setId(createID);
            if(desc==null){
                desc = "";
            }
            item.setDesc(desc);
            item.setCreate_time(System.currentTimeMillis());
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // Bounds-only decoding reads just the image size without loading pixels; the same
            // options object is reused and overwritten on each pass of the loop.
            newOpts.inJustDecodeBounds = true;
            List<FeedItemBean.Imgs> picList = new ArrayList<FeedItemBean.Imgs>();
            FeedItemBean.Imgs pic;
            for (int i = 0; i < urls.size(); i++) {
                pic = new FeedItemBean.Imgs();
                pic.feed_id = item.id;
                pic.send_status = 0;
                pic.upload_num = 0;
                if (feed_type == FEED_PIC) {
                    pic.localPath = urls.get(i);
                } else if (feed_type == FEED_VIDEO) {
                    pic.video_local = urls.get(i);
                    // For a video the image path is a .png under the app's external DCIM
                    // directory, named from the video's file name, so width and height come from
                    // that file rather than from the video.
                    pic.localPath = MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath() + "/" + Files.getFileName(urls.get(0)) + ".png";
                    pic.video_length = video_length;
                }
                BitmapFactory.decodeFile(pic.localPath, newOpts);
                pic.width = newOpts.outWidth;
                pic.height = newOpts.outHeight;
                ExifInterface exifInterface = null;
                try {
                    String timeStamp1 = null;
                    // EXIF DateTime is read from the video file or from the photo, and parsed with
                    // the "yyyy:MM:dd HH:mm:ss" pattern into pic.stamp.
                    if (feed_type == FEED_VIDEO) {
                        exifInterface = new ExifInterface(pic.video_local);
                        timeStamp1 = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                    } else {
                        exifInterface = new ExifInterface(pic.localPath);
                        timeStamp1 = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                    }
                    if (TextUtils.isEmpty(timeStamp1)) {//没获取到时间戳
                        pic.stamp = 0;
                    } else {
                        pic.stamp = TimestampUtils.str2Stamp(timeStamp1, "yyyy:MM:dd HH:mm:ss");
                    }
                } catch (IOException e) {
                    pic.stamp = 0;
                    e.printStackTrace();
                }

                // When EXIF gives nothing or reading fails, the file's last-modified time is used
                // instead; File.lastModified returns 0 for a missing file, so stamp can still end
                // up 0.
                if (pic.stamp == 0) {//没获取到时间戳异常
                    if (feed_type == FEED_VIDEO) {
                        pic.stamp = new File(pic.video_local).lastModified();
                    } else {
                        pic.stamp = new File(pic.localPath).lastModified();
                    }
                }
                picList.add(pic);
            }
            // The picture rows are stored before the feed row, and the same list is attached to
            // the bean passed to the upload task and to HomeActivity.
            TimeLineDao.getInstance().insertPics(item.getId(), picList);
            item.imgList = picList;
            // The user id is turned into a string to look up the member, then parsed back into a
            // Long for user_id; name, role and photo are filled only when a member is found.
            String my_member_id = LoginRepository.getInstance().getUserId() + "";
            //更新feed user
            Member member = R1UserManager.getInstance().findMemberById(my_member_id);
            item.user.user_id = Long.valueOf(my_member_id);
            if (member != null) {
                item.user.name = member.name;
                item.user.role_name = member.role_name;
                item.user.head = member.photo;
            }
            if (mRadioGroup.getCheckedRadioButtonId() == R.id.publish_family) {
                item.type = FAMILY;
            } else {
                item.type = ALL;
            }
            item.feed_type = feed_type;
            item.isLocal = true;
            item.send_status = 2;//发布中
            // The feed is saved locally first, so it exists in storage before the upload task is
            // queued and the home screen is opened.
            TimeLineDao.getInstance().insertFeed(item);

            // Video feeds get a VideoTask and all others a PictureTask; both wrap the same bean
            // and go to the shared SingleTaskPublic queue.
            if (feed_type == FEED_VIDEO) {
                addSendVideoTask(item);
            } else {
                addSendTask(item);//发送微博列表
            }
            toHomeActivity(item);
        }
    }

    private void addSendTask(FeedItemBean feedItemBean) {
        SingleTaskPublic.PictureTask task = new SingleTaskPublic.PictureTask();
        task.bean = feedItemBean;
        SingleTaskPublic.getInstance().addTask(task);
    }

    private void addSendVideoTask(FeedItemBean feedItemBean) {
        SingleTaskPublic.VideoTask task = new SingleTaskPublic.VideoTask();
        task.bean = feedItemBean;
        SingleTaskPublic.getInstance().addTask(task);
    }

    private void toHomeActivity(FeedItemBean feedItem) {
        hideInput();
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        // The feed bean is handed to HomeActivity together with the refresh flag. CLEAR_TOP brings
        // an existing HomeActivity forward instead of stacking a new one.
        // The live SocialFragment.onNewIntent reads "feed" as a List of feeds.
        ArrayList<FeedItemBean> feeds = new ArrayList<>();
        feeds.add(feedItem);
        intent.putExtra("feed", feeds);
        intent.putExtra("refresh", true);
        // TabType 2 is passed to HomeActivity along with the feed; this activity then finishes.
        intent.putExtra("TabType", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Builds ImageItem objects from urls, all marked selected and in the same order. Callers run
     * it right before passing items to GalleryViewActivity or FeedAddDialog, so those screens see
     * the current paths.
     */
    public void setItems() {
        items.clear();
        ImageItem item;
        for (int i = 0; i < urls.size(); i++) {
            item = new ImageItem();
            item.isSelected = true;
            item.imagePath = urls.get(i);
            items.add(i, item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result changes nothing; any other result code reaches the switch, but case
        // 17 further requires RESULT_OK.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_SELECTED_CODE:
                    refreshGridView((ArrayList<ImageItem>) data.getSerializableExtra("ImageList"));
                    break;
                case 17:
                    if (resultCode == PublishActivity.RESULT_OK) {
                        if (Tools.hasSdcard()) {
                            // The photo path is rebuilt from the "CameraTime" preference that the
                            // add cell stored before opening FeedAddDialog, so that value must
                            // still match the one used when the picture was saved.
                            final String file = Constants.SAVEPICPATH + SharePreferenceUtils.getInstance().getLongSP("CameraTime", 0L) + ".jpg";
                            File tempFile = new File(file);
                            Uri mUri = Uri.fromFile(tempFile);
                            if (mUri != null) {
                                ImageUtil.insertToCamera(this, mUri);
                                // Appending to urls also grows the adapter's list, because both
                                // refer to the same object.
                                urls.add(file);
                                checkButton(urls);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(PublishActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 18:
                    refreshGridView((ArrayList<ImageItem>) data.getSerializableExtra("ImageList"));
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows and enables publish when the list has at least one path; an empty or null list hides
     * it.
     */
    private void checkButton(List<String> selectlist) {
        if (selectlist != null && selectlist.size() > 0) {
            mNext.setVisibility(View.VISIBLE);
            mNext.setEnabled(true);
        } else {
            mNext.setVisibility(View.GONE);
        }
    }

    /**
     * A null list from the result leaves the grid unchanged.
     */
    private void refreshGridView(ArrayList<ImageItem> imagelist) {
        if (imagelist != null) {
            ArrayList<String> selctArr = new ArrayList<String>();
            // The grid is rebuilt from the returned list every time, so changed paths show even
            // when the count is the same.
            if (imagelist != null) {
                for (int i = 0; i < imagelist.size(); i++) {
                    selctArr.add(imagelist.get(i).imagePath);
                }
                checkButton(selctArr);
                // setData clears and refills the adapter's list in place, which also replaces the
                // contents of urls.
                mAdapter.setData(selctArr);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Grid of selected photos plus one trailing add cell. With 3 paths, getCount is 4: positions 0
     * to 2 show images with delete buttons and position 3 is the add cell.
     */
    public class ImageGridAdapter extends BaseAdapter {

        private final Activity act;
        private final List<String> dataList;

        public ImageGridAdapter(Activity act, List<String> list) {
            this.act = act;
            this.dataList = list;
        }

        @Override
        public int getCount() {
            // A null list gives no cells at all, not even the add cell.
            return dataList != null ? dataList.size() + 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Contents are replaced rather than the reference, so the list shared with urls stays the
         * same object.
         */
        public void setData(List<String> list) {
            dataList.clear();
            dataList.addAll(list);
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is not reused, so the tag check
            // below always finds null and each image loads again.
            final Holder holder = new Holder();
            convertView = View.inflate(act, R.layout.item_image_grid2, null);
            holder.iv = (SquareImageView) convertView.findViewById(R.id.image);
            holder.del = (ImageView) convertView.findViewById(R.id.del);
            convertView.setTag(holder);
            if (position < dataList.size()) {
                final String path = dataList.get(position);
                Object tag = holder.iv.getTag();
                if (tag == null || !tag.toString().equals(path)) {
                    holder.iv.setTag(path);
                    if (path.startsWith("/")) {
                        imageLoader.displayImage("file://" + path, holder.iv, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // After loading, the bitmap is rotated by the degree that
                                // ImageUtil.readPictureDegree reports for the path, and only when
                                // that degree is above zero.
                                int degree = ImageUtil.readPictureDegree(path);
                                if (degree > 0) {
                                    Bitmap rotateBitmap = ImageUtil.rotaingImageView(degree, bitmap);
                                    ((ImageView) view).setImageBitmap(rotateBitmap);
                                } else {
                                    ((ImageView) view).setImageBitmap(bitmap);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    } else {
                        imageLoader.displayImage(path, holder.iv, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                int degree = ImageUtil.readPictureDegree(path);
                                if (degree > 0) {
                                    Bitmap rotateBitmap = ImageUtil.rotaingImageView(degree, bitmap);
                                    ((ImageView) view).setImageBitmap(rotateBitmap);
                                } else {
                                    ((ImageView) view).setImageBitmap(bitmap);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    }
                }
                final int num = position;
                holder.iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The gallery opens at this cell's index with the current paths, and its
                        // result comes back to onActivityResult under IMAGE_SELECTED_CODE.
                        setItems();
                        Intent intent = new Intent();
                        intent.setClass(PublishActivity.this, GalleryViewActivity.class);
                        intent.putExtra("ImageFrom", 1);
                        intent.putExtra("CurrentPosition", num);
                        intent.putExtra("Paths", items);
                        startActivityForResult(intent, IMAGE_SELECTED_CODE);
                    }
                });
                holder.del.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the path from the shared list, so the post loses it as well,
                        // then redraws the grid.
                        dataList.remove(position);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            } else if (position == dataList.size()) {
                holder.iv.setImageResource(R.drawable.selector_add_pic);
                holder.iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // At most nine media items: below nine the add dialog opens, and at
                        // exactly nine a toast reports the limit.
                        if (dataList.size() < 9) {
                            setItems();
                            // The current time is saved as "CameraTime" before the dialog opens;
                            // onActivityResult case 17 uses it to rebuild the camera file name.
                            SharePreferenceUtils.getInstance().setLongSP("CameraTime", System.currentTimeMillis());
                            FeedAddDialog.showDialog(PublishActivity.this, null, SharePreferenceUtils.getInstance().getLongSP("CameraTime", 0L), items, 2);
                        } else if (dataList.size() == 9) {
                            Toast.makeText(PublishActivity.this, R.string.max_choose_9, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The add cell has no delete button.
                holder.del.setVisibility(View.GONE);
            }
            return convertView;
        }

        class Holder {
            private SquareImageView iv;
            private ImageView del;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key goes through the same exit confirmation as the cancel button and is consumed by
        // returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
