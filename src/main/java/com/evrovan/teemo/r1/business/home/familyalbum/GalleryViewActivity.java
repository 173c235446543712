/*
 * Shows the album items passed in the launching Intent as a swipeable full-screen pager with
 * indicator dots, and lets the user delete the current item after confirmation or share it through
 * WeChat or Weibo. onCreate registers both share SDKs, reads the extras, binds the views and then
 * builds the adapter and dots; setupView needs both the list and the views, so it has to come
 * last. The caller's mode code in imageFrom decides how the screen closes and what it hands back.
 * chooseFinish returns the selected or all items, delData returns the remaining list when the last
 * item goes, and goBack2CloudAlbum returns the accumulated deleteItems together with storage_used.
 */
package com.evrovan.teemo.r1.business.home.familyalbum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.business.home.familyalbum.gallery.ImageItem;
import com.evrovan.teemo.r1.business.home.familyalbum.imageadapter.GalleryViewPager;
import com.evrovan.teemo.r1.business.home.familyalbum.imageadapter.ImagePagerAdapter;
import com.evrovan.teemo.r1.business.home.familyalbum.imagezoom.ImageViewTouch;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.utils.ShareUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GalleryViewActivity extends BaseActivity implements View.OnClickListener, ImageViewTouch.OnImageViewTouchSingleTapListener, IWeiboHandler.Response {

    private static String TAG = GalleryViewActivity.class.getSimpleName();
    private GalleryViewPager mViewPager;
    private LinearLayout ln_indicator;
    private RelativeLayout rl_title;
    private ImagePagerAdapter pagerAdapter;
    private ImageView[] tips;
    /**
     * currentPosition is the visible page, kept current by onPageSelected and used by delData as
     * the index to remove. imageFrom is the caller's mode from the "ImageFrom" extra and is -1
     * when that extra is absent.
     */
    private int currentPosition, imageFrom;
    private ArrayList<ImageItem> galleryItems = new ArrayList<>();
    private ArrayList<String> selectItems = new ArrayList<>();
    private boolean isMultiSelect = true;
    private boolean showPoint = true;
    private static final int CLOUD_ALBUM_ALBUM_GALLERY_BABY = 4;
    private String baby_Id = "";
    private IWXAPI api;
    private ImageView iv_right;
    private TextView tv_right;
    /**
     * Collects every item removed while this screen is open, both by delData and from video player
     * results, so goBack2CloudAlbum can report all of them at once.
     */
    private List<ImageItem> deleteItems = new ArrayList<>();
    /**
     * Request code that onActivityResult matches before it reads "deleteItems" and "storage_used"
     * from the returned data.
     */
    private static final int CLOUD_ALBUM_VIDEO_PLAYER = 0x0C;
    /**
     * Stays empty until a video player result supplies a value; goBack2CloudAlbum passes it back
     * unchanged.
     */
    private String storage_used = "";
    private IWeiboShareAPI mWeiboShareAPI = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galleryview);
        regToWx();
        regToSinaWb();
        initData();
        initView();
        setupView();
    }

    /**
     * The defaults are -1 for both ints and true for both flags, so missing extras give a
     * first-page start with multi-select and dots on; baby_Id is read only in the baby cloud album
     * mode.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            imageFrom = intent.getIntExtra("ImageFrom", -1);
            galleryItems = (ArrayList<ImageItem>) intent.getSerializableExtra("Paths");
            selectItems = intent.getStringArrayListExtra("SelectItems");
            currentPosition = intent.getIntExtra("CurrentPosition", -1);
            isMultiSelect = intent.getBooleanExtra("MultiSelect", true);
            showPoint = intent.getBooleanExtra("ShowPoint", true);
            if (imageFrom == CLOUD_ALBUM_ALBUM_GALLERY_BABY) {
                baby_Id = intent.getStringExtra("baby_Id");
            }
        }
    }

    private void initView() {
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_right = (TextView) findViewById(R.id.tv_right);
        ln_indicator = (LinearLayout) findViewById(R.id.indicator);
        mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
    }

    private void setupView() {
        pagerAdapter = new ImagePagerAdapter(this, this, galleryItems, imageFrom, rl_title);
        pagerAdapter.addSelectItems(selectItems);
        pagerAdapter.setMultiSelect(isMultiSelect);
        // Keeps three pages on each side of the current one alive, so nearby images are not
        // rebuilt on every swipe.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);
        // An out-of-range position, including -1, falls back to the first page.
        if (currentPosition >= 0 && currentPosition <= galleryItems.size() - 1) {
            mViewPager.setCurrentItem(currentPosition);
        } else {
            currentPosition = 0;
            mViewPager.setCurrentItem(0);
        }
        pagerAdapter.setShowPoint(showPoint);
        // When ShowPoint is false the dots row is removed from the layout, and the adapter is told
        // the same thing on the line above.
        if (!showPoint) {
            ln_indicator.setVisibility(View.GONE);
        } else {
            ln_indicator.setVisibility(View.VISIBLE);
        }
        // This runs after setCurrentItem, so the dot chosen by getCurrentItem matches the page
        // that was opened.
        initHeader();
    }

    /**
     * Rebuilds one dot per gallery item from scratch and is called again after each delete, so the
     * dot count follows the list.
     */
    private void initHeader() {
        tips = new ImageView[galleryItems.size()];
        ln_indicator.removeAllViews();
        // With a single item no dots are drawn, although tips still has length 1.
        if (tips.length != 1) {
            for (int i = 0; i < tips.length; i++) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                tips[i] = imageView;

                if (i == mViewPager.getCurrentItem()) {
                    tips[i].setBackgroundResource(R.drawable.ic_pagecontrol_selected);
                } else {
                    tips[i].setBackgroundResource(R.drawable.ic_pagecontrol_unselected);
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                layoutParams.leftMargin = 5;
                layoutParams.rightMargin = 5;
                ln_indicator.addView(imageView, layoutParams);
            }
        }
        // Every call to initHeader adds one more listener, but each of them reads the tips field,
        // so all of them update the dots that are current.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                if (tips.length != 0) {
                    // The modulo keeps the index inside the dot array; for example, page 4 with 4
                    // dots selects dot 0.
                    setImageBackground(position % tips.length);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The parameter is the index of the dot to highlight, not a list of selected items.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.ic_pagecontrol_selected);
            } else {
                tips[i].setBackgroundResource(R.drawable.ic_pagecontrol_unselected);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Releases the WeChat API handle that regToWx created in onCreate.
        api.detach();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The back arrow returns with Finished false and the right text returns with Finished
        // true; the delete icon only acts once the two-button dialog is confirmed.
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                chooseFinish(false);
                break;
            case R.id.iv_right:
                CommonDialog.Callback callBack = new CommonDialog.Callback() {
                    @Override
                    public void ok() {
                        delData();
                    }

                    @Override
                    public void cancel() {
                    }
                };
                CommonDialog.showTwoBtnDialog(this, "确定删除吗？", "确定", "取消", callBack);
                break;
            case R.id.activity_base_title_right_tv:
                chooseFinish(true);
                break;
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Both values are written to global fields in Constants, so other screens can see the
        // share outcome after this one closes.
        Constants.shareType = 100;
        switch (baseResp.errCode) {
            case 0: // share succeeded
                Constants.shareFlag = true;
                Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                // In the baby cloud album mode a successful share also returns the deletions
                // collected so far; other modes close without setting a result.
                if (imageFrom == CLOUD_ALBUM_ALBUM_GALLERY_BABY) {
                    goBack2CloudAlbum();
                } else {
                    finish();
                }
                break;
            case 1: // share cancelled
                break;
            case 2: // share failed
                Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * In mode 1 the adapter's selected items are returned and in mode 2 all of its items; any
     * other mode returns an empty list. Finished tells the caller which title button closed the
     * screen.
     */
    private void chooseFinish(boolean finish) {
        ArrayList<ImageItem> selectList = new ArrayList<>();
        if (imageFrom == 1) {
            selectList = pagerAdapter.getSelectPaths();
        } else if (imageFrom == 2) {
            selectList = pagerAdapter.getAllPaths();
        }
        Intent intent = new Intent();
        intent.putExtra("ImageList", selectList);
        intent.putExtra("CurrentPosition", currentPosition);
        intent.putExtra("Finished", finish);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * With several items, the current one moves into deleteItems and the pager and dots are
     * refreshed while the screen stays open. Removing the only item instead returns the now empty
     * list under "ImageList" and closes, without deleteItems. For example, with 3 items at
     * position 1, the item at index 1 is recorded and 2 items remain.
     */
    private void delData(){
        if (galleryItems != null && galleryItems.size() > 1) {
            deleteItems.add(galleryItems.remove(currentPosition));
            pagerAdapter.notifyDataSetChanged();
            initHeader();
        }else{
            galleryItems.remove(currentPosition);
            Intent intent = new Intent();
            intent.putExtra("ImageList", galleryItems);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onSingleTapConfirmed() {
        // A tap closes the screen without a result in mode 3, returns the deletions in mode 4, and
        // is ignored in all other modes.
        if (imageFrom == 3) {
            finish();
        }else if (imageFrom == CLOUD_ALBUM_ALBUM_GALLERY_BABY) {
            goBack2CloudAlbum();
        }
    }

    /**
     * Passes both registered share APIs, so the share chooser can send the bitmap through either
     * WeChat or Weibo.
     */
    public void showShareDialog(final Bitmap bitmap) {
        ShareUtil.getInstance().popShareType(this, bitmap, api, mWeiboShareAPI);
    }

    private void regToWx() {
        api = WXAPIFactory.createWXAPI(this.getApplicationContext(), "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
    }

    private void regToSinaWb() {
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_SINA_APP_KEY");
        mWeiboShareAPI.registerApp();// 将应用注册到微博客户端
        // Gives the launching Intent to the Weibo SDK with this activity as the handler, so
        // onResponse can receive a share result that is delivered through that Intent.
        mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
    }

    /**
     * In every mode, Back goes through goBack2CloudAlbum, so the result carries deleteItems and
     * storage_used rather than "ImageList". Returning true consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack2CloudAlbum();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    public void goBack2CloudAlbum() {
        Intent intent = new Intent();
        // The cast is needed because putExtra has no overload for List; the ArrayList behind this
        // field is what gets serialized.
        intent.putExtra("deleteItems", (Serializable)deleteItems);
        intent.putExtra("storage_used", storage_used);
        setResult(RESULT_OK, intent);
        finish();
        // finish only schedules the close, so this log line still runs.
        LogUtil.d(TAG, "goBack2CloudAlbum");
    }
    public void go2PlayVideo(ImageItem item) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Merges the player's deletions: they are appended to deleteItems, the matching entries
        // are dropped from galleryItems by imageId, and the pager is refreshed. storage_used takes
        // the latest value.
        if (requestCode == CLOUD_ALBUM_VIDEO_PLAYER && resultCode == RESULT_OK){
            List<ImageItem> delItems = (List<ImageItem>) data.getSerializableExtra("deleteItems");
            storage_used = data.getStringExtra("storage_used");
            deleteItems.addAll(delItems);
            for (ImageItem item : delItems){
                deleteImageItemWithID(item.imageId);
            }
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first item whose imageId matches, and does nothing if none matches. The
     * removal happens after the loop ends, so the list is not changed while it is still being
     * iterated.
     */
    public void deleteImageItemWithID(String id){
        ImageItem imageItem = null;
        for (ImageItem item : galleryItems){
            if (item.imageId.equals(id)){
                imageItem = item;
                break;
            }
        }
        if (imageItem != null) galleryItems.remove(imageItem);
    }
}
