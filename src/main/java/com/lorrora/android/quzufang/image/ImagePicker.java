/*
 * A single shared helper that offers photo capture or album choice, then shows each chosen image
 * as an UploadImage tile in a container and uploads it. The caller's onActivityResult must route
 * the results back; for the camera, the photo is at imagePath, which openCamera sets just before
 * launching. addImage builds the tile with a small thumbnail and starts upload. upload and
 * showFailure call each other, so a failed tile offers a retry with the same path, tile and list.
 * The caller's images list ends up holding the server addresses of the tiles still shown.
 */
package com.lorrora.android.quzufang.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.lorrora.android.quzufang.QZFApp;
import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.entity.DataEntity;
import com.lorrora.android.quzufang.net.CallBack;
import com.lorrora.android.quzufang.net.Network;
import com.lorrora.android.quzufang.selectpic.ImageBucketListActivity;
import com.lorrora.android.quzufang.tools.Utils;
import com.lorrora.android.quzufang.widgets.UploadImage;
import com.lorrora.android.quzufang.widgets.WinToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选图并上传：拍照（请求码 302，照片写到 imagePath）或从相册选（请求码 303，返回 40003 与 "pics"），
 * 选好的图由 addImage 放进一组图里并上传，上传得到的地址加入该组的列表。
 */
public class ImagePicker {

    public static final int REQUEST_CAMERA = 302;
    public static final int REQUEST_ALBUM = 303;

    /**
     * Upload endpoint on the official host; the reply is a DataEntity whose data is the image
     * address.
     */
    private static final String UPLOAD_URL = Network.DEFAULT_HOST_OFFICIAL + "upload/image";

    /** 拍照时照片写入的文件 */
    public static String imagePath = "";

    private static ImagePicker instance;

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    /**
     * 选择拍照或从相册选图，结果回到 activity 的 onActivityResult
     */
    public void showPicker(final Activity activity) {
        new AlertDialog.Builder(activity).setItems(new String[] { "拍照", "从相册选择" },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped item: 0 is the camera entry, and any
                        // other value is the album.
                        if (which == 0) {
                            openCamera(activity);
                        } else {
                            activity.startActivityForResult(new Intent(activity, ImageBucketListActivity.class), REQUEST_ALBUM);
                        }
                    }
                }).show();
    }

    private void openCamera(Activity activity) {
        // A timestamped name keeps each capture distinct; mkdirs creates the lorrora folder on
        // first use.
        File file = new File(Utils.getSDPath() + "/lorrora/" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        imagePath = file.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // If no app handles the capture intent, a toast replaces the launch.
        try {
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            WinToast.toast(activity, "没有可用的相机");
        }
    }

    /**
     * 把一张本地图片放进一组图里并上传，上传成功后地址加入 images；关闭图片时一并移除地址
     *
     * @param isCertify 合同、证件类图片
     */
    public void addImage(final String path, final ViewGroup container, final List<String> images, boolean isCertify) {
        final UploadImage uploadImage = new UploadImage(container.getContext());
        // 20 px of left padding spaces the tiles apart in the container.
        uploadImage.setPadding(20, 0, 0, 0);
        uploadImage.setCertify(isCertify);
        uploadImage.setUploadBitmap(decodeThumbnail(path));
        // Close removes the tile before doSuccess checks getParent, so an upload that finishes
        // after closing does not add its address.
        uploadImage.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(uploadImage);
                images.remove(uploadImage.getUrl());
            }
        });
        container.addView(uploadImage);
        upload(path, uploadImage, images);
    }

    private void upload(final String path, final UploadImage uploadImage, final List<String> images) {
        // Resets the tile to uploading at 0% before every try, so a retry clears the earlier
        // failure state.
        uploadImage.setFailureTextInVisible();
        uploadImage.setReUploadLayoutDisable();
        uploadImage.setUploadProgressBar(0);
        uploadImage.setUploadText("0");
        // When offline, no request is made; the tile goes straight to failure and its retry button
        // can try again later.
        if (!Network.isNetConnected(QZFApp.getInstance())) {
            WinToast.toast(QZFApp.getInstance(), R.string.net_remind);
            showFailure(path, uploadImage, images);
            return;
        }
        Map<String, String> files = new HashMap<String, String>();
        files.put("file", path);
        Network.uploadImg(UPLOAD_URL, null, files, new CallBack<DataEntity>(DataEntity.class) {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (total > 0) {
                    // Percentage from bytes: 512 of 2048 gives 25. The total > 0 check avoids
                    // dividing by zero when the size is unknown.
                    int progress = (int) (current * 100 / total);
                    uploadImage.setUploadProgressBar(progress);
                    uploadImage.setUploadText(String.valueOf(progress));
                }
            }

            @Override
            public void doSuccess(DataEntity entity) {
                // Success needs both a zero code and a non-blank address; anything else is shown
                // as a failure.
                if (entity.isResultOk() && Utils.isNotBlank(entity.getData())) {
                    uploadImage.setUrl(entity.getData());
                    uploadImage.setUploadComplete();
                    // 上传途中已关闭的图片不再加入
                    if (uploadImage.getParent() != null) {
                        images.add(entity.getData());
                    }
                } else {
                    showFailure(path, uploadImage, images);
                }
            }

            @Override
            public void doFailure(String msg) {
                showFailure(path, uploadImage, images);
            }
        });
    }

    private void showFailure(final String path, final UploadImage uploadImage, final List<String> images) {
        uploadImage.setFailureTextVisible();
        // Each failure rebinds the retry listener to call upload with the same arguments, so a
        // tile can be retried any number of times.
        uploadImage.setReUploadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload(path, uploadImage, images);
            }
        });
    }

    private static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until both sides fit within 232 px. A 1000×800 image needs 8, since
        // 1000/4 is still 250; it decodes at about 125×100.
        while (options.outWidth / sample > 232 || options.outHeight / sample > 232) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
