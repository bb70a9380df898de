/*
 * Shows a fallback screen for an install whose bundled images cannot be found, and gives the check
 * that decides it. The static check loads two drawables and treats a missing one as a damaged
 * copy. The screen is built in code, not from a layout resource, and logs an analytics event when
 * created. Its single button logs a second event and opens this package's store page, showing a
 * toast if nothing can open it.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import fr.beldelin.wear.watch.framework.utils.Firebase;
import fr.beldelin.wear.watch.frameworkmobile.R;

/**
 * Launch this activity in onCreate to warn user about corrupted app if needed
 */
public class CorruptedInstallActivity extends Activity {

    /**
     *
     * @return true if app is corrupted
     */
    public static boolean isInstallCorrupted(Activity activity) {

        // Either lookup throws NotFoundException when its drawable is absent, so both images must
        // resolve for the result to be false.
        try {
            activity.getResources().getDrawable(R.drawable.checker);
            activity.getResources().getDrawable(R.drawable.welcome_s1);
            return false;
        } catch (Resources.NotFoundException e) {
            return true;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs the "corrupted"/"open" pair through the app's Firebase helper each time the screen
        // is created, including on recreation.
        Firebase.getInstance().logEvent("corrupted", "open");

        // The float density is truncated by the int cast: at density 1.5 oneDip is 1, so
        // paddingLarge is 80 px rather than 120; at density 2.0 the three paddings are 16, 32 and
        // 160 px.
        final int oneDip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        final int paddingSmall = 8 * oneDip, paddingMedium = 16*oneDip, paddingLarge = 80*oneDip;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(paddingLarge, paddingMedium, paddingLarge, paddingMedium);

        Space spTop = new Space(this);

        TextView txtTitle = new TextView(this);
        txtTitle.setPadding(0, paddingSmall, 0, paddingSmall);
        txtTitle.setTextSize(20);
        txtTitle.setText("Re-install app");


        TextView txtDesc = new TextView(this);
        txtDesc.setPadding(0, paddingSmall, 0, paddingSmall);
        txtDesc.setTextSize(16);
        txtDesc.setText("This copy of the application is corrupted and can not be launched.\n\nPlease, install original version from Google Play");

        Button btInstall = new Button(this);
        btInstall.setPadding(paddingMedium, paddingSmall, paddingMedium, paddingSmall);
        btInstall.setText("Continue");
        // Builds the store page address from this app's own package name; the catch covers a
        // device with no activity able to view the link, which only shows a toast.
        btInstall.setOnClickListener(v -> {
            try {
                Firebase.getInstance().logEvent("corrupted", "playstore");
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Can not open Google Play", Toast.LENGTH_SHORT).show();
            }
        });

        Space spBottom = new Space(this);

        // The two spacers with weight 1 share the free height, which centers the text and button
        // vertically. A gravity of -1 sets every gravity bit.
        layout.addView(spTop, lp(0, 0, 1, -1));
        layout.addView(txtTitle, lp(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, -1));
        layout.addView(txtDesc, lp(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, -1));
        // Gravity.END pushes only the button to the trailing edge, while the text views keep the
        // all-bits gravity.
        layout.addView(btInstall, lp(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, Gravity.END));
        layout.addView(spBottom, lp(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1, -1));

        setContentView(layout);
    }

    /**
     * Makes width/height params and stores the int weight in the float weight field; a weight of 0
     * means the view takes only its measured size.
     */
    private LinearLayout.LayoutParams lp(int w, int h, int weight, int gravity) {
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(w, h);
        l.weight = weight;
        l.gravity = gravity;

        return l;
    }

}
