package app.editor;

import app.pool.Message;
import app.pool.PooledBrush2;
import app.scene.LayerBase;
import app.scene.TextBlock;
import neat.crypt.ByteSource;
import neat.crypt.ReportBuilder;
import neat.system.ObjectPool;

public class MenuScreen
extends Screen
implements BodyListener {

  private final static int STATE_OFF = 0;
  private final static int STATE_STARTING = 1;
  private final static int STATE_READY = 10;
  private final static int STATE_RUNNING_A = 20;
  private final static int STATE_RUNNING_B = 21;
  private final static int STATE_PAUSED = 30;
  private final static int STATE_ACTION = 40;
  private final static int STATE_LOST = 50;
  private final static int STATE_WON = 51;


  private static ObjectPool pool;


  private int state;
  private int clipIndex;

  private ByteSource introClip = null;
  private ByteSource mainClip = null;
  private ByteSource altClip = null;
  private ByteSource tailClip = null;
  private ByteSource muteClip = null;

  private NativeWidget playButton = null;
  private NativeWidget optionsButton = null;
  private NativeWidget helpButton = null;
  private NativeWidget backButton = null;
  private NativeWidget actionButton = null;
  private NativeWidget exitButton = null;
  private NativeWidget retryButton = null;


  private void resetWith(PooledBrush2 b) {
    clearState();
    state = STATE_OFF;
  }

  private void clearState() {
    state = STATE_OFF;
  }

  public void start() {
    if (state == STATE_OFF) {
        return;
    }
    state = STATE_STARTING;
  }

  private void setState(int i) {
    if (state == i) {
        return;
    }

    int old = state;
    state = i;

    notifyChanged();
  }


  private void updateState(int i) {
    switch(state) {

    }
  }


  public boolean isReady() {
    return state == STATE_READY;
  }

  public boolean isPaused() {
    return state == STATE_PAUSED;
  }

  public boolean isWon() {
    return state == STATE_WON;
  }

  public boolean isLost() {
    return state == STATE_LOST;
  }

  public boolean isRunningState() {
    return (state == STATE_RUNNING_A)
      || (state == STATE_RUNNING_B);
  }


  public void setLevel(int i) {
    if (i >= 0) {
      playClip(i);
    }
    setButtonsEnabled((i == 0));
  }

  private void loadClips(PooledBrush2 b) {
    releaseClips();

    clipIndex = b.count;
    if (b.pointA != null) {
      introClip = b.pointA.obtain();
    }
    if (b.pointB != null) {
      mainClip = b.pointB.obtain();
    }
    if (b.pointC != null) {
      altClip = b.pointC.obtain();
    }
    if (b.pointD != null) {
      tailClip = b.pointD.obtain();
    }
    if (b.pointE != null) {
      muteClip = b.pointE.obtain();
    }
  }

  private void releaseClips() {
    clipIndex = -1;
    if (introClip != null) {
      introClip.delete();
      introClip = null;
    }
    if (mainClip != null) {
      mainClip.delete();
      mainClip = null;
    }
    if (altClip != null) {
      altClip.delete();
      altClip = null;
    }
    if (tailClip != null) {
      tailClip.delete();
      tailClip = null;
    }
    if (muteClip != null) {
      muteClip.delete();
      muteClip = null;
    }
  }

  private void playClip(int i) {
    int a = clipIndex;
    if (a < 0) {
      return;
    }

    LayerBase menuLayer = findLayer(a++);
    if (menuLayer != null) {
      if (!(menuLayer instanceof TextBlock)) {
        throw new RuntimeException(messages[0]+menuLayer);
      }

      ReportBuilder rb = ReportBuilder.obtain();
      if ((i > 0) || (muteClip == null)) {
        if (introClip != null) {
          rb.append(introClip);
        }

        rb.appendNumber(i);

        if (i > 1) {
          if (altClip != null) {
            rb.append(altClip);
          }
        }
        else {
          if (mainClip != null) {
            rb.append(mainClip);
          }
        }

        if (tailClip != null) {
          rb.append(tailClip);
        }
      }
      else {
        rb.append(muteClip);
      }

      ByteSource reportClip = rb.build();
      ((TextBlock)menuLayer).setLabel(reportClip);
      reportClip.delete();
    }
  }

  private void loadButtons(PooledBrush2 b) {
    releaseButtons();

    if (b.playButtonDef != null) {
      playButton = createWidget(b.playButtonDef);
    }

    if (b.optionsButtonDef != null) {
      optionsButton = createWidget(b.optionsButtonDef);
    }

    if (b.helpButtonDef != null) {
      helpButton = createWidget(b.helpButtonDef);
    }

    if (b.backButtonDef != null) {
      backButton = createWidget(b.backButtonDef);
    }

    if (b.actionButtonDef != null) {
      actionButton = createWidget(b.actionButtonDef);
    }

    if (b.exitButtonDef != null) {
      exitButton = createWidget(b.exitButtonDef);
    }

    if (b.retryButtonDef != null) {
      retryButton = createWidget(b.retryButtonDef);
    }
  }

  private void releaseButtons() {
    if (playButton != null) {
      playButton.delete();
      playButton = null;
    }
    if (optionsButton != null) {
      optionsButton.delete();
      optionsButton = null;
    }
    if (helpButton != null) {
      helpButton.delete();
      helpButton = null;
    }
    if (backButton != null) {
      backButton.delete();
      backButton = null;
    }
    if (actionButton != null) {
      actionButton.delete();
      actionButton = null;
    }
    if (exitButton != null) {
      exitButton.delete();
      exitButton = null;
    }
    if (retryButton != null) {
      retryButton.delete();
      retryButton = null;
    }
  }

  private void notifyChanged() {
    invalidate();
  }

  private void setButtonsEnabled(boolean z) {
    if (z) {
      if (playButton != null) {
        playButton.setEnabled(false);
      }
      if (optionsButton != null) {
        optionsButton.setEnabled(false);
      }

      if (helpButton != null) {
        helpButton.setEnabled(true);
      }

      if (exitButton != null) {
        exitButton.setEnabled(true);
      }
    }
    else {
    if (playButton != null) {
        playButton.setEnabled(true);
      }
      if (optionsButton != null) {
        optionsButton.setEnabled(true);
      }

      if (helpButton != null) {
        helpButton.setEnabled(false);
      }

      if (exitButton != null) {
        exitButton.setEnabled(false);
      }
    }
  }

  public void attachTo(NativeWidget source) {
    if (source == playButton) {
      setState(STATE_READY);
    }
    if (source == optionsButton) {
      setState(STATE_RUNNING_A);
    }
    if (source == helpButton) {
      setState(STATE_RUNNING_B);
    }
    if (source == backButton) {
      setState(STATE_PAUSED);
    }
    if (source == actionButton) {
      setState(STATE_ACTION);
    }
    if (source == exitButton) {
      setState(STATE_LOST);
    }
    if (source == retryButton) {
      setState(STATE_WON);
    }
  }

  public void detachFrom(NativeWidget source) {
  }

  public void unbind(NativeWidget source) {
    if (source == playButton) {
      playButton = null;
    }
    if (source == optionsButton) {
      optionsButton = null;
    }
    if (source == helpButton) {
      helpButton = null;
    }
    if (source == backButton) {
      backButton = null;
    }
    if (source == actionButton) {
      actionButton = null;
    }
    if (source == retryButton) {
      retryButton = null;
    }
    if (source == exitButton) {
      exitButton = null;
    }
  }


protected void onPrepare() {
    super.onPrepare();
  }

  protected void onScale(float time) {
    super.onScale(time);
  }

  protected boolean canClose() {
    return true;
  }

  protected void onRefresh() {
    super.onRefresh();
  }

  protected void onConfigure(Message m) {
    super.onConfigure(m);

    if (!(m instanceof PooledBrush2)) {
        throw new RuntimeException(messages[1]+m);
    }
    PooledBrush2 brush = (PooledBrush2)m;
    resetWith(brush);
    loadButtons(brush);
    loadClips(brush);

    setState(STATE_STARTING);
  }

  protected void onDetach() {
    clearState();
    releaseButtons();
    releaseClips();
    super.onDetach();
  }

  protected void onUpdate() {
    super.onUpdate();
  }

  protected void onTick(int i) {
    super.onTick(i);
    updateState(i);
  }

  protected void onReset() {
    super.onReset();
  }


  public static MenuScreen obtain(Config scene) {
    MenuScreen p = (MenuScreen) pool.acquire();
    p.init(scene);
    return p;
  }

  public void delete() {
    pool.release(this);
  }
  private static Class loadedClass;
  private static String[] messages;
  static {
    String[] encoded = new String[] {
    "@\u0009\u0000\u0005f\u000E\u0012\u0011]s\u000E\n\u0015\\b\\\\T",
    "@\u0009\u0000\u0005f\u000E\u000B\u0011Kr\u000E\u0014\u0011Fh\\\u0002N\u0005",
    "O\u0016\u0004\u000BbJ\u000F\u0000Ju\u0000+\u0011Kr}\u0005\u0006@b@"
    };
    messages = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      // each character is XORed with a key that repeats every five characters
      char[] chars = encoded[n].toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int key;
        switch (i % 5) {
        case 0:
          key = 46;
          break;
        case 1:
          key = 102;
          break;
        case 2:
          key = 116;
          break;
        case 3:
          key = 37;
          break;
        default:
          key = 7;
          break;
        }
        chars[i] = (char) (chars[i] ^ key);
      }
      messages[n] = new String(chars).intern();
    }

    pool = new ObjectPool(loadedClass != null 
        ? loadedClass
        : (loadedClass = loadClass(messages[2])));
  }
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
