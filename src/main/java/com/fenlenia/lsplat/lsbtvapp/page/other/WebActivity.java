/*
 * Shows a web page in a WebView: either one of three agreement pages chosen by an int extra, or
 * any URL given with a title as extras. onCreate gets the AgreementViewModel, then initView sets
 * up the WebView, its two clients and the view model observer before handleData reads the intent,
 * so a URL that arrives later from the view model is still loaded. mainUrl holds the page that the
 * back button returns to. The header title is set once, by whichever source first supplies a
 * non-empty value. The progress bar layout is shown while loading is below 100 and hidden one
 * second after loading finishes.
 */
package com.fenlenia.lsplat.lsbtvapp.page.other;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.BaseModel;
import com.fenlenia.lsplat.live.browser.AgreementViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.HsCmd;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;
import com.talroria.appbaselib.settings.LanguageManager;

import java.util.Locale;

public class WebActivity extends HsBaseActivity {

    /**
     * Request codes sent as the LOAD_TYPE extra; handleData compares them for exact equality and
     * finishes the activity on any other value.
     */
    public static final int USER_AGREEMENT = 0x7A;
    public static final int PRIVATE_AGREEMENT = 0x163;
    public static final int CLOUD_AGREEMENT = 0x4F;
    /**
     * Extra keys; if both LOAD_TYPE and LOAD_TYPE_URL are present, handleData takes the LOAD_TYPE
     * branch.
     */
    private static final String LOAD_TYPE = "load_type";
    private static final String LOAD_TYPE_URL = "load_url";
    private static final String LOAD_TYPE_TITLE = "show_title";
    /**
     * Once true, later titles are ignored, so the first non-empty title wins: the string resource
     * or intent title usually comes before the page's own title.
     */
    private boolean hasTitle = false;

