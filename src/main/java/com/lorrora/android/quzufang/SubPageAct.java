/*
 * Generic host activity that shows any Fragment named by class in its launch Bundle. The whole
 * Bundle becomes the fragment's arguments, and its TITLE value sets the action bar title. The
 * static launch helpers build the Intent, and the launchF variants start it for a result. Activity
 * results are passed on to every fragment the manager holds. While resumed, it listens for the
 * "send_unread_message" broadcast; a rongCloud value of -100 shows a dialog that clears the login
 * state and closes the page.
 */
package com.lorrora.android.quzufang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorrora.android.quzufang.fagment.HomePageFragment;
import com.lorrora.android.quzufang.fagment.WebFragment;
import com.lorrora.android.quzufang.tools.D;
import com.lorrora.android.quzufang.tools.SharedPreUtils;
import com.lorrora.android.quzufang.tools.Utils;
import com.lorrora.android.quzufang.widgets.ActionBar;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@ContentView(R.layout.activity_subpage)
public class SubPageAct extends FragmentActivity {
    @ViewInject(R.id.actionBar)
	private ActionBar actionBar;
    /**
     * Bundle keys: CLASS_NAME holds a fully qualified Fragment class name, and because the whole
     * Bundle becomes the fragment's arguments, ARG0 and ARG1 reach the fragment unchanged.
     */
    public static final String ARG0 = "arg0", ARG1 = "arg1", TITLE = "title", CLASS_NAME = "className";
    /**
     * Used by launchFLogin; launchF without a request code uses 217 instead.
     */
    public static final int REQUEST_CODE_LOGIN = 11;
    public static final int REQUEST_CODE_NEED_REFRESH = 217;
    /**
     * Saved and restored across recreation but not otherwise changed in this class.
     */
    int mStackLevel = 1;
    public ActionBar getCustomActionBar() {
		return actionBar;
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        if(actionBar!=null){
        	// The back arrow finishes the whole activity rather than popping the fragment back
        	// stack.
        	actionBar.showBack(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
        }
        Bundle extras = getIntent().getExtras();
        // Only a first creation; a recreation after a config change keeps the restored fragments,
        // their back stack and the title.
        if(savedInstanceState==null){
        	changeFragment(extras);
        }else{
        	mStackLevel = savedInstanceState.getInt("level");
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("level", mStackLevel);
    }

    public void setTitleTextStr(Object obj) {
    	if(actionBar!=null){
    		actionBar.setTitle(obj);
    	}
    }

	public void hideBackBtn() {
		if(actionBar!=null){
			actionBar.showBack(false);
		}
	}
	public void setHideActionbar(){
		if(actionBar!=null){
			actionBar.setVisibility(View.GONE);
		}
	}
	public void changeFragment(Bundle bundle){
		// Only a null bundle or a CLASS_NAME equal to "" is skipped.
		if(bundle!=null&&!"".equals(bundle.getString(CLASS_NAME ))){
			//清除以前的fragment
			if(getSupportFragmentManager().getFragments()!=null){
				getSupportFragmentManager().getFragments().clear();
			}
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		    // The same bundle becomes the fragment's arguments.
		    Fragment fragment = Fragment.instantiate(this, bundle.getString(CLASS_NAME), bundle);
		    // The first pair animates this transaction's enter and exit; the second pair runs when
		    // a back-stack pop reverses it.
		    ft.setCustomAnimations(R.animator.fragment_slide_left_enter,
		    		R.animator.fragment_slide_left_exit,
		    		R.animator.fragment_slide_right_enter,
		    		R.animator.fragment_slide_right_exit);
		    // Not added to the back stack, so Back leaves the activity instead of restoring the
		    // previous fragment.
		    ft.replace(R.id.container, fragment);
		    ft.commit();
		    String titleStr = bundle.getString(TITLE);
		    // A blank title keeps whatever title is already shown.
		    if(Utils.isNotBlank(titleStr)){
		    	actionBar.setTitle(titleStr);
		    }
		}
	}
	public void addFragment(Bundle bundle){
		if(bundle!=null&&!"".equals(bundle.getString(CLASS_NAME ))){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment fragment = Fragment.instantiate(this, bundle.getString(CLASS_NAME), bundle);
			ft.setCustomAnimations(R.animator.fragment_slide_left_enter,
					R.animator.fragment_slide_left_exit,
					R.animator.fragment_slide_right_enter,
					R.animator.fragment_slide_right_exit);
			ft.replace(R.id.container, fragment);
			// Added to the back stack, so Back returns to the previous fragment; the previous
			// title is not put back on pop.
			ft.addToBackStack(null);
			ft.commit();
			String titleStr = bundle.getString(TITLE);
			// The title is set even when TITLE is missing.
			actionBar.setTitle(titleStr);
		}
	}
	public void setOrientation(){
		// Locks the screen to landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public static void launch(Activity activity, Bundle arguments) {
		// A null activity or bundle starts nothing.
		if(activity!=null&&arguments!=null){
			Intent intent = new Intent(activity, SubPageAct.class);
			intent.putExtras(arguments);
			activity.startActivity(intent);
		}
	}

	public static void launchF(Activity activity, Bundle arguments) {
		if(activity!=null&&arguments!=null){
			Intent intent = new Intent(activity, SubPageAct.class);
			intent.putExtras(arguments);
			// Callers get results under request code 217.
			activity.startActivityForResult(intent, REQUEST_CODE_NEED_REFRESH);
		}
	}
	public static void launchF(Activity activity, Bundle arguments, int requestCode) {
		if(activity!=null&&arguments!=null){
			Intent intent = new Intent(activity, SubPageAct.class);
			intent.putExtras(arguments);
			activity.startActivityForResult(intent, requestCode);
		}
	}
	public static void launchFLogin(Activity activity) {
		if(activity!=null){
			Bundle bundle = new Bundle() ;
			bundle.putString(CLASS_NAME, WebFragment.class.getName());
			bundle.putString(ARG0, "https://api.rentals.example/i/login");
			// Opens the login page in a WebFragment under request code 11; the result goes to the
			// caller's onActivityResult.
			launchF(activity, bundle, REQUEST_CODE_LOGIN);
		}
	}

	public static void launch(Activity activity, String className) {
		if(activity!=null&&!TextUtils.isEmpty(className)){
			Bundle bundle = new Bundle() ;
			bundle.putString(CLASS_NAME, className);
			launch(activity, bundle);
		}
	}
	public static void launchF(Activity activity, String className) {
		if(activity!=null&&!TextUtils.isEmpty(className)){
			Bundle bundle = new Bundle() ;
			bundle.putString(CLASS_NAME, className);
			launchF(activity, bundle);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every fragment the manager holds receives each result, whatever the request code.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if(fragments!=null&&fragments.size()>0){
			for(Fragment frag :fragments){
				frag.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private boolean isClosing;
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
    	// One receiver is reused; it is registered on every resume and unregistered on every
    	// pause, so only the visible instance reacts.
    	if(messageReciver==null){
    		messageReciver = new MessageReciver();
    	}
    	this.registerReceiver(messageReciver, new IntentFilter("send_unread_message"));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
    	this.unregisterReceiver(messageReciver);
	}
	
    MessageReciver messageReciver;
    
    private class MessageReciver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	if (intent.getAction().equals("send_unread_message")) {
        		// A missing extra reads as 0, which is ignored.
        		int rongCloud = intent.getIntExtra("rongCloud", 0);
        		// isClosing stops a second -100 broadcast from stacking another dialog while one
        		// is showing.
        		if(rongCloud == -100 && !isClosing){
        			isClosing = true;
        			AlertDialog.Builder builder = new AlertDialog.Builder(SubPageAct.this);
        			builder.setMessage("帐户已在其他设备登录。");
        			builder.setTitle("提示");
        			// The dialog cannot be dismissed with Back; the button is the only way out.
        			builder.setCancelable(false);
        			builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int whichButton) {
        					// Pressing the button empties the stored token, disconnects IM,
        					// removes all WebView cookies, flags the home page to refresh, resets
        					// isClosing and closes this page.
        					D.debug("QUZUFANG_URL_LOGINOUT");
        					//清除用户信息
        					SharedPreUtils.putString("token", "");
        					QZFApp.getInstance().disConnectIM();
        					CookieManager cookieManager = CookieManager.getInstance();  
            				cookieManager.removeAllCookie() ;
            				// Static flag on HomePageFragment that asks it to reload.
            				HomePageFragment.needRefresh = true;
            				isClosing = false;
            				finish();
        				}
        			});
        			builder.create().show();
        		}
        	}
        }  
      
    } 
}
