/*
 * One adapter serves several one-column pick lists, with an integer type code choosing which list
 * from PublishSelectionEntity backs the rows. Codes 100 to 104 and 107 select top-level lists;
 * 105, 106 and 108 select the child list of the areas, rent_type or subway entry at mPosition.
 * init resolves the list at construction and again whenever notifyDataChange switches the code,
 * and getCount, getItem and getView branch on the same code to the same field. Each row shows one
 * name, marked selected when that name is among the space-separated names in the content string
 * given at construction.
 */
package com.lorrora.android.quzufang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.entity.PublishSelectionEntity;

import java.util.Arrays;
import java.util.List;

public class PublishHomeSelecitionAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Only the field matching the current type code is read; fields set under an earlier code stay
	 * assigned but unused.
	 */
	private List<PublishSelectionEntity.Areas> mAreasEnity;
	private List<PublishSelectionEntity.Rent_type> mRentTypeEntity;
	private List<PublishSelectionEntity.Fit_type> mFitTypeEntity;
	private List<PublishSelectionEntity.Toward> mTowardEntity;
	private List<PublishSelectionEntity.Restriction> mRestrictionEntity;

	private List<PublishSelectionEntity.Station> mSubwayLevel;

	private List<PublishSelectionEntity.Area> mAreaLevel;
	private List<PublishSelectionEntity.Options> mRentOptionsLevel;
	private List<PublishSelectionEntity.Subway> mSubwayEntity;
	/**
	 * Last position passed to getItem, getItemId or getView, starting at 0; init uses it to pick
	 * the parent entry for the child-list codes.
	 */
	private int mPosition;
	/**
	 * Space-separated names to show as selected, fixed at construction.
	 */
	private String mTvContent;
	
	private int mSelectionType;
	private PublishSelectionEntity mEntity;
	
	public PublishHomeSelecitionAdapter(Context context,
			PublishSelectionEntity entity, int type, String tvContent) {
		super();
		this.mContext = context;
		this.mSelectionType = type;
		this.mEntity = entity;
		this.mTvContent = tvContent;
		
		init();
	}
	
	/**
	 * 初始化数据
	 */
	private void init(){
		// Resolves the backing list for the current code from mEntity; it must be called again
		// after the code or mPosition changes.
		switch (mSelectionType) {
		case 100:
			mAreasEnity = mEntity.getData().areas;
			break;
		case 101:
			mRentTypeEntity = mEntity.getData().rent_type;
			break;
		case 102:
			mFitTypeEntity = mEntity.getData().fit_type;
			break;
		case 103:
			mTowardEntity = mEntity.getData().toward;
			break;
		case 104:
			mRestrictionEntity = mEntity.getData().restriction;
			break;

		// 一级列表的二级数据
		case 105:
			// Example: after getItem(2) on code 100, notifyDataChange(105) lists the areas of
			// areas.get(2); with no prior call, entry 0 is used.
			mAreaLevel = mEntity.getData().areas.get(mPosition).getArea();
			break;
		case 106:
			mRentOptionsLevel = mEntity.getData().rent_type.get(mPosition).getOptions();
			break;
		case 107:
			mSubwayEntity = mEntity.getData().subway;
			break;
		case 108:
			mSubwayLevel = mEntity.getData().subway.get(mPosition).getStations();
			break;
		// Any other code assigns nothing, and since no branch below matches it, getCount returns
		// 0.
		default:
			break;
			
		}
	}
	
	/**
	 * 设置列表item字体是否为选中状体
	 * @param holder ViewHolder
	 * @param name 要显示的字符串
	 */
	private void setTextColor(ViewHolder holder,String name){
		// Null or empty content leaves every row unselected.
		if(TextUtils.isEmpty(mTvContent)){
			holder.textView.setSelected(false);
			return;
		}
		// The content holds the chosen names separated by spaces; a name is selected only when it
		// is one of them.
		if(Arrays.asList(mTvContent.split(" ")).contains(name)){
			// Whole-name match: content "North South" selects "North" but not "Nor".
			holder.textView.setSelected(true);
		}else{
			holder.textView.setSelected(false);
		}
	}

	public int getCount() {

		// Stays 0 when the code is unknown or its list is null.
		int count = 0;

		/**
		 * 一级列表中的数据源
		 */
		if (100 == mSelectionType
				&& null != mAreasEnity) {
			count = mAreasEnity.size();
		} else if (107 == mSelectionType
				&& null != mSubwayEntity) {
			count = mSubwayEntity.size();
		} else if (101 == mSelectionType
				&& null != mRentTypeEntity) {
			count = mRentTypeEntity.size();
		} else if (102 == mSelectionType
				&& null != mFitTypeEntity) {
			count = mFitTypeEntity.size();
		} else if (103 == mSelectionType
				&& null != mTowardEntity) {
			count = mTowardEntity.size();
		} else if (104 == mSelectionType
				&& null != mRestrictionEntity) {
			count = mRestrictionEntity.size();
		}
		// 二级列表中的数据源
		else if (105 == mSelectionType
				&& null != mAreaLevel) {
			count = mAreaLevel.size();
		}else if(108 == mSelectionType 
				&& null != mSubwayLevel){
			count = mSubwayLevel.size();
		} else if (106 == mSelectionType
				&& null != mRentOptionsLevel) {
			count = mRentOptionsLevel.size();
		} 

		return count;
	}

	public Object getItem(int positon) {
		// Side effect: recording the position here is what lets a later notifyDataChange open this
		// entry's child list.
		this.mPosition = positon;

		// Returns null when no branch matches.
		Object object = null;

		if (100 == mSelectionType
				&& null != mAreasEnity) {
			object = mAreasEnity.get(positon);
		} else if (107 == mSelectionType
				&& null != mSubwayEntity) {
			object = mSubwayEntity.get(positon);
		} else if (101 == mSelectionType
				&& null != mRentTypeEntity) {
			object = mRentTypeEntity.get(positon);
		} else if (102 == mSelectionType
				&& null != mFitTypeEntity) {
			object = mFitTypeEntity.get(positon);
		} else if (103 == mSelectionType
				&& null != mTowardEntity) {
			object = mTowardEntity.get(positon);
		} else if (104 == mSelectionType
				&& null != mRestrictionEntity) {
			object = mRestrictionEntity.get(positon);
		}
		// 二级列表中的数据源
		else if (105 == mSelectionType
				&& null != mAreaLevel) {
			object = mAreaLevel.get(positon);
		}else if(108 == mSelectionType 
				&& null != mSubwayLevel){
			object = mSubwayLevel.get(positon);
		}
		else if (106 == mSelectionType
				&& null != mRentOptionsLevel) {
			object = mRentOptionsLevel.get(positon);
		} 

		return object;
	}

	public long getItemId(int position) {
		this.mPosition = position;
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		this.mPosition = position;
		ViewHolder holder;
		// A recycled view is reused only if it is a LinearLayout; anything else causes a fresh
		// inflate.
		if (convertView != null && convertView instanceof LinearLayout) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(mContext,
					R.layout.publish_home_selection_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView
					.findViewById(R.id.publish_home_selection_item_text);
			convertView.setTag(holder);
		}

		// 一级列表中的数据源
		if (100 == mSelectionType
				&& null != mAreasEnity) {
			holder.textView.setText(mAreasEnity.get(position).name);
			setTextColor(holder, mAreasEnity.get(position).name);
		} else if (107 == mSelectionType 
				&& null != mSubwayEntity) {
			holder.textView.setText(mSubwayEntity.get(position).name);
			setTextColor(holder, mSubwayEntity.get(position).name);
		}else if (101 == mSelectionType
				&& null != mRentTypeEntity) {
			// The shown field differs by code: type_label here, area_name for 105, station_name
			// for 108, house_type_label for 106, and name otherwise.
			holder.textView.setText(mRentTypeEntity.get(position).type_label);
			setTextColor(holder, mRentTypeEntity.get(position).type_label);
		} else if (102 == mSelectionType
				&& null != mFitTypeEntity) {
			holder.textView.setText(mFitTypeEntity.get(position).name);
			setTextColor(holder, mFitTypeEntity.get(position).name);
		} else if (103 == mSelectionType
				&& null != mTowardEntity) {
			holder.textView.setText(mTowardEntity.get(position).name);
			setTextColor(holder, mTowardEntity.get(position).name);
		} else if (104 == mSelectionType
				&& null != mRestrictionEntity) {
			holder.textView.setText(mRestrictionEntity.get(position).name);
			setTextColor(holder, mRestrictionEntity.get(position).name);
		}
		// 二级列表中的数据源
		else if (105 == mSelectionType
				&& null != mAreaLevel) {
			holder.textView.setText(mAreaLevel.get(position).area_name);
			setTextColor(holder, mAreaLevel.get(position).area_name);
		}else if(108 == mSelectionType 
				&& null != mSubwayLevel){
			holder.textView.setText(mSubwayLevel.get(position).station_name);
			setTextColor(holder, mSubwayLevel.get(position).station_name);
		}else if (106 == mSelectionType
				&& null != mRentOptionsLevel) {
			holder.textView.setText(mRentOptionsLevel.get(position).house_type_label);
			setTextColor(holder, mRentOptionsLevel.get(position).house_type_label);
		} 

		return convertView;
	}

	/**
	 * Switches the code, re-resolves the list from the current mPosition, then refreshes;
	 * mTvContent is unchanged, so the selection marks carry over to every level.
	 */
	public void notifyDataChange(int type) {
		mSelectionType = type;
		init();
		notifyDataSetChanged();
	}

	/**
	 * Caches the single text view so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView textView;
		
	}

}
