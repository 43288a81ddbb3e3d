package com.brilano.sdk.core.api;

/**
 * Stand-in for the ad SDK's AdError: why an ad did not load. Here always "no fill", since the ad
 * service is not here.
 */
public class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /** The error a load gets from the stand-in: the ad service is not here, so it has no ad. */
    public static AdError noFill() {
        return new AdError("4001", "no fill: the ad service is not available");
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", desc=" + desc + "}";
    }
}
