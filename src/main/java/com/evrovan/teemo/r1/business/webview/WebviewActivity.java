/*
 * Hosts a web page inside the app, with a title bar, back handling and a share sheet. The
 * launching intent supplies the URL, title and jump type, and query flags in the URL pick the
 * layout mode and which share targets appear. After each page load, injected script calls back
 * into a JavaScript bridge that refreshes the title through a main-thread Handler. Back presses
 * walk the WebView history before finishing. Sharing and "open in browser" always use webUrl,
 * which tracks the last page that finished loading.
 */
package com.evrovan.teemo.r1.business.webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.custom.webview.WebViewSafe;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.NetUtils;
import com.evrovan.teemo.r1.utils.PhoneUtils;
import com.evrovan.teemo.r1.utils.ShareUtil;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.Utils;
import com.evrovan.teemo.r1.wxapi.WeiboShareActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Method;

/**
 * Handles clicks for the title-bar buttons; the share dialog's rows use their own listeners.
 */
public class WebviewActivity extends BaseActivity implements View.OnClickListener{

	private final static String TAG = WebviewActivity.class.getSimpleName();
	private WebViewSafe webView;
	/**
	 * The full-screen video view currently attached to the decor view, or null when none is shown.
	 */
	private View myView = null;
	private RelativeLayout rl_nav;
	private TextView tv_title;
	/**
	 * Replaced in onPageFinished, so refresh, share and browser actions act on the page last
	 * loaded, not the one first passed in.
	 */
	private String webUrl;
	/**
	 * Display copy of the page title, kept short; originalTitle holds the full text used for
	 * sharing.
	 */
	private String title;
	private String originalTitle;
	private ImageView iv_back;
	private ImageView iv_more;

