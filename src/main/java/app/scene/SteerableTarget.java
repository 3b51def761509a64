package app.scene;

import neat.crypt.ByteSource;
import neat.geom.Fixed;

/**
 * A scene layer that is steered part by part: by axis (an angle or offset
 * per axis), by frame index, by row, and by colour channel (a scale and an
 * offset per channel).
 */
public interface SteerableTarget {

	public void setAxis(int axis, Fixed value);

	public void setFrame(int index, Fixed frame);

	/** Shows the frame of that name at image index. */
	public void setFrame(int index, ByteSource frame);

	/** Shows image at image index. */
	public void setImage(int index, Animation image);

	public void setRow(int row);

	/** Shows image at image index in place of the layer's own (a tile's switch). */
	public default void setOverrideTarget(int index, Animation image) {
		setImage(index, image);
	}

	/** Shows or hides the layer (LayerBase.setEnabled). */
	public void setEnabled(boolean enabled);

	/** Draws channel (0 red, 1 green, 2 blue) as value * scale + offset. */
	public void setBlend(int channel, float scale, float offset);

	public default void setChannel(int channel, float scale, float offset) {
		setBlend(channel, scale, offset);
	}

	public default void setKey(int channel, float scale, float offset) {
		setBlend(channel, scale, offset);
	}
}
