/*
 * Converts data to byte arrays for sharing. One method reads a whole file through an 8 KB buffer,
 * and the other encodes a Bitmap as PNG. Both return the bytes gathered in an in-memory stream.
 */
package com.lanlevio.fashionemoji;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

//  分享用的公共方法
public class CommonFunction {

    //  文件转成字节
    public static byte[] File2byte(String filePath) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(filePath)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    //  Bitmap转成png字节
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
