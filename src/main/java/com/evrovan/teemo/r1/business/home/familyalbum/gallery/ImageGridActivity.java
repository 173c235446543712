/*
 * Shows the images of one album, received as intent extras, in a grid and returns the user's
 * choice to the caller. onCreate reads the extras, then finds the views and builds the
 * ImageGridAdapter, then wires the listeners; the adapter needs dataList and isMulti, so initData
 * must come first. Taps toggle selection through the adapter, which reports the selected count
 * back so the send button is enabled only while at least one image is chosen. Send returns the
 * selection and closes; cancel closes without a result.
 */
package com.evrovan.teemo.r1.business.home.familyalbum.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ImageGridActivity extends Activity implements View.OnClickListener {

    //返回数据标识
    public static final int HANDLER_CANCEL_SELECTED = 25;
    /**
     * These key values match the ones PickPhotoActivity writes with its own constants; changing
     * one side alone breaks the hand-off.
     */
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    public static final String EXTRA_ALBUM_NAME = "name";

    //跳转页面code
    public static final int ALBUM_PREVIEW_BACK = 3;

    private boolean isMulti = false;

    private TextView tv_title;
    private TextView tv_cancel;
    private Button btn_send;
    private GridView gridView;
    private ImageGridAdapter adapter;
    private AlbumHelper helper;
    private List<ImageItem> dataList;
    private String mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        initData();
        initView();
        setupView();
    }


    private void initData() {
        isMulti = getIntent().getBooleanExtra("isMulti", false);

        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());

		/*获取父级传递过来的数据*/
        mName = (String) getIntent().getSerializableExtra(EXTRA_ALBUM_NAME);
        // Unchecked cast; the sender puts a Serializable list of ImageItem under this key.
        dataList = (List<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);

    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.gridview);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        btn_send = (Button) findViewById(R.id.btn_send);

        adapter = new ImageGridAdapter(this, dataList, isMulti);
    }

    private void setupView() {
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        tv_title.setText(mName);
        tv_cancel.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        btn_send.setEnabled(false);//确定按钮初始化为不可用
        gridView.setAdapter(adapter);

        adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
            public void onListen(int count) {
                if (count > 0) {
                    btn_send.setEnabled(true);
                } else {
                    btn_send.setEnabled(false);
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                adapter.changeState(position);
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        // Scrolls the grid to the last image; dataList must be non-null here.
        gridView.setSelection(dataList.size()-1);
    }

    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.btn_send:
                //将选定的图片列表返回给父级Activity
                Intent data = new Intent();
                // A finish value of true tells PickPhotoActivity to close as well once it receives
                // this result.
                data.putExtra("finish", true);
                // Multi mode returns every entry of adapter.map as a string list, so map must be
                // an ArrayList at runtime. Single mode returns only the first entry, and puts
                // nothing under the key if the map is empty.
                if (isMulti) {
                    data.putStringArrayListExtra(EXTRA_IMAGE_LIST, (ArrayList<String>) adapter.map);
                } else {
                    if (adapter.map != null && adapter.map.size() > 0) {
                        data.putExtra(EXTRA_IMAGE_LIST, adapter.map.get(0));
                    }
                }
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

}
