/*
 * Shows a screen for entering a security question and its answer on a device configuration page.
 * After the title and its save label are styled, initView binds both fields and their clear icons,
 * then initViewModel runs. Each field has its own watcher that toggles that field's clear icon,
 * recolours the save label from the state of both fields, and caps its field at 63 bytes. The two
 * watchers write to the same title label, so the field edited last sets its colour.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseDeviceConfigActivity;

/**
 * @Description
 * 安全问题设置界面
 */

public class NVRSecurityQuestionActivity extends BaseDeviceConfigActivity {

    private EditText questionEt;
    private EditText answerEt;
    private ImageView removeQuestion;
    private ImageView removeAnswer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_security_question);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.dev_safe_key);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.save);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
        initViewModel();
    }

    private void initView() {
        questionEt = findViewById(R.id.question_et);
        answerEt = findViewById(R.id.answer_et);
        removeQuestion = findViewById(R.id.remove_question);
        removeAnswer = findViewById(R.id.remove_answer);
        // Both icons start hidden because both fields start empty.
        removeQuestion.setVisibility(View.GONE);
        removeAnswer.setVisibility(View.GONE);

        questionEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed, so a question of only spaces counts as empty and hides its clear icon.
                String question = questionEt.getText().toString().trim();
                if (question.length() > 0) {
                    removeQuestion.setVisibility(View.VISIBLE);
                } else {
                    removeQuestion.setVisibility(View.GONE);
                }
                // The label turns selectedColor only when both fields hold text. Example: question
                // "Pet?" with an empty answer gives halfRed. Typing one answer character runs the
                // answer watcher, which switches the label to selectedColor.
                if (question.length() > 0&&answerEt.getText().toString().length()>0){
                    getCustomTitleView().getTitleRightContentTextView().setTextColor(getColorIntByRes(R.color.selectedColor));
                }else {
                    getCustomTitleView().getTitleRightContentTextView().setTextColor(getColorIntByRes(R.color.halfRed));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newStr = s.toString().trim();
                try {
                    // Deleting from s re-enters this watcher, so the last character is removed
                    // repeatedly until the trimmed text is 63 bytes or fewer in the default
                    // charset. The character removed is the last one, not necessarily the one just
                    // typed.
                    if (newStr.getBytes().length > 63) {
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
                // Mirrors the question watcher with the roles swapped, so editing either field
                // re-evaluates the label against the other.
                String question = answerEt.getText().toString().trim();
                if (question.length() > 0) {
                    removeAnswer.setVisibility(View.VISIBLE);
                } else {
                    removeAnswer.setVisibility(View.GONE);
                }
                if (question.length() > 0&&questionEt.getText().toString().length()>0){
                    getCustomTitleView().getTitleRightContentTextView().setTextColor(getColorIntByRes(R.color.selectedColor));
                }else {
                    getCustomTitleView().getTitleRightContentTextView().setTextColor(getColorIntByRes(R.color.halfRed));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newStr = s.toString().trim();
                try {
                    // Same 63-byte cap as the question field, enforced by the same repeated
                    // trailing deletion.
                    if (newStr.getBytes().length > 63) {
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
                if (!TextUtils.isEmpty(questionEt.getText().toString())){
                    // Clearing fires the question watcher, which hides this icon and turns the
                    // save label back to halfRed.
                    questionEt.setText(null);
                }
            }
        });
        removeAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(answerEt.getText().toString())){
                    // Clearing fires the answer watcher, which hides this icon and turns the save
                    // label back to halfRed.
                    answerEt.setText(null);
                }
            }
        });
    }

    @Override
    public String deviceConfigUrl() {
        return null;
    }

    @Override
    public void showContent() {

    }
}
