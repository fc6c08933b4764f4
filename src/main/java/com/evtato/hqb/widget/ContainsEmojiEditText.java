/*
 * Installs one input filter at construction. It scans each inserted chunk and rejects the whole
 * chunk, with a toast, if any char is an emoji by isEmoji's ranges.
 */
package com.evtato.hqb.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import com.evtato.hqb.R;

/**
 * 不能输入表情的输入框：含表情的输入被丢弃并提示。
 */
public class ContainsEmojiEditText extends EditText {

    public ContainsEmojiEditText(Context context) {
        super(context);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // setFilters replaces the whole filter array, so a length limit set from XML, e.g.
        // android:maxLength, is dropped.
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (isEmoji(source.charAt(i))) {
                        Toast.makeText(getContext(), R.string.widget_emoji_unsupported, Toast.LENGTH_SHORT).show();
                        // Returning "" discards the entire insertion, including ordinary
                        // characters pasted alongside the emoji.
                        return "";
                    }
                }
                // Null tells the framework to keep the source text unchanged.
                return null;
            }
        }});
    }

    /** 代理对（大部分表情）和杂项符号、装饰符号区都算表情 */
    private static boolean isEmoji(char c) {
        // Surrogate halves appear for every code point above U+FFFF, so any supplementary-plane
        // character is rejected.
        return Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F;
    }
}
