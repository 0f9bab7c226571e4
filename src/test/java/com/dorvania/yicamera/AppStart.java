package com.dorvania.yicamera;

import android.app.Activity;
import android.app.Application;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, with Robolectric as the host: Robolectric creates AntsApplication from the
 * manifest as a phone would, then the manifest's launcher activity opens. What the screen shows
 * goes to target/start/screen.png and target/start/texts.txt. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        File out = new File("target/start");
        out.mkdirs();
        List<String> texts = new ArrayList<>();
        texts.add("application: " + application.getClass().getName());
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        if (launch == null) {
            texts.add("no launcher activity in the build yet");
        } else {
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = open(launcher, launch);
            // A launcher that hands over to another screen and finishes in onCreate (signed out:
            // the sign-in flow) is followed to the screen it opened, as a phone shows it.
            Intent next = org.robolectric.Shadows.shadowOf(application).getNextStartedActivity();
            while (activity.isFinishing() && next != null) {
                launcher = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = open(launcher, next);
                next = org.robolectric.Shadows.shadowOf(application).getNextStartedActivity();
            }
            View root = activity.getWindow().getDecorView();
            texts.add("activity: " + launcher.getName());
            collectTexts(root, texts);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        }
        Files.write(new File(out, "texts.txt").toPath(), texts, StandardCharsets.UTF_8);
        texts.forEach(System.out::println);
    }

    /** Creates the screen; one that finished in onCreate goes no further, as on a phone. */
    private static Activity open(Class<? extends Activity> screen, Intent intent) {
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
