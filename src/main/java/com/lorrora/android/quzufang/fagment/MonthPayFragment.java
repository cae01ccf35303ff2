/*
 * Builds and submits a monthly rent payment application, either as a new order or as an edit of an
 * existing order when an order id arrives in the arguments. onCreate keeps the order id, rent term
 * and rent amount from the arguments, and initData prefills the rent and requests "orderapply".
 * That reply fills the rent-term list, preselects a term, prefills fields from the existing order,
 * and only then attaches the field listeners. Typing an amount or picking a term requests
 * "gettip", whose text replaces the description, and last_rent_pay and last_rent_deadline skip
 * repeats of the same pair. The area, community and company pickers report back through
 * onActivityResult; submit runs verifyParams and then posts "ordersubmit".
 */
package com.lorrora.android.quzufang.fagment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.SelectCommunityAct;
import com.lorrora.android.quzufang.SelectCompanyAct;
import com.lorrora.android.quzufang.SubPageAct;
import com.lorrora.android.quzufang.adapter.AreaListAdapter;
import com.lorrora.android.quzufang.entity.BaseDataEntity;
import com.lorrora.android.quzufang.entity.CityEntity;
import com.lorrora.android.quzufang.entity.DistrictEntity;
import com.lorrora.android.quzufang.entity.KeyValueEntity;
import com.lorrora.android.quzufang.entity.PayMonthInfoEntity;
import com.lorrora.android.quzufang.entity.RentTypeInfo;
import com.lorrora.android.quzufang.entity.SearchCommunityInfo;
import com.lorrora.android.quzufang.entity.TipEntity;
import com.lorrora.android.quzufang.net.CallBack;
import com.lorrora.android.quzufang.net.Network;
import com.lorrora.android.quzufang.tools.D;
import com.lorrora.android.quzufang.tools.DatePickerUtil;
import com.lorrora.android.quzufang.tools.RegExpUtil;
import com.lorrora.android.quzufang.tools.SharedPreUtils;
import com.lorrora.android.quzufang.tools.Utils;
import com.lorrora.android.quzufang.widgets.STagHandler;
import com.lorrora.android.quzufang.widgets.WinToast;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthPayFragment extends BaseFragment implements View.OnClickListener {
	@ViewInject(R.id.descTv)
	private TextView descTv;// 文字说明

	@ViewInject(R.id.totleRentEdt)
	private EditText totleRentEdt;// 家庭输入【租房总额  押  付】

	@ViewInject(R.id.deadlineBtn)
	private EditText deadlineBtn;// 租期

	@ViewInject(R.id.calendarBtn)
	private EditText calendarBtn;// 日历

	@ViewInject(R.id.areaBtn)
	private EditText areaBtn;// 区域

	@ViewInject(R.id.cellBtn)
	private EditText cellBtn;// 小区

	@ViewInject(R.id.addrEdt)
	private EditText addrEdt;// 居住地址

	@ViewInject(R.id.zhimaTv)
	private TextView zhimaTv;// 芝麻认证

	@ViewInject(R.id.nameEdt)
	private EditText nameEdt;// 姓名

	@ViewInject(R.id.idEdt)
	private EditText idEdt;// 身份证号

	@ViewInject(R.id.companyEdt)
	private EditText companyEdt;// 公司名称

	@ViewInject(R.id.referrerEdt)
	private EditText referrerEdt;// 推荐人手机号(选填)

	@ViewInject(R.id.btnTextTv)
	private TextView btnTextTv;//"提交申请" 和 "修改申请信息" 

	@ViewInject(R.id.submit)
	private View submit;// 提交按钮

	@ViewInject(R.id.net_error_lyt)
	private View net_error_lyt;
	
    /**
     * Holds at most one popup: getPopWindow dismisses any previous one before building a new one,
     * and dismissPopWindow clears this field only when the popup was showing.
     */
    private PopupWindow popupWindow;
    
    /**
     * Created once in initView with checkedPos -1, meaning no row is checked; its rows are
     * replaced by each successful orderapply reply.
     */
    private AreaListAdapter mRentAdapter;
    

    /**----------------网络数据Start-----------------------*/ 
	/** 订单信息*/
	private String orderId;
	/** 租期*/
	private String rent_deadline;
	/** 租金*/
	private String rent_pay;
	
	/** 用户当前选择的租期*/
	private RentTypeInfo currRentTypeInfo;
    /*** 用户输入的金额 */
	private String last_rent_pay;
	/*** 用户选择的租期 */
	private String last_rent_deadline;
	
	/**用户当前租期信息*/
	private RentTypeInfo myRentTypeInfo;
    /**----------------网络数据End-------------------------*/ 

	
	/**REQUEST*/
	private final int REQUEST_FOR_CELL = 1;
	/**
	 * Request code for the area picker; RESULT_FOR_AREA and RESULT_ENTITY_DATA are the result code
	 * and extra key that onActivityResult expects back from it.
	 */
	public static final int REQUEST_FOR_AREA = 2;
	/**RESULT*/
	public final static int RESULT_FOR_AREA = 3;
	public final static String RESULT_ENTITY_DATA = "districtEntity";
	private final int REQUEST_FOR_COMPANY = 4;
	
	/**
	 * Reused on every area tap; holds the picker's className and, when editing, the cityEntity
	 * stored from the orderapply reply.
	 */
	private Bundle areaBundle = new Bundle();

    public MonthPayFragment() {

	}

	@Override
	protected int setLayout() {
		return R.layout.fragment_month_pay;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An argument that Utils.isBlank rejects leaves its field null, so a new application has
		// no order id and sends no term or rent in orderapply.
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("order_id") && !Utils.isBlank(args.getString("order_id"))) {
				orderId = args.getString("order_id");
			}
			if (args.containsKey("rent_deadline") && !Utils.isBlank(args.getString("rent_deadline"))) {
				rent_deadline = args.getString("rent_deadline");
			}
			if (args.containsKey("rent_pay") && !Utils.isBlank(args.getString("rent_pay"))) {
				rent_pay = args.getString("rent_pay");
			}
		}
	}

	@Override
	protected void initView() {
		super.initView();
		// No order id gives the submit_order title; an order id means editing and gives
		// submit_modify.
		setTitleText(Utils.isBlank(orderId) ? R.string.submit_order : R.string.submit_modify);

		net_error_lyt.setOnClickListener(this);

		// The null check keeps the adapter, with its rows and checked position, if initView runs
		// again.
		if (mRentAdapter == null) {
			// TYPE_RENT_YEAR sends clicks to the rent-term branch of the popup listener.
			// TYPE_KEY_VALUE is the district branch.
			mRentAdapter = new AreaListAdapter(activity, AreaListAdapter.TYPE_RENT_YEAR);
			// 初始化租期ID
			mRentAdapter.checkedPos = -1;
		}

		// Cleared so that initData's empty check fills in rent_pay. The text watcher is not
		// attached yet, so this triggers no tip request.
		totleRentEdt.setText("");// 初始化置空
	}
	
	/**
	 * Called only from the orderapply success path, so the pickers, rent watcher and submit stay
	 * inert until the form data has loaded.
	 */
	private void setOnClickListener() {
		totleRentEdt.addTextChangedListener(textWatcher);
		deadlineBtn.setOnClickListener(this);
		calendarBtn.setOnClickListener(this);
		areaBtn.setOnClickListener(this);
		cellBtn.setOnClickListener(this);
		companyEdt.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();

		// Fills the argument rent only when the field is still empty, so text already in the field
		// is kept.
		if (totleRentEdt.getText().toString().equals("")) {
			totleRentEdt.setText(rent_pay);
		}

		networkGetPayMonthInfo();// 网络请求
	}
	
	
	/**
	 * 更新租期
	 */
	private void refreshRentType() {
		// The tag carries the numeric rent_deadline; verifyParams treats a null tag as no term
		// chosen.
		if (currRentTypeInfo != null) {
			// 租期 Button
			deadlineBtn.setText(currRentTypeInfo.name);
			deadlineBtn.setTag(currRentTypeInfo.rent_deadline);

			
			if (Utils.isNotBlank(totleRentEdt.getText().toString())) {
				try {
                    // Parsing through a float normalises the text, so "1200" is sent as "1200.0",
                    // the same form the text watcher sends; this keeps networkGetTip's repeat
                    // check comparing like with like.
                    float tempTotleRent = Float.valueOf(totleRentEdt.getText().toString());
                    networkGetTip("" + tempTotleRent, "" + currRentTypeInfo.rent_deadline);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.deadlineBtn:
			// 租期
			getPopWindow(mRentAdapter).showAsDropDown(v);
			break;
		case R.id.calendarBtn: {
			// 支付日期
			DatePickerUtil.showPickerDialog(getChildFragmentManager(), calendarBtn);
		}
			break;

		// When editing, the district picker opens within the city stored in areaBundle; a new
		// application opens the city picker instead.
		case R.id.areaBtn: {
			// 区域:编辑状态为选择区域，不再是城市

			if (!TextUtils.isEmpty(orderId)) {
				// 选择区域
				areaBundle.putString("className", SelectDistrictFragment.class.getName());
			} else {
				// 选择城市
				areaBundle.putString("className", SelectCityFragment.class.getName());
			}

			// The chosen district comes back in onActivityResult under REQUEST_FOR_AREA.
			SubPageAct.launchF(activity, areaBundle, REQUEST_FOR_AREA);

		}
			break;
		case R.id.cellBtn: {
			Intent intent = new Intent(activity, SelectCommunityAct.class);
			startActivityForResult(intent, REQUEST_FOR_CELL);
		}
			break;

		case R.id.companyEdt: {
			// 公司名称
			Intent companyIntent = new Intent(activity, SelectCompanyAct.class);
			startActivityForResult(companyIntent, REQUEST_FOR_COMPANY);
		}
			break;

		case R.id.submit:
			// verifyParams shows a toast for the first failing field, and the order is posted only
			// when every check passes.
			if (verifyParams()) {
				// 提交订单
				networkSubmit();
			}
			break;

		case R.id.net_error_lyt:
			// 初始化界面数据
			networkGetPayMonthInfo();
			break;

		default:
			break;
		}
	}
	
	
	@SuppressLint("InflateParams")
	private PopupWindow getPopWindow(final AreaListAdapter adapter) {
		// Closes any popup that is already open before a new one replaces it.
		if (null != popupWindow) {
			popupWindow.dismiss();
		}

		View popWindowLayout = mInflater.inflate(R.layout.layout_pop_list, null, false);

		ListView listView = (ListView) popWindowLayout.findViewById(R.id.list0);
		listView.setAdapter(adapter);
		// 默认选中指定列表项
		listView.setItemChecked(adapter.checkedPos, true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is stored before dismissing, so the next popup built from this
				// adapter checks the same row.
				adapter.checkedPos = position;// 更新选中结果
				dismissPopWindow();

				if (adapter.mType == AreaListAdapter.TYPE_RENT_YEAR) {
                    
					// 租期选择
					currRentTypeInfo = (RentTypeInfo) parent.getAdapter().getItem(position);
					
					// When the picked term equals the order's existing term, it takes is_free and
					// rent_rate from that term, so the order's own values win over the list
					// defaults.
					if (myRentTypeInfo != null && currRentTypeInfo.rent_deadline == myRentTypeInfo.rent_deadline) {
						currRentTypeInfo.is_free = myRentTypeInfo.is_free;
						currRentTypeInfo.rent_rate = myRentTypeInfo.rent_rate;
					}
					
					refreshRentType();

				} else if (adapter.mType == AreaListAdapter.TYPE_KEY_VALUE) {
					// 区县选择
					KeyValueEntity entity = (KeyValueEntity) parent.getAdapter().getItem(position);
					// The district id goes in the tag, which verifyParams requires and
					// networkSubmit sends.
					areaBtn.setText(entity.name);// 区域
					areaBtn.setTag(entity.id);
				}

			}

		});

		// A full-screen, focusable popup; touches that reach its root layout rather than the list
		// dismiss it, and returning false leaves the touch unconsumed.
		popupWindow = new PopupWindow(popWindowLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setAnimationStyle(R.style.AnimationFadeIn);
		popWindowLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				dismissPopWindow();
				return false;
			}

		});
		return popupWindow;
	}


	/**
	 * Clears the field only when the popup was showing, so a popup that is already dismissed keeps
	 * its reference until getPopWindow replaces it.
	 */
	private void dismissPopWindow() {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		}
	}
    
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each change to non-blank numeric text requests a tip; typing "15" requests "1.0" and
			// then "15.0", with term "0" until a term is chosen.
			boolean notBlank = Utils.isNotBlank(s.toString());

			try {
				if (notBlank) {
					// 不为空
					float tempTotleRent = Float.valueOf(s.toString());

					// 温馨提示
					networkGetTip("" + tempTotleRent, currRentTypeInfo == null ? "0" : "" + currRentTypeInfo.rent_deadline);

				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};
	
	/**
	 * 获取支付月租金信息 (给用户默认值 )
	 */
	private void networkGetPayMonthInfo() {
		// Only non-blank values are sent, so a new application with no arguments sends an empty
		// parameter map.
		Map<String, String> params = new HashMap<String, String>();
		if (Utils.isNotBlank(rent_deadline)) {
			params.put("rent_deadline", rent_deadline);
		}
        
		if (Utils.isNotBlank(rent_pay)) {
			params.put("rent_pay", rent_pay);
		}

		Network.getRequest("orderapply", params, new CallBack<PayMonthInfoEntity>(PayMonthInfoEntity.class, activity) {
			@Override
			public void doSuccess(PayMonthInfoEntity entity) {
				// The error layout, whose tap asks again, stays up for a reply that is not OK or has no
				// data.
				net_error_lyt.setVisibility(entity.isResultOk() && entity.getData() != null ? View.GONE : View.VISIBLE);

				// The steps run in order: the list is refreshed, the argument term is preselected,
				// the order's own term overrides it, the fields are prefilled, and finally the
				// listeners are attached.
				if (entity.isResultOk()) {

					if (entity.getData() == null) {
						return;
					}

					mRentAdapter.updateList(entity.getData().rent_type);// 更新 租期 列表

					// 设置当前选中的租期项，只初始化 ，不影响用户选择和上次选择
					if (Utils.isNotBlank(rent_deadline) && entity.getData().rent_type != null && entity.getData().rent_type.size() > 0) {
						// The loop does not stop at a match, so if several rows share the argument
						// term, the last one wins.
						for (int i = 0; i < entity.getData().rent_type.size(); i++) {
							if (rent_deadline.equals("" + entity.getData().rent_type.get(i).rent_deadline)) {
								mRentAdapter.checkedPos = i;
								currRentTypeInfo = entity.getData().rent_type.get(i);

								// myRentTypeInfo is assigned further down, so here it still holds
								// the value from an earlier reply and is null on the first load.
								if (myRentTypeInfo != null && currRentTypeInfo.rent_deadline == myRentTypeInfo.rent_deadline) {
									currRentTypeInfo.is_free = myRentTypeInfo.is_free;
									currRentTypeInfo.rent_rate = myRentTypeInfo.rent_rate;
								}

								if (currRentTypeInfo != null) {
									deadlineBtn.setText("" + currRentTypeInfo.name);// 租期
									deadlineBtn.setTag(currRentTypeInfo.rent_deadline);
								}
							}
						}

					}

					if (entity.getData().order_info != null) {
						if (entity.getData().order_info.my_rent_type != null) {
							myRentTypeInfo = entity.getData().order_info.my_rent_type;

							try {
								// Working on a clone keeps later changes to the current term off
								// myRentTypeInfo, which stays the order's reference term.
								currRentTypeInfo = (RentTypeInfo) myRentTypeInfo.clone();
								if (currRentTypeInfo != null) {
									deadlineBtn.setText("" + currRentTypeInfo.name);// 租期
									deadlineBtn.setTag(currRentTypeInfo.rent_deadline);
								}
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
							}
						}
					}

					if (entity.getData().order_info != null) {
						// 设置已有数据
						inputExistInfo(entity.getData().order_info);
					}

					// 底部活动描述文案
					if (Utils.isNotBlank(entity.getData().desc)) {
						// The description is rendered as HTML with STagHandler for extra tags.
						Spanned txt = Html.fromHtml(entity.getData().desc, null, new STagHandler(activity));
						descTv.setText(txt);
					} else {
						// With no description, the text view is hidden and the parent of the name
						// field gets a 10dp top margin.
						descTv.setVisibility(View.GONE);
						LinearLayout parentLyt = ((LinearLayout) nameEdt.getParent());
						LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) parentLyt.getLayoutParams();
						lParams.setMargins(0, Utils.dip2pixel(activity, 10), 0, 0);
					}

					// Only when editing: the order's city goes into areaBundle so the district
					// picker can list that city's districts.
					if (!TextUtils.isEmpty(orderId) && entity.getData().order_info != null) {
						// 传递ID，为了获取区域
						areaBundle.putSerializable("cityEntity", new CityEntity(entity.getData().order_info.city_id, entity.getData().order_info.city_chs));
					}

					// Reached only for an OK reply with data; the early return above leaves the
					// listeners unattached.
					setOnClickListener();

				}
			}

			@Override
			public void doFailure(String msg) {
				D.debug(msg);
				// Shows the error layout; tapping it calls networkGetPayMonthInfo again.
				net_error_lyt.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onNetError() {
				super.onNetError();
				net_error_lyt.setVisibility(View.VISIBLE);
			}

		});
	}
	
	
	/**
	 * 获取描述文案
	 */
	private void networkGetTip(String rent_pay, String rent_deadline) {
		// Returns when both values are non-blank and equal the last ones. Otherwise the cache is
		// updated before the request, so a request that fails is not repeated for the same pair.
		if (Utils.isNotBlank(last_rent_pay) && rent_pay.equals(last_rent_pay) && Utils.isNotBlank(last_rent_deadline) && rent_deadline.equals(last_rent_deadline)) {
			return;
		} else {
			last_rent_pay = rent_pay;
			last_rent_deadline = rent_deadline;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("rent_pay", rent_pay);
		params.put("rent_deadline", rent_deadline);

		Network.getRequest("gettip", params, new CallBack<TipEntity>(TipEntity.class) {
			@Override
			public void doSuccess(TipEntity entity) {
				if (entity.isResultOk()) {
                    
					// The reply text is URL-decoded with the single-argument URLDecoder.decode,
					// which uses the platform default charset, and then rendered as HTML into
					// descTv, replacing the current description.
					String decodedText = URLDecoder.decode(entity.getText());
					
					Spanned txt = Html.fromHtml(decodedText, null, new STagHandler(activity));
					descTv.setText(txt);
				}
			}

			@Override
			public void doFailure(String msg) {
			}
			
			@Override
			public void onNetError() {
				super.onNetError();
			}

		});
	}
    /**
     * 设置已有数据
     */
	protected void inputExistInfo(PayMonthInfoEntity.OrderInfo order_info) {
		// Each field is overwritten only when the order has a value for it. This runs before
		// setOnClickListener in the reply handler, so on the first load these setText calls send
		// no tip request.
		if (order_info != null) {
			// 设置已有数据

			// 租期
			if (myRentTypeInfo != null) {
				// Sets only the text; the deadline tag comes from currRentTypeInfo in the reply
				// handler.
				deadlineBtn.setText(myRentTypeInfo.name);
			}

			// 支付日期
			if (!Utils.isBlank(order_info.payment_at)) {
				calendarBtn.setText(order_info.payment_at);
			}

			// 区域
			if (!Utils.isBlank(order_info.district_chs) && !Utils.isBlank(order_info.district_id)) {
				areaBtn.setText(order_info.district_chs);
				areaBtn.setTag(order_info.district_id);
			}

			// 小区名称
			if (!Utils.isBlank(order_info.community)) {
				cellBtn.setText(order_info.community);
			}

			// 小区地址
			if (!Utils.isBlank(order_info.address)) {
				addrEdt.setText(order_info.address);
			}

			// 姓名
			if (!Utils.isBlank(order_info.truename)) {
				nameEdt.setText(order_info.truename);
			}

			// 身份证号
			if (!Utils.isBlank(order_info.id_number)) {
				idEdt.setText(order_info.id_number);
			}

			// A rent of zero or less leaves the current rent text unchanged.
			if (order_info.rent_pay > 0) {
				// 租金
				totleRentEdt.setText("" + order_info.rent_pay);
			}

			// 公司名
			if (!Utils.isBlank(order_info.company)) {
				companyEdt.setText(order_info.company);
			}

			// 推荐人电话
			if (!Utils.isBlank(order_info.recommend_mobile)) {
				referrerEdt.setText(order_info.recommend_mobile);
			}
			
			// 公司锁定
			if (order_info.isLockCompany()) {
				companyEdt.setEnabled(false);
				companyEdt.setTextColor(activity.getResources().getColor(R.color.text_gray));
				companyEdt.setOnClickListener(null);
			}
			
			// 芝麻认证
			if (order_info.isAlipayVerify()) {
				zhimaTv.setVisibility(View.GONE);
				btnTextTv.setText(Utils.isBlank(orderId)?R.string.submit_applications:R.string.submit_modify);
			} else {
				zhimaTv.setVisibility(View.VISIBLE);
			}
			
			// For a verified user, name and ID number are greyed out and disabled.
			if (order_info.isUserVerify()) {
				nameEdt.setTextColor(activity.getResources().getColor(R.color.text_gray));
				idEdt.setTextColor(activity.getResources().getColor(R.color.text_gray));
				nameEdt.setEnabled(false);
				idEdt.setEnabled(false);	
			}

		}
	}
	

	/**
	 * Checks the fields in form order and stops at the first failure with its hint toast.
	 */
	private boolean verifyParams(){
		
		if (Utils.isBlank(totleRentEdt.getText().toString())) {
			WinToast.toast(activity, R.string.hint_totle_rent);
			return false;
		}
		
		// The tag is set only when a term is chosen or preselected, so a null tag means no term
		// has been picked.
		if (deadlineBtn.getTag() == null) {
			WinToast.toast(activity, R.string.hint_tenancy_term);
			return false;
		}
		
		if (Utils.isBlank(calendarBtn.getText().toString())) {
			WinToast.toast(activity, R.string.hint_rent_pay_date);
			return false;
		}
		
		// The area tag is set by the district popup, the area picker result or the existing
		// order's district.
		if (areaBtn.getTag() == null) {
			WinToast.toast(activity, R.string.hint_area);
			return false;
		}
		
		if (Utils.isBlank(cellBtn.getText().toString())) {
			WinToast.toast(activity, R.string.cell);
			return false;
		}
		
		
		if (Utils.isBlank(addrEdt.getText().toString().trim())) {
			WinToast.toast(activity, R.string.hint_addr);
			return false;
		}
		
		// The name must have at least 2 characters after trimming.
		if (Utils.isBlank(nameEdt.getText().toString().trim())||nameEdt.getText().toString().trim().length()<2) {
			WinToast.toast(activity, R.string.hint_name_);
			return false;
		}
		
		
		// The ID number must pass RegExpUtil.isIDCard after trimming.
		if (Utils.isBlank(idEdt.getText().toString().trim()) || !RegExpUtil.isIDCard(idEdt.getText().toString().trim())) {
			WinToast.toast(activity, R.string.hint_id);
			return false;
		}
		
		if (Utils.isBlank(companyEdt.getText().toString().trim())) {
			WinToast.toast(activity, R.string.hint_company);
			return false;
		}
		
		// The referrer is optional and is checked with RegExpUtil.isPhoneNo only when it is
		// non-blank.
		if (Utils.isNotBlank(referrerEdt.getText().toString()) && !RegExpUtil.isPhoneNo(referrerEdt.getText().toString().trim())) {
			WinToast.toast(activity, R.string.hint_referrer_remind);
			return false;
		}
		
		return true;
	} 

	/***
	 * 提交订单
	 */
	private void networkSubmit() {
		// Field values are trimmed. city_id comes from the saved "city_code" preference rather
		// than the order info, and oid is added only when editing.
		JSONObject jo = new JSONObject();
		try {
			// Each path shown that sets deadlineBtn's tag also sets currRentTypeInfo, which the
			// tag check in verifyParams relies on here.
			jo.put("rent_deadline", currRentTypeInfo.rent_deadline);
			jo.put("rent_pay", totleRentEdt.getText().toString().trim());
			jo.put("payment_at", calendarBtn.getText().toString().trim());
			jo.put("city_id", SharedPreUtils.getString("city_code"));
			jo.put("district_id", areaBtn.getTag().toString().trim());
			jo.put("community", cellBtn.getText().toString().trim());
			jo.put("address", addrEdt.getText().toString().trim());
			jo.put("truename", nameEdt.getText().toString().trim());
			jo.put("id_number", idEdt.getText().toString().trim());
			jo.put("company", companyEdt.getText().toString().trim());
			jo.put("recommend_mobile", referrerEdt.getText().toString().trim());
			if (Utils.isNotBlank(orderId)) {
				jo.put("oid", orderId);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// If the JSON cannot be built, nothing is posted.
			return;
		}

		Network.post("ordersubmit", jo, new CallBack<BaseDataEntity>(BaseDataEntity.class, activity) {

			@Override
			public void doSuccess(BaseDataEntity entity) {
				// Reply data longer than 2 characters is treated as a page address: it opens in
				// WebFragment as arg0, arg1 is true when it contains "refresh=1", and the activity
				// then finishes.
				if (entity.isResultOk()) {

					// 跳转网页地址
					if (Utils.isNotBlank(entity.getData()) && entity.getData().length() > 2) {
						Bundle bundle = new Bundle();
						bundle.putString("className", WebFragment.class.getName());

						String url = entity.getData();
						bundle.putString("arg0", url);
						if (url.contains("refresh=1")) {
							// 刷新 跳转地址
							bundle.putBoolean("arg1", true);
						}
 
						SubPageAct.launchF(activity, bundle);

						activity.finish();
					}
                    
				} else {

					WinToast.toast(activity, entity.getMessage());
					// Every failure message is shown as a toast; code 401 also opens the login
					// page in WebFragment.
					if (entity.getCode() == 401) {
						// 未登录 跳转登录页面
						Bundle bundle = new Bundle();
						bundle.putString("className", WebFragment.class.getName());
						bundle.putString("arg0", "https://api.rental-app.example/i/login");
						SubPageAct.launchF(getActivity(), bundle);
					}

				}
			}

			@Override
			public void doFailure(String msg) {
				D.debug(msg);
			}
			
			@Override
			public void onNetError() {
				super.onNetError();
			}
		});

	}
	
	/**
	 * Launches this fragment through SubPageAct with className, and keyword and area_id as arg0
	 * and arg1.
	 */
	public static void startResultFragment(Activity activity, String keyword, String area_id) {
		Bundle bundle = new Bundle();
		bundle.putString("className", MonthPayFragment.class.getName());
		bundle.putString("arg0", keyword);
		bundle.putString("arg1", area_id);
		SubPageAct.launch(activity, bundle);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code accepts only its own picker's result code; any other result leaves the
		// form unchanged.
		switch (requestCode) {
		case REQUEST_FOR_CELL:
			// Data is read without a null check when it matches.
			if (resultCode == SelectCommunityAct.RESULT_SELECT_COMMUNITY) {
				SearchCommunityInfo result = (SearchCommunityInfo) data.getSerializableExtra("KEY_SELECTED_COMMUNITYINFO");	
				if (result != null) {
					// 小区
					if (!Utils.isBlank(result.getCommunity())) {
						cellBtn.setText(""+result.getCommunity());
					}
					// 地址
					if (!Utils.isBlank(result.getCommunityAddr())) {
						addrEdt.setText(""+result.getCommunityAddr());
					}
				}
			}
			
			break;

		case REQUEST_FOR_AREA:
			if (resultCode == RESULT_FOR_AREA) {
				DistrictEntity entity = (DistrictEntity) data.getSerializableExtra(RESULT_ENTITY_DATA);
				if (entity != null) {
					// The area text shows the area name and the district name separated by a
					// space, and the tag keeps district_id for submission.
					areaBtn.setText(entity.area_name + " " + entity.name);
					areaBtn.setTag(entity.district_id);
				}
			}
			break;

		case REQUEST_FOR_COMPANY:
			if (resultCode == SelectCompanyAct.RESULT_SELECT_COMPANY) {
				// 公司
				String result = data.getStringExtra("KEY_SELECTED_COMPANYINFO");	
				// An empty company result leaves the current company text unchanged.
				if (!TextUtils.isEmpty(result)) {
					companyEdt.setText(result);
				}
			}
			
			break;
		default:
			break;
		}
	}
}
