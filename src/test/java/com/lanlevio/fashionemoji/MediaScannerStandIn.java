/*
 * 替身（stand-in）：手机的媒体扫描（MediaStore 的 "media" 提供者），Robolectric 里没有。
 * targetSdk 28 的应用启动带 file:// EXTRA_OUTPUT 的拍照界面时，系统先请它扫描该文件，用它给的地址；
 * 这里不建媒体库，给回的就是所扫描文件本身的地址。
 */
package com.lanlevio.fashionemoji;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * Registered by AppTestBase under the MediaStore authority. Only call does any work; the other
 * provider operations return null or 0.
 */
public class MediaScannerStandIn extends ContentProvider {

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        // Answers every method with a file Uri for the path in arg, placed under EXTRA_STREAM, so
        // the scanned path comes back unchanged. A null arg makes new File throw.
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public boolean onCreate() {
        // Returning true marks the provider as loaded; it has no state to set up.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
