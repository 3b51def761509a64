/*
 * Loads a clip pool from a bracketed document and checks the region each clip builds from its
 * operands. Rectangles are compared as "left,top,right,bottom" text, taken from the canvas's
 * bounds when a clip gives a canvas. Any other region, such as a prism, is compared by its
 * toString.
 */
package app.resource;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.core.scene.Prism;
import app.scene.shape.Bounds;
import app.scene.shape.Canvas;
import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;

public class ClipShapeTest {

	/**
	 * Each entry gives its operands as points. path, box and prism name a class of their own, and
	 * the other entries name none.
	 */
	private static final String CLIPS = "[clips=[class=app.resource.RectangleClipPool]"
			+ "[sized=[firstOperand=[x=10][y=4]]]"
			+ "[cornered=[secondOperand=[x=2][y=3]][thirdOperand=[x=6][y=8]][fourthOperand=[x=1][y=1]]]"
			+ "[fromEnd=[firstOperand=[x=4][y=4]][thirdOperand=[x=10][y=10]]]"
			+ "[path=[class=app.resource.PathClip][secondOperand=[x=4][y=2]][thirdOperand=[x=1][y=1]]]"
			+ "[box=[class=app.resource.BoxClip][firstOperand=[x=2][y=2][z=2]]]"
			+ "[prism=[class=app.resource.PrismClip][thirdOperand=[x=1][y=1][z=1]][fourthOperand=[x=3][y=4][z=5]]"
			+ "[fifthOperand=[x=1][y=0][z=0]]]]";

	private static String region(RectangleClipPool clips, String name) {
		ByteSource key = ByteSource.of(name);
		// The clip is looked up by name, and the lookup key is deleted once the text is made.
		Object region = ((ClipShape) clips.get(key)).toRegion();
		if (region instanceof Canvas) {
			region = ((Canvas) region).bounds();
		}
		// A Bounds is turned into the same text bounds(int,int,int,int) makes, so both sides of
		// the assertions compare as strings.
		String text = region instanceof Bounds ? bounds((Bounds) region) : region.toString();
		key.delete();
		return text;
	}

	@Test
	public void clipShapesBuildTheirRegionsFromTheirOperands() {
		ResourceLoader loader = ResourceLoader.create();
		RectangleClipPool clips = (RectangleClipPool) loader.load(ByteSource.of("clips"), ByteSource.of(CLIPS),
				ByteSource.of("clips"));
		// sized's 10 by 4 operand is expected as a box centred on 0, from -5,-2 to 5,2.
		assertEquals(bounds(-5, -2, 5, 2), region(clips, "sized"));
		assertEquals(bounds(3, 4, 7, 9), region(clips, "cornered"));
		assertEquals(bounds(6, 6, 10, 10), region(clips, "fromEnd"));
		assertEquals(bounds(1, 1, 5, 3), region(clips, "path"));
		Prism box = Prism.obtain();
		// box's 2,2,2 operand is expected as a prism from -1 to 1 on each axis.
		box.set(-1, -1, -1, 1, 1, 1);
		assertEquals(box.toString(), region(clips, "box"));
		box.set(2, 1, 1, 4, 4, 5);
		assertEquals(box.toString(), region(clips, "prism"));
		clips.delete();
		loader.delete();
	}

	/**
	 * Edges are joined with commas, so 3,4,7,9 becomes "3,4,7,9".
	 */
	private static String bounds(int left, int top, int right, int bottom) {
		return left + "," + top + "," + right + "," + bottom;
	}

	private static String bounds(Bounds b) {
		return bounds(b.left, b.top, b.right, b.bottom);
	}
}
