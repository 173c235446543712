/*
 * Shows a list of ImageItem entries in a ViewPager, one page per item, each page holding a
 * zoomable still image or an animated GIF, a selection marker and a save banner. instantiateItem
 * builds each page. It loads stills through Universal Image Loader and paths ending in .gif
 * through ImageUtil.showGif, tags the page with its item so getItemPosition can find it again, and
 * wires taps and long presses. Long presses go through popSavePicDialog to the save helpers, which
 * write a bitmap or copy Fresco's disk-cached file, then show the banner for three seconds through
 * the shared Handler. Selection is kept both in each item's isSelected flag and in the
 * selectedItems path list, updated together by changeState or changeStateBySingle. Video downloads
 * run on a worker thread and report back through the same Handler, which also closes the shared
 * progress dialog.
 */
package com.evrovan.teemo.r1.business.home.familyalbum.imageadapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.business.home.familyalbum.GalleryViewActivity;
import com.evrovan.teemo.r1.business.home.familyalbum.gallery.ImageItem;
import com.evrovan.teemo.r1.business.home.familyalbum.imagezoom.ImageViewTouch;
import com.evrovan.teemo.r1.business.home.familyalbum.imagezoom.ImageViewTouchBase;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.utils.Files;
import com.evrovan.teemo.r1.utils.ImageUtil;
import com.evrovan.teemo.r1.utils.NetUtils;
import com.evrovan.teemo.r1.utils.Utils;
import com.evrovan.teemo.r1.utils.ViewUtils;
import com.evrovan.teemo.r1.view.ActionSheet;
import com.evrovan.teemo.r1.view.CommonDialog;
import com.evrovan.teemo.r1.view.TouchImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

@NBSInstrumented
public class ImagePagerAdapter extends BasePagerAdapter {
    private LayoutInflater inflater;  
    private ImageLoader imageLoader;  
    /**
     * Built once in the constructor from imageFrom and reused for every page this adapter loads.
     */
    private DisplayImageOptions options;  
    private Context context;
    /**
     * Handed to every page's ImageViewTouch in instantiateItem together with the page's selection
     * marker.
     */
    private RelativeLayout rl_title;
    /**
     * Paths of the chosen items, kept in step with each ImageItem.isSelected flag; addSelectItems
     * can replace the whole list.
     */
    private ArrayList<String> selectedItems;

    private static final String TAG = ImagePagerAdapter.class.getSimpleName();

    protected int mCurrentPosition = -1;

    /**
     * Passed to popSavePicDialog: TYPE_IMG saves the decoded bitmap, TYPE_GIF copies the cached
     * file found for the URL.
     */
    private static final int TYPE_IMG = 1;
    private static final int TYPE_GIF = 2;

    /**
     * Source code from the constructor; it picks the load options, which page controls show and
     * what taps and long presses do, with 1, 3 and 4 branched on below.
     */
    private int imageFrom;

    /**
     * Created on the thread that builds the adapter; the download thread posts its UI updates
     * here, and it also hides the save banner after the delay.
     */
    private Handler mHandler = new Handler();

    private GalleryViewActivity mActivity;
    /**
     * Marker view of the item chosen last in single-select mode, reset to unselected when another
     * item is picked.
     */
    private ImageView lastSelectImg;

    /**
     * One dialog shared by all downloads: shown in downloadVideoToAlbum and cancelled by whichever
     * result getFileFromServer posts.
     */
    private ProgressDialog progressDialog;

    /**
     * When false, marker taps go to changeStateBySingle, so at most one item stays selected.
     */
    private boolean isMultiSelect = true;
    /**
     * Index of the last item toggled in single-select mode; -1 means none yet, so there is no
     * earlier marker to clear.
     */
    private int lastPosition = -1;

    public boolean showPoint = true;
    
