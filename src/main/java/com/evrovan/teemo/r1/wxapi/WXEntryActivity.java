/*
 * Passes WeChat SDK callbacks to the passport SDK's WXEntryActivity, and while Constants.shareType
 * is 0 or 2 it first handles a share result: success sets Constants.shareFlag and posts
 * WXShareSuccess on the RxBus, then the shared bitmap is cleared, shareType is reset to 100 and a
 * toast is shown unless the result is silent.
 */
package com.evrovan.teemo.r1.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bean.sharevoice.WXShareSuccess;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.utils.ShareUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXEntryActivity extends com.evrovan.passportsdk.activity.WXEntryActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
	}

	public void onReq(BaseReq req) {
		super.onReq(req);
	}

    public void onResp(BaseResp resp) {
		// Any other shareType skips this block and goes straight to the superclass.
		if(Constants.shareType==0 || Constants.shareType==2){
			int result;
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					Constants.shareFlag=true;
					result = R.string.errcode_success;
					RxBus.getDefault().post(new WXShareSuccess());
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					// R.string.nullstr marks a silent result, so cancel and unknown codes show no
					// toast.
					result = R.string.nullstr;
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					result = R.string.errcode_deny;
					break;
				default:
					result = R.string.nullstr;
					break;
			}
			ShareUtil.getInstance().clearBitmap();
			// Setting 100 makes a repeated callback for the same share skip this block.
			Constants.shareType=100;
			if(result!=R.string.nullstr){
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			}
		}
		// The superclass always receives the response, whether or not it was handled above.
		super.onResp(resp);
	}

}
