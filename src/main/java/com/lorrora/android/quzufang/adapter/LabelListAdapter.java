/*
 * Adapter for a raw list of labels whose items may be String or KeyValueEntity, showing each
 * item's text in an item_label row. For KeyValueEntity items, the first three positions also show
 * a hot marker, as long as showBg is on. With showBg off, newly inflated rows also lose their
 * background.
 */
package com.lorrora.android.quzufang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.entity.KeyValueEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门标签列表ADAPTER 热门标签
 */
public class LabelListAdapter extends BaseAdapter{

    /**
     * Read both when a row is inflated and when it is bound, so setShowBg should come before the
     * first rows are created for the background change to apply.
     */
    private boolean showBg = true;
    private List mList = new ArrayList();
    private Context mContext;
    private LayoutInflater mInflater;

    public LabelListAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        return null != mList ? mList.size() : 0;
    }

    @Override
    public Object getItem(int index) {
        return mList.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(int index, View convertView, ViewGroup arg2) {
        LabelViewHolder viewHolder = null;
        if(null == convertView) {
            // Inflated with no parent, which is why the inflate lint warning is suppressed.
            convertView = mInflater.inflate(R.layout.item_label
                    , null);
            viewHolder = new LabelViewHolder();
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
            // The background is only cleared at inflation; a recycled row keeps the state it was
            // created with.
            if(!showBg) {
            	convertView.setBackgroundDrawable(null);
            }
        } else {
            viewHolder = (LabelViewHolder) convertView.getTag();
        }
        // Items that are neither String nor KeyValueEntity show empty text.
        String label = "";
        if(mList.get(index) instanceof String) {
            label = (String)mList.get(index);
        } else if(mList.get(index) instanceof KeyValueEntity) {
            label = ((KeyValueEntity)mList.get(index)).name;
            // Example: index 2 with showBg on is VISIBLE, while index 3 is INVISIBLE, which keeps
            // the marker's space in the row.
            viewHolder.hotView.setVisibility(index < 3 && showBg ? View.VISIBLE : View.INVISIBLE);
        }
        viewHolder.textView.setText(label);
        return convertView;
    }

    public class LabelViewHolder {
        @ViewInject(R.id.text)
        private TextView textView;
        @ViewInject(R.id.hot)
        private View hotView;
    }

    public void setShowBg(boolean showBg) {
        this.showBg = showBg;
    }

    public void updata(List list) {
        // Takes the list reference as is; null gives a count of 0.
        mList = list;
        notifyDataSetChanged();
    }
}
