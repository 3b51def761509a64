package app.editor;

/**
 * The list node, one of the UI scene's exclusive nodes (Scene2.showListNode).
 */
public abstract class ListNode extends Actor {
}
