/*
 * Lets the user enter a security question and answer, with Save text in the title bar. Each field
 * has its own TextWatcher that shows its clear button when its trimmed text is non-empty. Each
 * watcher also looks at the other field to decide whether the Save text is selectedColor or
 * halfRed, and caps its own field at 63 bytes. The clear buttons empty their field, which runs
 * that field's watcher again. The configuration path is null and showContent does nothing, so no
 * values are loaded from the device and no Save handler is attached in this class.
 */
package com.taltator.ibpct.page.device.config.wifi;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.device.config.BaseDeviceConfigActivity;

public class NVRSecurityQuestionActivity extends BaseDeviceConfigActivity {

    private EditText questionEt;
    private EditText answerEt;
    private ImageView removeQuestion;
    private ImageView removeAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_nvr_security_question);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.dev_safe_key);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.save);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);


        initView();
        initViewModel();

    }


    @Override
    public String deviceConfigUrl() {
        return null;
    }

    private void initView() {
        questionEt = findViewById(R.id.question_et);
        answerEt = findViewById(R.id.answer_et);
        removeQuestion = findViewById(R.id.remove_question);
        removeAnswer = findViewById(R.id.remove_answer);

        // Both fields start empty, so both clear buttons start hidden until their field holds
        // non-blank text.
        removeQuestion.setVisibility(View.GONE);
        removeAnswer.setVisibility(View.GONE);

        questionEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String question = questionEt.getText().toString().trim();
                if (question.length() > 0) {
                    removeQuestion.setVisibility(View.VISIBLE);
                } else {
                    removeQuestion.setVisibility(View.GONE);
                }
                // Only the question is trimmed here while the answer is not. So question "a" with
                // answer " " gives selectedColor, but question " " with answer "a" gives halfRed.
                if (question.length() > 0 && answerEt.getText().toString().length() > 0) {
                    getCustomTitleView().getTitleRightContentTextView().setTextColor(getColorIntByRes(R.color.selectedColor));
                } else {
                    getCustomTitleView().getTitleRightContentTextView().setTextColor(getColorIntByRes(R.color.halfRed));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String atemp = s.toString().trim();
                try {
                    // drop the last character once the input exceeds 63 bytes
                    if (atemp.getBytes().length > 63) {
                        // Deleting inside afterTextChanged makes the watcher run again, so the
                        // question is trimmed back one character at a time until its trimmed UTF-8
                        // form is 63 bytes or fewer.
                        s.delete(s.length() - 1, s.length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        answerEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String answer = answerEt.getText().toString().trim();
                if (answer.length() > 0) {
                    removeAnswer.setVisibility(View.VISIBLE);
                } else {
                    removeAnswer.setVisibility(View.GONE);
                }
                // The mirror of the question's check: the answer is trimmed but the question is
                // not. Each watcher recolours Save only when its own field changes.
                if (answer.length() > 0 && questionEt.getText().toString().length() > 0) {
                    getCustomTitleView().getTitleRightContentTextView().setTextColor(getColorIntByRes(R.color.selectedColor));
                } else {
                    getCustomTitleView().getTitleRightContentTextView().setTextColor(getColorIntByRes(R.color.halfRed));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String atemp = s.toString().trim();
                try {
                    // drop the last character once the input exceeds 63 bytes
                    if (atemp.getBytes().length > 63) {
                        // The same 63-byte cap applies to the answer. For example, 64 ASCII
                        // characters lose exactly one.
                        s.delete(s.length() - 1, s.length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        removeQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(questionEt.getText().toString())) {
                    // Clearing to null fires the question watcher, which hides this button and
                    // sets the Save text to halfRed.
                    questionEt.setText(null);
                }
            }
        });
        removeAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(answerEt.getText().toString())) {
                    // Clearing the answer likewise hides its button and turns the Save text
                    // halfRed through the answer watcher.
                    answerEt.setText(null);
                }
            }
        });
    }

    /**
     * Left empty, so nothing the base class delivers is shown in either field.
     */
    @Override
    public void showContent() {

    }
}
