/*
 * Decides whether to show a notification about another app, identified by its package name
 * (namespace), and posts it with a custom layout that opens NotifActivity. The constructor reads
 * three values from the application's shared preferences: the last shown id, whether its bis
 * variant was used, and the on/off switch. save writes them back after every change. notify runs
 * shouldNotify and records the new id before building anything. It then either posts at once or
 * lets Glide load an image from Firebase Storage and post the notification when the bitmap is
 * ready. Each decision logs a Firebase event named "notif" plus the id, with "b" appended for a
 * bis.
 */
package fr.beldelin.wear.watch.frameworkmobile.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.request.target.NotificationTarget;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import fr.beldelin.wear.watch.framework.utils.Firebase;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.BuildConfig;
import fr.beldelin.wear.watch.frameworkmobile.GlideApp;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.activity.notif.NotifActivity;

import java.util.Random;

public class NotificationHelper {
    private static final String TAG = "NotificationHelper";

    public static final boolean NEW_METHOD = true;

    /**
     * Preference keys. load treats a missing PREF_NOTIF_ACTIVATED as "nothing saved yet".
     */
    public static final String PREF_NOTIF_ACTIVATED = "NOTIF_ACTIVATED";
    public static final String PREF_NOTIF_LAST = "NOTIF_LAST";
    public static final String PREF_NOTIF_BIS = "NOTIF_BIS";

    /**
     * Root of the default Firebase Storage bucket; image paths passed to notify are resolved under
     * it.
     */
    private final StorageReference mStorageRef = FirebaseStorage.getInstance().getReference();
    private static final String FOLDER_NAME = "Thema";
    private static final String FILE_NAME = "settings.bin";

    /**
     * Defaults used until something has been saved: id "0", notifications on, bis not used.
     */
    private String mNotifId = "0";
    private boolean mActivated = true;
    private boolean mIsBisUsed = false;

    public NotificationHelper() {
        load();
    }

