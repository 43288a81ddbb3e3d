package com.fenlenia.lsplat.work.data;

/**
 * A handler for commands that AppWorkCore runs itself instead of sending them on.
 */
public interface IWork {

    void exec(int cmd, String param);

    boolean isMyCmd(int cmd);
}
