package com.eltator.gamesdk.internal.usercenter.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.floatView.TwFloatView;
import com.eltator.gamesdk.internal.usercenter.adapter.HomeMenuListAdapter;
import com.eltator.gamesdk.internal.usercenter.fragment.AccountFragment;
import com.eltator.gamesdk.internal.usercenter.fragment.AnnouncementFragment;
import com.eltator.gamesdk.internal.usercenter.fragment.ChildPageWebViewFragment;
import com.eltator.gamesdk.internal.usercenter.fragment.CustomerServiceFragment;
import com.eltator.gamesdk.internal.usercenter.model.HomeMenuDialogViewModel;
import com.eltator.gamesdk.internal.usercenter.view.HorizontalListView;
import com.eltator.gamesdk.net.model.PersonalCenterConfig;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.MobileInfoUtil;
import com.eltator.gamesdk.utils.TwUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户侧边栏
 */
public class TwHomeMenuDialogFragment extends AbsDialogFragmentViewController<HomeMenuDialogViewModel> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Callers put a string under this key in the dialog's arguments; initView forwards it to the
     * first AccountFragment under the key "jump".
     */
    public static final String ARGUMENTS_CHILD_JUMP = "child_jump";// 跳转的内容

    // 标题栏
    private ImageView mImageViewClose;

    private FrameLayout mFrameLayoutContent;
    private RadioGroup mRadioGroupMenu;
    private TextView mTextViewUserName;
    private RadioButton mRadioButtonAccount;
    private RadioButton mRadioButtonAnnouncement;
    private RadioButton mRadioButtonServer;
    /**
     * Looked up only by bangScreenAdapter in landscape on a notched screen, so it stays null in
     * every other case.
     */
    private LinearLayout mLinearLayoutMenu;
    /**
     * Typed as a plain AdapterView because the layout provides a ListView in landscape and a
     * HorizontalListView in portrait. initMenuListView casts it to the matching type.
     */
    private android.widget.AdapterView mListViewMenu;
    /**
     * Starts empty and is filled when loadPersonalCenterConfigSuccess hands over the menu list.
     * Its select position records which web menu item is showing, and -1 means a radio tab is
     * showing instead.
     */
    private HomeMenuListAdapter mMenuListAdapter;


    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight(Activity activity) {
        int result = 0;
        // getIdentifier returns 0 when the system dimension is missing, so the height then stays
        // 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_home_menu";
    }

    @Override
    public void initView(View v) {

        mImageViewClose = v.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_iv_close"));
        mRadioGroupMenu = v.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_rg_account_menu"));
        mRadioButtonAccount = v.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_rb_account"));
        mRadioButtonAnnouncement = v.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_rb_announcement"));
        mRadioButtonServer = v.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_rb_server"));
        mFrameLayoutContent = v.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_fl_content"));
        mTextViewUserName = v.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_tv_user_name"));
        mListViewMenu = v.findViewById(TwUtils.addRInfo(getActivity(),"id","twanan_list_view_menu"));

        mImageViewClose.setOnClickListener(this);

        // Child pages go into the content frame through the child fragment manager, so they belong
        // to this dialog rather than to the host activity.
        final FragmentManager fragmentManager = getChildFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        AccountFragment accountFragment = new AccountFragment();
        // Only this first AccountFragment receives the jump value. Account pages opened later from
        // the radio tab get no arguments.
        if (null != getArguments()) {
            Bundle bundle = new Bundle();
            bundle.putString("jump", getArguments().getString(ARGUMENTS_CHILD_JUMP));
            accountFragment.setArguments(bundle);
        }
        // commitAllowingStateLoss lets the swap go through even after state has been saved, at the
        // cost of losing it on restore.
        transaction.replace(mFrameLayoutContent.getId(), accountFragment).commitAllowingStateLoss();

        bangScreenAdapter(v);
        // The tab is checked before any listener is attached, so this does not fire
        // onCheckedChanged and add a second AccountFragment on top of the one just committed.
        mRadioButtonAccount.setChecked(true);
        mRadioButtonAccount.setOnCheckedChangeListener(this);
        mRadioButtonAnnouncement.setOnCheckedChangeListener(this);
        mRadioButtonServer.setOnCheckedChangeListener(this);
        if (TwBaseInfo.gSessionObj != null) {
            mTextViewUserName.setText(TwBaseInfo.gSessionObj.getUname());
        }

        // The adapter must exist before loading starts, because the success callback writes into
        // it.
        initMenuListView();
        viewModel.loadPersonalCenterConfig();
    }

    /**
     * 初始化ListView
     */
    private void initMenuListView() {
        mMenuListAdapter = new HomeMenuListAdapter(getActivity(), new ArrayList<>());
        // isLandscape decides the cast, so the view found under this id must be a ListView when
        // the window is wider than tall and a HorizontalListView otherwise.
        if (isLandscape()) {
            ListView listView = ((ListView)mListViewMenu);
            listView.setAdapter(mMenuListAdapter);
            listView.setDivider(null);
        } else {
            HorizontalListView listView = ((HorizontalListView)mListViewMenu);
            listView.setAdapter(mMenuListAdapter);
        }

        mListViewMenu.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                String url = "";
                // Activity items need the player's current role. For example, with no role ID or
                // role name yet, the user sees a toast and the menu state stays unchanged.
                if (mMenuListAdapter.getData().get(position).isActivity()) {
                    TWUserExtraData userExtraData = JsonUtils.fromJson(TwConnectSDK.getInstance().getUserExtraDataString(), TWUserExtraData.class);
                    try {
                        if (userExtraData == null || TextUtils.isEmpty(userExtraData.getRoleID()) || TextUtils.isEmpty(userExtraData.getRoleName())) {
                            ToastUtils.toastShow(getActivity(), "请先进入游戏");
                            return;
                        }

                        // If this throws, url keeps its empty initial value and the page below
                        // opens with an empty address.
                        url = mergeRoleInfoToActivityUrl(userExtraData, mMenuListAdapter.getData().get(position).getUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    url = mMenuListAdapter.getData().get(position).getUrl();
                }

                // Clearing the radio group unchecks the active tab. That fires onCheckedChanged
                // with false, which the isChecked guard ignores.
                mRadioGroupMenu.clearCheck();
                // Tapping the item that is already selected does nothing, so its web page is not
                // reloaded. A radio tab resets the position to -1 so a later tap opens the page
                // again.
                if (mMenuListAdapter.getSelectPosition() != position) {
                    mMenuListAdapter.setSelectPosition(position);
                    ChildPageWebViewFragment childPageWebViewFragment = new ChildPageWebViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putBoolean("hide_titleBar", true);
                    childPageWebViewFragment.setArguments(bundle);
                    getChildFragmentManager().beginTransaction().replace(mFrameLayoutContent.getId(), childPageWebViewFragment).commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * 合并角色信息到 url中
     */
    private String mergeRoleInfoToActivityUrl(TWUserExtraData userExtraData, String url) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("role_id", userExtraData.getRoleID());
            map.put("role_name", userExtraData.getRoleName());
            map.put("server_id", userExtraData.getServerID());
            map.put("server_name", userExtraData.getServerName());
            // The session object is dereferenced without a check. If it is null, the outer catch
            // returns the URL unchanged.
            map.put("userid", TwBaseInfo.gSessionObj.getUid());
            map.put("game_id", TwBaseInfo.gAppId);
            map.put("platform", "pc");
            StringBuilder sb = new StringBuilder();

            // HashMap iteration order is not insertion order, so the parameter order in the result
            // can vary. Each pair is prefixed with "&" and joined onto whatever query the URL
            // already has, for example "&role_id=12&platform=pc".
            for (Map.Entry entry : map.entrySet()) {
                String key = entry.getKey() + "";
                String value = entry.getValue() + "";
                // Only values are URL-encoded. Keys are fixed ASCII names and go in as they are.
                sb.append("&").append(key).append("=").append(URLEncoder.encode(value, "utf-8"));
            }

            // url is reassigned only after every pair encodes, so on an exception the original URL
            // comes back without a partial query.
            url = url + sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }


    /**
     * 加载导航栏配置
     */
    public void loadPersonalCenterConfigSuccess(PersonalCenterConfig config) {
        boolean hasActivity = false;
        // An activity entry with a non-empty URL is marked as an activity and put first in the
        // list. The click handler then merges role info into it, and the code below may open it
        // straight away.
        if (config.getData().getHdConfig() != null && !TextUtils.isEmpty(config.getData().getHdConfig().getUrl())) {
            config.getData().getHdConfig().setActivity(true);
            config.getData().getUiConfigList().add(0, config.getData().getHdConfig());
            hasActivity = true;
        }
        mMenuListAdapter.setData(config.getData().getUiConfigList());
        mMenuListAdapter.notifyDataSetChanged();

        // The activity page opens automatically only when a role ID and role name are already
        // known. Otherwise the account page from initView stays and the user can pick the item
        // later, which shows a toast.
        if (hasActivity) {
            TWUserExtraData userExtraData = JsonUtils.fromJson(TwConnectSDK.getInstance().getUserExtraDataString(), TWUserExtraData.class);
            if (userExtraData != null) {
                try {
                    if (!TextUtils.isEmpty(userExtraData.getRoleID()) && !TextUtils.isEmpty(userExtraData.getRoleName())) {
                        String url = mergeRoleInfoToActivityUrl(userExtraData, config.getData().getHdConfig().getUrl());
                        mRadioGroupMenu.clearCheck();
                        // Position 0 matches the activity entry just inserted at the head of the
                        // list, so a later tap on it will not reload it.
                        mMenuListAdapter.setSelectPosition(0);
                        ChildPageWebViewFragment childPageWebViewFragment = new ChildPageWebViewFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        bundle.putBoolean("hide_titleBar", true);
                        childPageWebViewFragment.setArguments(bundle);
                        getChildFragmentManager().beginTransaction().replace(mFrameLayoutContent.getId(), childPageWebViewFragment).commitAllowingStateLoss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 请求失败
     */
    public void requestFail(int code, String msg) {
        // Shows the server's error code and message as one toast, with no retry.
        ToastUtils.toastShow(getActivity(), "错误码：" + code + " " + msg);
    }

    /**
     * 刘海屏适配
     */
    private void bangScreenAdapter(View v) {
        // The padding is applied only in landscape on a notched screen. It shifts the menu right
        // by the status bar height so the notch does not cover it.
        if (getActivity().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE && MobileInfoUtil.isBangScreen(getActivity())) {
            int statusBarHeight = getStatusBarHeight(getActivity());
            LogUtil.e("状态栏高度 = " + statusBarHeight);
            // 横屏 根布局
            mLinearLayoutMenu = v.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_ll_menu"));
            mLinearLayoutMenu.setPadding(statusBarHeight, 0, 0, 0);
        }
    }

    @Override
    protected HomeMenuDialogViewModel provide() {
        // The view model keeps this fragment so it can call back into
        // loadPersonalCenterConfigSuccess and requestFail.
        return new HomeMenuDialogViewModel(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (null != getDialog() && null != getDialog().getWindow()) {
            // The integer division truncates the ratio. A 2340x1080 screen gives 2, so the window
            // is 1620x1080 (1.5 times the height). A 1920x1080 screen gives 1, so the window is
            // 1728x1080 (1.6 times the height).
            if (dm.widthPixels > dm.heightPixels) {
                if (dm.widthPixels / dm.heightPixels >= 2) {
                    getDialog().getWindow().setLayout((int) (dm.heightPixels * 1.5), (int) (dm.heightPixels * 1.0));
                } else {
                    getDialog().getWindow().setLayout((int) (dm.heightPixels * 1.6), (int) (dm.heightPixels * 1.0));
                }

                int resID = TwUtils.addRInfo(getActivity(),"style","eltator_home_menu_dialog_anim_land");
                getDialog().getWindow().setWindowAnimations(resID);
                // In landscape the panel sits on the left and uses the landscape animation style.
                // In portrait it sits at the bottom.
                getDialog().getWindow().setGravity(Gravity.LEFT);
            } else {
                // For example, on a 1080-pixel-wide portrait screen the window is 1080x1620,
                // because its height is 1.5 times the width.
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 1.0), (int) (dm.widthPixels * 1.5));
                int resID = TwUtils.addRInfo(getActivity(),"style","eltator_home_menu_dialog_anim");
                getDialog().getWindow().setWindowAnimations(resID);
                getDialog().getWindow().setGravity(Gravity.BOTTOM);
            }
        }
    }

    /**
     * 是否是横屏
     */
    private boolean isLandscape() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // This returns false whenever the dialog or its window is missing, even if the display is
        // wider than tall, and that would make initMenuListView take the portrait cast.
        if (null != getDialog() && null != getDialog().getWindow()) {
            if (dm.widthPixels > dm.heightPixels) {
                return true;
            }
        }
        return false;
    }


    /**
     * 导航栏高度
     */
    public static int getNavBarHeight(Context context) {
        int result = 0;
        // This uses the same lookup as getStatusBarHeight, but for the system navigation bar. It
        // returns 0 when that dimension is not defined.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        if (view == mImageViewClose) {
            // Dismissing allows state loss, so the close button also works after the host has
            // saved its state.
            dismissAllowingStateLoss();
        }
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // The floating button is hidden while this panel is shown. onDestroy brings it back.
        TwFloatView.getInstance().ondismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This restores the floating button hidden in show, once the dialog is fully torn down.
        TwFloatView.getInstance().resumePop();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking also calls this method, so only the newly checked tab acts. Each tab builds a
        // fresh page with no arguments in place of whatever the content frame held.
        if (isChecked) {
            mMenuListAdapter.setSelectPosition(-1);
            if (buttonView == mRadioButtonAccount) {
                getChildFragmentManager().beginTransaction().replace(mFrameLayoutContent.getId(), new AccountFragment()).commitAllowingStateLoss();
            } else if (buttonView == mRadioButtonAnnouncement) {
                getChildFragmentManager().beginTransaction().replace(mFrameLayoutContent.getId(), new AnnouncementFragment()).commitAllowingStateLoss();
            } else if (buttonView == mRadioButtonServer) {
                getChildFragmentManager().beginTransaction().replace(mFrameLayoutContent.getId(), new CustomerServiceFragment()).commitAllowingStateLoss();
            }
        }
    }
}