    public ImagePagerAdapter(Context con,GalleryViewActivity activity, ArrayList<ImageItem> resources,int imagefrom, RelativeLayout rl) {  
        super(con, resources);  
        imageLoader = ImageLoader.getInstance();  
        inflater = LayoutInflater.from(con);

        // Source 4 caches in memory and on disk and shows default_photo while loading, on failure
        // and for an empty URI; every other source shows a transparent stub and caches on disk
        // only.
        if(imagefrom == 4)
        {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.default_photo)
                    .showImageOnLoading(R.drawable.default_photo)
                    .showImageOnFail(R.drawable.default_photo)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }else {
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.transparent)
                    .cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
        }

        mResources = resources;
        context = con;
        imageFrom = imagefrom;
        mActivity = activity;
        rl_title = rl;
        //保存选中项
        selectedItems = new ArrayList<String>();

        // Built on the activity rather than the plain context so it can be shown as a window from
        // the download flow.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("正在下载...");
    }  

    public void setMultiSelect(boolean isMultiSelect){
        this.isMultiSelect = isMultiSelect;
    }

    /**复制过来的图片要把选中的添加过去
     */
    public void addSelectItems(ArrayList<String> selectImages)
    {
        // Keeps the caller's list object itself, so later toggles in changeState add to and remove
        // from that same list.
        selectedItems = selectImages;
    }

    @Override
    public int getItemPosition(Object object) {
        // Each page's tag is its ImageItem (set at the end of instantiateItem), so the page's
        // index is found by equals; -2 is PagerAdapter.POSITION_NONE, which makes the ViewPager
        // drop and rebuild a page whose item is no longer in mResources.
        Object tag = ((View) object).getTag();
        int index = -1;
        for(index = 0; index < mResources.size(); index++)
        {
            if (tag.equals(mResources.get(index)))
            {
                return index;
            }
        }
        return -2;
    }


    @Override  
    public int getCount() {  
        return mResources.size();
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        // Only removes the page from the pager; items and selection state stay in mResources.
        LogUtil.e(TAG, "destroyItem _ position:"+position+";removed view id" + ((View)view).hashCode());
        ((ViewPager)collection).removeView((View)view);
    }
    
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Gives the pager a reference to the image view of the page now in front, looked up under
        // R.id.image.
        super.setPrimaryItem(container, position, object);
        ((GalleryViewPager)container).mCurrentView = (TouchImageView) ((View)object).findViewById(R.id.image);
    }

    public void setShowPoint(boolean showPoint)
    {
        this.showPoint = showPoint;
    }

    @Override  
    public Object instantiateItem(final ViewGroup view, final int position) {

        // Inflated without attaching so that addView below adds it to the pager exactly once.
        View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);  
        final ImageViewTouch imageView = (ImageViewTouch) imageLayout.findViewById(R.id.iv_large);
        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
        final ImageView isselected = (ImageView) imageLayout.findViewById(R.id.isselected);
        final LinearLayout ll_save = (LinearLayout) imageLayout.findViewById(R.id.ll_save);
        final SimpleDraweeView gifView = (SimpleDraweeView)imageLayout.findViewById(R.id.iv_image_gif);
        ImageView iv_video_palyer = (ImageView)imageLayout.findViewById(R.id.iv_video_play);

        ll_save.setVisibility(View.GONE);

        final ImageItem imageItem = mResources.get(position);

        // The zoom view gets the source code and media type so it can decide how to treat taps,
        // and the activity, marker and title bar so it can act on them.
        imageView.setClickType(imageFrom, imageItem.mediaType);
        imageView.setActivity(mActivity, isselected, rl_title);

        if(imageItem.mediaType == 1)
        {
        	//视频缩略图太小时放大显示
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.AJUSTIFY_IF_TOO_SMALL, 0.45f);
        }else{
            // 保证图片一直显示，但是可能被拉升压缩不清晰
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER, 0.0f);
        }

        String largeImgUrl = imageItem.imagePath;
        if(!TextUtils.isEmpty(largeImgUrl) && !largeImgUrl.contains("http://") && !largeImgUrl.contains("https://")){
            largeImgUrl = "file://"+ largeImgUrl;
        }

        // A one-element array so the anonymous load listener can store the finished bitmap where
        // the long-press listener can read it later.
        final Bitmap[] imgBitmap = {null};

        // 判断类型
        if(largeImgUrl.endsWith(".gif")){
            gifView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);

            // Missing or non-positive dimensions fall back to 200, so an item of unknown size is
            // laid out as a square.
            long width = 200;
            if(imageItem.width > 0){
                width = imageItem.width;
            }
            long height = 200;
            if(imageItem.height > 0){
                height = imageItem.height;
            }
            ViewGroup.LayoutParams lp = gifView.getLayoutParams();

            // 按屏幕比例计算 gif 显示尺寸
            float widthRatio = (float)BaseActivity.screenWidth/width;
            float heightRatio = (float)BaseActivity.screenHeight/height;
            if(widthRatio < heightRatio){
                lp.width = BaseActivity.screenWidth;
                lp.height = (int)(height * widthRatio);
            }else{
                lp.height = BaseActivity.screenHeight;
                lp.width = (int)(width * heightRatio);
            }

            final String imgUrl = largeImgUrl;
            // 播放 gif
            ImageUtil.showGif(gifView, largeImgUrl);

            // Saving a GIF works from Fresco's encoded disk cache entry for the same URL, so only
            // what the drawee view has already fetched can be saved.
            gifView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 从缓存找到相应的path 然后保存
                    ImageRequest imageRequest = ImageRequest.fromUri(imgUrl);

                    CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
                    BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                    // Not cached yet: no dialog is shown.
                    if (resource == null) {
                        return false;
                    }

                    File file = ((FileBinaryResource) resource).getFile();

                    // Decodes the cached file into a bitmap for the share action; if decoding
                    // throws, image stays null and the dialog still opens.
                    FileInputStream fis = null;
                    Bitmap image = null;
                    try {
                        fis = new FileInputStream(file);
                        image = NBSBitmapFactoryInstrumentation.decodeStream(fis);
                    } catch (Exception e) {
                    }

                    popSavePicDialog(TYPE_GIF, gifView, position, image, imgUrl, ll_save);

                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
            // A tap on the GIF closes the activity for source 3, returns to the album screen for
            // source 4 and does nothing for other sources.
            gifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (imageFrom == 3) {
                        mActivity.finish();
                    }else if(imageFrom == 4)
                    {
                        mActivity.goBack2CloudAlbum();
                    }
                }
            });

        }else {
            gifView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }


        // 如果是云相册单独做处理,显示播放按钮
        if(imageFrom == 4)
        {
            // The play button is only set up for source 4; for other sources its visibility is
            // left as the layout gives it.
            if(imageItem.mediaType == 1)
            {
                iv_video_palyer.setVisibility(View.VISIBLE);
                iv_video_palyer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.go2PlayVideo(imageItem);
                    }
                });
            }else {
                iv_video_palyer.setVisibility(View.GONE);
            }
        }

        // INVISIBLE rather than GONE keeps the marker's space in the layout for sources 1, 3 and
        // 4.
        if(imageFrom == 4 || imageFrom == 3 || imageFrom == 1){

            isselected.setVisibility(View.INVISIBLE);
        }else{
            isselected.setVisibility(View.VISIBLE);
        }

        // Rebuilt pages show the stored flag, so a selection survives a page being destroyed and
        // recreated.
        if(mResources.get(position).isSelected)
        {
            isselected.setImageResource(R.drawable.btn_radio_selected);
        } else{
            isselected.setImageResource(R.drawable.btn_radio_unselected);
        }

        imageLoader.displayImage(largeImgUrl, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                spinner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Kept for the long-press save and share; it stays null until loading completes.
                imgBitmap[0] = loadedImage;
                spinner.setVisibility(View.GONE);
            }
        });

        isselected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isMultiSelect){
                    changeState(position, mResources.get(position).imagePath,isselected);
                }else{
                    changeStateBySingle(position,mResources.get(position).imagePath,isselected);
                }
            }
        });

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Passes whatever bitmap has loaded so far; if it is still null, showSavePop
                // writes nothing.
                popSavePicDialog(TYPE_IMG, imageView, position, imgBitmap[0], null, ll_save);

                return false;
            }
        });
        imageView.setSingleTapListener(mActivity);
        ((ViewPager) view).addView(imageLayout);

        //记录当前viewid与item
        imageLayout.setTag(mResources.get(position));
        return imageLayout;  
    }

    /**
     * 长按弹出保存图片对话框
     */
    private void popSavePicDialog(final int type, final View v, final int imageItemPosition,
                                  final Bitmap bitmap, final String imgurl, final LinearLayout ll_save) {
        // Without a network connection no dialog opens at all; only a toast is shown.
        if(NetUtils.hasNet()){

            // The confirm callback, used only for sources other than 4: it checks free space, then
            // saves the bitmap or copies the cached GIF.
            CommonDialog.CallBack callBack = new CommonDialog.CallBack() {
                @Override
                public void ok() {
                    if (Utils.getSDAvailableSize() > 0) {
                        if (type == TYPE_IMG) {

                            // 保存并显示
                            showSavePop(bitmap, ll_save);

                        }else if(type == TYPE_GIF){

                            showSaveGif(imgurl, ll_save);
                        }
                        if (showPoint) {
                        }
                    } else {
                        ViewUtils.toastShort("未找到存储卡或存储空间不足，无法下载！");
                    }
                }

                @Override
                public void cancel() {

                }
            };

            //从云相册大图浏览进入的长按弹出提示框稍有不同
            if(imageFrom == 4)
            {
                // Source 4 gets an action sheet whose item indexes in onItemClick follow the order
                // passed to addItems.
                ActionSheet menuView = new ActionSheet(context);

                final ImageItem imageItem = mResources.get(imageItemPosition);

                // Media type 0 gets save, share and delete (indexes 0, 1, 2); any other media type
                // gets save and delete (indexes 0, 1).
                if(imageItem.mediaType == 0)
                {
                    menuView.setCancelButtonTitle("取消");
                    menuView.addItems("保存", "分享", "从云相册删除");
                    menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            if(position == 0)
                            {
                                if (Utils.getSDAvailableSize() > 0) {
                                    if (type == TYPE_IMG) {
                                        // 保存并显示
                                        showSavePop(bitmap, ll_save);
                                    }else if(type == TYPE_GIF){
                                        showSaveGif(imgurl, ll_save);
                                    }
                                    if (showPoint) {
                                    }
                                } else {
                                    ViewUtils.toastShort("未找到存储卡或存储空间不足，无法下载！");
                                }
                            }else if(position == 1)//分享
                            {
                                // copy the current bitmap
                                if (bitmap == null) {
                                    return;
                                }
                                // getConfig can return null for some bitmap formats, so RGB_565 is
                                // used then; the copy is immutable and is what goes to the share
                                // dialog, not the bitmap held by the loader.
                                Bitmap.Config config = bitmap.getConfig();
                                if (config == null) {
                                    config = Bitmap.Config.RGB_565;
                                }
                                Bitmap newBitMap = bitmap.copy(config, false);
                                mActivity.showShareDialog(newBitMap);
                            }else if (imageItemPosition < mResources.size()) {
                                ImageItem item = mResources.get(imageItemPosition);
                            }
                        }
                    });
                }else {
                    menuView.setCancelButtonTitle("取消");
                    menuView.addItems("保存", "从云相册删除");

                    menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            if (position == 0) {
                                //保存视频
                                final String savingPath = Constants.SAVEVIDEOPATH + imageItem.imageId + ".mp4";

                                // Starts the video download, which checks for existing copies
                                // first, and then also saves the displayed thumbnail or GIF as an
                                // image.
                                downloadVideoToAlbum(imageItem, savingPath);
                                // 保存至相册并显示
                                if (Utils.getSDAvailableSize() > 0) {
                                    if (type == TYPE_IMG) {
                                        // 保存并显示
                                        showSavePop(bitmap, ll_save);
                                    } else if (type == TYPE_GIF) {
                                        showSaveGif(imgurl, ll_save);
                                    }
                                    if (showPoint) {
                                    }
                                } else {
                                    ViewUtils.toastShort("未找到存储卡或存储空间不足，无法下载！");
                                }

                            } else if (imageItemPosition < mResources.size()) {
                                ImageItem item = mResources.get(imageItemPosition);
                            }
                        }
                    });
                }
                // Touching outside the sheet dismisses it without choosing an item.
                menuView.setCancelableOnTouchMenuOutside(true);
                menuView.showMenu();
            }else {
                // Every other source gets a confirm dialog whose ok() runs the callback built
                // above.
                CommonDialog.showCancelDialog(context, "保存图片", "取消", callBack);
            }
        }else{
            // 无网络
            Toast.makeText(context, R.string.netfail,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flips the item's flag first, then brings the path list into line. E.g. with
     * Constants.uploadMax paths already in selectedItems, selecting one more flips the flag back
     * to false, shows the limit toast and returns before the marker is redrawn, so it stays
     * unselected. Deselecting removes the path only if it is present.
     */
    private void changeState(final int position,final String path,final ImageView isselected) {
        mResources.get(position).isSelected = !mResources.get(position).isSelected;
        LogUtil.e(TAG,"flag = " + mResources.get(position).isSelected + ", selectItems.size==" + selectedItems.size());
        if (!selectedItems.contains(path) && mResources.get(position).isSelected) {
            if (selectedItems.size() >= Constants.uploadMax) {
                mResources.get(position).isSelected = false;
                Toast.makeText(context, R.string.max_choose_9,Toast.LENGTH_SHORT).show();
                return;
            }
            selectedItems.add(path);
        } else if (!mResources.get(position).isSelected && selectedItems.contains(path)) {
            selectedItems.remove(path);
        }
        if(!mResources.get(position).isSelected){
            isselected.setImageResource(R.drawable.btn_radio_unselected);
        }else{
            isselected.setImageResource(R.drawable.btn_radio_selected);
        }
    }

    /**
     * wasSelected is read before the previous item is cleared, so tapping the same item twice
     * toggles it. E.g. item 0 selected, tap item 2: the list empties, item 0 is unselected, item 2
     * becomes selected and its path is added. Tap item 2 again: it is cleared and then set to
     * !true, so the list stays empty.
     */
    private void changeStateBySingle(final int position,final String path,final ImageView selected) {
        boolean wasSelected = mResources.get(position).isSelected;
        selectedItems.clear();
        if(lastPosition != -1){
            mResources.get(lastPosition).isSelected = false;
            lastSelectImg.setImageResource(R.drawable.btn_radio_unselected);
        }

        mResources.get(position).isSelected = !wasSelected;
        lastPosition = position;
        lastSelectImg = selected;
        if(!mResources.get(position).isSelected){
            selected.setImageResource(R.drawable.btn_radio_unselected);
        }else{
            selected.setImageResource(R.drawable.btn_radio_selected);
            selectedItems.add(path);
        }
    }


    /**
     * Built from the isSelected flags, not from selectedItems, in list order; an empty list means
     * nothing is selected.
     */
    public ArrayList<ImageItem> getSelectPaths() {
        ArrayList<ImageItem> selectList = new ArrayList<>();
        for (int i = 0; i < mResources.size(); i++)
        {
            if (mResources.get(i).isSelected)
            {
                selectList.add(mResources.get(i));
            }
        }
        return selectList;
    }

    /**
     * 为外部提供获取所有图片的方法，这个是使用imageItem看到的也即是原始图片，使用添加到selectedItems的地址就是截图片的原始地址
     * @return
     */
    public ArrayList<ImageItem> getAllPaths() {
        // Returns the adapter's own list, so changes made by the caller are seen by the pager.
        return mResources;
    }

    /**
     * Does nothing for a null bitmap; otherwise it writes a JPEG under Constants.SAVEPICPATH and
     * shows the banner.
     */
    private void showSavePop(Bitmap bitmap, final LinearLayout ll_send) {
        if(bitmap != null) {
            if(showPoint) {

            }

            // Named by the current time in milliseconds, so saves made in different milliseconds
            // get different names.
            String filename = System.currentTimeMillis() + ".jpg";
            String path = Constants.SAVEPICPATH + filename;

            Files.mkdir(Constants.SAVEPICPATH);

            ImageUtil.saveImage(context, bitmap, path);

            ll_send.setVisibility(View.VISIBLE);
            // The banner is hidden again 3000 ms later through the shared Handler.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ll_send.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }

    /**
     * 保存至本地
     */
    private void showSavePop(String largeImgUrl, final LinearLayout ll_send) {
        // Copies the image from Fresco's disk cache into the DCIM folder; nothing is written when
        // the URL is empty, not cached or the copy fails.
        if(!Utils.isEmpty(largeImgUrl)) {

            String filename = System.currentTimeMillis() + ".jpg";
            String path = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DCIM + File.separator;

            Files.mkdir(Constants.SAVEPICPATH);

            path = path + filename;

            // 从缓存找到相应的path 然后保存
            ImageRequest imageRequest = ImageRequest.fromUri(largeImgUrl);

            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
            // The encoded cache key is built from the same URL form that was used to load the
            // image, so the lookup finds that cached entry.
            BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);

            // copy the resource
            if (resource != null) {
                File file = ((FileBinaryResource) resource).getFile();

                // file copy to internal storage

                if (Files.copyFile(file, new File(path))) {

                    //扫描图库
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                    File newfile = new File(path);

                    Uri uri = Uri.fromFile(newfile);

                    intent.setData(uri);

                    // The scan broadcast makes the media store index the new file so gallery apps
                    // list it.
                    context.sendBroadcast(intent);

                    ll_send.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ll_send.setVisibility(View.GONE);
                        }
                    }, 3000);

                }
            }
        }
    }

    /**
     * Same cache-copy flow as the URL form of showSavePop, but the target folder is
     * Constants.SAVEPICPATH.
     */
    private void showSaveGif(String largeImgUrl, final LinearLayout ll_send) {
        if(!Utils.isEmpty(largeImgUrl)) {
            Files.mkdir(Constants.SAVEPICPATH);
            String filename = System.currentTimeMillis() + ".jpg";
            String path = Constants.SAVEPICPATH + filename;

            // 从缓存找到相应的path 然后保存

            ImageRequest imageRequest = ImageRequest.fromUri(largeImgUrl);

            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
            BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);

            // copy the resource
            if (resource != null) {
                File file = ((FileBinaryResource) resource).getFile();

                if (Files.copyFile(file, new File(path))) {

                    //扫描图库
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                    File newfile = new File(path);

                    Uri uri = Uri.fromFile(newfile);

                    intent.setData(uri);

                    context.sendBroadcast(intent);

                    // The banner only appears when the copy succeeded.
                    ll_send.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ll_send.setVisibility(View.GONE);
                        }
                    }, 3000);

                }
            }
        }
    }


    /**
     * 开始下载视频并保存至相册
     * 这个需要使用一个线程从服务器下载
     * @param savePath 准备保存路径
     */
    public void downloadVideoToAlbum(final ImageItem videoItem, String savePath)
    {
        // Downloads only when neither the item's videoPath nor savePath already exists as a local
        // file; otherwise a toast names the existing file.
        if(Utils.getSDAvailableSize() > 0)
        {
            // 查看本地的有没有缓存以及云相册有没有
            File file = new File(videoItem.videoPath);
            if (!file.exists())
            {
                file = new File(savePath);
                if(!file.exists())
                {
                    // Shown before the worker starts; each outcome of getFileFromServer posts a
                    // cancel for it to the Handler.
                    progressDialog.show();
                    //开启视频下载
                    final String outpath = file.getAbsolutePath();
                    // The network and file I/O run off the UI thread; results come back through
                    // mHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getFileFromServer(videoItem.videoPath, outpath, mHandler);
                        }
                    }).start();
                }else {
                    Toast.makeText(mActivity, "视频已保存在"+file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                }
            } else
            {
                Toast.makeText(mActivity, "视频已保存在"+file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            }
        }else
        {
            Toast.makeText(mActivity, "未找到存储卡或存储空间不足，无法下载！", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * 从服务端下载
     * @param path 目标文件
     * @param outpath 输出文件路径
     */
    public File getFileFromServer(String path, String outpath, Handler handler) {
        // Meant to run on a worker thread: it copies the response body to outpath and posts the
        // result toast and the dialog cancel to mHandler. It returns the file on success and null
        // when storage is not mounted or any exception occurs.
        File file = null;
        String sdStatus = Environment.getExternalStorageState();
        try {
        if(sdStatus.equals(Environment.MEDIA_MOUNTED)) // 判断SD卡是否挂载
        {
            URL url = new URL(path);
            HttpURLConnection conn = null;
            // The protocol is compared in upper case, so https and HTTPS both take the
            // HttpsURLConnection cast.
            if(url.getProtocol().toUpperCase().equals("HTTPS")){
                HttpsURLConnection https = (HttpsURLConnection) NBSInstrumentation.openConnection(url.openConnection());
                conn = https;
            }else{
                conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
            }
            conn.getContentLength();
            InputStream is = conn.getInputStream();
                file = new File(outpath);
                FileOutputStream fos = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(is);
                // Copies in reads of up to 2048 bytes, e.g. a 5000-byte body arrives as 2048, 2048
                // and 904.
                byte[] buffer = new byte[1024 * 2];
                int len;
                int total = 0;
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                }
                if (fos != null) {
                    fos.close();
                }
                if (bis != null) {
                    bis.close();
                }

                if (is != null) {
                    is.close();
                }

                if(conn != null)
                {
                    conn.disconnect();
                }
                //需要在这里使用handler
                final String absolutePath = file.getAbsolutePath();
                // Media sync, toast and dialog cancel touch the UI, so they are posted to the
                // Handler rather than run on this thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Files.synchronizeMediaLib(absolutePath);
                        Toast.makeText(mActivity, "视频已保存在"+absolutePath, Toast.LENGTH_SHORT).show();
                        progressDialog.cancel();
                    }
                });
            }else
            {
                // 在下载线程中调用，提示需切回主线程
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity, "下载失败", Toast.LENGTH_SHORT).show();
                        progressDialog.cancel();
                    }
                });
            }
        } catch (Exception e) {
            // Any failure removes the partly written file, so a later call does not find it and
            // report the video as already saved.
            file = null;
            new File(outpath).delete();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "下载失败", Toast.LENGTH_SHORT).show();
                    progressDialog.cancel();
                }
            });
        }
        return file;
    }
}
