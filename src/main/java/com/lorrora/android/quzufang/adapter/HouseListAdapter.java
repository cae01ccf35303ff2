/*
 * List adapter that keeps house entities in memory and renders each one into an item_house row.
 * addList appends, clearData empties and updata replaces the whole list; each of them notifies the
 * list view. getView reuses recycled rows through their tag and hands the entity to the holder's
 * bind, which fills the image, countdown, texts and discount label.
 */
package com.lorrora.android.quzufang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.entity.HouseEntity;
import com.lorrora.android.quzufang.widgets.CountDownView;
import com.sea_monster.core.resource.model.Resource;

import io.rong.imkit.view.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class HouseListAdapter  extends BaseAdapter{
	/**
	 * 列表数据
	 */
	private List<HouseEntity> mList = new ArrayList<HouseEntity>();
	private LayoutInflater mInflater;

	private Context mContext;

	public HouseListAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * 获取列表数据
	 * @return
	 */
	public List<HouseEntity> getList() {
		return mList;
	}

	/**
	 * 添加数据
	 * @param list
	 */
	public void addList(List<HouseEntity> list) {
		// A null or empty batch is ignored and triggers no refresh.
		if(null != list && list.size() > 0){
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * 清空内存数据
	 */
	public void clearData() {
		mList.clear();
		notifyDataSetChanged();
	}
	
	public void updata(List<HouseEntity> list){
		// The caller's list becomes the adapter's list as is, not as a copy; a null list gives
		// getCount 0.
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when items are added or cleared.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HouseViewHolder viewHolder = null;
		if (null == convertView) {
			// The row is inflated against the parent so its layout params apply, but is not
			// attached to it, because ListView attaches it.
			convertView = mInflater.inflate(R.layout.item_house, parent, false);
			viewHolder = new HouseViewHolder();
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HouseViewHolder) convertView.getTag();
		}
		viewHolder.bind(mList.get(position));
		return convertView;
	}


	public class HouseViewHolder {
		@ViewInject(R.id.headIv)
		private AsyncImageView headImage;
		@ViewInject(R.id.time)
		private CountDownView countDown;
		@ViewInject(R.id.title)
		private TextView titleView;
		@ViewInject(R.id.subTitle)
		private TextView subTitleView;
		@ViewInject(R.id.label0)
		private TextView label0View;
		@ViewInject(R.id.label)
		private TextView labelView;
		@ViewInject(R.id.area_title)
		private TextView areaTitleView;
		@ViewInject(R.id.rent)
		private TextView rentView;
		@ViewInject(R.id.finishedTv)
		private TextView finishedView;

		/**
		 * Sets every field on each call, so a recycled row never keeps values from an earlier
		 * entity.
		 */
		private void bind(HouseEntity entity) {
			// The finished marker is shown exactly when setDate returns true for the entity's
			// remove time.
			finishedView.setVisibility(countDown.setDate(entity.getRemove_at()) ? View.VISIBLE : View.GONE);
			headImage.setResource(new Resource(entity.getImg()));
			areaTitleView.setText(entity.getArea_title());
			titleView.setText(entity.getTitle());
			rentView.setText("" + entity.getRent());
			label0View.setText(entity.getLabel());
			labelView.setText("￥" + entity.getDiscount());
			((ViewGroup)labelView.getParent()).setVisibility(!entity.getDiscount().equals("0") ? View.VISIBLE : View.GONE);
			// Builds the subtitle from type, space and floor joined by full-width bars, e.g. type
			// "2", space "80", floor "5" gives "2｜80｜5".
			StringBuilder sb = new StringBuilder();
			sb.append(entity.getHouse_type());
			sb.append("｜");
			sb.append(entity.getSpace());
			sb.append("｜");
			sb.append(entity.getFloor());
			subTitleView.setText(sb.toString());
		}
	}

}
