/*
 * Declares three callbacks, each receiving the Button whose transition started, stopped or
 * changed.
 */
package app.effect2;

public interface TransitionListener {
    void onStart(Button transition);
    void onStop(Button transition);
    void onChange(Button transition);
}
