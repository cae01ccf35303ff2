/*
 * Colours the text inside stag tags during Html parsing: the opening tag records where the text
 * starts, and the closing tag spans from there to the current end. start is per instance, so a
 * nested stag overwrites the outer start.
 */
package com.lorrora.android.quzufang.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.lorrora.android.quzufang.R;

import org.xml.sax.XMLReader;

/**
 * 服务端文案中的 &lt;stag&gt; 标签：标签内的文字以醒目的颜色显示
 */
public class STagHandler implements Html.TagHandler {

    private static final String TAG = "stag";
    private final int color;
    private int start;

    public STagHandler(Context context) {
        color = context.getResources().getColor(R.color.orange);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (TAG.equalsIgnoreCase(tag)) {
            if (opening) {
                start = output.length();
            } else if (start < output.length()) {
                output.setSpan(new ForegroundColorSpan(color), start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
