/*
 * Lists one kind of choice for publishing a house and returns the pick to the caller as an intent
 * result. The kind arrives as the itemType extra, or 100 if it is absent. Types 100, 101 and 107
 * are first levels that can switch the same list to a second level (105, 106, 108), while 102,
 * 103, 104 and the second levels finish at once. Options come from the static selectionData, which
 * is shared by every instance and filled by storeSelection; while it is still null, onCreate asks
 * the server instead. Each result carries the final itemType, the first-level title and id, the
 * second-level id, and the shown text as content.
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
import com.lorrora.android.quzufang.adapter.PublishHomeSelecitionAdapter;
import com.lorrora.android.quzufang.entity.PublishSelectionEntity;
import com.lorrora.android.quzufang.entity.PublishSelectionEntity.Area;
import com.lorrora.android.quzufang.entity.PublishSelectionEntity.Areas;
import com.lorrora.android.quzufang.entity.PublishSelectionEntity.Fit_type;
import com.lorrora.android.quzufang.entity.PublishSelectionEntity.Options;
import com.lorrora.android.quzufang.entity.PublishSelectionEntity.Rent_type;
import com.lorrora.android.quzufang.entity.PublishSelectionEntity.Restriction;
import com.lorrora.android.quzufang.entity.PublishSelectionEntity.Station;
import com.lorrora.android.quzufang.entity.PublishSelectionEntity.Subway;
import com.lorrora.android.quzufang.entity.PublishSelectionEntity.Toward;
import com.lorrora.android.quzufang.net.Network;
import com.lorrora.android.quzufang.tools.SharedPreUtils;
import com.lorrora.android.quzufang.widgets.ActionBar;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_publish_home_selection)
public class PublishHomeSelectionAct extends BaseActivity {

    /**
     * Shared across instances and kept between screens; onCreate builds the adapter only when this
     * is already set.
     */
    public static PublishSelectionEntity selectionData;

    /**
     * 发布第一步先取好的城市选项（键 "house_type"），留给之后打开的选择页
     */
    public static void storeSelection(Map<String, PublishSelectionEntity> data) {
        // Replaces the cached data only when the house_type entry and its data are both present,
        // so an incomplete map keeps the previous value.
        PublishSelectionEntity entity = data.get("house_type");
        if (entity != null && entity.getData() != null) {
            selectionData = entity;
        }
    }

    @ViewInject(R.id.actionBar)
    private ActionBar actionBar;
    @ViewInject(R.id.publish_home_selection_listview)
    ListView listView;

    /**
     * The current list level: it starts from the intent and changes to 105, 106 or 108 when a
     * first-level pick has sub-options.
     */
    int itemType;

    PublishHomeSelecitionAdapter adapter;
    String textViewContent;
    private String paymonthId;
    private String cityId;
    /**
     * Filled by first-level picks (100, 101, 107); types 102 to 104 leave these empty and put
     * their id in twoLevelId instead.
     */
    private String oneLevelTitle="";
    private String oneLevelId="";
    /**
     * Stays empty for a district that is picked without sub-areas.
     */
    private String twoLevelId="";
    
     /**
     * @Description: 加载选择数据
     */
    private void loadSelectionData() {
      Map<String, String> data = new HashMap<String, String>();
      // Uses the city_id extra, or the city_code preference when that extra is missing or empty.
      data.put("city_id", TextUtils.isEmpty(cityId) ? SharedPreUtils.getString("city_code") : cityId);
      // paymonth_id is sent only when the caller provided one.
      if(!TextUtils.isEmpty(paymonthId)) {
          data.put("paymonth_id", paymonthId);
      }
      
      Network.postRequest("house", data,
              new SelectionDataCallback(this, PublishSelectionEntity.class));
    }

    private void showTitleForType(int type) {
        // Types 105, 106 and 108 have no case, and this runs only from onCreate, so a second level
        // keeps its first level's title.
        switch (type) {
            case 100:
                actionBar.setTitle(getStringRes(R.string.publish_home_selection_choose_area)); 
                break;
            case 101:
                actionBar.setTitle(getStringRes(R.string.publish_home_selection_choose_house_type)); 
                break;
            case 102:
                actionBar.setTitle(getStringRes(R.string.publish_home_selection_choose_decorate)); 
                break;
            case 103:
                actionBar.setTitle(getStringRes(R.string.publish_home_selection_choose_orientation)); 
                break;
            case 104:
                actionBar.setTitle(getStringRes(R.string.publish_home_selection_choose_limit)); 
                break;
            case 107:
                actionBar.setTitle(getStringRes(R.string.publish_home_selection_choose_subway));
                break;
            default:
                break;
        }
    }
    
    // 一级选项可能切换到二级列表(105/106/108)，其余选项直接返回结果
    class PublishItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> view, View arg1, int position, long arg3){
            // Each branch also requires selectionData and its matching list to be non-null; when a
            // guard fails, the click does nothing.
            if (100==itemType 
                    && PublishHomeSelectionAct.selectionData!=null 
                    && PublishHomeSelectionAct.selectionData.getData().areas!=null) {
                Areas clickItem=(Areas)listView.getItemAtPosition(position);
                oneLevelId=clickItem.district_id;
                oneLevelTitle=clickItem.name;
                // Example: a district with three sub-areas switches the list to 105 and redraws
                // it; a district with none returns at once with itemType 100, the Areas object and
                // an empty twoLevelId.
                if (clickItem.area!=null && clickItem.area.size()>0) {
                    itemType=105;
                    adapter.notifyDataChange(itemType);     
                }else {
                    finishWithAreas(clickItem);
                }
            }else if (101==itemType 
                    && PublishHomeSelectionAct.selectionData!=null 
                    && PublishHomeSelectionAct.selectionData.getData().rent_type!=null) {
                Rent_type clickItem= (Rent_type)listView.getItemAtPosition(position);
                oneLevelId=clickItem.type_code;
                oneLevelTitle=clickItem.type_label;
                // A rent type always moves on to its options list (106); there is no direct return
                // for it.
                itemType=106;
                adapter.notifyDataChange(itemType);
            }else if (107==itemType 
                    && PublishHomeSelectionAct.selectionData!=null 
                    && PublishHomeSelectionAct.selectionData.getData().subway!=null) {
                Subway clickItem  = (Subway)listView.getItemAtPosition(position);
                oneLevelId=clickItem.subway_id;
                oneLevelTitle=clickItem.name;
                itemType=108;
                // The no-subway entry, matched by its text against the no_subway string, returns
                // at once. Because itemType is already 108, that result reports 108, with the
                // no-subway name as content.
                if (!TextUtils.isEmpty(oneLevelTitle) && oneLevelTitle.equals(getResources().getString(R.string.no_subway))) {
                    finishWithContent(clickItem.name);
                }else {
                    adapter.notifyDataChange(itemType);
                }
                
            }else if (102==itemType 
                    && PublishHomeSelectionAct.selectionData!=null 
                    && PublishHomeSelectionAct.selectionData.getData().fit_type!=null) {
                Fit_type clickItem=(Fit_type)listView.getItemAtPosition(position);
                twoLevelId=clickItem.id; 
                finishWithContent(clickItem.name);
            }else if (103==itemType 
                    && PublishHomeSelectionAct.selectionData!=null 
                    && PublishHomeSelectionAct.selectionData.getData().toward!=null) {
                Toward clickItem=(Toward)listView.getItemAtPosition(position);
                twoLevelId=clickItem.id;
                finishWithContent(clickItem.name);
            }else if (104==itemType 
                    && PublishHomeSelectionAct.selectionData!=null 
                    && PublishHomeSelectionAct.selectionData.getData().restriction!=null) {
                Restriction clickItem=(Restriction)listView.getItemAtPosition(position);
                twoLevelId=clickItem.id;
                finishWithContent(clickItem.name);
            }else if (105==itemType 
                    && PublishHomeSelectionAct.selectionData!=null 
                    && PublishHomeSelectionAct.selectionData.getData().areas!=null) {
                // A second-level area returns the Area object with its area_name as content, along
                // with the district id and title kept from the first click.
                Area clickItem= (Area)listView.getItemAtPosition(position);
                twoLevelId=clickItem.area_id;
                finishWithArea(clickItem);
            }else if (108==itemType 
                    && PublishHomeSelectionAct.selectionData!=null 
                    && PublishHomeSelectionAct.selectionData.getData().subway!=null) {
                Station clickItem=(Station)listView.getItemAtPosition(position);
                twoLevelId=clickItem.station_id;
                finishWithContent(clickItem.station_name);
            }else if (106==itemType 
                    && PublishHomeSelectionAct.selectionData!=null 
                    && PublishHomeSelectionAct.selectionData.getData().rent_type!=null) {
                // House type options return house_type as the second-level id and its label as
                // content.
                Options clickItem=(Options)listView.getItemAtPosition(position);
                twoLevelId=clickItem.house_type;
                finishWithContent(clickItem.house_type_label);
            }
        }
        
    }
    
    /**
     * The three finish methods put in the same extras; itemType is the current level, so a caller
     * can tell a second-level pick (105, 106, 108) from a first-level one.
     */
    private void finishWithArea(Area value){
        Intent intent = new Intent();
        intent.putExtra("itemType", itemType);
        intent.putExtra("oneLevelTitle", oneLevelTitle);
        intent.putExtra("area", value);
        // content is added only when the value is non-null.
        if (value!=null) {
            intent.putExtra("content", value.area_name);
        }
        intent.putExtra("oneLevelId", oneLevelId);
        intent.putExtra("twoLevelId", twoLevelId);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    private void finishWithAreas(Areas value){
        Intent intent = new Intent();
        intent.putExtra("itemType", itemType);
        intent.putExtra("oneLevelTitle", oneLevelTitle);
        intent.putExtra("areas", value);
        if (value!=null) {
            intent.putExtra("content", value.name);
        }
        intent.putExtra("oneLevelId", oneLevelId);
        intent.putExtra("twoLevelId", twoLevelId);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    private void finishWithContent(String value){
        Intent intent = new Intent();
        intent.putExtra("itemType", itemType);
        intent.putExtra("oneLevelTitle", oneLevelTitle);
        intent.putExtra("content", value);
        intent.putExtra("oneLevelId", oneLevelId);
        intent.putExtra("twoLevelId", twoLevelId);
        setResult(RESULT_OK, intent);
        finish();
    }

    private String getStringRes(int resId) {
        return getResources().getString(resId);
    }
    
    private void initActionBar() {
        actionBar.setLeftBtnOnClick(new PublishBackListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        initActionBar();
        // Defaults to 100 when the caller gives no type.
        itemType = getIntent().getIntExtra("itemType", 100);
        textViewContent = getIntent().getStringExtra("textViewContent");
        paymonthId = getIntent().getStringExtra("paymonth_id");
        cityId = getIntent().getStringExtra("city_id");
        showTitleForType(itemType);
        // With no cached data, a network load starts and no adapter is set here, though the click
        // listener is still attached below.
        if (PublishHomeSelectionAct.selectionData==null) {
            loadSelectionData();
        }else {
            if (PublishHomeSelectionAct.selectionData.getData() != null) {
                // dispatchAreaDistrictId runs on the cached data before the adapter receives it.
                PublishHomeSelectionAct.selectionData.getData().dispatchAreaDistrictId();
            }
            // The adapter starts at the same itemType, and notifyDataChange later switches it to a
            // second-level type.
            adapter = new PublishHomeSelecitionAdapter(this, selectionData, itemType, textViewContent);
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new PublishItemClickListener());
    }
}
