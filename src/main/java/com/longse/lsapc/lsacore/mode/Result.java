package com.longse.lsapc.lsacore.mode;

/**
 * The reply to one command of the older core, posted on EventBus: the command, its result code
 * (0 success) and what it answered. EventGroupActivity posts one for each reply of the app's
 * request path (AppCoreIml), with the reply's data as the object.
 */
public class Result {

    private final int cmd;
    private final int execResult;
    private final Object obj;

    public Result(int cmd, int execResult, Object obj) {
        this.cmd = cmd;
        this.execResult = execResult;
        this.obj = obj;
    }

    public int getCmd() {
        return cmd;
    }

    public int getExecResult() {
        return execResult;
    }

    public Object getObj() {
        return obj;
    }
}
