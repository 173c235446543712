/*
 * Reads an HTTP response body as UTF-8 text. When Constants.HttpVersion is not 1 and the body is a
 * JSON object holding "r", it replaces the body with VerifyUtil.decryptHttp of that value. Before
 * the status decides between sendSuccessMessage and sendFailureMessage, it may copy the body to
 * disk on a background thread. That copy goes into the app-private "cachehttp" directory, in a
 * file named by Utils.encodeMD5String of requestUrl. getCache later reads the same file, so the
 * write and the read meet only through requestUrl. parseFailOverServerData separately maps a
 * result's data.server tcp/http addresses into a ConfigInfoBean.
 */
package com.evrovan.teemo.r1.bean.social.httptmp.http;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.bean.social.bean.ConfigInfoBean;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.utils.Utils;
import com.evrovan.teemo.r1.utils.VerifyUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class JsonPackHttpResPonseHandler extends JsonHttpResponseHandler {
    private final String TAG = JsonPackHttpResPonseHandler.class.getSimpleName();

    private Context context;
    /**
     * Cache key for both writing and reading: its MD5 name picks the file under CACHE_ROOT.
     */
    private String requestUrl;
    /**
     * When false, no cache file is written, but getCache can still read a file left by an earlier
     * write.
     */
    private boolean ifCache = false;
    private static final String CACHE_ROOT = "cachehttp";

    public JsonPackHttpResPonseHandler(Context context, String url, boolean ifCache) {
        this.context = context;
        this.requestUrl = url;
        this.ifCache = ifCache;
    }

    /**
     * 重写时，可自定义处理返回字符串的方式和逻辑
     *
     * @param response
     */
    @Override
    void sendResponseMessage(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        String responseBody = null;
        try {
            final HttpEntity temp = response.getEntity();
            if (temp != null) {
                // Buffers the whole entity in memory so it can be decoded to a string in one pass.
                final HttpEntity entity = new BufferedHttpEntity(temp);
                responseBody = EntityUtils.toString(entity, "UTF-8");

                if(!Utils.isEmpty(responseBody));

                // Decryption is attempted only when the configured version is not 1; at version 1
                // the body passes through unchanged.
                if(Constants.HttpVersion != 1){
                    if(!Utils.isEmpty(responseBody)){
                        try {
                            // A body that is not a JSON object throws JSONException, which is
                            // caught below, so the raw text is kept.
                            JSONObject response2 = new JSONObject(responseBody);
                            if(response2.has("r")){
                                //加密返回
                                String content = response2.getString("r");
                                // The encrypted field's decrypted text becomes the body for
                                // logging, caching and the callbacks.
                                responseBody = VerifyUtil.decryptHttp(content);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                final StatusLine status2 = status;
                if (!Utils.isEmpty(responseBody)) {
                    Log.e(TAG, "response code===" + status2.getStatusCode() + ",response content 解密后 ===" + responseBody.toString());
                }
                // Captured as a final array so the anonymous thread below can use it after this
                // method returns.
                final byte[] bytes = responseBody.getBytes("UTF-8");

                if (ifCache) {
                    // 缓存返回结果 ...
                    new Thread() {
                        @Override
                        public void run() {
                            // requestUrl is read when the thread runs, so a setUrl call in between
                            // changes which file is written.
                            writeContentToCache(requestUrl, bytes);
                        }
                    }.start();
                }


            }
        } catch (IOException e) {
            // A read error ends handling here with a single failure callback.
            sendFailureMessage(e, (String) null);
            return;
        }

        // Any status of 300 or above goes to the failure path with the body attached; when the
        // entity was null, responseBody is null here.
        if (status.getStatusCode() >= 300) {
            sendFailureMessage(new HttpResponseException(status.getStatusCode(),
                    status.getReasonPhrase()), responseBody);
        } else {
            sendSuccessMessage(status.getStatusCode(), responseBody);
        }
    }

    @Override
    public void setUrl(String url) {
        // Changes the cache key used by later writes and by getCache.
        requestUrl = url;
    }

    @Override
    public void onSuccess(JSONObject response) {
    }

    /**
     * Both JSON failure overloads reduce to the single-argument onFailure, which does nothing
     * here.
     */
    @Override
    public void onFailure(Throwable e, JSONObject errorResponse) {
        onFailure(e);
    }

    @Override
    public void onFailure(Throwable e, JSONArray errorResponse) {
        onFailure(e);
    }

    @Override
    public void onFailure(Throwable error) {

    }

    @Override
    public void onCache() {
    }

    /**
     * Returns null when "code" is not 200; a missing "code" throws JSONException to the caller.
     * Missing keys are skipped, and a nested JSONException is caught, so a partly filled bean is
     * returned. Example: {"code":200,"data":{"server":{"tcp":{"ip":"a","port":"1"}}}} sets tcp ip
     * "a" and port "1" and leaves the http fields unset.
     */
    public ConfigInfoBean parseFailOverServerData(JSONObject response) throws JSONException {
        ConfigInfoBean cib = new ConfigInfoBean();
        if (response.getInt("code") == 200) {
            try {
                if (response.has("data")) {
                    JSONObject data = response.getJSONObject("data");
                    if (data.has("server")) {
                        JSONObject server = data.getJSONObject("server");
                        if (server.has("tcp")) {
                            JSONObject tcp = server.getJSONObject("tcp");
                            if (tcp.has("ip")) {
                                cib.setTcp_ip(tcp.getString("ip"));
                            }

                            if (tcp.has("port")) {
                                cib.setTcp_port(tcp.getString("port"));
                            }
                        }

                        if (server.has("http")) {
                            // The variable is named tcp but holds the "http" object.
                            JSONObject tcp = server.getJSONObject("http");
                            if (tcp.has("ip")) {
                                cib.setHttp_ip(tcp.getString("ip"));
                            }

                            if (tcp.has("port")) {
                                cib.setHttp_port(tcp.getString("port"));
                            }
                        }
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            cib = null;
        }


        return cib;
    }

    /**
     * Returns null when requestUrl is empty or no file can be opened; a read error also leaves the
     * result null.
     */
    public String getCache() {
        String resutlt = null;
        InputStream is = getISFromCache();
        if (is == null) {
            return null;
        }
        try {
            byte[] s = inputStream2Bytes(is);
            resutlt = new String(s, "UTF-8");
        } catch (IOException e1) {

        }
        return resutlt;
    }

    /**
     * Returns the file's absolute path, or null when the URL or content is empty or the write
     * throws.
     */
    private String writeContentToCache(String url, byte[] content) {
        String filePath = null;
        if (!Utils.isEmpty(url) && content != null && content.length != 0) {
            InputStream is = new ByteArrayInputStream(content);
            BufferedInputStream bis = new BufferedInputStream(is);
            BufferedOutputStream bos = null;

            try {
                // 缓存文件
                // cachehttp
                File cachedir = context.getDir(CACHE_ROOT, Context.MODE_PRIVATE);
                String name = Utils.encodeMD5String(url);
                File file = new File(cachedir, name);

                if (file.exists()) {
                    // Any earlier file for the same URL is removed first, so the new body replaces
                    // it instead of adding to it.
                    file.delete(); // 先删除
                }
                bos = new BufferedOutputStream(new FileOutputStream(file));
                // Copies in 1024-byte chunks until read returns -1.
                byte[] readContent = new byte[1024];
                int size = -1;
                while ((size = bis.read(readContent)) != -1) {
                    bos.write(readContent, 0, size);
                }

                filePath = file.getAbsolutePath();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Closes the streams in the finally block so they are released even when the write
                // failed.
                try {
                    is.close();
                    bis.close();
                    if (bos != null)
                        bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return filePath;
    }

    /**
     * FileNotFoundException for a missing cache file is swallowed, which leaves bis null for
     * getCache to test.
     */
    private InputStream getISFromCache() {
        BufferedInputStream bis = null;
        if (!Utils.isEmpty(requestUrl)) {
            // path:cachehttp
            File cachedir = context.getDir(CACHE_ROOT, Context.MODE_PRIVATE);
            String name = Utils.encodeMD5String(requestUrl);
            File file = new File(cachedir, name);
            try {
                bis = new BufferedInputStream(new FileInputStream(file));
            } catch (Exception e) {

            }
        }

        return bis;
    }

    /**
     * Reads one byte at a time until -1 and returns everything read; the caller's stream is not
     * closed here.
     */
    private static byte[] inputStream2Bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int data = -1;
        while ((data = in.read()) != -1) {
            out.write(data);
        }
        out.close();
        return out.toByteArray();
    }
}
