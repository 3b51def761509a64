package app.scene;

import java.io.File;
import java.io.IOException;

import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;
import neat.system.ServiceHost;
import neat.system.graphics.GraphicsContext;
import neat.system.graphics.renderer.RenderFactory;
import neat.system.graphics.renderer.Viewport;

/**
 * The scene as the tests stand it up headless: the renderer's Java2D back end
 * (its settings in a file of their own), the base scene the image manager
 * works for, and the documents of data/. images() makes the image manager,
 * once the base scene's views are applied.
 */
public class HeadlessScene {

	public final neat.system.graphics.renderer.SceneRenderer backEnd;
	public final app.scene2.SceneView context;
	/** the settings file the scene's settings are kept in (a new temporary file) */
	public final File settings;
	private final String settingsBefore;
	public final ServiceHost services;
	private SceneRenderer images = null;

	public HeadlessScene(int width, int height) throws IOException {
		// Settings go to a new temporary file, named by the neat.settings property, and the file
		// is deleted in delete().
		settings = File.createTempFile("settings", ".properties");
		// setProperty returns the earlier value, null if there was none; delete() restores it or
		// clears the property.
		settingsBefore = System.setProperty("neat.settings", settings.getPath());
		GraphicsContext.initialize();
		services = ServiceHost.obtain();
		GraphicsContext.current().attach(null, width, height);
		backEnd = neat.system.graphics.renderer.SceneRenderer.obtain(services, new RenderFactory(GraphicsContext.current(), width, height));
		backEnd.setViewport(Viewport.obtain(0, 0, width, height));
		backEnd.prepare();
		context = newContext();
		ByteSource path = ByteSource.of("data/");
		ResourceLoader.getInstance().addPath(path);
		path.delete();
	}

	/** @return a new base scene on the scene's services (a new start of it) */
	public app.scene2.SceneView newContext() {
		// delete() does nothing on this scene, so the base scene outlives anything that deletes
		// it.
		app.scene2.SceneView scene = new app.scene2.SceneView() {
			public void delete() {
			}
		};
		scene.reuse();
		scene.setEngine(services);
		return scene;
	}

	public SceneRenderer images() {
		// The image manager is made on the first call and shared after that, so views must be
		// applied on context before it.
		if (images == null) {
			images = SceneRenderer.acquire(context);
		}
		return images;
	}

	public void delete() {
		// The image manager is deleted only if images() made it.
		if (images != null) {
			images.delete();
		}
		backEnd.delete();
		services.delete();
		settings.delete();
		if (settingsBefore == null) {
			System.clearProperty("neat.settings");
		} else {
			System.setProperty("neat.settings", settingsBefore);
		}
	}
}
