/*
 * Handles remote log collection: asks the server which logs to upload, uploads one log file as a
 * multipart part with a level, and reports upload status. The query and upload take the token from
 * LoginRepository, and the query also sends the stored user id. The status report sends its map as
 * given, with nothing added.
 */
package com.evrovan.teemo.r1.datasource.source.remote;

import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.LogPattern;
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
import rx.functions.Func1;

public class LogUploadRemoteSource {
    private static String TAG = LoginRemoteSource.class.getSimpleName();

    public Observable<LogPattern> queryUploadLogs() {
        Map<String, String> params = new HashMap<>();
        params.put("token", LoginRepository.getInstance().getToken());
        // The user id is turned into a string by concatenation, whatever its stored type.
        params.put("user_id", "" + LoginRepository.getInstance().getUserId());
        return getRequestService().queryLogUploads(params).map(new Func1<HttpResult<LogPattern>, LogPattern>() {
            @Override
            public LogPattern call(HttpResult<LogPattern> logPatternHttpResult) {
                return logPatternHttpResult.getData();
            }
        });
    }

    public Observable<HttpResult<String>> uploadLogFile(File filePath, int level) {

        // The upload service is created from the default HttpManager instance on each call.
        UploadService uploadService = HttpManager.getDefaultInstance().createService(UploadService.class);
        Map<String, RequestBody> params = HttpParameterBuilder.newBuilder().
                addParameter("file", filePath).
                bulider();

        Map<String, String> map = new HashMap<>();
        map.put("token", LoginRepository.getInstance().getToken());
        // The level is sent as its decimal string.
        map.put("level", "" + level);
        return uploadService.uploadLogFiles(params, map);
    }

    public RequestService getRequestService() {
        return HttpManager.getDefaultInstance().getDefaultService();
    }

    /**
     * The map is sent unchanged; no token is added here, so the caller must put in every field the
     * request needs.
     */
    public Observable<HttpResult<String>> sendLogUploadStatus(Map<String, String> param) {
        return getRequestService().sendLogUploadStatus(param);
    }
}
