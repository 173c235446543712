/*
 * Immutable pair of status code and body; the constructor keeps the given array itself, so
 * changing its bytes changes the response.
 */
package com.evrovan.plus.model;

/**
 * The outcome of SogouPlus.httpGet/httpPost: the HTTP status code (-1 when the server could not be
 * reached) and the response body (null when there is none).
 */
public class Response {

    public final int code;
    public final byte[] data;

    public Response(int code, byte[] data) {
        this.code = code;
        this.data = data;
    }
}
