/*
 * Shared Robolectric setup for the app tests. startApp launches MainActivity as a launcher would
 * and fetches the object the WebView exposes as control. The helpers call control on a separate
 * thread with its own Looper, as the page's script would, while the test thread keeps running the
 * main looper. bridgeThreads groups those threads so a test can wait for them, and any threads
 * they start, to end. serve runs a local HTTP server for downloads, and stopServer shuts it after
 * each test.
 */
package com.lanlevio.fashionemoji;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

//  测试的共同部分：像启动器那样启动MainActivity，像页面脚本那样从桥的线程调用control
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    MainActivity activity;
    WebView webView;
    MainActivity.JsInteration control;
    final ThreadGroup bridgeThreads = new ThreadGroup("bridge");
    private HttpServer server;

    @Before
    public void startApp() {
        ShadowLog.setCaptureLogsEnabled(false);//等待循环的日志不留在内存里
        // Registered before the activity is built, so any media-provider call made during the
        // tests reaches MediaScannerStandIn.
        Robolectric.setupContentProvider(MediaScannerStandIn.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview);
        // Fetches the object registered with addJavascriptInterface under the name control; the
        // tests call its methods directly.
        control = (MainActivity.JsInteration) shadowOf(webView).getJavascriptInterface("control");
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    //  在127.0.0.1上提供这些字节，返回地址
    String serve(byte[] body) throws IOException {
        // Port 0 lets the system pick a free port. Only the latest server is kept in the field,
        // which is why tests that serve twice call stopServer in between.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every path gets the same body with its exact length, whatever the returned URL
            // names.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/emoji.png";
    }

    /**
     * Encodes an all-black RGB image of the given size, so tests can compare its bytes or its
     * decoded width and height.
     */
    static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    //  在桥的线程（有Looper，像WebView的JavaBridge线程）调用，主线程照常运行
    <T> FutureTask<T> onBridge(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(bridgeThreads, () -> {
            // Gives the thread a Looper, as the WebView bridge thread has one, so bridge code that
            // needs a Looper can run here.
            Looper.prepare();
            task.run();
        }).start();
        return task;
    }

    //  调用并等到桥的线程和它启动的工作线程都结束
    <T> T callOnBridge(Callable<T> call) throws Exception {
        FutureTask<T> task = onBridge(call);
        // Waits until no thread in the group is alive. This also covers worker threads the call
        // started, because a new thread joins the group of the thread that creates it.
        idleUntil(() -> bridgeThreads.activeCount() == 0);
        return task.get();
    }

    //  运行主线程的looper，直到条件成立（最多10秒）
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The main looper must be idled in this loop because bridge code posts work, such as
        // starting activities, to the main thread; the 10 ms sleep lets other threads make
        // progress. After the 10-second deadline one last idle runs, and then the assertion fails.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("等待超时", done.getAsBoolean());
    }
}
