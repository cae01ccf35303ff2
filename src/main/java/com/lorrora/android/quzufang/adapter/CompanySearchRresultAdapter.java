package com.lorrora.android.quzufang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrora.android.quzufang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司搜索结果，每行以 clickList_item_tag 标记其公司名
 */
public class CompanySearchRresultAdapter extends BaseAdapter {

	private List<String> mList;
	private LayoutInflater mInflater;

	public CompanySearchRresultAdapter(Context context, List<String> list) {
		mInflater = LayoutInflater.from(context);
		mList = list != null ? list : new ArrayList<String>();
	}

	public void update(List<String> list) {
		mList = list != null ? list : new ArrayList<String>();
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
			convertView = mInflater.inflate(R.layout.item_community_search_item, parent, false);
		}
		String name = mList.get(position);
		((TextView) convertView.findViewById(R.id.text)).setText(name);
		convertView.setTag(R.id.clickList_item_tag, name);
		return convertView;
	}
}
