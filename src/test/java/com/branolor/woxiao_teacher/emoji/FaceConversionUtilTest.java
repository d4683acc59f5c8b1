/*
 * Checks that known bracket tags in a string get image spans, an unrecognised tag stays plain, and
 * the text itself is unchanged.
 */
package com.branolor.woxiao_teacher.emoji;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceConversionUtilTest {

    @Test
    public void knownTagsBecomeImageSpans() {
        Context ctx = RuntimeEnvironment.getApplication();
        FaceConversionUtil.getInstace().getFileText(ctx);
        String text = "好[微笑]的[没有]作业[生气]";
        SpannableString s = FaceConversionUtil.getInstace().getExpressionString(ctx, text);

        ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
        // Only the first and last tags are expected to match; [没有] gets no span.
        assertEquals(2, spans.length);
        assertEquals(text.indexOf("[微笑]"), s.getSpanStart(spans[0]));
        // Each tag is four characters (bracket, two characters, bracket), so its span ends four
        // past its start.
        assertEquals(text.indexOf("[生气]") + 4, s.getSpanEnd(spans[1]));
        assertEquals(text, s.toString());
    }
}
