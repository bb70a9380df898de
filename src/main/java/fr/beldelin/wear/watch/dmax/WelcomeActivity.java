package fr.beldelin.wear.watch.dmax;

import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.AbstractWelcomeActivity;

public class WelcomeActivity extends AbstractWelcomeActivity {
    @Override
    protected int[] getSlides() {
        // Six slides, shown in index order 0 to 5. Each index must exist in the base activity's
        // slide set.
        return new int[]{0, 1, 2, 3, 4, 5};
    }
}
