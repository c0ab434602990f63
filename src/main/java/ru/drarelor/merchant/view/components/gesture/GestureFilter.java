package ru.drarelor.merchant.view.components.gesture;

/**
 * Gesture callbacks of the settings pages.
 */
public class GestureFilter {

    /**
     * An implementation must provide both callbacks, even if it needs only one.
     */
    public interface GestureListener {
        void onSwipe(int direction);

        void onDoubleTap();
    }
}
