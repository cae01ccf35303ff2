/*
 * Drives the city, district, community and company pickers and checks what each one hands back. A
 * shadowed Geocoder answers every reverse lookup with the city held in a static field, and locate
 * sets that field together with a GPS last-known fix, so the picker's location row sees the chosen
 * city. The pickers run inside SubPageAct: open starts it with the fragment's class name, and
 * tapRow and indexOf find and click rows by the shown name. Results travel through
 * started-for-result intents, which the tests build into new activities and feed back with
 * receiveResult; setUp clears the geocoder city and the app's static state first.
 */
package com.lorrora.android.quzufang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrora.android.quzufang.entity.CityEntity;
import com.lorrora.android.quzufang.entity.DistrictEntity;
import com.lorrora.android.quzufang.entity.SearchCommunityInfo;
import com.lorrora.android.quzufang.fagment.SelectCityFragment;
import com.lorrora.android.quzufang.fagment.SelectDistrictFragment;
import com.lorrora.android.quzufang.tools.SharedPreUtils;
import com.lorrora.android.quzufang.widgets.FlowLayout;
import com.lorrora.android.quzufang.widgets.QLetterListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The Config line adds CityGeocoder for every test in the class, alongside whatever AppTestRunner
 * installs.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = PickersTest.CityGeocoder.class)
public class PickersTest {

    /** The platform geocoder, answering with the city the test names. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static because Robolectric creates the shadow instance itself, so the test can only
         * reach it through a shared field; null makes getFromLocation answer an empty list.
         */
        static String city;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Latitude, longitude and max are ignored, so any coordinates resolve to this one
            // Address, which has only its locality set.
            Address address = new Address(Locale.CHINA);
            address.setLocality(city);
            return city == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() {
        TestSupport.reset();
        // Without this, a city set by an earlier test would still answer the next test's lookups.
        CityGeocoder.city = null;
    }

    /** The device's last fix, in the city given (null: no fix at all). */
    private static void locate(String city, double lat, double lng) {
        CityGeocoder.city = city;
        Context app = RuntimeEnvironment.getApplication();
        // The fine-location permission is granted first, so the app's location calls pass
        // Robolectric's permission checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both the location switch and the GPS provider are turned on, so the app sees GPS as an
        // active source.
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // The fix is dropped only when city is null and lat is exactly 0, so locate(null, 0, 0)
        // means no fix at all; a null city with real coordinates still leaves a fix that the
        // geocoder cannot name.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, city == null && lat == 0 ? null : fix);
    }

