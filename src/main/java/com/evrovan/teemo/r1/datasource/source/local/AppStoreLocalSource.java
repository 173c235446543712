/*
 * Caches app-store data for the logged-in user on local storage through SerializeUtils: the
 * category list, and a separate app list for each category. Each getter builds a storage key from
 * the current user id (taken from LoginRepository), a caller-supplied fileName and a fixed suffix,
 * reads with the application context, and wraps the result in an Observable. Each saver builds the
 * same key and writes to it. A getter finds data only if the matching saver ran earlier with the
 * same fileName, and the same category id where one applies, while the same user was logged in.
 */
package com.evrovan.teemo.r1.datasource.source.local;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.AppStoreTypes;
import com.evrovan.teemo.r1.business.devmanager.appstore.data.AppListHttpResult;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.SerializeUtils;

import java.util.List;

import rx.Observable;

public class AppStoreLocalSource {
    public final static String TAG = AppStoreLocalSource.class.getSimpleName();

    //分类列表
    public static final String SAVE_NAME_APPTYPELIST = "APP_TYPE_LIST";

    //应用列表
    public static final String SAVE_NAME_APPLIST = "APP_LIST";


    /**
     * The key has no separators: user 42 with fileName "dev1" reads "42dev1APP_TYPE_LIST". When
     * readData yields null, Observable.just emits that null as its one item instead of completing
     * empty, so subscribers must null-check.
     */
    public Observable<List<AppStoreTypes.AppType>> getAppStoreTypes(String fileName) {
        SerializeUtils.Serialize<List<AppStoreTypes.AppType>> serializeAppStoreTypes = new SerializeUtils.Serialize<>();
        long loginId = LoginRepository.getInstance().getUserId();
        List<AppStoreTypes.AppType> appStoreTypes = serializeAppStoreTypes.readData(MyApplication.getInstance(), loginId +fileName+  SAVE_NAME_APPTYPELIST);
        LogUtils.d(TAG,loginId +fileName+ SAVE_NAME_APPTYPELIST+" test appstore getAppStoreTypes:"+(appStoreTypes!=null?appStoreTypes.size():0));
        return Observable.just(appStoreTypes);
    }

    public void saveAppStoreTypes(String fileName,List<AppStoreTypes.AppType> cacheAppStoreTypes) {
        SerializeUtils.Serialize<List<AppStoreTypes.AppType>> serializeAppStoreTypes = new SerializeUtils.Serialize<>();
        long loginId = LoginRepository.getInstance().getUserId();
        LogUtils.d(TAG, loginId +fileName+ SAVE_NAME_APPTYPELIST +" test appstore saveAppStoreTypes:"+ cacheAppStoreTypes);
        serializeAppStoreTypes.saveData(MyApplication.getInstance(), cacheAppStoreTypes,loginId +fileName+ SAVE_NAME_APPTYPELIST);
    }

    public Observable<AppListHttpResult> getAppList4Type(String fileName,String appsortid) {
        SerializeUtils.Serialize<AppListHttpResult> ser = new SerializeUtils.Serialize<>();
        long loginId = LoginRepository.getInstance().getUserId();
        // Unlike the category key, these parts are joined with underscores: user 42, fileName
        // "dev1" and appsortid "7" give "42_dev1_7_APP_LIST". saveAppList2Type builds the same
        // string, so both methods must change together.
        String key = loginId + "_"+fileName+"_"+appsortid+"_" +SAVE_NAME_APPLIST;
        AppListHttpResult bean = ser.readData(MyApplication.getInstance(),key);
        LogUtils.d(TAG, "getAppList4Type:" + appsortid + ",key:" + key+",appList:"+bean);
        return Observable.just(bean);
    }

    public void saveAppList2Type(String fileName,String appsortid,AppListHttpResult cachedAppListInfo) {
        SerializeUtils.Serialize<AppListHttpResult> ser = new SerializeUtils.Serialize<>();
        long loginId = LoginRepository.getInstance().getUserId();
        String key = loginId + "_"+fileName+"_"+appsortid+"_" +SAVE_NAME_APPLIST;
        ser.saveData(MyApplication.getInstance(),cachedAppListInfo,key);
    }
}
