package app.effect2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.effect2.data.FadeData;
import app.scene.LayerBase;
import app.scene.SceneRenderer;
import app.scene.SceneView;
import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Handle;
import neat.system.ServiceHost;
import neat.system.graphics.GraphicsContext;
import neat.system.graphics.renderer.RenderFactory;
import neat.system.graphics.renderer.Viewport;

public class AwardBannerTest implements Sized {

	private File settings;
	private ServiceHost services;
	private neat.system.graphics.renderer.SceneRenderer backEnd;
	private SceneRenderer images;
	private SceneView scene;
	private FadeAnimator released;

	public SceneView getEngine() {
		return scene;
	}

	public void release(FadeAnimator animator) {
		released = animator;
	}

	@Before
	public void start() throws Exception {
		settings = File.createTempFile("settings", ".properties");
		System.setProperty("neat.settings", settings.getPath());
		GraphicsContext.initialize();
		services = ServiceHost.obtain();
		GraphicsContext.current().attach(null, 200, 100);
		backEnd = neat.system.graphics.renderer.SceneRenderer.obtain(services, new RenderFactory(GraphicsContext.current(), 200, 100));
		backEnd.setViewport(Viewport.obtain(0, 0, 200, 100));
		backEnd.prepare();
		app.scene2.SceneView context = new app.scene2.SceneView() {
			public void delete() {
			}
		};
		context.reuse();
		context.setEngine(services);
		ByteSource path = ByteSource.of("data/");
		ResourceLoader.getInstance().addPath(path);
		path.delete();
		images = SceneRenderer.acquire(context);
		scene = images.createNode();
		Handle root = ref("scene");
		scene.setRootRef(root);
	}

	@After
	public void stop() {
		scene.delete();
		images.delete();
		backEnd.delete();
		services.delete();
		settings.delete();
		System.clearProperty("neat.settings");
	}

	private static Handle ref(String name) {
		Handle ref = Handle.obtain();
		ref.group = ByteSource.of("layers");
		ref.name = ByteSource.of(name);
		return ref;
	}

	private static Object field(FadeAnimator banner, String name) throws Exception {
		java.lang.reflect.Field field = FadeAnimator.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(banner);
	}

	@Test
	public void anAwardShowsABannerWithOneTileEachThatFadesInHoldsAndFadesOut() throws Exception {
		FadeData data = (FadeData) FadeData.newShadow();
		data.primaryImage = ref("arrow");
		data.images = DumpList.obtain();
		for (int i = 0; i < 3; i++) {
			data.images.put(ByteSource.of("" + i), ref("mark"));
		}
		data.primaryLimit = 3;
		data.rows = 10;
		FadeAnimator banner = FadeAnimator.obtain(this);
		banner.load(data);
		data.delete();

		banner.announce(1);
		banner.announce(4);
		banner.update();
		assertTrue("fading in", banner.isShown());
		LayerBase shown = (LayerBase) field(banner, "currentNode");
		assertEquals("one tile for each of the two awards", 2, ((neat.crypt.ObjectList) field(banner, "nodeGroup")).size());
		assertFalse("nothing shows before the first step", shown.isVisible());

		banner.tick(200);
		assertTrue("half faded in", shown.isVisible());
		banner.tick(200);
		banner.tick(2999);
		assertTrue("held", banner.isShown());
		banner.tick(1);
		assertFalse("held long enough to be passed over", banner.isShown());
		banner.tick(12000 - 3000);
		banner.tick(800);
		assertFalse("faded out", shown.isVisible());

		banner.delete();
		assertSame(banner, released);
	}
}
