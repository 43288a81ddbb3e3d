package com.brilano.sdk.splashad.api;

/**
 * Stand-in for the ad SDK's extra information on how a splash ad was closed.
 */
public class ATSplashAdExtraInfo {
}
