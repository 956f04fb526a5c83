/*
 * An EditText whose input filter strips emoji-like code points from each piece of inserted text.
 * These are supplementary-plane characters, U+2600 to U+27BF, variation selector 16, and the
 * zero-width joiner.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/** A text field that drops emoji as they are typed or pasted. */
public class ContainsEmojiEditText extends EditText {

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                boolean dropped = false;
                for (int i = start; i < end; ) {
                    int codePoint = Character.codePointAt(source, i);
                    // Advances by whole code points, so a surrogate pair is tested, and kept or
                    // dropped, as one.
                    i += Character.charCount(codePoint);
                    if (isEmoji(codePoint)) {
                        dropped = true;
                    } else {
                        kept.appendCodePoint(codePoint);
                    }
                }
                // Returning null accepts the input unchanged. Otherwise the rebuilt text replaces
                // it, so a pasted word followed by a smiley keeps only the word, and the source's
                // spans are lost.
                return dropped ? kept : null;
            }
        }});
    }

    static boolean isEmoji(int codePoint) {
        return Character.isSupplementaryCodePoint(codePoint)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || codePoint == 0xFE0F || codePoint == 0x200D;
    }
}
