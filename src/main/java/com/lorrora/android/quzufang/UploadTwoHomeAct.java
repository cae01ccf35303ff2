/*
 * Drives the second step of publishing a rental listing. Typed rows (community, address, floor,
 * size) and picked rows (area, subway, house type, decoration, orientation) fill two JSON objects:
 * submitParams holds the ids sent to the server, and cacheParams holds ids plus display names kept
 * in shared preferences. onCreate injects views, binds clicks and reads intent extras, prefilling
 * from a passed house entity if there is one; only when no entity was passed does it then restore
 * the saved draft. Picked rows open a selection screen for a result, and onActivityResult writes
 * the choice into both objects. submit validates in a fixed order, then either posts or first goes
 * through a login page whose success runs submit again; the back key saves the draft.
 */
package com.lorrora.android.quzufang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorrora.android.quzufang.entity.BDHouseInfoEntity;
import com.lorrora.android.quzufang.entity.PublishSelectionEntity;
import com.lorrora.android.quzufang.net.Network;
import com.lorrora.android.quzufang.tools.SharedPreUtils;
import com.lorrora.android.quzufang.widgets.ActionBar;
import com.lorrora.android.quzufang.widgets.PublishHomeInfoItem;
import com.lorrora.android.quzufang.widgets.TipDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout and every view field below are bound by ViewUtils.inject in onCreate, so these fields
 * are null until that call and anything that touches them has to run after it.
 */
