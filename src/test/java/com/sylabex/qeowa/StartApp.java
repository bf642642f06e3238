/*
 * Resolves the launcher activity through the package manager, builds it through its full lifecycle
 * with the launch intent, and reads two text views by id. It then draws the window's decor view
 * into an ARGB bitmap and writes that as a PNG file.
 */
package com.sylabex.qeowa;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: starts the app as Android does under Robolectric, prints what the
 * lobby shows and saves a picture of it to target/lobby.png. Not a test: a plain `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent names whichever activity the manifest marks as the launcher, so the
        // class is loaded by name rather than fixed here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity lobby = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        System.out.println("Application: " + app.getClass().getName() + ", screen: " + lobby.getClass().getName());
        System.out.println("Cash: " + ((TextView) lobby.findViewById(R.id.tvCash)).getText());
        System.out.println("Level: " + ((TextView) lobby.findViewById(R.id.tvLevel)).getText());

        View screen = lobby.getWindow().getDecorView();
        // createBitmap needs a width and height above zero, and the decor view has them only once
        // setup has laid it out.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // try-with-resources closes the file even if compress throws. The quality of 100 has no
        // effect on lossless PNG, and the target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/lobby.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/lobby.png");
    }
}
