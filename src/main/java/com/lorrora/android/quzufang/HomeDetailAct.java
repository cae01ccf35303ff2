/*
 * Shows one rental listing: onCreate takes house_id from the launching intent, loads the listing
 * page into the WebView and requests the landlord. parseLandlord turns the landlord JSON into a
 * LandlordEntity and signals the handler, so that fillLandlordInfo fills in the avatar, name and
 * phone. The bottom bar lets the user call the landlord, message them or book a viewing through a
 * popup where a time is entered. Messaging and booking may first open a login page with request
 * code 300 or 301, and onActivityResult resumes that action once the page returns RESULT_OK. The
 * chosen viewing time is kept both in bespeakTime and in shared preferences, and submitBespeak
 * reads whichever one is set.
 */
package com.lorrora.android.quzufang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorrora.android.quzufang.control.BaseWebViewClient;
import com.lorrora.android.quzufang.fagment.WebFragment;
import com.lorrora.android.quzufang.net.Network;
import com.lorrora.android.quzufang.net.BitmapLoader;
import com.lorrora.android.quzufang.cache.BaseHandler;
import com.lorrora.android.quzufang.tools.SharedPreUtils;
import com.lorrora.android.quzufang.cache.InputValidator;
import com.lorrora.android.quzufang.entity.LandlordEntity;
import com.lorrora.android.quzufang.widgets.ActionBar;
import com.lorrora.android.quzufang.widgets.TipDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 房源详情 */
@ContentView(R.layout.activity_details)
public class HomeDetailAct extends Activity implements View.OnClickListener, DatePicker.OnDateChangedListener {


    @ViewInject(R.id.actionBar)
    private ActionBar actionBar;
    @ViewInject(R.id.mWebView)
    private WebView webView;
    @ViewInject(R.id.iv_details_icon)
    private ImageView avatarView;
    @ViewInject(R.id.tv_details_name)
    private TextView nameView;
    @ViewInject(R.id.tv_details_mobile)
    private TextView mobileView;
    @ViewInject(R.id.ll_details_bespeak_home)
    private LinearLayout bespeakLayout;
    @ViewInject(R.id.ll_details_call)
    private LinearLayout callLayout;
    @ViewInject(R.id.ll_details_msg)
    private LinearLayout msgLayout;

    /**
     * Copied from the landlord only when the response holds a non-empty mobile; until then it
     * stays null, and that is what the call button passes on.
     */
    private String mobile;
    private BitmapUtils bitmapUtils;
    private String houseId;
    private LandlordEntity landlord;

    /**
     * Every message it receives makes fillLandlordInfo run, whatever the message's what value is;
     * parseLandlord sends 0.
     */
    private Handler handler = new DetailHandler(this);
    /**
     * Starts empty, so submitBespeak falls back to the bespeak_time preference until a time is
     * confirmed in this instance.
     */
    private String bespeakTime = "";
    private AlertDialog dateDialog;
    private Calendar calendar;
    private DatePicker datePicker;
    private String dateText;
    private RadioButton amRadio;
    private RadioButton pmRadio;
    /**
     * Rebuilt on each showLookTimeDialog call and set back to null on dismiss; lookTimeView points
     * into the latest one.
     */
    private Dialog popupDialog;
    private EditText lookTimeView;

    /**
     * @Description: 获取房东信息
     */
    private void loadLandlord() {
        Map<String, String> params = new HashMap<String, String>();
        // The house id is sent under the key id, and LandlordCallback is given this activity to
        // handle the reply.
        params.put("id", houseId);

        Network.postRequest("user/getlanlord", params, new LandlordCallback(this));
    }

    private void handleViewClick(int id) {
        switch (id) {
            // 发消息
            case R.id.ll_details_msg:
                // When the user is not logged in, the login page opens with request code 300, and
                // onActivityResult starts the conversation once that page returns RESULT_OK.
                if(!Network.isLogin()) {
                    Bundle params = new Bundle();
                    params.putString("className", WebFragment.class.getName());
                    params.putString("arg0", "https://rental.example/user/login");
                    SubPageAct.launchF(this, params, 300);
                    break;
                }
                
                //已登录
                if (landlord != null) {
                    QZFApp.startConversation(this, landlord.getUser_id(), landlord.getUser_name(), landlord.getAvatar());
                }
                break;
            // 确定按钮
            case R.id.tv_detail_confrim_submit:
                // Reached after onClick has already dismissed the popup; lookTimeView still refers
                // to that popup's text field.
                if (landlord != null) {
                    String lookTime = lookTimeView.getText().toString();
                    // An empty time shows a tip and builds a fresh popup, so the user is sent
                    // straight back to pick a time.
                    if (TextUtils.isEmpty(lookTime)) {
                        TipDialog.show(this, "请选择看房时间");
                        showLookTimeDialog();
                    }else {
                        // Also stored in preferences, which submitBespeak reads whenever
                        // bespeakTime is empty.
                        SharedPreUtils.putString("bespeak_time", lookTime);
                        bespeakTime = lookTime;
                        // A has_login of "0" sends the user to log in first with request code 301,
                        // and onActivityResult then reloads the landlord and submits. Any other
                        // value, including an empty one, submits at once.
                        if ("0".equals(landlord.getHas_login())) {
                            Bundle params = new Bundle();
                            params.putString("className", WebFragment.class.getName());
                            params.putString("arg0", "https://rental.example/user/login");
                            SubPageAct.launchF(this, params, 301);
                        } else {
                                // A JSONException from building the request ends in a failure
                                // toast instead of leaving the click handler.
                                try {
                                    submitBespeak();
                                } catch (Exception e) {
                                    showToast("预约失败!");
                                }   
                        }
                    }
                }
                
                break;
        }
    }

