/*
 * Shows the shared ShowDefaultDialog instance twice in a row under tag tip. The dialog that opens
 * must carry the content set on the first call.
 */
package com.eltator.gamesdk.dialog;

import static org.junit.Assert.assertEquals;

import android.app.DialogFragment;
import android.widget.TextView;

import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shared tip dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShowDefaultDialogTest {

    private final SdkHarness sdk = new SdkHarness();

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void sharedTipShownTwiceAtOnceOpensOnce() {
        sdk.launchAndAccept();
        ShowDefaultDialog.getDefault().setContent("网络异常").show(sdk.activity.getFragmentManager(), "tip");
        // The second show sets no content; the text asserted below is the one set by the first
        // call.
        ShowDefaultDialog.getDefault().show(sdk.activity.getFragmentManager(), "tip");
        DialogFragment tip = sdk.awaitDialog("tip");
        assertEquals("网络异常", ((TextView) sdk.view(tip, "eltator_tv_dialog_content")).getText().toString());
    }
}
