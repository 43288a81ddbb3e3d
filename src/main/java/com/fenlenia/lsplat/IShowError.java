package com.fenlenia.lsplat;

/**
 * A screen that shows the error texts TipsMessageHandler receives while it is resumed.
 */
public interface IShowError {

    /**
     * The server reported that the login is no longer valid.
     */
    void loginInvalid();

    void receiverError(String msg);
}
