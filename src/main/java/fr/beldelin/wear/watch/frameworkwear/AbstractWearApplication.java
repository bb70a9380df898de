package fr.beldelin.wear.watch.frameworkwear;

import fr.beldelin.wear.watch.framework.AbstractApplication;

/**
 * Base for the watch application.
 */
public abstract class AbstractWearApplication extends AbstractApplication {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isWear() {
        return true;
    }
}
