/*
 * Shows the feedback entry screen with three category rows and a title-bar link to the feedback
 * record screen. initView wires each row to open FeedbackContentActivity with a fixed integer: 0
 * for abnormal feedback, 1 for function suggestion and 2 for other issues.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends HsBaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    private View abnormalFeedbackLayout;
    private View functionSuggestionLayout;
    private View otherIssuesLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.feedback);
        // The right-side title text view acts as the link: tapping it starts
        // FeedbackRecordActivity with this activity as the context.
        getCustomTitleView().setTitleRightContent(getString(R.string.feedback_record));
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackRecordActivity.start(FeedbackActivity.this);
            }
        });

        initView();
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }

    /**
     * Each layout id must exist in activity_feedback, or the matching setOnClickListener call
     * throws on a null field.
     */
    private void initView() {
        abnormalFeedbackLayout = findViewById(R.id.abnormal_feedback_layout);
        functionSuggestionLayout = findViewById(R.id.function_suggestion_layout);
        otherIssuesLayout = findViewById(R.id.other_issues_layout);
        // These integers are all that tell the three rows apart, so changing one changes what
        // FeedbackContentActivity receives for that row.
        abnormalFeedbackLayout.setOnClickListener(view -> FeedbackContentActivity
                .start(FeedbackActivity.this, 0));
        functionSuggestionLayout.setOnClickListener(view -> FeedbackContentActivity
                .start(FeedbackActivity.this, 1));
        otherIssuesLayout.setOnClickListener(view -> FeedbackContentActivity
                .start(FeedbackActivity.this, 2));
    }
}
