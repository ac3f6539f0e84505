/*
 * Shows a full-screen popup near the top with a logging-in message and a switch-account button,
 * and times out after about two seconds. showPop displays it and starts a Timer whose task posts a
 * message each second to a main-looper Handler. The handler counts duration down; once it goes
 * negative, the handler stops the timer, dismisses the popup and calls timeOutLogin. Pressing the
 * button instead stops the timer, calls swiAccount and dismisses. The callback must be set
 * beforehand to be notified.
 */
package com.eltator.gamesdk.popwindows;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltator.gamesdk.dialog.callback.TwSwiAccountCallBack;
import com.eltator.gamesdk.utils.DisplayUtil;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TwSwiAccountLoadingPop extends PopupWindow implements View.OnClickListener {
	private final Activity context;

	private View mFloatLayout;
	private      TextView eltator_tv_loading_text;
	private      String   name      = "";
	private      Button   eltator_btn_swi_account;
	private      long     duration  = 2000;
	private      Timer    mTimer;
	private      TimerTask mTask;
	private final boolean isShowing = true;
	private TwSwiAccountCallBack twSwiAccountCallBack;

	public void setTwSwiAccountCallBack(TwSwiAccountCallBack twSwiAccountCallBack) {
		this.twSwiAccountCallBack = twSwiAccountCallBack;
	}

	/**
	 * Timer tasks run on the Timer's own thread, so ticks go through this Handler and dismiss and
	 * the callback run on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Starting from 2000, the immediate first tick leaves 1000, the tick at one second
			// leaves 0, and the tick at two seconds gives -1000, which ends the countdown.
			duration = duration - 1000;
			Log.i("startTimer", "startTimer" + duration);

			if (duration < 0) {
				stopTimer();
				if (context != null) {
						if (isShowing()) {
							dismiss();
						}
				}
				if(twSwiAccountCallBack != null) {
					twSwiAccountCallBack.timeOutLogin();
				}
			}
		}
	};

	/**
	 * Cancels and clears both the task and the timer, so a repeated call does nothing.
	 */
	private void stopTimer() {
		try {
			if (mTask != null) {
				mTask.cancel();
				mTask = null;
			}
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("eltator", "stopTimer:" + e.getMessage());
		}
	}


	public TwSwiAccountLoadingPop(Activity context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		mFloatLayout = inflater.inflate(TwUtils.addRInfo(context, "layout", "eltator_pop_swiaccountloading"), null, false);
		name = TwUtils.getStringKeyForValue(context, "eltator_account");
		eltator_btn_swi_account = mFloatLayout.findViewById(TwUtils.addRInfo(context, "id", "eltator_btn_swi_account"));
		eltator_btn_swi_account.setVisibility(View.VISIBLE);
		eltator_btn_swi_account.setOnClickListener(this);
		eltator_tv_loading_text = mFloatLayout.findViewById(TwUtils.addRInfo(context, "id", "eltator_tv_loading_text"));
		eltator_tv_loading_text.setText("亲爱的" + name + "，登陆中");

		setFocusable(false);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(mFloatLayout);
		setOutsideTouchable(false);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void showPop() {
		// The guard keeps a second call from showing the popup again or starting a second timer.
		if(!isShowing()) {
			int y = DisplayUtil.dip2px(context, 10);
			showAtLocation(mFloatLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y);
			startTimer();
		}
	}

	public void startTimer() {
		// Resetting duration gives each showing the full countdown.
		duration = 2000;
		mTimer = new Timer();
		mTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		};
		mTimer.schedule(mTask, 0, 1000);//立即开始，之后每隔1s发送消息给mHandler

	}

	@Override
	public void onClick(View v) {
		stopTimer();
		if(twSwiAccountCallBack != null) {
			twSwiAccountCallBack.swiAccount();
		}
		dismiss();
	}
}
