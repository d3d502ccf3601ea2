/*
 * Starts the system screens that supply a head picture. The constructor opens either the camera,
 * which writes into a fixed external-storage file, or the image picker; cropImage later opens a
 * square crop into another fixed file. Results return to the Activity's onActivityResult under
 * request codes 11 (camera), 13 (picker) and 12 (crop), and the static Uris let that handler find
 * the files. Both launch paths go through startForResult, which posts to the UI thread.
 */
package com.lanlevio.fashionemoji;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

//  获取本地头像：照相(11)或从相册选取(13)，再裁剪(12)，结果在onActivityResult中处理
public class GetLocalHead {

    /**
     * Static so the result handler can read them after the launch. The constructor always resets
     * cropImageUri but resets imageUri only for the camera.
     */
    public static Uri imageUri;//照片
    public static Uri cropImageUri;//裁剪后的图片

    public GetLocalHead(Activity activity, int type) {
        cropImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head_crop.jpg"));
        Intent intent;
        int requestCode;
        // Any type other than 0 opens the picker. Its result carries its own Uri, so imageUri
        // keeps its previous value.
        if (type == 0) {
            imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head_camera.jpg"));
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            requestCode = 11;
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            requestCode = 13;
        }
        startForResult(activity, intent, requestCode);
    }

    //  裁剪图片，正方形
    public static void cropImage(Activity activity, Uri in, Uri out) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(in, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        // With return-data false, the crop result is expected in the EXTRA_OUTPUT file, not in the
        // result Intent.
        intent.putExtra("return-data", false);
        startForResult(activity, intent, 12);
    }

    //  js交互在WebView的线程调用，启动界面要回到主线程
    private static void startForResult(final Activity activity, final Intent intent, final int requestCode) {
        // startActivityForResult must run on the main thread. runOnUiThread runs it at once when
        // already there and otherwise queues it, so the launch may happen after this method
        // returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }
}
