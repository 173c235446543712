/*
 * Plugs one converter into Retrofit for every response body type, with one Gson shared across all
 * calls.
 */
package com.evrovan.teemo.r1.http.responseconvert;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter for answers: each goes through GsonResponseBodyConverter (decryption, error
 * codes, Gson).
 */
public class ResponseConvertFactory extends Converter.Factory {

    private final Gson gson;

    public static ResponseConvertFactory create() {
        return new ResponseConvertFactory(new Gson());
    }

    private ResponseConvertFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returns a converter for every type and ignores the annotations, so no converter factory
        // added after this one is ever asked about response bodies.
        return new GsonResponseBodyConverter<>(gson, type);
    }
}
