package com.fenlenia.lsplat.lsbtvapp.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.util.Map;

/**
 * Shows the texts one after another, separated by a space; a text whose index has a span in the
 * map becomes a link.
 */
public class LinkTextViewUtils {

    private LinkTextViewUtils() {
    }

    public static void linkText(TextView textView, String[] texts, Map<Integer, ClickableSpan> spans) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < texts.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            int start = builder.length();
            builder.append(texts[i] == null ? "" : texts[i]);
            ClickableSpan span = spans == null ? null : spans.get(i);
            if (span != null) {
                builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(0);
    }
}
