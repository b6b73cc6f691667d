// Stand-in for the BottomBar library (com.roughike.bottombar), which is not served: only the members the app calls.
package com.roughike.bottombar;

/**
 * Slides a {@link BottomBar} down out of sight and back, leaving its place in the layout.
 */
public class ShySettings {
    private final BottomBar bottomBar;

    private boolean hidden;

    ShySettings(BottomBar bottomBar) {
        this.bottomBar = bottomBar;
    }

    /**
     * Moves the bar back into sight.
     */
    public void showBar() {
        hidden = false;
        applyPosition();
    }

    /**
     * Moves the bar down by its own height, below the bottom edge.
     */
    public void hideBar() {
        hidden = true;
        applyPosition();
    }

    void applyPosition() {
        bottomBar.setTranslationY(hidden ? bottomBar.getHeight() : 0);
    }
}
