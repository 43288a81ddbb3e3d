package com.brilano.sdk.core.api;

/**
 * Stand-in for the ad SDK's ATAdInfo: what an ad event is about. The ad service is not here, so
 * no ad is ever shown and nothing is passed one.
 */
public class ATAdInfo {
}
