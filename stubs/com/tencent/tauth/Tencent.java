/*
 * 替身（stand-in）：QQ 互联 SDK 的 com.tencent.tauth.Tencent 不在任何可用的仓库里，本机也没有 QQ。
 * 只有 MainActivity 用到的成员：分享像 Android 应用那样交给 QQ（带参数启动 QQ 的界面等结果），
 * 结果只来自被启动的界面。
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Here shareToQQ only launches QQ's send screen for a result, which onActivityResultData turns
 * into one listener call; createInstance ignores its context.
 */
public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_QQ_SHARE = 10103;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    //  在主线程启动QQ的分享界面，参数和appId放在intent里
    public void shareToQQ(final Activity activity, Bundle params, IUiListener listener) {
        final Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).putExtras(params).putExtra("appid", appId);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
            }
        });
    }

    //  QQ界面返回的结果交给listener，别的请求码返回false
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(resultCode, "QQ分享失败"));
        }
        return true;
    }
}
