package fr.beldelin.wear.watch.framework.interactivearea;

import fr.beldelin.wear.watch.framework.bridge.BridgeData;

/**
 * What holds a face's data for its interactive areas: the watch face view on the phone.
 */
public interface IInteractiveAreaUser {

    /**
     * Recomputes the face's style after a shortcut changed.
     */
    void computeWatchFaceStyle();

    /**
     * Returns the data of a widget type (BaseConfig.WIDGET_TYPE_*), null for none.
     */
    BridgeData<?, ?> getBridgeFromWidgetType(int widgetType);
}
