/*
 * Drives phone-number login in the older login dialog after winSwitch is set to 2 in the start-up
 * data, which makes the launch show the temporary agreement dialog. After that dialog is accepted,
 * the test adds the login dialog by hand, asks for an SMS code and types it in. It then checks
 * that login is refused with a toast until the agreement box is ticked, and that login succeeds
 * afterwards with the phone number as openid.
 */
package com.eltator.gamesdk.login;

import static org.junit.Assert.assertEquals;

import android.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltator.gamesdk.dialog.TwLoginDialog;
import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The phone tab of the older login host when the start showed only the temporary agreement, so login asks for the box. */
@RunWith(RobolectricTestRunner.class)
public class TwLoginByPhoneNunViewTest {

    private static final String PHONE = "13800000002";
    private final SdkHarness sdk = new SdkHarness();

    @After
    public void tearDown() {
        sdk.close();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void loginWaitsForTheAgreementBox() {
        ((Map<String, Object>) sdk.server.initBeforeData.get("userOnceDetail")).put("winSwitch", 2);
        sdk.launch();
        sdk.click(sdk.awaitDialog("TwTemporaryAgreementDialog"), "eltator_tv_dialog_right");
        // Waiting for "result 1" in the heard log makes sure start-up has finished before the
        // login dialog is added.
        sdk.await(() -> sdk.heard.contains("result 1"));
        sdk.activity.getFragmentManager().beginTransaction().add(new TwLoginDialog(), "logindialog").commitNowAllowingStateLoss();
        DialogFragment dialog = sdk.awaitDialog("logindialog");
        sdk.click(dialog, "eltator_tv_phonelogin");
        ((TextView) sdk.view(dialog, "eltator_phonenum_input")).setText(PHONE);
        sdk.click(dialog, "eltator_btn_getverificationcode");
        sdk.await(() -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) sdk.view(dialog, "eltator_verificationcode_input")).setText(sdk.server.lastCode(PHONE));
        sdk.click(dialog, "eltator_btn_login_phonenum");
        // The refusal is read right after the click with no wait, so the toast must be raised on
        // the click itself, before any request.
        assertEquals("请先阅读并同意用户及隐私协议", ShadowToast.getTextOfLatestToast());

        ((CheckBox) sdk.view(dialog, "eltator_cb_accept_agreement")).setChecked(true);
        sdk.click(dialog, "eltator_btn_login_phonenum");
        // The only sign of success is a heard line that carries the phone number as the openid
        // field.
        sdk.await(() -> sdk.heard.stream().anyMatch(s -> s.contains("\"openid\":\"" + PHONE + "\"")));
    }
}
