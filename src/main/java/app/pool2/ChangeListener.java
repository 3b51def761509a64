/*
 * Callback interface whose two methods each receive a Context instance.
 */
package app.pool2;

public interface ChangeListener {
    public void onAttach(Context context);
    public void onDetach(Context context);
}
