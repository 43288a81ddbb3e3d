/*
 * Wraps the base IotReceiver so two checks run before its handling. When Android16kbUtils reports
 * 16 KB support, Iot.loginError is called on every broadcast, and the init action is dropped. If
 * Iot has no application context yet, the receiver's context is written into Iot's private field
 * by reflection before the base onReceive runs.
 */
package com.fenlenia.lsplat.iot;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenlenia.lsplat.work.Android16kbUtils;

import java.lang.reflect.Field;

public class MyIotReceiver extends IotReceiver {

    private static final String INIT_ACTION = "com.hs.app.base.lib.action.SEND_INIT";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the init action stops here; other actions continue to the base receiver even when
        // 16 KB support is reported.
        if (Android16kbUtils.is16KBSupported()){
            Iot.getInstance().loginError();
            if (TextUtils.equals(INIT_ACTION,action)){
                return;
            }
        }
        // The context is set only when none is stored, so the first broadcast's context stays in
        // place.
        if (Iot.getInstance().getApplicationContext() == null) {
            setIotContext(context);
        }
        super.onReceive(context, intent);
    }

    private void setIotContext(Context context) {
        try {
            // Set Iot's private applicationContext field through reflection
            Field field = Iot.getInstance().getClass().getDeclaredField("applicationContext");
            field.setAccessible(true);
            // The receiver's context is stored as given, not its getApplicationContext(). A
            // failure is only printed, and super.onReceive still runs.
            field.set(Iot.getInstance(), context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
