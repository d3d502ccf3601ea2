/*
 * Downloads the image at the URL and passes the stream straight to WallpaperManager, all inside
 * the constructor. This blocks the calling thread, and a failed download or set is only logged.
 */
package com.lanlevio.fashionemoji;

import android.app.WallpaperManager;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

//  下载图片并设置为手机壁纸，在构造它的工作线程中执行
public class SetBGImageTaskFromUrl {

    public SetBGImageTaskFromUrl(Context context, String url) {
        try (InputStream in = new URL(url).openStream()) {
            WallpaperManager.getInstance(context).setStream(in);
        } catch (IOException e) {
            Log.e("setBGImage", "设置壁纸失败", e);
        }
    }
}
