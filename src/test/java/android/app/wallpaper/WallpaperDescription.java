/*
 * 替身（stand-in），只为测试宿主：Robolectric 4.18.1 的 ShadowWallpaperManager 在方法签名里引用这个
 * SDK 36 才有的类，在 SDK 35 上加载 WallpaperManager 会 NoClassDefFoundError。有了这个空类型签名才能解析。
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
