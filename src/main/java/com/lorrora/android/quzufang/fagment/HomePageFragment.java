/*
 * Drives the rent-payment home screen. networkGetHomePageConfigInfo fetches "mobindex" and fills
 * the banner, the pay button's link, the news flipper, the note text and the rent-type radio
 * buttons. Choosing a rent type sets rent_deadline; typing a total rent then calls networkGetTip,
 * which asks "gettip" for a note and skips requests whose inputs match the previous ones. The pay
 * button checks both inputs and opens the linked page with them as query parameters. The share
 * button fetches a share config once, caches the icon's disk path and reuses it. onResume reloads
 * the page after an IM login change or when needRefresh is set.
 */
package com.lorrora.android.quzufang.fagment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorrora.android.quzufang.QZFApp;
import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.SubPageAct;
import com.lorrora.android.quzufang.control.QuZuFangUrlJumpSchemer;
import com.lorrora.android.quzufang.entity.APPHomeEntity;
import com.lorrora.android.quzufang.entity.CityEntity;
import com.lorrora.android.quzufang.entity.RentTypeInfo;
import com.lorrora.android.quzufang.entity.ShareEntity;
import com.lorrora.android.quzufang.entity.TipEntity;
import com.lorrora.android.quzufang.net.BitmapLoader;
import com.lorrora.android.quzufang.net.CallBack;
import com.lorrora.android.quzufang.net.Network;
import com.lorrora.android.quzufang.tools.D;
import com.lorrora.android.quzufang.tools.SharedPreUtils;
import com.lorrora.android.quzufang.tools.SystemInfo;
import com.lorrora.android.quzufang.tools.Utils;
import com.lorrora.android.quzufang.widgets.ActionBar;
import com.lorrora.android.quzufang.widgets.Banner;
import com.lorrora.android.quzufang.widgets.STagHandler;
import com.lorrora.android.quzufang.widgets.WinToast;