    void parseLandlord(String json) {
        try {
            // The landlord sits as a nested object under "data". If that key is missing, optString
            // gives "" and parsing it throws. The catch then leaves landlord unchanged and the
            // views unfilled, and tells the user.
            JSONObject obj = new JSONObject(new JSONObject(json).optString("data"));
            
            // A new entity replaces the old one only after the nested object has parsed; missing
            // keys become empty strings through optString.
            landlord = new LandlordEntity();
            landlord.setAvatar(obj.optString("avatar"));
            landlord.setUser_name(obj.optString("user_name"));
            landlord.setMobile(obj.optString("mobile"));
            landlord.setUser_id(obj.optString("user_id"));
            landlord.setHas_login(obj.optString("has_login"));

            // View updates go through the handler rather than being made here.
            handler.sendEmptyMessage(0);
            
        } catch (Exception e) {
            showToast("获取房东信息失败");
        }
    }

    /** 填充房东信息 */
    private void fillLandlordInfo() {
        // Each view is set only for a non-empty value, so an empty field leaves the view showing
        // what it already showed.
        if(landlord != null && !TextUtils.isEmpty(landlord.getAvatar())) {
            bitmapUtils.display(avatarView, landlord.getAvatar());
        }
        
        if(landlord != null && !TextUtils.isEmpty(landlord.getUser_name())) {
            nameView.setText(landlord.getUser_name());
        }
        
        if(landlord != null && !TextUtils.isEmpty(landlord.getMobile())) {
            mobileView.setText(landlord.getMobile());
            mobile = landlord.getMobile();
        }
    }

    /**
     * 在主线程显示提示
     * @param string
     */
    final void showToast(String string) {
        // Because it goes through runOnUiThread, this can be called from any thread.
        runOnUiThread(new DetailToastRunnable(this, string));
    }

    /**
     * @Description: 提交看房预约
     * @throws JSONException
     */
    private void submitBespeak() throws JSONException {
      JSONObject params = new JSONObject();
      params.put("house_id", houseId);
      // given_time uses bespeakTime, or the bespeak_time preference when bespeakTime is empty.
      params.put("given_time", TextUtils.isEmpty(bespeakTime) ? SharedPreUtils.getString("bespeak_time"): bespeakTime);
      
      Network.postNetwork("http://rental.example/api/1.0/order/prebook", params, new PrebookCallback(this));
    }

