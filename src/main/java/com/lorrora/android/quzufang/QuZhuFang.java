/*
 * Hosts the app's bottom-tab shell: it builds a FragmentTabHost with three fragment tabs from the
 * tab_str and tab_icon resource arrays. On creation it asks the server for a newer version, then
 * either requests a token from "push/getanytoken" or reconnects RongIM, depending on login state.
 * While resumed it listens for the "send_unread_message" broadcast, which either toggles the
 * unread dot owned by HomePageFragment or, on the value -100, shows a blocking dialog that clears
 * the stored token, cookies and IM connection. Other screens pick a tab through the static start
 * methods, whose "tab" extra is handled in onNewIntent.
 */
package com.lorrora.android.quzufang;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorrora.android.quzufang.entity.AnyTokenEntity;
import com.lorrora.android.quzufang.entity.UpdateEntity;
import com.lorrora.android.quzufang.fagment.HomePageFragment;
import com.lorrora.android.quzufang.fagment.MineFragment;
import com.lorrora.android.quzufang.fagment.OrderFragment;
import com.lorrora.android.quzufang.fagment.WebFragment;
import com.lorrora.android.quzufang.net.CallBack;
import com.lorrora.android.quzufang.net.Network;
import com.lorrora.android.quzufang.tools.D;
import com.lorrora.android.quzufang.tools.SharedPreUtils;
import com.lorrora.android.quzufang.tools.SystemInfo;
import com.lorrora.android.quzufang.tools.Utils;
import com.lorrora.android.quzufang.widgets.WinToast;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIM.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.RongIMClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import opt.android.sdks.upgapp.DownloadConfig;
import opt.android.sdks.upgapp.FileDownloadService;
import opt.android.utils.FileCommonUtils;

@SuppressWarnings("deprecation")
@ContentView(R.layout.activity_quzhufang)
public class QuZhuFang extends FragmentActivity {

	/**
	 * Filled by ViewUtils.inject in onCreate, so it is null before that call.
	 */
	@ViewInject(R.id.tabhost)
	private FragmentTabHost mTabHost;
	private int numbermessage = 0;
	private static final int TAB_IM = 1;
	/**
	 * Order matters: entry i pairs with entry i of tab_str and tab_icon, and the "tab" extra
	 * indexes this array, so 0 is HomePageFragment and 2 is MineFragment.
	 */
	private Class<?>[] fragmentArray = { HomePageFragment.class, OrderFragment.class, MineFragment.class };

	/**
	 * Tag of the last tab the user was allowed to stay on. It is used to switch back after the
	 * login page returns and to find the visible fragment on forced logout.
	 */
	String currTabId = "";
	/**
	 * Time of the last Back press that showed the exit toast; 0 means the first press always shows
	 * the toast.
	 */
	private long currentBackPressedTime = 0;
	private static final int BACK_PRESSED_INTERVAL = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setupTabView, because it assigns mTabHost.
		ViewUtils.inject(this);
		ShareSDK.initSDK(this);

		this.setupTabView();
		networkCheckUpdate();

