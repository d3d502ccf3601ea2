/*
 * Keeps the page above the soft keyboard. assistActivity hooks a global-layout listener on the
 * first child of the content frame. Whenever the bottom of the visible window changes, the
 * listener sets that child's height to either the visible height or the root view's height and
 * requests a new layout. Call it after the content view is set, because it reads getChildAt(0) at
 * once.
 */
package com.lanlevio.fashionemoji.jianpanfugai;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

//  全屏页面弹出小键盘时，页面缩到可见部分，底部输入框随之顶起
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        final View childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at 0, so the first layout pass always resizes.
            private int usableHeightPrevious;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                childOfContent.getWindowVisibleDisplayFrame(r);
                int usableHeightNow = r.bottom;//可见部分的高度（内容延伸到状态栏，从顶部算起）
                if (usableHeightNow != usableHeightPrevious) {
                    int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
                    ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
                    // The keyboard counts as shown when more than a quarter of the root height is
                    // hidden. With a 1920 root, a visible bottom of 1000 hides 920, which is over
                    // 480, so the height becomes 1000; a bottom of 1800 hides only 120 and
                    // restores 1920.
                    if (usableHeightSansKeyboard - usableHeightNow > usableHeightSansKeyboard / 4) {
                        params.height = usableHeightNow;//小键盘弹出
                    } else {
                        params.height = usableHeightSansKeyboard;//小键盘收起
                    }
                    childOfContent.requestLayout();
                    usableHeightPrevious = usableHeightNow;
                }
            }
        });
    }
}
