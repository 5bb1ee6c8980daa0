/*
 * Launches the app as a launcher would. The package manager supplies the launch intent, and the
 * activity it names is built and taken through setup. Its screen is drawn into a PNG, and only
 * then is it checked to be the profile form, with both fields and the next button showing.
 */
package com.lanbetro.location360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as a launcher does it: the activity that the manifest marks MAIN/LAUNCHER is
 * launched, and a picture of its screen is written to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensOnboardingScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws if the class that the manifest marks as launcher is not an Activity,
        // which fails the test before anything is built.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // A white fill first, so areas that the views leave transparent come out white rather than
        // clear in the PNG.
        bitmap.eraseColor(Color.WHITE);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screen of " + launcher.getSimpleName() + ": " + png.getAbsolutePath());

        // The picture is written before these checks, so it exists even when they fail.
        assertEquals(UserProfileActivity.class, launcher);
        assertTrue(activity.findViewById(R.id.edt_user_name).isShown());
        assertTrue(activity.findViewById(R.id.edt_phone_number).isShown());
        assertTrue(activity.findViewById(R.id.btn_next).isShown());
    }
}
