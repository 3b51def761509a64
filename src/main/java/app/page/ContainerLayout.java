package app.page;

import app.view.View;

/**
 * The view a container page element makes (app.page.element.ContainerElement
 * is the base of such elements; each kind gives its own layout).
 */
public interface ContainerLayout extends View {
}