		// Not logged in: fetch a token from the server. Logged in and CONNECTED: nothing to do.
		// Logged in but not connected: reconnect with the saved token.
		if (!Network.isLogin()) {
			networkGetAnyToken();
		} else if (RongIM.getInstance() != null
				&& RongIM.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED) {
			// 已连接融云,无需重连
		} else {
			connectIM();
		}
	}

	public static void startHomePageFragment(Context context) {
		Intent mIntent = new Intent(context, QuZhuFang.class);
		// Index 0 selects HomePageFragment; onNewIntent reads this extra to switch tabs.
		mIntent.putExtra("tab", 0);
		context.startActivity(mIntent);
	}

	public static void startMineFragment(Context context) {
		Intent mIntent = new Intent(context, QuZhuFang.class);
		mIntent.putExtra("tab", 2);
		context.startActivity(mIntent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent == null) {
			return;
		}
		// The -1 default means an intent without a "tab" extra leaves the current tab unchanged.
		int index = intent.getIntExtra("tab", -1);
		if (index < 0) {
			return;
		}
		mTabHost.setCurrentTab(index);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Created once and reused. It is registered on every resume and unregistered in onPause,
		// so broadcasts are handled only while the activity is in front.
		if (messageReciver == null) {
			messageReciver = new MessageReciver();
		}
		registerReceiver(messageReciver, new IntentFilter("send_unread_message"));

		// Reads the count directly, because broadcasts sent while the activity was paused were not
		// received.
		if (RongIM.getInstance() != null
				&& RongIM.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED) {
			numbermessage = RongIM.getInstance().getTotalUnreadCount();
			setPoint(numbermessage);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		unregisterReceiver(messageReciver);
	}

	private TextView point;

	/**
	 * Only visibility reflects the count: any positive number shows the dot and 0 or less hides
	 * it. The dot is fetched from HomePageFragment on every call, and nothing happens while it is
	 * null.
	 */
	private void setPoint(int num) {
		D.debugE("Receive:" + num);
		point = HomePageFragment.getPoint();
		if (point != null) {
			point.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
		}
	}

	private void setupTabView() {
		String[] tabTextArray = getResources().getStringArray(R.array.tab_str);
		TypedArray tabIconArray = getResources().obtainTypedArray(R.array.tab_icon);

		LayoutInflater li = LayoutInflater.from(this);
		// Starts at the first label, which matches the tab the host shows first.
		currTabId = tabTextArray[0];

		// setup must come before any addTab; realtabcontent is the container the tab fragments are
		// placed in.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);

		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			Bundle argument = new Bundle();
			TabHost.TabSpec mTabSpec = mTabHost.newTabSpec(tabTextArray[i]).setIndicator(
					getTabItemView(li, tabTextArray, tabIconArray, i));
			// Only the third tab (i == 2, MineFragment) gets "cache" true; the others get false.
			argument.putBoolean("cache", i == 2);
			mTabHost.addTab(mTabSpec, fragmentArray[i], argument);
		}
		// Recycled only after the loop, because getTabItemView reads icons from it.
		tabIconArray.recycle();
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Tab ids are the tab_str labels, so this branch runs only if that label exists.
				// With no RongIM instance, it opens the login web page with request code 100 and
				// leaves currTabId unchanged so onActivityResult can switch back.
				if (tabId.equals("消息")) {
					if (RongIM.getInstance() == null) {
						// 去登录
						Bundle bundle = new Bundle();
						bundle.putString("className", WebFragment.class.getName());
						bundle.putString("arg0", "https://api.housing.example/i/login");
						SubPageAct.launchF(QuZhuFang.this, bundle, 100);
					} else {
						currTabId = tabId;
					}
				} else {
					currTabId = tabId;
				}
				Utils.hideInputMethod(QuZhuFang.this);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Return from the login page: if IM is still not connected, the tab host goes back to the
		// last accepted tab.
		case 100:
			// 未连接融云时切回之前的标签
			if (RongIM.getInstance() == null
					|| RongIM.getInstance().getCurrentConnectionStatus() != ConnectionStatus.CONNECTED) {
				mTabHost.setCurrentTabByTag(currTabId);
			}
			break;
		}
	}

	@SuppressLint("InflateParams")
	private View getTabItemView(LayoutInflater li, String[] tabTextArray, TypedArray tabIconArray, int index) {
		View view = li.inflate(R.layout.tab_bottom_nav, null);
		// The icon comes from tab_icon at the same index as the label.
		Drawable img = getResources().getDrawable(tabIconArray.getResourceId(index, 0));
		ImageView iv_tab = (ImageView) view.findViewById(R.id.iv_tab);
		iv_tab.setImageDrawable(img);
		TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
		tv_text.setText(tabTextArray[index]);
		return view;
	}

	/**
	 * Sends the installed version name. The dialog appears only when the result is ok, data is
	 * present, hasNew is true and the url is non-blank; failures are ignored.
	 */
	private void networkCheckUpdate() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", SystemInfo.getVerName(this));
		params.put("device", "android");
		params.put("from_store", "false");
		Network.getRequest("newversion", params, new CallBack<UpdateEntity>(UpdateEntity.class) {

			@Override
			public void doSuccess(UpdateEntity entity) {
				if (entity.isResultOk() && entity.getData() != null && entity.getData().getHasNew()
						&& Utils.isNotBlank(entity.getData().url)) {
					showUpdateDlg(entity.getData());
				}
			}

			@Override
			public void doFailure(String error_msg) {

			}
		});
	}

	private void networkGetAnyToken() {
		Network.getRequest("push/getanytoken", null, new CallBack<AnyTokenEntity>(AnyTokenEntity.class) {
			@Override
			public void doSuccess(AnyTokenEntity entity) {
				if (entity.isResultOk() && entity.getData() != null && Utils.isNotBlank(entity.getData().token)) {
					try {
						// The token arrives URL-encoded and is decoded as UTF-8 before connecting.
						// On success, the app-level IM listeners are set up.
						String token = URLDecoder.decode(entity.getData().token, "UTF-8");
						QZFApp.getInstance().connectIM(token, new RongIMClient.ConnectCallback() {

							@Override
							public void onError(RongIMClient.ConnectCallback.ErrorCode arg0) {
								D.debug(" AnyToken onError" + arg0.getMessage());
							}

							@Override
							public void onSuccess(String arg0) {
								D.debug("AnyToken onSuccess" + arg0);
								QZFApp.getInstance().initRongIMListener();
							}
						});
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void doFailure(String error_msg) {
			}
		});
	}

	private void connectIM() {
		// Uses the token saved under "token", the same key the forced-logout dialog clears.
		QZFApp.getInstance().connectIM(SharedPreUtils.getString("token"));
	}

	/**
	 * Set while the logout dialog is open, so repeated -100 broadcasts do not stack dialogs; reset
	 * when the user confirms.
	 */
	private boolean isClosing;

	private MessageReciver messageReciver;

	private void showUpdateDlg(final UpdateEntity.M data) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.note);
		builder.setMessage(R.string.has_new_version);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String url = data.url;
				DownloadConfig downloadConfig = new DownloadConfig(FileCommonUtils.getDiskCacheDir(QuZhuFang.this,
						"anju/download").getAbsolutePath(), url);
				downloadConfig.setNotificationSmallIconResId(R.drawable.ic_launcher);
				downloadConfig.setNotificationTitle("安居新版本下载中...");
				downloadConfig.setCustomBroadCast("com.lorrora.android.quzufang.FileDownloadService.ACTION_DOWNLOAD_COMPLETE");
				FileDownloadService.download(QuZhuFang.this, downloadConfig);
				SharedPreUtils.saveFistUpgrade(QuZhuFang.this);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// A forced update leaves no way to skip: cancelling closes this activity.
				// Otherwise the version is stored under "IgnoredVersion".
				if (data.getForceUpdate()) {
					dialog.dismiss();
					QuZhuFang.this.finish();
				} else {
					SharedPreUtils.putString("IgnoredVersion", data.version);
					dialog.dismiss();
				}
			}
		});
		// The dialog cannot be dismissed without a choice. It is shown only if the activity is not
		// finishing, because the response can arrive after finish began.
		builder.setCancelable(false);
		if (!QuZhuFang.this.isFinishing()) {
			builder.create().show();
		}

	}

	private class MessageReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("send_unread_message")) {
				// A missing extra reads as 0, which hides the dot.
				numbermessage = intent.getIntExtra("rongCloud", 0);
				if (numbermessage != -100) {
					setPoint(numbermessage);
				} else {
					if (!isClosing) {
						isClosing = true;
						AlertDialog.Builder builder = new AlertDialog.Builder(QuZhuFang.this);
						builder.setMessage("帐户已在其他设备登录。");
						builder.setTitle("提示");
						builder.setCancelable(false);
						builder.setNegativeButton("确认", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								D.debug("QUZUFANG_URL_LOGINOUT");
								SharedPreUtils.putString("token", "");
								QZFApp.getInstance().disConnectIM();
								CookieManager manager = CookieManager.getInstance();
								manager.removeAllCookie();
								HomePageFragment.needRefresh = true;
								// Sets needRefresh first, then calls onResume directly on the
								// current tab's fragment so it reloads in its logged-out state.
								// Tab tags equal the labels, so currTabId finds it.
								Fragment fragment = getSupportFragmentManager().findFragmentByTag(currTabId);
								if (fragment != null) {
									fragment.onResume();
								}
								isClosing = false;
							}
						});
						builder.create().show();
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Example: a press at 10000 ms shows the toast. A press at 11500 (gap 1500, within 2000)
		// exits. A press at 12500 instead (gap 2500) shows the toast again and restarts the
		// window.
		if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
			currentBackPressedTime = System.currentTimeMillis();
			WinToast.toast(getApplicationContext(), R.string.again_exit);
		} else {
			super.onBackPressed();
			finish();
		}
	}

}
