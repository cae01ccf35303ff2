/*
 * Lets the user attach four groups of contract photos to a house record, checks that each group is
 * filled and posts them all to the server. Each group pairs an on-screen container of UploadImage
 * views with a list of image paths. onClick records the group in currentItem before opening the
 * picker, and onActivityResult adds the returned images to the matching pair. When the intent
 * carries a real house id, images come from the server and the local draft is never read or
 * written. Otherwise a JSON draft in shared preferences, tied to the login token and pay-month id,
 * is restored on creation and saved on back press and on submit.
 */
package com.lorrora.android.quzufang;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorrora.android.quzufang.net.Network;
import com.lorrora.android.quzufang.tools.SharedPreUtils;
import com.lorrora.android.quzufang.image.ImagePicker;
import com.lorrora.android.quzufang.entity.UploadHouseContractEntity;
import com.lorrora.android.quzufang.selectpic.ImageData;
import com.lorrora.android.quzufang.widgets.ActionBar;
import com.lorrora.android.quzufang.widgets.TipDialog;
import com.lorrora.android.quzufang.widgets.UploadImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_upload_contract)
public class UploadContractAct extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.actionBar)
    private ActionBar actionBar;

    @ViewInject(R.id.ll_upload_one_image_container)
    private LinearLayout oneImageContainer;
    @ViewInject(R.id.iv_upload_one_button)
    private ImageView oneButton;

    @ViewInject(R.id.ll_upload_two_image_container)
    private LinearLayout twoImageContainer;
    @ViewInject(R.id.iv_upload_two_button)
    private ImageView twoButton;

    @ViewInject(R.id.ll_upload_three_image_container)
    private LinearLayout threeImageContainer;
    @ViewInject(R.id.iv_upload_three_button)
    private ImageView threeButton;

    @ViewInject(R.id.ll_upload_four_image_container)
    private LinearLayout fourImageContainer;
    @ViewInject(R.id.iv_upload_four_button)
    private ImageView fourButton;


    @ViewInject(R.id.tv_next_button)
    private TextView nextButton;

    /**
     * Set by onClick just before the picker opens. onActivityResult reads it to decide which
     * container and list receive the picked images, because the picker result does not say which
     * group it belongs to.
     */
    private ImageLayout currentItem;

    /**
     * One value per photo group, in the same order as the four button, container and list fields.
     */
    public enum ImageLayout {
        ITEM1_LAYOUT,
        ITEM2_LAYOUT,
        ITEM3_LAYOUT,
        ITEM4_LAYOUT
    }

    private String houseId;
    private String paymonthId;
    /**
     * Each list holds the image paths shown in the container of the same number. submit validates
     * and uploads these lists, so a removal or addition must update both the list and its view.
     */
    private ArrayList<String> oneImages = new ArrayList<String>();
    private ArrayList<String> twoImages = new ArrayList<String>();
    private ArrayList<String> threeImages = new ArrayList<String>();
    private ArrayList<String> fourImages = new ArrayList<String>();

    /**
     * Kept across submit calls. Each call overwrites the same keys rather than starting from an
     * empty object.
     */
    private JSONObject uploadParams = new JSONObject();
    /**
     * Draft that is written whole to shared preferences. It collects the ids, the token and the
     * four image arrays over the screen's lifetime.
     */
    private JSONObject cacheParams = new JSONObject();

    /**
     * True only when the intent's house id is non-empty and not "0". In that case the draft is
     * neither restored nor saved.
     */
    private boolean hasHouseId = false;
    /**
     * Once set by submit, saveCache stops rewriting the image keys, because submit has already
     * placed the validated arrays into cacheParams.
     */
    private boolean uploading = false;


    /**
     * Copies each element of the array in order. An empty array gives an empty list.
     */
    private List<String> parseStringArray(JSONArray jsonArray) throws JSONException {
        List<String> list = new ArrayList<String>();

        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.getString(i));
        }

        return list;
    }

    /**
     * The city code is read from shared preferences and sent with both ids. The server reply is
     * handled by HouseInfoCallback.
     */
    private void loadContract() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("city_id", SharedPreUtils.getString("city_code"));
        params.put("house_id", houseId);
        params.put("paymonth_id", paymonthId);
        Network.postRequest("house/uploadhouse", params, new HouseInfoCallback(this, String.class));
    }

    /**
     * Maps the entity's four image lists onto the four groups in enum order, so a server-side list
     * fills both the path list and the container.
     */
    void fillImages(UploadHouseContractEntity houseContractEntity) throws JSONException {

        addImageViews(houseContractEntity.getImages(), oneImages, oneImageContainer);
        addImageViews(houseContractEntity.getRent_images(), twoImages, twoImageContainer);
        addImageViews(houseContractEntity.getFenqi_images(), threeImages, threeImageContainer);
        addImageViews(houseContractEntity.getId_number_images(), fourImages, fourImageContainer);

    }

    /**
     * Posts the message to the UI thread, so it can be called from a callback that runs on another
     * thread.
     */
    void showToast(String msg) {
        UploadContractAct.this.runOnUiThread(new ShowMessageRunnable(this, msg));
    }

    /**
     * An empty or null list is stored as an empty string rather than an empty array. optJSONArray
     * later returns null for it, and restoreImageViews then skips that group.
     */
    private void putImagesToCache(List<String> images, String resId) throws JSONException {
        if (images != null && images.size() > 0) {
            JSONArray jsonArray = new JSONArray();

            for (String image : images) {
                jsonArray.put(image);
            }

            cacheParams.put(resId, jsonArray);
        } else {
            cacheParams.put(resId, "");
        }
    }

    /**
     * Appends to the existing list and container without clearing them. Calling it twice for the
     * same group would show every image twice.
     */
    private void addImageViews(List<String> images, final List<String> cacheImages,
                               final LinearLayout container) {
        if (images != null && images.size() > 0) {
            for (String image : images) {
                cacheImages.add(image);
                final UploadImage uploadImage = new UploadImage(this);
                uploadImage.setPadding(20, 0, 0, 0);
                uploadImage.setUploadImage(image);
                uploadImage.setCloseListener(new RemoveImageListener(this, container, uploadImage, cacheImages));
                container.addView(uploadImage);
            }
        }
    }

    /**
     * Rebuilds one group from a saved draft array. Null or empty input is ignored. A JSONException
     * abandons the rest of the group but is only logged.
     */
    private void restoreImageViews(JSONArray jsonArray, final List<String> cacheImages,
                                   final LinearLayout container) {
        if (jsonArray != null && jsonArray.length() > 0 && cacheImages != null && container != null) {
            try {
                List<String> images = new ArrayList<String>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    images.add((String) jsonArray.get(i));
                }

                for (String image : images) {
                    cacheImages.add(image);
                    final UploadImage uploadImage = new UploadImage(this);
                    uploadImage.setPadding(20, 0, 0, 0);
                    uploadImage.setUploadImage(image);
                    uploadImage.setCloseListener(new RemoveCachedImageListener(this, container, uploadImage, cacheImages));
                    container.addView(uploadImage);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only non-empty ids are written, so an earlier draft value is kept if the intent omits one.
     */
    private void putHouseIdsToCache() {
        try {
            if (!TextUtils.isEmpty(houseId)) {
                cacheParams.put("house_id", houseId);
            }

            if (!TextUtils.isEmpty(paymonthId)) {
                cacheParams.put("paymonth_id", paymonthId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The groups are checked in order one to four. For example, if groups one and two are filled
     * and three is empty, one and two are already written to both JSON objects before the dialog
     * appears and the method returns.
     */
    private void submit() throws JSONException {

        uploadParams.put("city_id", SharedPreUtils.getString("city_code"));

        if (!TextUtils.isEmpty(houseId)) {
            uploadParams.put("house_id", houseId);
        }

        if (!TextUtils.isEmpty(paymonthId)) {
            uploadParams.put("paymonth_id", paymonthId);
        }


        // Shows a dialog asking for this group's photos and stops the submit.
        if (oneImages == null || oneImages.size() <= 0) {
            TipDialog.create(this, "请上传房源及公司照片").show();
            return;
        } else {
            JSONArray jsonArray = new JSONArray();
            for (String image : oneImages) {
                jsonArray.put(image);
            }

            uploadParams.putOpt("images", jsonArray);
            cacheParams.put("imagesOne", jsonArray);
        }

        if (twoImages == null || twoImages.size() <= 0) {
            TipDialog.create(this, "请上传租户租房合同").show();
            return;
        } else {
            JSONArray jsonArray = new JSONArray();
            for (String image : twoImages) {
                jsonArray.put(image);
            }

            uploadParams.putOpt("rent_images", jsonArray);
            cacheParams.put("imagesTwo", jsonArray);
        }

        if (threeImages == null || threeImages.size() <= 0) {
            TipDialog.create(this, "请上传分期合同").show();
            return;
        } else {
            JSONArray jsonArray = new JSONArray();
            for (String image : threeImages) {
                jsonArray.put(image);
            }

            uploadParams.putOpt("fenqi_images", jsonArray);
            cacheParams.put("imagesThree", jsonArray);
        }

        if (fourImages == null || fourImages.size() <= 0) {
            TipDialog.create(this, "请上传租户身份证正反面").show();
            return;
        } else {
            JSONArray jsonArray = new JSONArray();
            for (String image : fourImages) {
                jsonArray.put(image);
            }

            uploadParams.putOpt("id_number_images", jsonArray);
            cacheParams.put("imagesFour", jsonArray);
        }

        // Set before saveCache so the draft keeps the arrays just written above instead of
        // recomputing them from the lists.
        uploading = true;
        saveCache();

        showLoading("上传中...");
        // The response goes to UploadCallback. The loading indicator shown above is left for that
        // callback to handle.
        Network.postNetwork("https://rental-api.example/api/1.0/house/uploadhouse", uploadParams, new UploadCallback(this));
    }

    private void bindClickListeners() {
        oneButton.setOnClickListener(this);
        twoButton.setOnClickListener(this);
        threeButton.setOnClickListener(this);
        fourButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    private void bindActionBar() {
        actionBar.setLeftBtnOnClick(new BackClickListener(this));
    }

    /**
     * Nothing is restored when the stored string is empty, which is also what clearCache leaves
     * behind.
     */
    private void restoreCache() {
        try {
            String cacheString = SharedPreUtils.getString("uploadContractCache");
            if (!TextUtils.isEmpty(cacheString)) {
                JSONObject jsonObject = new JSONObject(cacheString);
                String token = jsonObject.optString("token");
                // A draft saved under another login is discarded. A draft with no token is still
                // accepted.
                if (!TextUtils.isEmpty(token) && !SharedPreUtils.getString("token").equals(token)) {
                    clearCache();
                } else {
                    String paymonth = jsonObject.optString("paymonth_id");
                    // Discards the draft only when both pay-month ids are present and differ. For
                    // example, cached "5" with intent "7" clears it, while an empty intent value
                    // restores it.
                    if (!TextUtils.isEmpty(paymonth) && !TextUtils.isEmpty(paymonthId) && !paymonth.equals(paymonthId)) {
                        clearCache();
                    } else {
                        JSONArray imagesOne = jsonObject.optJSONArray("imagesOne");
                        JSONArray imagesTwo = jsonObject.optJSONArray("imagesTwo");
                        JSONArray imagesThree = jsonObject.optJSONArray("imagesThree");
                        JSONArray imagesFour = jsonObject.optJSONArray("imagesFour");

                        restoreImageViews(imagesOne, oneImages, oneImageContainer);
                        restoreImageViews(imagesTwo, twoImages, twoImageContainer);
                        restoreImageViews(imagesThree, threeImages, threeImageContainer);
                        restoreImageViews(imagesFour, fourImages, fourImageContainer);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for an existing house. Any JSONException is logged and the previously stored
     * draft stays as it was.
     */
    final void saveCache() {

        if (!hasHouseId) {
            try {
                String token = SharedPreUtils.getString("token");
                if (!TextUtils.isEmpty(token)) {
                    cacheParams.put("token", token);
                }

                // Before submit, the image keys mirror the live lists. This includes groups that
                // are now empty, which become empty strings.
                if (!uploading) {
                    putImagesToCache(oneImages, "imagesOne");
                    putImagesToCache(twoImages, "imagesTwo");
                    putImagesToCache(threeImages, "imagesThree");
                    putImagesToCache(fourImages, "imagesFour");
                }

                SharedPreUtils.putString("uploadContractCache", cacheParams.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Writes an empty string instead of removing the key. restoreCache treats that the same as
     * having no draft.
     */
    private void clearCache() {
        SharedPreUtils.putString("uploadContractCache", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every branch routes images by currentItem. The last argument to addImage is false only
        // for group one.
        switch (requestCode) {
            case ImagePicker.REQUEST_CAMERA:

                if (resultCode == RESULT_OK) {
                    File imageFile = new File(ImagePicker.imagePath);
                    if (imageFile.exists()) {
                        if (ImageLayout.ITEM1_LAYOUT.equals(currentItem)) {
                            ImagePicker.getInstance().addImage(ImagePicker.imagePath, oneImageContainer, oneImages, false);

                        } else if (ImageLayout.ITEM2_LAYOUT.equals(currentItem)) {
                            ImagePicker.getInstance().addImage(ImagePicker.imagePath, twoImageContainer, twoImages, true);
                        } else if (ImageLayout.ITEM3_LAYOUT.equals(currentItem)) {
                            ImagePicker.getInstance().addImage(ImagePicker.imagePath, threeImageContainer, threeImages, true);
                        } else if (ImageLayout.ITEM4_LAYOUT.equals(currentItem)) {
                            ImagePicker.getInstance().addImage(ImagePicker.imagePath, fourImageContainer, fourImages, true);
                        }
                    }
                }

                break;

            case ImagePicker.REQUEST_ALBUM:

                // Album results count only with this specific result code and a non-null intent.
                // Each picked path is added to the same group in turn.
                if (data != null && resultCode == 40003) {
                    ArrayList<ImageData> pics = data.getParcelableArrayListExtra("pics");
                    if (pics != null && pics.size() > 0) {

                        for (ImageData imageData : pics) {
                            // 选中多图
                            if (ImageLayout.ITEM1_LAYOUT.equals(currentItem)) {
                                ImagePicker.getInstance().addImage(imageData.getPath(), oneImageContainer, oneImages, false);
                            } else if (ImageLayout.ITEM2_LAYOUT.equals(currentItem)) {
                                ImagePicker.getInstance().addImage(imageData.getPath(), twoImageContainer, twoImages, true);
                            } else if (ImageLayout.ITEM3_LAYOUT.equals(currentItem)) {
                                ImagePicker.getInstance().addImage(imageData.getPath(), threeImageContainer, threeImages, true);
                            } else if (ImageLayout.ITEM4_LAYOUT.equals(currentItem)) {
                                ImagePicker.getInstance().addImage(imageData.getPath(), fourImageContainer, fourImages, true);
                            }
                        }
                    }
                }
                break;

            // A child screen closing with RESULT_CLOSE passes that code back and closes this
            // screen as well.
            case 600:
                if (resultCode == RESULT_CLOSE) {
                    setResult(resultCode);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The four image buttons differ only in the group they store before opening the shared picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_upload_one_button:
                currentItem = ImageLayout.ITEM1_LAYOUT;
                ImagePicker.getInstance().showPicker(this);
                break;
            case R.id.iv_upload_two_button:
                currentItem = ImageLayout.ITEM2_LAYOUT;
                ImagePicker.getInstance().showPicker(this);
                break;
            case R.id.iv_upload_three_button:
                currentItem = ImageLayout.ITEM3_LAYOUT;
                ImagePicker.getInstance().showPicker(this);
                break;
            case R.id.iv_upload_four_button:
                currentItem = ImageLayout.ITEM4_LAYOUT;
                ImagePicker.getInstance().showPicker(this);
                break;
            case R.id.tv_next_button:
                try {
                    submit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        bindClickListeners();
        bindActionBar();

        houseId = getIntent().getStringExtra("house_id");
        paymonthId = getIntent().getStringExtra("paymonth_id");

        // A house id of "0" is treated the same as no id.
        if (!TextUtils.isEmpty(houseId) && !"0".equals(houseId)) {
            // 只有houseId不为空才显示图片

            hasHouseId = true;
            loadContract();
        }


        // Runs in both cases, but the ids only reach storage through saveCache, which skips
        // existing houses.
        putHouseIdsToCache();

        // Restoring happens after the ids are read, because restoreCache compares the draft's
        // pay-month id with paymonthId.
        if (!hasHouseId) {
            restoreCache();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Saves the draft before default back handling finishes the screen. Any failure is logged
        // so that navigation still goes ahead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                saveCache();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