    private WebView webView;
    /**
     * Page that back navigation reloads; while it is empty, back just closes the screen.
     */
    private String mainUrl = "";
    /**
     * Latest navigation URL, written by both shouldOverrideUrlLoading overloads.
     */
    private String currentUrl = "";
    private AgreementViewModel agreementViewModel;
    private View progressLayout;
    private SeekBar progressSeekBar;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(LOAD_TYPE, type);
        context.startActivity(intent);
    }

    /**
     * The title may be null; setTitle then ignores it, and the loaded page's title fills the
     * header instead.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(LOAD_TYPE_URL, url);
        intent.putExtra(LOAD_TYPE_TITLE, title);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.white), getColorIntByRes(R.color.hintText));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        // Obtained before initView, because initView registers an observer on this view model's
        // LiveData.
        agreementViewModel = ViewModelProviders.of(this).get(AgreementViewModel.class);
        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        webView = findViewById(R.id.browser_web_view);
        progressLayout = findViewById(R.id.loading_progress_layout);
        progressSeekBar = findViewById(R.id.loading_progress);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress < 100) {
                    // The visibility check stops the show animation from restarting on every
                    // progress step below 100.
                    if (progressLayout.getVisibility() != View.VISIBLE) {
                        animationShowView(progressLayout);
                    }
                }
                // The animated setProgress overload exists only from API 24 (N); older devices set
                // the value without animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressSeekBar.setProgress(newProgress, true);
                } else {
                    progressSeekBar.setProgress(newProgress);
                }

                // At 100 the loading indicator is dismissed, and the bar is hidden 1000 ms later
                // so the full bar stays visible briefly.
                if (newProgress == 100) {
                    dismissLoading();
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animationDismissView(progressLayout);
                        }
                    }, 1000);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                KLog.d("debug webView shouldOverrideUrlLoading url = %s", url);
                currentUrl = url;
                // Returning the default result leaves navigation to the WebView; the override only
                // records and logs the URL.
                return super.shouldOverrideUrlLoading(view, url);
            }

            // The WebView calls this request-based overload on API 24 and above, and the String
            // overload on older versions.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                currentUrl = url;
                KLog.d("debug webView shouldOverrideUrlLoading url = %s", url);
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page's document title, which is used only if no title has been set yet.
                setTitle(view.getTitle());
            }
        });
        agreementViewModel.getUrlLiveData().observe(this, new Observer<BaseModel<String>>() {
            @Override
            public void onChanged(BaseModel<String> listBaseModel) {
                // Loading is dismissed for every response, including failures. The page loads only
                // when the code is 0, so a non-zero code leaves the WebView blank.
                dismissLoading();
                if (listBaseModel.getCode() == 0) {
                    mainUrl = listBaseModel.getValue();
                    KLog.d("debug webView url = %s", listBaseModel.getValue());
                    webView.loadUrl(listBaseModel.getValue());
                }
            }
        });
        // Runs last, so the observer and clients are already in place when a request or load
        // starts.
        handleData();
    }

    private void handleData() {
        Intent intent = getIntent();
        if (intent.hasExtra(LOAD_TYPE)) {
            int type = intent.getIntExtra(LOAD_TYPE, USER_AGREEMENT);
            String title;
            showLoading();
            if (type == USER_AGREEMENT) {
                // With no core context, the URL is built from the host plus a Chinese or English
                // path and loaded directly. Otherwise the view model fetches the URL and the
                // observer loads it.
                if (AppCoreIml.getInstance().getCtx() == null) {
                    // no core context: build the agreement URL locally
                    if (isChina()) {
                        mainUrl = HsCmd.getInstance().getBvHost() + "common/agreement/service-agreement-cn?client_id=1";
                    } else {
                        mainUrl = HsCmd.getInstance().getBvHost() + "common/agreement/service-agreement-en?client_id=1";
                    }
                    webView.loadUrl(mainUrl);
                } else {
                    agreementViewModel.requestUserAgreement();
                }
                title = getString(R.string.user_agreement_title);
            } else if (type == PRIVATE_AGREEMENT) {
                if (AppCoreIml.getInstance().getCtx() == null) {
                    // no core context: build the agreement URL locally
                    if (isChina()) {
                        mainUrl = HsCmd.getInstance().getBvHost() + "common/agreement/privacy-policy-cn?client_id=1";
                    } else {
                        mainUrl = HsCmd.getInstance().getBvHost() + "common/agreement/privacy-policy-en?client_id=1";
                    }
                    webView.loadUrl(mainUrl);
                } else {
                    agreementViewModel.requestPrivateAgreement();
                }
                title = getString(R.string.private_agreement_title);
            } else if (type == CLOUD_AGREEMENT) {
                // The terms page always goes through the view model, whether or not a core context
                // exists.
                agreementViewModel.requestCloudAgreement();
                title = getString(R.string.terms_of_service);
            } else {
                // Unknown type: the loading indicator shown above is dismissed before the screen
                // closes.
                dismissLoading();
                finish();
                return;
            }
            // Set before the page loads, so the page's own title is ignored afterwards.
            setTitle(title);
        } else if (intent.hasExtra(LOAD_TYPE_URL)) {
            String url = intent.getStringExtra(LOAD_TYPE_URL);
            String title = intent.getStringExtra(LOAD_TYPE_TITLE);
            setTitle(title);
            KLog.d("debug webView url = %s", url);
            mainUrl = url;
            webView.loadUrl(url);
        }
    }

    private void setTitle(String title) {
        // hasTitle is set only when the title view exists, so a call made while it is null does
        // not block later attempts.
        if (!hasTitle && !TextUtils.isEmpty(title) && getCustomTitleView() != null) {
            hasTitle = true;
            getCustomTitleView().setTitleContent(title);
        }
    }

    @Override
    public void onBackPressed() {
        // Reloads mainUrl instead of stepping back through history. Example: mainUrl is A and the
        // user follows a link to B; back reloads A, and back again on A closes the activity.
        if (webView != null && !TextUtils.isEmpty(mainUrl) && !TextUtils.equals(mainUrl, webView.getUrl())) {
            webView.loadUrl(mainUrl);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * @return 是否中国大陆
     */
    private boolean isChina() {
        Locale locale = LanguageManager.getAppLocal();
        // Both country and language must match Locale.CHINA (zh, CN). So zh_TW gives false, and so
        // does en_CN.
        return TextUtils.equals(Locale.CHINA.getCountry(), locale.getCountry()) && TextUtils.equals(Locale.CHINA.getLanguage(), locale.getLanguage());
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }


}
