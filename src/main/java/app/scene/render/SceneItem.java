package app.scene.render;

/**
 * What a link of an {@link ItemTable} holds: an item of a scene, kept in
 * drawing order.
 */
public interface SceneItem {
}
