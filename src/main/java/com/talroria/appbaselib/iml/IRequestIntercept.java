package com.talroria.appbaselib.iml;

/**
 * Handles requests of AppCoreIml.exec inside the process instead of broadcasting them. Found with
 * ServiceLoader; the first whose intercept returns true gets handle.
 */
public interface IRequestIntercept {

    boolean intercept(int cmd);

    void handle(int cmd, String json, int realCmd);
}
