/*
 * Stand-in for the Aliyun push SDK's push service (not served by any registry). It keeps the
 * channel state and a device id in the app's preferences and delivers no messages. Like the
 * service, every call answers onFailed until register() has run.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CloudPushService {
    private SharedPreferences prefs;

    public void register(Context context, CommonCallback callback) {
        prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        if (!prefs.contains("device_id")) {
            prefs.edit().putString("device_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        callback.onSuccess(getDeviceId());
    }

    public String getDeviceId() {
        return prefs == null ? null : prefs.getString("device_id", null);
    }

    public void checkPushChannelStatus(CommonCallback callback) {
        if (registered(callback)) callback.onSuccess(prefs.getBoolean("channel_on", true) ? "on" : "off");
    }

    public void turnOnPushChannel(CommonCallback callback) {
        setChannel(true, callback);
    }

    public void turnOffPushChannel(CommonCallback callback) {
        setChannel(false, callback);
    }

    private void setChannel(boolean on, CommonCallback callback) {
        if (!registered(callback)) return;
        prefs.edit().putBoolean("channel_on", on).apply();
        callback.onSuccess(on ? "on" : "off");
    }

    private boolean registered(CommonCallback callback) {
        if (prefs == null) callback.onFailed("NOT_REGISTERED", "push service is not registered");
        return prefs != null;
    }
}
