// Small stand-in for the android-wheel library, written for this project: only what the app calls.
package kankan.wheel.widget;

/**
 * Told when a WheelView starts moving (drag or animation) and when it has come to rest on an item.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
