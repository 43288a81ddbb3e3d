package com.fenlenia.lsplat.work.mode.event;

/**
 * The outcome of one payment, posted on EventBus by PayActivity: the payment command, the result
 * code (the server's code of the order check, 0 for paid; 30004 cancelled, 30005 invalid PayPal
 * configuration, 30006 error) and the error message.
 */
public class PayResultEvent {
    private int cmd;
    private int resultCode;
    private String errMsg;

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
