/*
 * Draws a tag view into a bitmap and sets it as an image after the text of a TextView.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

/** Text followed by a small tag drawn from a view, such as a station name with its oil grade. */
public class TagTextView {

    public static void addTagToTextView(Context context, TextView target, String text, String tagText, TextView tagView) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tagView.setText(tagText);
        // The tag view is not attached to a window, so it is measured and laid out by hand at its
        // natural size before drawing.
        tagView.measure(unspecified, unspecified);
        tagView.layout(0, 0, tagView.getMeasuredWidth(), tagView.getMeasuredHeight());
        // Each side is at least 1, because createBitmap rejects a zero width or height, as with an
        // empty tag.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, tagView.getMeasuredWidth()),
                Math.max(1, tagView.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        tagView.draw(new Canvas(bitmap));
        SpannableString spannable = new SpannableString(text + " " + tagText);
        // The image replaces the tag's characters, from just after the space to the end; text "A"
        // with tag "92" gives "A 92" with the span over 2..4.
        spannable.setSpan(new ImageSpan(context, bitmap), text.length() + 1, spannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        target.setText(spannable);
    }
}
