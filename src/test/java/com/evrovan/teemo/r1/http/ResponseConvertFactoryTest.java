/*
 * Feeds JSON bodies through the converter that ResponseConvertFactory gives for
 * HttpResult<TimeSync>, with no network call. A code of 200, or no code at all, yields the bound
 * data. An error code throws MyHttpException carrying the server's code and message.
 */
package com.evrovan.teemo.r1.http;

import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.TimeSync;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.http.responseconvert.ResponseConvertFactory;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ResponseConvertFactoryTest {

    /**
     * TypeToken keeps the generic type, so the converter binds data as TimeSync.
     */
    private final Type type = new TypeToken<HttpResult<TimeSync>>() { }.getType();

    @SuppressWarnings("unchecked")
    private Object convert(String json) throws Exception {
        // Retrofit needs a base URL to build, but no request is ever made to it.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://127.0.0.1/").build();
        Converter<ResponseBody, ?> converter = ResponseConvertFactory.create()
                .responseBodyConverter(type, new Annotation[0], retrofit);
        return converter.convert(ResponseBody.create(MediaType.parse("application/json"), json));
    }

    @Test
    public void successAndMissingCodeBindTheData() throws Exception {
        HttpResult<TimeSync> ok = (HttpResult<TimeSync>) convert("{\"code\":200,\"message\":\"ok\",\"data\":{\"time_stamp\":42}}");
        assertEquals(42L, ok.getData().time_stamp);
        // Without a code field the data still binds, so a missing code is treated as success.
        HttpResult<TimeSync> noCode = (HttpResult<TimeSync>) convert("{\"data\":{\"time_stamp\":7}}");
        assertEquals(7L, noCode.getData().time_stamp);
    }

    @Test
    public void errorCodeThrowsWithCodeAndMessage() throws Exception {
        try {
            convert("{\"code\":20206,\"message\":\"wrong password\",\"data\":null}");
            // Reaching this line means the error code did not throw.
            fail("an error code must throw");
        } catch (MyHttpException e) {
            assertEquals(20206, e.code);
            assertEquals("wrong password", e.msg);
        }
    }
}
