/*
 * Builds a watch face's settings screen on the phone and keeps one config DataMap in step with the
 * watch, the preview and the home-screen widget. onCreate may hand off to the corrupted-install or
 * welcome screen; otherwise it sets up purchases and ads and calls findWatch, whose callback sets
 * mForWatch and loads the config from the watch data item or the saved preference. showConfig
 * draws each key on the preview and rebuilds every card through setUpAllPickersImpl, which
 * subclasses extend with addCard and the add* row builders. Row listeners go through setConfig,
 * which saves the whole map and redraws only that key.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.InAppPremiumManager;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.framework.utils.Utils;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.activity.CorruptedInstallActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.FitRequestActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.PermissionRequestActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.PermissionHelper;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.WelcomeSession;
import fr.beldelin.wear.watch.frameworkmobile.data.WeatherSequence;
import fr.beldelin.wear.watch.frameworkmobile.preset.AbstractPresetFragment;
import fr.beldelin.wear.watch.frameworkmobile.preset.Preset;
import fr.beldelin.wear.watch.frameworkmobile.preview.WatchFacePreviewView;
import fr.beldelin.wear.watch.frameworkmobile.service.DataForegroundService;
import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;
import fr.beldelin.wear.watch.frameworkmobile.utils.InstallationHelper;
import fr.beldelin.wear.watch.frameworkmobile.utils.NotificationHelper;
import fr.beldelin.wear.watch.frameworkmobile.widget.WatchFaceWidget;

/**
 * The app's launcher and the face's settings screen: the preview of the face above cards of rows.
 * The config is the watch's config data item when a watch with the app is connected (mForWatch),
 * else the CURRENT_DATA preference; every change of a row is kept in both (the data item only with a
 * watch), drawn on the preview and on the home-screen widget. Rows marked premium stay locked until
 * the user is premium.
 */
