package com.lorrora.android.quzufang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.entity.DistrictEntity;

import java.util.ArrayList;
import java.util.List;

public class DistrictListAdapter extends BaseAdapter {

	private List<DistrictEntity> mList = new ArrayList<DistrictEntity>();
	private LayoutInflater mInflater;

	public DistrictListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void updata(List<DistrictEntity> list) {
		mList = list != null ? list : new ArrayList<DistrictEntity>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_district, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text)).setText(mList.get(position).name);
		return convertView;
	}
}
