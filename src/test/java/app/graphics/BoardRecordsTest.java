/*
 * Loads records from an inline document through a ResourceLoader of its own, then checks the
 * values their fields convert to. A pose's offset and angle come from y and z, a scalar is read as
 * Fixed, and a tile transform gives a matrix translation.
 */
package app.graphics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;
import neat.geom.Fixed;
import neat.geom.linear.Matrix;
import neat.geom.linear.Placement;

public class BoardRecordsTest {

	@Test
	public void boardRecordsHandOutTheirNumbersPosesAndTransforms() {
		// create gives a separate loader, so these records do not go through the shared instance.
		ResourceLoader loader = ResourceLoader.create();
		// The second argument is the document's text, named "records", and "score" is the record
		// taken from it.
		Label label = (Label) loader.load(ByteSource.of("records"), ByteSource.of("[score=[class=app.graphics.Label]"
				+ "[fontA=[value=1.5]][styleA=[x=10][y=20][z=45]]]"
				+ "[panel=[class=app.graphics.RecyclableLayerState][tileTransform=[x=3][y=-4]]]"), ByteSource.of("score"));
		// styleA holds x=10, y=20, z=45, and the pose takes its offset 20 from y and its angle 45
		// from z.
		Placement pose = label.styleA.toPose();
		assertEquals(20f, pose.offset.toFloat(), 0f);
		assertEquals(45f, pose.angle.toFloat(), 0f);
		Fixed size = label.fontA.toFixed();
		assertEquals(1.5f, size.toFloat(), 0f);

		// With null text, the loader finds "panel" in the "records" document given in the first
		// load.
		RecyclableLayerState panel = (RecyclableLayerState) loader.load(ByteSource.of("records"), null, ByteSource.of("panel"));
		Matrix tiles = panel.tileTransform.toMatrix();
		assertEquals(3f, tiles.translateX.toFloat(), 0f);
		assertEquals(-4f, tiles.translateY.toFloat(), 0f);
		// Every obtained object is deleted, matrix and records first and the loader last.
		tiles.delete();
		panel.delete();
		size.delete();
		pose.delete();
		label.delete();
		loader.delete();
	}
}
