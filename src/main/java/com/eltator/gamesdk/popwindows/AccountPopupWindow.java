/*
 * Shows a popup list of saved login accounts and reports the user's choices through an
 * AccountPopupWindowCallback. The constructor keeps the caller's list. It builds the ListView and
 * its adapter once, then hands the list to the adapter. Each row's click handlers read and change
 * that same list object. Deleting a row clears it from storage and the list, notifies onDelItem
 * and reloads the adapter. Picking a row notifies onSelected with the name and password, rewrites
 * the stored record and redraws the rows.
 */
package com.eltator.gamesdk.popwindows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.adapter.CommonAdapter;
import com.eltator.gamesdk.adapter.ViewHolder;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.TWHttpUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.List;

public class AccountPopupWindow extends PopupWindow implements View.OnClickListener {
    private ListView mListView;
    private AccountPopupWindowCallback windowCallback;
    private String selectedName;
    private List<LoginInfo> mList;
    private Context context;
    private CommonAdapter<LoginInfo> commonAdapter;

    public interface AccountPopupWindowCallback {
        void onDelItem(String name);

        void onSelected(String name, String password);
    }

    /**
     * The list is kept by reference, so removals and password changes made by the rows reach the
     * caller's list. initListView must run before initListViewData, because it creates the adapter
     * that receives the data.
     */
    public AccountPopupWindow(Context context, List<LoginInfo> mList, AccountPopupWindowCallback windowCallback, String selectedName, int width, int height) {
        super(width, height);
        this.mList = mList;
        this.context = context;
        this.windowCallback = windowCallback;
        this.selectedName = selectedName;
        initListView();
        initListViewData();
    }


    @Override
    public void onClick(View v) {

    }

    public void initListView() {
        setOutsideTouchable(true);
        ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
        setFocusable(true);
        setBackgroundDrawable(drawable);
        // The null check builds the adapter and ListView only on the first call; later calls only
        // reapply the window flags above.
        if (commonAdapter == null) {
            commonAdapter = new CommonAdapter<LoginInfo>(context, TwUtils.addRInfo("layout", "eltator_login_history_popup")) {
                @Override
                public void convert(final ViewHolder helper, final LoginInfo item, int position, View convertView) {
                    final String name = item.getU();
                    final String password = item.getP();
                    // The check mark shows only on rows whose name equals selectedName.
                    helper.setVisible(TwUtils.addRInfo("id", "eltator_account_is_select"), name.equals(selectedName));
                    helper.setText(TwUtils.addRInfo("id", "eltator_history_account"), name);
                    final boolean isYybGuide = TWHttpUtils.getBooleanFromMetaData(context, "IS_YYB_GUIDE");
                    // The delete icon shows only when isEltator() is true and the IS_YYB_GUIDE
                    // meta-data flag is false. With that flag set, the row icon depends on the
                    // entry's is_yyb value: 1 picks one drawable and any other value the default
                    // user drawable.
                    helper.setVisible(TwUtils.addRInfo("id", "eltator_iv_del_account"), TwConnectSDK.isEltator() && !isYybGuide);
                    if (isYybGuide) {
                        if (1 == item.getIs_yyb()) {
                            helper.setImageResource(TwUtils.addRInfo("id", "eltator_iv_account"), TwUtils.addRInfo("drawable", "eltator_ic_account_yyb"));
                        } else {
                            helper.setImageResource(TwUtils.addRInfo("id", "eltator_iv_account"), TwUtils.addRInfo("drawable", "eltator_user"));
                        }
                    }
                    helper.setOnClickListener(TwUtils.addRInfo("id", "eltator_iv_del_account"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Storage and the shared list change only when isEltator() is true,
                            // but onDelItem and the adapter reload run in every case. Only the
                            // first entry with a matching name is removed, and the break stops the
                            // loop right after the index shift.
                            if (TwConnectSDK.isEltator()) {
                                LoginInfoUtils.delAccountFromSDCard(context.getApplicationContext(), name);
                                if (mList != null) {
                                    for (int i = 0; i < mList.size(); i++) {
                                        if (mList.get(i).getU().equals(name)) {
                                            mList.remove(i);
                                            break;
                                        }
                                    }
                                }
                            }
                            if (windowCallback != null) {
                                windowCallback.onDelItem(name);
                            }
                            initListViewData();
                        }
                    });
                    helper.setOnClickListener(TwUtils.addRInfo("id", "eltator_history_account"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // onSelected fires before storage is touched. The stored record is
                            // then deleted and added again with the same name and password, and
                            // the in-memory entry gets the same password.
                            if (windowCallback != null) {
                                windowCallback.onSelected(name, password);
                            }
                            if (TwConnectSDK.isEltator() && !isYybGuide) {
                                LoginInfoUtils.delAccountFromSDCard(context.getApplicationContext(), name);
                                LoginInfoUtils.addLoginInfoToSDCard(context, name, password, true);

                                if(mList != null) {
                                    for (int i = 0; i<mList.size(); i++) {
                                        if(mList.get(i).getU().equals(name)) {
                                            mList.get(i).setP(password);
                                            break;
                                        }
                                    }
                                }
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
            };

            mListView = new ListView(context);
            mListView.setFooterDividersEnabled(true);
            mListView.setHeaderDividersEnabled(true);
            // The empty header and footer views, with header and footer dividers enabled, draw the
            // divider above the first row and below the last one.
            mListView.addHeaderView(new View(context));
            mListView.addFooterView(new View(context));
            mListView.setDivider(context.getResources().getDrawable(TwUtils.addRInfo("drawable", "eltator_divider")));
            mListView.setAdapter(commonAdapter);
            setContentView(mListView);
        }
    }

    /**
     * Hands the current list to the adapter; the delete handler calls this again after removing an
     * entry so the rows are rebuilt.
     */
    private void initListViewData() {
        commonAdapter.setDatas(mList);
    }
}
