package com.fenlenia.lsplat.lsbtvapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.shadows.ShadowContentResolver;

import java.util.Arrays;

/**
 * The application Robolectric creates in place of SoApplication (it takes a class named Test + the
 * manifest's application name). Before the application's onCreate a phone has set the application's
 * process name (the package's: the manifest names no other process, and WorkManager runs work only
 * there) and created the manifest's providers, the highest initOrder first, the rest in the manifest's
 * order (Firebase's, ProcessLifecycleOwner's, androidx.startup's with WorkManager, the file providers);
 * Robolectric does neither, so this does it.
 */
public class TestSoApplication extends SoApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().processName = getPackageName();
        try {
            ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
            Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
            for (ProviderInfo info : providers) {
                ContentProvider provider = (ContentProvider) Class.forName(info.name).newInstance();
                provider.attachInfo(this, info);
                ShadowContentResolver.registerProviderInternal(info.authority, provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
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
