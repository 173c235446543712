/*
 * Fetches timeline feed pages and replaces a family's banner picture through the default
 * RequestService. The banner update serializes one image's four photo URLs and its size into a
 * JSON array string sent as a form field, along with the app version code and a millisecond
 * timestamp.
 */
package com.evrovan.teemo.r1.datasource.source.remote;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemResult;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

@NBSInstrumented
public class FamilyAlbumRemoteSource {

    /**
     * Numeric arguments are sent as decimal strings; direction and type are passed through without
     * checks.
     */
    public Observable<HttpResult<FeedItemResult>> getFeed(long time, int direction,int type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("direction", "" + direction);
        params.put("time", "" + time);
        params.put("token", LoginRepository.getInstance().getToken());
        params.put("type",""+type);
        return getFeedsService().getTimeLineData(params);
    }

    /**
     * JSON keys for the four photo sizes, read by index in this order: tiny, small, large,
     * original.
     */
    private static String[] iconSize = {"tiny","small","large","original"};

    public Observable<HttpResult<String>> updateBannerPicture(String familyId, FeedItemBean.Imgs img) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("family_id",familyId);

        params.put("token",LoginRepository.getInstance().getToken());

        // Builds a one-element array shaped like
        // [{"photos":{"tiny":..,"small":..,"large":..,"original":..},"width":w,"height":h}].
        JSONArray contentArr = new JSONArray();
        JSONObject imgsJson = new JSONObject();
        try {
            JSONObject iconJson = new JSONObject();
            iconJson.put(iconSize[0],img.photos.tiny);
            iconJson.put(iconSize[1],img.photos.small);
            iconJson.put(iconSize[2],img.photos.large);
            iconJson.put(iconSize[3],img.photos.original);
            imgsJson.put("photos",iconJson);
            imgsJson.put("width",img.width);
            imgsJson.put("height",img.height);
            contentArr.put(0,imgsJson);
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked from this method itself, so it surfaces to the
            // caller directly instead of through the Observable.
            throw new RuntimeException(e);
        }

        params.put("img",contentArr.toString());
        params.put("app_version", "" + Utils.getVersionCode());
        // The timestamp is taken when the request is built, not when it is subscribed.
        params.put("stamp",String.valueOf(System.currentTimeMillis()));
        return getFeedsService().updateBannarPicture(params);

    }

    /**
     * Static, so the service can be reached without an instance of this class.
     */
    public static RequestService getFeedsService() {
        return HttpManager.getDefaultInstance().getDefaultService();
    }
}
