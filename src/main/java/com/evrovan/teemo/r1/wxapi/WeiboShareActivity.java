/*
 * Registers with the Weibo SDK, then reads the launching intent's extras to hand a web link, a
 * single post or a multi-photo feed to ShareUtil for sharing. The Weibo client's result comes back
 * through onResponse, from the launching intent or from onNewIntent. regToSinaWb must run before
 * initData, which uses mWeiboShareAPI. Each handled result resets Constants.shareType to 100 and
 * closes the activity; only success sets shareFlag and clears the bitmap.
 */
package com.evrovan.teemo.r1.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.utils.ShareUtil;

import java.io.File;

public class WeiboShareActivity extends Activity implements IWeiboHandler.Response{
	
	private IWeiboShareAPI mWeiboShareAPI = null;
	private int from_share;
	private String shareImgPath;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weiboshare);
		regToSinaWb();
		initData();
    }

	// 注册到微博，并处理启动 Intent 中微博客户端返回的数据
	private void regToSinaWb() {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		// 接收微博客户端返回的数据，结果回调到 onResponse
		mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
	}
	
	private void initData(){
		// Any shareImage.png left in the external storage root is deleted before a new share
		// starts.
		shareImgPath=Environment.getExternalStorageDirectory() + "/" + "shareImage.png";
		File file = new File(shareImgPath);
		if(file.exists()){
			file.delete();
		}
		
	    // 判断当前微博客户端版本是否支持第三方应用分享到微博
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
        	Intent mIntent = getIntent();
			if (mIntent != null){
				// Only 1 selects a web link share; a missing extra gives -1, which takes the post
				// branch.
				from_share=mIntent.getIntExtra("from_share", -1);
				if(from_share==1){
					String title = mIntent.getStringExtra("title");
					String desc = mIntent.getStringExtra("desc");
					String url = mIntent.getStringExtra("url");
					ShareUtil.getInstance().sendWebUrlToWB(this,mWeiboShareAPI,url,title,desc);
					
				}else {
					String pathUrl=mIntent.getStringExtra("content");
					int imgFlag=mIntent.getIntExtra("type", 0);
					// A missing or 0 "photos" extra gives a single post via shareBlog; any other
					// value shares the serialized "Feed" via shareBlogMuti.
					int mutiFlag=mIntent.getIntExtra("photos", 0);
					if(mutiFlag==0){
						ShareUtil.getInstance().shareBlog(this, mWeiboShareAPI,imgFlag,pathUrl);
					}else{
						FeedItemBean fb=(FeedItemBean) mIntent.getSerializableExtra("Feed");
						ShareUtil.getInstance().shareBlogMuti(this, mWeiboShareAPI,imgFlag,pathUrl,fb);
					}
				}
			}
        } else {
            // Without a supporting Weibo client nothing is shared and the activity closes.
            Toast.makeText(this, R.string.noinstalledsina, Toast.LENGTH_SHORT).show();
            finish();
        }
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 从微博分享返回到当前应用时，在此接收微博客户端返回的数据，结果回调到 onResponse
		setIntent(intent);
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// The reset comes before the switch, so even a code outside 0 to 2 clears shareType,
		// though it leaves the activity open.
		Constants.shareType=100;
		// 0: 成功, 1: 取消, 2: 失败
		switch (baseResp.errCode) {
		case 0:
			Constants.shareFlag=true;
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			ShareUtil.getInstance().clearBitmap();
			finish();
			break;
		case 1:
			finish();
			break;
		case 2:
			Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
			finish();
			break;
		}
	}
	
}
