/*
 * Pooled page element base; reuse resets typeId to zero before subclasses set theirs.
 */
package app.page.element;

import neat.dump.core.Command;

public abstract class ElementBase extends Command {

  static public boolean enabled;

  public int typeId;

  public void reuse () {
    super.reuse();
    typeId = 0;
  }

  public void recycle () {
    super.recycle();
  }
}
