package com.aliyun.alink.linksdk.channel.core.base;

/**
 * Stand-in for the Aliyun Link SDK's channel error: a code and a message.
 */
public class AError {
    private final int code;
    private final String msg;

    public AError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "AError{code=" + code + ", msg=" + msg + "}";
    }
}
