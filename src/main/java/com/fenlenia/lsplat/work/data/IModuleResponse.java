package com.fenlenia.lsplat.work.data;

/**
 * A handler that AppWorkCore gives a reply to before the screens see it. It posts whatever the
 * screens should get through AppWorkCore.postResponse.
 */
public interface IModuleResponse {

    boolean isMyCmd(int cmd);

    void handle(int cmd, int code, String json, int realCmd);
}
