/*
 * Asks the server for version information about a device, sending the device's current version. It
 * emits the first entry of the list the server returns.
 */
package com.evrovan.teemo.r1.data.source.remote;

import com.evrovan.teemo.r1.data.repository.LoginRepository;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;
import com.evrovan.teemo.r1.data.source.remote.data.TeemoVersion;
import com.evrovan.teemo.r1.data.source.remote.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class VersionRemoteSource {

    private static String TAG = VersionRemoteSource.class.getSimpleName();

    public Observable<TeemoVersion> getTeemoVersion(String deviceId, long currentVersion) {
        String token = LoginRepository.getInstance().getToken();
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        // the device id itself is the query key, its value the current version
        map.put(deviceId, String.valueOf(currentVersion));
        return getRequestService().getVersion(map).map(new Func1<HttpResult<List<TeemoVersion>>, TeemoVersion>() {
            @Override
            public TeemoVersion call(HttpResult<List<TeemoVersion>> listHttpResult) {
                // Only the first list entry is used. An empty or null list makes this throw inside
                // map, which RxJava delivers as onError.
                return listHttpResult.getData().get(0);
            }
        });
    }

    public RequestService getRequestService() {
        return HttpManager.getDefaultInstance().getDefaultService();
    }
}
