/*
 * Hosts a picker that swaps three fragments in one container: a folder list, a grid of one
 * folder's images, and a pager over them. Folders load on a background thread, and a handler
 * message rebuilds the folder view on the main thread once they arrive. The grid reports taps back
 * through ChooseListener, and this activity keeps the chosen paths in selectList and updates the
 * title count. On confirm it returns the paths in a format picked by the JumpType extra, or opens
 * the publish screen. Back steps out of the grid or pager before closing the activity.
 */
package com.evrovan.teemo.r1.business.home.social;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.business.home.social.gallery.AlbumHelper;
import com.evrovan.teemo.r1.business.home.social.gallery.ImageBucket;
import com.evrovan.teemo.r1.business.home.social.gallery.ImageItem;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.utils.LocalPicUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择页面
 */
public class PhotoChooseActivity extends BaseActivity implements View.OnClickListener , PhotoGridFragment.ChooseListener {

    /**
     * Bundle keys read by PhotoGridFragment for its item list, its preselected items and its start
     * position.
     */
    public static final String IMAGE_LIST = "image_list";//选择的图片列表
    public static final String IMAGE_SELECT_LIST = "image_select_list";//选择的图片列表
    public static final String IMAGE_POSITION = "position";//当前图片位置
    /**
     * Fragment tags for the three views that replace each other in photo_container.
     */
    private static final String FOLD_TAG = "fold_tag";
    private static final String GRID_TAG = "grid_tag";
    private static final String VIEW_PAGER_TAG = "view_pager_tag";
    /**
     * Intent key used both for the preselected ImageItem list read on start and for the result
     * sent back in jump().
     */
    public static final String EXTRA_IMAGE_LIST = "ImageList";//数据列表的list

    /**
     * Paths picked so far, in pick order; PhotoGridFragment reads this same list through
     * getSelectItem().
     */
    private ArrayList<String> selectList;
    /**
     * Replaced in initData by the caller's list, or by null when the intent has no such extra.
     */
    private ArrayList<ImageItem> imageSelectList = new ArrayList<ImageItem>();
    private TextView mTitleRightTv;
    /**
     * 图片分组列表
     */
    private List<ImageBucket> imageList;
    /**
     * 当前图片列表
     */
    private List<ImageItem> dataList;
    /**
     * 图片数据
     */
    private AlbumHelper helper;

    /**
     * Set in onDestroy so a folder load that finishes after the activity is gone does not commit a
     * fragment.
     */
    private boolean isDestroy;

    /**
     * Read from the JumpType extra, -1 when absent; 1, 2 and 3 pick the result format in jump(),
     * and 3 also makes the grid single-pick.
     */
    private int jumpType;

