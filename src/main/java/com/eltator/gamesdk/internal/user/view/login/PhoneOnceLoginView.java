/*
 * Drives one-tap phone login inside the login dialog: each time the view becomes visible it reads
 * the cached regHidden flag, installs a listener on the shared TwOneLoginManager helper and
 * requests a token. A successful token goes to PhoneOneLoginViewModel.oneLogin behind a loading
 * dialog, and the view model reports back through loginSuccess or requestFail. When the
 * authorization activity is created, the fragment tagged logindialog is shrunk to 0.7 of its size;
 * operation events 1 to 4 restore it. All five handled events become LoginEvent posts on the
 * default EventBus.
 */
package com.eltator.gamesdk.internal.user.view.login;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.internal.user.TwLoginControl;
import com.eltator.gamesdk.internal.user.model.login.PhoneOneLoginViewModel;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.onelogin.AbstractTwOneLoginListener;
import com.eltator.gamesdk.onelogin.TwOneLoginManager;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwLogUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class PhoneOnceLoginView extends FrameLayout {

    private PhoneOneLoginViewModel mOneLoginViewModel;

    /**
     * Taken from the Activity once in the constructor; narrow's caller and reset both find the
     * dialog through it by tag.
     */
    private FragmentManager manager;
    private WeakReference<Activity> weakReference;
    /**
     * Set only from cached init data in initView and passed to every requestToken call; nothing
     * sets it back to false.
     */
    private boolean regHidden=false;
    /**
     * Fixed at construction and forwarded with regHidden to each requestToken call.
     */
    private boolean showBack=false;

    public PhoneOnceLoginView(@NonNull Activity context, boolean showBack) {
        super(context);
        this.showBack=showBack;
        weakReference = new WeakReference<>(context);
        manager=weakReference.get().getFragmentManager();
        inflate(context, TwUtils.addRInfo("layout", "eltator_view_phone_one_login"),this);
        mOneLoginViewModel = new PhoneOneLoginViewModel(this);
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        TwLogUtils.i("onVisibilityAggregated:"+isVisible);
        // Runs on every change to visible, not only the first, so each time the view is shown
        // again the listener is replaced and a new token request starts.
        if (isVisible) {
            initView();
        }
    }

    private void initView() {
        try {
            // Wrapped in try because the chain getData().getUiConfig() is not null-checked; any
            // exception, a null there included, is printed and leaves regHidden unchanged.
            String logindata = (String) SPUtils.get(weakReference.get(), "INITLOGINDATA", "");
            if (!TextUtils.isEmpty(logindata)) {
                InitBean initBean = JsonUtils.fromJson(logindata, InitBean.class);
                if (initBean != null && initBean.getData().getUiConfig().getRegHidden() == 1) {
                    regHidden = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The helper comes from a shared instance, so this listener replaces any set before; it
        // holds this view and its manager for the callbacks below.
        TwOneLoginManager.getInstance().getHelper().setAbstractTwOneLoginListener(new AbstractTwOneLoginListener(){
            @Override
            public void onAuthActivityCreate() {
                //拉起授权页回调，此时缩小登录弹窗
                BaseDialogFragment loginDialog = (BaseDialogFragment) manager.findFragmentByTag("logindialog");
                if (loginDialog != null) {
                    narrow(loginDialog);
                }
            }

            @Override
            public void onPreGetTokenSuccess(String phone, boolean isRequestToken) {
                //预取号成功,如果isRequestToken=true 则调用一键登录拉起授权页
                LogUtil.e("预取号成功 = "+phone+" 是否需要拉起授权 = "+isRequestToken);
                if (isRequestToken){
                    // Makes the same call, with the same arguments, as the one at the end of
                    // initView.
                    TwOneLoginManager.getInstance().getHelper().requestToken(weakReference.get(), BaseService.XIEYIHTML,regHidden,showBack);
                }
            }

            @Override
            public void onPreGetTokenFail(int errorCode, String errorMessage) {
                //预取号失败
                LogUtil.e("预取号失败");
            }

            @Override
            public void onRequestTokenSuccess(String processId, String token, String authcode) {
                // processId, token and authcode go unchanged to the server login.
                postLogin(processId,token,authcode);
            }

            @Override
            public void onRequestTokenFail(int errorCode, String errorMessage) {
                super.onRequestTokenFail(errorCode, errorMessage);
            }

            @Override
            public void onOperationEvent(int event) {
                // Events 1 to 4 restore the dialog size before posting codes 12, 13, 11 and 19;
                // event 5 posts code 1 labelled dismiss and leaves the size as it is; any other
                // value is ignored.
                if(event==1){
                    reset();
                    EventBus.getDefault().post(new LoginEvent( "account login", 12));
                }else if (event==2){
                    reset();
                    EventBus.getDefault().post(new LoginEvent( "account register", 13));
                }else if(event==3){
                    reset();

                    EventBus.getDefault().post(new LoginEvent( "phone login", 11));
                }else if (event==4){
                    reset();
                    EventBus.getDefault().post(new LoginEvent( "back", 19));
                }else if (event==5){
                    EventBus.getDefault().post(new LoginEvent("dismiss", 1));
                }

            }

        });
        // Started after the listener is installed, so callbacks from this request reach the new
        // listener.
        TwOneLoginManager.getInstance().getHelper().requestToken(weakReference.get(), BaseService.XIEYIHTML,regHidden,showBack);

    }

    private void postLogin(String processId, String token, String authCode) {//用服务端接口调用登录接口
        // The loading dialog is shown on the SDK context; loginSuccess and requestFail each cancel
        // it.
        TwLoadingDialog.showDialogForLoading(TWSDK.getInstance().getContext(),
                "登陆中...", true);
        mOneLoginViewModel.oneLogin(processId,token,authCode);
    }

    /**
     * Called by the view model with the server result: it stores the session in TwBaseInfo, then
     * starts the float view service with name, password and flags from results.getData(), casting
     * TwBaseInfo.gContext to Activity.
     */
    public void loginSuccess(LoginInfoBean results){
        TwLoadingDialog.cancelDialogForLoading();
        //保存会话信息
        TwBaseInfo.gSessionObj.setInfoBean(getContext(), results);
        //开启浮窗服务
        TwLoginControl.getInstance().startFloatViewService(
                (Activity)TwBaseInfo.gContext,
                results.getData().getUname(),
                results.getData().getPwd(),
                true,
                "1",
                results.getData().getCancelResetLogin(),
                results.getData().getCancelResetMsg(),
                results.getData().isAdult());
    }

    public void requestFail(int code,String message,String url,String params){
        TwLoadingDialog.cancelDialogForLoading();
        // On failure the dialog is closed through a code-1 event, the message is shown, and the
        // error is reported with type 1 along with the request url and params.
        EventBus.getDefault().post(new LoginEvent("dismiss", 1));
        ToastUtils.toastShow(getContext(), message);
        LogReportUtils.getDefault().onLoginErrorReport(1,code,message,url,params);
    }

    /**
     * Original window size, captured by narrow; both animations scale from these two values.
     */
    private int dialogWidth;
    private int dialogHeight;
    private void narrow(final BaseDialogFragment dialog) {
        // 记录弹窗原始宽高
        WindowManager.LayoutParams wl = dialog.getDialog().getWindow().getAttributes();
        // Captured only while one of them is still 0, so a repeated narrow scales from the full
        // size, not the shrunk one: 800x600 is stored, narrowed to 560x420, and a second narrow
        // still starts from 800x600.
        if (dialogWidth==0||dialogHeight==0){
            dialogWidth = wl.width;
            dialogHeight = wl.height;
        }

        ValueAnimator narrow = ValueAnimator.ofFloat(1f, 0.7f);
        dialogAnimation(dialog, narrow);
    }

    private void reset() {
        BaseDialogFragment loginDialog = (BaseDialogFragment) manager.findFragmentByTag("logindialog");
        if (loginDialog != null) {
            ValueAnimator expand = ValueAnimator.ofFloat(0.7f, 1f);
            dialogAnimation(loginDialog, expand);
        }
    }
    private void dialogAnimation(final BaseDialogFragment dialog, ValueAnimator valueAnimator) {
        // 设置动画过程中回调
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated Float is turned into a string and parsed back; each frame sets the
                // window to the stored size times that value, e.g. 800 wide at 0.7 gives 560.
                float animatorValue = Float.valueOf(animation.getAnimatedValue()+"");
                dialog.getDialog().getWindow().setLayout((int) (dialogWidth * animatorValue),(int) (dialogHeight * animatorValue));
            }
        });
        valueAnimator.setTarget(dialog);
        // A 10 ms duration makes the resize nearly instant.
        valueAnimator.setDuration(10).start();
    }


}
