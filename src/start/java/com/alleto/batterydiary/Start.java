/*
 * Starts the app's launcher activity under Robolectric the way a home screen would and saves a
 * picture of its window. The package manager supplies the launch intent, whose component names the
 * activity class. That activity is built, brought to the resumed state and its looper drained.
 * Then its decor view is drawn into a bitmap and written as a PNG.
 */
package com.alleto.batterydiary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host: opens the manifest's MAIN/LAUNCHER activity as a launcher would,
 * runs its looper and saves its window to target/start.png. Run with mvn -Pstart test.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launch component is not an Activity, so the
        // run fails before anything is built.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Drains messages posted during start-up so the drawn window shows their effects.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + "; its window is saved as " + png);
    }
}
