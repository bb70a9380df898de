package fr.beldelin.wear.watch.framework.bridge;

/**
 * A value shared between the watch face view and its painter.
 */
public class BridgeValue<T> {

    /**
     * The view and the painter can hold the same instance, so a set call is seen by every holder.
     */
    protected T mValue;

    public BridgeValue(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        mValue = value;
    }
}
