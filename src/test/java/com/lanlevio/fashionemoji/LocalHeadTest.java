/*
 * Tests the head-picture flow driven from the bridge thread. The control call blocks while the app
 * opens the camera (code 11) or the picker (code 13) and then the crop screen (code 12), and the
 * test plays each screen by delivering onActivityResult. The call is expected to return the
 * cropped file's Uri as a string. It should return null when the camera is cancelled, and null
 * plus a permission request under code 5 when storage is missing.
 */
package com.lanlevio.fashionemoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.FutureTask;

public class LocalHeadTest extends AppTestBase {

    //  等到应用启动了下一个界面（照相、相册、裁剪），取出它
    private IntentForResult started(String action, int requestCode) throws InterruptedException {
        // Idles the main looper, because the launch is posted there from the bridge thread.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    //  像裁剪应用那样把图片写到EXTRA_OUTPUT并返回成功，桥的调用返回这个地址
    private void cropAndExpect(Uri picture, FutureTask<String> call) throws Exception {
        // The crop input must be the camera's output file or the picked content Uri.
        IntentForResult crop = started("com.android.camera.action.CROP", 12);
        assertEquals(picture, crop.intent.getData());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a real 50x50 PNG to the crop output path before reporting RESULT_OK, as a crop
        // app would.
        Files.write(Paths.get(out.getPath()), png(50, 50));
        shadowOf(activity).callOnActivityResult(12, Activity.RESULT_OK, null);
        idleUntil(call::isDone);
        assertEquals(out.toString(), call.get());
    }

    @Test
    public void cameraThenCropReturnsCroppedPicture() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FutureTask<String> call = onBridge(control::getCameraLocalHead);
        Uri photo = started(MediaStore.ACTION_IMAGE_CAPTURE, 11).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(photo);
        // The camera result carries no data, so the app must crop the file it passed as
        // EXTRA_OUTPUT.
        shadowOf(activity).callOnActivityResult(11, Activity.RESULT_OK, null);
        cropAndExpect(photo, call);
    }

    @Test
    public void albumPickThenCropReturnsCroppedPicture() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FutureTask<String> call = onBridge(control::getPhotoLocalHead);
        started(Intent.ACTION_PICK, 13);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).callOnActivityResult(13, Activity.RESULT_OK, new Intent().setData(picture));
        cropAndExpect(picture, call);
    }

    @Test
    public void cancelledCameraReturnsNull() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FutureTask<String> call = onBridge(control::getCameraLocalHead);
        started(MediaStore.ACTION_IMAGE_CAPTURE, 11);
        ShadowLog.setCaptureLogsEnabled(true);
        // The bridge call waits while the camera is open. Allowing at most 20 getBitmapFlag log
        // lines in one second checks that this wait does not spin.
        Thread.sleep(1000);//等照相时桥的线程不空转
        assertTrue(ShadowLog.getLogsForTag("getBitmapFlag").size() <= 20);
        shadowOf(activity).callOnActivityResult(11, Activity.RESULT_CANCELED, null);
        idleUntil(call::isDone);
        assertNull(call.get());
        assertEquals("取消拍照", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumWithoutStorageAsksWithItsOwnCode() throws Exception {
        // With no permission granted, the call ends at once with null and a request under code 5.
        assertNull(callOnBridge(control::getPhotoLocalHead));
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
