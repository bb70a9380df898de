package fr.beldelin.wear.watch.dmax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.WelcomeSession;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command of the README, not a test (surefire leaves it out unless named):
 * creates the application from the manifest, starts the launcher activity, or the one named by
 * -Dstart.activity, as a first launch or, with -Dstart.returning=true, as a returning user; follows the activities it hands on to, prints the text of the visible views
 * (and of a dialog on top) and writes a PNG screenshot of the window under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean is true only for the text "true" in any case. The flag is written
        // before the activity is built, so the launcher reads it.
        if (Boolean.getBoolean("start.returning")) {
            // A user who has already been through the welcome slides
            new WelcomeSession(app).setFirstTimeLaunch(false);
        }
        // An empty name means the package's launch intent. That intent is null when no activity is
        // declared as launcher.
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        Activity activity = null;
        // At most five activities are followed, so a chain that keeps handing on cannot loop
        // forever.
        for (int i = 0; intent != null && i < 5; i++) {
            // asSubclass throws ClassCastException when the named class is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("== started " + cls.getName());
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Runs what the activity posted to the main looper during setup, such as a finish or a
            // start, before the checks below.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The chain goes on only when the activity finished itself and started another with an
            // explicit component. An activity that stays open is the one shown.
            intent = activity.isFinishing() && next != null && next.getComponent() != null ? next : null;
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // A dialog is printed only while it still shows. One already dismissed is skipped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode gives it real
        // pixels. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the name follows the last activity,
        // so each run overwrites it.
        File png = new File("target", "start-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + png.getAbsolutePath());
    }

    /**
     * Depth first, in child order. isShown is false when the view or any ancestor is not visible,
     * so hidden subtrees print nothing, and empty texts are skipped.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
