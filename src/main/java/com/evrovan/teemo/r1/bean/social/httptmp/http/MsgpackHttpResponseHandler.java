/*
 * Reads an HTTP response body as UTF-8 text and, when ifCache is set, writes it to disk on a
 * background thread. A status of 300 or more then goes to the failure callback and anything lower
 * to the success callback. Cache files sit in the app-private "cachehttp" directory, named by
 * Utils.encodeMD5String of requestUrl, and getCache reads that file back. The JSON pack handler
 * uses the same directory and naming, so handlers built with the same context and URL share one
 * cache file.
 */
package com.evrovan.teemo.r1.bean.social.httptmp.http;

import android.content.Context;

import com.evrovan.teemo.r1.utils.Utils;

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
import org.json.JSONObject;

public class MsgpackHttpResponseHandler extends JsonHttpResponseHandler {
    private Context context;
    /**
     * Names the cache file both for the background write and for getCache.
     */
    private String requestUrl;
    private boolean ifCache = false;
    private static final String CACHE_ROOT = "cachehttp";

    public MsgpackHttpResponseHandler(Context context,String url,boolean ifCache){
        this.context = context;
        this.requestUrl = url;
        this.ifCache = ifCache;
    }

    /**
     *
     * 方法是一个虚拟空间，提供给我们重写，处理返回的信息，结构，加解密等。
     * 重写时，可自定义处理返回字符串的方式和逻辑
     * @param response
     */
    @Override
    void sendResponseMessage(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        String responseBody = null;
        try {
            final HttpEntity temp = response.getEntity();
            if (temp != null) {

                // Buffers the entity so EntityUtils can read it fully into a string.
                final HttpEntity entity = new BufferedHttpEntity(temp);
                responseBody = EntityUtils.toString(entity, "UTF-8");

                // Made final so the anonymous thread can use the bytes after this method returns.
                final byte[] bytes = responseBody.getBytes("UTF-8");

                if(ifCache){
                    // 缓存返回结果 ...
                    new Thread(){
                        @Override
                        public void run() {
                            writeContentToCache(requestUrl, bytes);
                        };
                    }.start();
                }

            }
        } catch (IOException e) {
            sendFailureMessage(e, (String) null);
            return;
        }

        // Statuses of 300 and above fail with the body attached; responseBody is null when there
        // was no entity.
        if (status.getStatusCode() >= 300) {
            sendFailureMessage(new HttpResponseException(status.getStatusCode(),
                    status.getReasonPhrase()), responseBody);
        } else {
            sendSuccessMessage(status.getStatusCode(), responseBody);
        }
    }


    @Override
    public void onFailure(Throwable e, JSONObject errorResponse) {
        // Both JSON failure overloads reduce to the single-argument onFailure, which is empty
        // here.
        onFailure(e);
    }

    @Override
    public void onFailure(Throwable e, JSONArray errorResponse) {
        onFailure(e);
    }

    @Override
    public void onFailure(Throwable error) {

    }

    /**
     * Returns null when requestUrl is empty, no cache file exists, or reading fails.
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
        } catch(IOException e1){
        }
        return resutlt;
    }

    /**
     * Returns the written file's absolute path, or null for an empty URL, empty content or a
     * failed write.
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

                // The earlier file for this URL is deleted first, so the new body replaces it.
                if (file.exists()) {
                    file.delete(); // 先删除
                }
                bos = new BufferedOutputStream(new FileOutputStream(file));
                byte[] readContent = new byte[1024];
                int size = -1;
                while ((size = bis.read(readContent)) != -1) {
                    bos.write(readContent, 0, size);
                }

                filePath = file.getAbsolutePath();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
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
     * A missing file makes FileInputStream throw, which is swallowed here, so the null return
     * signals no cache.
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
     * Copies byte by byte until end of stream and leaves the input open.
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
