package app.game;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class EngineDataTest {

	@Test
	public void theStartReadsTheListOfStartViewsFromTheDataPath() {
		Engine engine = new Engine();
		engine.load();
		assertNotNull(engine.views);
		engine.views.delete();
	}
}
