/*
 * Shows the rent periods passed in as one comma-separated string in the data extra, and returns
 * the tapped entry as the renttime extra with RESULT_OK.
 */
package com.lorrora.android.quzufang;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorrora.android.quzufang.adapter.RentTimeSelecitionAdapter;
import com.lorrora.android.quzufang.widgets.ActionBar;

@ContentView(R.layout.activity_rent_time_selection)
public class RentTimeSelectionAct extends BaseActivity {

    @ViewInject(R.id.actionBar)
    private ActionBar mActionBar;
    @ViewInject(R.id.publish_home_selection_listview)
    private ListView mListView;

    private RentTimeSelecitionAdapter adapter;
    private String[] mData;

    /**
     * @Description: 数据结果返回
     * @param index
     */
    private void returnDataResult(final int index){
        Intent intent = new Intent();
        // position indexes mData directly, because the adapter is built on the same array; for
        // data "a,b", tapping the second row returns "b".
        intent.putExtra("renttime", mData[index]);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    private void setActionBarBackListener() {
        mActionBar.setLeftBtnOnClick(new RentTimeBackListener(this));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        
        setActionBarBackListener();
        String rentTime = getIntent().getStringExtra("data");
        // A missing or empty extra leaves the list with no adapter or click listener, so nothing
        // can be picked. split drops trailing empty entries, so "a,b," gives two rows.
        if (!TextUtils.isEmpty(rentTime)) {
            mData = rentTime.split(",");
            adapter = new RentTimeSelecitionAdapter(this, mData);
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(new RentTimeItemClickListener());
        }
    }
    
    class RentTimeItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3){
            returnDataResult(position);
        }
    }
}
