/*
 * Unchecked exception carrying an integer code and a message, with the message also passed to
 * RuntimeException.
 */
package com.evrovan.teemo.r1.http.Exception;

public class PingSuccesException extends RuntimeException {


    public PingSuccesException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int code;
    public String msg;
}
