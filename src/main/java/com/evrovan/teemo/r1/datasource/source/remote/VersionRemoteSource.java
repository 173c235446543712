/*
 * Asks the server for the version record of one device: getTeemoVersion sends the token and a
 * per-device entry as a query map, then reduces the returned list to its first element.
 */
package com.evrovan.teemo.r1.datasource.source.remote;

import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.TeemoVersion;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class VersionRemoteSource {
    private static String TAG = VersionRemoteSource.class.getSimpleName();

    public VersionRemoteSource() {

    }

    public Observable<TeemoVersion> getTeemoVersion(String deviceId, long lastUpgrade) {
        String token = LoginRepository.getInstance().getToken();

        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        // The entry is keyed by the device id itself, with the last upgrade value as a string; for
        // example, device d1 with lastUpgrade 42 adds the pair d1=42 next to token.
        params.put(deviceId, String.valueOf(lastUpgrade));
        return getRequestService().getVersion(params)
                .map(new Func1<HttpResult<List<TeemoVersion>>, TeemoVersion>() {
                    @Override
                    public TeemoVersion call(HttpResult<List<TeemoVersion>> listHttpResult) {
                        // Only the first element is used; an empty list makes get(0) throw, and
                        // map delivers that exception to onError.
                        return listHttpResult.getData().get(0);
                    }
                });
    }

    public RequestService getRequestService() {
        return HttpManager.getDefaultInstance().getDefaultService();
    }
}
