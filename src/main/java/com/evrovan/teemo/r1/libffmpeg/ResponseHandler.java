/*
 * Package-private start and finish callbacks extended by both FFmpeg handler interfaces.
 */
package com.evrovan.teemo.r1.libffmpeg;

 interface ResponseHandler {
    void onStart();
    void onFinish();
}
