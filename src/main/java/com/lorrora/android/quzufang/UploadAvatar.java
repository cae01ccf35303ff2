/*
 * Lets the user replace their avatar by taking a photo or picking an image, then compresses it and
 * posts it to the server. Control runs from onCreate to the bottom-sheet chooser, to onClick, then
 * to startCamera or selectPicture, and back through onActivityResult to uploadImage, the
 * UploadImage background task and finally doUpload. Both sources end up in the one file at
 * FILE_TEMP_PATH, and that file is the hand-off between every step. The progress dialog mDialog is
 * created in onCreate and shown from the start of upload until the server answers. Every path ends
 * with finish(), and RESULT_OK is set only when the server accepts the image.
 */
package com.lorrora.android.quzufang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lorrora.android.quzufang.net.NetworkTools;
import com.lorrora.android.quzufang.tools.CompressImageManager;
import com.lorrora.android.quzufang.tools.Utils;
import com.lorrora.android.quzufang.widgets.CustomProgressDialog;
import com.lorrora.android.quzufang.widgets.WinToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 上传头像
 * 
 * 
 */
public class UploadAvatar extends Activity implements View.OnClickListener {

	/**
	 * Endpoint for the multipart POST, and also the URL whose stored cookies are sent with it.
	 */
	private static final String DEFAULT_HOST = "http://api.rental.example/api/1.0/user/avatar";

	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	public static final int AVATAR_CAMERA_REQID = 200; // 相机
	public static final int AVATAR_ALBUM_REQID = 201; // 相片库

	/**
	 * Computed once when the class loads. The camera output and the gallery copy are both written
	 * here, so each new pick overwrites the previous one.
	 */
	public static String FILE_TEMP_PATH = Utils.getSDPath() + "/lorrora/avatar.jpg";

	/**
	 * Set to null once the sheet is dismissed, so the dismiss helpers do nothing on a second call.
	 */
	private Dialog mSelectDialog;

	/**
	 * Non-cancelable progress dialog that stays visible through compression and upload.
	 */
	CustomProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates the parent folder first, so the camera app and the FileOutputStream can write
		// the temp file there.
		new File(FILE_TEMP_PATH).getParentFile().mkdirs();
		// No content view is ever set, so this sheet is the only UI the activity shows.
		showBottomDialog();

