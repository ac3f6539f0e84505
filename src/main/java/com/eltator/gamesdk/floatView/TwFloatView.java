/*
 * Shows a draggable floating button in a PopupWindow over a game Activity, kept as one shared
 * instance. startFloatView builds and shows the popup, starts a 100 ms countdown that shrinks the
 * button and tucks it to its edge after about three seconds, registers the flip-sensor callback
 * and fetches an optional remote GIF icon. The touch handler moves the popup while dragging, snaps
 * it to the nearer side on release and restarts the countdown, while short taps fall through to
 * the click handler. mFloatView visibility is driven by the init config, the sensor callback and
 * the lifecycle hooks, all of which respect isMandatoryHideFloatView. EventBus registration made
 * in initView is undone by onDestroyFloatView.
 */
package com.eltator.gamesdk.floatView;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.dialog.TwAntiOauthNoticeDialog;
import com.bumptech.glide.Glide;
import com.eltator.gamesdk.internal.user.AuthenticationDialog;
import com.eltator.gamesdk.internal.usercenter.dialog.TwHomeMenuDialogFragment;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.AntiOauthContent;
import com.eltator.gamesdk.net.model.AuthenticationEvent;
import com.eltator.gamesdk.net.model.GameEventBean;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.PersonalCenterConfig;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.DisplayUtil;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TWHttpUtils;
import com.eltator.gamesdk.utils.TurnHideSensorUtils;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class TwFloatView extends PopupWindow implements View.OnTouchListener {
    /**
     * Created lazily by getInstance, so every caller shares one popup and its position state.
     */
    private static TwFloatView mInstance;
    /**
     * Set when the stored init config has showBuoy equal to 0; it blocks every show path here
     * (sensor callback, onResume, resumePop).
     */
    private boolean isMandatoryHideFloatView;
    private Activity mContext;
    /**
     * Raw screen coordinates captured at ACTION_DOWN, used as the drag origin and for the
     * tap-versus-drag test on release.
     */
    private int lastX, lastY;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Number of 100 ms timer ticks since the countdown last started.
     */
    private int mCnt;
    private View mFloatLayout;
    private ImageButton mFloatView;
    /**
     * First child of the Activity's decor view, used as the anchor for showAtLocation; showPop
     * does nothing while it is null.
     */
    private View mParentView;
    /**
     * Last position passed to update while dragging; dy becomes the saved mScreenY on release.
     */
    private int dx, dy;
    /**
     * Rest position; mScreenX is 0 on the left or the full real screen width on the right, and the
     * drag and snap code subtract the content width in the right case.
     */
    private int mScreenY = 0;
    private int mScreenX = 0;
    /**
     * Set by the timer at tick 28; while true, clicks are ignored and the next ACTION_DOWN only
     * restores the normal-size image.
     */
    private boolean mIsFloatSmall = false;
    private boolean isPopInRight = false;
    private GameEventBean gameEventBean;
    /**
     * A value of 1 makes a click open TwCommonWebActivity with mMixSdkUrl instead of the home
     * menu.
     */
    private int mUseMixSdk;
    private String mMixSdkUrl;

    /**
     * Serialises the check-then-show in onEventMainThread so one authentication dialog is added
     * per fragment tag.
     */
    final Object lock = new Object();

    /**
     * Empty means the bundled drawables are used; otherwise the remote GIF is loaded at 55 dp
     * normally and 35 dp when shrunk.
     */
    private String mIconUrl = "";

    public static TwFloatView getInstance() {
        if (mInstance == null) {
            mInstance = new TwFloatView();
        }
        return mInstance;
    }

    /**
     * 启动悬浮框
     */
    public void startFloatView(Activity context) {
        // initView must run first: the timer task and the icon callback both write into
        // mFloatView, which initView creates.
        mContext = context;
        initView();
        startTimer();
        initSensor(false);
        requestActivityData();
    }

    /**
     * Registers the flip callback only when the device supports the sensor and the SUPPORTSENSOR
     * preference is on; hideFloat true also hides the button immediately.
     */
    public void initSensor(boolean hideFloat) {
        if (TurnHideSensorUtils.getInstance().isSupportSensor(mContext)) {//判断是否支持重力感应功能?
            boolean isSupportSensor = (boolean) SPUtils.get(mContext,
                    SPUtils.SUPPORTSENSOR, false);
            if (isSupportSensor) {
                //支持重力感应功能，再去注册重力感应的反转的回调监听
                TurnHideSensorUtils.getInstance().registerSensor(new TurnHideSensorUtils.SensorCallback() {
                    @Override
                    public void onReverseUp(boolean isHide) {
                        Log.e("eltator","isHide:"+isHide);
                        // When the device is not turned over, the button is shown again only if a
                        // user name is set in the session and the server has not forced it hidden.
                        if (isHide && mFloatView != null) {
                            mFloatView.setVisibility(View.INVISIBLE);
                        } else if (!TextUtils.isEmpty(TwBaseInfo.gSessionObj
                                .getUname()) && !isMandatoryHideFloatView) {
                            if (mFloatView != null) {
                                mFloatView.setVisibility(View.VISIBLE);
                            }
                        }

                    }

                });
                TurnHideSensorUtils.getInstance().setHideValue(hideFloat);
                if (hideFloat) {//隐藏悬浮按钮
                    if (mFloatView != null) {
                        mFloatView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * True only when the device supports the sensor and the preference enables it; the lifecycle
     * hooks then leave visibility to the sensor callback.
     */
    private boolean getIsSupportsFloating() {
        //是否开启重力感应功能
        boolean isSupportSensor = false;
        if (TurnHideSensorUtils.getInstance().isSupportSensor(
                mContext)) {
            isSupportSensor = (boolean) SPUtils.get(mContext,
                    SPUtils.SUPPORTSENSOR, false);
        }
        return isSupportSensor;
    }

    private void initView() {
        // The guard keeps a repeated startFloatView from registering this object with EventBus a
        // second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mFloatLayout = LayoutInflater.from(mContext).inflate(TwUtils.addRInfo(
                mContext, "layout", "eltator_service_floatwindow"), null);
        mFloatView = mFloatLayout.findViewById(TwUtils
                .addRInfo("id", "img_floatwindows"));
        mFloatView.setBackgroundResource(TwUtils.addRInfo("drawable",
                getFloatNormal()));
        // The decor view's first child is the anchor that showPop needs.
        ViewGroup parent = (ViewGroup) mContext.getWindow().getDecorView();
        mParentView = parent.getChildAt(0);

        // The touch listener returns false for taps so the click listener below still receives
        // them.
        mFloatView.setOnTouchListener(this);

        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击悬浮窗事件上报
                LogReportUtils.getDefault().onIntervalReport("150");
                // Clicks are ignored while mIsFloatSmall is set. A mixed-SDK setting of 1
                // opens the configured URL instead of the home menu.
                if (!mIsFloatSmall) {
                    if (mUseMixSdk == 1) {
                        mContext.startActivity(new Intent(mContext, TwCommonWebActivity.class).putExtra("url",mMixSdkUrl));
                    } else {
                        TwHomeMenuDialogFragment homeMenuDialogFragment = new TwHomeMenuDialogFragment();
                        homeMenuDialogFragment.show(mContext, "HomeMenuDialogFragment");
                    }
                }
            }
        });

        // When no InitBean is produced, mUseMixSdk keeps its previous value (0 on first start) and
        // the button's visibility is left as inflated.
        String initData = (String) SPUtils.get(mContext, "INITLOGINDATA", "");
        InitBean initBean = JsonUtils.fromJson(initData, InitBean.class);
        if (initBean != null) {
            mUseMixSdk = initBean.getData().getUiConfig().getUseMixSdk();
            mMixSdkUrl = initBean.getData().getUiConfig().getMixSdkUrl();

            if (0 == initBean.getData().getUiConfig().getShowBuoy()) {
                isMandatoryHideFloatView = true;
                mFloatView.setVisibility(View.INVISIBLE);
            }else {
                mFloatView.setVisibility(View.VISIBLE);
            }
        }

        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(mFloatLayout);
        // Content view and size must be set before showPop, which opens the popup at its computed
        // position.
        setLayoutInScreenEnable(true);
        // On Android P and later, clipping is turned off when the Activity draws into the display
        // cutout, so the popup can reach the screen edge there too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = mContext.getWindow().getAttributes();
            //P版本
            if (attributes.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES ||
                    attributes.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS) {
                //设置PopupWindow自动适配刘海屏手机,达到类似沉浸式效果
                setClippingEnabled(false);
            }
        }
        showPop();
    }

    private void requestActivityData(){
        // On success with a non-empty icon, the GIF replaces the background drawable; any other
        // result leaves mIconUrl empty so the timer and touch code fall back to drawables.
        BusinessRepository.provide().loadPersonalCenterConfig(new Contract.GetPersonalCenterConfigCallback() {
            @Override
            public void onPersonalCenterConfigSuccess(PersonalCenterConfig personalCenterConfig) {
                if (personalCenterConfig.getData()!=null&&personalCenterConfig.getData().getHdConfig()!=null&&!TextUtils.isEmpty(personalCenterConfig.getData().getHdConfig().getIcon())){
                    mIconUrl = personalCenterConfig.getData().getHdConfig().getIcon();
                    Glide.with(mContext)
                            .load(mIconUrl)
                            .asGif()
                            .override(DisplayUtil.dip2px(mContext, 55),DisplayUtil.dip2px(mContext, 55))
                            .fitCenter()
                            .into(mFloatView);
                    mFloatView.setBackground(null);
                }else {
                    mIconUrl = "";
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String errorInfo) {
                mIconUrl = "";
            }
        });
    }

    /**
     * Runs on the main thread by the EventBus onEventMainThread naming rule; nothing is shown if a
     * fragment with the tag already exists. A null content or empty getNameFcm shows the notice
     * dialog, otherwise the authentication dialog.
     */
    public void onEventMainThread(AuthenticationEvent authenticationEvent) {
        String msgTag = "authenticationDialog";
        synchronized (lock) {
            if (mContext.getFragmentManager().findFragmentByTag(msgTag) == null) {
                AntiOauthContent antiOauthContent = authenticationEvent.getAntiOauthContent();
                if (antiOauthContent==null || TextUtils.isEmpty(antiOauthContent.getNameFcm())){
                    TwAntiOauthNoticeDialog.show(mContext,antiOauthContent,authenticationEvent.getMsg());
                }else {
                    AuthenticationDialog authenticationDialog = AuthenticationDialog.newInstance("");
                    authenticationDialog.show(mContext.getFragmentManager(), msgTag);
                }
            }
        }
    }

    /**
     * On Lollipop and later, writes the value into PopupWindow's private mLayoutInScreen field by
     * reflection; if the field is absent or the write fails, the exception is printed and the
     * popup keeps its default.
     */
    public void setLayoutInScreenEnable(boolean layoutInScreenEnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(layoutInScreenEnable);
                mLayoutInScreen.set(this, layoutInScreenEnable);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动定时器
     */
    private void startTimer() {
        // Resets the size flag and tick count and cancels any earlier timer so only one countdown
        // runs at a time.
        mIsFloatSmall = false;
        mCnt = 0;
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread every 100 ms from time zero: tick 28 (about 2.8
                // s) sets the small flag, tick 30 (about 3.0 s) posts the shrink.
                mCnt++;
                if (mCnt == 28) {// 约2.8秒后标记为缩小状态
                    mIsFloatSmall = true;
                }
                if (mCnt >= 30) {// 约3秒后缩小到屏边
                    // The image and position change is posted to the view so it happens on the UI
                    // thread.
                    mFloatView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(mIconUrl)) {
                                mFloatView.setBackgroundResource(TwUtils.addRInfo(
                                        "drawable", getFloatSmall()));
                            }else {
                                Glide.with(mContext)
                                        .load(mIconUrl)
                                        .asGif()
                                        .override(DisplayUtil.dip2px(mContext, 35),DisplayUtil.dip2px(mContext, 35))
                                        .fitCenter()
                                        .into(mFloatView);
                            }
                            // On the right side the popup is moved to x equal to the full real
                            // screen width; -1 sizes keep the current width and height.
                            if (isPopInRight) {
                                getContentView().measure(0, 0);
                                update(TwUtils.getRealScreenWidth(mContext), mScreenY, -1, -1);
                            }
                        }
                    });
                    // Cancelling inside the task stops further ticks and resets mCnt to 0.
                    cancelTimer();
                }
            }
        };
        mTimer.schedule(mTimerTask, 0, 100);
    }

    /**
     * 取消定时器
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        mCnt = 0;
    }

    /**
     * 释放悬浮框所有资源
     */
    public void onDestroyFloatView() {
        // dismiss is posted to the UI thread and any exception from it is printed, not thrown.
        if (mContext != null) {
            if (isShowing()) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            cancelTimer();
        }
        //是否支持重力感应功能
        if (TurnHideSensorUtils.getInstance().isSupportSensor(mContext)) {
            //取消注册重力感应监听
            TurnHideSensorUtils.getInstance().unRegisterSensor();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns early without an anchor or when already showing, so repeated calls do not open a
     * second popup.
     */
    public void showPop() {
        Log.i("eltator", "showPop");
        if (mParentView == null) {
            return;
        }
        if (isShowing()) {
            return;
        }

        // The FLOATVIEWSTATE meta-data is matched by substring, with "top" checked before
        // "bottom"; for example "bottom|right" puts y at the screen height and x at the real
        // screen width.
        String metaData = TWHttpUtils.getStringFromMetaData(mContext, "FLOATVIEWSTATE");

        if (metaData.contains("top")){
            mScreenY = 0;
            dy=mScreenY;
        }else if (metaData.contains("bottom")){
            mScreenY=TwUtils.getScreenHeight(mContext);
            dy=mScreenY;
        }else {//默认在中间
            // The division is integer. A height of 1920 gives 1920/3*2 = 1280.
            mScreenY=TwUtils.getScreenHeight(mContext)/3*2;
            dy = mScreenY;
        }

        if (metaData.contains("right")){
            mScreenX=TwUtils.getRealScreenWidth(mContext);
            isPopInRight=true;
        }else {
            mScreenX=0;
        }

        // Coordinates are taken from the top-left of the screen because of LEFT|TOP gravity.
        showAtLocation(mParentView, Gravity.LEFT | Gravity.TOP, mScreenX, mScreenY);
    }



    /**
     * onPause时调用,隐藏悬浮按钮
     */
    public void onPause() {
        // Only the button is hidden; the popup itself stays shown.
        if (mFloatView != null) {
            mFloatView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * onResume时调用,显示悬浮按钮
     */
    public void onResume() {
        // Shows the button only with a logged-in user name, sensor hiding off and no forced hide.
        if (!TextUtils.isEmpty(TwBaseInfo.gSessionObj
                .getUname()) && !getIsSupportsFloating() && !isMandatoryHideFloatView) {
            if (mFloatView != null) {
                mFloatView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void resumePop() {
        // Same as onResume except that no user name is required.
        if (mFloatView != null && !getIsSupportsFloating() && !isMandatoryHideFloatView) {
            mFloatView.setVisibility(View.VISIBLE);
        }
    }

    public void ondismiss() {
        // Hides the button, skipped when the sensor controls visibility or it is already forced
        // hidden.
        if (mFloatView != null && !getIsSupportsFloating() && !isMandatoryHideFloatView) {
            mFloatView.setVisibility(View.INVISIBLE);
        }
    }

    public String getFloatNormal() {
        // A gEltatorLogo of "1" selects the _qudao drawable variants; the name is resolved through
        // TwUtils.addRInfo.
        if ("1".equals(TwBaseInfo.gEltatorLogo)) {//用作渠道游戏
            return "eltator_toolbar_normalbtn_qudao";
        } else {
            return "eltator_toolbar_normalbtn";
        }
    }

    public String getFloatSmall() {
        if ("1".equals(TwBaseInfo.gEltatorLogo)) {//用作渠道游戏
            return "eltator_toolbar_normalbtn_left_qudao";
        } else {
            return "eltator_toolbar_normalbtn_left";
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:// 按下
                // Stopping the countdown here keeps the button from shrinking during a drag.
                cancelTimer();
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                // With an event address present, the small flag is cleared and false lets the
                // view's own click handling take the touch; the image is not restored.
                if (gameEventBean!=null&&gameEventBean.getData().getEventInfo()!=null&&!TextUtils.isEmpty(gameEventBean.getData().getEventInfo().getAddress())){
                    mIsFloatSmall = false;
                    return false;
                }
                // Consuming the down with true keeps this touch from becoming a click, so the
                // first tap on a shrunk button only enlarges it.
                if (mIsFloatSmall) {
                    if (TextUtils.isEmpty(mIconUrl)) {
                        mFloatView.setBackgroundResource(TwUtils.addRInfo(
                            "drawable", getFloatNormal()));
                    }else {
                        Glide.with(mContext)
                                .load(mIconUrl)
                                .asGif()
                                .override(DisplayUtil.dip2px(mContext, 55),DisplayUtil.dip2px(mContext, 55))
                                .fitCenter()
                                .into(mFloatView);
                    }
                    mIsFloatSmall = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:// 移动
                // x is the finger's raw offset added to the rest x; on the right the content width
                // is subtracted, e.g. width 1080, content 150, finger moved -200 gives
                // -200+1080-150 = 730.
                dx = (int) event.getRawX() - lastX + mScreenX;
                if (isPopInRight) {
                    dx = dx - getContentView().getWidth();
                }
                dy = (int) event.getRawY() - lastY + mScreenY;
                update(dx, dy, -1, -1);
                break;
            case MotionEvent.ACTION_UP:// 松开按钮
                // 保存位置
                mScreenY = dy;
                // Every release restarts the three-second shrink countdown.
                startTimer();

                // Movement under 10 px on both axes counts as a tap: false lets the click listener
                // fire and the popup is not snapped.
                if (Math.abs((int) event.getRawX() - lastX) < 10
                        && Math.abs((int) event.getRawY() - lastY) < 10) {
                    return false;// 实现悬浮框的点击
                }

                floatViewToGo();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * 浮动框贴边
     */
    public void floatViewToGo() {
        // Skips snapping without a layout or when the Activity is finishing, or destroyed on API
        // levels above 17 where isDestroyed is checked.
        if (mFloatLayout == null) {
            return;
        }
        if (mContext==null||mContext.isFinishing()){
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && mContext.isDestroyed()){
            return;
        }
        int[] location = new int[2];
        // Compares the content's current left x with half the real screen width; with 1080, x 500
        // snaps left and x 600 snaps right.
        getContentView().getLocationOnScreen(location);
        if (location[0] < TwUtils.getRealScreenWidth(mContext) >> 1) {// 放到左面
            mScreenX = 0;
            update(0, mScreenY, -1, -1);
            isPopInRight = false;
        } else {// 放到右面,吸边效果，x，y是表示view的左上角的坐标
            getContentView().measure(0, 0);
            mScreenX =   TwUtils.getRealScreenWidth(mContext);
            // The left edge is placed at screen width minus content width while mScreenX keeps the
            // full width, matching the subtraction in the drag code.
            update(mScreenX
                            - getContentView().getWidth(),
                    mScreenY, -1, -1);
            isPopInRight = true;
        }
    }

}
