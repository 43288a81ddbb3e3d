package com.fenlenia.lsplat.iot.data;

/**
 * The PTZ actions of an IoT camera's PTZActionControl service: each direction and zoom starts
 * with its own code and stops with the same code plus STOP.
 */
public enum ActionTypeEnum {
    ALI_PTZCONTROLTYPE_LEFT_START_LSP(0),
    ALI_PTZCONTROLTYPE_RIGHT_START_LSP(1),
    ALI_PTZCONTROLTYPE_UP_START_LSP(2),
    ALI_PTZCONTROLTYPE_DOWN_START_LSP(3),
    ALI_PTZCONTROLTYPE_ZOOMTELE_START_LSP(4),
    ALI_PTZCONTROLTYPE_ZOOMWIDE_START_LSP(5),
    ALI_PTZCONTROLTYPE_LEFT_STOP_LSP(0 + ActionTypeEnum.STOP),
    ALI_PTZCONTROLTYPE_RIGHT_STOP_LSP(1 + ActionTypeEnum.STOP),
    ALI_PTZCONTROLTYPE_UP_STOP_LSP(2 + ActionTypeEnum.STOP),
    ALI_PTZCONTROLTYPE_DOWN_STOP_LSP(3 + ActionTypeEnum.STOP),
    ALI_PTZCONTROLTYPE_ZOOMTELE_STOP_LSP(4 + ActionTypeEnum.STOP),
    ALI_PTZCONTROLTYPE_ZOOMWIDE_STOP_LSP(5 + ActionTypeEnum.STOP);

    private static final int STOP = 10;

    private final int code;

    ActionTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
