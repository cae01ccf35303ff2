/*
 * Base list adapter for items that carry their own selected flag, so selection survives view
 * recycling. Subclasses supply getView. The selection helpers walk the whole list, then call
 * notifyDataSetChanged so visible rows redraw.
 */
package com.lorrora.android.quzufang.selectpic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class MultiSelcAdapter extends BaseAdapter {

	protected List<? extends ISelectItem> list;

	public MultiSelcAdapter(List<? extends ISelectItem> data) {
		list = data;
	}
	
	@Override
	public int getCount() {
		
		return list == null ? 0 : list.size();
		
	}

	@Override
	public ISelectItem getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a fresh list on each call, in list order; a null or empty source gives an empty list,
	 * never null.
	 */
	public ArrayList<ISelectItem> getSelectedItemList(){
		ArrayList<ISelectItem> pics = new ArrayList<ISelectItem>();
		if (list == null || list.isEmpty()) {
			return pics;
		}
		for (ISelectItem pic : list) {
			if(pic.isSelected()){
				pics.add(pic);
			}
		}
		
		return pics;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		return null;
	}
	
	public void onSelectStatusChanged(ISelectItem item) {
		// Toggles rather than sets, so calling it twice restores the original state.
		item.setSelected(!item.isSelected());
		notifyDataSetChanged();
	}	
	
	/**
	 * @Description: 多选模式下有些视图是否能选中
	 * @param b
	 */
	public void setMultiSelectable(boolean b) {
		if (list == null || list.isEmpty()) {
			return;
		}
		for (ISelectItem item : list) {
			item.setSelectable(b);
		}
		notifyDataSetChanged();
	}

}