    /**
     * args are copied in before CLASS_NAME is added, so a CLASS_NAME key in args is overwritten;
     * setup() runs create, start and resume, so the fragment's views exist on return.
     */
    private static SubPageAct open(Class<?> fragment, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubPageAct.class);
        intent.putExtras(args);
        intent.putExtra(SubPageAct.CLASS_NAME, fragment.getName());
        return Robolectric.buildActivity(SubPageAct.class, intent).setup().get();
    }

    private static void tapRow(ListView list, int position) {
        // A fresh row view is built from the adapter and clicked, with the position passed as the
        // id, so a listener reading either one gets the index.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Matches the name of a CityEntity, the name field of a DistrictEntity, or String.valueOf of
     * any other item; the first match wins, and an absent name fails the test instead of returning
     * -1.
     */
    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String text = item instanceof CityEntity ? ((CityEntity) item).getName() : item instanceof DistrictEntity
                    ? ((DistrictEntity) item).name : String.valueOf(item);
            if (name.equals(text)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void cityThenDistrictIsHandedBackToTheForm() {
        locate("深圳市", 22.54, 114.05);
        SubPageAct cityAct = open(SelectCityFragment.class, new Bundle());
        ListView cities = (ListView) cityAct.findViewById(R.id.list_view);
        // The city list fills after setup, so the test polls the main looper until rows arrive.
        TestSupport.waitFor(() -> cities.getAdapter().getCount() > 0);
        // 字母条取自分组后的列表，每组一个
        QLetterListView letters = (QLetterListView) cityAct.findViewById(R.id.letterListView);
        // Nine letters, one per group of the loaded list, in list order.
        assertArrayEquals(new String[] { "B", "C", "G", "H", "N", "S", "T", "W", "X" }, letters.getLetters());
        // Four hot-city views in the flow layout.
        assertEquals(4, ((FlowLayout) cityAct.findViewById(R.id.flowlayout)).getChildCount());
        // 定位城市带「市」，与列表中的「深圳」对上
        TextView loc = (TextView) cityAct.findViewById(R.id.loc);
        TestSupport.waitFor(() -> loc.getTag() instanceof CityEntity);
        assertEquals("深圳市", loc.getText().toString());
        assertEquals("440300", ((CityEntity) loc.getTag()).getId());

        // 触摸字母 S：列表滚到第一个 S 城市
        letters.layout(0, 0, 30, 900);
        long now = SystemClock.uptimeMillis();
        // The bar is laid out 900 px tall with nine letters, so each gets 100 px; y = 900 × 5.5 /
        // 9 = 550 lands mid-way in the sixth band (index 5), which is "S", and x = 15 is the
        // centre of the 30 px width.
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 15, 900 * 5.5f / 9, 0));
        assertEquals(indexOf(cities, "上海"), cities.getSelectedItemPosition());

        // 列表里的每个城市都有区县可选
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            // Each tap starts a district picker for result; popping that intent and running it
            // checks that every city's districts load, and it keeps the started queue empty for
            // the tap on 深圳 below.
            tapRow(cities, i);
            SubPageAct act = Robolectric.buildActivity(SubPageAct.class,
                    shadowOf(cityAct).getNextStartedActivityForResult().intent).setup().get();
            ListView rows = (ListView) act.findViewById(R.id.list_view);
            TestSupport.waitFor(() -> rows.getAdapter().getCount() > 0);
        }

        tapRow(cities, indexOf(cities, "深圳"));
        ShadowActivity.IntentForResult started = shadowOf(cityAct).getNextStartedActivityForResult();
        // 2 is the request code the city picker uses when it opens the district picker.
        assertEquals(2, started.requestCode);
        Intent toDistrict = started.intent;
        assertEquals(SelectDistrictFragment.class.getName(), toDistrict.getStringExtra(SubPageAct.CLASS_NAME));

        SubPageAct districtAct = Robolectric.buildActivity(SubPageAct.class, toDistrict).setup().get();
        ListView districts = (ListView) districtAct.findViewById(R.id.list_view);
        // Shenzhen has exactly four districts in the data the test runs against.
        TestSupport.waitFor(() -> districts.getAdapter().getCount() == 4);
        tapRow(districts, indexOf(districts, "南山区"));
        // Picking a district finishes that page with result code 3 and saves the district id and
        // the city name without the 市 suffix.
        assertTrue(districtAct.isFinishing());
        assertEquals(3, shadowOf(districtAct).getResultCode());
        assertEquals("440305", SharedPreUtils.getString("district_id"));
        assertEquals("深圳", SharedPreUtils.getString("city_name"));

        // The district page's result is fed back to the city page, which then finishes with the
        // same code 3 and forwards a districtEntity extra.
        shadowOf(cityAct).receiveResult(toDistrict, 3, shadowOf(districtAct).getResultIntent());
        assertTrue(cityAct.isFinishing());
        assertEquals(3, shadowOf(cityAct).getResultCode());
        DistrictEntity picked = (DistrictEntity) shadowOf(cityAct).getResultIntent().getSerializableExtra("districtEntity");
        // area_id carries the city's code 440300, not the district's 440305, while name is the
        // district's.
        assertEquals("440300", picked.area_id);
        assertEquals("南山区", picked.name);
    }

    @Test
    public void startPageModeSavesCityAndLocationRules() {
        // 未开通的定位城市
        locate("拉萨市", 29.65, 91.13);
        Bundle args = new Bundle();
        // With ARG0 and ARG1 both true, the page hides its back button and, on a pick, opens
        // QuZhuFang and finishes.
        args.putBoolean(SubPageAct.ARG0, true);
        args.putBoolean(SubPageAct.ARG1, true);
        SubPageAct act = open(SelectCityFragment.class, args);
        assertEquals(View.GONE, act.findViewById(R.id.action_bar_back).getVisibility());
        FlowLayout hot = (FlowLayout) act.findViewById(R.id.flowlayout);
        TextView loc = (TextView) act.findViewById(R.id.loc);
        // Both the hot cities and the located city name arrive after setup, so the wait covers
        // both.
        TestSupport.waitFor(() -> hot.getChildCount() == 4 && "拉萨市".contentEquals(loc.getText()));
        // A located city missing from the list is refused with a toast, and the page stays open.
        loc.performClick();
        assertEquals("暂未开通该城市", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());

        TextView shanghai = (TextView) hot.getChildAt(1);
        assertEquals("上海", shanghai.getText().toString());
        shanghai.performClick();
        // A hot-city pick saves the city's code and name before starting the main screen.
        assertEquals("310100", SharedPreUtils.getString("city_code"));
        assertEquals("上海", SharedPreUtils.getString("city_name"));
        assertEquals(QuZhuFang.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());

        // 没有定位：loc_fail；城市列表先从缓存显示
        locate(null, 0, 0);
        SubPageAct again = open(SelectCityFragment.class, new Bundle());
        // Checked with no wait: the list has rows straight after setup, from what the first
        // opening in this test left behind.
        assertTrue(((ListView) again.findViewById(R.id.list_view)).getAdapter().getCount() > 0);
        TextView loc2 = (TextView) again.findViewById(R.id.loc);
        TestSupport.waitFor(() -> again.getString(R.string.loc_fail).contentEquals(loc2.getText()));
        // When location fails, the row shows loc_fail and carries no city as its tag.
        assertNull(loc2.getTag());
    }

    @Test
    public void closedCityPickerTakesItsLetterOverlayAlong() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubPageAct.class)
                .putExtra(SubPageAct.CLASS_NAME, SelectCityFragment.class.getName());
        ActivityController<SubPageAct> controller = Robolectric.buildActivity(SubPageAct.class, intent).setup();
        // The window-manager shadow lists the views added to the window, which is where the letter
        // overlay, a TextView, appears.
        ShadowWindowManagerImpl windows = Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().stream().anyMatch(v -> v instanceof TextView));
        // After destroy, no TextView may remain in the window manager, so closing the picker must
        // remove the overlay it added.
        controller.pause().stop().destroy();
        assertFalse(windows.getViews().stream().anyMatch(v -> v instanceof TextView));
    }

    @Test
    public void communityTitleGreysOnlyTheAddress() {
        // A null or empty address gives the community name alone, with no trailing space.
        assertEquals("翠湖苑", new SearchCommunityInfo("翠湖苑", null).getSpannableTitle().toString());
        assertEquals("翠湖苑", new SearchCommunityInfo("翠湖苑", "").getSpannableTitle().toString());
        Spannable title = new SearchCommunityInfo("南山花园", "南山").getSpannableTitle();
        assertEquals("南山花园 南山", title.toString());
        ForegroundColorSpan[] spans = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        // The second span starts at 5, after the four characters of 南山花园 and the space, so it
        // covers only the address.
        assertEquals(5, title.getSpanStart(spans[1]));
    }

    private static void type(EditText edit, String text) {
        // setText fires the field's text watchers just as typing does, so the search starts
        // without a button press.
        edit.setText(text);
    }

    @Test
    public void communitySearchNearestFirstCachedAndPicked() {
        // The saved city code scopes the search to Shenzhen, and locate gives the fix that orders
        // results by distance.
        SharedPreUtils.putString("city_code", "440300");
        locate("深圳市", 22.516, 113.941);
        SelectCommunityAct act = Robolectric.buildActivity(SelectCommunityAct.class).setup().get();
        EditText search = (EditText) act.findViewById(R.id.searchEdit);
        ListView list = (ListView) act.findViewById(R.id.lvCommunitySearchResultList);
        type(search, "花园");
        // The adapter stays null until the first reply, so both the null check and the count are
        // polled.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        // The nearest match comes first, shown as its name and address joined by a space.
        assertEquals("海景花园 南山区后海大道 35 号", ((TextView) row.findViewById(R.id.text)).getText().toString());

        // 按地址找到；再回到同一关键字时直接用缓存的结果
        type(search, "福田区");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2
                && ((SearchCommunityInfo) list.getAdapter().getItem(0)).getCommunity().equals("福田新村"));
        // No wait here: returning to an earlier keyword must show its results at once, from the
        // cache.
        type(search, "花园");
        assertEquals("海景花园", ((SearchCommunityInfo) list.getAdapter().getItem(0)).getCommunity());

        // Row 1 of the cached 花园 results is 阳光花园.
        tapRow(list, 1);
        assertEquals(SelectCommunityAct.RESULT_SELECT_COMMUNITY, shadowOf(act).getResultCode());
        SearchCommunityInfo picked = (SearchCommunityInfo) shadowOf(act).getResultIntent()
                .getSerializableExtra(SelectCommunityAct.KEY_SELECTED_COMMUNITYINFO);
        assertEquals("阳光花园", picked.getCommunity());
        assertEquals("福田区莲花路 12 号", picked.getCommunityAddr());

        // 返回键：带回输入的文字
        SelectCommunityAct typed = Robolectric.buildActivity(SelectCommunityAct.class).setup().get();
        type((EditText) typed.findViewById(R.id.searchEdit), "自建小区");
        typed.findViewById(R.id.action_bar_back).performClick();
        // Back after typing returns code 200 with a new SearchCommunityInfo built from the typed
        // text.
        assertEquals(200, shadowOf(typed).getResultCode());
        assertEquals("自建小区", ((SearchCommunityInfo) shadowOf(typed).getResultIntent()
                .getSerializableExtra(SelectCommunityAct.KEY_SELECTED_COMMUNITYINFO)).getCommunity());
    }

    @Test
    public void companySearchEmptyKeywordSendsNothing() throws InterruptedException {
        SharedPreUtils.putString("city_code", "440300");
        SelectCompanyAct act = Robolectric.buildActivity(SelectCompanyAct.class).setup().get();
        ListView list = (ListView) act.findViewById(R.id.lvCompanySearchResultList);
        // A search with an empty field; the sleep and idle give any request time to answer, and
        // the adapter must still be null.
        act.clickSearchBtn(null);
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(list.getAdapter());

        type((EditText) act.findViewById(R.id.searchEdit), "科技");
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        tapRow(list, 0);
        assertEquals(SelectCompanyAct.RESULT_SELECT_COMPANY, shadowOf(act).getResultCode());
        assertEquals("深圳市星河科技有限公司", shadowOf(act).getResultIntent()
                .getStringExtra(SelectCompanyAct.KEY_SELECTED_COMPANYINFO));

        // 空白返回：没有结果
        SelectCompanyAct empty = Robolectric.buildActivity(SelectCompanyAct.class).setup().get();
        empty.findViewById(R.id.action_bar_back).performClick();
        assertTrue(empty.isFinishing());
        // Back with nothing typed cancels and sends no result intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
        assertNull(shadowOf(empty).getResultIntent());
    }
}
