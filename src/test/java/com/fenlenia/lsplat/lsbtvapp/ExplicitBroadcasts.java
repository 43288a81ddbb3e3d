package com.fenlenia.lsplat.lsbtvapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part in a broadcast, as a phone does it: a broadcast that names its receiver (an intent with a
 * component) reaches that receiver alone, once. Robolectric registers the manifest's receivers as it would
 * receivers registered at run time and hands every broadcast to each whose filter matches its action, the
 * named one or not. Robolectric uses this shadow of the contexts through robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ExplicitBroadcasts extends ShadowContextImpl {

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        sendBroadcast(intent, null);
    }

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent, String permission) {
        if (intent.getComponent() == null) {
            super.sendBroadcast(intent, permission);
            return;
        }
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.broadcastReceiver.getClass().getName().equals(intent.getComponent().getClassName())) {
                Handler handler = registered.scheduler != null ? registered.scheduler : new Handler(Looper.getMainLooper());
                handler.post(() -> registered.broadcastReceiver.onReceive(registered.context, new Intent(intent)));
            }
        }
    }
}
