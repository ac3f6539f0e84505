package com.eltator.gamesdk.dialog;

import android.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.utils.TWHttpUtils;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 通用提示弹窗
 */
public class ShowDefaultDialog extends BaseDialogFragment {
    private TextView eltator_tv_dialog_title;
    private TextView eltator_tv_dialog_content;
    private TextView eltator_tv_dialog_lift;
    private TextView eltator_tv_dialog_right;

    private String title;
    private String content;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;
    private View.OnClickListener titleClickListener;

    /**
     * One shared instance until it is destroyed: setter values persist until then, so a caller that
     * skips a setter inherits the previous caller's title, content, listeners and one-button flag.
     */
    private static ShowDefaultDialog defaultInstance=null;
    public static ShowDefaultDialog getDefault(){
        if(defaultInstance==null){
            synchronized(ShowDefaultDialog.class){
                if(defaultInstance==null){
                    defaultInstance=new ShowDefaultDialog();
                }
            }
        }
        return defaultInstance;
    }
    @Override
    public String getLayoutId() {
        return "eltator_dialog_showdefault";
    }

    public ShowDefaultDialog setDiaCancelable(boolean b){
        super.setCancelable(b);
        return this;
    }

    private boolean isShowOneBtn = false;
    /**
     * When true, only the right (cancel) button is hidden; the left button stays as the single
     * action.
     */
    public ShowDefaultDialog setShowOneBtn(boolean showOneBtn) {
        isShowOneBtn = showOneBtn;
        return this;
    }

    public ShowDefaultDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShowDefaultDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public ShowDefaultDialog setLeftClickListener(View.OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
        return this;
    }

    public ShowDefaultDialog setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
        return this;
    }

    public ShowDefaultDialog setClickTitleListener(View.OnClickListener titleClickListener) {
        this.titleClickListener = titleClickListener;
        return this;
    }

    @Override
    public void initView(View view) {
        eltator_tv_dialog_title = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_dialog_title"));
        // A null or empty title leaves whatever text the layout supplies, while content is set
        // unconditionally, so null content shows as blank.
        if(!TextUtils.isEmpty(title)){
            eltator_tv_dialog_title.setText(title);
        }
        if(titleClickListener!=null){
            eltator_tv_dialog_title.setOnClickListener(titleClickListener);
        }

        eltator_tv_dialog_content = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_dialog_content"));
        eltator_tv_dialog_content.setText(content);

        eltator_tv_dialog_lift = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_dialog_lift"));
        eltator_tv_dialog_lift.setText("确定");
        // Without a caller listener each button just dismisses; a caller listener replaces that,
        // so it must dismiss itself if needed.
        if (leftClickListener != null) {
            eltator_tv_dialog_lift.setOnClickListener(leftClickListener);
        } else {
            eltator_tv_dialog_lift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        eltator_tv_dialog_right = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_dialog_right"));
        eltator_tv_dialog_right.setText("取消");
        if (rightClickListener != null) {
            eltator_tv_dialog_right.setOnClickListener(rightClickListener);
        } else {
            eltator_tv_dialog_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        if (isShowOneBtn) {
            eltator_tv_dialog_right.setVisibility(View.GONE);
        }
        // The metadata int is turned into a string so it can be compared with "1" and "68"; any
        // other channel that is not Eltator gets the blue title background.
        String channelId = "" + TWHttpUtils.getIntFromMetaData(getActivity(), "ELTATOR_CHANNELID");
        if (!"1".equals(channelId) && !"68".equals(channelId) && !ChannelControlManager.isEltator()) {
            if (eltator_tv_dialog_title != null) {
                eltator_tv_dialog_title.setBackgroundColor(0xFF3389EC);
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips the show when this fragment is already in a fragment manager, which matters because
        // the shared instance may be shown again while open or while its first show is pending.
        if (getFragmentManager() == null) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared instance is let go once destroyed, so it keeps no views, listeners or
        // Activity of a closed screen; the next getDefault() makes a new one.
        if (defaultInstance == this) {
            defaultInstance = null;
        }
    }

}
