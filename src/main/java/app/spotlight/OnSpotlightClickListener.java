package app.spotlight;

/**
 * Callback fired when the spotlight overlay is tapped while a target is fully shown.
 */
public interface OnSpotlightClickListener {

    /**
     * Spotlight click listener
     *
     */
    void onSpotlightClick();

}
