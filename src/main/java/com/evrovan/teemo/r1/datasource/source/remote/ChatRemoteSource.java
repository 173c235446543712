/*
 * Sends chat media and family profile changes to the server. Image, video and family icon uploads
 * go as multipart parts through an UploadService from HttpManager.createSimpleService, while
 * profile field changes go through the default RequestService. Updating the family icon chains two
 * requests: the image is uploaded first, and the string it returns is then written into the family
 * profile and copied into the final result. Each request carries the current login token.
 */
package com.evrovan.teemo.r1.datasource.source.remote;

import com.evrovan.teemo.r1.bean.datasource.ChatMsgBean;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.ImageObject;
import com.evrovan.teemo.r1.bean.datasource.UploadVideoBean;
import com.evrovan.teemo.r1.bean.datasource.VideoUploadResult;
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
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class ChatRemoteSource {

    private static final String TAG = ChatRemoteSource.class.getSimpleName();
	private Subscription mSubscription;

    public Observable<HttpResult<ImageObject>> sendImageToServer(final ChatMsgBean sendMsgBean) {

        // The message content is used as a local file path for the image part; width and height go
        // as text fields next to it.
        Map<String, RequestBody> params = HttpParameterBuilder.newBuilder().
                addParameter("file", new File(sendMsgBean.getContent())).bulider();
        HashMap<String, String> map = new HashMap<>();
        map.put("token", LoginRepository.getInstance().getToken());
        map.put("width", "" + sendMsgBean.getWidth());
        map.put("height", "" + sendMsgBean.getHeight());
        return getUploadService().uploadChatImage(params, map);

    }

    public Observable<HttpResult<VideoUploadResult>> sendVideoToServer(UploadVideoBean videoBean) {
        // Sends one block of a video: blockSize, blockNumber and blockIndex go out as size, count
        // and index, and the same message video id and suffix go with every block.
        Map<String, RequestBody> params = HttpParameterBuilder.newBuilder().
                addParameter("file", videoBean.file, "video/*").bulider();
        HashMap<String, String> map = new HashMap<>();
        map.put("size", "" + videoBean.blockSize);
        map.put("count", "" + videoBean.blockNumber);
        map.put("id", videoBean.chatMsgBean.getVideo_id());
        map.put("index", "" + videoBean.blockIndex);
        map.put("suffix", videoBean.suffix);
        map.put("token", LoginRepository.getInstance().getToken());
        return getUploadService().uploadChatVideo(params, map);
    }

    public Observable<HttpResult> updateFamilyName(String familyId,String name) {

        String token = LoginRepository.getInstance().getToken();
        // An empty string fills the icon argument here, just as updateFamilyIcon passes an empty
        // name when it sets the icon.
        return getDefaultRequestService().updateFamilyProfile(token,familyId,name,"");
    }

    public Observable<HttpResult> updateFamilyIcon(final String familyId,String file) {
        Map<String, RequestBody> params = HttpParameterBuilder.newBuilder().
                addParameter("file",new File(file)).bulider();
        Map<String, String> map = new HashMap<>();
        map.put("token",LoginRepository.getInstance().getToken());
        // The profile update is built only after the upload emits, and the token is read again at
        // that point; if the upload errors, flatMap never starts the second request and the error
        // reaches the subscriber.
        return getUploadService().uploadFamilyImage(params,map).flatMap(new Func1<HttpResult<String>, Observable<HttpResult>>() {
            @Override
            public Observable<HttpResult> call(final HttpResult<String> stringHttpResult) {
                return  getDefaultRequestService().updateFamilyProfile(LoginRepository.getInstance().getToken(),familyId,"",stringHttpResult.getData())
                        .doOnNext(new Action1<HttpResult>() {
                    @Override
                    public void call(HttpResult httpResult) {
                        // Overwrites the profile response's data with the uploaded image string,
                        // so subscribers get that string from the single result they receive.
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
        return HttpManager.createSimpleService(UploadService.class);
    }
}
