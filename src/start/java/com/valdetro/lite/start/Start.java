/*
 * main runs the single test in Start through JUnitCore and exits with status 0 on success or 1 on
 * failure. The test builds Main inside Robolectric, lets the main looper run for a second, prints
 * the visible texts by walking the decor view tree, and draws that tree into a bitmap saved as
 * PNG. The folder argument reaches the test only through the start.folder system property, so it
 * must be set before runClasses.
 */
package com.valdetro.lite.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdetro.lite.common.Settings;
import com.valdetro.lite.main.Main;
import com.valdetro.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app in its host, Robolectric, as a device would: storage mounted, the stub server up,
 * Main started as the launcher starts it. Prints the main screen's visible texts and writes its
 * screenshot to target/main-screen.png. The optional argument is the default directory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] args) {
        if (args.length > 0) {
            // The test runs in Robolectric's own class loader, so the folder goes by property.
            System.setProperty("start.folder", args[0]);
        }
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Set before the activity is built, so Main's startup sees mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Started before Main so that requests made during startup reach it. It is stopped only
        // after the screenshot is written.
        StubServer server = new StubServer();
        String folder = System.getProperty("start.folder");
        if (folder != null) {
            Settings.setDefaultDir(RuntimeEnvironment.getApplication(), folder);
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup drives create, start and resume. Idling for one second then runs posted work
        // before the screen is read.
        Activity main = Robolectric.buildActivity(Main.class, launch).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View screen = main.getWindow().getDecorView();
        print(screen);
        // The bitmap takes the decor view's laid-out size, which comes from the screen qualifiers
        // in @Config.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-screen.png");
        server.stop();
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped entirely.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
