/*
 * Checks sharing album feeds to WeChat and Weibo: two feeds are posted, the album is opened, and
 * each feed is shared through the share dialog in its more menu. The SDK classes expose static
 * fields (an installed or supported flag and the last request sent). The test sets the flags and
 * clears the last request before a share, so that waiting for a non-null request sees only the new
 * one. A feed is expected to go out either as an image or as a web page that carries the feed's
 * share_url.
 */
package com.evrovan.teemo.r1.business.home.familyalbum;

import android.widget.ListView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.view.FeedDataView;
import com.evrovan.teemo.r1.wxapi.WeiboShareActivity;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AlbumTestBase {

    @Test
    public void feedsAreSharedToWeChatAndToWeibo() throws Exception {
        loginInFamily("13900000041");
        postFeed("beach", 1000);
        // The second feed has two photos; its share_url is kept to compare with what is sent as a
        // web page.
        String shareUrl = post(LoginRepository.getInstance().getToken(), "party", 2000,
                "[{\"photos\":{\"small\":\"s\"}},{\"photos\":{\"small\":\"t\"}}]").share_url;
        WXAPIFactory.wxAppInstalled = true;
        WXAPIFactory.lastRequest = null;
        WeiboShareSDK.weiboAppSupportAPI = true;
        WeiboShareSDK.lastRequest = null;
        HomeActivity home = openAlbum();
        ListView list = (ListView) home.findViewById(R.id.lv_list);
        waitFor(() -> shownDescs(list).contains("beach") && shownDescs(list).contains("party"));

        // Sharing to a WeChat friend sends beach as an image in the session scene.
        share(list, "beach", R.id.wxhylayout);
        waitFor(() -> WXAPIFactory.lastRequest != null);
        SendMessageToWX.Req wx = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        assertEquals(SendMessageToWX.Req.WXSceneSession, wx.scene);
        assertTrue(wx.message.mediaObject instanceof WXImageObject);

        WXAPIFactory.lastRequest = null;
        // Sharing party to the timeline sends a web page whose url is the feed's share_url.
        share(list, "party", R.id.wxpyqlayout);
        waitFor(() -> WXAPIFactory.lastRequest != null);
        wx = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, wx.scene);
        assertEquals(shareUrl, ((WXWebpageObject) wx.message.mediaObject).webpageUrl);

        share(list, "beach", R.id.sinabloglayout);
        // Weibo sharing starts WeiboShareActivity, and building that activity from the started
        // intent is what hands the request to the SDK.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Robolectric.buildActivity(WeiboShareActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        assertTrue(WeiboShareSDK.lastRequest.multiMessage.imageObject != null);

        WeiboShareSDK.lastRequest = null;
        share(list, "party", R.id.sinabloglayout);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Robolectric.buildActivity(WeiboShareActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        assertEquals(shareUrl, ((WebpageObject) WeiboShareSDK.lastRequest.multiMessage.mediaObject).actionUrl);
    }

    private static void share(ListView list, String feed, int target) {
        // The popup is posted to the main looper, so that looper is idled before the latest popup
        // window is read.
        row(list, FeedDataView.TagImageView.class, feed).findViewById(R.id.feed_more_btn).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.feed_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(target).performClick();
    }
}
