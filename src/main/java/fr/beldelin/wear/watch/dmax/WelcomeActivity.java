package fr.beldelin.wear.watch.dmax;

import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.AbstractWelcomeActivity;

public class WelcomeActivity extends AbstractWelcomeActivity {
    @Override
    protected int[] getSlides() {
        // Six slides, shown in this order. Each must exist in the base activity's slide set.
        return new int[]{WELCOME_SLIDE_LOGO, WELCOME_SLIDE_WEAR2, WELCOME_SLIDE_WEAR1, WELCOME_SLIDE_WEATHER,
                WELCOME_SLIDE_PREMIUM, WELCOME_SLIDE_DONE};
    }
}
