package fr.beldelin.wear.watch.frameworkmobile.preview;

/**
 * Told once the preview has its size and can draw.
 */
public interface OnPreviewReadyListener {
    void onPreviewReady();
}
