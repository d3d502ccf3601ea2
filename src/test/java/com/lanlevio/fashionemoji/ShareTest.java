/*
 * Tests sharing a downloaded emoji to QQ and WeChat through control. Each test serves an image
 * from a local server, calls the share method on a bridge thread, and inspects the Intent the SDK
 * starts. installWeChat registers a package carrying the signature the WeChat SDK checks, and
 * sharedToWeChat rebuilds the request from the started Intent. The cases cover QQ result toasts,
 * shrinking large WeChat emoji, per-share permission request codes, and failure toasts for bad
 * data or failed downloads.
 */
package com.lanlevio.fashionemoji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ShareTest extends AppTestBase {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    //  装一个带微信签名的替身微信，SDK检查签名后启动它的界面
    private void installWeChat() throws ClassNotFoundException {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Reads the expected signature from the SDK itself by reflection, so the installed package
        // passes the SDK's check without the value being copied here.
        String signature = ReflectionHelpers.getStaticField(Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE");
        weChat.signatures = new Signature[]{new Signature(signature)};
        shadowOf(activity.getPackageManager()).installPackage(weChat);
    }

    private WXEmojiObject sharedToWeChat() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // fromBundle rebuilds the request from the Intent extras. The test requires a non-empty
        // thumbnail and a WXEmojiObject payload.
        req.fromBundle(intent.getExtras());
        assertTrue(req.message.thumbData.length > 0);
        return (WXEmojiObject) req.message.mediaObject;
    }

    @Test
    public void qqGetsDownloadedEmojiAndAnswerIsToasted() throws Exception {
        grant(WRITE);
        byte[] emoji = png(40, 40);
        String url = serve(emoji);
        callOnBridge(() -> {
            control.setQQShareEmoji(url);
            return null;
        });
        IntentForResult qq = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Tencent.QQ_PACKAGE, qq.intent.getPackage());
        // The test pins req_type to 5 and requires the file at imageLocalUrl to match the served
        // bytes exactly.
        assertEquals(5, qq.intent.getIntExtra("req_type", 0));
        assertArrayEquals(emoji, Files.readAllBytes(Paths.get(qq.intent.getStringExtra("imageLocalUrl"))));
        // RESULT_OK with an Intent must be toasted as success, and RESULT_FIRST_USER with no data
        // as failure.
        shadowOf(activity).callOnActivityResult(qq.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).callOnActivityResult(qq.requestCode, Activity.RESULT_FIRST_USER, null);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatGetsEmojiBytesOrAThirdOfALargeOne() throws Exception {
        grant(WRITE);
        installWeChat();
        // A 600x300 image's bytes must go out unchanged, while a 900x300 one must arrive shrunk to
        // a third, 300 pixels wide.
        byte[] small = png(600, 300);
        String smallUrl = serve(small);
        callOnBridge(() -> {
            control.setWeChatShareEmoji(smallUrl);
            return null;
        });
        assertArrayEquals(small, sharedToWeChat().emojiData);
        // Stops the first server, because serve keeps only one server in its field.
        stopServer();
        String largeUrl = serve(png(900, 300));
        callOnBridge(() -> {
            control.setWeChatShareEmoji(largeUrl);
            return null;
        });
        byte[] scaled = sharedToWeChat().emojiData;
        assertEquals(300, BitmapFactory.decodeByteArray(scaled, 0, scaled.length).getWidth());
    }

    @Test
    public void withoutStorageEachAsksThenSharesWhenGranted() throws Exception {
        installWeChat();
        String url = serve(png(40, 40));
        callOnBridge(() -> {
            control.setQQShareEmoji(url);
            return null;
        });
        // Without storage permission, QQ asks under code 2 and WeChat under code 3, so each grant
        // resumes only the share that asked.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        callOnBridge(() -> {
            control.setWeChatShareEmoji(url);
            return null;
        });
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).clearNextStartedActivities();//请求权限的界面
        grant(WRITE);
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // The permission results are delivered by hand. Each must resume its own share: QQ as a
        // start for result with the QQ package, WeChat as a plain start.
        activity.onRequestPermissionsResult(2, new String[]{WRITE}, granted);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(Tencent.QQ_PACKAGE, shadowOf(activity).getNextStartedActivity().getPackage());
        activity.onRequestPermissionsResult(3, new String[]{WRITE}, granted);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        sharedToWeChat();

        callOnBridge(() -> {
            // A null URL is treated as no network.
            control.setQQShareEmoji(null);
            return null;
        });
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nonImageOrFailedDownloadIsToastedAsFailure() throws Exception {
        // Otherwise Robolectric decodes any bytes into a bitmap, and the non-image body would not
        // fail.
        ShadowBitmapFactory.setAllowInvalidImageData(false);//像手机那样，不是图片就解码不出
        grant(WRITE);
        String url = serve("不是图片".getBytes(StandardCharsets.UTF_8));
        callOnBridge(() -> {
            control.setWeChatShareEmoji(url);
            return null;
        });
        // The second share reuses the URL after the server has stopped, so its download fails.
        // Both shares must toast failure, one toast each.
        stopServer();
        callOnBridge(() -> {
            control.setQQShareEmoji(url);
            return null;
        });
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }
}
