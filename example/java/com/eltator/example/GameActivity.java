package com.eltator.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.gamesdk.internal.user.TwControlCenter;

/**
 * The example game: the host's part of the SDK and no more.
 */
public class GameActivity extends Activity {

    private TextView mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mStatus = new TextView(this);
        root.addView(mStatus);
        addButton(root, "登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TWSDK.getInstance().login();
            }
        });
        addButton(root, "支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TWPayParams params = new TWPayParams();
                params.setOrderID("example" + System.currentTimeMillis());
                params.setPrice(6f);
                params.setProductName("60钻石");
                params.setRoleName("勇者");
                params.setServerName("一区");
                TWSDK.getInstance().pay(params);
            }
        });
        addButton(root, "提交角色", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TWUserExtraData data = new TWUserExtraData();
                data.setRoleID("10001");
                data.setRoleName("勇者");
                data.setServerID("1");
                data.setServerName("一区");
                TWSDK.getInstance().submitExtraData(data);
            }
        });
        addButton(root, "退出登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TWSDK.getInstance().logout();
            }
        });
        setContentView(root);

        TWSDK.getInstance().init(this, new TWSDK.SDKListener() {
            @Override
            public void onResult(int code, String msg) {
                mStatus.setText("result " + code + ": " + msg);
            }

            @Override
            public void onLoginResult(String result) {
                mStatus.setText("login: " + result);
            }

            @Override
            public void onLogout() {
                mStatus.setText("logout");
            }
        });
        TwControlCenter.getInstance().setDeeplink(getIntent());
    }

    private void addButton(LinearLayout root, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        root.addView(button);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TWSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TWSDK.getInstance().onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TWSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TWSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
