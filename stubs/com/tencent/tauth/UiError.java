/* 替身（stand-in）：QQ 互联 SDK 的错误信息，只有错误码和错误消息。 */
package com.tencent.tauth;

/**
 * Carries only a code and a message, without the detail field of the SDK's UiError.
 */
public class UiError {

    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
