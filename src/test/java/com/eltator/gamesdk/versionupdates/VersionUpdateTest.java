/*
 * Drives VersionUpdateDialog through combinations of update type and download type, opening it
 * directly with a Bundle of arguments. Update type "3" hides the close icon and ignores back; type
 * "1" shows it and lets the prompt close. Download type "2" swaps the prompt for the
 * downLoadDialog progress dialog and starts TwDownLoadService with the apk URL, while type "1"
 * opens the URL in a browser. The download is simulated by running the service through Robolectric
 * and setting status and sizes on the ShadowDownloadManager request, then advancing the main
 * looper 500 ms so the progress dialog shows the new values.
 */
package com.eltator.gamesdk.versionupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.dialog.VersionUpdateDialog;
import com.eltator.gamesdk.service.TwDownLoadService;
import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;

/** The update prompt, its in-app download through DownloadManager and the install offer. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {

    /**
     * Bytes in one megabyte, 1,048,576; sizes below are set in these units, so 1 MB of 2 MB should
     * read 1.0M/2M.
     */
    private static final long MB = 1024 * 1024;

    private final SdkHarness sdk = new SdkHarness();

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndStartsTheDownload() {
        sdk.launchAndAccept();
        // Update type 3 with download type 2: the forced in-app download case.
        DialogFragment prompt = open("3", "2");
        assertEquals("发现新版本，请更新", text(prompt, "eltator_tv_version_upgrade"));
        assertEquals(View.GONE, sdk.view(prompt, "eltator_iv_close_dia").getVisibility());
        // Back is pressed on the dialog itself; after 100 ms of looper time it must still be
        // showing.
        prompt.getDialog().onBackPressed();
        sdk.advance(100);
        assertTrue(prompt.getDialog().isShowing());

        sdk.click(prompt, "eltator_tv_confirm");
        DialogFragment progress = sdk.awaitDialog("downLoadDialog");
        assertEquals("发现新版本，请更新", text(progress, "eltator_tv_hint"));
        assertFalse(progress.isCancelable());
        // After dismissal the prompt's dialog may already be null, so either state passes.
        assertTrue(prompt.getDialog() == null || !prompt.getDialog().isShowing());
        // The download is a started service, not an activity, and the apk URL travels in the extra
        // named downloadTaskId.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TwDownLoadService.class.getName(), service.getComponent().getClassName());
        assertEquals(apkUrl(), service.getStringExtra("downloadTaskId"));
    }

    @Test
    public void downloadShowsItsProgressThenOffersTheInstall() {
        sdk.launchAndAccept();
        // Optional update (type 2) with in-app download; the steps up to the progress dialog match
        // the forced case.
        sdk.click(open("2", "2"), "eltator_tv_confirm");
        DialogFragment progress = sdk.awaitDialog("downLoadDialog");
        // The shadow only records that the service was asked to start; building it from that same
        // intent and running create and startCommand runs its code, which must enqueue a request
        // with DownloadManager.
        ServiceController<TwDownLoadService> service = Robolectric.buildService(TwDownLoadService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        DownloadManager dm = (DownloadManager) sdk.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // downloadId takes the first row of a query over all downloads, so this single enqueued
        // request is the one found.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(downloadId(dm)));
        assertEquals(apkUrl(), request.getUri().toString());

        // The shadow request's status and sizes change only here; the dialog sees them after the
        // looper is advanced.
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(2 * MB);
        request.setBytesSoFar(MB);
        sdk.advance(500);
        // Worked case: 1 MB of 2 MB is 50%, and the size text shows bytes so far as 1.0M and the
        // total as 2M.
        assertEquals("50%", text(progress, "eltator_tv_percent"));
        assertEquals("1.0M/2M", text(progress, "eltator_zise"));
        // While the download runs, the confirm button stays hidden.
        assertEquals(View.GONE, sdk.view(progress, "eltator_tv_confirm").getVisibility());

        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        request.setBytesSoFar(2 * MB);
        sdk.advance(500);
        // On success the progress row is hidden, the confirm button appears and the service must
        // have stopped itself.
        assertEquals(View.GONE, sdk.view(progress, "eltator_ll_progress").getVisibility());
        assertEquals(View.VISIBLE, sdk.view(progress, "eltator_tv_confirm").getVisibility());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // Confirm on the finished dialog now offers the install: a view intent with the
        // package-archive MIME type.
        sdk.click(progress, "eltator_tv_confirm");
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void failedDownloadStopsWithoutOfferingTheInstall() {
        sdk.launchAndAccept();
        sdk.click(open("2", "2"), "eltator_tv_confirm");
        DialogFragment progress = sdk.awaitDialog("downLoadDialog");
        ServiceController<TwDownLoadService> service = Robolectric.buildService(TwDownLoadService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        DownloadManager dm = (DownloadManager) sdk.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(downloadId(dm)));
        // Failure after 0.5 MB of 2 MB: the percent still reads 25%, the service stops itself, and
        // no confirm button is offered.
        request.setStatus(DownloadManager.STATUS_FAILED);
        request.setTotalSize(2 * MB);
        request.setBytesSoFar(MB / 2);
        sdk.advance(500);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals("25%", text(progress, "eltator_tv_percent"));
        assertEquals(View.GONE, sdk.view(progress, "eltator_tv_confirm").getVisibility());
    }

    @Test
    public void browserUpdateOpensThePageAndOnlyAnOptionalPromptCloses() {
        sdk.launchAndAccept();
        // Update type 1, download type 1: an optional update through the browser, so the close
        // icon is visible.
        DialogFragment optional = open("1", "1");
        assertEquals(View.VISIBLE, sdk.view(optional, "eltator_iv_close_dia").getVisibility());
        sdk.click(optional, "eltator_tv_confirm");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(apkUrl(), browser.getDataString());
        // A tipsDialog follows the browser start, and the optional prompt must no longer be
        // showing.
        sdk.awaitDialog("tipsDialog");
        assertFalse(optional.getDialog() != null && optional.getDialog().isShowing());

        // Forced update through the browser: confirm opens the same URL, but the prompt stays up.
        DialogFragment forced = open("3", "1");
        sdk.click(forced, "eltator_tv_confirm");
        assertEquals(apkUrl(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(forced.getDialog().isShowing());
    }

    @Test
    public void closeButtonDismissesAnOptionalPromptWithoutDownloading() {
        sdk.launchAndAccept();
        DialogFragment optional = open("1", "2");
        // Closing an optional prompt must dismiss it without starting any service.
        sdk.click(optional, "eltator_iv_close_dia");
        assertFalse(optional.getDialog() != null && optional.getDialog().isShowing());
        // Nothing was started, so getNextStartedService gives null.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** Opens the prompt with its arguments, as an update announcement would. */
    private DialogFragment open(String updateType, String downloadType) {
        Bundle args = new Bundle();
        args.putString(VersionUpdateDialog.UPDATETIP, "发现新版本，请更新");
        args.putString(VersionUpdateDialog.VERSIONNAME, "5.0.3");
        args.putString(VersionUpdateDialog.UPDATETYPE, updateType);
        args.putString(VersionUpdateDialog.DOWNLOADTYPE, downloadType);
        args.putString(VersionUpdateDialog.DOWNLOADPATH, apkUrl());
        VersionUpdateDialog dialog = new VersionUpdateDialog();
        dialog.setArguments(args);
        // The tag carries both types, so two prompts opened in one test, as in the browser test,
        // are found separately.
        dialog.show(sdk.activity.getFragmentManager(), "versionUpdateDialog" + updateType + downloadType);
        // Returns only once the dialog exists and is showing; awaitDialog fails after its 10 s
        // limit.
        return sdk.awaitDialog("versionUpdateDialog" + updateType + downloadType);
    }

    private String apkUrl() {
        // The apk path on the local server; every URL assertion compares against this value.
        return sdk.server.url() + "/download/game.apk";
    }

    private String text(DialogFragment dialog, String idName) {
        return ((TextView) sdk.view(dialog, idName)).getText().toString();
    }

    private static long downloadId(DownloadManager dm) {
        // try-with-resources closes the cursor; assertTrue fails the test if no download was
        // enqueued.
        try (Cursor cursor = dm.query(new DownloadManager.Query())) {
            assertTrue(cursor.moveToFirst());
            // COLUMN_ID holds the id that getRequest looks up on the shadow.
            return cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        }
    }
}
