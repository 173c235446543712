/*
 * Builds upload and profile-update requests for chat images, chunked chat video, and a family's
 * name and icon, and returns them as RxJava Observables without subscribing to them. Each method
 * reads the login token from LoginRepository when it is called, not when the Observable is
 * subscribed. File uploads pair a multipart part map from HttpParameterBuilder with a plain map of
 * string form fields. The icon update chains an upload into a profile update and hands the
 * uploaded value back to the caller.
 */
package com.evrovan.teemo.r1.data.source.remote;

import com.evrovan.teemo.r1.data.repository.LoginRepository;
import com.evrovan.teemo.r1.data.source.remote.data.ChatMsgBean;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;
import com.evrovan.teemo.r1.data.source.remote.data.ImageObject;
import com.evrovan.teemo.r1.data.source.remote.data.UploadVideoBean;
import com.evrovan.teemo.r1.data.source.remote.data.VideoUploadResult;
import com.evrovan.teemo.r1.data.source.remote.service.RequestService;
import com.evrovan.teemo.r1.data.source.remote.service.UploadService;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.http.HttpParameterBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class ChatRemoteSource {

    private static final String TAG = ChatRemoteSource.class.getSimpleName();

    private Subscription mSubscription;

    public Observable<HttpResult<ImageObject>> sendImageToServer(ChatMsgBean sendMsgBean) {
        // The message content is treated as a local file path, and that file is sent as the
        // multipart part named "file".
        Map<String, RequestBody> params = HttpParameterBuilder.newBuilder().addParameter("file", new File(sendMsgBean.getContent())).bulider();
        HashMap<String, String> map = new HashMap<>();
        map.put("token", LoginRepository.getInstance().getToken());
        // Width and height are turned into decimal strings by concatenating with an empty string,
        // so a width of 640 is sent as "640".
        map.put("width", "" + sendMsgBean.getWidth());
        map.put("height", "" + sendMsgBean.getHeight());
        return getUploadService().uploadChatImage(params, map);
    }

    public Observable<HttpResult<VideoUploadResult>> sendVideoToServer(UploadVideoBean videoBean) {
        // Each call sends one block of a video. The count, index and size fields place this block
        // among blockNumber blocks, and id ties every block to the same message's video_id.
        Map<String, RequestBody> params = HttpParameterBuilder.newBuilder().addParameter("file", videoBean.file, "video/*").bulider();
        HashMap<String, String> map = new HashMap<>();
        map.put("size", "" + videoBean.blockSize);
        map.put("count", "" + videoBean.blockNumber);
        map.put("id", videoBean.chatMsgBean.getVideo_id());
        map.put("index", "" + videoBean.blockIndex);
        map.put("suffix", videoBean.suffix);
        map.put("token", LoginRepository.getInstance().getToken());
        return getUploadService().uploadChatVideo(params, map);
    }

    public Observable<HttpResult> updateFamilyName(final String familyId, String name) {
        String token = LoginRepository.getInstance().getToken();
        // The fourth argument is empty here, while updateFamilyIcon passes an empty name and fills
        // that slot instead. The same service call therefore serves both updates.
        return getDefaultRequestService().updateFamilyProfile(token, familyId, name, "");
    }

    public Observable<HttpResult> updateFamilyIcon(final String familyId, String file) {

        Map<String, RequestBody> params = HttpParameterBuilder.newBuilder().addParameter("file", new File(file)).bulider();
        Map<String, String> map = new HashMap<>();
        map.put("token", LoginRepository.getInstance().getToken());
        // The profile update starts only after the upload emits, because it needs the upload's
        // data as its icon value. The token is read again at that point.
        return getUploadService().uploadFamilyImage(params, map).flatMap(new Func1<HttpResult<String>, Observable<HttpResult>>() {
            @Override
            public Observable<HttpResult> call(final HttpResult<String> stringHttpResult) {
                return getDefaultRequestService().updateFamilyProfile(LoginRepository.getInstance().getToken(), familyId, "", stringHttpResult.getData())
                        .doOnNext(new Action1<HttpResult>() {
                            @Override
                            public void call(HttpResult httpResult) {
                                // The update response's data is overwritten with the uploaded
                                // value, so the subscriber receives the icon value from the upload
                                // rather than whatever the update returned.
                                httpResult.setData(stringHttpResult.getData());
                            }
                        });
            }
        });
    }

    public RequestService getDefaultRequestService() {
        return HttpManager.getDefaultInstance().getDefaultService();
    }

    public UploadService getUploadService() {
        // Uploads use the service from HttpManager.createSimpleService, not the default instance's
        // request service that the profile updates use.
        return HttpManager.createSimpleService(UploadService.class);
    }
}
