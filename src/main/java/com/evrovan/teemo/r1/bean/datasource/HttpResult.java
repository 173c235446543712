/*
 * Generic answer wrapper whose code and message have getters only, while data can also be
 * replaced.
 */
package com.evrovan.teemo.r1.bean.datasource;

import java.io.Serializable;

/**
 * Envelope of every server answer: {"code":200,"message":"...","data":...}.
 */
public class HttpResult<T> implements Serializable {

    /**
     * Fixed so the serialized form stays readable across builds; serializing also needs the data
     * value to be Serializable.
     */
    private static final long serialVersionUID = 1L;

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
