/*
 * Lists the albums supplied by AlbumHelper and opens ImageGridActivity for the one tapped. The
 * grid's result comes back through onActivityResult. When it reports a completed choice, this
 * activity passes that result to its own caller and closes, so both screens go away together.
 * Cancel in either screen closes only that screen.
 */
package com.evrovan.teemo.r1.business.home.familyalbum.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.R;

import java.io.Serializable;
import java.util.List;

@NBSInstrumented
public class PickPhotoActivity extends Activity implements View.OnClickListener {
	public static String TAG = PickPhotoActivity.class.getName();
	//相册类型
	public static final int ABLUM_DISPLAY_TYPE_SINGLE = 1;

	// 允许选择图片最大数
	public static final int MAX_SELECT_IMAGE_COUNT = 9;

	private TextView tv_cancel;
	private ListView listView;
	private ImageBucketAdapter adapter;

	private AlbumHelper helper;
	private List<ImageBucket> dataList;

	private boolean isMulti = false;

	/*-----回调消息标记-----*/
	//返回数据标识
	public static final int HANDLER_CANCEL_SELECTED = 25;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	public static final String EXTRA_ALBUM_NAME = "name";

	//跳转页面code
	public static final int ALBUM_PREVIEW_BACK = 3;

	/**
	 * Static, so the decoded bitmap belongs to the class and outlives this activity instance.
	 */
	public static Bitmap bimap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_photo);

		// The helper is initialised before initData, which asks it for the album list.
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		initData();
		initView();
	}

	private void initData() {
		isMulti = getIntent().getBooleanExtra("isMulti", false);

		dataList = helper.getImagesBucketList(true);
		bimap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
	}

	private void initView() {
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.list);
		adapter = new ImageBucketAdapter(this, dataList, false);//false代表非选择相册，true代表选择相册
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				openImageGridActivity(position);
				NBSEventTraceEngine.onItemClickExit();
			}
		});
	}

	/**
	 * 打开相册
	 *
	 * @param position
	 */
	private void openImageGridActivity(int position) {
		Intent intent = new Intent(PickPhotoActivity.this, ImageGridActivity.class);
		intent.putExtra("isMulti", isMulti);
		// The cast throws if the album's list is not Serializable at runtime; the grid reads it
		// back under the same key.
		intent.putExtra(EXTRA_IMAGE_LIST, (Serializable) dataList.get(position).imageList);
		intent.putExtra(EXTRA_ALBUM_NAME, dataList.get(position).bucketName);
		startActivityForResult(intent, ALBUM_PREVIEW_BACK);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {

			case R.id.tv_cancel:
				finish();
				break;

			default:
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.e(TAG, "回调");
		// Only RESULT_OK is handled, so a grid closed by cancel leaves this screen open.
		if (RESULT_OK == resultCode) {//关闭PickPhotoActivity
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
				case ALBUM_PREVIEW_BACK://是点击相册中的完成返回结果
					Bundle bundle = data.getExtras();
					boolean finishActivity = bundle.getBoolean("finish");
					//将选定的图片列表返回给父级Activity
					String imgPath = data.getStringExtra(EXTRA_IMAGE_LIST);
					// The grid sets finish to true on send, so this activity then returns the
					// grid's result intent to its caller and closes along with it.
					if (finishActivity) {
						Intent datas = new Intent();
						datas.putExtra("finish", true);
						datas.putExtra(EXTRA_IMAGE_LIST, imgPath);
						setResult(RESULT_OK, data);
						finish();
					}
					break;

				default:
					break;
			}
		}
	}

}
