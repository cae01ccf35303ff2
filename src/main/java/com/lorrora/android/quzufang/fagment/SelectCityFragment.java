/*
 * Lets the user pick a city from a server list, shown as tappable hot-city chips and as a full
 * list indexed by a side letter bar, plus a located-city entry from the Baidu location SDK.
 * initData starts the location request and the city list request (cached under "city_list")
 * together. Whichever finishes second fills the located-city view through setLocCityId, which
 * needs both the loc tag set and mAllList filled. When opened from the start page, picking a city
 * saves it and restarts QuZhuFang; otherwise it opens the district picker and passes that picker's
 * result back to the caller.
 */
package com.lorrora.android.quzufang.fagment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorrora.android.quzufang.QuZhuFang;
import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.SubPageAct;
import com.lorrora.android.quzufang.adapter.CityListAdapter;
import com.lorrora.android.quzufang.entity.CityEntity;
import com.lorrora.android.quzufang.entity.CityListEntity;
import com.lorrora.android.quzufang.net.CallBack;
import com.lorrora.android.quzufang.net.Network;
import com.lorrora.android.quzufang.tools.D;
import com.lorrora.android.quzufang.tools.SharedPreUtils;
import com.lorrora.android.quzufang.tools.Utils;
import com.lorrora.android.quzufang.widgets.FlowLayout;
import com.lorrora.android.quzufang.widgets.QLetterListView;
import com.lorrora.android.quzufang.widgets.WinToast;

import java.util.ArrayList;
import java.util.List;

