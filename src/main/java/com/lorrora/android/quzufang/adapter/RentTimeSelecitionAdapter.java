package com.lorrora.android.quzufang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrora.android.quzufang.R;

/**
 * 租期列表：每项为月数，显示为"N个月"
 */
public class RentTimeSelecitionAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mData;

	public RentTimeSelecitionAdapter(Context context, String[] data) {
		this.mContext = context;
		this.mData = data;
	}

	public int getCount() {
		return mData == null ? 0 : mData.length;
	}

	public Object getItem(int position) {
		return mData[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.publish_home_selection_item, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.publish_home_selection_item_text);
		textView.setText(mData[position] + "个月");
		return convertView;
	}
}
