package com.fenlenia.lsplat;

/**
 * A reply value with its result code; code 0 means success.
 */
public class BaseModel<T> {

    private int code;

    private T value;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
