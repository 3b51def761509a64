package app.effect2;

/**
 * A banner host that shows the banner on a scene of its own: the banner is
 * placed by its record's scene placement.
 */
public interface SceneHost extends Sized {
}
