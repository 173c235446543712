/*
 * Fetches app-store data from the server for one user through the default RequestService,
 * attaching the current login token to every request. App categories are unwrapped from the
 * HttpResult envelope into a plain list, while the per-category app list is returned still inside
 * its envelope so callers can read its status and data themselves.
 */
package com.evrovan.teemo.r1.datasource.source.remote;

import com.evrovan.teemo.r1.bean.datasource.AppStoreTypes;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.business.devmanager.appstore.data.AppListHttpResult;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.http.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class AppStoreRemoteSource {

    public Observable<List<AppStoreTypes.AppType>> getAppStoreTypes(String userId) {
        Map<String,String> params = new HashMap<>();
        params.put("token",LoginRepository.getInstance().getToken());
        params.put("user_id",userId);
        return HttpManager.getDefaultInstance().getDefaultService().getAppStoreAppTypes(params)
                .map(new Func1<HttpResult<AppStoreTypes>, List<AppStoreTypes.AppType>>() {
                    @Override
                    public List<AppStoreTypes.AppType> call(HttpResult<AppStoreTypes> httpResult) {
                        // A new list is built for each response; missing data or a missing
                        // app_types field yields an empty list rather than null, so subscribers
                        // can iterate it without checks.
                        List<AppStoreTypes.AppType> appTypeList = new ArrayList<>();
                        AppStoreTypes appStoreTypes = httpResult.getData();
                        if(appStoreTypes != null && appStoreTypes.app_types != null){
                            appTypeList.addAll(appStoreTypes.app_types);
                        }
                        return appTypeList;
                    }
                });
    }


    public  Observable<HttpResult<AppListHttpResult>> getAppList4Type(String userId,String appTypeId) {
        Map<String,String> params = new HashMap<>();
        params.put("token",LoginRepository.getInstance().getToken());
        params.put("app_type_id",appTypeId);
        params.put("user_id",userId);
        // Requests a single page starting at index 0 with at most 100 entries; this method never
        // asks for later pages.
        params.put("index","0");
        params.put("page_size","100");
        return HttpManager.getDefaultInstance().getDefaultService().getAppList(params);
    }
}
