/*
 * Shares content from an Android screen to WeChat and Weibo through their SDKs, as a captured
 * image, a link card or a file. The popShareType overloads open a bottom sheet whose rows check
 * that the target app is there, store a scene code in Constants.shareType and hand off to the
 * image or Weibo senders; the share and send methods can also be called directly. One shared
 * instance carries state between steps: setBitmap captures a view into mBitmap and writes it to
 * shareImgPath, and the senders later read that file or mBitmap, so a capture must come before any
 * send that relies on it.
 */
package com.evrovan.teemo.r1.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.LogUtil;
import com.sina.weibo.sdk.utils.Utility;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.business.home.mine.family.invitemember.data.InviteCodeBean;
import com.evrovan.teemo.r1.constants.Constants;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.util.HashMap;

/**
 * 分享工具类
 */
@NBSInstrumented
public final class ShareUtil {

	/**
	 * The eager static instance is the only one getInstance returns, so mBitmap, imageObject and
	 * shareImgPath are shared by every caller.
	 */
	private static ShareUtil instance = new ShareUtil();
	/** 文件的名称 */
	public String shareImgPath = Environment.getExternalStorageDirectory() + "/shareImage.png";
	/** 微博分享需要的bitmap */
	public Bitmap mBitmap;
	/** 微博分享需要的图片对象 */
	public ImageObject imageObject = new ImageObject();
	/** 动态对应的url */
	public HashMap<Long,String> hmThumbnails = new HashMap<Long,String>();

	public static ShareUtil getInstance(){
		return instance;
	}
	/**
	 * 弹出选择  微信 微博  的对话框
	 * @param
	 * activity
	 */
	public void popShareType(final Activity activity , final View viewToShare , final IWXAPI api , final IWeiboShareAPI mWeiboShareAPI){

		final AlertDialog dlg = new AlertDialog.Builder(activity).create();
		// show() runs before setContentView so the AlertDialog has already built its window
		// content, which the sharechoicepopup layout then replaces; MATCH_PARENT width with bottom
		// gravity makes it a full-width sheet.
		dlg.show();
		Window window = dlg.getWindow();
		window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.sharechoicepopup);
		window.setGravity(Gravity.BOTTOM);

