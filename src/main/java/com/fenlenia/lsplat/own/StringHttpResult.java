package com.fenlenia.lsplat.own;

/**
 * A text HttpResult. It starts as 10001, no response, which is what a call that got no response
 * at all returns.
 */
class StringHttpResult implements HttpResult<String> {

    private int resultCode = 10001;
    private String response = "";

    @Override
    public int resultCode() {
        return resultCode;
    }

    @Override
    public String getResult() {
        return response;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
