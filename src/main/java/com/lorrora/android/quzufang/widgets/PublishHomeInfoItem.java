/*
 * Builds one row of a form, with a left title and a right side that can show a content text, an
 * arrow or text label, or an edit field. When created from XML, styled attributes supply the
 * title, an optional right text and input-type flags. Rows whose title matches one of several
 * string resources switch to edit mode, which hides the content and arrow and shows the edit
 * field. Public setters later fill the title, content and right text, and attach a click listener
 * to the whole row.
 */
package com.lorrora.android.quzufang.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrora.android.quzufang.R;

public class PublishHomeInfoItem extends RelativeLayout {

    private TextView mItemTitle;
    private TextView mItemContent;
    private TextView mItemRightArrowOrText;
    private EditText mItemEdit;

    private View view;

    public PublishHomeInfoItem(Context context) {
        super(context);
        init();
    }

    public PublishHomeInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // Only this two-argument constructor reads the styled attributes; the three-argument
        // constructor inflates the layout without applying any of them.
        TypedArray tag = context.obtainStyledAttributes(attrs, R.styleable.publish_home_item);

        String itemLeftTitle = tag.getString(R.styleable.publish_home_item_item_left_title);
        String itemRightText = tag.getString(R.styleable.publish_home_item_item_right_text);
        boolean editInputNumber = tag.getBoolean(R.styleable.publish_home_item_edit_input_number, false);
        boolean editInputText = tag.getBoolean(R.styleable.publish_home_item_edit_input_text, false);

        setItemTitle(itemLeftTitle);
        // The non-empty check is grouped only with the first four title comparisons; the other
        // five are ORed outside it, where a null title makes each equals call return false.
        if(!TextUtils.isEmpty(itemLeftTitle) && (getStringContent(R.string.publish_home_info_title).equals(itemLeftTitle)
                || getStringContent(R.string.publish_home_info_community).equals(itemLeftTitle)
                || getStringContent(R.string.publish_home_info_mobile).equals(itemLeftTitle)
                || getStringContent(R.string.publish_home_info_floor).equals(itemLeftTitle))
                || getStringContent(R.string.publish_home_info_no).equals(itemLeftTitle)
                || getStringContent(R.string.upload_home_address).equals(itemLeftTitle)
                || getStringContent(R.string.emergency_contact_name).equals(itemLeftTitle)
                || getStringContent(R.string.emergency_contact_mobile).equals(itemLeftTitle)
                || getStringContent(R.string.emergency_contact_relation).equals(itemLeftTitle)) {
            initPublishItemEdit();
        }
        if(!TextUtils.isEmpty(itemRightText)) {
            setItemRightText(itemRightText);
        }

        // Both flags are applied in this order, so if both are true the text input type replaces
        // the number one.
        setEditInputNumber(editInputNumber);
        setEditInputText(editInputText);

        // The TypedArray is released only after every attribute value has been read.
        tag.recycle();
    }

    public PublishHomeInfoItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private String getStringContent(int resId) {
        return getResources().getString(resId);
    }

    private void init() {
        // inflate with a root returns that root, so view refers to this row itself and
        // setItemClickListener makes the whole row clickable.
        view = LayoutInflater.from(getContext()).inflate(R.layout.publish_home_info_item, this);
        mItemTitle = (TextView) findViewById(R.id.publish_home_info_left_title);
        mItemContent = (TextView) findViewById(R.id.publish_home_info_textview);
        mItemRightArrowOrText = (TextView)findViewById(R.id.publish_home_info_arrow_right);
        mItemEdit = (EditText)findViewById(R.id.publish_home_info_edittext);
    }

    /**
     * Each view is null-checked because the layout might not contain it; missing views are
     * skipped.
     */
    private void initPublishItemEdit() {
        if(mItemRightArrowOrText != null) {
            mItemRightArrowOrText.setVisibility(View.GONE);
        }
        if(mItemContent != null) {
            mItemContent.setVisibility(View.GONE);
        }
        if(mItemEdit != null) {
            mItemEdit.setVisibility(View.VISIBLE);
            mItemEdit.setClickable(true);
        }
    }

    private void setEditInputNumber(boolean editInputNumber) {
        if(mItemEdit != null && editInputNumber) {
            mItemEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    private void setEditInputText(boolean editInputText) {
        if(mItemEdit != null && editInputText) {
            mItemEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    public void setItemClickListener(OnClickListener listener) {
        if(view != null && listener != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Empty or null content is ignored, so the previous text stays on screen.
     */
    public void setItemContent(String itemContent) {
        if(mItemContent != null && !TextUtils.isEmpty(itemContent)) {
            mItemContent.setText(itemContent);
        }
    }

    /**
     * The arrow view is restyled as a plain label: transparent background, 11 sp text, aligned
     * right and vertically centered, with a 16-pixel right margin. Besides the label, this shows
     * the edit field and hides the content view, so the row ends up editable with a trailing
     * label.
     */
    public void setItemRightText(String itemRightText) {
        if(mItemRightArrowOrText != null) {
            mItemRightArrowOrText.setBackgroundColor(Color.TRANSPARENT);
            mItemRightArrowOrText.setText(itemRightText);
            mItemRightArrowOrText.setTextSize(11);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.rightMargin = 16;
            mItemRightArrowOrText.setLayoutParams(layoutParams);
            mItemRightArrowOrText.setVisibility(View.VISIBLE);
        }
        if(mItemContent != null) {
            mItemContent.setVisibility(View.GONE);
        }
        if(mItemEdit != null) {
            mItemEdit.setVisibility(VISIBLE);
            mItemEdit.setClickable(true);
        }
    }

    /**
     * An empty or null title leaves the layout's own text in place.
     */
    public void setItemTitle(String itemLeftTitle) {
        if(mItemTitle != null && !TextUtils.isEmpty(itemLeftTitle)) {
            mItemTitle.setText(itemLeftTitle);
        }
    }
}
