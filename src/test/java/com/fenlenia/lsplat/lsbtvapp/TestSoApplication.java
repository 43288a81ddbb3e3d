package com.fenlenia.lsplat.lsbtvapp;

import com.google.firebase.FirebaseApp;

/**
 * SoApplication as the start's tests and the start command run it (named in their @Config). On a
 * phone Firebase's init provider runs before the application's onCreate; Robolectric creates no
 * provider first, so this does what it does.
 */
public class TestSoApplication extends SoApplication {

    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
