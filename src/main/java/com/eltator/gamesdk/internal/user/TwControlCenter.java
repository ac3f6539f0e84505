/*
 * Holds SDK entry points behind a lazily created singleton. Payment calls build a pay dialog
 * fragment carrying the params and add it to the activity's FragmentManager. Both autoLogin and
 * registerSuccess forward to TwLoginControl's auto-login. setDeeplink reads the incoming intent's
 * URI, and for os=1 and type=1 schedules two messages on popupHandler. The first creates the
 * deeplink float after one second, and the second removes it after thirty minutes.
 */
package com.eltator.gamesdk.internal.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.TwVersion;
import com.eltator.gamesdk.deeplink.floatlink.TwDeeplinkFloat;
import com.eltator.gamesdk.dialog.TwPayDialog;
import com.eltator.gamesdk.internal.pay.dialog.PayDialog;
import com.eltator.gamesdk.status.TwBaseInfo;

public class TwControlCenter {
	private final static String TAG = "TwControlCenter";
	private static TwControlCenter instance;
    /**
     * Default true; it is only read and written through the accessors below.
     */
    private boolean isContinue=true;
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, the time the deeplink float stays up.
     */
    private final int showDeeplinkFloatTime=30*60*1000;

	public TwControlCenter() {
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static TwControlCenter getInstance() {
		if (instance == null) {

			instance = new TwControlCenter();
		}
		return instance;
	}

	public boolean isContinue() {
		return isContinue;
	}

	public void setContinue(boolean aIsContinue) {
		isContinue = aIsContinue;
	}

	/**
	 * Returns the session's user name, or "" when there is no session or reading it throws.
	 */
	public String getAccount(Context aContext) {


		try {
		
			if (TwBaseInfo.gSessionObj != null)
				return TwBaseInfo.gSessionObj.getUname();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("eltator", "getAccount:LoginReturn is null");
		}
		return "";

	}




	/**
	 * The params go into the arguments as a Serializable under "TWPayParams". ctx must be an
	 * Activity, or the cast throws ClassCastException.
	 */
	public void pay(Context ctx, TWPayParams params) {
		PayDialog twPayDialog=new PayDialog();
		Bundle bundle=new Bundle();
		bundle.putSerializable("TWPayParams",params);
		twPayDialog.setArguments(bundle);
		if (!twPayDialog.isAdded() && !twPayDialog.isVisible() && !twPayDialog.isRemoving()) {

			((Activity)ctx).getFragmentManager().beginTransaction().add(twPayDialog, "twPayDialog").commitAllowingStateLoss();
		} else {

			((Activity)ctx).getFragmentManager().beginTransaction().show(twPayDialog).commitAllowingStateLoss();

		}
	}

	@Deprecated
	public void newPay(Context aContext, TWPayParams aParams) {
		TwPayDialog twPayNewDialog=new TwPayDialog();
		Bundle bundle=new Bundle();
		bundle.putSerializable("TWPayParams",aParams);
		twPayNewDialog.setArguments(bundle);
		if (!twPayNewDialog.isAdded() && !twPayNewDialog.isVisible() && !twPayNewDialog.isRemoving()) {
			((Activity)aContext).getFragmentManager().beginTransaction().add(twPayNewDialog, "twPayNewDialog").commitAllowingStateLoss();
		} else {
			((Activity)aContext).getFragmentManager().beginTransaction().show(twPayNewDialog).commitAllowingStateLoss();
		}
	}

	/**
	 * 自动登录入口
	 * @param context
	 * @param userName 用户名
	 * @param password 密码
	 */
	public  void autoLogin(Context context, String userName, String password, boolean isAutoLogin, String option){
		TwLoginControl.getInstance().startAutoLogin(context,userName,password,isAutoLogin,option);
	}

	public  String getVersion(){
		return ""+TwVersion.getVersionCode();
	}

	/**
	 * 注册成功后直接自动登录
	 */
	public void registerSuccess(Context context, String account, String password, boolean isInput, String channelId){

		// Reuses the auto-login path, passing isInput as the isAutoLogin flag and channelId as the
		// option.
		autoLogin(context,account,password,isInput,channelId);
	}

    public void setDeeplink(Intent aIntent){
        Uri uri=aIntent.getData();
        if (uri!=null){
            Log.i("twDeeplink",uri.toString()+":"+uri.getHost());
                try {
                    // Integer.valueOf throws NumberFormatException for a missing or non-numeric
                    // parameter. The catch below only logs it, so no float is scheduled.
                    int os=Integer.valueOf(uri.getQueryParameter("os"));
                    int type=Integer.valueOf(uri.getQueryParameter("type"));
                    Log.i("twDeeplink","dispatchUribuffer:"+os+"type:"+type);
                    if (os==1&&type==1){
                        // Message 0 shows the float after 1 s, and message 1 removes it after
                        // showDeeplinkFloatTime.
                        popupHandler.sendEmptyMessageDelayed(0,1000);
                        popupHandler.sendEmptyMessageDelayed(1,showDeeplinkFloatTime);
                    }
                }catch (Exception e){

                    Log.e("TwControlCenter","Uri Parse Error");
                }

        }
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the singleton. Message 0
     * creates the float on TwBaseInfo.gContext, cast to Activity, and message 1 destroys it. Any
     * other value is ignored.
     */
    private final Handler popupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                TwDeeplinkFloat.getInstance().createFloat((Activity)TwBaseInfo.gContext);
            } else if(msg.what==1){
                TwDeeplinkFloat.getInstance().destroyLinkFloat();
            }


        }

    };

}
