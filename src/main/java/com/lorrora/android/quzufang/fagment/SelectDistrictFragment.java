/*
 * Lists the districts of the city passed as "cityEntity" and saves the one the user picks.
 * initData requests "districts" for that city id behind a progress dialog. The callback parses the
 * JSON "data" array into DistrictEntity items that carry the parent city's id and name. A tap
 * stores the city and district in shared preferences, returns the entity with result code 3 and
 * closes the activity.
 */
package com.lorrora.android.quzufang.fagment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.adapter.DistrictListAdapter;
import com.lorrora.android.quzufang.entity.CityEntity;
import com.lorrora.android.quzufang.entity.DistrictEntity;
import com.lorrora.android.quzufang.net.Network;
import com.lorrora.android.quzufang.tools.SharedPreUtils;
import com.lorrora.android.quzufang.widgets.CustomProgressDialog;
import com.lorrora.android.quzufang.widgets.WinToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDistrictFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.list_view)
	private ListView list_view;

	private DistrictListAdapter adapter;
	// 所选城市
	private CityEntity mCityEntity;
	private List<DistrictEntity> districtList = new ArrayList<DistrictEntity>();
	private Dialog mDialog;

	@Override
	protected int setLayout() {
		return R.layout.fragment_select_district;
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText(R.string.select_district);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mCityEntity = (CityEntity) bundle
					.getSerializable("cityEntity");
		}
		if (adapter == null) {
			adapter = new DistrictListAdapter(activity);
		}
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(this);
		if (mDialog == null) {
			mDialog = CustomProgressDialog.createDialog(activity);
		}
	}

	@Override
	protected void initData() {
		super.initData();
		// With no city in the arguments, no request is made and the list stays empty.
		if (mCityEntity != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("city_id", mCityEntity.getId());
			// 加载该城市的区域
			showProgress();
			Network.getRequest("districts", params, callBack);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 存储所选区域
		saveSelectCity((DistrictEntity) parent.getAdapter().getItem(position));
	}

	// 存储城市及所选区域信息
	private void saveSelectCity(DistrictEntity entity) {
		// city_code and city_name are overwritten too, so choosing a district also sets the
		// current city.
		SharedPreUtils.putString("city_code", entity.area_id);
		SharedPreUtils.putString("city_name", entity.area_name);

		SharedPreUtils.putString("district_id", entity.district_id);
		SharedPreUtils.putString("district_name", entity.name);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("districtEntity", entity);
		intent.putExtras(bundle);
		// Result code 3 is what SelectCityFragment checks before forwarding this intent to its own
		// caller.
		activity.setResult(3, intent);
		activity.finish();
	}

	private RequestCallBack<String> callBack = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			try {
				JSONObject entity = new JSONObject(info.result);
				JSONArray array = entity.optJSONArray("data");
				// A missing "data" array gives null and skips the loop. getString throws for an
				// item without district_id or name, which jumps to the catch. Items parsed before
				// that stay in districtList but are not shown.
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject arrayObj = array.getJSONObject(i);
					String district_id = arrayObj.getString("district_id");
					String name = arrayObj.getString("name");
					districtList
							.add(new DistrictEntity(district_id, name,
									mCityEntity.getId(), mCityEntity.getName()));
				}
				// The dialog is dismissed on every path: success, JSON error and HTTP failure.
				dismissProgress();

				// An empty result leaves the adapter's current content unchanged.
				if (districtList != null && districtList.size() > 0) {
					adapter.updata(districtList);
				}
			} catch (JSONException e) {
				dismissProgress();
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(HttpException e, String msg) {
			dismissProgress();
			WinToast.toast(activity, msg);
			e.printStackTrace();
		}
	};

	private void showProgress() {
		if (mDialog != null) {
			mDialog.show();
		}
	}

	private void dismissProgress() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

}
