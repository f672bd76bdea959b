/*
 * Intent action strings shared across the code: an OTA upgrade service action, the platform USB
 * state broadcast and a screen saver action.
 */
package com.zenlerel.core.data;

/**
 * 消息类型
 * ACTION_SCREEN_SAVERS
 * 屏保开启消息
 *
 */
public interface IntentAction {

    public static final String ACTION_OTA_UPGRADE_SERVICE = "com.zenlerel.OTA_UPGRADE_SERVICE";

    public static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";

    public static final String ACTION_SCREEN_SAVERS = "com.os.setting.SCREEN_SAVERS";
}
