/*
 * Offers an app update that is described entirely by fragment arguments. UPDATETIP is the message
 * and DOWNLOADPATH the target. DOWNLOADTYPE picks a browser ("1") or an in-app download, and
 * UPDATETYPE controls whether the user may close the dialog. Confirming either opens the path in a
 * browser and adds a tips dialog, or starts TwDownLoadService after showing a DownLoadDialog for
 * types "2" and "3". Type "3" hides the close icon and keeps this dialog open after the browser
 * launches.
 */
package com.eltator.gamesdk.dialog;

import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.service.TwDownLoadService;
import com.eltator.gamesdk.utils.TwUtils;

public class VersionUpdateDialog extends BaseDialogFragment {

    /**
     * Bundle keys this dialog reads from getArguments(). Callers must store the values under them
     * before showing it.
     */
    public static String DOWNLOADTYPE = "downloadType";

    public static final String DOWNLOADPATH = "downloadPath";

    public static final String VERSIONNAME = "versionName";

    public static final String UPDATETIP = "UpdateTip";

    public static final String UPDATETYPE = "UpdateType";

    private TextView eltator_tv_version_upgrade;

    private TextView eltator_tv_confirm;

    private ImageView eltator_iv_close_dia;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_version_update";
    }

    @Override
    public void initView(View view) {
        // With cancel disabled, only the close icon or the confirm button can dismiss the dialog.
        setCancelable(false);
        eltator_tv_version_upgrade = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_version_upgrade"));
        eltator_tv_version_upgrade.setText(getArguments().getString(UPDATETIP));
        eltator_tv_confirm = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_confirm"));
        eltator_tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If an argument is missing, getString returns null and equals throws. The
                    // catch below prints the error and the dialog stays open.
                    if (getArguments().getString(DOWNLOADTYPE).equals("1")) {
                        openBrowser();
                        // For type "3" the dialog remains after the browser launches, and its
                        // close icon is hidden, so the user cannot leave it from here.
                        if (!getArguments().getString(UPDATETYPE).equals("3")) {
                            dismissAllowingStateLoss();
                        }
                    } else {
                        // The in-app path always dismisses this dialog, whatever the update type.
                        startDownLoad();
                        dismissAllowingStateLoss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        eltator_iv_close_dia = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        // Only type "3" removes the close icon; every other type keeps it.
        if (getArguments().getString(UPDATETYPE).equals("3")) {
            eltator_iv_close_dia.setVisibility(View.GONE);
        }

    }

    /**
     * Launches an ACTION_VIEW intent for DOWNLOADPATH, then adds a TwDownloadTipsDialog under the
     * tag "tipsDialog". It skips adding one if the fragment manager already holds a fragment with
     * that tag, so repeated taps do not stack tips dialogs. Failures, such as no app handling the
     * URI, are printed and skipped.
     */
    private void openBrowser() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(getArguments().getString(DOWNLOADPATH));
            intent.setData(content_url);
            getActivity().startActivity(intent);
            TwDownloadTipsDialog dialog = new TwDownloadTipsDialog();
            if (getFragmentManager().findFragmentByTag("tipsDialog") == null) {
                getFragmentManager().beginTransaction().add(dialog, "tipsDialog").commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In this class it is called only from the confirm handler when DOWNLOADTYPE is not "1". For
     * types "2" and "3" it first adds a DownLoadDialog carrying the update tip under the tag
     * "downLoadDialog"; any other or null type skips that step. The service is started in every
     * case and receives the path and type as the extras "downloadTaskId" and "downloadTaskType".
     */
    public void startDownLoad() {

        String downLoadType = getArguments().getString(UPDATETYPE);
        if (downLoadType != null) {
            if (downLoadType.equals("2") || downLoadType.equals("3")) {
                DownLoadDialog dialog = new DownLoadDialog();
                dialog.setTextHint(getArguments().getString(UPDATETIP));
                if (!dialog.isAdded() && !dialog.isVisible()
                        && !dialog.isRemoving()) {
                    getFragmentManager().beginTransaction().add(dialog, "downLoadDialog").commitAllowingStateLoss();
                }
            }
        }
        Intent intent = new Intent(mContext, TwDownLoadService.class);
        intent.putExtra("downloadTaskId", getArguments().getString(DOWNLOADPATH));
        intent.putExtra("downloadTaskType", getArguments().getString(UPDATETYPE));
        mContext.startService(intent);
    }

    /**
     * Same square sizing as the verification dialog: 85% of the shorter screen side, applied only
     * once a dialog window exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (metric.widthPixels > metric.heightPixels) {
                getDialog().getWindow().setLayout((int) (metric.heightPixels * 0.85), (int) (metric.heightPixels * 0.85));
            } else {
                getDialog().getWindow().setLayout((int) (metric.widthPixels * 0.85), (int) (metric.widthPixels * 0.85));
            }
        }
    }
}
