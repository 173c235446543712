/*
 * Builds and fires one analytics ping per call. The caller's page, op and tag, plus an optional
 * session id and a JSON-encoded ext map, are merged with user and device fields read at send time,
 * then posted through the default RequestService. The request runs on the RxJava io scheduler and
 * is observed on the Android main thread, where only errors are handled, by printing the stack
 * trace. The call returns before the request completes. One eagerly created instance is shared
 * through getInstance.
 */
package com.evrovan.teemo.r1.manager;

import com.evrovan.teemo.r1.data.bean.TraceBean;
import com.evrovan.teemo.r1.data.repository.LoginRepository;
import com.evrovan.teemo.r1.data.source.remote.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.utils.JsonUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.PhoneUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.UUIDUtils;
import com.evrovan.teemo.r1.utils.Utils;

import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TraceManager {
    private final static String TAG = TraceManager.class.getSimpleName();

    /**
     * Created at class load, so getInstance needs no locking and never returns null.
     */
    private static TraceManager instance = new TraceManager();

    public static TraceManager getInstance() {
        return instance;
    }

    private TraceManager() {

    }

    /**
     * simple method for quick trace
     */
    public void sendPing(String page, String op, String tag) {
        // sessionId and ext are left as the new bean holds them; a null sessionId is turned into
        // an empty string by the overload below.
        TraceBean bean = new TraceBean();
        bean.page = page;
        bean.op = op;
        bean.tag = tag;
        sendPing(bean);
    }

    public void sendPing(TraceBean bean) {
        final HashMap<String, String> params = new HashMap<>();

        // The null sessionId is replaced on the caller's bean itself, so the passed-in bean is
        // changed by this call.
        if (bean.sessionId == null) {
            bean.sessionId = "";
        }

        params.put("sessionId", bean.sessionId);

        params.put("page", bean.page);
        params.put("op", bean.op);
        params.put("tag", bean.tag);
        if (bean.ext != null) {
            String ext = JsonUtils.toJson(bean.ext);
            params.put("ext", ext);
        }

        // Logged before the user and device fields are added, so the log shows only the
        // caller-supplied values.
        LogUtils.d(TAG, "params:" + params.toString());

        params.put("user_id", LoginRepository.getInstance().getUserId() + "");
        String model = android.os.Build.MODEL;
        if (!Utils.isEmpty(model)) {
            // Spaces are stripped from the model name, e.g. "AB 12 X" is sent as "AB12X".
            model = model.replaceAll(" ", "");
        }
        params.put("platform", model);

        params.put("os_version", android.os.Build.VERSION.RELEASE);
        params.put("channel_id", "0");

        params.put("app_build", Utils.getVersion());

        String manufacturer = android.os.Build.MANUFACTURER;
        // manufacturer and rom_version are left out entirely when blank, while platform and
        // os_version are always put, even if empty.
        if (!Utils.isEmpty(manufacturer)) {
            params.put("manufacturer", manufacturer);
        }

        String romVersionName = PhoneUtils.RomVersionEnum.getRomVersionName();
        if (StringUtils.isNotBlank(romVersionName)) {
            params.put("rom_version", romVersionName);
        }
        params.put("uuid", UUIDUtils.getDeviceId());

        // The empty onCompleted and onNext mean a successful response is ignored; callers get no
        // result or error back.
        getRequestService().sendPing(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                    }

                    @Override
                    public void onNext(Object stringHttpResult) {

                    }


                });

    }

    /**
     * Looked up on every send rather than cached, so each ping uses whatever default service
     * HttpManager holds at that moment.
     */
    public RequestService getRequestService() {
        return HttpManager.getDefaultInstance().getDefaultService();
    }




}
