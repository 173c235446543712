/*
 * Activity for picking videos to post or to return to the caller. onCreate reads the JumpType and
 * ImageList extras and loads buckets from VideoAlbumHelper. It then shows the folder fragment;
 * choosing a folder swaps in a grid and tapping an item swaps in a pager, both on the back stack.
 * Grid callbacks add and remove paths in selectList up to Constants.uploadMax. jump either returns
 * the selection as ImageItems when JumpType is 1, or opens PublishActivity, and in both cases
 * finishes.
 */
package com.evrovan.teemo.r1.business.home.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.business.home.social.gallery.ImageBucket;
import com.evrovan.teemo.r1.business.home.social.gallery.ImageItem;
import com.evrovan.teemo.r1.business.home.social.gallery.VideoAlbumHelper;
import com.evrovan.teemo.r1.constants.Constants;

import java.util.ArrayList;
import java.util.List;

public class VideoChooseActivity extends BaseActivity implements View.OnClickListener, PhotoGridFragment.ChooseListener {
    public static final String IMAGE_LIST = "image_list";
    public static final String IMAGE_POSITION = "position";
    public static final String IMAGE_SELECT_LIST = "image_select_list";

    private static final String FOLD_TAG = "fold_tag";
    private static final String GRID_TAG = "grid_tag";
    private static final String VIEW_PAGER_TAG = "view_pager_tag";

    private VideoAlbumHelper helper;
    private List<ImageBucket> imageList;
    private List<ImageItem> dataList;
    private TextView mTitleRightTv;
    private ArrayList<String> selectList;
    /**
     * Replaced in initData by the "ImageList" extra and handed to the grid fragment; jump rebuilds
     * it from selectList before returning it.
     */
    private ArrayList<ImageItem> imageSelectList = new ArrayList<>();
    private int jumpType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_choose);

        initData();
        initView();
    }


    private void initData() {
        helper = VideoAlbumHelper.getHelper(); //初始化
        helper.init(getApplicationContext());
        Intent intent = getIntent();
        if(intent!=null){
            // A missing extra gives -1, which jump treats like any value other than 1, opening
            // PublishActivity.
            jumpType = intent.getIntExtra("JumpType",-1);
            imageSelectList = (ArrayList<ImageItem>)intent.getSerializableExtra("ImageList");
        }
        imageList = helper.getImagesBucketList(true); // 获得图片数据
        // Always starts empty, whatever selection arrived in the "ImageList" extra.
        selectList = new ArrayList<>();

    }

    private void initView() {
        mTitleRightTv = findViewById(R.id.activity_base_title_right_tv);
        mTitleRightTv.setOnClickListener(this);
        findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        TextView titleTv = findViewById(R.id.activity_base_title_tv);
        titleTv.setText(R.string.video);
        setFold();
    }

    private void setFold(){
        getSupportFragmentManager().beginTransaction().replace(R.id.photo_container, PhotoFoldFragment.newInstance(imageList,true),FOLD_TAG).commit();
    }

    /**
     * Both the grid and the pager are built from the field dataList, which onFoldChoose sets just
     * before, not from the parameter.
     */
    private void setGrid(List<ImageItem> dataList, int Position){
        getSupportFragmentManager().beginTransaction().replace(R.id.photo_container,
                PhotoGridFragment.newInstance(this.dataList, Position,this, this.imageSelectList,true,true), GRID_TAG).addToBackStack(null).commit();
    }

    private void setViewPager(List<ImageItem> dataList, int Position){
        getSupportFragmentManager().beginTransaction().replace(R.id.photo_container,
                PhotoViewpagerFragment.newInstance(this.dataList, Position), VIEW_PAGER_TAG).addToBackStack(null).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_base_title_left_iv:
                back();
                break;
            case R.id.activity_base_title_right_tv:
                // The confirm button refuses an empty selection with a toast instead of calling
                // jump.
                if(selectList.size() == 0){
                    Toast.makeText(this, R.string.video_no_choice, Toast.LENGTH_SHORT).show();
                }else{
                    jump();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown = false;

        // Back is consumed and routed through back(); every other key returns false without
        // reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            back();
            isKeyDown = true;
        }
        return isKeyDown;
    }

    /**
     * 返回
     */
    private void back(){
        // Pager and grid were added with addToBackStack, so back first steps from pager to grid to
        // folders, and the activity finishes only when no entries remain.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0 ){
            getSupportFragmentManager().popBackStack();
        }else{
            finish();
        }
    }

    private void setNums(){
        // The count is rendered with the select_nums format, and the confirm button is hidden
        // again once the selection drops to zero.
        mTitleRightTv.setText(getString(R.string.select_nums, selectList.size()));
        if(selectList.size() == 0){
            mTitleRightTv.setVisibility(View.GONE);
        }else{
            mTitleRightTv.setVisibility(View.VISIBLE);
        }

    }

    private void jump(){
        // With JumpType 1 the paths are wrapped as selected ImageItems under "ImageList" with
        // "finish" set to true. Otherwise the raw path list goes to PublishActivity with 3.
        if(jumpType == 1){
            Intent intent = new Intent();
            intent.putExtra("finish", true);
            if(selectList != null && selectList.size() > 0){
                imageSelectList.clear();
                for(int i = 0; i < selectList.size(); i++){
                    ImageItem imageItem = new ImageItem();
                    imageItem.isSelected = true;
                    imageItem.imagePath = selectList.get(i);
                    imageSelectList.add(imageItem);
                }
            }
            intent.putExtra("ImageList",imageSelectList);
            setResult(Activity.RESULT_OK, intent);
        }else{
            PublishActivity.toActivity(this, selectList, 3);
        }
        finish();
    }

    @Override
    public boolean onChooseItem(String path, boolean add) {
        if(!TextUtils.isEmpty(path)){
            boolean isSuccess = false;
            if(!selectList.contains(path) && add){
                if(selectList.size() >= Constants.uploadMax){
                    Toast.makeText(this, R.string.max_choose_9, Toast.LENGTH_SHORT).show();
                }else{
                    selectList.add(path);
                    isSuccess = true;
                    setNums();
                }
            }else if(!add && selectList.contains(path)){
                selectList.remove(path);
                isSuccess = true;
                setNums();
            }
            return isSuccess;
        }else{
            Toast.makeText(this, R.string.photo_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public boolean onChooseSingle(String path, boolean add) {
        // Single-choice mode is always declined here.
        return false;
    }

    @Override
    public void onItemClicked(int pos) {
        setViewPager(dataList, pos);
    }

    @Override
    public void onFoldChoose(int pos) {
        // Stores the chosen bucket's items so that later grid and pager transactions show this
        // folder, and opens the grid at position 0.
        dataList = imageList.get(pos).imageList;
        setGrid(dataList,0);
    }

    @Override
    public void onFinished() {
        // The grid's finish callback goes straight to jump, without the empty-selection check that
        // the title button applies.
        jump();
    }

    @Override
    public ArrayList<String> getSelectItem() {
        return selectList;
    }
}
