/*
 * Builds the help and feedback screen, where five rows each open another screen when tapped. The
 * video guide, feature introduction and FAQ rows build a URL by appending a fixed path to the
 * value returned by HsCmd's getBvHost, and isChina picks the "-cn" or "-en" variant of that path.
 * The feedback row goes to FeedbackActivity only when isLogin reads a true login result from the
 * LoginViewModel, and to LoginActivity otherwise. The customer service row always opens
 * CustomerServiceActivity.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.gallery.ViewVideoExoActivity;
import com.fenlenia.lsplat.lsbtvapp.page.other.WebActivity;
import com.fenlenia.lsplat.lsbtvapp.page.user.LoginActivity;
import com.fenlenia.lsplat.work.HsCmd;
import com.talroria.appbaselib.settings.LanguageManager;

import java.util.Locale;

public class HelpAndFeedbackActivity extends HsBaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, HelpAndFeedbackActivity.class));
    }

    private View functionIntroductionLayout;

    private View noviceBootVideoLayout;

    private View commonProblemLayout;

    private View feedbackLayout;

    private View customerServiceLayout;

    /**
     * Created at the end of onCreate, after initView has attached the click listeners; isLogin
     * treats a null value here as logged out.
     */
    private LoginViewModel loginViewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_feedback);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.help_and_feedback);
        initView();
        // Created after initView, so a feedback tap that arrives before this line runs would be
        // routed to login.
        loginViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(LoginViewModel.class);
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }

    private void initView() {
        functionIntroductionLayout = findViewById(R.id.function_introduction_layout);
        noviceBootVideoLayout = findViewById(R.id.novice_boot_video_layout);
        commonProblemLayout = findViewById(R.id.common_problem_layout);
        feedbackLayout = findViewById(R.id.feedback_layout);
        customerServiceLayout = findViewById(R.id.customer_service_layout);

        noviceBootVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video URL is the host value plus a fixed path, and only the "-cn" / "-en"
                // suffix differs between the two branches.
                if (isChina()) {
                    ViewVideoExoActivity.startThis(HelpAndFeedbackActivity.this, HsCmd.getInstance().getBvHost() + "statics/common/agreement/video/operating-guide-cn.mp4", getString(R.string.novice_boot_video));
                } else {
                    ViewVideoExoActivity.startThis(HelpAndFeedbackActivity.this, HsCmd.getInstance().getBvHost() + "statics/common/agreement/video/operating-guide-en.mp4", getString(R.string.novice_boot_video));
                }
            }
        });
        functionIntroductionLayout.setOnClickListener(v -> {
            if (isChina()) {
                WebActivity.start(this, HsCmd.getInstance().getBvHost() + "common/agreement/function-introduction-cn", getString(R.string.function_introduction));
            } else {
                WebActivity.start(this, HsCmd.getInstance().getBvHost() + "common/agreement/function-introduction-en", getString(R.string.function_introduction));
            }
        });

        commonProblemLayout.setOnClickListener(v -> {
            if (isChina()) {
                WebActivity.start(this, HsCmd.getInstance().getBvHost() + "common/agreement/frequently-asked-question-cn", getString(R.string.common_problem));
            } else {
                WebActivity.start(this, HsCmd.getInstance().getBvHost() + "common/agreement/frequently-asked-question-en", getString(R.string.common_problem));
            }
        });
        // Signed-in users get the feedback form; anyone else is sent to the login screen.
        feedbackLayout.setOnClickListener(v -> {
            if (isLogin()) {
                FeedbackActivity.start(HelpAndFeedbackActivity.this);
            } else {
                LoginActivity.start(HelpAndFeedbackActivity.this);
            }
        });
        customerServiceLayout.setOnClickListener(v -> CustomerServiceActivity.start(this));
    }

    /**
     * Both the country and the language of the app locale must match Locale.CHINA (zh, CN). For
     * example, zh_TW matches the language but not the country, so it returns false and the English
     * pages are used.
     */
    private boolean isChina() {
        Locale appLocal = LanguageManager.getAppLocal();
        return TextUtils.equals(Locale.CHINA.getCountry(), appLocal.getCountry()) && TextUtils.equals(Locale.CHINA.getLanguage(), appLocal.getLanguage());
    }

    /**
     * Returns false when the view model does not exist yet or its LiveData holds no value.
     * Otherwise it returns the stored Boolean, so only an explicit true counts as logged in.
     */
    private boolean isLogin() {
        if (loginViewModel == null) {
            return false;
        }
        if (loginViewModel.getLoginResult().getValue() != null) {
            return loginViewModel.getLoginResult().getValue();
        }
        return false;
    }

}
