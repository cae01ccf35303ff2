/*
 * One list adapter that serves many kinds of filter and search lists, each holding a different
 * entity class. The type passed to the constructor is fixed for the adapter's lifetime. It decides
 * which field ViewHolder.fresh reads for the label, whether rows keep their background, and
 * whether rows get extra padding. The checked state of each row is read from the owning ListView's
 * choice state, not from the items, so the adapter must be attached to a ListView.
 */
package com.lorrora.android.quzufang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.entity.FilterEntity;
import com.lorrora.android.quzufang.entity.KeyValueEntity;
import com.lorrora.android.quzufang.entity.RentTypeInfo;
import com.lorrora.android.quzufang.entity.SearchKey;
import com.lorrora.android.quzufang.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class AreaListAdapter extends BaseAdapter {

	/**
	 * Type constants that choose the entity class and label field used in fresh. They also choose
	 * which rows keep a background.
	 */
	public static final int TYPE_AREA = 0;
	public static final int TYPE_SUBWAY = 1;
	public static final int TYPE_DISTRICT = 2;
	public static final int TYPE_OPTIONS = 3;
	public static final int TYPE_RENT_TYPE = 4;
	public static final int TYPE_AREA_OR_SUBWAY = 5;
	public static final int TYPE_RENT = 6;
	public static final int TYPE_SUBWAY_STATION = 7;
	public static final int TYPE_SEARCH_KEY = 8;
	public static final int TYPE_KEY_VALUE = 9;
	public static final int TYPE_RENT_YEAR = 10;

	/**
	 * Raw list that may hold items of any class. updateList replaces it with the caller's list,
	 * and it may be null.
	 */
	List mList = new ArrayList();
	private Context mContext;
	private LayoutInflater mInflater;

	public int mType;
	/**
	 * Vertical row padding in pixels, set only for TYPE_SEARCH_KEY as 12 dp converted with
	 * Utils.dip2pixel.
	 */
	public int padding;

	/**
	 * When false, the inflated row's background is cleared.
	 */
	boolean isBg;

	public int checkedPos;


    public AreaListAdapter(Context context, int type) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mType = type;
		// Only the AREA_OR_SUBWAY, RENT and RENT_TYPE lists keep the row background.
		if (mType == TYPE_AREA_OR_SUBWAY) {
			isBg = true;
		} else if (mType == TYPE_RENT) {
			isBg = true;
		} else if (mType == TYPE_RENT_TYPE) {
			isBg = true;
		} else if (mType == TYPE_SEARCH_KEY) {
			padding = Utils.dip2pixel(mContext, 12);

		}

	}

	public void updateList(List list) {
		// Stores the given list itself and redraws. A null list makes getCount return 0.
		mList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids do not follow items across updateList calls.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Each row is inflated once, its views are injected into a holder, and the holder is
		// tagged onto the row. The background choice made here holds for recycled rows because
		// mType never changes.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_area, null);
			if (!isBg) {
				convertView.setBackgroundDrawable(null);
			}
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Object item = mList.get(position);
		holder.fresh(item);
		// Casts the parent to ListView, so any other container would throw here. Check marks
		// follow the list's choice mode.
		boolean check = ((ListView) parent).isItemChecked(position);
		holder.text0.setChecked(check);

		return convertView;
	}

	public class ViewHolder {
		@ViewInject(R.id.text0)
		private CheckedTextView text0;

		public void fresh(Object item) {
			// Fallback label shown when an item is not of the class the type expects.
			String text = "text";
			switch (mType) {
			case TYPE_AREA:
				if (item instanceof FilterEntity.Area) {
					text = ((FilterEntity.Area) item).area_name;
				}
				break;
			case TYPE_SUBWAY:
				if (item instanceof FilterEntity.Subway) {
					text = ((FilterEntity.Subway) item).name;
				}
				break;
			case TYPE_DISTRICT:
				if (item instanceof FilterEntity.Areas) {
					text = ((FilterEntity.Areas) item).name;
				}
				break;
			case TYPE_OPTIONS:
				if (item instanceof FilterEntity.Option) {
					text = ((FilterEntity.Option) item).house_type_label;
				}
				break;
			case TYPE_RENT_TYPE:
				if (item instanceof FilterEntity.RentType) {
					text = ((FilterEntity.RentType) item).type_label;
				}
				break;
			case TYPE_AREA_OR_SUBWAY:
				// This type shows whatever toString returns for the item.
				text = item.toString();
				break;
			case TYPE_RENT:
				if (item instanceof FilterEntity.Rent) {
					text = ((FilterEntity.Rent) item).rent_label;
				}
				break;
			case TYPE_SUBWAY_STATION:
				if (item instanceof FilterEntity.SubwayStation) {
					text = ((FilterEntity.SubwayStation) item).station_name;
				}
				break;
			case TYPE_SEARCH_KEY:
				if (item instanceof SearchKey) {
					text = ((SearchKey) item).getKeyword();
				}
				// Padding is reapplied on every bind, so recycled search rows keep the same
				// spacing.
				text0.setPadding(0, padding, 0, padding);
				break;
			case TYPE_KEY_VALUE:
				if (item instanceof KeyValueEntity) {
					text = ((KeyValueEntity) item).name;
				}
				break;
			case TYPE_RENT_YEAR:
				if (item instanceof RentTypeInfo) {
					text = ((RentTypeInfo) item).name;
				}
				break;
			}
			text0.setText(text);
		}
	}
}
