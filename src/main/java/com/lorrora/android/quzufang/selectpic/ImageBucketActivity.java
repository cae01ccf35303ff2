/*
 * Shows the images of one media bucket, named by the "bucket_id" intent extra, in a grid and lets
 * the user pick some. MediaStoreHelper reads the images in a background AsyncTask while a loading
 * indicator is shown. Back on the main thread the adapter is created, and this activity registers
 * as its selection listener, which keeps the count on the confirm button current. Confirming
 * returns the selected items as Parcelables under "pics" with result code 40003.
 */
package com.lorrora.android.quzufang.selectpic;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.lorrora.android.quzufang.BaseActivity;
import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.widgets.ActionBar;

import java.util.ArrayList;
import java.util.List;

public class ImageBucketActivity extends BaseActivity implements ImageAdapter.SelectListener {

	/**
	 * Upper number shown in the confirm button's count hint.
	 */
	public static final int MAX_SELECT = 9;

	private ActionBar actionBar;

	private GridView gridView;
	private ImageAdapter adapter;

	private Button confirmButton;
	
	private String bucketId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);
		actionBar = (ActionBar) findViewById(R.id.actionBar);
		gridView = (GridView) findViewById(R.id.gridView);

		confirmButton = (Button) findViewById(R.id.btnConfirmSlct);
		
		bucketId = getIntent().getStringExtra("bucket_id");

		initActionBar();

		showLoading("正在读取图片");
		new LoadImagesTask().execute(bucketId);
		
	}
	
	private class LoadImagesTask extends AsyncTask<String, Void, List<ImageData>>{

		@Override
		protected List<ImageData> doInBackground(String... params) {
			return loadImages(params);
		}
		
		protected List<ImageData> loadImages(String... params){
			return MediaStoreHelper.getImages(ImageBucketActivity.this, params[0]);

		}
		
		@Override
		protected void onPostExecute(List<ImageData> result) {
			onImagesLoaded(result);
		}

		protected void onImagesLoaded(List<ImageData> result){
			super.onPostExecute(result);
			closeLoading();
			// A later load only refreshes the existing adapter; the first load builds it and
			// titles the action bar after the first image.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new ImageAdapter(ImageBucketActivity.this, result);
				adapter.setListner(ImageBucketActivity.this);
				gridView.setAdapter(adapter);
				if (result != null && !result.isEmpty()) {
					actionBar.setTitle(result.get(0).getTitle());
				}
			}
		
		}
		
	}

	private void initActionBar() {
		actionBar.setLeftBtnOnClick(new BucketBackClickListener(this));
	}

	@Override
	public void onSelectionChanged(List<ISelectItem> selectedItems) {
		// The format gets the selected count (zero when the list is null) and MAX_SELECT.
		String hint = getString(R.string.select_pic_num, selectedItems == null ? 0
				: selectedItems.size(), MAX_SELECT);
		Spannable span = new SpannableStringBuilder(hint);
		// Only the part before the slash, the selected count, is drawn at 21dp; on a display
		// density of 2.0 that is 42 pixels.
		int lineIndex = hint.indexOf("/");
		int changeSz = (int) (21 * getResources().getDisplayMetrics().density);
		span.setSpan(new AbsoluteSizeSpan(changeSz), 0, lineIndex,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		confirmButton.setText(span);
	}

	public void clickComfirmSlct(View v) {
		ArrayList<ISelectItem> pics = adapter.getSelectedItemList();
		if (pics != null && pics.isEmpty()) {
			Toast.makeText(this, "没有选中任何图片", Toast.LENGTH_SHORT).show();
			finish();
		}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("pics", pics);
		intent.putExtras(bundle);
		// Result code 40003 is the code ImageBucketListActivity checks before passing the
		// selection on.
		setResult(40003, intent);
		finish();
	}

}
