package app.core;

/**
 * A view that keeps values for the game, by slot and record, in the game
 * state (the game-state session, and the game's channels that hand their
 * values on to it).
 */
public interface CacheAccessor {
}
