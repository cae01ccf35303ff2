/*
 * Splash screen shown at launch. onCreate sets up crash handling, refreshes user info, records the
 * first start time for the current version and configures analytics. Each onResume schedules a
 * step 800 ms later that either shows the guide fragment, once per version, or opens QuZhuFang and
 * closes the splash.
 */
package com.lorrora.android.quzufang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lorrora.android.quzufang.fagment.GuidePageFragment;
import com.lorrora.android.quzufang.tools.CrashManager;
import com.lorrora.android.quzufang.tools.SharedPreUtils;
import com.lorrora.android.quzufang.tools.SystemInfo;
import com.umeng.analytics.MobclickAgent;

@ContentView(R.layout.activity_startup)
public class StartUpAct extends FragmentActivity {
	
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The crash manager is set up before super.onCreate, ahead of every other startup step.
		CrashManager crashManager = CrashManager.getInstance();
		crashManager.init(this.getApplication().getApplicationContext());
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
    	QZFApp.getInstance().refreshUserInfos();
		// A stored 0 means no first-start time exists yet for this version; only that launch
		// writes one, and later launches keep it.
		if(SharedPreUtils.getFirstStartUpTimeOfCurrentVersion(this)==0){
			SharedPreUtils.saveFirstStartUpOfCurrentVersion(this, System.currentTimeMillis());
		}
		MobclickAgent.setDebugMode(false);
		// 是否记录页面内部 Fragment 切换
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Splash delay of 800 ms, scheduled again on every resume and dropped on pause.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(SystemInfo.shouldShowGuidepage(StartUpAct.this)){
					showGuideFragment();
					// The version is saved at once, so the next launch skips the guide; in this
					// branch the splash stays open and nextStep is not called.
					SystemInfo.saveShowedGuidePageVersion(StartUpAct.this);
				} else {
					nextStep();
				}
			}
		}, 800);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Drops the pending splash step, so leaving during the delay does not open the main
		// screen; onResume schedules it again.
		handler.removeCallbacksAndMessages(null);
	}
	
	private void showGuideFragment(){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment fragment = Fragment.instantiate(this, GuidePageFragment.class.getName(), null);
		ft.replace(R.id.guide_container, fragment);
		ft.commit();
	}
	
	public void nextStep(){
		startActivity(new Intent(this, QuZhuFang.class));
    	// Finishing removes the splash from the back stack, so Back from the main screen does not
    	// return here.
    	finish();
	}
}
