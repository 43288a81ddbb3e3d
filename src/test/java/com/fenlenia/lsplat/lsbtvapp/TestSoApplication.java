package com.fenlenia.lsplat.lsbtvapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * The application Robolectric creates in place of SoApplication (it takes a class named Test + the
 * manifest's application name). On a phone Firebase's init provider runs before the application's
 * onCreate; Robolectric creates no provider first, so this does what it does.
 */
public class TestSoApplication extends SoApplication {

    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        serveIcon(this);
        super.onCreate();
    }

    /**
     * A phone's package manager serves the manifest's application icon; Robolectric's serves only the
     * icons set on it, so this sets the manifest's one (none if the manifest names none).
     */
    public static void serveIcon(Context app) {
        int icon = app.getApplicationInfo().icon;
        if (icon != 0) {
            shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(icon));
        }
    }
}
