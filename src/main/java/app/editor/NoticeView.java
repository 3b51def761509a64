package app.editor;

/**
 * The notice view of the UI scene's slots (Scene2.showNoticeView).
 */
public abstract class NoticeView extends Screen {
}
