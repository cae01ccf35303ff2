/*
 * First step of publishing a rental home: the user fills four image groups (listing photos,
 * purchase contract or property certificate, rental contract, other_contract images) from the
 * camera or album, then goes on to UploadTwoHomeAct. The ids arrive as intent extras in onCreate.
 * A bdhouse_id other than empty or "0" loads an existing house from the server into the groups;
 * otherwise a draft kept in shared preferences under "uploadHouseOneCache" is restored. Each group
 * pairs a string list with a LinearLayout, and every image's close button removes it from both.
 * uploadJson gathers the ids, token and image arrays, and saveToCache writes it as the draft,
 * except for an existing house.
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
import com.lorrora.android.quzufang.image.ImagePicker;
import com.lorrora.android.quzufang.entity.BDHouseInfoEntity;
import com.lorrora.android.quzufang.entity.PublishSelectionEntity;
import com.lorrora.android.quzufang.net.Network;
import com.lorrora.android.quzufang.selectpic.ImageData;
import com.lorrora.android.quzufang.tools.SharedPreUtils;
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

@ContentView(R.layout.activity_upload_one_home)
public class UploadOneHomeAct extends BaseActivity implements View.OnClickListener {

    /* 一共上传4组图，这4个枚举项标志当前上传的是哪一组图片 */
    public enum ImageLayout {
        ITEM1_LAYOUT, //上传第一组图
        ITEM2_LAYOUT, //上传第二组图
        ITEM3_LAYOUT, //上传第三组图
        ITEM4_LAYOUT  //上传第四组图
    }

    @ViewInject(R.id.actionBar) private ActionBar actionBar;
    @ViewInject(R.id.ll_upload_one_image_container) private LinearLayout oneImageContainer;
    @ViewInject(R.id.iv_upload_one_button) private ImageView oneButton;

    @ViewInject(R.id.ll_upload_two_image_container) private LinearLayout twoImageContainer;
    @ViewInject(R.id.iv_upload_two_button) private ImageView twoButton;

    @ViewInject(R.id.ll_upload_three_image_container) private LinearLayout threeImageContainer;
    @ViewInject(R.id.iv_upload_three_button) private ImageView threeButton;

    @ViewInject(R.id.ll_upload_four_image_container) private LinearLayout fourImageContainer;
    @ViewInject(R.id.iv_upload_four_button) private ImageView fourButton;

    @ViewInject(R.id.tv_next_button) private TextView nextButton;

    /**
     * Null until one of the four add buttons is clicked; a picker result that arrives while it is
     * null is added to no group.
     */
    private ImageLayout selectedLayout; //上传图片时所选的组
    private String cityId; //城市id
    private String bdHouseId; //房屋id
    private String payMonthId; //支付方式
    /**
     * One list per group, in the same order as the containers; the helpers append paths here as
     * they add views, and the close listeners remove paths by value.
     */
    private ArrayList<String> oneImages = new ArrayList<String>();
    private ArrayList<String> twoImages = new ArrayList<String>();
    private ArrayList<String> threeImages = new ArrayList<String>();
    private ArrayList<String> fourImages = new ArrayList<String>();
    /**
     * Reused by every goToNextStep call, so extras put on it earlier, including the "houseEntity"
     * bundle from loadHouseInfo, stay for later launches unless overwritten.
     */
    private Intent intent = new Intent();
    private JSONObject uploadJson = new JSONObject(); //包含上传的图片，用于缓存
    /**
     * Set only in onCreate; when true the draft is neither restored nor saved, so an existing
     * house never touches the cache.
     */
    private boolean hasBdHouse = false;
    /**
     * True while the next step is open; reset when it returns without publishing.
     */
    private boolean skipImageUpload = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The ids must be read before the requests and putIdsToJson below, since all of them read
        // these fields.
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        bindClickListeners();
        bindActionBar();

        cityId = getIntent().getStringExtra("city_id");
        bdHouseId = getIntent().getStringExtra("bdhouse_id");
        payMonthId = getIntent().getStringExtra("paymonth_id");
        // A bdhouse_id of "0" counts as no house: hasBdHouse stays false and the draft is restored
        // instead.
        if (!TextUtils.isEmpty(bdHouseId) && !"0".equals(bdHouseId)) {
            hasBdHouse = true;
            requestBdHouseInfo();
        }

        // The selection lists are fetched only when PublishHomeSelectionAct holds none yet and no
        // existing house is being edited.
        if (PublishHomeSelectionAct.selectionData == null && !hasBdHouse) {
            requestCityInfo();
        }

        putIdsToJson();
        if (!hasBdHouse) {
            restoreFromCache();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each add button records its group before opening the picker, because
            // onActivityResult uses selectedLayout to decide where the returned images go.
            case R.id.iv_upload_one_button: {
                selectedLayout = ImageLayout.ITEM1_LAYOUT;
                ImagePicker.getInstance().showPicker(UploadOneHomeAct.this);
                break;
            }
            case R.id.iv_upload_two_button: {
                selectedLayout = ImageLayout.ITEM2_LAYOUT;
                ImagePicker.getInstance().showPicker(UploadOneHomeAct.this);
                break;
            }
            case R.id.iv_upload_three_button: {
                selectedLayout = ImageLayout.ITEM3_LAYOUT;
                ImagePicker.getInstance().showPicker(UploadOneHomeAct.this);
                break;
            }
            case R.id.iv_upload_four_button: {
                selectedLayout = ImageLayout.ITEM4_LAYOUT;
                ImagePicker.getInstance().showPicker(UploadOneHomeAct.this);
                break;
            }
            case R.id.tv_next_button: {
                // A JSONException is only printed; the screen stays open and nothing is launched.
                try {
                    goToNextStep();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Fills all four groups from the server entity and attaches the entity to intent as
     * "houseEntity" so step two receives it; a null entity leaves everything unchanged.
     */
    final void loadHouseInfo(BDHouseInfoEntity houseInfoEntity) throws JSONException {
        if (houseInfoEntity == null) {
            return;
        }

        addImageViews(houseInfoEntity.getImages(), oneImages, oneImageContainer);
        addImageViews(houseInfoEntity.getHouse_property(), twoImages, twoImageContainer);
        addImageViews(houseInfoEntity.getRent_contract(), threeImages, threeImageContainer);
        addImageViews(houseInfoEntity.getOther_contract(), fourImages, fourImageContainer);

        Bundle bundle = new Bundle();
        bundle.putSerializable("houseEntity", houseInfoEntity);
        intent.putExtras(bundle);
    }

    /**
     * 把一组图片添加到Json中
     *
     * @param images 图片列表
     * @param key 图片在json中的id
     * */
    private void putImagesJson(List<String> images, String key) throws JSONException {
        // A null or empty list is stored as "" rather than an empty array; restoreFromCache's
        // optJSONArray then returns null for that key, so restoreImages skips the group. Example:
        // twoImages empty gives "imagesTwo":"".
        if (images != null && images.size() > 0) {
            JSONArray imagesArray = new JSONArray();
            for (String image : images) {
                imagesArray.put(image);
            }
            uploadJson.put(key, imagesArray);
        } else {
            uploadJson.put(key, "");
        }
    }

    private void addImageViews(List<String> originImages, final List<String> targetImages,
                               final LinearLayout targetContainer) {
        // Appends without clearing the list or container, so calling this twice for the same group
        // shows every image twice.
        if (originImages != null && originImages.size() > 0) {
            for (String image : originImages) {
                targetImages.add(image);
                UploadImage imageView = new UploadImage(this);
                imageView.setPadding(20, 0, 0, 0);
                imageView.setUploadImage(image);

                // The close listener needs a final reference to the view it removes;
                // List.remove(Object) then drops the first entry equal to that view's URL, so
                // duplicates go one at a time.
                final UploadImage finalImageView = imageView;
                imageView.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        targetContainer.removeView(finalImageView);
                        targetImages.remove(finalImageView.getUrl());
                    }
                });
                targetContainer.addView(imageView);
            }
        }
    }

    /**
     * 将缓存中的一组图片添加到界面中
     *
     * @param images 图片
     * @param imageList 上传图片缓存列表
     * @param containerLayout 图片显示容器
     * */
    private void restoreImages(JSONArray images, final List<String> imageList,
                               final LinearLayout containerLayout) {
        // Any null argument or an empty array leaves the group untouched.
        if (images != null && images.length() > 0 && imageList != null && containerLayout != null) {
            try {
                // Collecting the paths first means a JSONException from get stops the group before
                // any view has been added.
                List<String> imagePathList = new ArrayList<String>();
                for (int i = 0; i < images.length(); i++) {
                    imagePathList.add((String) images.get(i));
                }

                for (String imagePath : imagePathList) {
                    imageList.add(imagePath);
                    UploadImage imageView = new UploadImage(this);
                    imageView.setPadding(20, 0, 0, 0);
                    imageView.setUploadImage(imagePath);
                    final UploadImage finalImageView = imageView;
                    imageView.setCloseListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            containerLayout.removeView(finalImageView);
                            imageList.remove(finalImageView.getUrl());
                        }
                    });
                    containerLayout.addView(imageView);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void requestBdHouseInfo() {
        // Both ids are needed; if either is empty nothing is requested, hasBdHouse stays true, and
        // the groups stay empty with no draft restored.
        if (TextUtils.isEmpty(cityId) || TextUtils.isEmpty(payMonthId)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("city_id", cityId);
        params.put("bdhouse_id", bdHouseId);
        params.put("paymonth_id", payMonthId);
        Network.postRequest("house", params,
                new AsyncHandler(PublishSelectionEntity.class) {
            @Override
            public void exec(AsyncHttpResult result) {
                // Only a successful response is used; bd_house_info inside the parsed
                // PublishSelectionEntity goes to loadHouseInfo.
                if (result.isSuccess()) {
                    try {
                        loadHouseInfo(((PublishSelectionEntity)result.getData()).getData().bd_house_info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void requestCityInfo() {
        // Same endpoint as requestBdHouseInfo but without bdhouse_id; on success the whole
        // response is handed to PublishHomeSelectionAct.storeSelection under "house_type".
        if (TextUtils.isEmpty(cityId) || TextUtils.isEmpty(payMonthId)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("city_id", cityId);
        params.put("paymonth_id", payMonthId);
        Network.postRequest("house", params,
                new AsyncHandler(PublishSelectionEntity.class) {
            @Override
            public void exec(AsyncHttpResult result) {
                if (result.isSuccess()) {
                    Map<String, PublishSelectionEntity> data = new HashMap<String, PublishSelectionEntity>();
                    data.put("house_type", (PublishSelectionEntity)result.getData());
                    PublishHomeSelectionAct.storeSelection(data);
                }
            }
        });
    }

    /**
     * Empty ids are skipped, so the draft then has no key for them rather than an empty value.
     */
    private void putIdsToJson() {
        try {
            if (!TextUtils.isEmpty(cityId)) {
                uploadJson.put("city_id", cityId);
            }
            if (!TextUtils.isEmpty(bdHouseId)) {
                uploadJson.put("bdhouse_id", bdHouseId);
            }
            if (!TextUtils.isEmpty(payMonthId)) {
                uploadJson.put("paymonth_id", payMonthId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    
    /**
     * The groups are checked in order one, two, three; the first empty one shows its dialog and
     * stops with nothing saved or launched. Group four is optional. Example: one and two filled,
     * three empty gives the rental contract dialog.
     */
    private void goToNextStep() throws JSONException {
        // The ids are written again here as well as in putIdsToJson, so both the intent and the
        // draft carry them.
        if (!TextUtils.isEmpty(cityId)) {
            intent.putExtra("city_id", cityId);
            uploadJson.put("city_id", cityId);
        }
        if (!TextUtils.isEmpty(bdHouseId)) {
            intent.putExtra("bdhouse_id", bdHouseId);
            uploadJson.put("bdhouse_id", bdHouseId);
        }
        if (!TextUtils.isEmpty(payMonthId)) {
            intent.putExtra("paymonth_id", payMonthId);
            uploadJson.put("paymonth_id", payMonthId);
        }

        if (oneImages != null && oneImages.size() > 0) {
            JSONArray imagesArray = new JSONArray();
            for (String image : oneImages) {
                imagesArray.put(image);
            }
            intent.putStringArrayListExtra("imagesOne", oneImages);
            uploadJson.put("imagesOne", imagesArray);

            if (twoImages != null && twoImages.size() > 0) {
                JSONArray imagesTwoArray = new JSONArray();
                for (String image : twoImages) {
                    imagesTwoArray.put(image);
                }
                intent.putStringArrayListExtra("imagesTwo", twoImages);
                uploadJson.put("imagesTwo", imagesTwoArray);

                if (threeImages != null && threeImages.size() > 0) {
                    JSONArray imagesThreeArray = new JSONArray();
                    for (String image : threeImages) {
                        imagesThreeArray.put(image);
                    }
                    intent.putStringArrayListExtra("imagesThree", threeImages);
                    uploadJson.put("imagesThree", imagesThreeArray);

                    if (fourImages != null && fourImages.size() > 0) {
                        JSONArray imagesFourArray = new JSONArray();
                        for (String image : fourImages) {
                            imagesFourArray.put(image);
                        }
                        intent.putStringArrayListExtra("imagesFour", fourImages);
                        uploadJson.put("imagesFour", imagesFourArray);
                    }

                    // Set before saving so that this save, and any until step two returns, keeps the
                    // image arrays written above instead of rebuilding them from the lists.
                    skipImageUpload = true;
                    // The draft is written before the launch, so it survives even if step two ends
                    // the flow.
                    saveToCache();
                    intent.setClass(UploadOneHomeAct.this, UploadTwoHomeAct.class);
                    // Request code 600 is what onActivityResult matches to learn how step two
                    // ended.
                    startActivityForResult(intent, 600);
                } else {
                    TipDialog.create(this, "请上传租赁合同").show();
                }
            } else {
                TipDialog.create(this, "请上传购房合同/房产证").show();
            }
        } else {
            TipDialog.create(this, "请上传房源照片").show();
        }
    }

    private void bindClickListeners() {
        // All five buttons share onClick, which dispatches on the view id.
        oneButton.setOnClickListener(this);
        twoButton.setOnClickListener(this);
        threeButton.setOnClickListener(this);
        fourButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    private void bindActionBar() {
        // This back button finishes without calling saveToCache; only the hardware back key in
        // onKeyDown saves the draft.
        actionBar.setLeftBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A draft is dropped, for both steps, when it names a token other than the current one, or a
     * paymonth_id other than the current one while both are set. Example: cached "1" and current
     * "2" clears it; a draft with no token or paymonth_id is restored.
     */
    private void restoreFromCache() {
        try {
            String uploadHouseOneCache = SharedPreUtils.getString("uploadHouseOneCache");
            if (!TextUtils.isEmpty(uploadHouseOneCache)) {
                //缓存属于其他token或其他支付方式时清除缓存
                JSONObject entity = new JSONObject(uploadHouseOneCache);
                String token = entity.optString("token");
                // A draft without a token passes this check and goes on to the paymonth_id check.
                if (!TextUtils.isEmpty(token)
                        && !SharedPreUtils.getString("token").equals(token)) {
                    UploadOneHomeAct.clearCache();
                    UploadTwoHomeAct.clearCache();
                } else {
                    String payMonth = entity.optString("paymonth_id");
                    if (!TextUtils.isEmpty(payMonth)
                            && !TextUtils.isEmpty(payMonthId)
                            && !payMonth.equals(payMonthId)) {
                        UploadOneHomeAct.clearCache();
                        UploadTwoHomeAct.clearCache();
                    } else {
                        // Missing keys, or keys stored as "" by putImagesJson, give null here and
                        // restoreImages leaves that group empty.
                        JSONArray imagesOne = entity.optJSONArray("imagesOne");
                        JSONArray imagesTwo = entity.optJSONArray("imagesTwo");
                        JSONArray imagesThree = entity.optJSONArray("imagesThree");
                        JSONArray imagesFour = entity.optJSONArray("imagesFour");
                        restoreImages(imagesOne, oneImages, oneImageContainer); //恢复第一组图的缓存
                        restoreImages(imagesTwo, twoImages, twoImageContainer); //恢复第二组图
                        restoreImages(imagesThree, threeImages, threeImageContainer); //恢复第三组图
                        restoreImages(imagesFour, fourImages, fourImageContainer); //恢复第四组图
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when hasBdHouse is true; otherwise it adds the current token when there is one
     * and writes uploadJson as a string to the draft key.
     */
    final void saveToCache() {
        if (!hasBdHouse) {
            try {
                String token = SharedPreUtils.getString("token");
                if (!TextUtils.isEmpty(token)) {
                    uploadJson.put("token", token);
                }
                // While the next step is open, the image keys already in uploadJson are kept as
                // written there.
                if (!skipImageUpload) {
                    putImagesJson(oneImages, "imagesOne");
                    putImagesJson(twoImages, "imagesTwo");
                    putImagesJson(threeImages, "imagesThree");
                    putImagesJson(fourImages, "imagesFour");
                }
                SharedPreUtils.putString("uploadHouseOneCache", uploadJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes "" rather than removing the key; restoreFromCache treats an empty string as no draft.
     */
    public static void clearCache() {
        SharedPreUtils.putString("uploadHouseOneCache", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ImagePicker.REQUEST_CAMERA: {
                if (resultCode == RESULT_OK) {
                    // A camera result counts only if the photo file at ImagePicker.imagePath
                    // exists. Groups two and three pass true as the last argument and groups one
                    // and four pass false.
                    if (new File(ImagePicker.imagePath).exists()) {
                        if (ImageLayout.ITEM1_LAYOUT.equals(selectedLayout)) {
                            ImagePicker.getInstance().addImage(ImagePicker.imagePath, oneImageContainer, oneImages, false);
                        } else if (ImageLayout.ITEM2_LAYOUT.equals(selectedLayout)) {
                            ImagePicker.getInstance().addImage(ImagePicker.imagePath, twoImageContainer, twoImages, true);
                        } else if (ImageLayout.ITEM3_LAYOUT.equals(selectedLayout)) {
                            ImagePicker.getInstance().addImage(ImagePicker.imagePath, threeImageContainer, threeImages, true);
                        } else if (ImageLayout.ITEM4_LAYOUT.equals(selectedLayout)) {
                            ImagePicker.getInstance().addImage(ImagePicker.imagePath, fourImageContainer, fourImages, false);
                        }
                    }
                }
                break;
            }
            case ImagePicker.REQUEST_ALBUM: {
                // Album results count only with a non-null data intent, resultCode 40003 and a
                // non-empty "pics" list; each picked image goes to the selected group in list
                // order.
                if (data != null) {
                    if (resultCode == 40003) {
                        ArrayList<ImageData> list = data.getParcelableArrayListExtra("pics");
                        if (list != null && list.size() > 0) {
                            for (ImageData imageData : list) {
                                if (ImageLayout.ITEM1_LAYOUT.equals(selectedLayout)) {
                                    ImagePicker.getInstance().addImage(imageData.getPath(), oneImageContainer, oneImages, false);
                                } else if (ImageLayout.ITEM2_LAYOUT.equals(selectedLayout)) {
                                    ImagePicker.getInstance().addImage(imageData.getPath(), twoImageContainer, twoImages, true);
                                } else if (ImageLayout.ITEM3_LAYOUT.equals(selectedLayout)) {
                                    ImagePicker.getInstance().addImage(imageData.getPath(), threeImageContainer, threeImages, true);
                                } else if (ImageLayout.ITEM4_LAYOUT.equals(selectedLayout)) {
                                    ImagePicker.getInstance().addImage(imageData.getPath(), fourImageContainer, fourImages, false);
                                }
                            }
                        }
                    }
                }
                break;
            }
            // Placing default before case 600 does not affect matching, since Java selects the
            // case by value.
            default: {
                break;
            }
            case 600: {
                // Result 200 is passed on to this screen's caller before closing. Back from step
                // two, the draft takes the image lists again, as they may change here.
                if (resultCode == RESULT_CLOSE) {
                    setResult(resultCode);
                    finish();
                } else {
                    skipImageUpload = false;
                }
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key saves the draft first; returning super's result lets the default
        // handling close the screen afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                saveToCache();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