    private final static int LOAD = 1;
    /**
     * Created on the main thread, so LOAD messages sent from the loader thread run setFold there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD:
                    if (!isDestroy) {
                        setFold();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_choose);
        isDestroy = false;
        initData();
        // initView's setFold runs while imageList is still unset, because the LOAD message cannot
        // be handled until onCreate returns; the handler later shows the loaded buckets.
        initView();
        LocalPicUtil.updatePicNum();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
    }

    private void initData() {
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        Intent intent = getIntent();
        if (intent != null) {
            jumpType = intent.getIntExtra("JumpType",-1);
            imageSelectList = (ArrayList<ImageItem>) intent.getSerializableExtra(EXTRA_IMAGE_LIST);
        }
        selectList = new ArrayList<>();

        new Thread() {
            @Override
            public void run() {
                // The bucket scan runs off the main thread and reaches the UI only through the
                // handler message.
                imageList = helper.getImagesBucketList(true);
                handler.sendEmptyMessage(LOAD);
            }
        }.start();
    }

    private void initView() {
        mTitleRightTv = (TextView) findViewById(R.id.activity_base_title_right_tv);
        mTitleRightTv.setOnClickListener(this);
        findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.activity_base_title_tv);
        titleTv.setText(R.string.photo);
        setFold();
    }

    private void setFold() {
        // commitAllowingStateLoss lets the late LOAD commit go through even after the activity's
        // state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.photo_container, PhotoFoldFragment.newInstance(imageList,false),
                FOLD_TAG).commitAllowingStateLoss();
    }

    private void setGrid(List<ImageItem> dataList, int position) {
        // Only JumpType 3 passes false as the last argument, which the grid stores as
        // isMultiSelect, giving one-pick mode; both branches pass the field dataList that
        // onFoldChoose sets just before.
        if (jumpType != 3) {
            getSupportFragmentManager().beginTransaction().replace(R.id.photo_container, PhotoGridFragment.newInstance(this.dataList, position, this, imageSelectList, false, true),
                    GRID_TAG).addToBackStack(null).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.photo_container, PhotoGridFragment.newInstance(this.dataList, position, this, imageSelectList, false, false),
                    GRID_TAG).addToBackStack(null).commit();
        }
    }

    /**
     * Pushed onto the back stack so back() returns to the grid.
     */
    private void setViewPager(List<ImageItem> dataList, int position) {
        getSupportFragmentManager().beginTransaction().replace(R.id.photo_container, PhotoViewpagerFragment.newInstance(this.dataList, position),
                VIEW_PAGER_TAG).addToBackStack(null).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                back();
                break;
            case R.id.activity_base_title_right_tv:
                if (selectList.size() == 0) {
                    Toast.makeText(this, R.string.image_not_null, Toast.LENGTH_SHORT).show();
                } else {
                    jump();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken over so the hardware key and the title arrow both walk back through the
        // fragment stack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return false;
    }

    private void back() {
        // Grid and pager transactions add to the back stack and the folder view does not, so an
        // empty stack means the folder list is showing and the activity closes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    private void setNums() {
        mTitleRightTv.setText(getString(R.string.select_nums, selectList.size()));
        if (selectList.size() == 0) {
            mTitleRightTv.setVisibility(View.GONE);
        } else {
            mTitleRightTv.setVisibility(View.VISIBLE);
        }
    }

    private void jump() {
        // JumpType 1 returns the paths rebuilt as ImageItems marked selected, replacing the list's
        // contents, plus a finish flag; picks a and b give two items with isSelected true.
        if (jumpType == 1) {
            Intent data = new Intent();
            data.putExtra("finish" , true);
            if (selectList != null && selectList.size() > 0) {
                imageSelectList.clear();
                for (int i = 0; i < selectList.size(); i++) {
                    ImageItem item = new ImageItem();
                    item.isSelected = true;
                    item.imagePath = selectList.get(i);
                    imageSelectList.add(item);
                }
            }
            data.putExtra(EXTRA_IMAGE_LIST, imageSelectList);
            setResult(RESULT_OK,data);
        } else if (jumpType == 2) {
            Intent data = new Intent();
            // JumpType 2 returns the raw path list.
            data.putExtra(EXTRA_IMAGE_LIST, selectList);
            setResult(RESULT_OK,data);
        } else if (jumpType == 3) {
            Intent data = new Intent();
            // JumpType 3 returns only the first path, or no extra when nothing is picked.
            if (selectList != null && selectList.size() > 0) {
                data.putExtra(EXTRA_IMAGE_LIST, selectList.get(0));
            }
            setResult(RESULT_OK,data);
        } else {
            // Any other JumpType, including the -1 default, opens the publish screen with the
            // paths instead of returning a result.
            PublishActivity.toActivity(this, selectList, 1);
        }
        // Every branch closes the picker.
        finish();
    }

    @Override
    public boolean onChooseItem(String path, boolean isSelected) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(PhotoChooseActivity.this, R.string.photo_not_found, Toast.LENGTH_SHORT).show();
            // 是否变更状态
            isSelected = false;
        } else if (!selectList.contains(path) && isSelected) {
            // At the Constants.uploadMax cap a new pick is refused and the count stays the same.
            if (selectList.size() >= Constants.uploadMax) {
                Toast.makeText(PhotoChooseActivity.this, R.string.max_choose_9, Toast.LENGTH_SHORT).show();
                isSelected = false;
            } else {
                selectList.add(path);
                setNums();
                isSelected = true;
            }
        } else if (!isSelected && selectList.contains(path)) {
            // Unpicking a known path removes it and still returns true, meaning the change was
            // accepted.
            selectList.remove(path);
            setNums();
            isSelected = true;
        } else {
            isSelected = false;
        }

        return isSelected;
    }

    @Override
    public boolean onChooseSingle(String path, boolean isSelected) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(PhotoChooseActivity.this, R.string.photo_not_found, Toast.LENGTH_SHORT).show();
            isSelected = false;
        } else {
            selectList.clear();
            if (isSelected) {
                selectList.add(path);
                setNums();
                isSelected = true;
            } else if (!isSelected) {
                selectList.remove(path);
                setNums();
                isSelected = true;
            } else {
                isSelected = false;
            }
        }

        return isSelected;
    }

    @Override
    public void onItemClicked(int position) {
        setViewPager(dataList, position);
    }

    @Override
    public void onFoldChoose(int position) {
        // Stores the folder's items in the field that setGrid and setViewPager read, so it must
        // run before either of them.
        dataList = imageList.get(position).imageList;
        setGrid(dataList, 0);
    }

    @Override
    public void onFinished() {
        jump();
    }

    @Override
    public ArrayList<String> getSelectItem() {
        // Returns the live list, not a copy, so the grid's gallery launch sees the current picks.
        return selectList;
    }
}
