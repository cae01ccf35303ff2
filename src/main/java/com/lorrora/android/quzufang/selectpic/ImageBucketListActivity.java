/*
 * Lists the device's image buckets, which MediaStoreHelper loads on a background AsyncTask, and
 * opens ImageBucketActivity for the one tapped. The tapped bucket's id goes in the "bucket_id"
 * extra. That screen is started for a result, so the selection made there flows back through this
 * activity to whoever started it.
 */
package com.lorrora.android.quzufang.selectpic;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrora.android.quzufang.BaseActivity;
import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.widgets.ActionBar;

import java.util.List;

public class ImageBucketListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private ActionBar actionBar;

    private ListView listView;
    private PhotoesAdapter adapter;

    private void initActionBar() {
        actionBar.setLeftBtnOnClick(new BucketListBackClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed selection (code 40003) is relayed: the same code and the intent holding
        // "pics" become this activity's result, and the activity closes.
        if (resultCode == 40003) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bucket_list);
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        listView = (ListView) findViewById(R.id.lvPhotoes);

        initActionBar();

        listView.setOnItemClickListener(this);

        showLoading("正在读取设备相册列表");

        // The loading indicator shown above is closed in onBucketsLoaded once the task ends.
        new LoadBucketsTask().execute();
    }

    private class LoadBucketsTask extends AsyncTask<Void, Void, List<ImageBucket>> {

        @Override
        protected List<ImageBucket> doInBackground(Void... params) {
            return loadBuckets(params);
        }
        
        protected List<ImageBucket> loadBuckets(Void... params){
            return MediaStoreHelper.getBuckets(ImageBucketListActivity.this);
        }

        @Override
        protected void onPostExecute(List<ImageBucket> result) {
            onBucketsLoaded(result);
        }
        
        protected void onBucketsLoaded(List<ImageBucket> result){
            super.onPostExecute(result);
            closeLoading();
            // An existing adapter is refreshed; otherwise the loaded list is wrapped in a new
            // PhotoesAdapter.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new PhotoesAdapter(ImageBucketListActivity.this, result);
                listView.setAdapter(adapter);
            }
        
        }
        

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ImageBucketActivity.class);
        // Adapter positions map straight to indexes in the bucket list, so the bucket's id is read
        // from the item at that position.
        intent.putExtra("bucket_id", adapter.getItem(position).getId());
        startActivityForResult(intent, 40003);
    }

}
