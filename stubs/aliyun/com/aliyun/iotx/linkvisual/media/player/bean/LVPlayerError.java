package com.aliyun.iotx.linkvisual.media.player.bean;

/**
 * Stand-in for LinkVisual's player error: a code and a message.
 */
public class LVPlayerError {
    private final int code;
    private final String message;

    public LVPlayerError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LVPlayerError{code=" + code + ", message=" + message + "}";
    }
}
