package com.eltator.gamesdk.logreport.impl;

import android.content.Context;
import android.os.Bundle;

import com.eltator.game.sdk.TWPayParams;

/**
 * A media/ad reporter that LogReportUtils loads by class name and calls with the SDK's events.
 */
public abstract class AbstractReporter {

    /** At SDK init, with the application context. */
    public void initLogReport(Context application) {
    }

    /** Once the user accepted the agreement, with the game Activity. */
    public void onCreateReport(Context activity, Bundle savedInstanceState) {
    }

    /**
     * Every call from LogReportUtils is wrapped in a try, so an exception thrown here is only
     * printed.
     */
    public abstract void onRequestPermissionsResultReport(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onLoginResult(String uname, String userid);

    public abstract void onPayReport(TWPayParams params, String payChannel, boolean isSuccess);
}
