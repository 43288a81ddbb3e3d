package com.fenlenia.lsplat.lsbtvapp.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

/**
 * Turns the started activity between portrait and landscape as the device is turned, from the
 * orientation sensor. stop ends it and forgets the activity; stop2 only pauses the sensor, and a
 * later start resumes it.
 */
public class ScreenOrientationUtil {

    private static final ScreenOrientationUtil ourInstance = new ScreenOrientationUtil();

    private WeakReference<Activity> activityReference;
    private OrientationEventListener orientationListener;
    private int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public static ScreenOrientationUtil getInstance() {
        return ourInstance;
    }

    private ScreenOrientationUtil() {
    }

    public void start(Activity activity) {
        if (activity == null) {
            return;
        }
        Activity current = activityReference == null ? null : activityReference.get();
        if (current != activity || orientationListener == null) {
            stop();
            activityReference = new WeakReference<>(activity);
            orientationListener = new OrientationEventListener(activity.getApplicationContext()) {
                @Override
                public void onOrientationChanged(int degrees) {
                    onDegrees(degrees);
                }
            };
        }
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    public void stop() {
        stop2();
        orientationListener = null;
        activityReference = null;
        currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public void stop2() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    /**
     * Near 0 degrees is portrait, near 90 reverse landscape and near 270 landscape; angles between
     * keep the current orientation.
     */
    void onDegrees(int degrees) {
        Activity activity = activityReference == null ? null : activityReference.get();
        if (activity == null || degrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        int orientation = orientationOf(degrees, currentOrientation);
        if (orientation != currentOrientation) {
            currentOrientation = orientation;
            activity.setRequestedOrientation(orientation);
        }
    }

    static int orientationOf(int degrees, int current) {
        if (degrees >= 330 || degrees <= 30) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (degrees >= 60 && degrees <= 120) {
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (degrees >= 240 && degrees <= 300) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return current;
    }
}