public abstract class AbstractWatchFaceCompanionConfigActivity extends AppCompatActivity
        implements InAppPremiumManager.IInAppPremiumUser {

    private static final String TAG = "CompanionConfigActivity";

    /** Default preference holding the config in the preset text form, read by the widget. */
    public static final String CURRENT_DATA_KEY = "CURRENT_DATA";
    /** Default preference of the background data service switch. */
    public static final String BACKGROUND_SERVICE_KEY = "BACKGROUND_SERVICE";
    /**
     * Given to the premium manager as the price text of each of the four purchase items.
     */
    private static final String DEFAULT_PRICE = "…";

    /** True when a connected watch has the face's app. */
    protected boolean mForWatch = false;

    /**
     * Starts empty until findWatch's callback loads the real map through showConfig; setConfig and
     * applyPreset then change this same map in place.
     */
    private DataMap mConfig = new DataMap();
    private SharedPreferences mPrefs;
    private WatchFacePreviewView mPreview;
    private LinearLayout mCards;
    private FrameLayout mAdContainer;
    private InAppPremiumManager mPremiumManager;
    /**
     * Controls of premium rows, locked or unlocked together in onPremiumResult; cleared on each
     * rebuild so views of removed cards are not kept.
     */
    private final List<View> mPremiumViews = new ArrayList<>();
    /**
     * Refreshes of rows whose state depends on permissions granted on other screens; they run in
     * onResume and are cleared on each rebuild.
     */
    private final List<Runnable> mOnResume = new ArrayList<>();
    /**
     * Set by addCard and forceNoSeparator and cleared by the next addRow: while true, that row
     * gets no grey line above it, so a card's first row has none.
     */
    private boolean mNoSeparator = false;
    /**
     * Held in a field so the same instance can be unregistered in onDestroy.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mPremiumListener = (prefs, key) -> {
        // Premium saved from the watch (WatchFaceDataService) unlocks the screen at once.
        if (InAppPremiumManager.PREMIUM_PREF.equals(key) && prefs.getBoolean(key, false) && !mPremiumManager.isPremium()) {
            // The isPremium check keeps later writes of true from forcing premium again.
            mPremiumManager.forcePremium();
        }
    };

    /**
     * Key handed to the InAppPremiumManager in onCreate.
     */
    protected abstract String getInAppPurchasePublicKey();

    /**
     * Called on each tap of the Presets button; its result is shown as a dialog tagged "presets".
     */
    protected abstract AbstractPresetFragment getPresetFragmentInstance();

    /** True when the face shows ads to a user who is not premium. */
    public abstract boolean isAdBased();

    /**
     * A card of rows.
     */
    public static class CardContainer {
        /**
         * Rows and missing-permission texts go here; the title sits outside it, so collapsing
         * hides only this layout.
         */
        final LinearLayout mContent;

        CardContainer(LinearLayout content) {
            mContent = content;
        }
    }

    /**
     * Fills the time zone spinner: none, then R.array.timezones, so the value is 1-based.
     */
    public class TimezonePopulateRunnable implements Runnable {
        /**
         * Must be set before run; the runnable-based addSpinner sets it right before calling run.
         */
        private ArrayAdapter<String> mAdapter;

        @Override
        public void run() {
            // Position 0 is the none entry, so array entry i sits at position i + 1; the first
            // zone of the array is stored as 1.
            mAdapter.add(getString(R.string.timezoneNone));
            mAdapter.addAll(getResources().getStringArray(R.array.timezones));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both redirects finish and return before setContentView, so no field below is set; this
        // is why onResume and onDestroy check mPremiumManager for null.
        if (CorruptedInstallActivity.isInstallCorrupted(this)) {
            startActivity(new Intent(this, CorruptedInstallActivity.class));
            finish();
            return;
        }
        // The welcome screen class comes from the application and is shown instead of the settings
        // on first launch.
        if (new WelcomeSession(this).isFirstTimeLaunch()) {
            startActivity(new Intent(this, AbstractMobileApplication.getInstance().getWelcomeClass()));
            finish();
            return;
        }
        setContentView(R.layout.activity_companion_config);
        mPrefs = AbstractMobileApplication.getInstance().getPrefs();
        mPreview = findViewById(R.id.preview);
        mCards = findViewById(R.id.cards);
        mAdContainer = findViewById(R.id.ad_container);

        mPremiumManager = new InAppPremiumManager(this, this, getInAppPurchasePublicKey(), true);
        mPremiumManager.addSkuToBuy(BaseConfig.SKU_CANDY, R.id.premium_btn_candy, R.id.premium_txt_candy, R.string.premium_candy, DEFAULT_PRICE);
        mPremiumManager.addSkuToBuy(BaseConfig.SKU_BEER, R.id.premium_btn_beer, R.id.premium_txt_beer, R.string.premium_beer, DEFAULT_PRICE);
        mPremiumManager.addSkuToBuy(BaseConfig.SKU_WINE, R.id.premium_btn_wine, R.id.premium_txt_wine, R.string.premium_wine, DEFAULT_PRICE);
        mPremiumManager.addSkuToBuy(BaseConfig.SKU_CHEESE, R.id.premium_btn_cheese, R.id.premium_txt_cheese, R.string.premium_cheese, DEFAULT_PRICE);
        mPremiumManager.setFragmentlayout(R.layout.premium_dialog);
        mPremiumManager.restoreState(savedInstanceState);
        // Registered only after mPremiumManager exists, since the listener calls it.
        mPrefs.registerOnSharedPreferenceChangeListener(mPremiumListener);
        // The first ad state uses the stored premium status; onPremiumResult calls showAd again
        // once the manager reports.
        showAd(mPremiumManager.isPremium());
        // findWatch only starts tasks; the cards are built later in its callback, so at first the
        // screen has only the preview and the ad.
        findWatch();
        mPremiumManager.startSetup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null when onCreate redirected and returned early.
        if (mPremiumManager != null) {
            mPremiumManager.resume();
        }
        // Re-runs permission-dependent refreshes, since the user may come back from a permission
        // or Fit screen.
        for (Runnable refresh : mOnResume) {
            refresh.run();
        }
    }

    @Override
    protected void onDestroy() {
        // Same guard: after a redirect neither the listener nor the manager was set up, and mPrefs
        // is null too.
        if (mPremiumManager != null) {
            mPrefs.unregisterOnSharedPreferenceChangeListener(mPremiumListener);
            mPremiumManager.dispose();
        }
        super.onDestroy();
    }

    private void findWatch() {
        Task<List<Node>> connected = Wearable.getNodeClient(this).getConnectedNodes();
        Task<CapabilityInfo> withApp = Wearable.getCapabilityClient(this)
                .getCapability(AbstractMobileApplication.getInstance().getWearCapability(), CapabilityClient.FILTER_REACHABLE);
        // The two tasks run side by side; whenAllComplete finishes even when one fails, so each
        // result is read only after isSuccessful. The listener is tied to this activity.
        Tasks.whenAllComplete(connected, withApp).addOnCompleteListener(this, task -> {
            // anyWatch counts any connected node, while mForWatch needs a reachable node with the
            // app's capability; a watch without the app gives true and false.
            boolean anyWatch = connected.isSuccessful() && !connected.getResult().isEmpty();
            mForWatch = withApp.isSuccessful() && !withApp.getResult().getNodes().isEmpty();
            Logger.d(TAG, "findWatch: watch connected " + anyWatch + ", with the app " + mForWatch);
            // A connected watch leads to an installation check; with none, the no-watch dialog
            // shows unless its do-not-display preference is set.
            if (anyWatch) {
                new InstallationHelper(this).verifyInstallation();
            } else if (!getSharedPreferences(NoWatchFragment.PREF_NAME, NoWatchFragment.PRIVATE_MODE)
                    .getBoolean(NoWatchFragment.DO_NOT_DISPLAY_AGAIN_KEY, false)) {
                new NoWatchFragment().show(getFragmentManager(), "noWatch");
            }
            if (mForWatch) {
                // The wildcard authority reads the item from any node; a failed read or a missing
                // item gives an empty map, so every row falls back to its default.
                Wearable.getDataClient(this).getDataItem(getConfigUri()).addOnCompleteListener(this, item -> {
                    DataItem dataItem = item.isSuccessful() ? item.getResult() : null;
                    showConfig(dataItem == null ? new DataMap() : DataMap.fromByteArray(dataItem.getData()));
                });
            } else {
                Preset current = new Preset();
                // Without the watch app the config comes from the text that saveConfig stores; an
                // empty string is passed when nothing was saved yet.
                current.loadFromData(CURRENT_DATA_KEY, mPrefs.getString(CURRENT_DATA_KEY, ""));
                showConfig(current.getDataMap());
            }
        });
    }

    /**
     * Builds a wear URI with any authority and the feature path, the same path that saveConfig
     * writes with PutDataRequest.create.
     */
    private static Uri getConfigUri() {
        return new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).authority("*")
                .path(AbstractMobileApplication.getInstance().getFeaturePath()).build();
    }

    private void showConfig(DataMap config) {
        // The config holds only int and String values: anything that is not an Integer is cast to
        // String, so another type would fail here.
        mConfig = config;
        for (String key : config.keySet()) {
            Object value = config.get(key);
            if (value instanceof Integer) {
                mPreview.updateUiForKey(key, (Integer) value);
            } else {
                mPreview.updateUiForKey(key, (String) value);
            }
        }
        // Rows are rebuilt after the preview, so each reads its first value from the map just
        // loaded.
        refreshPickers();
    }

    private void refreshPickers() {
        mCards.removeAllViews();
        // Lists tied to the old views are emptied before new cards are added, else locking and
        // refreshes would reach removed views.
        mPremiumViews.clear();
        mOnResume.clear();
        setUpAllPickersImpl(mConfig);
    }

    /**
     * Builds the cards; a face adds its own, then calls this for the common one.
     */
    protected void setUpAllPickersImpl(DataMap config) {
        // The More card is collapsible and starts open; since a face adds its own cards before
        // calling this, it comes last.
        CardContainer card = addCard(R.string.titleMore, true, true);
        // Marked premium, so on a premium-based face the Presets button stays locked until the
        // user is premium.
        addButton(card, true, R.string.presets, v -> getPresetFragmentInstance().show(getSupportFragmentManager(), "presets"));
        if (isPremiumBased()) {
            addButton(card, false, R.string.goPremium, v -> mPremiumManager.onGoPremium());
        }
        Switch notifications = new Switch(this);
        // The switch shows the helper's current state and writes straight back to it, outside the
        // config, so nothing is saved or redrawn.
        notifications.setChecked(new NotificationHelper().isActivated());
        notifications.setOnCheckedChangeListener((button, checked) -> new NotificationHelper().activate(checked));
        addRow(card, false, R.string.notifications, R.string.notificationsDesc, notifications);
    }

    /**
     * Applies every value of a preset, as the rows would, and shows them.
     */
    public void applyPreset(Preset preset) {
        DataMap values = preset.getDataMap();
        // Merges into the current config instead of replacing it: keys the preset lacks keep their
        // values.
        for (String key : values.keySet()) {
            Object value = values.get(key);
            if (value instanceof Integer) {
                mConfig.putInt(key, (Integer) value);
            } else {
                mConfig.putString(key, (String) value);
            }
        }
        // Saved once after all values, then showConfig redraws the preview and rebuilds the rows
        // so their controls show the preset.
        saveConfig();
        showConfig(mConfig);
    }

    /**
     * Each change is stored, saved to preference, watch and widget, then drawn for its key alone.
     */
    private void setConfig(String key, int value) {
        mConfig.putInt(key, value);
        saveConfig();
        mPreview.updateUiForKey(key, value);
    }

    private void setConfig(String key, String value) {
        mConfig.putString(key, value);
        saveConfig();
        mPreview.updateUiForKey(key, value);
    }

    /**
     * Writes the whole map every time: the preference text always, the data item only when the
     * watch has the app, then asks the widget to redraw.
     */
    private void saveConfig() {
        mPrefs.edit().putString(CURRENT_DATA_KEY, Preset.toData(mConfig)).apply();
        if (mForWatch) {
            // Written at the feature path that findWatch reads back; the returned task is not
            // observed.
            Wearable.getDataClient(this).putDataItem(PutDataRequest.create(AbstractMobileApplication.getInstance().getFeaturePath())
                    .setData(mConfig.toByteArray()));
        }
        WatchFaceWidget.notifyService(this, UpdateWidgetService.getWidgetDrawAction());
    }

    /* PREMIUM AND ADS */

    @Override
    public void onPremiumResult(boolean premium) {
        // Locks or unlocks every premium control of the current cards, then updates the ad.
        for (View view : mPremiumViews) {
            Utils.setUnlocked(view, premium);
        }
        showAd(premium);
    }

    private void showAd(boolean premium) {
        // No ad for faces without ads or for premium users; otherwise a banner is built only when
        // the container is empty, so repeated calls never stack banners.
        if (!isAdBased() || premium) {
            mAdContainer.removeAllViews();
            mAdContainer.setVisibility(View.GONE);
        } else if (mAdContainer.getChildCount() == 0) {
            AbstractMobileApplication application = AbstractMobileApplication.getInstance();
            MobileAds.initialize(this, application.getAdAppId());
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(application.getAdUnitId());
            adView.loadAd(new AdRequest.Builder().build());
            mAdContainer.addView(adView);
            mAdContainer.setVisibility(View.VISIBLE);
        }
    }

    /* CARDS AND ROWS */

    private int dp(int value) {
        return Utils.dp(this, value);
    }

    /**
     * Adds a card, collapsed.
     */
    protected CardContainer addCard(int titleRes, boolean collapsible) {
        // A collapsible card from here starts closed; a card that is not collapsible is always
        // open.
        return addCard(titleRes, collapsible, false);
    }

    /**
     * Adds a card; a collapsible card opens and closes on its title, an expanded one starts open.
     */
    protected CardContainer addCard(int titleRes, boolean collapsible, boolean expanded) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(dp(8), dp(8), dp(8), 0);
        mCards.addView(card, params);

        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setPadding(dp(16), dp(12), dp(16), dp(12));
        card.addView(title);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // E.g. collapsible true and expanded false hides the content and the title gets "▸ ".
        content.setVisibility(expanded || !collapsible ? View.VISIBLE : View.GONE);
        card.addView(content);
        if (collapsible) {
            // The arrow follows the content's visibility when run: "▾ " when shown, "▸ " when
            // hidden, so it runs after each toggle and once at build.
            Runnable showTitle = () -> title.setText((content.getVisibility() == View.VISIBLE ? "▾ " : "▸ ") + getString(titleRes));
            title.setOnClickListener(v -> {
                content.setVisibility(content.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                showTitle.run();
            });
            showTitle.run();
        } else {
            title.setText(titleRes);
        }
        // The first row of a new card gets no separator.
        mNoSeparator = true;
        return new CardContainer(content);
    }

    /**
     * The next row of the card is drawn without a separator above it.
     */
    protected void forceNoSeparator(CardContainer card) {
        // Acts through the shared flag, so it applies to whichever row is added next.
        mNoSeparator = true;
    }

    /**
     * Adds a row: title, optional description (0 for none), then its control.
     */
    private void addRow(CardContainer card, boolean premium, int titleRes, int descRes, View control) {
        // The separator is a 1 px light grey line between rows, skipped once after addCard or
        // forceNoSeparator.
        if (!mNoSeparator) {
            View separator = new View(this);
            separator.setBackgroundColor(Color.LTGRAY);
            card.mContent.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        mNoSeparator = false;
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(dp(16), dp(8), dp(16), dp(8));
        // A zero resource id leaves out the title or description; a null control makes a text-only
        // row.
        if (titleRes != 0) {
            TextView title = new TextView(this);
            title.setText(titleRes);
            title.setTextColor(Color.BLACK);
            title.setTextSize(15);
            row.addView(title);
        }
        if (descRes != 0) {
            TextView desc = new TextView(this);
            desc.setText(descRes);
            desc.setTextSize(12);
            row.addView(desc);
        }
        if (control != null) {
            row.addView(control);
        }
        card.mContent.addView(row);
        // Only the control is locked, not its title or description; on a face that is not
        // premium-based the premium flag has no effect.
        if (premium && isPremiumBased()) {
            mPremiumViews.add(control);
            // Locked at build time from the current status; later changes arrive through
            // onPremiumResult.
            Utils.setUnlocked(control, mPremiumManager.isPremium());
        }
    }

    private Button addButton(CardContainer card, boolean premium, int textRes, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(textRes);
        button.setOnClickListener(listener);
        // A button row has neither title nor description.
        addRow(card, premium, 0, 0, button);
        return button;
    }

    /**
     * Thumbnails of a drawable array; the value is the chosen index.
     */
    protected void addThumb(CardContainer card, boolean premium, int titleRes, int arrayRes, String key, DataMap config, int defaultValue) {
        LinearLayout thumbs = new LinearLayout(this);
        // Recycled once every drawable has been read.
        TypedArray images = getResources().obtainTypedArray(arrayRes);
        for (int i = 0; i < images.length(); i++) {
            ImageView thumb = new ImageView(this);
            thumb.setImageDrawable(images.getDrawable(i));
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int index = i;
            thumb.setOnClickListener(v -> {
                // A tap marks the thumbnail and stores its index as the value.
                Utils.select(thumbs, index);
                setConfig(key, index);
            });
            thumbs.addView(thumb, new LinearLayout.LayoutParams(dp(56), dp(56)));
        }
        images.recycle();
        // Marks the stored index, or the default; an index outside the array marks none and
        // shrinks every thumbnail to 0.8.
        Utils.select(thumbs, config.getInt(key, defaultValue));
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        scroll.addView(thumbs);
        addRow(card, premium, titleRes, 0, scroll);
    }

    protected void addColor(CardContainer card, boolean premium, int titleRes, int arrayRes, String key, DataMap config, int defaultColorRes) {
        addColor(card, premium, titleRes, 0, arrayRes, key, config, defaultColorRes);
    }

    /**
     * A palette of a colour array; the value is the chosen colour.
     */
    protected void addColor(CardContainer card, boolean premium, int titleRes, int descRes, int arrayRes, String key, DataMap config, int defaultColorRes) {
        LinearLayout swatches = new LinearLayout(this);
        int[] colors = getResources().getIntArray(arrayRes);
        // The stored colour, or the default resource's colour; swatches match it by exact ARGB
        // equality.
        int value = config.getInt(key, getResources().getColor(defaultColorRes));
        // Stays -1 when the colour is not in the palette, so no swatch is marked; with a repeated
        // colour the last match wins.
        int selected = -1;
        for (int i = 0; i < colors.length; i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(colors[i]);
            circle.setStroke(dp(1), Color.GRAY);
            View swatch = new View(this);
            swatch.setBackground(circle);
            final int color = colors[i];
            final int index = i;
            swatch.setOnClickListener(v -> {
                Utils.select(swatches, index);
                // The stored value is the colour itself, not its index as in addThumb.
                setConfig(key, color);
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(36), dp(36));
            params.setMargins(dp(2), dp(2), dp(2), dp(2));
            swatches.addView(swatch, params);
            if (colors[i] == value) {
                selected = i;
            }
        }
        Utils.select(swatches, selected);
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        scroll.addView(swatches);
        addRow(card, premium, titleRes, descRes, scroll);
    }

    protected void addSwitch(CardContainer card, boolean premium, int titleRes, String key, DataMap config, int defaultValue) {
        addSwitch(card, premium, titleRes, 0, key, config, defaultValue);
    }

    /**
     * An on/off row; the value is 1 or 0.
     */
    protected void addSwitch(CardContainer card, boolean premium, int titleRes, int descRes, String key, DataMap config, int defaultValue) {
        Switch toggle = new Switch(this);
        // Any non-zero stored value shows as on; a change stores exactly 1 or 0.
        toggle.setChecked(config.getInt(key, defaultValue) != 0);
        toggle.setOnCheckedChangeListener((button, checked) -> setConfig(key, checked ? 1 : 0));
        addRow(card, premium, titleRes, descRes, toggle);
    }

    private Spinner addSpinnerRow(CardContainer card, boolean premium, int titleRes, int descRes, ArrayAdapter<?> adapter, int position, IntConsumer onChosen) {
        // Utils.spinner ignores the selection it starts on, so building the row writes nothing to
        // the config.
        Spinner spinner = Utils.spinner(this, adapter, position, onChosen);
        addRow(card, premium, titleRes, descRes, spinner);
        return spinner;
    }

    private ArrayAdapter<CharSequence> entries(int arrayRes) {
        // Entries of a string array resource in the platform's plain spinner item layout.
        return ArrayAdapter.createFromResource(this, arrayRes, android.R.layout.simple_spinner_item);
    }

    /**
     * A list of choices; the value is the chosen position.
     */
    protected void addSpinner(CardContainer card, boolean premium, int titleRes, int arrayRes, String key, DataMap config, int defaultValue) {
        addSpinner(card, premium, titleRes, 0, arrayRes, key, config, defaultValue);
    }

    protected void addSpinner(CardContainer card, boolean premium, int titleRes, int descRes, int arrayRes, String key, DataMap config, int defaultValue) {
        // The saved value is the chosen position.
        addSpinnerRow(card, premium, titleRes, descRes, entries(arrayRes), config.getInt(key, defaultValue), value -> setConfig(key, value));
    }

    /**
     * A list of choices that the populate runnable fills.
     */
    protected void addSpinner(CardContainer card, boolean premium, int titleRes, TimezonePopulateRunnable populate, String key, DataMap config, int defaultValue) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        // The runnable fills the new adapter before the stored position is selected, so that
        // position already exists.
        populate.mAdapter = adapter;
        populate.run();
        addSpinnerRow(card, premium, titleRes, 0, adapter, config.getInt(key, defaultValue), value -> setConfig(key, value));
    }

    /**
     * A widget slot: the positions of the list map to widget types (BaseConfig); the permissions the
     * chosen type lacks are shown, and asked when askPermissions.
     */
    protected void addWidgetSpinner(CardContainer card, boolean premium, int titleRes, int arrayRes, boolean askPermissions, String key, DataMap config, int defaultValue) {
        TextView missing = new TextView(this);
        missing.setTextColor(Color.rgb(198, 40, 40));
        Runnable showMissing = () -> {
            // Reads mConfig rather than config, so it shows the latest stored type after each
            // choice and on resume.
            String text = PermissionHelper.getMissingPermissions(this, mConfig.getInt(key, defaultValue));
            missing.setText(text);
            missing.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        };
        // The stored value is a widget type: BaseConfig.getWidgetIndex gives its list position,
        // and getWrappedWidget turns a chosen position back into a type.
        addSpinnerRow(card, premium, titleRes, 0, entries(arrayRes), BaseConfig.getWidgetIndex(config.getInt(key, defaultValue)), position -> {
            int type = BaseConfig.getWrappedWidget(position);
            // Saved before the text refresh and the permission request, since showMissing reads
            // the type from mConfig.
            setConfig(key, type);
            showMissing.run();
            if (askPermissions) {
                askWidgetPermissions(type);
            }
        });
        // Added under the spinner row outside addRow, so it has no separator and is not locked
        // with premium rows.
        card.mContent.addView(missing);
        showMissing.run();
        // Refreshed on resume, since permissions may be granted on another screen.
        mOnResume.add(showMissing);
    }

    private void askWidgetPermissions(int type) {
        // Fit-based types ask for a connection only while permissions are missing; weather and
        // Gmail go through the permission check; any other type asks nothing.
        switch (type) {
            case BaseConfig.WIDGET_TYPE_RUNNER:
            case BaseConfig.WIDGET_TYPE_CALORIES:
            case BaseConfig.WIDGET_TYPE_DISTANCE:
                if (!PermissionHelper.getMissingPermissions(this, type).isEmpty()) {
                    FitRequestActivity.askForConnection(this, type);
                }
                break;
            case BaseConfig.WIDGET_TYPE_WEATHER:
            case BaseConfig.WIDGET_TYPE_GMAIL:
                PermissionRequestActivity.checkAndAskIfNeeded(this, type);
                break;
        }
    }

    /**
     * A text row: title, a short line, then the explanation.
     */
    protected void addInfo(CardContainer card, int titleRes, int smallRes, int descRes) {
        // The explanation is the row's control, so the short line sits between the title and it.
        TextView desc = new TextView(this);
        desc.setText(descRes);
        addRow(card, false, titleRes, smallRes, desc);
    }

    /**
     * The Google Fit connection of the step, calorie and distance widgets.
     */
    protected void addFitConnection(CardContainer card) {
        Button connect = new Button(this);
        // The label shows whether the runner type still lacks permissions, and is refreshed on
        // each resume.
        Runnable showState = () -> connect.setText(PermissionHelper.getMissingPermissions(this, BaseConfig.WIDGET_TYPE_RUNNER).isEmpty()
                ? R.string.fitConnected : R.string.fit_connect);
        connect.setOnClickListener(v -> FitRequestActivity.askForConnection(this, BaseConfig.WIDGET_TYPE_RUNNER));
        showState.run();
        mOnResume.add(showState);
        addRow(card, false, R.string.fitConnection, 0, connect);
    }

    /**
     * Keeps the watch's phone data updated by the foreground data service.
     */
    protected void addBackgroundRestriction(CardContainer card) {
        Switch toggle = new Switch(this);
        // A preference, not config: it goes neither to the watch nor into CURRENT_DATA.
        toggle.setChecked(mPrefs.getInt(BACKGROUND_SERVICE_KEY, 0) != 0);
        toggle.setOnCheckedChangeListener((button, checked) -> {
            // The preference is written before the service is started or stopped.
            mPrefs.edit().putInt(BACKGROUND_SERVICE_KEY, checked ? 1 : 0).apply();
            if (checked) {
                DataForegroundService.startForegroundService(this);
            } else {
                DataForegroundService.stopForegroundService(this);
            }
        });
        addRow(card, false, R.string.backgroundService, R.string.backgroundServiceDesc, toggle);
    }

    protected void addDescriptor(CardContainer card, int descRes) {
        // A row with only a description, no title and no control.
        addRow(card, false, 0, descRes, null);
    }

    /**
     * A list of choices kept in the default preferences, not in the config.
     */
    protected void addPrefSpinner(CardContainer card, boolean premium, int titleRes, int descRes, int arrayRes, String key, int defaultValue) {
        // Changes skip setConfig: no preview redraw, no watch data item and no widget redraw.
        addSpinnerRow(card, premium, titleRes, descRes, entries(arrayRes), mPrefs.getInt(key, defaultValue),
                value -> mPrefs.edit().putInt(key, value).apply());
    }

    /**
     * A switch kept in the default preferences, with a button that is usable while it is on.
     */
    protected void addSwitchForButton(CardContainer card, boolean premium, int titleRes, int descRes, String key, int defaultValue, View.OnClickListener listener) {
        LinearLayout line = new LinearLayout(this);
        line.setGravity(Gravity.CENTER_VERTICAL);
        Switch toggle = new Switch(this);
        Button button = new Button(this);
        button.setText(R.string.open);
        button.setOnClickListener(listener);
        // INVISIBLE keeps the button's space, so the switch does not move when toggled.
        toggle.setChecked(mPrefs.getInt(key, defaultValue) != 0);
        button.setVisibility(toggle.isChecked() ? View.VISIBLE : View.INVISIBLE);
        toggle.setOnCheckedChangeListener((view, checked) -> {
            mPrefs.edit().putInt(key, checked ? 1 : 0).apply();
            button.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        });
        line.addView(toggle);
        line.addView(button);
        addRow(card, premium, titleRes, descRes, line);
    }

    protected void addUpdateWeatherNowButton(CardContainer card) {
        addButton(card, false, R.string.updateWeatherNow, v -> {
            // The update and its toast happen only when the check returns true; when it returns
            // false nothing is updated.
            if (PermissionRequestActivity.checkAndAskIfNeeded(this, BaseConfig.WIDGET_TYPE_WEATHER)) {
                WeatherSequence.updateNow();
                Toast.makeText(this, R.string.updateWeatherNowDone, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A text; its default comes from a string resource.
     */
    protected void addEditText(CardContainer card, boolean premium, int titleRes, String key, DataMap config, int defaultRes) {
        EditText edit = new EditText(this);
        // A missing key gives null and so the resource default; a saved empty text stays empty.
        String value = config.getString(key);
        edit.setText(value == null ? getString(defaultRes) : value);
        edit.setSingleLine();
        // The watcher is added after setText, so filling in the first text saves nothing.
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit saves the whole config again, once per keystroke.
                setConfig(key, s.toString());
            }
        });
        addRow(card, premium, titleRes, 0, edit);
    }

    /**
     * Two hours of the day (0 to 23): from and to.
     */
    protected void addHoursSelector(CardContainer card, String keyFrom, String keyTo, DataMap config, int defaultFrom, int defaultTo) {
        List<String> hours = new ArrayList<>();
        // 24 entries from "00:00" to "23:00"; the position equals the hour, so position 7,
        // "07:00", is stored as 7.
        for (int hour = 0; hour < 24; hour++) {
            hours.add(String.format(Locale.US, "%02d:00", hour));
        }
        addSpinnerRow(card, false, R.string.hoursFrom, 0, new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, hours),
                config.getInt(keyFrom, defaultFrom), value -> setConfig(keyFrom, value));
        // The To row follows From with no separator between them.
        forceNoSeparator(card);
        addSpinnerRow(card, false, R.string.hoursTo, 0, new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, hours),
                config.getInt(keyTo, defaultTo), value -> setConfig(keyTo, value));
    }

    /**
     * Tells the watches now that the user is premium.
     */
    protected void addSyncPremiumNowButton(CardContainer card, boolean premium) {
        // Each tap starts a new thread that syncs through the premium manager.
        addButton(card, premium, R.string.syncPremiumNow, v -> new InAppPremiumManager.SyncNowThread(mPremiumManager).start());
    }
}
