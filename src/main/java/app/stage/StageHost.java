package app.stage;

import app.effect2.Sized;

/**
 * A banner host that shows the banner on the stage: the banner is placed by
 * its record's stage placement.
 */
public interface StageHost extends Sized {
}