	/**
	 * Filled by the page through getData; here it is only logged.
	 */
	private String skipStatusStr = "";
	private ImageView iv_btn_left;
	private ImageView iv_btn_right;
	private IWXAPI api;
	private Handler mHandler;
	/**
	 * Read from the "_sh" query parameter; only 1 makes the WeChat and Weibo rows visible in the
	 * share dialog.
	 */
	private int share;
	/**
	 * Read from the "_fr" query parameter; it defaults to 1 (title bar shown), and 0 switches to
	 * the floating back and more icons.
	 */
	private int fragment = 1;
	private WebChromeClient.CustomViewCallback myCallBack = null;
	private boolean isOnPause = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// initData must run before setupView, which reads webUrl, fragment and title.
		initData();
		initView();
		regToWx();
		setupView();
	}

	private void initData(){

		Intent intent = getIntent();
		if (intent != null){
			title = intent.getStringExtra("title");
			originalTitle = title;
			// Cut with StringUtils.subString at 10 for the title bar, while originalTitle keeps
			// the untouched value.
			title = StringUtils.subString(title,10);
			webUrl = intent.getStringExtra("url");
			jumpType = intent.getIntExtra("JumpType", -1);
			if (!Utils.isEmpty(webUrl) && !webUrl.startsWith("http")) {
				webUrl = "http://" + webUrl;
			}
			Uri mUri = Uri.parse(webUrl);
			// The contains check skips parsing when the key is absent. The value must be an
			// integer, since parseInt throws on other text; e.g. "?_sh=1&_fr=0" gives share=1 and
			// fragment=0.
			if (webUrl.contains("_sh") && !Utils.isEmpty(mUri.getQueryParameter("_sh"))) {
				share = Integer.parseInt(mUri.getQueryParameter("_sh"));
			}
			if (webUrl.contains("_fr") && !Utils.isEmpty(mUri.getQueryParameter("_fr"))) {
				fragment = Integer.parseInt(mUri.getQueryParameter("_fr"));
			}
		}

	}

	private void initView(){
		webView = (WebViewSafe) findViewById(R.id.webview);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		iv_btn_left = (ImageView) findViewById(R.id.activity_base_title_left_iv);
		tv_title = (TextView) findViewById(R.id.activity_base_title_tv);
		iv_btn_right = (ImageView) findViewById(R.id.activity_base_title_right_iv);
	}

	private void regToWx(){
		api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
	}

	public void showTitleBar(boolean bShow) {
		if (bShow)
			rl_nav.setVisibility(View.VISIBLE);
		else
			rl_nav.setVisibility(View.GONE);
	}

	private int jumpType;
	@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak", "ResourceAsColor" })
	private void setupView() {
		
		
		tv_title.setText(title);
		iv_btn_left.setImageResource(R.drawable.inital_back);
		iv_btn_right.setImageResource(R.drawable.btn_more);
		iv_btn_left.setOnClickListener(this);
		iv_btn_right.setOnClickListener(this);
		// fragment 0 hides the whole nav bar and shows the standalone back and more controls; any
		// other value does the reverse.
		if (fragment == 0) {
			showTitleBar(false);
			iv_back.setVisibility(View.VISIBLE);
			findViewById(R.id.tv_back).setVisibility(View.VISIBLE);
			iv_more.setVisibility(View.VISIBLE);
		} else {
			showTitleBar(true);
			iv_back.setVisibility(View.GONE);
			findViewById(R.id.tv_back).setVisibility(View.GONE);
			iv_more.setVisibility(View.GONE);
		}
		// Pages whose URL contains "awaken" never get the more icon, whatever the mode.
		if (webUrl.contains("awaken")) {
			iv_more.setVisibility(View.GONE);
		}
		String userAgentStr = webView.getSettings().getUserAgentString();
		// Appends the marker with no separator, so pages can recognise they run inside this app.
		webView.getSettings().setUserAgentString(userAgentStr + "teemoandroid");
		LogUtil.d(TAG, "userAgentStr:" + userAgentStr + "teemoandroid");
		PhoneUtils.enableWebViewMixedContentMode(webView);
		if (jumpType == 1) {
		}
		LogUtils.d(TAG, " webUrl ===" + webUrl);
		webView.setWebViewClient(new WebViewClient() {
			// Injects two calls into the "local_obj" bridge. If the page has no element with id
			// "timourl", that script throws and getData is not called. The title set here may
			// still be the old one, because the bridge replies asynchronously and updates it later
			// through mHandler.
			public void onPageFinished(WebView view, String url) {
				LogUtil.e(TAG, "onPageFinished----" + url + "\n skipStatusStr====" + skipStatusStr);
				view.loadUrl("javascript:window.local_obj.getData(document.getElementById('timourl').getAttribute('data'));");
				view.loadUrl("javascript:window.local_obj.getTitle(document.title);");
				LogUtil.d(TAG, "调用 javascript 代码 : getData（） 和 getTitle()，来更新标题和skipStatusStr");
				tv_title.setText(WebviewActivity.this.title);
				webUrl = url;
			}

			// Every navigation, links included, is loaded in this same WebView. Returning true
			// stops the system from handing the URL to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.d(TAG, "shouldOverrideUrlLoading----" + url + "\n skipStatusStr====" + skipStatusStr);
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtils.d(TAG, "onPageStarted----" + url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				LogUtils.d(TAG, "onReceivedSslError----" + error);
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogUtils.d(TAG, "onReceivedError,errorCode:" + errorCode + ",description:" + description + ",failingUrl:" + failingUrl);
				// Replaces the transparent background set below so an error page is drawn on
				// white.
				webView.setBackgroundColor(Color.WHITE);
			}
		});
		webView.setBackgroundColor(getResources().getColor(R.color.transparent));
		webView.loadUrl(webUrl);
		WebSettings settings = webView.getSettings();

		webView.setDownloadListener(new WebViewDownLoadListener());
		settings.setUseWideViewPort(true);

		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);

		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		// JavaScript must be on for the onPageFinished injection and the bridge to work.
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		settings.setSaveFormData(true);
		settings.setAllowFileAccess(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		// The name must match "window.local_obj" in the script injected from onPageFinished.
		webView.addJavascriptInterface(new InJavaScriptLocalObj(),"local_obj");
		webView.setWebChromeClient(new MyChromeClient(){

		});
		CookieManager.getInstance().setAcceptCookie(true);
		webView.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				// Only the key-down half of a back press is acted on, so one press triggers back()
				// once from this listener.
				if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
				{
					return back();
				}
				return false;
			}
		});


		
		// Created on the main thread, so handleMessage can touch tv_title. The bridge methods run
		// on a WebView background thread and post here instead of touching views themselves.
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				tv_title.setText(WebviewActivity.this.title);
			}
		};
	}
	/**
	 * Calls the WebView's onResume through reflection only after a pause was flagged. resumeTimers
	 * then restarts JavaScript timers. Any exception, including a null webView, is caught and
	 * printed.
	 */
	protected void onResume() {
		super.onResume();
		try {
			if (isOnPause) {
				if (webView != null) {
					Method on = webView.getClass()
							.getMethod("onResume");
					on.invoke(webView, (Object[]) null);
				}
				isOnPause = false;
			}
			webView.resumeTimers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Goes back in page history only when there is both network and history. Otherwise it
	 * finishes, returning RESULT_OK with an empty intent when jumpType is 2. It always returns
	 * true, so every caller treats the back press as consumed.
	 */
	private boolean back() {
		if (NetUtils.hasNet() && webView.canGoBack()) {
			webView.goBack();
		} else {
			if (jumpType == 2) {
				Intent data = new Intent();
				setResult(RESULT_OK, data);
			}
			finish();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_base_title_left_iv:
				back();
				break;
			case R.id.iv_back:
				back();
				break;
			case R.id.iv_more:
				showShareDialog("H5SHARE", api);
				break;
			case R.id.activity_base_title_right_iv:
				// With jumpType 1 the right title button reloads the page; otherwise it opens the
				// share sheet.
				if (jumpType == 1) {
					refreshView();
				}else {
					showShareDialog("H5SHARE", api);
				}
				break;
		}
	}

	private void refreshView() {
		webView.loadUrl(webUrl);
	}

	/**
	 * 分享的弹出框
	 */
	public void showShareDialog(final String page, final IWXAPI api) {
		// show() comes first so the custom layout set on the window below replaces the dialog's
		// default content instead of being overwritten by it.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();

		Window window = dlg.getWindow();

		// 设置窗口的内容页面
		window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.sharechoicepopup);
		window.setGravity(Gravity.BOTTOM);

		TextView titleBar = (TextView) window.findViewById(R.id.title);
		titleBar.setVisibility(View.GONE);

		RelativeLayout wxpengyouquan = (RelativeLayout) window.findViewById(R.id.wxpyqlayout);
		wxpengyouquan.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分享到朋友圈
				if (api.isWXAppInstalled()) {
					// Constants.shareType is a static shared field. It is set to 2 here (0 for
					// friends, 1 for Weibo) before being passed on, and is left holding the last
					// choice.
					Constants.shareType = 2;
					ShareUtil.getInstance().shareUrltoWX(WebviewActivity.this,api,
							Constants.shareType,originalTitle,
							originalTitle, webUrl);
				} else {
					Toast.makeText(WebviewActivity.this, R.string.noinstalledweixin, Toast.LENGTH_SHORT).show();
				}
				dlg.cancel();
			}

		});
		RelativeLayout wxhaoyou = (RelativeLayout) window.findViewById(R.id.wxhylayout);
		wxhaoyou.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分享到微信好友
				if (api.isWXAppInstalled()) {
					Constants.shareType = 0;
					ShareUtil.getInstance().shareUrltoWX(WebviewActivity.this,api,
							Constants.shareType,originalTitle,
							originalTitle, webUrl);
				} else {
					Toast.makeText(WebviewActivity.this, R.string.noinstalledweixin, Toast.LENGTH_SHORT).show();
				}
				dlg.cancel();
			}

		});

		RelativeLayout delaccountlayout = (RelativeLayout) window.findViewById(R.id.sinabloglayout);
		// Weibo sharing goes through WeiboShareActivity, with the current URL and the full title
		// as both title and description.
		delaccountlayout.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Constants.shareType = 1;
				Intent intent = new Intent();
				intent.setClass(WebviewActivity.this, WeiboShareActivity.class);
				intent.putExtra("type",Constants.shareType);
				intent.putExtra("from_share",1);
				intent.putExtra("url", webUrl);
				intent.putExtra("title",originalTitle);
				intent.putExtra("desc",originalTitle);
				startActivity(intent);
				dlg.cancel();
			}

		});
		// Unless share is 1, only the browser and cancel rows remain usable.
		if (share == 1) {
			wxpengyouquan.setVisibility(View.VISIBLE);
			wxhaoyou.setVisibility(View.VISIBLE);
			delaccountlayout.setVisibility(View.VISIBLE);
		}else {
			wxpengyouquan.setVisibility(View.GONE);
			wxhaoyou.setVisibility(View.GONE);
			delaccountlayout.setVisibility(View.GONE);
		}
		

		RelativeLayout browserlayout = (RelativeLayout) window.findViewById(R.id.browserlayout);
		browserlayout.setVisibility(View.VISIBLE);
		browserlayout.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openBrower();
				dlg.cancel();
			}

		});

		RelativeLayout cancel = (RelativeLayout) window.findViewById(R.id.cancellayout);
		cancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});

		RelativeLayout del = (RelativeLayout) window.findViewById(R.id.dellayout);
		del.setVisibility(View.GONE);
	}

	/**
	 * Opens the current page in an external app through ACTION_VIEW. Without network it only shows
	 * a toast. If no app handles the URI, the ActivityNotFoundException is logged.
	 */
	private void openBrower() {
		try{
			if(NetUtils.hasNet()){
				Uri uri = Uri.parse(webUrl);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}else{
				Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}catch(ActivityNotFoundException e){
			LogUtils.e(TAG,e.getMessage(),e);
		}
	}

	@Override
	public void onBackPressed() {
		// back() always returns true, so super.onBackPressed is never reached and back() itself
		// decides whether to finish.
		if (!back()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is hidden and destroyed, then nulled, so later callbacks such as onResume find
		// no live WebView.
		if (webView != null) {
			if (webView.getSettings() != null) {
				webView.getSettings().setBuiltInZoomControls(true);
			}
			webView.setVisibility(View.GONE);
			webView.destroy();
			webView = null;
		}

		isOnPause = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends every back key event to back(), consuming it even when the key listener has
		// already handled it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return back();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 与JS交互时用到的方法，在JS里直接调用的
	 * 
	 */
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void getTitle(final String title) {

			// Stores the full title, then shortens the display copy. For example, "ABCDEFGHIJKL"
			// (12 chars) becomes "ABCDEFGHIJ...", while a 10-char title stays as is. The empty
			// message makes mHandler copy it to tv_title on the main thread.
			WebviewActivity.this.title = title;
			WebviewActivity.this.originalTitle = WebviewActivity.this.title;
			if (!Utils.isEmpty(WebviewActivity.this.title) && WebviewActivity.this.title.length() > 10) { 
				WebviewActivity.this.title = WebviewActivity.this.title.substring(0,10) + "...";
			}
			mHandler.sendEmptyMessage(0);
		}

		@JavascriptInterface
		public void getData(String data) {
			LogUtils.d(TAG, "[InJavaScriptLocalObj]getData----" + data);
			skipStatusStr = data;
		}
	}
	
	/**
	 * 页面的下载监听
	 * 
	 */
	private class WebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not saved in-app; the URL is passed to whatever app handles
			// ACTION_VIEW for it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * 处理全屏视频和控制台日志的chromeClient
	 * 
	 */
	public class MyChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			LogUtil.e(TAG, "---------onShowCustomView");
			// When a custom view is already showing, the new one is refused at once through its
			// callback, so at most one full-screen view exists.
			if (myView != null) {
				callback.onCustomViewHidden();
			} else {
				// Full width and wrap height, centered, laid over the whole window through the
				// decor view.
				RelativeLayout.LayoutParams layoutParams = 
						new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				view.setLayoutParams(layoutParams);
				((ViewGroup) getWindow().getDecorView()).addView(view);
				myView = view;
				myCallBack = callback;
			}
		}

		@Override
		public void onHideCustomView() {
			LogUtil.e(TAG, "---------onHideCustomView");
			// myCallBack is set together with myView in onShowCustomView, so it is non-null
			// whenever this branch runs.
			if (myView != null) {
				((ViewGroup) getWindow().getDecorView()).removeView(myView);
				myView = null;
				myCallBack.onCustomViewHidden();
			}
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Page console output is written to the log with its source and line, then passed to
			// the default handling.
			LogUtil.e(TAG, consoleMessage.message() + "********at********" + consoleMessage.sourceId() + "-----:---------" + consoleMessage.lineNumber());
			if (consoleMessage.message().equals("retimer")) {
			}
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public View getVideoLoadingProgressView() {
			LogUtil.e(TAG, "-------------getVideoLoadingProgressView");
			return super.getVideoLoadingProgressView();
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			LogUtil.e(TAG, "--------------onGeolocationPermissionsShowPrompt");
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

	}

}