import io.rong.imkit.RongIM;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class HomePageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Public and static so any code can request a reload. onResume clears it and refetches the
     * home config.
     */
    public static boolean needRefresh = false;
    @ViewInject(R.id.noteTv)
    private TextView noteTv;
    @ViewInject(R.id.banner)
    private Banner banner;
    private List<APPHomeEntity.Banner> banners;
    @ViewInject(R.id.rentTypeLayout)
    private RadioGroup rentTypeLayout;
    /**
     * Deadline of the checked rent type, taken from its RentTypeInfo tag. The value 0 means no
     * type has been chosen yet, and the pay button refuses to proceed in that case.
     */
    private int rent_deadline;
    @ViewInject(R.id.actionBar)
    private ActionBar actionBar;
    @ViewInject(R.id.totleRentEdt)
    private EditText mTotleRentEdt;
    @ViewInject(R.id.payBtn)
    private View payBtn;

    @ViewInject(R.id.noData)
    private TextView noData;

    @ViewInject(R.id.net_error_lyt)
    private View net_error_lyt;
    private CityEntity cityEntity;
    @ViewInject(R.id.pull_refresh_scrollview)
    private PullToRefreshScrollView mPullRefreshScrollView;
    @ViewInject(R.id.flipper)
    private ViewFlipper mFlipper;
    private BitmapUtils bitmapUtils;
    /**
     * Label of the checked rent type. setRentType uses it to check the same option again after the
     * list is rebuilt.
     */
    private String indexname;

    @ViewInject(R.id.per_rentTv)
    private TextView per_rentTv;
    @ViewInject(R.id.container0)
    private LinearLayout container0;
    /**
     * Filled in initView from the action bar, so getPoint can reach it without a fragment
     * reference, and cleared when the view is destroyed.
     */
    public static TextView point;

    /**
     * Returns null before initView has run and after onDestroyView.
     */
    public static TextView getPoint() {
        return point;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the static reference so it does not keep the destroyed view hierarchy alive.
        point = null;
    }

    /**
     * IM login state at the last successful load. onResume compares it with the current state to
     * decide whether to reload.
     */
    private boolean lastLoginState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastLoginState = Network.isIMLogin();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payBtn:// 付款
                // The tag holds a link only after setOperateList has found an entry with link_url.
                // Until then a tap does nothing.
                if (v.getTag(R.id.operate_img) != null) {
                    // Checks run in order and stop at the first failure: rent type chosen, amount
                    // not blank, amount a positive number, network available.
                    if (rent_deadline == 0) {
                        WinToast.toast(activity, activity.getString(R.string.choose_rent_style));
                        break;
                    }
                    if (Utils.isBlank(mTotleRentEdt.getText().toString().trim())) {
                        WinToast.toast(activity, activity.getString(R.string.hint_per_rent));
                        break;
                    }
                    float tempTotleRent;
                    try {
                        tempTotleRent = Float.valueOf(mTotleRentEdt.getText().toString());
                        // Zero or negative amounts are rejected and the field is emptied.
                        // Unparsable text leaves through the catch without a toast.
                        if (tempTotleRent <= 0) {
                            WinToast.toast(activity, activity.getString(R.string.hint_per_rent2));
                            mTotleRentEdt.setText("");
                            break;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        break;
                    }
                    if (!Network.isNetConnected(QZFApp.getInstance())) {
                        WinToast.toast(QZFApp.getInstance(), R.string.net_remind);
                        break;
                    }
                    String url = v.getTag(R.id.operate_img).toString();
                    if (URLUtil.isHttpUrl(url)) {
                        QuZuFangUrlJumpSchemer.jump(getActivity(), url);
                    } else {
                        url += (url.contains("?") ? "&" : "?") + "rent_deadline=" + rent_deadline + "&rent_pay=" + tempTotleRent;
                        QuZuFangUrlJumpSchemer.jump(getActivity(), url);
                    }
                }
                break;
            case R.id.net_error_lyt:// 网络错误
                // Tapping the error layout retries the home config request.
                networkGetHomePageConfigInfo();
                break;
            default:
                break;
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_homepage;
    }

    /**
     * Null until showShare first runs with a config. After that, share taps reuse it without a
     * network call.
     */
    private ShareEntity.M shareConfig;

    private void showShare(ShareEntity.M entity) {
        if (entity != null) {
            shareConfig = entity;
            OnekeyShare oks = new OnekeyShare();
            oks.setText(entity.text);
            oks.setUrl(entity.link);
            oks.setImagePath(entity.imagePath);
            oks.setTitle(entity.title);
            oks.show(activity);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // 对actionBar进行相应的操作
        point = (TextView) actionBar.findViewById(R.id.point);
        actionBar.setLeftImgBtnOnClick(R.drawable.icon_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap fetches the config, and networkGetShareConfig opens the share
                // sheet once the icon path is known. Later taps show the cached config directly.
                if (shareConfig == null) {
                    networkGetShareConfig();
                } else {
                    showShare(shareConfig);
                }
            }
        });
        actionBar.setRightImgBtnOnClick(R.drawable.icon_msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the message list only when RongIM has an instance. Otherwise the user is
                // told to log in.
                if (RongIM.getInstance() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("className", QCListFragment.class.getName());
                    bundle.putString("title", "消息");
                    SubPageAct.launch(activity, bundle);
                } else {
                    WinToast.toast(activity, "请登录后查看");
                }
            }
        });
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-to-refresh reloads the whole home config. Each response path calls
                // onRefreshComplete to stop the spinner.
                networkGetHomePageConfigInfo();
            }
        });
        net_error_lyt.setOnClickListener(this);
        payBtn.setOnClickListener(this);
        rentTypeLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId can be -1 when the selection is cleared, and then no button is found.
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                if (radioButton == null) {
                    return;
                }
                if (radioButton.getText() == null)
                    return;
                indexname = radioButton.getText().toString();
                // The part of the label in front of "房租" fills the per-rent format string.
                per_rentTv.setText(String.format(activity.getResources().getString(R.string.per_rent), indexname.substring(0, indexname.indexOf("房租"))));
                // The tag is the RentTypeInfo attached in setRentType.
                RentTypeInfo info = (RentTypeInfo) radioButton.getTag();
                if (info != null) {
                    rent_deadline = info.rent_deadline;
                    // If an amount is already entered, the tip is refreshed for the new deadline.
                    // networkGetTip drops the request when nothing has changed.
                    if (Utils.isNotBlank(mTotleRentEdt.getText().toString())) {
                        try {
                            float tempTotleRent = Float.valueOf(mTotleRentEdt.getText().toString());
                            networkGetTip(tempTotleRent + "", rent_deadline + "");
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // News items slide up as the flipper rotates. setNews restarts flipping after it replaces
        // the items.
        mFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_up_in));
        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_up_out));
        mFlipper.startFlipping();

        // The watcher is also fired on purpose after each home-config load, to force a new tip
        // request.
        mTotleRentEdt.addTextChangedListener(textWatcher);
    }

    @Override
    protected void initData() {
        super.initData();
        if (bitmapUtils == null) {
            bitmapUtils = BitmapLoader.getBitmapUtils(activity, R.drawable.default_desc_img_bg);
        }
        if (cityEntity == null) {
            cityEntity = new CityEntity(SharedPreUtils.getString("city_code"), SharedPreUtils.getString("city_name"));
        }
        // Banner height is screen width times 28/75 using integer division. For example, 1080 px
        // wide gives 30240 / 75 = 403 px.
        banner.getLayoutParams().height = SystemInfo.getScreenWidth(activity) * 28 / 75;
        // When the view is rebuilt, banners and list kept from an earlier load are shown again.
        // Only an empty list triggers a new request.
        banner.setData(banners);
        setOperateList(list);
        if (list == null || list.size() == 0) {
            networkGetHomePageConfigInfo();
        }
    }

    /**
     * Inputs of the last tip request, kept as strings so networkGetTip can skip identical repeats.
     */
    private String last_rent_pay, last_rent_deadline;

    private void networkGetTip(String rent_pay, String rent_deadline) {
        // Skips the request only when both values are non-blank and equal to the previous ones.
        // For example, typing "2000" and then "2000.00" yields "2000.0" both times, so the second
        // request is not sent.
        if (!(Utils.isNotBlank(last_rent_pay) && rent_pay.equals(last_rent_pay) && Utils.isNotBlank(last_rent_deadline) && rent_deadline.equals(last_rent_deadline))) {
            last_rent_pay = rent_pay;
            last_rent_deadline = rent_deadline;
            Map<String, String> params = new HashMap<String, String>();
            params.put("rent_pay", rent_pay);
            params.put("rent_deadline", rent_deadline);
            Network.getRequest("gettip", params, new CallBack<TipEntity>(TipEntity.class) {

                @Override
                public void doSuccess(TipEntity entity) {
                    if (entity.isResultOk()) {
                        // The note arrives URL-encoded HTML. STagHandler handles tags that
                        // Html.fromHtml does not.
                        String str = URLDecoder.decode(entity.getText());
                        Spanned txt = Html.fromHtml(str, null, new STagHandler(activity));
                        noteTv.setText(txt);
                    }
                }

                // On failure the previous note stays on screen.
                @Override
                public void doFailure(String msg) {
                }

                @Override
                public void onNetError() {
                    super.onNetError();
                }
            });
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only positive numbers trigger a tip request. Unparsable text is ignored.
            // rent_deadline is sent as it stands, which is 0 if no type is checked.
            if (Utils.isNotBlank(s.toString())) {
                try {
                    float tempTotleRent = Float.valueOf(s.toString());
                    if (tempTotleRent > 0) {
                        networkGetTip(tempTotleRent + "", rent_deadline + "");
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Fetches "wxshareconfig". The sheet is shown only after a local file for the icon exists,
     * because showShare passes that file's path. If the config is missing or has no icon, nothing
     * is shown and shareConfig stays null.
     */
    private void networkGetShareConfig() {
        Map<String, String> params = new HashMap<String, String>();
        Network.getRequest("wxshareconfig", params, new CallBack<ShareEntity>(ShareEntity.class) {

            @Override
            public void doSuccess(ShareEntity entity) {
                if (entity.isResultOk()) {
                    ShareEntity.M shareConfig = entity.getData();
                    if (shareConfig != null) {
                        D.debug(shareConfig.link);
                    }
                    if (shareConfig != null && Utils.isNotBlank(shareConfig.icon)) {
                        if (SystemInfo.IsCanUseSdCard()) {
                            D.debug("IsCanUseSdCard");
                        }
                        BitmapUtils bitmapUtils = BitmapLoader.getDefaultBitmapUtils(activity);
                        // A copy already in the disk cache is used at once.
                        File diskCacheFile = bitmapUtils.getBitmapFileFromDiskCache(shareConfig.icon);
                        boolean diskCacheExist = (diskCacheFile != null && diskCacheFile.exists());
                        if (diskCacheExist) {
                            D.debug("diskCacheExist" + diskCacheFile.getAbsolutePath());
                            shareConfig.imagePath = diskCacheFile.getAbsolutePath();
                            showShare(shareConfig);
                        } else {
                            // The throwaway ImageView only gives BitmapUtils a target, so that it
                            // downloads and caches the icon.
                            bitmapUtils.display(new ImageView(activity), shareConfig.icon, new BitmapLoadCallBack<View>() {

                                @Override
                                public void onLoadCompleted(View arg0, String url, Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
                                    D.debug("onLoadCompleted" + url);
                                    // After loading, the disk cache is checked again. If no file
                                    // is there, the share sheet is not shown.
                                    File diskCacheFile = bitmapUtils.getBitmapFileFromDiskCache(shareConfig.icon);
                                    boolean diskCacheExist = (diskCacheFile != null && diskCacheFile.exists());
                                    if (diskCacheExist) {
                                        shareConfig.imagePath = diskCacheFile.getAbsolutePath();
                                        showShare(shareConfig);
                                    }
                                }

                                @Override
                                public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void doFailure(String msg) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when the IM login state differs from the one recorded at the last successful
        // load, or when needRefresh was set.
        if (lastLoginState != Network.isIMLogin() || needRefresh)// 登录、退出后刷新
        {
            if (needRefresh) {
                needRefresh = false;
            }
            networkGetHomePageConfigInfo();
        }
    }

    /**
     * Later entries override earlier ones: with links a, none, c in that order, the pay button
     * ends up tagged with c. This method only shows the button and does not hide it.
     */
    private void setOperateList(List<APPHomeEntity.Banner> list) {
        if (list != null && list.size() > 0) {
            container0.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                APPHomeEntity.Banner operate = list.get(i);
                if (operate != null && Utils.isNotBlank(operate.link_url)) {
                    payBtn.setTag(R.id.operate_img, operate.link_url);
                    payBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Check priority: the option whose label equals indexname, otherwise the first option. If
     * indexname names an option missing from the new list, no button matches and the fallback at
     * the end checks child 0. Checking a button inside the group fires the group's listener, which
     * updates rent_deadline and the per-rent label.
     */
    private void setRentType(List<RentTypeInfo> rent_type) {
        if (rent_type != null) {
            boolean checked = false;
            rentTypeLayout.removeAllViews();
            // lp gives every button except the last a 20 px right margin. lp2 leaves the last
            // button without one.
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            RadioGroup.LayoutParams lp2 = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 20, 0);
            for (int i = 0; i < rent_type.size(); i++) {
                RentTypeInfo info = rent_type.get(i);
                // Free rent types use their own button layout.
                RadioButton rb = (RadioButton) mInflater.inflate(info.isFree() ? R.layout.item_rent_radiobutton_free : R.layout.item_rent_radiobutton, null);
                rb.setText(info.indexname);
                rb.setTag(info);
                rentTypeLayout.addView(rb, i < rent_type.size() - 1 ? lp : lp2);
                if (Utils.isNotBlank(indexname)) {
                    if (indexname.equals(info.indexname)) {
                        rb.setChecked(true);
                        checked = true;
                    }
                } else {
                    if (i == 0) {
                        rb.setChecked(true);
                        checked = true;
                    }
                }
            }
            if (!checked && rent_type.size() > 0) {
                ((RadioButton) rentTypeLayout.getChildAt(0)).setChecked(true);
            }
        }
    }

    /**
     * A null or empty list leaves the current flipper items in place. Otherwise the items are
     * replaced with white 15sp text views and flipping restarts.
     */
    private void setNews(List<APPHomeEntity.News> news) {
        if (news != null && news.size() > 0) {
            mFlipper.removeAllViews();
            for (int i = 0; i < news.size(); i++) {
                APPHomeEntity.News itemNews = news.get(i);
                TextView item = new TextView(activity);
                item.setTextColor(0xffffffff);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                item.setText(itemNews.text);
                mFlipper.addView(item);
            }
            mFlipper.startFlipping();
        }
    }

    /**
     * Operate entries from the last successful load. The field outlives view recreation, so
     * initData can redraw them without a request.
     */
    private List<APPHomeEntity.Banner> list;

    private void networkGetHomePageConfigInfo() {
        Network.getRequest("mobindex", null, new CallBack<APPHomeEntity>(APPHomeEntity.class, activity) {

            @Override
            public void doSuccess(APPHomeEntity entity) {
                // The error layout is hidden and the refresh spinner stopped as soon as any
                // response arrives, even one whose result is not OK.
                net_error_lyt.setVisibility(View.GONE);
                mPullRefreshScrollView.onRefreshComplete();
                if (entity.isResultOk() && entity.getData() != null) {
                    // Recording the login state here keeps onResume from reloading again for the
                    // same login.
                    lastLoginState = Network.isIMLogin();
                    banners = entity.getData().banners;
                    banner.setData(banners);
                    list = entity.getData().list;
                    setOperateList(list);
                    setNews(entity.getData().news);
                    if (Utils.isNotBlank(entity.getData().note)) {
                        String str = URLDecoder.decode(entity.getData().note);
                        Spanned txt = Html.fromHtml(str, null, new STagHandler(activity));
                        noteTv.setText(txt);
                    }
                    setRentType(entity.getData().rent_type);
                    // Clearing last_rent_pay and setting the field to its own text fires the
                    // TextWatcher. This forces a new tip request for the reloaded rent types, even
                    // when the amount is unchanged.
                    last_rent_pay = "";
                    mTotleRentEdt.setText(mTotleRentEdt.getText().toString());
                }
            }

            @Override
            public void doFailure(String msg) {
                mPullRefreshScrollView.onRefreshComplete();
                // The error layout appears only if no rent types have been loaded yet. Otherwise
                // earlier content stays visible.
                if (rentTypeLayout != null && rentTypeLayout.getChildCount() < 1) {
                    net_error_lyt.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNetError() {
                super.onNetError();
                mPullRefreshScrollView.onRefreshComplete();
                net_error_lyt.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {// 选城市后的返回
            if (SelectCityFragment.cityChanged) {
            }
        }

    }

}
