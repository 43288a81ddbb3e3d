package com.fenlenia.lsplat.own;

/**
 * What a command answers: the reply's code (or a 1000x transport code), the command type and the
 * raw body that is handed to the screens.
 */
class Result {

    private final int code;
    private final int type;
    private String response = "";

    private Result(int code, int type) {
        this.code = code;
        this.type = type;
    }

    static Result getFastResult(int code, int type) {
        return new Result(code, type);
    }

    Result setResponse(String response) {
        this.response = response;
        return this;
    }

    int getCode() {
        return code;
    }

    int getType() {
        return type;
    }

    String getResponse() {
        return response;
    }
}