public class SelectCityFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	@ViewInject(R.id.list_view)
	private ListView list_view;

	@ViewInject(R.id.letterListView)
	private QLetterListView letterListView;

	private CityListAdapter adapter;

	private Handler handler = new Handler();
	// 悬浮字母提示
	private TextView overlay;
	/**
	 * Set from argument "arg1"; chooses between saving a city directly and opening the district
	 * picker.
	 */
	private boolean fromStartPage;

	// 定位所在城市
	@ViewInject(R.id.loc)
	private TextView loc;
	/**
	 * Static flag set to true whenever a city is saved here; nothing in this class resets it.
	 */
	public static boolean cityChanged;

	@Override
	protected int setLayout() {
		return R.layout.fragment_select_city;
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText(R.string.select_city);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// "arg0" hides the back button, but only when the host activity is a SubPageAct.
			boolean hideBack = bundle.getBoolean("arg0", false);
			if (hideBack && activity instanceof SubPageAct) {
				((SubPageAct) activity).getCustomActionBar().showBack(false);
			}
			fromStartPage = bundle.getBoolean("arg1", false);
		}
		// The adapter and overlay are reused if initView runs again, so the overlay is added to
		// the window only once.
		if (adapter == null) {
			adapter = new CityListAdapter(activity);
		}
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(this);
		letterListView.setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);

		if (overlay == null) {
			initOverlay();
		}
	}
	private QLetterListView.OnTouchingLetterChangedListener onTouchingLetterChangedListener = new QLetterListView.OnTouchingLetterChangedListener() {
		@Override
		public void onTouchingLetterChanged(String s) {
			// A negative position means no city starts with that letter, so the list and overlay
			// stay as they are.
			int postion = adapter.getPostionByLetter(s);
			if (postion >= 0) {
				list_view.setSelection(postion);
				overlay.setText(s);
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending hide before reposting restarts the timer, so the overlay
				// hides one second after the last letter change.
				handler.removeCallbacks(overlayRunnable);
				handler.postDelayed(overlayRunnable, 1000L);
			}
		}
	};

	@Override
	protected void initData() {
		super.initData();
		requestLocation();
		// 加载所有城市
		callBack.setCacheKey("city_list");
		Network.getRequest("cities", null, callBack);
	}

	// 初始化悬浮字母
	@SuppressLint("InflateParams")
	private void initOverlay() {
		// Inflated with no parent because it is added straight to the window manager, not to a
		// view hierarchy.
		overlay = (TextView) mInflater.inflate(
				R.layout.contactlist_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// Not focusable and not touchable, so the floating letter never takes input from the list
		// beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		wm.addView(overlay, lp);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The overlay sits in the window itself, so it leaves with the picker, and so does the
		// location listener.
		handler.removeCallbacks(overlayRunnable);
		if (overlay != null) {
			((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
		}
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(locationListener);
			mLocationClient.stop();
		}
	}

	/**
	 * Hot cities and then all cities, used only to match the located city name. Each doSuccess
	 * call appends to it, so a cached result followed by a fresh one leaves both copies here. The
	 * search takes the first match.
	 */
	List<CityEntity> mAllList = new ArrayList<CityEntity>();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (fromStartPage) { // 存储所在城市名称
			saveSelectCity(((CityEntity) parent.getAdapter().getItem(position))
					.getId(), ((CityEntity) parent.getAdapter().getItem(position))
					.getName());
		} else {
			CityEntity cityEntity = ((CityEntity) parent.getAdapter().getItem(
					position));
			startDistrictFragment(cityEntity);
		}
	}

	private void startDistrictFragment(CityEntity cityEntity) {
		Bundle bundle = new Bundle();
		bundle.putString("className",
				SelectDistrictFragment.class.getName());
		bundle.putSerializable("cityEntity", cityEntity);
		// Request code 2 is what onActivityResult checks before forwarding the district result.
		SubPageAct.launchF(activity, bundle, 2);
	}

	/**
	 * 存储所在城市信息
	 * 
	 * @param id
	 * @param name
	 */
	private void saveSelectCity(String id, String name) {
		cityChanged = true;
		SharedPreUtils.putString("city_code", id);
		SharedPreUtils.putString("city_name", name);
		// Location updates are stopped before the activity finishes, so the listener does not fire
		// after the city is chosen.
		startActivity(new Intent(activity, QuZhuFang.class));
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(locationListener);
			mLocationClient.stop();
		}
		activity.finish();
	}

	private CallBack<CityListEntity> callBack = new CallBack<CityListEntity>(
			CityListEntity.class) {

		@Override
		public void doSuccess(CityListEntity entity) {
			if (entity.isResultOk() && entity.getData() != null) {
				List<CityEntity> hotList = entity.getData().getHot_cities();
				if (hotList != null && hotList.size() > 0) {
					int count = hotList.size();
					// The chips are cleared first, so a cached response followed by a network
					// response does not double them.
					flowlayout.removeAllViews();
					int padding = Utils.dip2pixel(activity, 10.0F);
					for (int i = 0; i < count; i++) {
						CityEntity cityEntity = hotList.get(i);
						TextView tv = new TextView(activity);
						tv.setPadding(padding, padding, padding, padding);
						tv.setBackgroundResource(R.drawable.shape_colorful_bg_gray);
						tv.setText(cityEntity.getName());
						// The tag carries the CityEntity that onClick reads.
						tv.setTag(cityEntity);
						tv.setTextColor(activity.getResources().getColor(R.color.text_black));
						tv.setOnClickListener(SelectCityFragment.this);
						flowlayout.addView(tv);
					}
				}
				List<CityEntity> allList = entity.getData().getAll_cities();
				if (allList != null) {
					adapter.updata(allList);
					// Builds the letter index in list order, adding a letter only when it differs
					// from the previous city's. For example, first letters A, A, B, B, C give
					// "A,B,C". A letter that appears again after a gap is added a second time.
					StringBuilder sb = new StringBuilder();

					for (int i = 0; i < allList.size(); i++) {
						String preLetter = "";
						if (i > 0)
							preLetter = allList.get(i - 1).getFirst_letter();
						if (!allList.get(i).getFirst_letter()
								.equals(preLetter)) {
							if (sb.length() > 0)
								sb.append(",");
							sb.append(allList.get(i).getFirst_letter());
						}
					}

					// With an empty list the bar keeps the letters it already had.
					if (sb.toString().length() > 0)
						letterListView.setLetters(sb.toString().split(","));
				}

				if (hotList != null)
					mAllList.addAll(hotList);
				if (allList != null)
					mAllList.addAll(allList);
				// Tries to fill loc now, in case the location reply came before the list.
				setLocCityId(locCityName);
			}
		}

		@Override
		public void doFailure(String msg) {
			WinToast.makeText(activity, msg);
		}

		@Override
		public void doCache(CityListEntity entity) {
			doSuccess(entity);
		}
	};
	private Runnable overlayRunnable = new Runnable() {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	};

	/**
	 * Stays empty until a location arrives; a blank name makes setLocCityId show the failure text.
	 */
	private String locCityName = "";

	LocationClient mLocationClient;

	private BDLocationListener locationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location != null) {
				// cityCode is used only in the debug log below.
				String cityCode = String.valueOf(location.getCityCode());

				locCityName = location.getCity();
				D.debug("loc_ok" + cityCode + locCityName);
				// Stops after the first non-null fix, so later fixes do not run this again.
				mLocationClient.stop();
			}
			// 标记定位已返回，无论成功与否
			loc.setTag("");
			setLocCityId(locCityName);
		}
	};

	@ViewInject(R.id.flowlayout)
	private FlowLayout flowlayout;

	/**
	 * 配置百度定位SDK参数
	 */
	public void requestLocation() {

		mLocationClient = new LocationClient(activity);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(100); // 设置定位请求间隔
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(false);// 不需要手机机头方向
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(locationListener);
		mLocationClient.start();
	}

	/**
	 * 设置所在城市
	 * 
	 * @param locCityName
	 */
	@SuppressWarnings("deprecation")
	private synchronized void setLocCityId(String locCityName) {
		// This runs only once the location reply has set the loc tag and the city list has filled
		// mAllList, so whichever callback arrives second does the work. A name matches a city
		// exactly or with "市" added to the list name: located "杭州市" matches the entry "杭州". On a
		// match, the tag holds that entity. An unmatched name leaves the tag null, so a click
		// shows the not-open toast. A blank name shows loc_fail and has no click handler.
		if (loc.getTag() != null && mAllList.size() != 0) {
			if (!Utils.isBlank(locCityName)) {
				for (int i = 0; i < mAllList.size(); i++) {
					CityEntity iCityEntity = mAllList.get(i);
					if (locCityName.equals(iCityEntity.getName())
							|| locCityName.equals(iCityEntity.getName() + "市")) {
						loc.setText(locCityName);
						loc.setTag(iCityEntity);
						loc.setOnClickListener(this);
						return;
					}
				}
				loc.setText(locCityName);
				loc.setTag(null);
				loc.setOnClickListener(this);
			} else {
				loc.setOnClickListener(null);
				loc.setTag(null);
				loc.setText(R.string.loc_fail);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Handles both the hot-city chips and loc. Both are TextViews whose tag holds a CityEntity
		// or null.
		TextView tv = (TextView) v;
		if (v.getTag() != null) {
			if (fromStartPage) {
				// The saved name is the view's text. For loc this is the located name, which may
				// end in "市" unlike the list entry.
				saveSelectCity(((CityEntity) v.getTag()).getId() + "", tv
						.getText().toString());
			} else {
				CityEntity cityEntity = ((CityEntity) v.getTag());
				startDistrictFragment(cityEntity);
			}
		} else {
			WinToast.toast(activity, "暂未开通该城市");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 3 is what SelectDistrictFragment sets. Its intent is passed unchanged to
		// this activity's caller, and the picker closes.
		if (requestCode == 2 && resultCode == 3) {
			if(data != null){
				activity.setResult(3, data);
				activity.finish();	
			}
		}
	}

}