		RelativeLayout wxpengyouquan = (RelativeLayout) window.findViewById(R.id.wxpyqlayout);
		wxpengyouquan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// The scene code (2 timeline, 0 friend chat, 1 Weibo) is written to the shared
				// Constants.shareType before sending; without WeChat only a toast appears, and the
				// dialog is cancelled either way.
				if(api.isWXAppInstalled()){
					Constants.shareType = 2 ;
					shareImgtoWX(activity,viewToShare,api,Constants.shareType);
				}else{
					Toast.makeText(activity,R.string.noinstalledweixin,Toast.LENGTH_SHORT).show();
				}
				dlg.cancel();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		RelativeLayout wxhaoyou = (RelativeLayout) window.findViewById(R.id.wxhylayout);
		wxhaoyou.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if(api.isWXAppInstalled()){
					Constants.shareType = 0 ;
					shareImgtoWX(activity,viewToShare,api,Constants.shareType);
				}else{
					Toast.makeText(activity,R.string.noinstalledweixin,Toast.LENGTH_SHORT).show();
				}
				dlg.cancel();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		// 新浪分享
		RelativeLayout sinablog = (RelativeLayout) window.findViewById(R.id.sinabloglayout);
		sinablog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if(mWeiboShareAPI.isWeiboAppSupportAPI()){
					Constants.shareType = 1 ;
					// The view is captured into mBitmap, which getImageObj reads for the Weibo image.
					setBitmap(activity, viewToShare);
					// The Weibo post text is this fixed string, with the captured view as its
					// image.
					sendWebToWeibo(activity, mWeiboShareAPI, "标题");

				}else{
					Toast.makeText(activity,R.string.noinstalledsina,Toast.LENGTH_SHORT).show();
				}
				dlg.cancel();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		RelativeLayout cancel = (RelativeLayout) window.findViewById(R.id.cancellayout);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				dlg.cancel();
				NBSEventTraceEngine.onClickEventExit();
			}
		});


	}
	/**
	 * 弹出选择  微信 微博  的对话框
	 * @param
	 * activity
	 */
	public void popShareType(final Activity activity , final  Bitmap bitMapToShare, final IWXAPI api , final IWeiboShareAPI mWeiboShareAPI){

		// Same sheet as the View overload, but the caller's bitmap is shared directly instead of
		// capturing a view.
		final AlertDialog dlg = new AlertDialog.Builder(activity).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.sharechoicepopup);
		window.setGravity(Gravity.BOTTOM);

		RelativeLayout wxpengyouquan = (RelativeLayout) window.findViewById(R.id.wxpyqlayout);
		wxpengyouquan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if(api.isWXAppInstalled()){
					Constants.shareType = 2 ;
					// shareImgtoWX recycles the bitmap it is given, so after a WeChat share
					// bitMapToShare can no longer be drawn.
					shareImgtoWX(activity,bitMapToShare,api,Constants.shareType);
				}else{
					Toast.makeText(activity,R.string.noinstalledweixin,Toast.LENGTH_SHORT).show();
				}
				dlg.cancel();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		RelativeLayout wxhaoyou = (RelativeLayout) window.findViewById(R.id.wxhylayout);
		wxhaoyou.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if(api.isWXAppInstalled()){
					Constants.shareType = 0 ;
					shareImgtoWX(activity,bitMapToShare,api,Constants.shareType);
				}else{
					Toast.makeText(activity,R.string.noinstalledweixin,Toast.LENGTH_SHORT).show();
				}
				dlg.cancel();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		// 新浪分享
		RelativeLayout sinablog = (RelativeLayout) window.findViewById(R.id.sinabloglayout);
		sinablog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if(mWeiboShareAPI.isWeiboAppSupportAPI()){
					Constants.shareType = 1 ;
					// Assigning mBitmap is what lets getImageObj pick this bitmap up as the Weibo
					// image.
					mBitmap = bitMapToShare;
					sendWebToWeibo(activity, mWeiboShareAPI, "标题");

				}else{
					Toast.makeText(activity,R.string.noinstalledsina,Toast.LENGTH_SHORT).show();
				}
				dlg.cancel();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		RelativeLayout cancel = (RelativeLayout) window.findViewById(R.id.cancellayout);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				dlg.cancel();
				NBSEventTraceEngine.onClickEventExit();
			}
		});


	}
	/**
	 * 分享图片到微信
	 * @param
	 * api
	 * @param
	 * sv
	 * @param
	 * activity
	 * @param
	 * scene  0 微信好友 2 朋友圈
	 */
	public void shareWX(IWXAPI api , View sv , Activity activity , int scene){
		if(api.isWXAppInstalled()){
			Constants.shareType = scene ;
			shareImgtoWX(activity,sv,api,scene);
		}else{
			Toast.makeText(activity,R.string.noinstalledweixin,Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Feed type 3 is shared as a link; every other type goes through getThumbnail, which shares
	 * the feed's web page too.
	 */
	public void shareWXMuti(IWXAPI api , View sv , Activity activity , int scene , FeedItemBean itemBean){
		if(api.isWXAppInstalled()){
			Constants.shareType = scene ;
			if(itemBean.getFeed_type() == 3){
				// The share text serves as both the title and the description of the link card.
				shareUrltoWX(activity,api , scene , itemBean.share_content , itemBean.share_content , itemBean.share_url);
			}else{
				getThumbnail(activity, api, null, scene, itemBean);
			}

		}else{
			Toast.makeText(activity,R.string.noinstalledweixin,Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 微博分享
	 * @param
	 * activity
	 * @param
	 * mWeiboShareAPI
	 * @param
	 * type
	 * @param
	 * shareContent
	 */
	public void shareBlog(Activity activity , IWeiboShareAPI mWeiboShareAPI , int type , String shareContent){
		// type is only stored in Constants.shareType; sendWebToWeibo sends shareContent with
		// whatever mBitmap holds, or the launcher icon when it is null.
		if(mWeiboShareAPI.isWeiboAppSupportAPI()){
			Constants.shareType = type ;
			sendWebToWeibo(activity, mWeiboShareAPI, shareContent);

		}else{
			Toast.makeText(activity,R.string.noinstalledsina,Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Feed type 3 is shared as text with the link; other types go through getThumbnail, which
	 * shares the feed's web page.
	 */
	public void shareBlogMuti(Activity activity , IWeiboShareAPI mWeiboShareAPI , int type , String shareContent, FeedItemBean itemBean){
		if(mWeiboShareAPI.isWeiboAppSupportAPI()){
			Constants.shareType = type ;
			if(itemBean.getFeed_type() == 3){
				sendWebToWeiboMuti(activity, mWeiboShareAPI, itemBean);
			}else{
				getThumbnail(activity, null, mWeiboShareAPI, type, itemBean);
			}


		}else{
			Toast.makeText(activity,R.string.noinstalledsina,Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 分享图片到微信
	 * @param
	 * activity
	 * @param
	 * v
	 * @param
	 * api
	 * @param
	 * type  0 微信好友 2 朋友圈
	 */
	private void shareImgtoWX(Activity activity, View v, IWXAPI api , int type){

		// The view is captured and written to shareImgPath, then read back from disk; if the file
		// can't be decoded nothing is sent.
		setBitmap(activity, v);
		Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(shareImgPath);
		if(bitmap == null){
			return;
		}
		WXImageObject imgObj = new WXImageObject(bitmap);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// 设置缩略图
		Bitmap bmp = NBSBitmapFactoryInstrumentation.decodeFile(shareImgPath);

		// A second decode gives an independent bitmap for the thumbnail, so recycling it at the
		// end leaves the full-size one in imgObj intact.
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		// The thumbnail starts 150 px wide with height kept in proportion: a 1080×1920 capture
		// gives scale 0.1389 and 150×266.
		float scale = 150 / (float) w;

		int w_new = 150;
		int h_new = (int) (h * scale);

		Bitmap thumbBmp = CutPicture(bmp, w_new, h_new);

		msg.thumbData = ImageUtil.bmpToByteArray(thumbBmp, true);  //设置缩略图
		float value = 150;
		// While the compressed thumbnail exceeds 32,000 bytes, the width target shrinks by 20%
		// each pass (150, 120, 96, 76…) and the height follows; for 1080×1920 the second try is
		// 120×213.
		while (msg.thumbData.length > 32*1000) {
			value *= 0.8F;
			scale = value / w;
			w_new = (int) value;
			h_new = (int) (h * scale);
			thumbBmp = CutPicture(bmp, w_new, h_new);
			msg.thumbData = ImageUtil.bmpToByteArray(thumbBmp, true);
		}

		bmp.recycle();

		//构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");  //transaction字段用于唯一标识一个请求
		req.message = msg;
		// Only 0 and 2 set a scene; any other type leaves req.scene unassigned.
		if(type == 0){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}else if(type == 2){
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		api.sendReq(req);
	}

	/**
	 * 分享图片到微信
	 * @param
	 * activity
	 * @param
	 * bitmap
	 * @param
	 * api
	 * @param
	 * type  0 微信好友 2 朋友圈
	 */
	private void shareImgtoWX(Activity activity, Bitmap bitmap, IWXAPI api , int type){

		// Works like the View overload but starts from the caller's bitmap, with no file round
		// trip.
		WXImageObject imgObj = new WXImageObject(bitmap);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// 设置缩略图
		Bitmap bmp = bitmap;

		int w = bmp.getWidth();
		int h = bmp.getHeight();
		float scale = 150 / (float) w;

		int w_new = 150;
		int h_new = (int) (h * scale);

		Bitmap thumbBmp = CutPicture(bmp, w_new, h_new);

		msg.thumbData = ImageUtil.bmpToByteArray(thumbBmp, true);  //设置缩略图
		float value = 150;
		while (msg.thumbData.length > 32*1000) {
			value *= 0.8F;
			scale = value / w;
			w_new = (int) value;
			h_new = (int) (h * scale);
			thumbBmp = CutPicture(bmp, w_new, h_new);
			msg.thumbData = ImageUtil.bmpToByteArray(thumbBmp, true);
		}

		// bmp is the same object as bitmap, so this recycles the caller's bitmap after the request
		// is built.
		bmp.recycle();

		//构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");  //transaction字段用于唯一标识一个请求
		req.message = msg;
		if(type == 0){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}else if(type == 2){
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		api.sendReq(req);
	}


	/**
	 * 分享链接到微信
	 * @param
	 * activity
	 * @param
	 * api
	 * @param
	 * type
	 * @param
	 * content
	 * @param
	 * desc
	 * @param
	 * url
	 */
	public void shareUrltoWX(Activity activity , IWXAPI api , int type , String content,String desc,String url){

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = content;
		msg.description = desc;
		// When nothing has been captured, the launcher icon is loaded into mBitmap and stays there
		// for later calls; otherwise the last captured image becomes the link thumbnail.
		if(mBitmap == null){
			mBitmap = NBSBitmapFactoryInstrumentation.decodeResource(MyApplication.getInstance().getResources(), R.drawable.ic_launcher);
		}
		msg.thumbData = getThumbBitmap(mBitmap);


		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		if(type == 0){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}else if(type == 2){
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		api.sendReq(req);
	}

	/**
	 * Returns the compressed thumbnail bytes using the same 150 px start and 20% shrink loop as
	 * shareImgtoWX; the source bitmap is not recycled here.
	 */
	private byte[] getThumbBitmap(Bitmap bmp){

		// 设置缩略图
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		float scale = 150 / (float) w;

		int w_new = 150;
		int h_new = (int) (h * scale);

		Bitmap thumbBmp = CutPicture(bmp, w_new, h_new);

		byte[] bitmapByte=ImageUtil.bmpToByteArray(thumbBmp, true);  //设置缩略图
		float value = 150;
		while (bitmapByte.length > 32*1000) {
			value *= 0.8F;
			scale = value / w;
			w_new = (int) value;
			h_new = (int) (h * scale);
			thumbBmp = CutPicture(bmp, w_new, h_new);
			bitmapByte = ImageUtil.bmpToByteArray(thumbBmp, true);
		}

		return bitmapByte;
	}


	/**
	 * 对位图进行缩放
	 */
	public static Bitmap CutPicture(Bitmap bitmap,int tWidth,int tHeight){
		Bitmap bitmap1=null;
		if(bitmap!=null){
			// Scale factors are target over source size per axis, so the result is about
			// tWidth×tHeight: 1080 px wide to 150 gives 0.1389. A null input yields null.
			float scaleWidth=((float)tWidth)/bitmap.getWidth();
			float scaleHeight=((float)tHeight)/bitmap.getHeight();
			Matrix matrix=new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			bitmap1=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap1;
	}


	private String buildTransaction(final String type) {
		// The tag, such as "img", is followed by the current millisecond count; a null tag gives
		// the count alone.
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 *
	 * 分享笔记到微博
	 */
	private void sendWebToWeibo(Activity activity , IWeiboShareAPI mWeiboShareAPI , String shareContent) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// Used by both popShareType overloads and shareBlog; the image comes from getImageObj, so
		// it depends on mBitmap at call time.
		weiboMessage.textObject = getTextObj(shareContent);

		weiboMessage.imageObject = getImageObj();

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());

		request.multiMessage = weiboMessage;
		mWeiboShareAPI.sendRequest(activity, request);
	}

	/**
	 *
	 * 分享链接到微博
	 */
	private void sendWebToWeiboMuti(Activity activity , IWeiboShareAPI mWeiboShareAPI , FeedItemBean itemBean) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// share_content and share_url are joined with no separator between them.
		weiboMessage.textObject = getTextObj(itemBean.share_content+itemBean.share_url);

		// The ImageObject goes in the media slot here rather than the image slot.
		weiboMessage.mediaObject = getImageObj();

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());

		request.multiMessage = weiboMessage;
		mWeiboShareAPI.sendRequest(activity, request);
	}


	/**
	 *
	 * 分享链接到微博
	 */
	public void sendWebUrlToWB(Activity activity , IWeiboShareAPI mWeiboShareAPI , String url , String title , String desc) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// title fills both the post text and the card title; getWebpageObj adds desc, the url and
		// the launcher icon as thumbnail.
		weiboMessage.textObject = getTextObj(title);

		weiboMessage.mediaObject = getWebpageObj(title,desc,url);

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());

		request.multiMessage = weiboMessage;
		mWeiboShareAPI.sendRequest(activity, request);
	}

	/**
	 * 创建文本消息对象。
	 */
	private TextObject getTextObj(String shareContent) {
		TextObject textObject = new TextObject();
		textObject.text = shareContent;
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 */
	private ImageObject getImageObj() {
		// The shared imageObject is reset to the launcher icon on every call and replaced by
		// mBitmap when one exists, so a bitmap left from an earlier share is still used.
		imageObject.setImageObject(NBSBitmapFactoryInstrumentation.decodeResource(MyApplication.getInstance().getResources(), R.drawable.ic_launcher));
		if(mBitmap != null){
			imageObject.setImageObject(mBitmap);
		}


		return imageObject;
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject getWebpageObj(String title,String desc,String weburl) {
		WebpageObject mediaObject = new WebpageObject();
		// Each card gets a fresh GUID as its identify value.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = desc;

		// 设置 Bitmap 类型的缩略图到网页对象里
		Bitmap bmp = NBSBitmapFactoryInstrumentation.decodeResource(MyApplication.getInstance().getResources(), R.drawable.ic_launcher);
		mediaObject.setThumbImage(bmp);
		mediaObject.actionUrl = weburl;

		return mediaObject;
	}

	/**
	 * 设置Bitmap对象
	 * @param activity
	 * @param v
	 */
	public void setBitmap(Activity activity,View v){
		ScrollView sv_view = null;
		ListView listview = null;
		View view = null;
		// The capture method is chosen by view type, with separate ScreenShot helpers for
		// ScrollView and ListView; a null view matches none and leaves mBitmap unchanged.
		if(v instanceof ScrollView){
			sv_view = (ScrollView) v;
		}else if(v instanceof ListView){
			listview = (ListView) v;
		}else{
			view = v;
		}
		if(sv_view != null){
			mBitmap = ScreenShot.getBitmapByView(sv_view);
		}else if(view != null){
			mBitmap = ScreenShot.getViewBitmap(view);
		}else if(listview != null){
			mBitmap = ScreenShot.getbBitmap(listview);
		}

		// The path is rebuilt on each capture, and the same file is overwritten every time.
		shareImgPath = Environment.getExternalStorageDirectory() + "/shareImage.png";
		ScreenShot.savePic(mBitmap , shareImgPath);
		File file = new File(shareImgPath);
		if (!file.exists()) {
			// (int)1.0 is 1, the value of Toast.LENGTH_LONG; the method still returns normally
			// when the file is missing.
			Toast.makeText(activity, "图片不存在", (int)1.0).show();
		}


	}
	/**
	 * 设置Bitmap对象
	 * @param bitmap
	 */
	public void setBitmap(Bitmap bitmap){
		// Only the reference is stored; nothing is written to shareImgPath, so the file-based
		// WeChat image share won't see this bitmap.
		mBitmap = bitmap;
	}

	public void clearBitmap(){
		// After this, shareUrltoWX and getImageObj fall back to the launcher icon.
		if(mBitmap != null){
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	/**
	 * Nothing is downloaded here; when both APIs are given, Weibo is used and WeChat is skipped.
	 */
	public void getThumbnail(Activity activity,final IWXAPI api,final IWeiboShareAPI mWeiboShareAPI,final int type,final FeedItemBean itemBean){
		// a feed of several photos is shared as its web page, to WeChat or to Weibo, whichever called
		if (mWeiboShareAPI != null) {
			sendWebUrlToWB(activity, mWeiboShareAPI, itemBean.share_url, itemBean.share_content, itemBean.share_content);
			return;
		}
		shareUrltoWX(activity, api, type, itemBean.share_content, itemBean.share_content, itemBean.share_url);
	}

	public void setHmBitmap(long feedId,String url){
		// Keyed by feed id, so a second call for the same feed replaces its url.
		hmThumbnails.put(feedId, url);
	}


	/**
	 * 分享链接到微信
	 * @param context
	 * @param api
	 * @param type
	 * @param infoBean
	 */
	public void sendWxExtend(Activity context,IWXAPI api,int type,InviteCodeBean infoBean) {

		// A finishing activity ends the call before any toast or request.
		if(context.isFinishing()){
			return;
		}
		if(api.isWXAppInstalled()){
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = infoBean.getUrl();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = infoBean.getTitle();
			msg.description = infoBean.getContent();
			Bitmap thumb = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.ic_launcher);

			// The launcher icon, not page content, becomes the link thumbnail, shrunk by
			// getThumbBitmap to under 32,000 bytes.
			msg.thumbData = getThumbBitmap(thumb);
			LogUtil.e("shareutil", "msg.thumbData.length=="+msg.thumbData.length);

			//构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");  //transaction字段用于唯一标识一个请求
			req.message = msg;
			if(type == 0){
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}else if(type == 2){
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			api.sendReq(req);
		}else{
			Toast.makeText(context,R.string.noinstalledweixin,Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 分享文件
	 * @param activity
	 * @param api
	 * @param fileUrl
	 */
	public void sendFileToWX(Activity activity,IWXAPI api,String fileUrl){
		// Only the non-null result of the read is used; the message carries just the path, always
		// to the friend chat scene, and nothing is sent when the read returns null.
		byte[] fileByte = Files.readFromFile(fileUrl, 0, -1);
		if(fileByte != null){
			WXFileObject fileObject = new WXFileObject();
			fileObject.filePath = fileUrl;
			Bitmap thumb = NBSBitmapFactoryInstrumentation.decodeResource(activity.getResources(), R.drawable.ic_launcher);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = fileObject;
			msg.thumbData = getThumbBitmap(thumb);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("file");  //transaction字段用于唯一标识一个请求
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}
	}

}