    /**
     * @Description: 显示看房时间Dialog
     */
    @SuppressLint("InflateParams") 
    private void showLookTimeDialog() {
        // A new view and a new dialog are built on every call, and the earlier dialog reference is
        // replaced.
        View popupView = getLayoutInflater().inflate(R.layout.bespeak_home_details_popupwindow, null);
        lookTimeView = (EditText) popupView.findViewById(R.id.tv_detail_look_time);
        TextView confrimSubmit = (TextView) popupView.findViewById(R.id.tv_detail_confrim_submit);
        LinearLayout protocolLayout = (LinearLayout) popupView.findViewById(R.id.ll_look_home_protocol);
        
        // Clicks on the time field, the confirm button and the protocol link all go to this
        // activity's onClick.
        lookTimeView.setOnClickListener(this);
        confrimSubmit.setOnClickListener(this);
        protocolLayout.setOnClickListener(this);
        
        popupDialog = new Dialog(this, R.style.popDialogWindowStyle);
        
        // 设置内容布局
        popupDialog.setContentView(popupView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        // 通过Window设置位置
        Window window = popupDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.x = 0;
        // Offsets the window by the full display height and stretches it to the display width; the
        // final position also depends on the popDialogWindowStyle theme.
        layoutParams.y = getWindowManager().getDefaultDisplay().getHeight();
        window.setWindowAnimations(R.style.MainPopAnimation);  //添加动画
        layoutParams.width = getWindowManager().getDefaultDisplay().getWidth();  //设置宽度
        window.setAttributes(layoutParams);     //设置生效
         
        popupDialog.setCanceledOnTouchOutside(true); //点击外部Dialog消失
        popupDialog.setCancelable(true);   //可以用“返回键”取消
        // Any exception from show() is caught and ignored.
        try {
            popupDialog.show();
        } catch (Exception e) {
        }
    }
    
    /**
     * @Description: 取消看房时间Dialog
     */
    private void dismissLookTimeDialog() {
        // Does nothing when no popup exists, and clearing the field makes later calls skip it.
        if (popupDialog != null) {
            popupDialog.dismiss();
            popupDialog = null;
        }
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        bespeakLayout.setOnClickListener(this);
        callLayout.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
    }

    /** 初始化ActionBar */
    private void initActionBar() {
        actionBar.setLeftBtnOnClick(new HomeDetailBackListener(this));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // All settings are skipped if injection left webView null.
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            // 不使用缓存
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // 添加User Agent后缀
            webSettings.setUserAgentString(webView.getSettings().getUserAgentString() + " Rong/2.0");
            webSettings.setSupportZoom(false);
            webSettings.setLoadWithOverviewMode(true);
            // 支持javascript调用
            webSettings.setJavaScriptEnabled(true);
            // 支持本地存储
            webSettings.setDomStorageEnabled(true);
            // 隐藏水平、垂直滚动条
            try {
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(false);
            } catch (Exception e) {
            }

            webView.setWebViewClient(new BaseWebViewClient());
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are acted on, so a cancelled login leaves the page as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 登陆成功之后回调
                case 300:
                    // Case 300 follows the message button's login: it opens the conversation with
                    // the landlord already loaded, then reloads the landlord if there is a house
                    // id.
                    if(landlord != null) {
                        QZFApp.startConversation(this, landlord.getUser_id(),
                                landlord.getUser_name(), landlord.getAvatar());
                        if (!TextUtils.isEmpty(houseId)) {
                            loadLandlord();
                        }
                    }
                    break;
                    // 登陆成功之后回调
                case 301:
                    // Case 301 follows the booking login: it reloads the landlord and submits the
                    // booking at once, using bespeakTime or its saved preference copy.
                    if (!TextUtils.isEmpty(houseId)) {
                        try {
                            loadLandlord();
                            submitBespeak();
                        } catch (Exception e) {
                            showToast("预约失败!");
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 预约看房
            case R.id.ll_details_bespeak_home:
                showLookTimeDialog();
                break;
            case R.id.tv_detail_look_time:
                // Tapping the time field hides the soft keyboard and makes the popup window resize
                // for input; popupDialog is set here because this view only exists inside it.
                InputValidator.hideKeyboard(lookTimeView);
                popupDialog.getWindow().setSoftInputMode(WindowManager.
                        LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                break;
                // 打电话
            case R.id.ll_details_call:
                InputValidator.callPhone(this, mobile);
                break;
                // 消息
            case R.id.ll_details_msg:
                // Records in preferences that a message was requested, before handleViewClick
                // checks login.
                SharedPreUtils.putBoolean("isSendMsg", true);
                handleViewClick(R.id.ll_details_msg);
                break;
                // 确定预约
            case R.id.tv_detail_confrim_submit:   
                // The popup closes before handleViewClick reads the entered time; handleViewClick
                // builds a new popup if the time is empty.
                dismissLookTimeDialog();
                handleViewClick(R.id.tv_detail_confrim_submit);
                break;
            case R.id.ll_look_home_protocol:  // 看房协议
                Intent intent = new Intent(this, WebViewAct.class);
                intent.putExtra("url", "http://rental.example/showings");
                intent.putExtra("title", "看房协议");
                startActivity(intent);
                break;
            case R.id.rb_am:   // 上午
                // The two radio buttons are kept mutually exclusive by unchecking the other one on
                // each click.
                if (pmRadio.isChecked()) {
                    pmRadio.setChecked(false);
                }
                break;
            case R.id.rb_pm:   // 下午
                if (amRadio.isChecked()) {
                    amRadio.setChecked(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields annotated with ViewInject are null until this call, so every init step must come
        // after it.
        ViewUtils.inject(this);

        initActionBar();
        initWebView();
        bitmapUtils = BitmapLoader.create(this);
        bindClickListeners();
        
        houseId = getIntent().getStringExtra("house_id");
        // The id is saved to preferences even when it is missing; the page and landlord are loaded
        // only for a non-empty id.
        SharedPreUtils.putString("house_id", houseId);
        if(!TextUtils.isEmpty(houseId)) {
            webView.loadUrl("http://rental.example/house/" + houseId);
            loadLandlord();
        }
    }

    private static final class DetailHandler extends BaseHandler<HomeDetailAct> {

        public DetailHandler(HomeDetailAct activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg, HomeDetailAct activity) {
            // The message contents are ignored, and the activity is simply asked to fill the
            // landlord views.
            activity.fillLandlordInfo();
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The listener's arguments are not used; the date is read back from datePicker, set into
        // calendar and shown as the dialog title, formatted as year, month and day with Chinese
        // unit characters.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        dateText = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(calendar.getTime());
        dateDialog.setTitle(dateText);
    }
}
