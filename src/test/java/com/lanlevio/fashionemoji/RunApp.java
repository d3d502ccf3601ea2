/*
 * Runs the app in Robolectric as a manual tool, not as a check. It starts MainActivity and prints
 * the loaded page. If the call system property names a control method, it grants every permission
 * the manifest requests, invokes that method from a bridge thread with at most one String
 * argument, and prints the return value, latest toast, dialog message, started activities and
 * wallpaper size. Log output goes to standard output with consecutive duplicates dropped.
 */
package com.lanlevio.fashionemoji;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;

//  宿主：像启动器那样在Robolectric中启动MainActivity（mvn -q test -Dtest=RunApp），
//  -Dcall=方法名[:参数] 再像页面脚本那样从桥的线程调用control，打印结果
public class RunApp extends AppTestBase {

    @Override
    public void startApp() {
        // Set before super.startApp, so log lines from the activity's startup are printed as well.
        ShadowLog.stream = new PrintStream(System.out, true) {
            private String last;

            @Override
            public void println(String line) {//等待循环里重复的日志只打印一次
                // Only consecutive repeats are dropped. A different line replaces last, so lines
                // that alternate all print.
                if (!line.equals(last)) {
                    super.println(last = line);
                }
            }
        };
        super.startApp();
    }

    @Test
    public void run() throws Exception {
        System.out.println("页面: " + shadowOf(webView).getLastLoadedUrl());
        String call = System.getProperty("call");
        if (call == null || call.isEmpty()) {
            return;
        }
        grant(activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Splitting at the first colon only keeps later colons in the argument: a:b:c gives method
        // a with argument b:c.
        String[] nameAndArg = call.split(":", 2);
        Object[] args = new Object[nameAndArg.length - 1];
        System.arraycopy(nameAndArg, 1, args, 0, args.length);
        // With an argument the method is looked up with one String parameter, otherwise with none,
        // so overloads taking other types are not found.
        Method method = MainActivity.JsInteration.class.getMethod(nameAndArg[0], args.length > 0 ? new Class<?>[]{String.class} : new Class<?>[0]);
        FutureTask<Object> result = onBridge(() -> method.invoke(control, args));
        try {
            // A call that stays blocked, such as one waiting for a camera result, makes idleUntil
            // fail after 10 seconds. The error is caught so the current state still prints.
            idleUntil(() -> bridgeThreads.activeCount() == 0);
        } catch (AssertionError stillWaiting) {
            //  调用还在等（比如等照相），照样打印
        }
        System.out.println("返回: " + (result.isDone() ? result.get() : "(仍在等待)"));
        System.out.println("提示: " + ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("对话框: " + (dialog == null ? null : shadowOf(dialog).getMessage()));
        // Drains every activity started so far, not just the last one.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("启动: " + intent + " " + intent.getExtras());
        }
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        if (wallpaper != null) {
            System.out.println("壁纸: " + wallpaper.getWidth() + "x" + wallpaper.getHeight());
        }
    }
}
