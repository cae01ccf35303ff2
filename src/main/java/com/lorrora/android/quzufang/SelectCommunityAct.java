/*
 * Lets the user search for a community by keyword and returns the choice to the caller. Typing,
 * the search key, losing focus and the blank-area and search buttons all lead to
 * findPossibleCommunity. That method either serves a per-keyword in-memory cache or queries
 * "addrsearch" with the saved city code and, once known, the device position from the Baidu
 * location client started in onCreate. Tapping a result row or the action-bar back button finishes
 * the activity with RESULT_SELECT_COMMUNITY and a SearchCommunityInfo extra.
 */
package com.lorrora.android.quzufang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorrora.android.quzufang.adapter.CommunitySearchRresultAdapter;
import com.lorrora.android.quzufang.entity.SearchCommunityEntity;
import com.lorrora.android.quzufang.entity.SearchCommunityInfo;
import com.lorrora.android.quzufang.net.CallBack;
import com.lorrora.android.quzufang.net.Network;
import com.lorrora.android.quzufang.tools.SharedPreUtils;
import com.lorrora.android.quzufang.tools.Utils;
import com.lorrora.android.quzufang.widgets.ActionBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_select_community)
public class SelectCommunityAct extends Activity implements View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * The result code the caller checks before reading KEY_SELECTED_COMMUNITYINFO.
	 */
	public static final int RESULT_SELECT_COMMUNITY = 200;
	public static final String PARAMKEY_COMMUNITY = "community";
	public static final String KEY_SELECTED_COMMUNITYINFO = "KEY_SELECTED_COMMUNITYINFO";
	@ViewInject(R.id.lvCommunitySearchResultList)
	private ListView lvCommunitySearchResultList;

	@ViewInject(R.id.actionBar)
	private ActionBar mActionBar;

	@ViewInject(R.id.searchEdit)
	private EditText searchEdit;

	private CommunitySearchRresultAdapter mAdapter;
	/**
	 * Maps the exact field text to the last list returned for it. A null or empty cached list does
	 * not count as a hit, so that keyword is requested again.
	 */
	private Map<String, List<SearchCommunityInfo>> cachedMap;
	LocationClient mLocationClient;
	/**
	 * Stops the client after the first position that passes isLegal, so location keeps that first
	 * fix. Until then location is null and is left out of requests.
	 */
	private BDLocationListener locationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null && isLegal(location)) {
				SelectCommunityAct.this.location = location.getLatitude() + ","
						+ location.getLongitude();
				mLocationClient.stop();
			}
		}
	};
	/**
	 * Stored as "latitude,longitude", the form sent as the "location" parameter.
	 */
	private String location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Must run in onCreate, because onDestroy calls mLocationClient without a null check.
		requestLocation();
		searchEdit.setOnFocusChangeListener(this);
		cachedMap = new HashMap<String, List<SearchCommunityInfo>>();
		mActionBar.setLeftBtnOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gobackAndPutResult();
			}
		});

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true to consume the search or Enter action. A blank or whitespace-only
				// keyword only refocuses the field.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event
						.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {// 判断是否是搜索键或回车键
					String keyword = searchEdit.getText().toString().trim();
					if (Utils.isBlank(keyword)) {
						searchEdit.requestFocus();
					} else {
						findPossibleCommunity();
						Utils.hideInputMethod(SelectCommunityAct.this);
					}
					return true;
				}
				return false;
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every non-empty change starts a lookup, which is why results are cached per
				// keyword. Clearing the field leaves the old list on screen.
				if (s == null || s.length() <= 0) {
					return;
				}
				findPossibleCommunity();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		lvCommunitySearchResultList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The row is identified by its view tag, not its position; rows without a
						// SearchCommunityInfo tag are ignored.
						Object tag = view.getTag(R.id.clickList_item_tag);
						if (tag == null || !(tag instanceof SearchCommunityInfo)) {
							return;
						}
						SearchCommunityInfo info = (SearchCommunityInfo) tag;
						gobackAndPutResult(info);

					}
				});

	}

	/**
	 * Back returns the typed text as the community with an empty address. If the text is blank, no
	 * result is set, so the caller receives the default cancelled result.
	 */
	protected void gobackAndPutResult() {
		gobackAndPutResult(new SearchCommunityInfo(searchEdit.getText().toString(), ""));
	}

	protected void gobackAndPutResult(SearchCommunityInfo result) {
		Intent intent = new Intent();
		// A result is set only when the community name or the address is non-blank; otherwise the
		// activity finishes without data.
		if (result != null
				&& (!Utils.isBlank(result.getCommunity()) || !Utils.isBlank(result.getCommunityAddr()))) {
			intent.putExtra(KEY_SELECTED_COMMUNITYINFO, result);
			this.setResult(RESULT_SELECT_COMMUNITY, intent);
		}
		finish();

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Searches only when the field loses focus, not when it gains it.
		if (!hasFocus) {
			if (v == searchEdit) {
				findPossibleCommunity();
			}
		}
	}

	private void findPossibleCommunity() {
		// Not trimmed, so "ab " and "ab" are separate cache keys and separate requests.
		final String keyword = searchEdit.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		if (cachedMap.containsKey(keyword)) {
			// 使用缓存的
			List<SearchCommunityInfo> list = cachedMap.get(keyword);
			if (list != null && !list.isEmpty()) {
				refreshList(list);
				return;
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAMKEY_COMMUNITY, keyword);
		params.put("city_id", SharedPreUtils.getString("city_code"));
		if (Utils.isNotBlank(location)) {
			params.put("location", location);
		}
		Network.getRequest("addrsearch", params,
				new CallBack<SearchCommunityEntity>(SearchCommunityEntity.class) {
					@Override
					public void doSuccess(final SearchCommunityEntity entity) {
						// Runs on the UI thread so the cache and the adapter are only touched
						// there.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									cachedMap.put(keyword, entity.getList());
									// A late response is cached but shown only if the field still
									// holds the same text. Example: type "ab", then "abc"; the
									// "ab" reply arriving afterward is only stored.
									if (keyword.equals(searchEdit.getText().toString())) {
										refreshList(entity.getList());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						});
					}

					@Override
					public void doFailure(String error_msg) {
					}
				});
	}

	private void refreshList(List<SearchCommunityInfo> list) {
		// The adapter is created with the first results; later results update the same adapter.
		if (mAdapter == null) {
			mAdapter = new CommunitySearchRresultAdapter(this, list);
			lvCommunitySearchResultList.setAdapter(mAdapter);
		} else {
			mAdapter.update(list);
		}
	}

	public void clickBlank(View v) {
		findPossibleCommunity();
		Utils.hideInputMethod(this);
	}

	@Override
	protected void onDestroy() {
		if (cachedMap != null && !cachedMap.isEmpty()) {
			cachedMap.clear();
		}
		// Unregisters the listener before stopping, so no further fixes reach this activity after
		// destruction.
		mLocationClient.unRegisterLocationListener(locationListener);
		mLocationClient.stop();
		super.onDestroy();
	}

	/**
	 * 发起定位
	 */
	public void requestLocation() {
		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		// Requests every 100 ms, but the listener stops the client after the first valid fix.
		option.setScanSpan(100);// 设置发起定位请求的间隔时间为100ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(false);// 返回的定位结果不包含手机机头的方向
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(locationListener);
		mLocationClient.start();
	}

	/**
	 * 定位是否有效
	 */
	private boolean isLegal(BDLocation location) {
		// Both coordinates must be strictly positive. Example: 39.9, 116.4 passes; a 0.0 or
		// negative value fails and the client keeps locating.
		if (location != null && location.getLatitude() > 1E-100 && location.getLongitude() > 1E-100) {
			return true;
		}
		return false;
	}

	public void clickSearchBtn(View v) {
		findPossibleCommunity();
		Utils.hideInputMethod(this);
	}
}
