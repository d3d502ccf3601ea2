/*
 * Tests setting a downloaded image as the wallpaper through control.setBGImage. The image is
 * served locally, the call runs on a bridge thread, and the result is read back as the shadow
 * WallpaperManager's system bitmap. Other cases cover a null URL, the storage request under code 1
 * that resumes the download once granted, and refusal. Refusal shows a dialog whose button opens
 * the app settings or, when one is installed, a vendor management app.
 */
package com.lanlevio.fashionemoji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class WallpaperTest extends AppTestBase {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Bitmap wallpaper() {
        return shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    @Test
    public void setsDownloadedImageAsWallpaper() throws Exception {
        grant(STORAGE);
        String url = serve(png(64, 48));
        // callOnBridge also waits for worker threads, so the wallpaper is already set when it
        // returns.
        callOnBridge(() -> control.setBGImage(url));
        assertEquals(64, wallpaper().getWidth());
        assertEquals(48, wallpaper().getHeight());
    }

    @Test
    public void noUrlAsksToCheckNetwork() throws Exception {
        grant(STORAGE);
        // A null URL toasts a network hint and leaves the wallpaper unset.
        callOnBridge(() -> control.setBGImage(null));
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        assertNull(wallpaper());
    }

    @Test
    public void asksForStorageAndGoesOnWhenGranted() throws Exception {
        String url = serve(png(30, 20));
        // Without permissions nothing is downloaded. The request asks for both read and write
        // storage under code 1, and granting resumes the same URL.
        callOnBridge(() -> control.setBGImage(url));
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        assertNull(wallpaper());
        grant(STORAGE);
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idleUntil(() -> wallpaper() != null);
        assertEquals(30, wallpaper().getWidth());
    }

    @Test
    public void refusedStorageOffersSettings() throws Exception {
        // No server is started for this address; the test only follows the refusal path, which
        // never downloads.
        callOnBridge(() -> control.setBGImage("http://127.0.0.1:9/a.png"));
        refuseAndClickSetNow();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.lanlevio.fashionemoji", settings.getDataString());

        //  装了手机厂商的管理软件时打开它
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.oppo.safe";
        info.activityInfo.name = "com.oppo.safe.Main";
        // Matches the resolve info to a launcher Intent limited to that package, the lookup the
        // app is expected to make before falling back to settings.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.oppo.safe"), info);
        refuseAndClickSetNow();
        assertEquals("com.oppo.safe", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    private void refuseAndClickSetNow() {
        // Denying both permissions brings up the dialog. Clicking its positive button and idling
        // the main looper lets the resulting launch run.
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需设置存储权限才可以继续使用", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
