/*
 * Carries one playback URL; the no-argument constructor leaves it null.
 */
package com.evrovan.teemo.r1.service;

public class PlayMessage {
    public String url;

    public PlayMessage() {
    }

    public PlayMessage(String content) {
        this.url = content;
    }

}
