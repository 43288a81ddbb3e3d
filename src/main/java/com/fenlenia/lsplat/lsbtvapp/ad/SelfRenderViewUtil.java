/*
 * Fills a native ad layout from an ATNativeMaterial and registers its views with an
 * ATNativePrepareInfo, so the SDK knows which views hold the title, icon, CTA, media, logo and
 * other parts. bindSelfRenderView finds fixed child views by id, shows the parts the material
 * provides and hides the rest. It gathers most shown content views into one click list, which is
 * set at the end. The media area is sized from the material's image size, either right away from
 * screen metrics or after the first layout pass from the view's own width. dip2px converts the dp
 * sizes used throughout, and printNativeAdMaterial only logs.
 */
package com.fenlenia.lsplat.lsbtvapp.ad;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.brilano.sdk.core.api.IATAdvertiserInfoOperate;
import com.brilano.sdk.nativead.api.ATNativeImageView;
import com.brilano.sdk.nativead.api.ATNativeMaterial;
import com.brilano.sdk.nativead.api.ATNativePrepareExInfo;
import com.brilano.sdk.nativead.api.ATNativePrepareInfo;

import java.util.ArrayList;
import java.util.List;

public class SelfRenderViewUtil {
    private static final String TAG = "SelfRenderViewUtil";

    public SelfRenderViewUtil() {
    }

