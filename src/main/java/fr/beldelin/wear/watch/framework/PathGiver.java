package fr.beldelin.wear.watch.framework;

/**
 * Gives a face's own paths to its widget areas; the phone's faces pass none (null).
 */
public interface PathGiver {
}
