package app.editor;

import java.util.ArrayList;

import app.graphics.PooledBinding;
import app.pool.Message;
import app.scene.HeadlessScene;
import app.scene.SceneRenderer;
import app.scene.SceneView;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.dump.Handle;

/**
 * The UI scene the widgets' actors live in, as Scene2 hands itself to them:
 * a stage on the records of data/widgets.txt, the sounds played, and the
 * tooltips, moved on each frame.
 */
class UiStage implements Config {

	/**
	 * Sounds are recorded in the order played. playSound skips null, so a null sound leaves no
	 * entry.
	 */
	final ArrayList<String> sounds = new ArrayList<String>();
	TooltipHandle activeTooltip;
	private final ObjectList tooltips = ObjectList.obtain();
	private final HeadlessScene headless;
	private final SceneRenderer images;
	private final SceneView stage;

	UiStage() throws Exception {
		headless = new HeadlessScene(200, 100);
		images = headless.images();
		stage = images.createNode();
		stage.setRootRef(ref("scene"));
		stage.setVisible(true);
	}

	static Handle ref(String name) {
		Handle ref = Handle.obtain();
		ref.group = ByteSource.of("widgets");
		ref.name = ByteSource.of(name);
		return ref;
	}

	/** @return an actor of this scene, set up from the record "node" and active */
	Actor newActor() {
		// delete does nothing here; this actor was made with new, not taken from a pool.
		Actor actor = new Actor() {
			public void delete() {
			}
		};
		actor.reuse();
		actor.bind(this);
		// The record is deleted once init has used it.
		Message record = (Message) ref("node").getData();
		actor.init(record, null);
		record.delete();
		actor.setActive(true);
		return actor;
	}

	/** Moves the actor and the tooltips on by ms, as Scene2.update does. */
	void update(Actor actor, int ms) {
		actor.update(ms);
		// Tooltips move after the actor within the same ms. The iterator is deleted afterwards.
		ObjectIterator it = tooltips.iterator();
		while (it.hasNext()) {
			((TooltipHandle) it.next()).update(ms);
		}
		it.delete();
	}

	void close() {
		// The stage is deleted before the headless scene it was made from.
		stage.delete();
		headless.delete();
	}

	public SceneView getStage() {
		return stage;
	}

	public boolean isHidden() {
		return false;
	}

	public void playSound(ByteSource sound) {
		if (sound != null) {
			sounds.add(sound.toString());
		}
	}

	public void scheduleRemoval(Actor actor) {
	}

	public void removeActor(Actor actor) {
	}

	public TooltipHandle createTooltip(Handle ref, TooltipListener listener) {
		// The binding is deleted after init. The tooltip stays in tooltips until removeTooltip.
		PooledBinding binding = (PooledBinding) ref.getData();
		TooltipHandle tooltip = TooltipHandle.create(this);
		tooltips.add(tooltip);
		tooltip.setListener(listener);
		tooltip.init(binding, listener.getTarget());
		binding.delete();
		return tooltip;
	}

	public void removeTooltip(TooltipHandle tooltip) {
		// The active tooltip is cleared first, so activeTooltip never points at a removed tooltip.
		clearActiveTooltip(tooltip);
		tooltips.remove(tooltip);
	}

	public void setActiveTooltip(TooltipHandle tooltip) {
		activeTooltip = tooltip;
	}

	public void clearActiveTooltip(TooltipHandle tooltip) {
		// Only the active tooltip is cleared; passing another tooltip leaves the active one alone.
		if (activeTooltip == tooltip) {
			activeTooltip = null;
		}
	}

	public boolean hasActiveTooltip() {
		return activeTooltip != null;
	}

	// the scene's other services, which the widgets do not use

	public app.game.GameView getDirector() {
		return null;
	}

	public app.effect2.Board getSceneData() {
		return null;
	}

	public Item findSlotOf(Class type) {
		return null;
	}

	public void showDialog() {
	}

	public void showConfirm() {
	}

	public Prompt showPrompt() {
		return null;
	}

	public FieldView showFieldView() {
		return null;
	}

	/**
	 * Always 0, so every random choice the widgets make is the same on each run.
	 */
	public int nextInt(int bound) {
		return 0;
	}

	public void prepare(ByteSource sound, float volume) {
	}

	/**
	 * fire records the sound like playSound. prepare records nothing.
	 */
	public void fire(ByteSource sound) {
		playSound(sound);
	}
}
