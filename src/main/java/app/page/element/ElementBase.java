package app.page.element;

import app.view.model.ModelBase;

public abstract class ElementBase extends ModelBase {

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
