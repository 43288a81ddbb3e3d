package com.talroria.appbaselib.iml;

/**
 * Takes a response before it is forwarded to the view models. Found with ServiceLoader by
 * ResponseReceiver; the first whose intercept returns true gets handle, and the response then goes
 * no further.
 */
public interface IDataIntercept {

    boolean intercept(int cmd, int code);

    void handle(int cmd, int code, String data);
}
