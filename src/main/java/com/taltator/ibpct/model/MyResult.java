package com.taltator.ibpct.model;

/**
 * A server reply: code 0 for success, msg, and data of type T.
 */
public class MyResult<T> {

    private int code;
    private String msg;
    private T data;

    public static <T> MyResult<T> create(int code, String msg) {
        MyResult<T> result = new MyResult<>();
        result.code = code;
        result.msg = msg;
        return result;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
