/*
 * Runs an onboarding pager whose slides come from the subclass's getSlides; each entry is a
 * WELCOME_SLIDE_* value that also indexes the title, description, background, image and dot-colour
 * resource arrays. While the weather slide is shown, the next button and IntroViewPager's
 * blocked-swipe callback both go through checkWeatherPermission. Forward movement waits until the
 * location permission flow sets mPermissionWeather. Next on the last slide marks the first launch
 * done and opens the application's config activity. Creation and every resume also ask Google Play
 * services to repair itself when unavailable.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.welcome;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import fr.beldelin.wear.watch.framework.utils.Firebase;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.data.WeatherSequence;
import fr.beldelin.wear.watch.frameworkmobile.service.MyFirebaseMessagingService;

import java.util.Arrays;

/**
 * Welcome activity to explain app and ask permissions
 */
public abstract class AbstractWelcomeActivity extends AppCompatActivity implements IntroViewPager.OnNextPageRequestedListener {

    private static final String TAG = "AbstractWelcomeActivity";

    /**
     * Each value is both a slide type and an index into the welcome_* resource arrays read below,
     * so those arrays need an entry at every value a subclass uses. The numeric values, not the
     * declaration order, decide which entry is used.
     */
    public static final int WELCOME_SLIDE_LOGO = 0;
    public static final int WELCOME_SLIDE_WEAR1 = 2;
    public static final int WELCOME_SLIDE_WEAR2 = 1;
    public static final int WELCOME_SLIDE_WEATHER = 3;
    public static final int WELCOME_SLIDE_PREMIUM = 4;
    public static final int WELCOME_SLIDE_DONE = 5;

    private IntroViewPager viewPager;
    private LinearLayout dotsLayout;
    private Button btnNext;

    /**
     * Filled once in onCreate before any view reads it; a pager position maps to a slide type
     * through this array. It must hold at least one entry, since addBottomDots(0) reads index 0
     * right away.
     */
    private int[] mSlidesToDisplay;

    /**
     * Set to true once the location request is settled (already held, granted, or refused without
     * a rationale) and never reset here; the next button reads it to let the user past the weather
     * slide.
     */
    private boolean mPermissionWeather = false;

