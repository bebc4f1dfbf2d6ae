package com.selvara.util;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * Laid over linked text (after its URLSpans), it takes the underline away again while leaving the
 * link colour and clicks as they are.
 */
public class S2iNoUnderlineSpan extends UnderlineSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
