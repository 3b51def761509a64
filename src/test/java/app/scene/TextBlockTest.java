package app.scene;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.system.ServiceHost;
import neat.system.graphics.GraphicsContext;
import neat.system.graphics.renderer.RenderFactory;
import neat.system.graphics.renderer.Viewport;

public class TextBlockTest {

	private File settings;
	private String settingsBefore;
	private ServiceHost services;
	private neat.system.graphics.renderer.SceneRenderer backEnd;
	private SceneRenderer images;
	private SceneView scene;
	private TextBlock title;

	private static Handle ref(String name) {
		Handle ref = Handle.obtain();
		ref.group = ByteSource.of("scene");
		ref.name = ByteSource.of(name);
		return ref;
	}

	@Before
	public void start() throws Exception {
		settings = File.createTempFile("settings", ".properties");
		settingsBefore = System.setProperty("neat.settings", settings.getPath());
		GraphicsContext.initialize();
		services = ServiceHost.obtain();
		backEnd = neat.system.graphics.renderer.SceneRenderer.obtain(services, new RenderFactory(GraphicsContext.current(), 800, 600));
		backEnd.setViewport(Viewport.obtain(0, 0, 800, 600));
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
		context.applyView(ref("selection"));
		images = SceneRenderer.acquire(context);
		scene = images.createNode();
		scene.setRootRef(ref("scene"));
		scene.getOrCreateBlock(ref("font"));
		title = (TextBlock) scene.getOrCreateItem(ref("title"), null);
	}

	@After
	public void stop() {
		scene.delete();
		images.delete();
		backEnd.delete();
		services.delete();
		settings.delete();
		if (settingsBefore == null) {
			System.clearProperty("neat.settings");
		} else {
			System.setProperty("neat.settings", settingsBefore);
		}
	}

	private int width(String text) {
		ByteSource source = ByteSource.of(text);
		int width = title.measureWidth(source);
		source.delete();
		return width;
	}

	@Test
	public void measuresAndLaysOutTaggedTextInItsFont() {
		assertEquals("A (8) + spacing (1) + B (8)", 18, width("AB"));
		assertEquals("a space is 4 wide", 22, width("A B"));
		assertEquals("{!x} draws the glyph x", width("AB"), width("A{!B}"));
		assertEquals("{n} starts the line again: the wider line", 18, width("AB{n}AB"));
		assertEquals("tags take no room", 18, width("{>}{v}AB"));

		assertEquals("centred ({=}): two lines 28 wide about x 0", -14, title.getLayoutBounds().left);
		assertEquals(14, title.getLayoutBounds().right);
		assertEquals("two lines of 10 with 2 between, top aligned", 22, title.getLayoutBounds().height());
		ByteSource label = ByteSource.of("{>}{v}AB");
		title.setLabel(label);
		label.delete();
		assertEquals("right aligned ({>}) ends at x 0", 0, title.getLayoutBounds().right);
		assertEquals("bottom aligned ({v}) ends at y 0", 0, title.getLayoutBounds().bottom);
	}
}