    /**
     * The request ID use for check permissions
     */
    private static final int REQUEST_ID_WEATHER_PERMISSION = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            // makeGooglePlayServicesAvailable shows the platform's fix-up dialog for a recoverable
            // problem; any exception is only logged, so the welcome flow still opens.
            if (apiAvailability.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
                apiAvailability.makeGooglePlayServicesAvailable(this);
            }
        }catch (Exception e){
            Logger.e(TAG,"onCreate: Google Play Services Available exception",e);
        }

        // The subscription runs on every creation, not only on the first launch.
        FirebaseMessaging.getInstance().subscribeToTopic(MyFirebaseMessagingService.TOPIC_SUBSCRIPTION_NAME);
        Firebase.getInstance().logEvent("welcome","open");

        // Making notification bar transparent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Read before setContentView and addBottomDots so the dots and the adapter can size
        // themselves from it.
        mSlidesToDisplay = getSlides();

        setContentView(R.layout.activity_welcome);

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        btnNext = findViewById(R.id.btn_next);

        // adding bottom dots
        addBottomDots(0);

        // making notification bar transparent
        changeStatusBarColor();

        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        // ViewPager does not fire onPageSelected for the initial page, which is why
        // addBottomDots(0) is called directly above.
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        viewPager.setOnNextPageRequestedListener(this);

        btnNext.setOnClickListener(v -> {

            // checking for last page
            // if last page home screen will be launched
            int current = viewPager.getCurrentItem() + 1;
            if (current < mSlidesToDisplay.length) {

                if (mSlidesToDisplay[current - 1] == WELCOME_SLIDE_WEATHER){
                    if (!mPermissionWeather){
                        // The request is asynchronous, so the user stays on this slide and must
                        // press next again after the result sets mPermissionWeather.
                        checkWeatherPermission();
                        return;
                    }
                }

                // move to next screen
                viewPager.setCurrentItem(current);

            } else {
                Firebase.getInstance().logEvent("welcome","finish");
                // Logged before launchHomeScreen finishes this activity.
                launchHomeScreen();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            if (apiAvailability.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
                // Repeated on resume so the check runs again when the user returns, for example
                // from the Play services fix-up screen.
                apiAvailability.makeGooglePlayServicesAvailable(this);
            }
        }catch (Exception e){
            Logger.e(TAG,"onResume: Google Play Services Available exception",e);
        }

    }

    //	viewpager change listener
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Dots are redrawn on every page change because their colours depend on the new page's
            // slide type.
            addBottomDots(position);

            int type = mSlidesToDisplay[position];
            // Locks forward swipes each time the weather slide is shown, even after the permission
            // was settled. A blocked swipe then reaches checkWeatherPermission, which unlocks at
            // once if location is already granted.
            viewPager.canSwipe(type != WELCOME_SLIDE_WEATHER);

            // changing the next button text
            if (position == mSlidesToDisplay.length - 1) {
                // last page: show the start text
                btnNext.setText(getString(R.string.start));
            } else {
                // still pages are left
                btnNext.setText(getString(R.string.next));
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    public void onRequestedNextPageBlocked() {
        Logger.d(TAG, "onRequestedNextPageBlocked: ");
        int current = viewPager.getCurrentItem();
        if (mSlidesToDisplay[current] == WELCOME_SLIDE_WEATHER) {
            checkWeatherPermission();
        }
    }

    /**
     * Either requests location, with the outcome coming back through onRequestPermissionsResult,
     * or, if location is already held, unlocks the pager and triggers an immediate weather update.
     */
    private void checkWeatherPermission() {

        // CHECK WEATHER PERMISSION
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request the missing permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ID_WEATHER_PERMISSION);
        } else {
            mPermissionWeather = true;

            viewPager.canSwipe(true);

            Logger.d(TAG, "checkWeatherPermission: location already granted, update weather now");
            WeatherSequence.updateNow();
        }
    }

    /**
     * The method call when the permission set is denied or accepted
     *
     * @param requestCode The request ID use for check permissions
     * @param permissions The permissions asked
     * @param grantResult The request result
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);

        if (requestCode == REQUEST_ID_WEATHER_PERMISSION) {
            // Three outcomes. If denied while Android still allows a rationale, the slide stays
            // locked and PermissionHelper explains why. If denied otherwise, for instance after
            // "don't ask again", the pager unlocks without a weather update. Any other result
            // unlocks the pager and updates the weather.
            if (grantResult.length != 0 && grantResult[0] != PackageManager.PERMISSION_GRANTED) {

                if (permissions.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    // Some permission where denied by the user
                    PermissionHelper.displayInfoToUser(this, Arrays.asList(permissions));
                    // Returning here leaves mPermissionWeather false, so the next button asks for
                    // the permission again.
                    return;
                }
                Logger.d(TAG, "onRequestPermissionsResult: location not granted, no update weather...");

                mPermissionWeather = true;
                viewPager.canSwipe(true);
            }else{
                mPermissionWeather = true;
                viewPager.canSwipe(true);

                Logger.d(TAG, "onRequestPermissionsResult: location granted, update weather now");
                WeatherSequence.updateNow();
            }
        }
    }

    private void addBottomDots(int currentPage) {
        // One bullet per slide. Every dot takes its colour from the current slide's type, so the
        // whole row changes tint per page, and only the current dot uses the active shade.
        TextView[] dots = new TextView[mSlidesToDisplay.length];
        int type = mSlidesToDisplay[currentPage];

        int[] colorsActive = getResources().getIntArray(R.array.welcome_array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.welcome_array_dot_inactive);

        // Old dots are removed first so repeated calls do not stack rows.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // Html.fromHtml turns the entity into a bullet character.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(i == currentPage ? colorsActive[type] : colorsInactive[type]);
            dotsLayout.addView(dots[i]);
        }
    }

    private void launchHomeScreen() {
        // The first-launch flag is cleared through WelcomeSession before the config activity
        // returned by the application instance is started; finish keeps back navigation from
        // returning to the welcome.
        new WelcomeSession(getApplicationContext()).setFirstTimeLaunch(false);
        startActivity(new Intent(AbstractWelcomeActivity.this, AbstractMobileApplication.getInstance().getConfigClass()));
        finish();
    }

    /**
     * Making notification bar transparent
     */
    private void changeStatusBarColor() {
        // A transparent status bar needs Lollipop or later; the decor flags set in onCreate
        // already let the slides draw beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * View pager adapter
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        public MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            String[] slidesTitle = getResources().getStringArray(R.array.welcome_title_pager);
            String[] slidesDesc = getResources().getStringArray(R.array.welcome_desc_pager);

            int type = mSlidesToDisplay[position];

            View view = layoutInflater.inflate(R.layout.welcome_slide, container, false);

            TextView title = (TextView) view.findViewById(R.id.title);
            TextView desc = (TextView) view.findViewById(R.id.desc);
            ImageView preview = (ImageView) view.findViewById(R.id.preview);
            ImageView image = (ImageView) view.findViewById(R.id.image);

            if (type == WELCOME_SLIDE_LOGO) {
                TypedValue appName = new TypedValue();
                // The logo title is a format string that receives the app name resolved from the
                // theme's appName attribute; other titles are used as they are.
                getTheme().resolveAttribute(R.attr.appName, appName, true);

                title.setText(String.format(slidesTitle[type], appName.string.toString()));
            } else {
                title.setText(slidesTitle[type]);
            }

            // The preview is shown only on the logo and premium slides.
            if (type == WELCOME_SLIDE_LOGO ||  type == WELCOME_SLIDE_PREMIUM) {
                preview.setVisibility(View.VISIBLE);
            } else {
                preview.setVisibility(View.GONE);
            }

            int[] colorsBackground = getResources().getIntArray(R.array.welcome_array_background);
            view.setBackgroundColor(colorsBackground[type]);

            TypedArray typedArray = getResources().obtainTypedArray(R.array.welcome_array_images);
            // The cast requires each entry of welcome_array_images to be a bitmap drawable. The
            // TypedArray is recycled right after the drawable is fetched because it is not needed
            // again.
            BitmapDrawable drawable = (BitmapDrawable) typedArray.getDrawable(type);
            typedArray.recycle();
            image.setImageDrawable(drawable);

            desc.setText(slidesDesc[type]);

            // The adapter must add the view to the container itself; ViewPager does not do it.
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return mSlidesToDisplay.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The identity check works because instantiateItem returns the page view itself as the
            // key.
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    /**
     * Retrieve slides wanted to be displayed
     *
     * @return Ordered array of slides to display, each entry being a WELCOME_SLIDE_* constant
     */
    protected abstract int[] getSlides();
}
