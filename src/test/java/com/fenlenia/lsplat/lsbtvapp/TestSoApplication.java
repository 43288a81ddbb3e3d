package com.fenlenia.lsplat.lsbtvapp;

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
        super.onCreate();
    }
}
