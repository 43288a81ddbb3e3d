package com.brilano.sdk.nativead.api;

import android.graphics.Bitmap;
import android.view.View;

import com.brilano.sdk.core.api.IATAdvertiserInfoOperate;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad SDK's ATNativeMaterial: the content of a loaded native ad. The ad service is
 * not here, so no ad loads and nothing implements it.
 */
public interface ATNativeMaterial {
    String getTitle();

    String getDescriptionText();

    int getNativeType();

    View getAdMediaView(Object... objects);

    View getAdIconView();

    String getIconImageUrl();

    String getMainImageUrl();

    int getMainImageWidth();

    int getMainImageHeight();

    int getVideoWidth();

    int getVideoHeight();

    double getAppPrice();

    int getAppCommentNum();

    String getCallToActionText();

    Double getStarRating();

    String getVideoUrl();

    String getAdChoiceIconUrl();

    String getAdFrom();

    List<String> getImageUrlList();

    Map<String, Object> getNetworkInfoMap();

    Object getAdAppInfo();

    int getNativeAdInteractionType();

    double getVideoDuration();

    String getAdvertiserName();

    String getAdType();

    Object getNativeCustomVideo();

    Bitmap getAdLogo();

    View getAdLogoView();

    int getNativeExpressWidth();

    int getNativeExpressHeight();

    IATAdvertiserInfoOperate getAdvertiserInfoOperate();

    String getDomain();

    String getWarning();
}
