/*
 * Lets the user search for a company by name and hands the chosen name back to the calling
 * activity. Each search sends the field's text and the stored city code to the "getcompany"
 * request and shows the returned names in the list. A search runs on every non-empty text change,
 * on the keyboard's search or Enter key, when the field loses focus, and from the two public click
 * handlers. Tapping a row returns that row's text, and the back button returns the raw typed text;
 * both then finish the activity.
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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorrora.android.quzufang.adapter.CompanySearchRresultAdapter;
import com.lorrora.android.quzufang.entity.SearchCompanyEntity;
import com.lorrora.android.quzufang.net.CallBack;
import com.lorrora.android.quzufang.net.Network;
import com.lorrora.android.quzufang.tools.SharedPreUtils;
import com.lorrora.android.quzufang.tools.Utils;
import com.lorrora.android.quzufang.widgets.ActionBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_select_company)
public class SelectCompanyAct extends Activity implements View.OnFocusChangeListener{
	/**
	 * Request parameter key that carries the typed keyword.
	 */
	public static final String PARAMKEY_COMPANY = "company";
	/**
	 * Sent only when a non-empty string is returned; otherwise the activity finishes without
	 * calling setResult, so the caller gets Android's default cancelled result.
	 */
	public static final int RESULT_SELECT_COMPANY = 300;
	public static final String KEY_SELECTED_COMPANYINFO = "KEY_SELECTED_COMPANYINFO";
	@ViewInject(R.id.searchEdit)
	private EditText searchEdit;
	@ViewInject(R.id.actionBar)
	private ActionBar mActionBar;
	@ViewInject(R.id.lvCompanySearchResultList)
	private ListView lvCompanySearchResultList;
	private CompanySearchRresultAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the content view from @ContentView and fills the @ViewInject fields; every listener
		// below dereferences those fields, so this must come first.
		ViewUtils.inject(this);
		searchEdit.setOnFocusChangeListener(this);
		mActionBar.setLeftBtnOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gobackAndPutResult();
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles both the IME search action and a hardware Enter key; event is null for
				// pure IME actions, hence the null check. Returning true consumes the key.
				if (actionId == EditorInfo.IME_ACTION_SEARCH||(event!=null&&event.getKeyCode()== KeyEvent.KEYCODE_ENTER ) ) {
					String key = searchEdit.getText().toString().trim();
					// A trimmed blank keyword sends no request and only keeps focus in the field.
					if(Utils.isBlank(key)){
						searchEdit.requestFocus();
					}else{
						findPossibleCompany();
						Utils.hideInputMethod(SelectCompanyAct.this);
					}
					return true;
				}
				return false;
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// One request per keystroke; clearing the field sends nothing, so the previous
				// list stays visible.
				if(s!=null&&s.length()>0){
					findPossibleCompany();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		lvCompanySearchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only rows whose view holds a String tag under this id return a result; any other
				// tap is ignored.
				Object tag = view.getTag(R.id.clickList_item_tag);
				if(tag!=null&&tag instanceof String){
					String info = (String) tag;
					gobackAndPutResult(info);
				}
			}
		});
	}
	
	protected void gobackAndPutResult() {
		// The back button returns the typed text as is, untrimmed, so free text counts as a
		// selection even if no row was tapped.
		gobackAndPutResult(searchEdit.getText().toString());
	}
	protected void gobackAndPutResult(String result) {
		Intent intent = new Intent() ;
		if(!TextUtils.isEmpty(result)){
			intent.putExtra(KEY_SELECTED_COMPANYINFO, result);
			setResult(RESULT_SELECT_COMPANY, intent);
		}
		finish();
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus also runs a search with the current text.
		if(!hasFocus){
			if(v==searchEdit){
				findPossibleCompany();
			}
		}
	}
	private void findPossibleCompany() {
		// Final so the callback can compare it with the field later; unlike the editor action,
		// this text is not trimmed.
		final String keyword = searchEdit.getText().toString();
		if(!TextUtils.isEmpty(keyword)){
			Map<String, String> params = new HashMap<String, String>() ;
			params.put(PARAMKEY_COMPANY, keyword);
			// City id comes from shared preferences under "city_code".
			params.put("city_id", SharedPreUtils.getString("city_code"));
			Network.getRequest("getcompany", params, new CallBack<SearchCompanyEntity>(SearchCompanyEntity.class) {

				@Override
				public void doFailure(String msg) {
				}

				@Override
				public void doSuccess(final SearchCompanyEntity entity) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A missing data or company_list throws here and is only logged,
							// leaving the list as it was. A reply for an older keyword is dropped.
							try{
								if(keyword.equals(searchEdit.getText().toString())){
									refreshList(entity.getData().getCompany_list());
								}
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					});
				}
			});
		}
	}

	private void refreshList(List<String> company_list) {
		// The adapter is created on the first reply and reused through update afterwards.
		if(mAdapter==null){
			mAdapter = new CompanySearchRresultAdapter(this, company_list);
			lvCompanySearchResultList.setAdapter(mAdapter);
		}else{
			mAdapter.update(company_list);
		}
	}

	/**
	 * Same steps as the search button: search, then hide the keyboard.
	 */
	public void clickBlank(View view){
		findPossibleCompany();
		Utils.hideInputMethod(SelectCompanyAct.this);
	}
	public void clickSearchBtn(View view){
		findPossibleCompany();
		Utils.hideInputMethod(SelectCompanyAct.this);
	}
}
