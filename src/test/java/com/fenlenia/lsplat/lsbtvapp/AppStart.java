package com.fenlenia.lsplat.lsbtvapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenlenia.lsplat.lsbtvapp.page.home.SplashActivity;
import com.fenlenia.lsplat.own.HttpAPI;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.stub.server.AccountServer;
import com.fenlenia.stub.server.KnownDevices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import device.FakeDeviceSdk;

/**
 * Starts the app as a phone would, with Robolectric as the host (the README's start command):
 * the account server replacement on this machine (knowing the device stand-in's devices as they are,
 * with model and capability set; their SDK answers through its JNI library), the application of the
 * manifest (its providers created first, see TestSoApplication), the launcher; the main
 * looper runs, each activity started is created as the system would, the first-run agreement is
 * accepted as a user would; then the activity showing is printed and its window drawn to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AccountServer server = new AccountServer(0).start();
        server.setKnownDevices(KnownDevices.fromJson(FakeDeviceSdk.devicesJson()));
        String root = server.url() + "/";
        HttpAPI.ROOT_API = root;
        HttpAPI.loginNew = root + "origin/account/login";
        HttpAPI.Aliluya.BASE_API = root + "aliluya/";
        HsCmd.getInstance().setBvHost(root);
        System.out.println("account server: " + root);

        Activity showing = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int step = 0; step < 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                System.out.println(showing.getClass().getSimpleName() + " asks: "
                        + ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText() + " -> Agree");
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                continue;
            }
            Intent next = shadowOf(showing).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println(showing.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
            showing = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        System.out.println("showing: " + showing.getClass().getName());

        View window = showing.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window: " + png.getAbsolutePath());
        server.stop();
    }
}