    /**
     * Any exception from getPackageInfo, such as NameNotFoundException for a missing package,
     * counts as not installed.
     */
    public boolean isPackageExisting(Context context, String targetPackage){
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Returns true only when every check passes, in this order: watch-face priority, repeated id,
     * own namespace, target already installed, switch off. The first failing check logs its own
     * skip event and returns false.
     */
    private boolean shouldNotify(Context context, String notifId, String namespace, boolean isBis, String notifIdBis) {
        Context appContext = context.getApplicationContext();
        // Packages in WATCHFACES_LIST are checked in list order until this app's own package is
        // found, and if any package listed before it is installed, that app is left to notify.
        // Example: with list [A, B, C], running as B with A installed returns false; with A
        // absent, the loop stops at B.
        for (String packageName: BuildConfig.WATCHFACES_LIST) {
            if (packageName.equals(appContext.getPackageName())) {
                Firebase.getInstance().logEvent("notif" + notifIdBis, "is_displayer");
                Logger.d(TAG, "shouldNotify: App should notify!");
                break;
            }
            if (isPackageExisting(appContext, packageName)) {
                Firebase.getInstance().logEvent("notif" + notifIdBis, "skip_another");
                Logger.d(TAG, "shouldNotify: Skip '" + packageName + "' will notify...");
                return false;
            }
        }

        // A repeat of the last id passes only as a bis, and only once. With stored id "12" and
        // mIsBisUsed false, a bis call for "12" continues, while a non-bis "12" or a second bis
        // for "12" is skipped.
        if( mNotifId.equals(notifId) ) {
            if( ! isBis ) {
                Logger.d(TAG, "shouldNotify: Skip notif same notifId...");
                Firebase.getInstance().logEvent("notif" + notifIdBis, "skip_id");
                return false;
            }
            else {
                Logger.d(TAG, "shouldNotify: Same notif Id, but it's a bis...");
                if( mIsBisUsed ) {
                    Logger.d(TAG, "shouldNotify: ...which is already used!");
                    Firebase.getInstance().logEvent("notif" + notifIdBis, "skip_idbis");
                    return false;
                }
                else {
                    Logger.d(TAG, "shouldNotify: Use the bis!");
                }
            }
        }

        // No notification is shown about the running app itself.
        if( appContext.getPackageName().equals(namespace) ) {
            Logger.d(TAG, "shouldNotify: Skip notif same namespace...");
            Firebase.getInstance().logEvent("notif" + notifIdBis, "skip_namespace");
            return false;
        }

        // No notification is shown about an app that is already installed.
        if( isPackageExisting(appContext, namespace) ) {
            Logger.d(TAG, "shouldNotify: Skip notif already installed...");
            Firebase.getInstance().logEvent("notif" + notifIdBis, "skip_installed");
            return false;
        }

        // The switch is checked last, so the earlier skip events are logged even while
        // notifications are off.
        if( ! mActivated ) {
            Logger.d(TAG, "shouldNotify: Skip notif not activated...");
            Firebase.getInstance().logEvent("notif" + notifIdBis, "skip_deactivated");
            return false;
        }

        return true;
    }

    /**
     * Before the first save no key exists and the field defaults stay. save always writes all
     * three keys, so once one is present all are.
     */
    private void load() {
        SharedPreferences sharedPref = AbstractMobileApplication.getInstance().getPrefs();

        if( ! sharedPref.contains(PREF_NOTIF_ACTIVATED) ) return;

        mActivated = sharedPref.getBoolean(PREF_NOTIF_ACTIVATED, true);
        mNotifId = sharedPref.getString(PREF_NOTIF_LAST, "0");
        mIsBisUsed = sharedPref.getBoolean(PREF_NOTIF_BIS, false);
        return;
    }

    /**
     * apply writes asynchronously, but the fields already hold the new values, so this instance
     * sees them at once.
     */
    private void save() {
        SharedPreferences sharedPref = AbstractMobileApplication.getInstance().getPrefs();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(PREF_NOTIF_ACTIVATED, mActivated );
        editor.putString(PREF_NOTIF_LAST, mNotifId );
        editor.putBoolean(PREF_NOTIF_BIS, mIsBisUsed );
        editor.apply();
        return;
    }

    /**
     * Persists right away, so the choice carries over to any NotificationHelper created later.
     */
    public void activate(boolean activate) {
        mActivated = activate ;
        save();
    }

    public boolean isActivated() {
        return mActivated;
    }

    public void notify(final Context context, String notifId, String name, String namespace, boolean isBis, final String imageUri) {
        // Example: id "12" with isBis true gives "12b", so events are logged as "notif12b".
        String notifIdBis = isBis ? notifId + "b" : notifId;

        if( ! shouldNotify(context, notifId, namespace, isBis, notifIdBis ) ) return;

        Logger.d(TAG, "notify: Display!" );
        Firebase.getInstance().logEvent("notif" + notifIdBis, "display");

        // The state is stored before the notification is built or its image loaded, so this id
        // counts as shown even when posting happens later.
        mIsBisUsed = isBis;
        mNotifId = notifId;

        save();

        Intent openIntent = new Intent(context, NotifActivity.class);
        openIntent.putExtra("name", name);
        openIntent.putExtra("namespace", namespace);
        // Passes the stored bis flag, which equals isBis after the assignment above.
        openIntent.putExtra("isbis", mIsBisUsed);
        openIntent.putExtra("image", imageUri);
        openIntent.putExtra("notifIdForLog", notifIdBis);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A random request code with FLAG_ONE_SHOT: the pending intent works once, and each new
        // notification gets its own, with its own extras.
        PendingIntent pIntent = PendingIntent.getActivity(context, new Random().nextInt(), openIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        long[] pattern = {500,500,500};

        // On API 26 and above the channel must exist before posting, and creating it again with
        // the same id on each call is allowed. NotificationCompat ignores the channel id on older
        // versions.
        final String channel_id = "my_channel_02";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channel_id, context.getString(R.string.bg_new_notif_channel_title), importance);
            notificationChannel.setDescription(context.getString(R.string.bg_new_notif_channel_text));
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // One RemoteViews serves as both the collapsed content and, through bigContentView, the
        // expanded view. Its icon slot is where the Glide bitmap lands.
        RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.notif_custom);
        notificationView.setImageViewResource(R.id.remoteview_notification_icon, R.drawable.ic_notif);
        notificationView.setTextViewText(R.id.remoteview_notification_headline, context.getResources().getString(mIsBisUsed?R.string.notif_title_bis:R.string.notif_title));
        notificationView.setTextViewText(R.id.remoteview_notification_short_message, String.format(context.getResources().getString(R.string.notif_text), name));

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channel_id)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(context.getResources().getString(mIsBisUsed?R.string.notif_title_bis:R.string.notif_title))
                .setContentText(String.format(context.getResources().getString(R.string.notif_text), name))
                .setContent(notificationView)
                .setAutoCancel(true)
                .setSound(notificationSoundUri)
                .setLights(Color.BLUE, 500, 2000)
                .setVibrate(pattern)
                .setContentIntent(pIntent);

        Notification notification = mBuilder.build();
        notification.bigContentView = notificationView;
        final NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A random id means each call adds a new notification instead of replacing the previous
        // one.
        final int notificationId = new Random().nextInt();

        // With an image, the notification is posted once Glide has loaded the image into the target
        if( imageUri != null && imageUri.length() > 0 ) {
            // Glide's NotificationTarget puts the loaded bitmap into the icon view and then posts
            // the notification under notificationId itself, so the direct notify below serves only
            // the case without an image.
            final NotificationTarget notificationTarget = new NotificationTarget(
                    context,
                    R.id.remoteview_notification_icon,
                    notificationView, notification,
                    notificationId);

            // Glide requires into() on the main thread, so the load is posted to the main looper
            // whichever thread calls notify.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    StorageReference pathRef = mStorageRef.child(imageUri);
                    GlideApp.with(context).asBitmap().load(pathRef).into(notificationTarget);
                }
            });
        }
        else {
            // With no image path, the notification is posted right away with the static ic_notif
            // icon.
            mNotifyMgr.notify(notificationId, notification);
        }
    }
}
