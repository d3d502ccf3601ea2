package com.lanlevio.fashionemoji;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.lanlevio.fashionemoji.jianpanfugai.AndroidBug5497Workaround;

import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends Activity {

    /**
     * URL of the image for the next QQ or WeChat share; the share thread reads this field when it
     * runs, not when it is started, so a second share call made before then replaces the URL.
     */
    public String emojiUrl;
    public String lbgImageUrl;
    /**
     * Copied from mObj each time setBGImageFunction runs; the background thread reads it from
     * here.
     */
    public String bgImageUrl;
    /**
     * Keeps the argument of setBGImage across a permission request, so the code-1 permission
     * callback can resume with the same value.
     */
    public String mObj;

    private WebView webView;
    private WebSettings webSettings;

    private String url;
    private IWXAPI api;//微信分享

    private Tencent mTencent;//QQ分享
    private boolean sbg = false;
    private boolean lsbg = false;

    public Handler handlerBG;
    public Handler handlerLBG;

    private static final String wxAppId = "YOUR_WX_APP_ID";//填上自己应用的appId

//  ========PHOTO_PERMISSIONS========================
    private static String[] PHOTO_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,//读取内存权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//设置内存存储权限
            Manifest.permission.CAMERA};//照相权限

//  ========SAVE_PERMISSIONS========================
    public static String [] SAVE_PERMISSIONS =new String [] {
            Manifest.permission.READ_EXTERNAL_STORAGE, //读取内存权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//设置内存存储权限
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS};//加载文件系统

    /**
     * Requested with code 1 by setBGImage; code 1 resumes only if every entry in grantResults is
     * granted.
     */
    public static String [] SAVE_PERMISSIONS1 =new String [] {
            Manifest.permission.READ_EXTERNAL_STORAGE, //读取内存权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE};//设置内存存储权限

    public static String [] SAVE_PERMISSIONS2 =new String [] {
            Manifest.permission.READ_EXTERNAL_STORAGE, //读取内存权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//设置内存存储权限
            Manifest.permission.SET_WALLPAPER};//设置壁纸

    private String mPhoneNumber;

    // 缩略图尺寸
    private final int THUMB_SIZE = 100;

    /**
     * Order matters here: the WeChat API and the Tencent instance must exist before any bridge
     * call can share. initView must also run before initEvent, because initEvent loads the url
     * field that initView sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //开启日志加密
        UMConfigure.setEncryptEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AndroidBug5497Workaround.assistActivity(this);//解决全屏页面小键盘，底部输入框顶起问题
        //通过WXAPIFactory工厂获取IWXApI的示例
        api = WXAPIFactory.createWXAPI(MainActivity.this, wxAppId, true);
        //将应用的appId注册到微信
        api.registerApp(wxAppId);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
//      判断系统版本号
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        //      5.0及以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clearing the translucent flag, laying the content out full screen and making the
            // status bar transparent together draw the page under the status bar.
            Window window = this.getWindow();
            //清除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //需要设置这个flag contentView才能延伸到状态栏
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            //状态栏覆盖在contentView上面，设置透明使contentView的背景透出来。
            window.setStatusBarColor(Color.TRANSPARENT);


        }
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking; each onResume call is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    //  初始化webview
    private void initView() {
        webView = findViewById(R.id.webview);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置允许执行js代码
        webSettings.setAllowFileAccess(true);//允许访问文件
        // Both setters were added in API 16, which is why they are guarded by JELLY_BEAN checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Log.e("Build.VERSION.SDK_INT", Build.VERSION.SDK_INT + "");
            webSettings.setAllowFileAccessFromFileURLs(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowContentAccess(true);//是否允许在WebView中访问内容URL
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);//设置可以使用localStorage
        webView.requestFocus();
        webView.requestFocusFromTouch();
        // A WebChromeClient lets JavaScript dialogs such as alert() appear; without one, WebView
        // drops them.
        webView.setWebChromeClient(new WebChromeClient());
        // Only stored here; initEvent performs the first load.
        url ="file:///android_asset/welcome.html";
    }

    //  监控旋转屏幕
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //  增加事件监听,js交互,点击事件
    private void initEvent() {
        webView.loadUrl(url);
        // Pages call the bridge as control.<method>(...). Only the methods annotated with
        // @JavascriptInterface can be reached from JavaScript, and they run on a WebView
        // background thread, not on the main thread.
        webView.addJavascriptInterface(new JsInteration(), "control");
        webView.setWebViewClient(new WebViewClient() {
            // Returns true in every branch, so WebView never navigates on its own. Asset pages are
            // loaded again explicitly in this view, any other non-null URL goes to an external app
            // through ACTION_VIEW, and a null URL is dropped. If no app can handle the URL, the
            // exception is only printed.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //应用内页面使用WebView加载显示url，其他页面交给系统打开
                if (url != null && url.startsWith("file:///android_asset/")) {
                    view.loadUrl(url);
                } else if (url != null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                //返回true
                return true;
            }

        });
    }

    //    在主界面进行js交互
    public class JsInteration {

        /**
         * Any non-null active NetworkInfo counts as online; whether it is actually connected is
         * not checked.
         */
        @JavascriptInterface
        public synchronized boolean networkInfo() {
            //获取手机的连接服务管理器，这里是连接管理器类
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return (info != null);
        }

        /**
         * Saves obj in mObj so that the code-1 permission callback can resume with it. The return
         * value is sbg as it stands at the moment of return; the wallpaper work runs on a thread
         * that setBGImageFunction starts, so that work has not finished when this returns.
         */
        @JavascriptInterface
        public synchronized boolean setBGImage(String obj) {
            Log.e("bgImage", "set");
            Log.e("bgImage", obj + "");
            mObj = obj;
            int permission1 = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permission2 = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if ((permission1 == PackageManager.PERMISSION_GRANTED) &&(permission2 == PackageManager.PERMISSION_GRANTED)) {
                setBGImageFunction();
            } else {
                ActivityCompat.requestPermissions(MainActivity.this, SAVE_PERMISSIONS1, 1);//申请读取和写的权限
            }
            Log.e("zzzjjj",sbg+"");
            return sbg;
        }

        /**
         * Uses request code 2, which onRequestPermissionsResult maps back to
         * setQQShareEmojiFunction once write permission is granted.
         */
        @JavascriptInterface
        public synchronized void setQQShareEmoji(String obj) {

            emojiUrl = obj;
            Log.e("emojiUrl", emojiUrl + "");
            int permission = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);//申请写的权限
            } else {
                setQQShareEmojiFunction();
            }
        }

        /**
         * Same flow as the QQ share, but with request code 3, which resumes
         * setWeChatShareEmojiFunction.
         */
        @JavascriptInterface
        public synchronized void setWeChatShareEmoji(String obj) {
            emojiUrl = obj;
            Log.e("emojiUrl", emojiUrl + "");
            int permission = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);//申请写的权限
            } else {
                setWeChatShareEmojiFunction();
            }
        }
        /**
         * Requires both camera and write permission. Without them it requests PHOTO_PERMISSIONS
         * with code 4 and returns null at once. Code 4 is not handled in
         * onRequestPermissionsResult, so the page has to call this method again after the user
         * grants the permissions.
         */
        @JavascriptInterface
        public String getCameraLocalHead() {
            int permission1 = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA);
            int permission2 = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if ((permission1 == PackageManager.PERMISSION_GRANTED) && (permission2 == PackageManager.PERMISSION_GRANTED)) {
                Log.e("getCameraLocalHead", "true");
                // Mode 0 starts the camera capture; its result arrives in onActivityResult with
                // code 11 and then code 12.
                new GetLocalHead(MainActivity.this,0);
                // 等待onActivityResult设置getBitmapFlag
                while (true) {
                    if (getBitmapFlag != 0) {
                        // Resetting the flag to 0 and clearing bitmap ensures the next head
                        // request waits for its own result instead of seeing this one. A decoded
                        // crop returns cropImageUri as a string; a failed or cancelled step
                        // returns null.
                        getBitmapFlag = 0;
                        if (bitmap != null) {
                            Log.e("bitmap1", GetLocalHead.cropImageUri+"");
                            bitmap = null;
                            return GetLocalHead.cropImageUri + "";
                        } else {
                            Log.e("bitmapnull", GetLocalHead.cropImageUri+"");
                            return null;
                        }
                    }
                    Log.e("getBitmapFlag", getBitmapFlag + "");
                    try {
                        Thread.sleep(100);//等待时让出CPU
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.e("1","1");
                ActivityCompat.requestPermissions(MainActivity.this, PHOTO_PERMISSIONS, 4);//申请照相的权限
            }
            Log.e("3","3");
            return null;
            }

        /**
         * Gallery variant using mode 1, which produces result code 13 and then code 12. Its
         * permission request uses code 5, which is not resumed, and returns null. This loop sleeps
         * before it checks the flag, so every call waits at least 100 ms.
         */
        @JavascriptInterface
        public String getPhotoLocalHead(){
                Log.e("getPhotoLocalHead", "true");
                int permission2 = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission2 == PackageManager.PERMISSION_GRANTED) {
                    new GetLocalHead(MainActivity.this,1);
                    Log.e("bitmap", String.valueOf(bitmap));
                    // 等待onActivityResult设置getBitmapFlag
                    while (true) {
                        Log.e("getBitmapFlag", getBitmapFlag + "");
                        try {
                            Thread.sleep(100);//等待时让出CPU
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (getBitmapFlag != 0) {
                            getBitmapFlag = 0;
                            if (bitmap != null) {
                                Log.e("bitmap1", GetLocalHead.cropImageUri+"");
                                bitmap = null;
                                return GetLocalHead.cropImageUri + "";
                            } else {
                                Log.e("bitmapnull", GetLocalHead.cropImageUri+"");
                                return null;
                            }
                        }
                    }
                }else {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);//申请写的权限
                }
            return null;
            }
            /**
             * Returns 0 when READ_PHONE_STATE is already granted. Otherwise it returns 1 after
             * requesting the permission with code 6, which is not resumed, so the page asks again
             * before it calls getAndroidImsi.
             */
            @JavascriptInterface
            public int getAndroidImsiPermission () {
                int j = 1;
                int permission = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 6);//申请读取imsi的权限
                } else {
                       j = 0;
                }
                return j;
            }
            /**
             * Makes no permission check of its own: call it only after getAndroidImsiPermission
             * has returned 0, because getSubscriberId throws SecurityException without
             * READ_PHONE_STATE. It returns null when no subscriber ID is available.
             */
            @JavascriptInterface
            public String getAndroidImsi () {
                TelephonyManager tm = (TelephonyManager) MainActivity.this.getSystemService(TELEPHONY_SERVICE); //Context.TELEPHONY_SERVICE

                /*获取IMSI号*/
                String android_imsi = tm.getSubscriberId();
                Log.e("android_imsi", android_imsi + "");
                return android_imsi;
            }
        }

    /**
     * Reached either from setBGImage on the bridge thread or from the code-1 permission callback
     * on the main thread. SetBGImageTaskFromUrl is constructed on a new thread, so whatever work
     * its constructor does runs off the calling thread.
     */
    private void setBGImageFunction() {
        bgImageUrl = mObj;
        if (bgImageUrl == null) {
            Toast.makeText(MainActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    new SetBGImageTaskFromUrl(MainActivity.this, bgImageUrl);
                }
            });
            thread.start();
        }
    }

    /**
     * On a new thread, SetEmojiTaskFromUrl fetches the emoji and gives its local path. That path
     * goes to QQ as imageLocalUrl together with the fixed req_type 5. A null path ends in
     * shareFailed, which shows its toast on the main thread.
     */
    private void setQQShareEmojiFunction() {
        if (emojiUrl == null) {
            Toast.makeText(MainActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    SetEmojiTaskFromUrl setQQEmojiTaskFromUrl = new SetEmojiTaskFromUrl(MainActivity.this, emojiUrl);
                    String emojiLocalUrl= setQQEmojiTaskFromUrl.getEmojiLocalFilePath();
                    Log.e("emojiUrl", emojiLocalUrl + "");
                    if (emojiLocalUrl == null) {//下载失败
                        shareFailed();
                        return;
                    }
                    // QQ reports the share outcome through this listener; see the default branch
                    // of onActivityResult.
                    ShareListener myListener = new ShareListener();
                    Bundle params = new Bundle();
                    params.putInt("req_type", 5);
                    params.putString("imageLocalUrl", emojiLocalUrl);
                    Log.e("params", params + "");
                    mTencent.shareToQQ(MainActivity.this, params, myListener);
                }
            });
            thread.start();
        }
    }

    /**
     * Decoding the fetched file both confirms that it is an image and gives its size, which
     * decides whether the image is sent as raw file bytes or rescaled first.
     */
    private void setWeChatShareEmojiFunction() {
        if (emojiUrl == null) {
            Toast.makeText(MainActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                SetEmojiTaskFromUrl setWXEmojiTaskFromUrl = new SetEmojiTaskFromUrl(MainActivity.this, emojiUrl);
                    Bitmap bmp = BitmapFactory.decodeFile(setWXEmojiTaskFromUrl.getEmojiLocalFilePath());
                    if (bmp == null) {//下载失败或不是图片
                        shareFailed();
                        return;
                    }
                    Log.e("width===",bmp.getWidth()+"");
                    Log.e("height==",bmp.getHeight() + "");
                    WXEmojiObject wxEmojiObject;
                // An image no larger than 600×600 is sent as its raw file bytes. A larger one is
                // scaled to a third on each side and re-encoded; for example, 900×600 has a width
                // over 600, so it becomes 300×200.
                if (bmp.getHeight() <= 600 && bmp.getWidth() <= 600) {
                    wxEmojiObject = new WXEmojiObject(CommonFunction.File2byte(setWXEmojiTaskFromUrl.getEmojiLocalFilePath()));
                } else {
                    wxEmojiObject = new WXEmojiObject(CommonFunction.Bitmap2Bytes(Bitmap.createScaledBitmap(bmp, bmp.getWidth()/3, bmp.getHeight()/3, true)));
                } WXMediaMessage msg = new WXMediaMessage();
                  msg.mediaObject = wxEmojiObject;

                // 设置缩略图
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                bmp.recycle();
        msg.thumbData = CommonFunction.Bitmap2Bytes(thumbBmp);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp keeps each transaction string distinct between calls made in different
        // milliseconds.
        req.transaction = "Emoji" + String.valueOf(System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
        req.message = msg;
        // WXSceneSession sends the emoji to a chat conversation rather than to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        // 调用api接口，发送数据到微信
        boolean sendResult = api.sendReq(req);
        Log.e("微信分享结果", sendResult + "");
    }
    });
        thread.start();


}
        }

    //  在工作线程里分享失败时，回到主线程提示
    private void shareFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows success and failure toasts for QQ shares; a cancelled share shows nothing.
     */
    public class ShareListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            Toast.makeText(MainActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(MainActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        }
    }

    private void getCameraLocalHeadFunction() {

    }
    /**
     * Drives the head-image flow. Codes 11 (camera) and 13 (gallery) pass the image on to
     * GetLocalHead.cropImage instead of finishing, and code 12 (crop) decodes cropImageUri into
     * bitmap. Every branch that leads to no further result sets getBitmapFlag to 1, which releases
     * the polling bridge call. All other codes are forwarded to the Tencent SDK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 11:
                if (resultCode == RESULT_OK) {//照相完成
                    if (GetLocalHead.imageUri != null) {
                        GetLocalHead.cropImage(this, GetLocalHead.imageUri, GetLocalHead.cropImageUri);
                        Log.e("getcaijian", "true");
                    } else {
                        getBitmapFlag = 1;
                        Toast.makeText(this, "没有得到图片", Toast.LENGTH_SHORT).show();
                    }
                } else if (resultCode == RESULT_CANCELED) {//取消照相
                    getBitmapFlag = 1;
                    Toast.makeText(this, "取消拍照", Toast.LENGTH_SHORT).show();
                } else {//照相失败
                    getBitmapFlag = 1;
                    Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case 12:
                if (resultCode == RESULT_OK) {
                    // The try-with-resources closes the stream. If decodeStream fails, bitmap
                    // stays null and the bridge returns null.
                    try (InputStream in = getContentResolver().openInputStream(GetLocalHead.cropImageUri)) {
                        Log.e("getcaijian", "true");
                        bitmap = BitmapFactory.decodeStream(in);//将Uri转换成Bitmap
                    } catch (IOException e) {
                        Toast.makeText(this, "裁剪失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                // Set on every crop outcome, including cancel. bitmap is written before this
                // volatile flag, so the polling thread, which reads the flag first, sees the new
                // bitmap.
                getBitmapFlag = 1;
                break;
            case 13:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        GetLocalHead.cropImage(this, uri, GetLocalHead.cropImageUri);
                        Log.e("getcaijian", "true");
                    } else {
                        getBitmapFlag = 1;
                        Toast.makeText(this, "没有得到相册图片", Toast.LENGTH_SHORT).show();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    getBitmapFlag = 1;
                    Toast.makeText(this, "从相册选择取消", Toast.LENGTH_SHORT).show();
                } else {
                    getBitmapFlag = 1;
                    Toast.makeText(this, "从相册选取失败", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
//                回调响应QQ分享
                ShareListener myListener = new ShareListener();
                Tencent.onActivityResultData(requestCode, resultCode, data, myListener);
        }
    }

    /**
     * 0 means a head request is waiting and 1 means a result is ready. It is volatile because the
     * main thread writes it while a bridge thread polls it.
     */
    private volatile int getBitmapFlag=0;
    /**
     * The bridge uses only whether this is null; it returns the crop URI, not the pixels.
     */
    private Bitmap bitmap;


    /**
     * The exit dialog's confirm button finishes the activity; cancel only closes the dialog.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * On the four top-level pages, Back opens an exit confirmation instead of navigating. With no
     * history on other pages, Back falls through to the default handling, which finishes the
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && (webView.getUrl().equals("file:///android_asset/wallpaper.html") || webView.getUrl().equals("file:///android_asset/expression.html") || webView.getUrl().equals("file:///android_asset/game.html") || webView.getUrl().equals("file:///android_asset/phonepopups.html"))) {
            AlertDialog.Builder isExit = new AlertDialog.Builder(this);
            isExit.setTitle("消息提醒");
            isExit.setMessage("确定要退出吗");
            isExit.setPositiveButton("确定", listener);
            isExit.setNegativeButton("取消", listener);
            isExit.show();
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            Log.e("webView_url", webView.getUrl() + "");

            // set.html and the three step pages go to a fixed parent page. The loadUrl call adds a
            // new history entry instead of popping one, while every other page uses goBack.
            if (webView.getUrl().equals("file:///android_asset/set.html")) {
                webView.loadUrl("file:///android_asset/wallpaper.html");
            } else if (webView.getUrl().equals("file:///android_asset/stepone.html") || webView.getUrl().equals("file:///android_asset/steptwo.html") || webView.getUrl().equals("file:///android_asset/stepthree.html")) {
                webView.loadUrl("file:///android_asset/set.html");
            } else {
                webView.goBack();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

//    申请权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("hh", "hh");
        // The confirm button opens a settings screen for granting the permission; the later button
        // only logs.
        DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Log.e("点击", "马上设置");
                        getAppDetailSettingIntent(MainActivity.this);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        Log.e("点击", "稍后设置");
                        break;
                    default:
                        break;
                }
            }
        };
        // Only codes 1 to 3 are resumed here. When permission is denied, a false
        // shouldShowRequestPermissionRationale right after asking means the user chose not to be
        // asked again, so a dialog points to settings; otherwise only a toast is shown.
        if (requestCode == 1) {
            Log.e("hh", "hh1");
            if (verifyPermissions(grantResults)) {
                setBGImageFunction();
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Log.e("没有长期禁止", "");
                    AlertDialog.Builder isExit = new AlertDialog.Builder(this);
                    isExit.setTitle("提示");
                    isExit.setMessage("需设置存储权限才可以继续使用");
                    isExit.setPositiveButton("马上设置", listener1);
                    isExit.setNegativeButton("稍后设置", listener1);
                    isExit.show();
                } else {
                    Toast.makeText(MainActivity.this, "权限不允许无法设置", Toast.LENGTH_SHORT).show();
                }

            }
        }else if (requestCode == 2) {
            if (verifyPermissions(grantResults)) {
                setQQShareEmojiFunction();
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Log.e("没有长期禁止", "");
                    AlertDialog.Builder isExit = new AlertDialog.Builder(this);
                    isExit.setTitle("提示");
                    isExit.setMessage("需设置存储权限才可以继续使用");
                    isExit.setPositiveButton("马上设置", listener1);
                    isExit.setNegativeButton("稍后设置", listener1);
                    isExit.show();
                } else {
                    Toast.makeText(MainActivity.this, "权限不允许导致无法分享", Toast.LENGTH_SHORT).show();
                }

            }
            }else if (requestCode == 3) {
            if (verifyPermissions(grantResults)) {
                setWeChatShareEmojiFunction();
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Log.e("没有长期禁止", "");
                    AlertDialog.Builder isExit = new AlertDialog.Builder(this);
                    isExit.setTitle("提示");
                    isExit.setMessage("需设置存储权限才可以继续使用");
                    isExit.setPositiveButton("马上设置", listener1);
                    isExit.setNegativeButton("稍后设置", listener1);
                    isExit.show();
                } else {
                    Toast.makeText(MainActivity.this, "权限不允许导致无法分享", Toast.LENGTH_SHORT).show();
                }
            }
        }
        }
    /**
     * Returns true only if every result is granted; for example, {GRANTED, DENIED} returns false.
     * An empty array, which Android gives when the request was interrupted, returns true.
     */
    private boolean verifyPermissions (int[]grantResults){
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * First tries the launch intents of two vendor security-manager packages. If neither is
     * installed, it opens the system app-details screen for this package.
     */
    private void getAppDetailSettingIntent (Context context){
        Intent appIntent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");//vivo管理软件
        Log.e("appIntent",appIntent+"");
        if (appIntent != null){
            context.startActivity(appIntent);
        }else {
            appIntent = context.getPackageManager().getLaunchIntentForPackage("com.oppo.safe");//OPPO管理软件
            Log.e("appIntent",appIntent+"");
            if (appIntent != null){
                context.startActivity(appIntent);
            }else {
                Intent intent = new Intent();
                // NEW_TASK lets startActivity work even when the context passed in is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The APPLICATION_DETAILS_SETTINGS action needs API 9 or later. On API 8 and
                // earlier, the InstalledAppDetails class with a package-name extra is used
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                }
                context.startActivity(intent);
            }

        }
    }
}