    /**
     * When mGLOBALVIEW is not null it is filled in place; when it is null, a new local prepare
     * info is filled instead.
     */
    public static void bindSelfRenderView(final Context context, final ATNativeMaterial nativeMaterial, final View selfRenderView, ATNativePrepareInfo mGLOBALVIEW) {
        printNativeAdMaterial(nativeMaterial);
        // 5 dp padding on every side; at density 2 each side is (int)(5*2+0.5) = 10 px.
        int baseElementMarginStart = dip2px(context, 5.0F);
        int baseElementMarginEnd = dip2px(context, 5.0F);
        int topElementMarginTop = dip2px(context, 5.0F);
        int bottomElementMarginBottom = dip2px(context, 5.0F);
        selfRenderView.setPadding(baseElementMarginStart, topElementMarginTop, baseElementMarginEnd, bottomElementMarginBottom);
        // The layout must provide these ids, since most of the found views are used below without
        // a null check.
        TextView title = (TextView) selfRenderView.findViewById(R.id.native_ad_title);
        TextView desc = (TextView) selfRenderView.findViewById(R.id.native_ad_desc);
        TextView installDesc = (TextView) selfRenderView.findViewById(R.id.native_ad_install_btn);
        TextView source = (TextView) selfRenderView.findViewById(R.id.native_ad_from);
        FrameLayout iconContainer = (FrameLayout) selfRenderView.findViewById(R.id.native_ad_image);
        FrameLayout mainImageArea = (FrameLayout) selfRenderView.findViewById(R.id.native_ad_content_image_area);
        ATNativeImageView logoImg = (ATNativeImageView) selfRenderView.findViewById(R.id.native_ad_logo);
        View closeBtn = selfRenderView.findViewById(R.id.native_ad_close);
        TextView domain = (TextView) selfRenderView.findViewById(R.id.native_ad_domain);
        TextView warning = (TextView) selfRenderView.findViewById(R.id.native_ad_warning);
        FrameLayout logoContainer = (FrameLayout) selfRenderView.findViewById(R.id.native_ad_logo_container);
        TextView advertiserIcon = (TextView) selfRenderView.findViewById(R.id.native_advertiser_icon);

        ATNativePrepareInfo mATNativePrepareInfo;
        if (mGLOBALVIEW == null) {
            mATNativePrepareInfo = new ATNativePrepareInfo();
        } else {
            mATNativePrepareInfo = mGLOBALVIEW;
        }

        // Gathers the content views that end up shown, apart from the source text, logo and
        // advertiser icon. It becomes the click view list at the end, so a hidden part is not
        // clickable through it.
        List<View> listClickView = new ArrayList<>();
        String titleStr = nativeMaterial.getTitle();
        if (!TextUtils.isEmpty(titleStr)) {
            title.setText(titleStr);
            // Each shown part is both set in its slot on the prepare info and added to the click
            // list; a missing title is set to GONE and takes no space.
            mATNativePrepareInfo.setTitleView(title);
            listClickView.add(title);
            title.setVisibility(VISIBLE);
        } else {
            title.setVisibility(GONE);
        }

        String desStr = nativeMaterial.getDescriptionText();
        if (!TextUtils.isEmpty(desStr)) {
            desc.setText(desStr);
            mATNativePrepareInfo.setDescView(desc);
            listClickView.add(desc);
            desc.setVisibility(VISIBLE);
        } else {
            desc.setVisibility(GONE);
        }

        View iconView = nativeMaterial.getAdIconView();
        String iconImageUrl = nativeMaterial.getIconImageUrl();
        // Cleared first, so binding the same view again for another ad does not stack icons.
        iconContainer.removeAllViews();

        // An SDK-provided icon view takes priority over the icon URL; this new image view is
        // attached only in the URL case.
        ATNativeImageView iconImageView = new ATNativeImageView(context);
        if (iconView != null) {
            iconContainer.addView(iconView);
            mATNativePrepareInfo.setIconView(iconView);
            listClickView.add(iconView);
            iconContainer.setVisibility(VISIBLE);
        } else if (!TextUtils.isEmpty(iconImageUrl)) {
            iconContainer.addView(iconImageView);
            iconImageView.setImage(iconImageUrl);
            mATNativePrepareInfo.setIconView(iconImageView);
            listClickView.add(iconImageView);
            iconContainer.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the icon slot keeps its space in the layout.
            iconContainer.setVisibility(INVISIBLE);
        }

        String ctaText = nativeMaterial.getCallToActionText();
        if (!TextUtils.isEmpty(ctaText)) {
            installDesc.setText(ctaText);
            mATNativePrepareInfo.setCtaView(installDesc);
            listClickView.add(installDesc);
            installDesc.setVisibility(VISIBLE);
        } else {
            installDesc.setVisibility(GONE);
        }

        // The media area is handed to the SDK as an argument. When the SDK returns null, the
        // static image branches below are used instead.
        View mediaView = nativeMaterial.getAdMediaView(new Object[]{mainImageArea});
        int w = nativeMaterial.getMainImageWidth();
        int h = nativeMaterial.getMainImageHeight();
        // One shared params object: the sizing code sets its width and height, and it is later
        // attached to whichever media or image view is added.
        FrameLayout.LayoutParams mainImgLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mediaView == null) {
            // The view's width is unknown before layout, so sizing waits for the first global
            // layout. The listener removes itself at once, so it runs only one time.
            selfRenderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    selfRenderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int pxWidth;
                    int pxHeight;
                    int renderViewWidth = selfRenderView.getWidth();
                    // Example: a 1080 px wide view at density 3 gives 1080 - 30 = 1050 px.
                    pxWidth = renderViewWidth - dip2px(context, 10);
                    // Only images wider than tall keep their own ratio: a 1280x720 image gives
                    // 720*1050/1280 = 590 px high. Portrait, square or unknown sizes fall back to
                    // 600:1024, which gives 1050*600/1024 = 615 px.
                    if (w > 0 && h > 0 && w > h) {
                        pxHeight = h * pxWidth / w;
                        mainImgLayoutParams.width = pxWidth;
                        mainImgLayoutParams.height = pxHeight;
                    } else {
                        pxHeight = pxWidth * 600 / 1024;
                        mainImgLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        mainImgLayoutParams.height = pxHeight;
                    }
                    // The shared params are already attached to the image view added below, so
                    // requestLayout makes the new size take effect.
                    mainImageArea.requestLayout();

                }
            });
        } else {
            // With a media view, the width comes from the screen instead: full width minus 10 dp,
            // and in landscape another 330 dp and 130 dp are taken off. Example: 1920x1080 at
            // density 2 gives 1920 - 20 - 660 - 260 = 980 px, so a 1280x720 source becomes
            // 720*980/1280 = 551 px high.
            int pxWidth = context.getResources().getDisplayMetrics().widthPixels - dip2px(context, 10);
            if (context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels) {
                pxWidth = context.getResources().getDisplayMetrics().widthPixels - dip2px(context, 10) - dip2px(context, 330) - dip2px(context, 130);
            }

            int pxHeight;
            if (w > 0 && h > 0 && w > h) {
                pxHeight = h * pxWidth / w;
                // The width stays MATCH_PARENT here; only the height follows the computed ratio.
                mainImgLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mainImgLayoutParams.height = pxHeight;
            } else {
                pxHeight = pxWidth * 600 / 1024;
                mainImgLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mainImgLayoutParams.height = pxHeight;
            }
        }

        List<String> listImageUrl = nativeMaterial.getImageUrlList();
        mainImageArea.removeAllViews();

        View parentMediaView;
        if (mediaView != null) {
            // A view that already has a parent cannot be added to another ViewGroup, so the media
            // view is detached first.
            if ((parentMediaView = (View) mediaView.getParent()) instanceof ViewGroup) {
                ((ViewGroup) parentMediaView).removeView(mediaView);
            }

            // The media view is centered and added to the click list, but unlike the static image
            // it is set in no slot of the prepare info.
            mainImgLayoutParams.gravity = Gravity.CENTER;
            mediaView.setLayoutParams(mainImgLayoutParams);
            mainImageArea.addView(mediaView, mainImgLayoutParams);

            listClickView.add(mediaView);
            mainImageArea.setVisibility(VISIBLE);
        } else if (listImageUrl != null && listImageUrl.size() > 1) {
        } else if (!TextUtils.isEmpty(nativeMaterial.getMainImageUrl())) {
            // Fallback static image: it is loaded from the main image URL, registered as the main
            // image view and made clickable.
            ATNativeImageView mainImageAreaView = new ATNativeImageView(context);
            mainImageAreaView.setImage(nativeMaterial.getMainImageUrl());
            mainImageAreaView.setLayoutParams(mainImgLayoutParams);
            mainImageArea.addView(mainImageAreaView, mainImgLayoutParams);

            mATNativePrepareInfo.setMainImageView(mainImageAreaView);
            listClickView.add(mainImageAreaView);
            mainImageArea.setVisibility(VISIBLE);
        } else {
            // With no media and no main image, the area is emptied and collapsed.
            mainImageArea.removeAllViews();

            mainImageArea.setVisibility(GONE);
        }

        // An SDK logo view goes into the logo container. Otherwise the container is collapsed, and
        // logoImg shows the ad-choice icon URL or, failing that, the logo bitmap.
        View adLogoView = nativeMaterial.getAdLogoView();
        Bitmap adLogoBitemap;
        if (adLogoView != null) {
            logoContainer.setVisibility(VISIBLE);

            logoContainer.removeAllViews();

            logoContainer.addView(adLogoView);
        } else {
            logoContainer.setVisibility(GONE);

            String logoUrlString = nativeMaterial.getAdChoiceIconUrl();
            adLogoBitemap = nativeMaterial.getAdLogo();
            if (!TextUtils.isEmpty(logoUrlString)) {
                logoImg.setImage(logoUrlString);

                // Only the URL case registers logoImg as the ad logo view; the bitmap case just
                // displays it.
                mATNativePrepareInfo.setAdLogoView(logoImg);
                logoImg.setVisibility(VISIBLE);
            } else if (adLogoBitemap != null) {
                logoImg.setImageBitmap(adLogoBitemap);

                logoImg.setVisibility(VISIBLE);
            } else {
                // Clears any image left from an earlier bind before hiding the view.
                logoImg.setImageBitmap(null);

                logoImg.setVisibility(GONE);
            }
        }

        String sourceString = nativeMaterial.getAdFrom();
        if (!TextUtils.isEmpty(sourceString)) {
            source.setText(sourceString);
            source.setVisibility(VISIBLE);
        } else {
            source.setVisibility(GONE);
        }

        // The source view is registered even when it is hidden, and it is never added to the click
        // list.
        mATNativePrepareInfo.setAdFromView(source);
        IATAdvertiserInfoOperate advertiserInfoOperate = nativeMaterial.getAdvertiserInfoOperate();
        if (advertiserInfoOperate == null) {
            advertiserIcon.setVisibility(GONE);
        } else {
            advertiserIcon.setVisibility(VISIBLE);
            // Tapping the icon asks the SDK to show its advertiser info dialog; this icon is not
            // in the click list.
            advertiserIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    advertiserInfoOperate.showAdvertiserInfoDialog(advertiserIcon, true);
                }
            });
        }

        // Ad-choice view size for the SDK: 40 x 10 dp in the bottom-right corner, e.g. 80 x 20 px
        // at density 2.
        FrameLayout.LayoutParams sourceParams = new FrameLayout.LayoutParams(dip2px(context, 40), dip2px(context, 10));
        sourceParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mATNativePrepareInfo.setChoiceViewLayoutParams(sourceParams);
        // The close button is always registered, whatever else is shown.
        mATNativePrepareInfo.setCloseView(closeBtn);
        String domainStr = nativeMaterial.getDomain();
        if (!TextUtils.isEmpty(domainStr)) {
            domain.setVisibility(VISIBLE);
            domain.setText(domainStr);
            listClickView.add(domain);
            mATNativePrepareInfo.setDomainView(domain);
        } else {
            domain.setVisibility(GONE);
        }

        String warningStr = nativeMaterial.getWarning();
        if (!TextUtils.isEmpty(warningStr)) {
            warning.setVisibility(VISIBLE);
            warning.setText(warningStr);
            listClickView.add(warning);
            mATNativePrepareInfo.setWarningView(warning);
        } else {
            warning.setVisibility(GONE);
        }

        // Set last, after every branch above has had its chance to add a view.
        mATNativePrepareInfo.setClickViewList(listClickView);
        // The extended prepare info also takes a creative-click list holding only the CTA view.
        // That view is added even when the CTA text was empty and the view is hidden.
        if (mATNativePrepareInfo instanceof ATNativePrepareExInfo) {
            List<View> listClickView1 = new ArrayList<>();
            listClickView1.add(installDesc);
            ((ATNativePrepareExInfo) mATNativePrepareInfo).setCreativeClickViewList(listClickView1);
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast: 5 dp at density 2.75 is 13.75
     * + 0.5 = 14.25, so 14 px.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5F);
    }

    /**
     * Logs the material's fields for debugging; a null material logs nothing.
     */
    private static void printNativeAdMaterial(ATNativeMaterial atNativeMaterial) {
        if (atNativeMaterial == null) {
            return;
        }
        String adType = atNativeMaterial.getAdType();
        // Ad type codes: "1" logs as video together with its duration, "2" logs as image, and
        // anything else logs as unknown.
        switch (adType) {
            case "1":
                Log.i(TAG, "Ad source type: Video, video duration: " + atNativeMaterial.getVideoDuration());
                break;
            case "2":
                Log.i(TAG, "Ad source type: Image");
                break;
            default:
                Log.i(TAG, "Ad source type: Unknown");
                break;
        }

        // Native type 1 logs as feed and 2 as patch; any other value logs nothing here.
        switch (atNativeMaterial.getNativeType()) {
            case 1:
                Log.i(TAG, "Native type: Feed");
                break;
            case 2:
                Log.i(TAG, "Native type: Patch");
                break;
        }

        // One multi-line log entry with every getter's value, including getAdMediaView called with
        // no arguments.
        Log.i(TAG, "show native material:" +
                "\nadMaterial:" + atNativeMaterial +
                "\ngetTitle:" + atNativeMaterial.getTitle() +
                "\ngetDescriptionText:" + atNativeMaterial.getDescriptionText() +
                "\ngetNativeType:" + atNativeMaterial.getNativeType() +
                "\ngetAdMediaView:" + atNativeMaterial.getAdMediaView() +
                "\ngetAdIconView:" + atNativeMaterial.getAdIconView() +
                "\ngetIconImageUrl:" + atNativeMaterial.getIconImageUrl() +
                "\ngetMainImageUrl:" + atNativeMaterial.getMainImageUrl() +
                "\ngetMainImageWidth:" + atNativeMaterial.getMainImageWidth() +
                "\ngetMainImageHeight:" + atNativeMaterial.getMainImageHeight() +
                "\ngetVideoWidth:" + atNativeMaterial.getVideoWidth() +
                "\ngetVideoHeight:" + atNativeMaterial.getVideoHeight() +
                "\ngetAppPrice:" + atNativeMaterial.getAppPrice() +
                "\ngetAppCommentNum:" + atNativeMaterial.getAppCommentNum() +
                "\ngetCallToActionText:" + atNativeMaterial.getCallToActionText() +
                "\ngetStarRating:" + atNativeMaterial.getStarRating() +
                "\ngetVideoUrl:" + atNativeMaterial.getVideoUrl() +
                "\ngetAdChoiceIconUrl:" + atNativeMaterial.getAdChoiceIconUrl() +
                "\ngetAdFrom:" + atNativeMaterial.getAdFrom() +
                "\ngetImageUrlList:" + atNativeMaterial.getImageUrlList() +
                "\ngetNetworkInfoMap:" + atNativeMaterial.getNetworkInfoMap() +
                "\ngetAdAppInfo:" + atNativeMaterial.getAdAppInfo() +
                "\ngetNativeAdInteractionType:" + atNativeMaterial.getNativeAdInteractionType() +
                "\ngetVideoDuration:" + atNativeMaterial.getVideoDuration() +
                "\ngetAdvertiserName:" + atNativeMaterial.getAdvertiserName() +
                "\ngetNativeType:" + atNativeMaterial.getNativeType() +
                "\ngetAdType:" + atNativeMaterial.getAdType() +
                "\ngetNativeCustomVideo:" + atNativeMaterial.getNativeCustomVideo() +
                "\ngetAdLogo:" + atNativeMaterial.getAdLogo() +
                "\ngetNativeExpressWidth:" + atNativeMaterial.getNativeExpressWidth() +
                "\ngetNativeExpressHeight" + atNativeMaterial.getNativeExpressHeight() + "\n");
    }
}
