package com.brilano.sdk.nativead.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the ad SDK's ATNativeImageView: an ImageView for an ad's picture given by URL. Ad
 * pictures come from the ad service, which is not here, so a URL shows nothing.
 */
public class ATNativeImageView extends ImageView {
    public ATNativeImageView(Context context) {
        super(context);
    }

    public ATNativeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(String url) {
        setImageDrawable(null);
    }
}
