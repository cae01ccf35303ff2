package com.lorrora.android.quzufang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.entity.CityEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表，按首字母分组，每组第一项显示字母
 */
public class CityListAdapter extends BaseAdapter {

	private List<CityEntity> mList = new ArrayList<CityEntity>();
	private LayoutInflater mInflater;

	public CityListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void updata(List<CityEntity> list) {
		mList = list != null ? list : new ArrayList<CityEntity>();
		notifyDataSetChanged();
	}

	/**
	 * @return 首字母为 letter 的第一个城市的位置，没有时为 -1
	 */
	public int getPostionByLetter(String letter) {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getFirst_letter().equalsIgnoreCase(letter)) {
				return i;
			}
		}
		return -1;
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
			convertView = mInflater.inflate(R.layout.item_city, parent, false);
		}
		CityEntity city = mList.get(position);
		TextView letter = (TextView) convertView.findViewById(R.id.letter);
		boolean first = position == 0 || !city.getFirst_letter().equals(mList.get(position - 1).getFirst_letter());
		letter.setText(city.getFirst_letter());
		letter.setVisibility(first ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.text)).setText(city.getName());
		return convertView;
	}
}
