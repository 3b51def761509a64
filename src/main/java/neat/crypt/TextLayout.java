package neat.crypt;

/**
 * How a text is laid out when it is drawn: pixel size, colour (0xRRGGBB)
 * and weight.
 */
public class TextLayout {

	public int size = 12;
	public int color = 0xFFFFFF;
	public boolean bold = false;
}
