package engine.node;

import neat.math.shading.Material;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.graphics.renderer.Canvas;
import neat.system.graphics.renderer.RenderObject;
import neat.system.graphics.renderer.SceneRenderer;

/**
 * A thing a node loader shows: an image placed as its record says, in the
 * layer the loader's game manager draws in, tinted by its material. Its loader draws it (paint) while both
 * are visible.
 */
public class Node implements Poolable {

	private static ObjectPool pool = new ObjectPool(Node.class);

	protected NodeLoader loader = null;
	protected RenderObject object = null;
	/** the node's own image: white, tinted by the material */
	protected Canvas image = null;
	private Material material = null;
	private boolean visible = false;

	static Node obtain() {
		return (Node) pool.obtain();
	}

	/** Places the node as its record says. */
	void init(NodeLoader loader, SceneRenderer renderer, NodeData data) {
		this.loader = loader;
		image = renderer.createCanvas(data.width, data.height);
		image.fillRect(0, 0, data.width, data.height, 0xFFFFFFFF);
		material.color.set(data.red, data.green, data.blue);
		object = renderer.createObject();
		object.setDepth(data.depth);
		object.setPosition(data.x, data.y);
		object.setActive(true);
		paint();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public Material getMaterial() {
		return material;
	}

	/** Takes the values of material (the node keeps its own). */
	public void setMaterial(Material material) {
		this.material.set(material);
	}

	/** @return the image the node shows */
	protected Canvas shownImage() {
		return image;
	}

	/** Hands the node's state to the renderer. */
	void paint() {
		Canvas shown = shownImage();
		int red = (int) material.color.x.toLong();
		int green = (int) material.color.y.toLong();
		int blue = (int) material.color.z.toLong();
		boolean tinted = shown.hasColor && shown.red == red && shown.green == green && shown.blue == blue;
		if (!tinted) {
			shown.setColor(red, green, blue);
		}
		if (!tinted || object.getImage() != shown) {
			object.setImage(shown);
		}
		object.addLayer(loader.getManager().getLayer());
		object.setVisible(visible && loader.isVisible());
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		material = Material.obtain();
		visible = false;
	}

	public void recycle() {
		if (loader != null) {
			loader.forget(this);
			object.setVisible(false);
			object.getParent().releaseObject(object);
			image.delete();
		}
		loader = null;
		object = null;
		image = null;
		material.delete();
		material = null;
	}
}
