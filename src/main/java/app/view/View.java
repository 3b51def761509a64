package app.view;

import neat.crypt.ByteSource;
import neat.system.Deletable;

/**
 * A part of the program shown for a model record (a scene, a page element's
 * view). A view is made by its record's createView() and known by the
 * record's name.
 */
public interface View extends Deletable {

	/** @return the name of the record the view was made for */
	public ByteSource getKey();

	public void setKey(ByteSource key);
}
