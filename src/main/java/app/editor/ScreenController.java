package app.editor;

import app.effect2.Counter;
import app.effect2.Tile;
import app.pool.Message;
import app.pool.PlaybackParams;
import app.scene.AnimatedSprite;
import app.scene.LayerBase;
import neat.crypt.ByteSource;
import neat.crypt.PacketCodec;
import neat.geom.transform.Transform;
import neat.system.ObjectPool;

public class ScreenController
   extends Screen
   implements Engine, Observer
{

   private static final int STATE_IDLE = 0;
   private static final int STATE_STARTING = 1;
   private static final int STATE_PLAYING = 2;
   private static final int STATE_PAUSING = 3;
   private static final int STATE_PAUSED = 4;
   private static final int STATE_STOPPING = 5;

   private static ObjectPool pool;

   private int state;

   public Transform frame = null;

   private int trackIndex;
   private ByteSource trackKey = null;

   private NativeWidget bodyHandle = null;
   private NativeWidget startHandle = null;
   private NativeWidget endHandle = null;
   private NativeWidget overlayHandle = null;

   private static Class screenClass;
   private static String[] STRINGS;

   private void applyParams(PlaybackParams params) {
      resetState ();
      state = STATE_IDLE;
   }

   private void resetState() {

   state = STATE_IDLE;
   }

   private void setState(int newState) {
      if (state == newState) {
         return;
      }

      int oldState = state;
      state = newState;

      switch (newState) {
         case STATE_IDLE:
            break;
         case STATE_STARTING:
            break;
         case STATE_PLAYING:
            resetPlayback ();
            setState (STATE_STARTING);
            break;
         case STATE_PAUSING:
            setState(STATE_STOPPING);
            break;
         case STATE_PAUSED:

            setState(STATE_STOPPING);
            break;
         case STATE_STOPPING:

            finish ();
            break;
      }

      refresh ();
   }

   private void updateState(int event) {
      if (!isActive()) {
         setState(STATE_IDLE);
      } else {

      switch (state) {
         case STATE_IDLE:
            break;
         case STATE_STARTING:
            if (isFinished ()) {
               setState(STATE_STOPPING);
            }
            break;
         case STATE_PLAYING:
            break;
         case STATE_PAUSING:
            break;
         case STATE_PAUSED:
            break;
         case STATE_STOPPING:
            break;
      }
      }
   }

   private void createFrame(PlaybackParams params) {
      releaseFrame ();

      if (params.frameFactory != null) {
          frame = params.frameFactory.create();
      }
   }

   private void releaseFrame() {
      if (frame != null) {
         frame.delete();
         frame = null;

      }
   }

   public void onAttach() {
   }

   private void bindTrack(PlaybackParams params) {
      releaseTrack ();
      trackIndex = params.trackIndex;
      if (params.trackTable == null) {
         return;
      }

      if (Engine.getPlayer () == null) {
         return;
      }

      int entryIndex = Engine.getPlayer ().getSelectedIndex ();
      if (entryIndex >= 0) {
         ByteSource entry = PacketCodec.fromIndex(entryIndex);
         trackKey = params.trackTable.lookup (entry);
         entry.delete ();

         if (trackKey != null) {
            trackKey = trackKey.copy ();
         }
      }
   }

   private void releaseTrack() {
      if (trackKey != null) {
         trackKey.delete();
         trackKey = null;

      }
   }

   private void attachTrack() {
      if (trackIndex < 0 || trackKey == null) {
         return;

      }
      LayerBase layer = getLayer (trackIndex);
      if (!(layer instanceof AnimatedSprite)) {
         return;
      }

      AnimatedSprite sprite = (AnimatedSprite)layer;
      sprite.setModelFromKey (trackKey);
   }

   private void bindHandles(PlaybackParams params) {
      releaseHandles ();

      if (params.startHandle != null) {
         startHandle = createHandle(params.startHandle);
         startHandle.setEnabled(false);
      }

      if (params.endHandle != null) {
         endHandle = createHandle(params.endHandle);
         endHandle.setEnabled(true);
      }

      if (params.body != null) {
         bodyHandle = createHandle(params.body);
      }

      if (params.overlay != null) {
         overlayHandle = createHandle(params.overlay);
      }
   }

   private void releaseHandles() {
      if (startHandle != null) {
         startHandle.delete();
         startHandle = null;
      }

      if (endHandle != null) {
          endHandle.delete();
          endHandle = null;
      }

      if (bodyHandle != null) {
         bodyHandle.delete();
         bodyHandle = null;
      }

      if (overlayHandle != null) {
          overlayHandle.delete();
          overlayHandle = null;
      }
   }

   public void setReversed(boolean enabled) {
      if (enabled) {
         if (endHandle != null) {
            endHandle.setEnabled(false);
         }
         if (startHandle != null) {
            startHandle.setEnabled(true);
         }
      } else {
         if (endHandle != null) {
            endHandle.setEnabled(true);
         }
         if (startHandle != null) {
            startHandle.setEnabled(false);
         }
      }

   }

   private void refresh() {
      invalidate ();
   }

   public void attachTo(NativeWidget done) {
      if (done == startHandle) {
          setState(STATE_PAUSING);
      }

      if (done == endHandle) {
          setState(STATE_PAUSING);
      }

      if (done == bodyHandle) {
          setState(STATE_PLAYING);
      }
   }

    public void detachFrom(NativeWidget controller) {

    }

   public void unbind(NativeWidget controller) {
       if (controller == startHandle) {
           startHandle = null;
       }
      if (controller == endHandle) {
          endHandle = null;
      }
      if (controller == bodyHandle) {
          bodyHandle = null;
      }
      if (controller == overlayHandle) {
          overlayHandle = null;
      }
   }

   public void onSelectionChanged(CheckBox callbackCheck, boolean checked) {
   }

   public void dismiss() {
      setState(STATE_PAUSED);
   }

   public boolean isStopped() {
      return (state == STATE_STOPPING || state == STATE_IDLE);
   }

   public boolean canSeek() {
      return false;
   }

   public boolean isPlaying() {
      return (state == STATE_PLAYING);
   }

   public boolean isShowing() {
      return false;
   }

   public boolean showTile(Tile event, boolean callback) {
      return false;
   }

   public boolean showCounter(Counter key) {
      return false;
   }

   public void addTile(Tile event) {
   }

   public void removeTile(Tile gesture) {
   }

   /* (non-Javadoc)
    * @see app.editor.Screen#onPrepare()
    */
   protected void onPrepare() {
      super.onPrepare ();
      attachTrack ();
   }

   /* (non-Javadoc)
    * @see app.editor.Screen#onScale(float)
    */
   protected void onScale(float scale) {
      super.onScale (scale);
   }

   /* (non-Javadoc)
    * @see app.editor.Screen#canClose()
    */
   protected boolean canClose() {
      return true;
   }

   /* (non-Javadoc)
    * @see app.editor.Screen#onRefresh()
    */
   protected void onRefresh() {
      super.onRefresh ();
   }

   /* (non-Javadoc)
    * @see app.editor.Screen#onConfigure(app.pool.Message)
    */
   protected void onConfigure(Message query) {
      super.onConfigure (query);

      if (!(query instanceof PlaybackParams)) {
          throw new RuntimeException(STRINGS[0] + query);
      }

      PlaybackParams params = (PlaybackParams)query;

      applyParams(params);
      createFrame(params);
      bindHandles(params);
      bindTrack(params);

      Engine.getModeManager().enable(3);
      setState(STATE_STARTING);
   }

   /* (non-Javadoc)
    * @see app.editor.Screen#onDetach()
    */
   protected void onDetach() {
      Engine.getModeManager().disable(3);

      resetState();
      releaseFrame();
      releaseHandles();
      releaseTrack();
      super.onDetach();
   }

   /* (non-Javadoc)
    * @see app.editor.Screen#onUpdate()
    */
   protected void onUpdate() {
      super.onUpdate();
      attachTrack ();
   }

   /* (non-Javadoc)
    * @see app.editor.Screen#onTick(int)
    */
   protected void onTick(int event) {
      super.onTick (event);

      updateState(event);
   }

   /* (non-Javadoc)
    * @see app.editor.Screen#onReset()
    */
   protected void onReset() {
      super.onReset();
   }

   public static ScreenController obtain(Config config) {
      final ScreenController screen = (ScreenController)pool.acquire();
      screen.initialize(config);
      return screen;
   }

   @Override
   public void delete() {
      pool.release(this);
   }

   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   // XOR-decodes an entry of the string table.
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int index = 0;
      do {
         int key;
         switch (index % 5) {
            case 0:
               key = 120;
               break;
            case 1:
               key = 34;
               break;
            case 2:
               key = 39;
               break;
            case 3:
               key = 54;
               break;
            default:
               key = 96;
               break;
         }
         chars[index] = (char) (chars[index] ^ key);
         index++;
      } while (index < length);
      return new String(chars).intern();
   }

   static {
      String strings[] = new String[2];
      strings[0] = decode("\u0016MS\u0016\u0001XRKW\u0019\u001ACD]@\nGDY\u0012\u001C\u0018\u0007");
      strings[1] = decode("\u0019RW\u0018\u0005\u001CKSY\u0012VqDD\u0005\u001DLdY\u000E\u000CPHZ\u000C\u001DP");
      STRINGS = strings;
      pool = new ObjectPool(screenClass != null ? screenClass : (screenClass = loadClass(STRINGS[1])));
   }
}
