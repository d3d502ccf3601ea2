/* 替身（stand-in）：QQ 互联 SDK 的回调接口，只有 MainActivity 实现的三个方法。 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
