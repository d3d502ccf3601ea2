/*
 * Copies the image at a URL byte for byte into a fixed external-storage file while it is being
 * constructed, blocking the calling thread. getEmojiLocalFilePath then returns that file's path,
 * or null when the download or write failed.
 */
package com.lanlevio.fashionemoji;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

//  下载表情（png或gif，原样保存）到外部存储，在构造它的工作线程中执行
public class SetEmojiTaskFromUrl {

    private String emojiLocalFilePath;

    public SetEmojiTaskFromUrl(MainActivity activity, String url) {
        // The name depends only on whether the URL ends in .gif, ignoring case, so each call
        // overwrites the previous emoji file. A URL with a query after the extension is saved as
        // emoji.png.
        File file = new File(Environment.getExternalStorageDirectory(), url.toLowerCase().endsWith(".gif") ? "emoji.gif" : "emoji.png");
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Set only after the whole body is written. A failure partway through leaves it null
            // even though a partial file may remain.
            emojiLocalFilePath = file.getPath();
        } catch (IOException e) {
            Log.e("emoji", "下载表情失败", e);
        }
    }

    public String getEmojiLocalFilePath() {
        return emojiLocalFilePath;
    }
}
