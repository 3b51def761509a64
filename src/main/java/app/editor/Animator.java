package app.editor;

/**
 * The animator of the UI scene's slots (Scene2.showAnimator; a record for one and one for several).
 */
public abstract class Animator extends Screen {

	public abstract void configure(int kind, neat.crypt.ByteSource first, neat.crypt.ByteSource second, int a, int b, int c, int d, boolean flag1, boolean flag2);
}
