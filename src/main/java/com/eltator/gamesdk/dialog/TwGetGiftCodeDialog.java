package com.eltator.gamesdk.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.eltator.gamesdk.statistics.util.ToastUtils;

/**
 * Shows a redeemed gift code in the common tip dialog; the confirm button copies the code to the
 * clipboard and closes the dialog.
 */
public class TwGetGiftCodeDialog extends ShowDefaultDialog {

    public TwGetGiftCodeDialog(final String giftCode) {
        setTitle("礼包码");
        setContent(giftCode);
        setShowOneBtn(true);
        // With one button shown, the left listener is the confirm button.
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the exact code given to the constructor, not the text shown on screen.
                clipboard.setPrimaryClip(ClipData.newPlainText("giftCode", giftCode));
                ToastUtils.toastShow(getActivity(), "礼包码已复制");
                dismiss();
            }
        });
    }
}
