/*
 * Launches the app as a home-screen launcher would, through the manifest's launch intent.
 * MainActivityTest and TestServiceTest get their activity from launch(). When run on its own, the
 * start test prints the text of every visible TextView on the screen and draws the scroll view's
 * content into target/screen.png.
 */
package com.dorvinia.virtualanimals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: does the launcher's part on the Robolectric host. It starts the manifest's
 * launcher activity, prints the texts the screen shows and writes target/screen.png.
 * Run with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** Starts the activity that the manifest's launcher entry names, as the launcher does. */
    static MainActivity launch() throws Exception {
        // Resolves the manifest's MAIN/LAUNCHER entry; if the package had none, the intent would
        // be null and getComponent would throw.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dorvinia.virtualanimals");
        // asSubclass throws ClassCastException if the launcher activity is not MainActivity or a
        // subclass.
        Class<? extends MainActivity> activity =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(MainActivity.class);
        // setup runs create, start, postCreate, resume and makes the activity visible, and the
        // activity receives the launcher's own intent.
        return Robolectric.buildActivity(activity, launcher).setup().get();
    }

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        // The scroll view's child is drawn rather than the scroll view itself, so the full content
        // is captured, not only the visible viewport.
        View content = ((ScrollView) main.findViewById(R.id.scroll)).getChildAt(0);
        print(content);
        // NATIVE graphics mode makes draw produce real pixels; content with zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    private static void print(View view) {
        // A hidden or gone view is skipped with its whole subtree; TextView subclasses such as
        // Button print their label, and a TextView's own children are never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
