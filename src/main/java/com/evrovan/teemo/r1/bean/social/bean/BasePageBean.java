/*
 * Holds the status code, message and typed payload of one social-API answer; it offers only
 * getters, with no setters or constructor that fills them.
 */
package com.evrovan.teemo.r1.bean.social.bean;

/**
 * Envelope of a social-API answer: {"code":200,"message":"...","data":...}.
 */
public class BasePageBean<T> {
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
}