@ContentView(R.layout.activity_upload_two_home)
public class UploadTwoHomeAct extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.actionBar)
    private ActionBar actionBar;

    /**
     * Each row is a PublishHomeInfoItem. Typed rows are read through their child
     * publish_home_info_edittext and picked rows through publish_home_info_textview, so the kind
     * of row decides which child id a method must look up.
     */
    @ViewInject(R.id.upload_home_info_community)
    private PublishHomeInfoItem communityItem;
    @ViewInject(R.id.upload_home_info_area)
    private PublishHomeInfoItem areaItem;
    @ViewInject(R.id.upload_home_info_address)
    private PublishHomeInfoItem addressItem;
    @ViewInject(R.id.upload_home_info_subway)
    private PublishHomeInfoItem subwayItem;
    @ViewInject(R.id.upload_home_info_house_type)
    private PublishHomeInfoItem houseTypeItem;
    @ViewInject(R.id.upload_home_info_floor)
    private PublishHomeInfoItem floorItem;
    @ViewInject(R.id.upload_home_info_size)
    private PublishHomeInfoItem sizeItem;
    @ViewInject(R.id.upload_home_info_decorate)
    private PublishHomeInfoItem decorateItem;
    @ViewInject(R.id.upload_home_info_orientation)
    private PublishHomeInfoItem orientationItem;
    @ViewInject(R.id.tv_two_next_button)
    private TextView nextButton;

    /**
     * Copied from the bdhouse_id extra in readIntentExtras and sent as bdhouse_id when it is
     * present.
     */
    String bdhouseId;
    /**
     * Forwarded to the selection screen on every openSelection call, so readIntentExtras must set
     * it before any row is clicked.
     */
    private String paymonthId;
    /**
     * Non-null only when the caller passed a house entity; it makes onCreate skip the draft
     * restore and makes saveCache write nothing.
     */
    private BDHouseInfoEntity houseEntity;
    private String cityId;
    /**
     * Request body for the upload; it holds ids only. submit reads district_id, subway_id,
     * house_type, fit_type and toward back from it to decide whether those picks were made.
     */
    private JSONObject submitParams = new JSONObject();
    /**
     * Draft state stored in shared preferences under uploadHouseTwoCache. Besides ids it keeps the
     * shown names (area_name, subway_name, rent_type_name, fit_type_name, toward_name) so
     * restoreCache can redraw the rows; restoreCache replaces this object with the parsed draft.
     */
    private JSONObject cacheParams = new JSONObject();

    /**
     * Writes an empty string rather than removing the key; restoreCache treats an empty value as
     * no draft, so the next open starts blank.
     */
    public static void clearCache() {
        SharedPreUtils.putString("uploadHouseTwoCache", "");
    }

    /**
     * Handles an area result of item type 105. It shows the composed name on the area row and
     * records area_id from twoLevelId, the district from the entity, and city_id from this
     * activity's own intent extra. A null area leaves both objects untouched, and the itemType and
     * oneLevelId parameters are not read.
     */
    private void setAreaItem(int itemType, PublishSelectionEntity.Area area,
            String oneLevelId, String twoLevelId) {
        if (area != null) {
            TextView textView = (TextView) areaItem.findViewById(R.id.publish_home_info_textview);
            // The label is the top-level name, then a space, then the area name: top "X" and area
            // "Y" give "X Y", only the area name gives " Y", and only the top-level name gives
            // "X".
            String areaText = "";
            if (!TextUtils.isEmpty(area.topLevelAreaName)) {
                areaText += area.topLevelAreaName;
            }
            if (!TextUtils.isEmpty(area.area_name)) {
                areaText = areaText + " ";
                areaText += area.area_name;
            }
            textView.setText(areaText);
            try {
                // area_id and district_id are overwritten as a pair here, so the district check in
                // submit sees this pick.
                submitParams.put("area_id", twoLevelId);
                submitParams.put("district_id", area.getDistrict_id());
                submitParams.put("city_id", getIntent().getStringExtra("city_id"));

                cacheParams.put("area_id", twoLevelId);
                // The composed label is cached rather than the two separate names, so restoreCache
                // can set it on the row directly.
                cacheParams.put("area_name", areaText);
                cacheParams.put("district_id", area.getDistrict_id());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does the same job as setAreaItem for item type 100, where the result carries an Areas entity
     * whose single name is shown. An empty name leaves the row text as it was, while the ids are
     * still overwritten.
     */
    private void setAreasItem(int itemType, PublishSelectionEntity.Areas areas,
            String oneLevelId, String twoLevelId) {
        if (areas != null) {
            TextView textView = (TextView) areaItem.findViewById(R.id.publish_home_info_textview);
            if (!TextUtils.isEmpty(areas.name)) {
                textView.setText(areas.name);
            }
            try {
                submitParams.put("area_id", twoLevelId);
                submitParams.put("district_id", areas.district_id);
                submitParams.put("city_id", getIntent().getStringExtra("city_id"));

                cacheParams.put("area_id", twoLevelId);
                cacheParams.put("area_name", areas.name);
                cacheParams.put("district_id", areas.district_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the selection screen with request code 301 so that onActivityResult routes its answer
     * to the selection branch. It passes the row's current text, the item type, and the paymonth
     * and city ids. onActivityResult reads the result's itemType extra to decide which row to
     * update.
     */
    private void openSelection(int itemType, String textViewContent) {
        Intent intent = new Intent(this, PublishHomeSelectionAct.class);
        intent.putExtra("itemType", itemType);
        intent.putExtra("textViewContent", textViewContent);
        intent.putExtra("paymonth_id", paymonthId);
        intent.putExtra("city_id", cityId);
        startActivityForResult(intent, 301);
    }

    /**
     * Writes a two-level pick into the row that matches itemType. oneLevelId and twoLevelId are
     * the first- and second-level ids, and oneLevelTitle and content are their labels. Each branch
     * does nothing when its required labels are empty, an unknown item type does nothing, and a
     * JSONException from put is left to the caller.
     */
    private void applySelection(int itemType, String oneLevelTitle, String content,
            String oneLevelId, String twoLevelId)
            throws JSONException {
        switch (itemType) {
            case 108: {
                TextView tvContent = (TextView) subwayItem.findViewById(R.id.publish_home_info_textview);
                if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(oneLevelTitle)) {
                    // When the first-level label equals the no_subway string, only that label is
                    // shown, but twoLevelId is still stored as subway_id and the cached name still
                    // joins both labels. For title T and content C the row shows T while
                    // subway_name holds "T C", so a restored draft shows "T C".
                    if (oneLevelTitle.equals(this.getResources().getString(R.string.no_subway))) {
                        tvContent.setText(oneLevelTitle);
                    } else {
                        tvContent.setText(oneLevelTitle + " " + content);
                    }
                    submitParams.put("subway_id", twoLevelId);
                    cacheParams.put("subway_id", twoLevelId);
                    cacheParams.put("subway_name", oneLevelTitle + " " + content);
                }
                break;
            }

            case 106: {
                TextView tvContent = (TextView) houseTypeItem.findViewById(R.id.publish_home_info_textview);
                if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(oneLevelTitle)) {
                    // The first level supplies rent_type and the second supplies house_type. With
                    // labels "A" and "B" the row reads "A B", which is also what rent_type_name
                    // caches and what restoreCache later shows.
                    tvContent.setText(oneLevelTitle + " " + content);
                    submitParams.put("house_type", twoLevelId);
                    submitParams.put("rent_type", oneLevelId);
                    cacheParams.put("house_type", twoLevelId);
                    cacheParams.put("rent_type", oneLevelId);
                    cacheParams.put("rent_type_name", oneLevelTitle +" "+ content);
                }
                break;
            }

            case 102: {
                TextView tvContent = (TextView) decorateItem.findViewById(R.id.publish_home_info_textview);
                // Decoration and orientation are single-label picks: only content is checked and
                // shown, and twoLevelId is the stored id.
                if (!TextUtils.isEmpty(content)) {
                    tvContent.setText(content);
                    submitParams.put("fit_type", twoLevelId);
                    cacheParams.put("fit_type", twoLevelId);
                    cacheParams.put("fit_type_name", content);
                }
                break;
            }

            case 103: {
                TextView tvContent = (TextView) orientationItem.findViewById(R.id.publish_home_info_textview);
                if (!TextUtils.isEmpty(content)) {
                    tvContent.setText(content);
                    submitParams.put("toward", twoLevelId);
                    cacheParams.put("toward", twoLevelId);
                    cacheParams.put("toward_name", content);
                }
                break;
            }
            case 105: {
                TextView tvContent = (TextView) areaItem.findViewById(R.id.publish_home_info_textview);
                if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(oneLevelTitle)) {
                    // Unlike setAreaItem, this branch sets area_id only and leaves district_id as
                    // it was.
                    tvContent.setText(oneLevelTitle + " " + content);
                    //区域
                    submitParams.put("area_id", twoLevelId);
                    cacheParams.put("area_id", twoLevelId);
                    cacheParams.put("area_name", oneLevelTitle + " " + content);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Prefills rows and submitParams from a house entity passed by the caller. Each field is
     * applied only when its id (and, for picked rows, its name) is non-empty, so missing fields
     * stay blank and submit catches them. Nothing is written to cacheParams, and saveCache skips
     * drafts while an entity is set.
     */
    private void fillFromEntity(BDHouseInfoEntity entity) {
        try {
            String community = entity.getCommunity();
            if (!TextUtils.isEmpty(community)) {
                EditText etContent = (EditText) communityItem.findViewById(R.id.publish_home_info_edittext);
                etContent.setText(community);
                submitParams.put("community", community);
            }
            //省id
            String provinceId = entity.getProvince_id();
            if (!TextUtils.isEmpty(provinceId)) {
                submitParams.put("province_id", provinceId);
            }
            //城市id
            String cityId = entity.getCity_id();
            // This local cityId hides the field of the same name. The entity's city goes only into
            // submitParams, and readIntentExtras replaces it afterwards with a non-empty city_id
            // extra.
            if (!TextUtils.isEmpty(cityId)) {
                submitParams.put("city_id", cityId);
            }
            String address = entity.getAddress();
            if (!TextUtils.isEmpty(address)) {
                EditText etContent = (EditText) addressItem.findViewById(R.id.publish_home_info_edittext);
                etContent.setText(address);
                submitParams.put("address", address);
            }

            String areaId = entity.getArea_id();
            String areaName = entity.getArea_name();
            String districtId = entity.getDistrict_id();
            // The district is recorded only together with a non-empty area id and name, so an
            // entity that has a district but no area name leaves the district check in submit
            // failing.
            if (!TextUtils.isEmpty(areaId) && !TextUtils.isEmpty(areaName)) {
                TextView textView = (TextView) areaItem.findViewById(R.id.publish_home_info_textview);
                textView.setText(areaName);
                submitParams.put("area_id", areaId);
                if (!TextUtils.isEmpty(districtId)) {
                    submitParams.put("district_id", districtId);
                }
            }

            String subwayId = entity.getSubway_id();
            String subwayName = entity.getSubway_name();
            if (!TextUtils.isEmpty(subwayId) && !TextUtils.isEmpty(subwayName)) {
                TextView textView = (TextView) subwayItem.findViewById(R.id.publish_home_info_textview);
                textView.setText(subwayName);
                submitParams.put("subway_id", subwayId);
            }

            String rentType = entity.getRent_type();
            String houseType = entity.getHouse_type();
            String house_type_name = entity.getHouse_type_name();
            String renttype_name = entity.getRent_type_name();
            // The check covers only the two ids; the row text joins rent_type_name and
            // house_type_name with a space whatever those names hold.
            if (!TextUtils.isEmpty(houseType) && !TextUtils.isEmpty(rentType)) {
                TextView textView = (TextView) houseTypeItem.findViewById(R.id.publish_home_info_textview);
                textView.setText(renttype_name+" "+house_type_name);
                submitParams.put("house_type", houseType);
                submitParams.put("rent_type", rentType);
            }

            String floor = entity.getFloor();
            if (!TextUtils.isEmpty(floor)) {
                EditText etContent = (EditText) floorItem.findViewById(R.id.publish_home_info_edittext);
                etContent.setText(floor);
                submitParams.put("floor", floor);
            }

            String floor_space = entity.getFloor_space();
            if (!TextUtils.isEmpty(floor_space)) {
                EditText etContent = (EditText) sizeItem.findViewById(R.id.publish_home_info_edittext);
                etContent.setText(floor_space);
                submitParams.put("floor_space", floor_space);
            }

            String fitType = entity.getFit_type();
            String fitName = entity.getFit_type_name();
            if (!TextUtils.isEmpty(fitType) && !TextUtils.isEmpty(fitName)) {
                TextView textView = (TextView) decorateItem.findViewById(R.id.publish_home_info_textview);
                textView.setText(fitName);
                submitParams.put("fit_type", fitType);
            }

            String toward = entity.getToward();
            String towardName = entity.getToward_name();
            if (!TextUtils.isEmpty(toward) && !TextUtils.isEmpty(towardName)) {
                TextView textView = (TextView) orientationItem.findViewById(R.id.publish_home_info_textview);
                textView.setText(towardName);
                submitParams.put("toward", toward);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the message through ToastRunnable onto the UI thread, so it can be called from any
     * thread.
     */
    private void showToast(String msg) {
        this.runOnUiThread(new ToastRunnable(this, msg));
    }

    /**
     * Shows a loading indicator and posts the given object to the house upload endpoint;
     * PostCallback, bound to this activity, receives the reply.
     */
    private void postHouse(JSONObject params) {
        showLoading("上传中...");
        Network.postNetwork("https://rental.example/api/1.0/house/bdhouse", params, new PostCallback(this));
    }

    /**
     * Returns true when the field is missing, that is, when content is empty and a message was
     * supplied, after showing that message in a tip dialog; callers stop on true. With an empty
     * message nothing is shown and false is returned, so the field passes.
     */
    private boolean validateField(String content, String errMsg) {
        if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(errMsg)) {
            TipDialog.create(this, errMsg).show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies caller data into the form in this order: the optional house entity as a prefill, then
     * the city, bdhouse and paymonth ids into both objects, then up to four image lists into
     * submitParams only. Because the entity comes first, intent ids replace entity ids in
     * submitParams. Any exception, including a failed cast, is printed and ends the remaining
     * steps.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        try {
            houseEntity = (BDHouseInfoEntity) intent.getSerializableExtra("houseEntity");
            if (houseEntity != null) {
                fillFromEntity(houseEntity);
            }
            cityId = intent.getStringExtra("city_id");
            if (!TextUtils.isEmpty(cityId)) {
                submitParams.put("city_id", cityId);
                cacheParams.put("city_id", cityId);
            }

            bdhouseId = getIntent().getStringExtra("bdhouse_id");
            if (!TextUtils.isEmpty(bdhouseId)) {
                submitParams.put("bdhouse_id", bdhouseId);
                cacheParams.put("bdhouse_id", bdhouseId);
            }

            paymonthId = intent.getStringExtra("paymonth_id");
            if (!TextUtils.isEmpty(paymonthId)) {
                submitParams.put("paymonth_id", paymonthId);
                cacheParams.put("paymonth_id", paymonthId);
            }
            // Each non-empty list becomes a JSONArray under its own key: imagesOne under images,
            // imagesTwo under house_property, imagesThree under rent_contract and imagesFour under
            // other_contract. A null or empty list leaves its key absent, and images are not
            // cached.
            ArrayList<String> imagesOne = intent.getStringArrayListExtra("imagesOne");
            if (imagesOne != null && imagesOne.size() > 0) {
                JSONArray images = new JSONArray();
                for (String image : imagesOne) {
                    images.put(image);
                }
                submitParams.putOpt("images", images);
            }
            ArrayList<String> imagesTwo = intent.getStringArrayListExtra("imagesTwo");
            if (imagesTwo != null && imagesTwo.size() > 0) {
                JSONArray images = new JSONArray();
                for (String image : imagesTwo) {
                    images.put(image);
                }
                submitParams.putOpt("house_property", images);
            }

            ArrayList<String> imagesThree = intent.getStringArrayListExtra("imagesThree");
            if (imagesThree != null && imagesThree.size() > 0) {
                JSONArray images = new JSONArray();
                for (String image : imagesThree) {
                    images.put(image);
                }
                submitParams.putOpt("rent_contract", images);
            }

            ArrayList<String> imagesFour = intent.getStringArrayListExtra("imagesFour");
            if (imagesFour != null && imagesFour.size() > 0) {
                JSONArray images = new JSONArray();
                for (String image : imagesFour) {
                    images.put(image);
                }
                submitParams.putOpt("other_contract", images);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Validates in a fixed order and stops at the first failure with that field's dialog.
     * Community, address, floor and size are read from the edit texts and written to both objects.
     * Area, house type, decoration and orientation are then read back from submitParams, where
     * optString yields an empty string for a missing key. Typed values checked before the failing
     * field are already stored when it returns.
     */
    private void submit() throws JSONException {
        String communityName = ((EditText) communityItem.findViewById(R.id.publish_home_info_edittext)).getText().toString().trim();
        String errMsgForCommunityName = "请输入小区名称";
        if (!validateField(communityName, errMsgForCommunityName)) {
            submitParams.put("community", communityName);
            cacheParams.put("community", communityName);
        } else {
            return;
        }

        String address = ((EditText) addressItem.findViewById(R.id.publish_home_info_edittext)).getText().toString().trim();
        String errMsgfor_address = "请输入地址";
        if (!validateField(address, errMsgfor_address)) {
            submitParams.put("address", address);
            cacheParams.put("address", address);
        } else {
            return;
        }


        String floor = ((EditText) floorItem.findViewById(R.id.publish_home_info_edittext)).getText().toString().trim();
        String errMsgfor_floor = "请输入楼层";
        if (!validateField(floor, errMsgfor_floor)) {
            submitParams.put("floor", floor);
            cacheParams.put("floor", floor);
        } else {
            return;
        }


        String floor_space = ((EditText) sizeItem.findViewById(R.id.publish_home_info_edittext)).getText().toString().trim();
        String errMsgfor_floor_space = "请输入房屋面积";
        if (!validateField(floor_space, errMsgfor_floor_space)) {
            submitParams.put("floor_space", floor_space);
            cacheParams.put("floor_space", floor_space);
        } else {
            return;
        }


        // The area requirement is tested through district_id, which setAreaItem, setAreasItem, the
        // entity prefill and the draft restore set together with area_id.
        String district_id = submitParams.optString("district_id");
        String errMsgfor_district_id = "请选择房屋区域";
        if (validateField(district_id, errMsgfor_district_id)) {
            return;
        }

        // Subway is optional: without a pick, subway_id is sent as the number 0 rather than a
        // string, and it is not written to cacheParams.
        String subway_id = submitParams.optString("subway_id");
        if (TextUtils.isEmpty(subway_id)) {
            //未选择
            submitParams.put("subway_id", 0);
        }


        String houseType = submitParams.optString("house_type");
        String errMsgHouseType = "请选择户型";
        if (validateField(houseType, errMsgHouseType)) {
            return;
        }

        String fitType = submitParams.optString("fit_type");
        String errMsgFitType = "请选择装修情况";
        if (validateField(fitType, errMsgFitType)) {
            return;
        }

        String toward = submitParams.optString("toward");
        String errMsgToward = "请选择房屋朝向";
        if (validateField(toward, errMsgToward)) {
            return;
        }

        // Without a login, a web page is opened on the login URL with request 304.
        // onActivityResult calls submit again on RESULT_OK, so validation runs again on whatever
        // the fields hold then.
        if (!Network.isLogin()) {
            Intent loginIntent = new Intent(this, WebViewAct.class);
            String loginUrl = "https://rental.example/user/login";
            if (!TextUtils.isEmpty(loginUrl)) {
                loginIntent.putExtra("url", loginUrl);
            }
            startActivityForResult(loginIntent, 304);
        } else {
            try {
                // The failure toast appears only for an exception thrown while starting the
                // request; the server's reply is left to PostCallback.
                postHouse(submitParams);
            } catch (Exception e) {
                showToast("上传失败！");
            }
        }
    }

    /**
     * Typed rows get no listener because their edit texts take input directly; onClick dispatches
     * every registered view by its id.
     */
    private void bindClickListeners() {
        areaItem.setOnClickListener(this);
        subwayItem.setOnClickListener(this);
        houseTypeItem.setOnClickListener(this);
        decorateItem.setOnClickListener(this);
        orientationItem.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * Rebuilds the form from the draft under uploadHouseTwoCache. The parsed draft replaces
     * cacheParams, and its values go into submitParams and the rows. Because onCreate calls this
     * after readIntentExtras, a cached city_id or paymonth_id replaces the intent's value in
     * submitParams. A picked row is restored only when both its id and its name are present, and a
     * draft that fails to parse is printed and ends the restore.
     */
    private void restoreCache() {
        try {
            String cache = SharedPreUtils.getString("uploadHouseTwoCache");
            if (!TextUtils.isEmpty(cache)) {
                cacheParams = new JSONObject(cache);

                String cityId = cacheParams.optString("city_id");
                String orderId = cacheParams.optString("order_id");
                String paymonthId = cacheParams.optString("paymonth_id");
                String community = cacheParams.optString("community");
                String address = cacheParams.optString("address");
                String floor = cacheParams.optString("floor");
                String floorSpace = cacheParams.optString("floor_space");
                String areaId = cacheParams.optString("area_id");
                String areaName = cacheParams.optString("area_name");
                String districtId = cacheParams.optString("district_id");
                String subwayId = cacheParams.optString("subway_id");
                String subwayName = cacheParams.optString("subway_name");
                String houseTypeId = cacheParams.optString("house_type");
                String renttypeId = cacheParams.optString("rent_type");
                String renttypeName = cacheParams.optString("rent_type_name");
                String decorateId = cacheParams.optString("fit_type");
                String decorateName = cacheParams.optString("fit_type_name");
                String orientationId = cacheParams.optString("toward");
                String orientationName = cacheParams.optString("toward_name");




                // order_id is carried into submitParams whenever the draft holds it.
                if (!TextUtils.isEmpty(cityId)) {
                    submitParams.put("city_id", cityId);
                }

                if (!TextUtils.isEmpty(orderId)) {
                    submitParams.put("order_id", orderId);
                }

                if (!TextUtils.isEmpty(paymonthId)) {
                    submitParams.put("paymonth_id", paymonthId);
                }

                if (!TextUtils.isEmpty(community)) {
                    EditText editText = (EditText) communityItem.findViewById(R.id.publish_home_info_edittext);
                    editText.setText(community);
                    submitParams.put("community", community);
                }

                if (!TextUtils.isEmpty(address)) {
                    EditText editText = (EditText) addressItem.findViewById(R.id.publish_home_info_edittext);
                    editText.setText(address);
                    submitParams.put("address", address);
                }
                if (!TextUtils.isEmpty(floor)) {
                    EditText editText = (EditText) floorItem.findViewById(R.id.publish_home_info_edittext);
                    editText.setText(floor);
                    submitParams.put("floor", floor);
                }
                if (!TextUtils.isEmpty(floorSpace)) {
                    EditText editText = (EditText) sizeItem.findViewById(R.id.publish_home_info_edittext);
                    editText.setText(floorSpace);
                    submitParams.put("floor_space", floorSpace);
                }

                if (!TextUtils.isEmpty(areaId) && !TextUtils.isEmpty(areaName)) {
                    TextView textView = (TextView) areaItem.findViewById(R.id.publish_home_info_textview);
                    textView.setText(areaName);
                    //区域
                    submitParams.put("area_id", areaId);
                    if (!TextUtils.isEmpty(districtId)) {
                        submitParams.put("district_id", districtId);
                    }
                }

                if (!TextUtils.isEmpty(subwayId) && !TextUtils.isEmpty(subwayName)) {
                    TextView textView = (TextView) subwayItem.findViewById(R.id.publish_home_info_textview);
                    textView.setText(subwayName);
                    submitParams.put("subway_id", subwayId);
                }

                // The house type row is restored only when rent_type_name is also present. For an
                // empty row, saveCache stores a single space there, which counts as non-empty, but
                // the empty house_type and rent_type saved with it still skip this branch.
                if (!TextUtils.isEmpty(houseTypeId) && !TextUtils.isEmpty(renttypeId) && !TextUtils.isEmpty(renttypeName)) {
                    TextView textView = (TextView) houseTypeItem.findViewById(R.id.publish_home_info_textview);
                    textView.setText(renttypeName);
                    submitParams.put("house_type", houseTypeId);
                    submitParams.put("rent_type", renttypeId);
                }

                if (!TextUtils.isEmpty(decorateId) && !TextUtils.isEmpty(decorateName)) {
                    TextView textView = (TextView) decorateItem.findViewById(R.id.publish_home_info_textview);
                    textView.setText(decorateName);
                    submitParams.put("fit_type", decorateId);
                }

                if (!TextUtils.isEmpty(orientationId) && !TextUtils.isEmpty(orientationName)) {
                    TextView textView = (TextView) orientationItem.findViewById(R.id.publish_home_info_textview);
                    textView.setText(orientationName);
                    submitParams.put("toward", orientationId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 缓存页面信息
     */
    final void saveCache() {
        // Saves a draft only for a fresh listing, with no house entity. Typed rows are stored as
        // trimmed text, or as an empty string when blank. For picked rows, cacheParams already
        // holds the ids and names of the last pick or restore; they are blanked only when the
        // row's text is empty, and otherwise the stored pick is kept as it is.
        try {
            if (houseEntity == null) {
                String communityName = ((EditText) communityItem.findViewById(R.id.publish_home_info_edittext)).getText().toString().trim();
                if (!TextUtils.isEmpty(communityName)) {
                    cacheParams.put("community", communityName);
                } else {
                    cacheParams.put("community", "");
                }

                String address = ((EditText) addressItem.findViewById(R.id.publish_home_info_edittext)).getText().toString().trim();
                if (!TextUtils.isEmpty(address)) {
                    cacheParams.put("address", address);
                } else {
                    cacheParams.put("address", "");
                }
                String floor = ((EditText) floorItem.findViewById(R.id.publish_home_info_edittext)).getText().toString().trim();
                if (!TextUtils.isEmpty(floor)) {
                    cacheParams.put("floor", floor);
                } else {
                    cacheParams.put("floor", "");
                }
                String floorSpace = ((EditText) sizeItem.findViewById(R.id.publish_home_info_edittext)).getText().toString().trim();
                if (!TextUtils.isEmpty(floorSpace)) {
                    cacheParams.put("floor_space", floorSpace);
                } else {
                    cacheParams.put("floor_space", "");
                }

                CharSequence area = ((TextView) areaItem.findViewById(R.id.publish_home_info_textview)).getText();
                if (TextUtils.isEmpty(area)) {
                    cacheParams.put("area_id", "");
                    cacheParams.put("area_name", "");
                }

                CharSequence subway = ((TextView) subwayItem.findViewById(R.id.publish_home_info_textview)).getText();
                if (TextUtils.isEmpty(subway)) {
                    cacheParams.put("subway_id", "");
                    cacheParams.put("subway_name", "");
                }
                CharSequence houseType = ((TextView) houseTypeItem.findViewById(R.id.publish_home_info_textview)).getText();
                if (TextUtils.isEmpty(houseType)) {
                    cacheParams.put("house_type", "");
                    cacheParams.put("rent_type", "");
                    // A blank house type stores a single space as its name rather than an empty
                    // string; restoreCache still treats the row as blank because the ids saved
                    // beside it are empty.
                    cacheParams.put("rent_type_name", " ");
                }

                CharSequence fitType = ((TextView) decorateItem.findViewById(R.id.publish_home_info_textview)).getText();
                if (TextUtils.isEmpty(fitType)) {
                    cacheParams.put("fit_type", "");
                    cacheParams.put("fit_type_name", "");
                }

                CharSequence toward = ((TextView) orientationItem.findViewById(R.id.publish_home_info_textview)).getText();
                if (TextUtils.isEmpty(toward)) {
                    cacheParams.put("toward", "");
                    cacheParams.put("toward_name", "");
                }
                // The whole cacheParams is stored, so any ids it holds, such as city_id,
                // bdhouse_id and paymonth_id, are saved with the draft.
                SharedPreUtils.putString("uploadHouseTwoCache", cacheParams.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The action bar's left button is wired to UploadTwoHomeBackListener with this activity; this
     * path is separate from the hardware back key handled in onKeyDown.
     */
    private void initActionBar() {
        actionBar.setLeftBtnOnClick(new UploadTwoHomeBackListener(this));
    }

    /**
     * Routes three request codes: 301 carries a selection result, 304 a login result and 600 a
     * close signal. Any other code does nothing beyond the superclass call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 301: {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    int itemType = data.getIntExtra("itemType", 0);
                    String oneLevelTitle = data.getStringExtra("oneLevelTitle");
                    String content = data.getStringExtra("content");
                    String oneLevelId = data.getStringExtra("oneLevelId");
                    String twoLevelId = data.getStringExtra("twoLevelId");

                    // Area results (105 and 100) carry a serialized entity and go to setAreaItem
                    // or setAreasItem. Every other item type goes to applySelection using only the
                    // string extras, and a missing itemType extra defaults to 0, which
                    // applySelection ignores.
                    if (105 == itemType || 100 == itemType) {
                        switch (itemType) {
                            case 105: {
                                PublishSelectionEntity.Area area = (PublishSelectionEntity.Area) data.getSerializableExtra("area");
                                setAreaItem(itemType, area, oneLevelId, twoLevelId);
                                break;
                            }

                            case 100: {
                                PublishSelectionEntity.Areas areas = (PublishSelectionEntity.Areas) data.getSerializableExtra("areas");
                                setAreasItem(itemType, areas, oneLevelId, twoLevelId);
                                break;
                            }
                        }
                    } else {
                        try {
                            applySelection(itemType, oneLevelTitle, content, oneLevelId, twoLevelId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                break;
            }
            // After a successful login the whole of submit runs again, validation included, so the
            // form must still hold its values.
            case 304: {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        submit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // When a child screen started with request 600 answers RESULT_CLOSE, that result is
            // passed on to this activity's caller and this screen finishes, so the close travels
            // back through the chain of screens.
            case 600: {
                if (resultCode == RESULT_CLOSE) {
                    this.setResult(resultCode);
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Each picked row sends its current text and its own item type to the selection screen: area
     * 100, subway 107, house type 101, decoration 102, orientation 103. The next button runs
     * submit, and a JSONException there ends in the failure toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_home_info_area: {
                TextView textView = (TextView) areaItem.findViewById(R.id.publish_home_info_textview);
                String textViewContent = textView.getText().toString();
                openSelection(100, textViewContent);
                break;
            }
            case R.id.upload_home_info_subway: {
                TextView textView = (TextView) subwayItem.findViewById(R.id.publish_home_info_textview);
                String textViewContent = textView.getText().toString();
                openSelection(107, textViewContent);
                break;
            }
            case R.id.upload_home_info_house_type: {
                TextView textView = (TextView) houseTypeItem.findViewById(R.id.publish_home_info_textview);
                String textViewContent = textView.getText().toString();
                openSelection(101, textViewContent);
                break;
            }
            case R.id.upload_home_info_decorate: {
                TextView textView = (TextView) decorateItem.findViewById(R.id.publish_home_info_textview);
                String textViewContent = textView.getText().toString();
                openSelection(102, textViewContent);
                break;
            }
            case R.id.upload_home_info_orientation: {
                TextView textView = (TextView) orientationItem.findViewById(R.id.publish_home_info_textview);
                String textViewContent = textView.getText().toString();
                openSelection(103, textViewContent);
                break;
            }

            case R.id.tv_two_next_button: {
                try {
                    submit();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("上传失败！");
                }
                break;
            }
        }
    }

    /**
     * The order matters. Views must be injected before listeners and the prefill touch them, and
     * the intent is read before the draft so that a passed entity can suppress the draft restore,
     * which would otherwise overwrite the prefilled rows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        bindClickListeners();
        initActionBar();
        readIntentExtras();
        if (houseEntity == null) {
            restoreCache();
        }
    }

    /**
     * Clears the static selectionData of PublishHomeSelectionAct when this step is destroyed, so
     * the selection data does not outlive this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (PublishHomeSelectionAct.selectionData != null) {
            PublishHomeSelectionAct.selectionData = null;
        }
    }

    /**
     * 返回键存储发布房源填的信息
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The draft is saved before the default key handling, which for the back key normally
        // finishes the activity. Any exception from saving is printed, so the back action still
        // goes through.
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
