/*
 * Shows a full-screen pop-up promoting another app, built entirely from the starting intent's
 * extras: namespace is the Play package id and must contain "thema" or the activity closes at
 * once. The extras name, image and isbis fill the text and the optional preview. An "open_"
 * analytics event is logged on creation. Skip just closes, while next and discover share one
 * listener that logs a "click_" event, opens the Play listing and closes.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.notif;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import fr.beldelin.wear.watch.framework.utils.Firebase;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.GlideApp;
import fr.beldelin.wear.watch.frameworkmobile.R;

import java.util.regex.Pattern;

/**
 * Pop-up inviting the user to discover another app on Google Play.
 */
public class NotifActivity extends AppCompatActivity {

    private static final String TAG = "NotifActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent callerIntent = getIntent();
        // A missing extra defaults to false, which selects the standard description string below.
        boolean isbis = callerIntent.getBooleanExtra("isbis",false);
        final String name = callerIntent.getStringExtra("name");
        final String notifIdForLog = callerIntent.getStringExtra("notifIdForLog");

        final String namespace = callerIntent.getStringExtra("namespace");
        final String image = callerIntent.getStringExtra("image");

        // This check runs before any view is built or event logged, so a null, empty or
        // non-matching namespace leaves nothing behind but the closed activity.
        if (namespace == null || "".equals(namespace) || !namespace.contains("thema")) {
            finish();
            return;
        }

        // The last dot-separated segment names the analytics events, e.g. "fr.beldelin.foo" gives
        // "open_foo" and "click_foo". A namespace with no dot gives the whole string, and split
        // never returns an empty array for a non-empty input, so the else branch is only a guard.
        String[] splitString = namespace.split(Pattern.quote("."));
        final String finalLogEventName = (splitString.length > 0 ? splitString[splitString.length - 1] : namespace);

        Logger.d(TAG, "onCreate: notifIdForLog = " + notifIdForLog);
        Logger.d(TAG, "onCreate: isbis = " + isbis);
        Logger.d(TAG, "onCreate: image = " + image);
        Logger.d(TAG, "onCreate: name = " + name);
        Logger.d(TAG, "onCreate: namespace = " + namespace);

        // make transparent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout draw under the status bar; changeStatusBarColor then makes that bar
            // transparent so the content shows through.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.activity_notif);

        // Both events use the category "notifact" plus the notification id, so the opens and
        // clicks of one notification can be paired.
        Firebase.getInstance().logEvent("notifact" + notifIdForLog , "open_" + finalLogEventName);


        ImageView preview = (ImageView) findViewById(R.id.preview);
        Button nextBtn = (Button) findViewById(R.id.btn_next);
        Button skipBtn = (Button) findViewById(R.id.btn_skip);
        Button btnDiscover = (Button) findViewById(R.id.btn_discover);
        TextView desc = (TextView) findViewById(R.id.desc);

        if(isbis){
            // name fills the placeholder of either string; isbis only chooses the wording.
            desc.setText(getResources().getString(R.string.slide_notif_descbis,name));
        }else{
            desc.setText(getResources().getString(R.string.slide_notif_desc,name));
        }
        if(image != null && image.length() > 0){
            // image is taken as a path inside the default Firebase Storage bucket. Glide loads it
            // asynchronously, so the view becomes visible before the picture arrives; a null or
            // empty path hides the preview.
            StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(image);
            GlideApp.with(this).load(storageReference).into(preview);
            preview.setVisibility(View.VISIBLE);
        } else {
            preview.setVisibility(View.GONE);
        }
        changeStatusBarColor();

        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish current activity
                finish();
            }
        });

        // One listener is shared by nextBtn and btnDiscover, so both buttons behave identically.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close this activity and redirect to google play
                final String appPackageName = namespace;
                Firebase.getInstance().logEvent("notifact" + notifIdForLog , "click_" + finalLogEventName);
                try {
                    // namespace is used directly as the Play package id; the referrer value is
                    // percent-encoded so its own = and & stay inside the single referrer
                    // parameter.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName + "&referrer=utm_source%3Dnotif%26utm_medium%3Dapp")));
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Can not open Google Play", Toast.LENGTH_SHORT).show();
                }
                finish();
            }

        };
        nextBtn.setOnClickListener(listener);
        btnDiscover.setOnClickListener(listener);

    }

    /**
     * Make transparent status bar
     */
    private void changeStatusBarColor() {
        // The status bar colour can only be set from Lollipop on; older versions keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

}