		mDialog = CustomProgressDialog.createDialog(this);
		mDialog.setCancelable(false);
	}

	@SuppressLint("InflateParams")
	public void showBottomDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_send_dynamic_select, null);
		Button btnTakePicture = (Button) view.findViewById(R.id.btn_take_picture);
		Button btnSelectPicture = (Button) view.findViewById(R.id.btn_select_picture);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnTakePicture.setOnClickListener(this);
		btnSelectPicture.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		mSelectDialog = new Dialog(this, R.style.popDialogWindowStyle);
		mSelectDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = mSelectDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The sheet starts at x 0 with a y offset equal to the display height, and its width is
		// set below to the full display width.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		window.setWindowAnimations(R.style.MainPopAnimation);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		wl.width = display.getWidth();
		window.setAttributes(wl);
		mSelectDialog.setCanceledOnTouchOutside(true);
		mSelectDialog.setCancelable(true);
		// Any exception from show() is swallowed, and the activity carries on.
		try {
			mSelectDialog.show();
		} catch (Exception e1) {
		}
		// Back or a touch outside cancels the sheet and ends the activity. dismiss() does not fire
		// this listener, so the choice buttons can close the sheet and still wait for a result.
		mSelectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_picture:
			startCamera();
			break;
		case R.id.btn_select_picture:
			selectPicture();
			break;
		case R.id.btn_cancel:
			dismissCancel();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case AVATAR_ALBUM_REQID:
			// A gallery result gives a content Uri, which is copied byte for byte into the temp
			// file so both sources upload from the same path. A null intent or a non-OK result
			// just finishes.
			if (data != null && resultCode == RESULT_OK) {
				InputStream inputStream = null;
				FileOutputStream fileOutputStream = null;
				try {
					inputStream = getContentResolver().openInputStream(data.getData());
					fileOutputStream = new FileOutputStream(FILE_TEMP_PATH);
					Utils.copyStream(inputStream, fileOutputStream);
					// The streams are closed before uploadImage so the file is fully written. If
					// an exception occurs midway, the finally block closes whatever is still open.
					fileOutputStream.close();
					inputStream.close();
					uploadImage();
				} catch (Exception e) {
					failAndFinish("读取图片失败，请重新选择");
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
						}
					}

					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
						}
					}
				}
			} else {
				finish();
			}
			break;
		case AVATAR_CAMERA_REQID:
			// The camera writes straight to the EXTRA_OUTPUT file, so nothing is read from the
			// returned intent.
			if (resultCode == RESULT_OK) {
				uploadImage();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	private void startCamera() {
		// The camera is offered only while external storage is mounted, because the temp file
		// lives there.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent;
			try {
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File file = new File(FILE_TEMP_PATH);
				Uri uri = Uri.fromFile(file);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, AVATAR_CAMERA_REQID);
				// The sheet is dismissed rather than cancelled, so the activity stays alive to
				// receive the camera result.
				dismissBottomDialog();
			} catch (ActivityNotFoundException e) {
				dismissBottomDialog();
			}

		} else {
			WinToast.toast(this, getResources().getString(R.string.no_sd));
			dismissBottomDialog();
		}
	}

	/**
	 * Unlike dismissCancel, this keeps the activity running, which the camera and gallery flows
	 * need.
	 */
	public void dismissBottomDialog() {
		if (mSelectDialog != null) {
			mSelectDialog.dismiss();
			mSelectDialog = null;
		}
	}

	private void failAndFinish(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Finishes only if the sheet is still showing.
	 */
	public void dismissCancel() {
		if (mSelectDialog != null) {
			mSelectDialog.dismiss();
			mSelectDialog = null;
			finish();
		}
	}

	private void selectPicture() {
		Intent intent = new Intent();
		// Any app that can return image content may answer, and its Uri arrives under
		// AVATAR_ALBUM_REQID.
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, AVATAR_ALBUM_REQID);
		dismissBottomDialog();
	}

	public void uploadImage() {
		mDialog.setMessage("正在上传头像");
		// The progress dialog is shown before the file check and hidden again if the file is
		// missing.
		mDialog.show();
		File file = new File(FILE_TEMP_PATH);
		if (file.exists()) {
			UploadImage uploadTask = new UploadImage();
			uploadTask.execute();
		} else {
			mDialog.dismiss();
		}
	}

	/**
	 * Compresses the image off the main thread. onPostExecute then starts the upload back on the
	 * main thread.
	 */
	class UploadImage extends AsyncTask<String, Integer, File> {

		public UploadImage() {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected File doInBackground(String... params) {
			// The task's params are ignored. It passes the temp path, the output name, this
			// activity and the 200, 200 arguments, and wraps the returned path in a File.
			return new File(CompressImageManager.getInstance().getimage(FILE_TEMP_PATH, "compressAvatar.jpg",
					UploadAvatar.this, 200, 200));
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(File result) {
			// If there is no compressed file, the code only hides the progress dialog.
			if (result != null && result.exists()) {
				doUpload(DEFAULT_HOST, result);
			} else {
				mDialog.dismiss();
			}

		}

	}

	private void doUpload(String url, File f) {
		// Timeout argument of 120000 ms.
		HttpUtils http = new HttpUtils(120000);
		RequestParams params = new RequestParams();
		// The session cookies for the endpoint are attached when any are stored, and nothing is
		// added when they are empty.
		String cookies = NetworkTools.getCookieOfUrl(DEFAULT_HOST);
		if (!TextUtils.isEmpty(cookies)) {
			params.addHeader("Cookie", cookies);
		}
		// The compressed file is sent as a multipart part named "file".
		params.addBodyParameter("file", f);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				e.printStackTrace();
				mDialog.dismiss();
				failAndFinish("上传头像失败，请检查网络后重试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {

				try {
					// Success needs code 0 and a non-empty "data" field. For example,
					// {"code":0,"data":"p"} succeeds, while {"code":3,"message":"m"} fails and
					// shows m. optInt returns 0 when "code" is missing, so data without a code
					// also counts as success.
					JSONObject json = new JSONObject(response.result);
					String path = json.optString("data");
					int code = json.optInt("code");
					String message = "";
					if (json.has("message")) {
						message = json.optString("message");
					}
					if (code == 0 && !TextUtils.isEmpty(path)) {
						if (!TextUtils.isEmpty(message)) {
							Toast.makeText(UploadAvatar.this, message, Toast.LENGTH_SHORT).show();
						}
						// Reloads the user info before the result is returned to the caller.
						QZFApp.getInstance().refreshUserInfos();
						setResult(RESULT_OK);
						finish();
					} else {
						failAndFinish(TextUtils.isEmpty(message) ? "上传头像失败" : message);
					}
				} catch (Exception e) {
					// A body that is not valid JSON takes the generic failure path.
					failAndFinish("上传头像失败");
				}
				// Runs after every outcome above, because finish() does not stop the callback
				// immediately.
				mDialog.dismiss();

			}

		});

	}

}
