package fr.beldelin.wear.watch.frameworkmobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import fr.beldelin.wear.watch.frameworkmobile.Await;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.activity.notif.NotifActivity;
import fr.beldelin.wear.watch.frameworkmobile.utils.NotificationHelper;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Rule
    public TemporaryFolder mStorage = new TemporaryFolder();

    private final Application mApp = RuntimeEnvironment.getApplication();
    private MyFirebaseMessagingService mService;

    @Before
    public void setUp() {
        mService = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private void receive(String id, String namespace, String isBis, String image) {
        Map<String, String> data = new HashMap<>();
        data.put("thema_notif_id", id);
        data.put("thema_namespace", namespace);
        data.put("thema_name", "Nova");
        if (isBis != null) data.put("thema_notif_isbis", isBis);
        if (image != null) data.put("image", image);
        mService.onMessageReceived(new RemoteMessage("/topics/watchface", data, null));
    }

    private int posted() {
        return shadowOf((NotificationManager) mApp.getSystemService(Application.NOTIFICATION_SERVICE)).size();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void dataMessagePostsANotificationThatOpensThePopUp() {
        mService.onNewToken("token");
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains("watchface"));

        receive("12", "fr.beldelin.wear.watch.thema.nova", null, null);
        assertEquals(1, posted());
        Notification notification = shadowOf((NotificationManager) mApp.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotifActivity.class.getName(), open.getComponent().getClassName());

        NotifActivity popUp = Robolectric.buildActivity(NotifActivity.class, open).setup().get();
        assertEquals("Nova is out: have a look at it on Google Play.", ((TextView) popUp.findViewById(R.id.desc)).getText().toString());
        assertEquals(View.GONE, popUp.findViewById(R.id.preview).getVisibility());
        popUp.findViewById(R.id.btn_discover).performClick();
        assertTrue(shadowOf(popUp).getNextStartedActivity().getDataString().startsWith("market://details?id=fr.beldelin.wear.watch.thema.nova&"));
        assertTrue(popUp.isFinishing());

        receive("13", "fr.beldelin.wear.watch.thema.vega", null, null);
        Set<String> namespaces = new HashSet<>();
        for (Notification each : shadowOf((NotificationManager) mApp.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications()) {
            namespaces.add(shadowOf(each.contentIntent).getSavedIntent().getStringExtra("namespace"));
        }
        assertEquals("each notification opens its own face", 2, namespaces.size());
    }

    @Test
    public void notificationWithAnImageIsPostedOnceTheImageIsLoaded() throws Exception {
        File image = new File(mStorage.getRoot(), "Thema/nova.png");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FirebaseStorage.setLocalFolder(mStorage.getRoot());

        receive("13", "fr.beldelin.wear.watch.thema.nova", null, "Thema/nova.png");
        Await.until("the notification with its image", () -> posted() == 1);
    }

    @Test
    public void shouldNotifyRules() {
        receive("1", "", null, null);
        assertEquals("a missing field posts nothing", 0, posted());

        receive("0", "fr.beldelin.wear.watch.thema.nova", null, null);
        assertEquals("id 0 counts as already shown", 0, posted());

        receive("20", "fr.beldelin.wear.watch.thema.nova", null, null);
        receive("20", "fr.beldelin.wear.watch.thema.nova", null, null);
        assertEquals("an id is shown once", 1, posted());
        receive("20", "fr.beldelin.wear.watch.thema.nova", "1", null);
        receive("20", "fr.beldelin.wear.watch.thema.nova", "1", null);
        assertEquals("and once more as bis", 2, posted());

        receive("21", mApp.getPackageName(), null, null);
        install("fr.beldelin.wear.watch.thema.installed");
        receive("22", "fr.beldelin.wear.watch.thema.installed", null, null);
        assertEquals("not for this app nor an installed one", 2, posted());

        new NotificationHelper().activate(false);
        receive("23", "fr.beldelin.wear.watch.thema.nova", null, null);
        assertEquals("not when turned off", 2, posted());
        new NotificationHelper().activate(true);

        install("fr.beldelin.wear.watch.swift");
        receive("24", "fr.beldelin.wear.watch.thema.nova", null, null);
        assertEquals("a face earlier in the list notifies instead", 2, posted());
    }

    @Test
    public void popUpClosesForAForeignNamespaceAndOnSkip() {
        NotifActivity foreign = Robolectric.buildActivity(NotifActivity.class,
                new Intent(mApp, NotifActivity.class).putExtra("namespace", "com.example.other")).setup().get();
        assertTrue(foreign.isFinishing());

        NotifActivity popUp = Robolectric.buildActivity(NotifActivity.class, new Intent(mApp, NotifActivity.class)
                .putExtra("namespace", "fr.beldelin.wear.watch.thema.nova").putExtra("name", "Nova").putExtra("isbis", true)).setup().get();
        assertEquals("Nova is waiting for you on Google Play.", ((TextView) popUp.findViewById(R.id.desc)).getText().toString());
        popUp.findViewById(R.id.btn_skip).performClick();
        assertTrue(popUp.isFinishing());
    }
}
