/*
 * Tests MainActivity around its WebView: the starting page and the bundled asset pages, and which
 * links stay inside the WebView. It also checks how the back key moves through page history or
 * asks to exit, and the control methods for connectivity and for the subscriber ID with its
 * permission. The last test feeds display heights to check that the keyboard resize is installed
 * on the page.
 */
package com.lanlevio.fashionemoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;

public class MainActivityTest extends AppTestBase {

    private static final String ASSET = "file:///android_asset/";

    @Test
    public void startLoadsWelcomePageWithBridge() throws Exception {
        assertEquals(ASSET + "welcome.html", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(control);
        // Opening and closing each asset fails the test if any of these pages is missing from the
        // assets.
        for (String page : new String[]{"welcome", "wallpaper", "set", "stepone", "steptwo", "stepthree", "expression", "game", "phonepopups"}) {
            activity.getAssets().open(page + ".html").close();
        }
    }

    @Test
    public void assetLinksStayInWebViewOthersGoToBrowser() {
        // An asset link returns true and loads in the WebView. Any other URL also returns true but
        // goes out as an ACTION_VIEW intent while the WebView stays on its current page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ASSET + "game.html"));
        assertEquals(ASSET + "game.html", webView.getUrl());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/a"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/a", intent.getDataString());
        assertEquals(ASSET + "game.html", webView.getUrl());
    }

    @Test
    public void backKeyOnTopPageAsksToExit() {
        webView.loadUrl(ASSET + "expression.html");
        // expression.html is treated as a top page: back returns false and shows the exit dialog,
        // and the activity finishes only after the positive button is clicked.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗", shadowOf(dialog).getMessage());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyOnInnerPages() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // History becomes welcome, wallpaper, set, so the first back lands on wallpaper.
        for (String page : new String[]{"welcome", "wallpaper", "set"}) {
            shadowOf(webView).pushEntryToHistory(ASSET + page + ".html");
        }
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(ASSET + "wallpaper.html", webView.getUrl());
        shadowOf(webView).pushEntryToHistory(ASSET + "steptwo.html");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(ASSET + "set.html", webView.getUrl());
        shadowOf(webView).pushEntryToHistory(ASSET + "stepone.html");
        shadowOf(webView).pushEntryToHistory(ASSET + "welcome.html");
        // welcome.html deep in the history acts as an inner page here, and none of these backs may
        // open the exit dialog.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(ASSET + "stepone.html", webView.getUrl());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void networkInfoFollowsConnectivity() {
        // Robolectric starts with an active network, so networkInfo stays true until the active
        // network info is cleared.
        assertTrue(control.networkInfo());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(control.networkInfo());
    }

    @Test
    public void imsiNeedsPhoneStatePermission() {
        // Without READ_PHONE_STATE the method returns 1 and requests that permission under code 6.
        // Once it is granted the method returns 0, and getAndroidImsi returns the subscriber ID
        // set on the TelephonyManager.
        assertEquals(1, control.getAndroidImsiPermission());
        assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        grant(Manifest.permission.READ_PHONE_STATE);
        assertEquals(0, control.getAndroidImsiPermission());
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
        assertEquals("460001234567890", control.getAndroidImsi());
    }

    @Test
    public void pageFollowsSoftKeyboard() {
        View page = webView;//android.R.id.content 的子视图
        int fullHeight = page.getRootView().getHeight();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());//Robolectric里窗口的可见部分就是屏幕
        // Half the screen hidden is more than a quarter, so the page height becomes the visible
        // half and a layout is requested. Restoring the full display height sets the page back to
        // the root height.
        display.setHeight(fullHeight / 2);//小键盘占了下半屏
        page.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(fullHeight / 2, page.getLayoutParams().height);
        assertTrue(page.isLayoutRequested());
        display.setHeight(fullHeight);
        page.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(fullHeight, page.getLayoutParams().height);
    }
}
