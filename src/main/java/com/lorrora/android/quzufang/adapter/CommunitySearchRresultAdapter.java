package com.lorrora.android.quzufang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.entity.SearchCommunityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 小区搜索结果，每行以 clickList_item_tag 标记其小区
 */
public class CommunitySearchRresultAdapter extends BaseAdapter {

	private List<SearchCommunityInfo> mList;
	private LayoutInflater mInflater;

	public CommunitySearchRresultAdapter(Context context, List<SearchCommunityInfo> list) {
		mInflater = LayoutInflater.from(context);
		mList = list != null ? list : new ArrayList<SearchCommunityInfo>();
	}

	public void update(List<SearchCommunityInfo> list) {
		mList = list != null ? list : new ArrayList<SearchCommunityInfo>();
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
		SearchCommunityInfo info = mList.get(position);
		((TextView) convertView.findViewById(R.id.text)).setText(info.getSpannableTitle());
		convertView.setTag(R.id.clickList_item_tag, info);
		return convertView;
	}
}
