/*
 * Builds a slider on a fresh UiStage actor and clicks along its track and on its step buttons. It
 * checks the value read through applyOffset, the values reported to an observer, and where the
 * knob stands.
 */
package app.editor;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.scene.LayerBase;
import neat.geom.Fixed;
import neat.geom.Point;

public class SliderTest {

	/** the running program, whose stage makes the slider's layers */
	private UiProgram program;
	private UiStage ui;
	private Actor actor;

	@Before
	public void start() throws Exception {
		program = new UiProgram();
		ui = new UiStage();
		actor = ui.newActor();
	}

	@After
	public void stop() {
		actor.recycle();
		ui.close();
		program.end();
	}

	/**
	 * Moves the pointer to x at a fixed y of 8 before pressing, so each press follows a hover as a
	 * user's would.
	 */
	private void click(int x) {
		actor.onPointerMove(x, 8);
		actor.onPointerPress(x, 8);
	}

	@Test
	public void sliderTakesItsValueFromTheTrackAndStepsByItsButtonsWithinZeroAndOne() throws Exception {
		DraggablePanel slider = (DraggablePanel) actor.createWidget(UiStage.ref("slider"));
		final ArrayList<Float> told = new ArrayList<Float>();
		slider.addObserver(new WidgetListener() {
			public void onSliderChanged(DraggablePanel which, Point value) {
				told.add(Math.round(((Fixed) value).toFloat() * 1000) / 1000f);
			}

			public void attachTo(NativeWidget widget) {
			}

			public void detachFrom(NativeWidget widget) {
			}

			public void unbind(NativeWidget widget) {
			}
		});
		// Worked values: x 60 on the track gives 0.505. x 114, the up step, adds 0.25 to reach
		// 0.755, and a second press stops at 1.0. x 4, the down step, leaves 0.75.
		click(60);
		Fixed value = Fixed.create();
		slider.applyOffset(value);
		assertEquals("half way along the track", 0.505f, value.toFloat(), 0.001f);
		click(114);
		slider.applyOffset(value);
		assertEquals("plus a step", 0.755f, value.toFloat(), 0.001f);
		click(114);
		slider.applyOffset(value);
		assertEquals("no more than one", 1f, value.toFloat(), 0.001f);
		click(4);
		slider.applyOffset(value);
		assertEquals("less a step", 0.75f, value.toFloat(), 0.001f);
		value.delete();
		// The leading 0.0 is the value the observer is told when it is added. The observer rounds
		// each value to three places.
		assertEquals("[0.0, 0.505, 0.755, 1.0, 0.75]", told.toString());
		LayerBase knob = (LayerBase) WidgetTest.field(DraggablePanel.class, slider, "knob");
		assertEquals("the knob stands at its value along the track", 85, knob.getX());
	}

	@Test
	public void sliderClicksWhenItsStepButtonIsPressed() {
		actor.createWidget(UiStage.ref("slider"));
		click(114);
		assertEquals("the press of the widget, then the click of its step button", "[click, click]", ui.sounds.toString());
	}
}
