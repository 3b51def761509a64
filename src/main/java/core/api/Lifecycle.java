package core.api;

/**
 * A part of the program told when it is opened (the game manager enters it
 * once it is started) and when the program pauses and resumes.
 */
public interface Lifecycle {

	public void onEnter();

	public void onPause();

	public void onResume();
}
