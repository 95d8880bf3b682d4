/*
 * Launches the app once in Robolectric with native graphics instead of asserting anything. It
 * starts the server through Host and builds FirstActivity from the package's launcher intent. It
 * waits, then prints every visible text in the window's view tree depth first and draws the decor
 * view into a PNG under target.
 */
package ng.echurch.mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ng.echurch.mobile.android.FirstActivity;

/**
 * The start (not a test): starts the stand-in server and launches the app as a phone's launcher
 * does, then prints the texts on the screen and saves a screenshot to target/screen.png.
 * Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.start();
        // The launcher intent for the app's own package is used, so the activity receives the same
        // action and category a home screen would send.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(FirstActivity.class, launch).setup().get();
        // A fixed real-time pause gives work started during setup time to finish before the screen
        // is read.
        Thread.sleep(3000);
        // The condition always holds, so this call is made only for what Host.until does before
        // returning.
        Host.until(() -> true);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(root);
        // Bitmap.createBitmap rejects a zero width or height, and a view that was never laid out
        // reports 0, so each side is clamped to at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/screen.png");
    }

    private static void print(View view) {
        // An INVISIBLE or GONE view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
