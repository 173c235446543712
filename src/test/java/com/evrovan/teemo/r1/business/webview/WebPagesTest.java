/*
 * Checks two screens. WebviewActivity loads the URL from its intent and shows its title, user
 * agent and JavaScript bridge. DiagnosticInfoActivity lists a zip of the log directory that can be
 * shared to WeChat. The WeChat classes expose wxAppInstalled and lastRequest as static fields,
 * which the test sets and reads in place of a real app.
 */
package com.evrovan.teemo.r1.business.webview;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.business.diagnostic.DiagnosticInfoActivity;
import com.evrovan.teemo.r1.log.R1LogConfig;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void opensItsUrlWithTitleAndTheAppsUserAgent() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("title", "FAQ").putExtra("url", "faq.example/r1.html");
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, open).setup().get();

        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("http://faq.example/r1.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("FAQ", ((TextView) page.findViewById(R.id.activity_base_title_tv)).getText().toString());
        // The app's user agent ends with teemoandroid.
        assertTrue(web.getSettings().getUserAgentString().endsWith("teemoandroid"));
        // A JavaScript interface named local_obj is registered on the web view.
        assertNotNull(shadowOf(web).getJavascriptInterface("local_obj"));
    }

    @Test
    public void diagnosticsZipTheLogsAndShareThemToWechat() throws Exception {
        // The log directory and a log file must exist before the activity is set up, because the
        // list is read right after setup.
        new File(R1LogConfig.logPath).mkdirs();
        FileWriter log = new FileWriter(new File(R1LogConfig.logPath, "r1.log"));
        log.write("a log line");
        log.close();
        DiagnosticInfoActivity page = Robolectric.buildActivity(DiagnosticInfoActivity.class).setup().get();

        ListView list = (ListView) page.findViewById(R.id.listview_log);
        // The first list item is the zip file, and it holds the log under its file name r1.log.
        File zip = (File) list.getAdapter().getItem(0);
        ZipFile entries = new ZipFile(zip);
        assertNotNull(entries.getEntry("r1.log"));
        entries.close();
        // Claims WeChat is installed, so the share click goes on to send a request.
        WXAPIFactory.wxAppInstalled = true;
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_wxshare).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        // The request's file object points at the zip's absolute path.
        assertEquals(zip.getAbsolutePath(), ((WXFileObject) req.message.mediaObject).filePath);
    }
}
