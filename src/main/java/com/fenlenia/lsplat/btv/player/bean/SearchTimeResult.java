package com.fenlenia.lsplat.btv.player.bean;

/**
 * The reply to a record search.
 */
public class SearchTimeResult {
    private JniResponseBean response;

    public JniResponseBean getResponse() {
        return response;
    }

    public void setResponse(JniResponseBean response) {
        this.response = response;
    }
}
