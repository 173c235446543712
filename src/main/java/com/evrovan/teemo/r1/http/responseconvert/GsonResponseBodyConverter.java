/*
 * Retrofit converter that turns an HTTP response body into a typed object with Gson. convert reads
 * the whole body as a string. When the body is a JSON object with an "r" field, it swaps in the
 * decrypted text from that field. It then reads the JSON's code and message and throws
 * MyHttpException for any code other than 200, before any parsing into the target type. Decryption
 * has to come first, because the code field is only visible inside the decrypted text.
 */
package com.evrovan.teemo.r1.http.responseconvert;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.utils.EncryptUtils;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

@NBSInstrumented()
public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> { private static String TAG = GsonResponseBodyConverter.class.getSimpleName();
    private final Gson gson;
    private final Type type;

    GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() consumes the body source, so the text is read once here and then passed through
        // each step.
        String response = value.string();
        // 解密
        response = checkDecryptResponse(response);
//         检查错误，抛出错误由 http callback 处理
        checkError(response);

        Gson gson_instrumented = gson;
        if(gson_instrumented instanceof Gson ){
            return     NBSGsonInstrumentation.fromJson((Gson)gson_instrumented,response, type);
        }else {
            return   gson_instrumented.fromJson(response, type);
        }

    }

    /** 检查解密后的未接口数据
     *
     * @param response
     * @return
     */
    public String checkDecryptResponse(String response){
        try {
            // Text that is not a JSON object throws JSONException, which is logged and leaves the
            // response unchanged for the later steps.
            JSONObject rawResponeJson= NBSJSONObjectInstrumentation.init(response);
            if(rawResponeJson.has("r")){
                String encryText = rawResponeJson.getString("r");
                String txt = EncryptUtils.decryptHttp(encryText);
                response = txt;
            }
        } catch (JSONException e) {
            LogUtils.d(TAG, "checkDecryptResponse:" + e.getLocalizedMessage());

            e.printStackTrace();
        }

        return response;

    }

    /** 从返回的结果中解析出错误码并抛出
     *
     * @param response
     */
    public   void checkError(String response) throws MyHttpException{

        try {
            JSONObject rawResponeJson= NBSJSONObjectInstrumentation.init(response);

            // The code defaults to 200, so a body without a "code" field passes; for example
            // {"code":401,"message":"x"} throws MyHttpException(401, "x").
            int code = 200;
            String msg = "";
            if( rawResponeJson.has("code")) {
                code = rawResponeJson.getInt("code");
            }

            if(  rawResponeJson.has("message")) {
                msg =   rawResponeJson.getString("message");
            }

            // MyHttpException is not the JSONException caught below, so it escapes this method and
            // reaches convert's caller.
            if (code != 200) {
                throw new MyHttpException(code, msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
