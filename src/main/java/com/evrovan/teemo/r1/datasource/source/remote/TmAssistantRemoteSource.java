/*
 * Uploads one image file: the file is wrapped as a multipart part named file, the login token goes
 * in a separate string map, and both are passed to UploadService.uploadTmAssistant.
 */
package com.evrovan.teemo.r1.datasource.source.remote;

import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.datasource.service.UploadService;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.http.HttpParameterBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;

public class TmAssistantRemoteSource {
    private static final String TAG = TmAssistantRemoteSource.class.getSimpleName();

    public TmAssistantRemoteSource() {

    }


    public Observable<HttpResult<String>> sendImageToServer(String filePath) {

        Map<String, RequestBody> params = HttpParameterBuilder.newBuilder()
                .addParameter("file", new File(filePath))
                .bulider();

        Map<String, String> map = new HashMap<>();
        map.put("token", LoginRepository.getInstance().getToken());
        // The Observable is returned unsubscribed, so nothing is sent until the caller subscribes,
        // and the caller chooses the threads.
        return getUploadService().uploadTmAssistant(params, map);
    }

    public UploadService getUploadService() {
        // Unlike getDefaultService, createService builds a new UploadService proxy on every call
        // instead of caching one.
        return HttpManager.getDefaultInstance().createService(UploadService.class);
    }

    public RequestService getRequestService() {
        return HttpManager.getDefaultInstance().getDefaultService();
    }
}
