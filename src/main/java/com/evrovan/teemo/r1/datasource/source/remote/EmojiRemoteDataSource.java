/*
 * Fetches emoji package details and single emoji details from the server, tagging each request
 * with the login token and the R1APP device type value. Both methods unwrap the HttpResult
 * envelope and emit only its data, which may be null.
 */
package com.evrovan.teemo.r1.datasource.source.remote;

import com.evrovan.teemo.r1.bean.datasource.EmojiBean;
import com.evrovan.teemo.r1.bean.datasource.EmojiPackageBean;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class EmojiRemoteDataSource {
    private static final String TAG = "EmojiRemoteDataSource";

    public Observable<EmojiPackageBean> getEmojiPackBean(EmojiPackageBean emojiPackageBean) {
        Map<String,String> params = new HashMap<>();
        params.put("token",LoginRepository.getInstance().getToken());
        // The enum's value is turned into a string because the parameter map holds only strings.
        params.put("device_type",""+ Constants.ProductionVersionType.R1APP.getValue());
        params.put("package",""+emojiPackageBean.getPackage_id());
        // The version key is sent only when it is positive: a package with version 3 sends "3",
        // while version 0 leaves the key out entirely.
        if(emojiPackageBean.getVersion() > 0){
            params.put("version",""+emojiPackageBean.getVersion());
        }
        return getRequestService().getEmojiInfo(params).map(new Func1<HttpResult<EmojiPackageBean>, EmojiPackageBean>() {
            @Override
            public EmojiPackageBean call(HttpResult<EmojiPackageBean> emojiPackageBeanHttpResult) {
                return emojiPackageBeanHttpResult.getData();
            }
        });
    }

    public RequestService getRequestService(){
        return HttpManager.getDefaultInstance().getDefaultService();
    }

    public Observable<EmojiBean> getEmojiInfo(String emojiId) {
        Map<String,String> params = new HashMap<>();
        params.put("token",LoginRepository.getInstance().getToken());
        params.put("device_type",""+ Constants.ProductionVersionType.R1APP.getValue());
        // Same token and device type as the package request, plus the id of one emoji.
        params.put("id",emojiId);
        return getRequestService().getEmoji(params).map(new Func1<HttpResult<EmojiBean>, EmojiBean>() {
            @Override
            public EmojiBean call(HttpResult<EmojiBean> emojiBeanHttpResult) {
                return emojiBeanHttpResult.getData();
            }
        });
    }
}
