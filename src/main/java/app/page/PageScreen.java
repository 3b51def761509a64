package app.page;

import app.page.element.ElementSource;
import app.page.element.PageSpec;
import neat.dump.core.Command;
import neat.crypt.ByteSource;
import neat.crypt.ReportBuilder;
import neat.system.input.InputService;
import neat.system.input.RenderFactory;
import neat.system.input.Slot;
import neat.system.graphics.renderer.SceneRenderer;
import neat.system.timer.FrameLimiter;
import neat.system.timer.RefreshEvent;
import neat.system.timer.SystemEvent;
import neat.system.ObjectPool;
import neat.system.Screen;
import neat.system.ServiceHost;
import neat.system.PoolBase;

public abstract class PageScreen extends Screen implements Slot {

  private static final long FRAME_SAMPLE_INTERVAL = 20;
  private static final long SLOW_SAMPLE_INTERVAL = 10;

  private GameConfig pageHandler = null;
  private PageSpec pageSpec = null;
  private ByteSource rootNode = null;
  private boolean paused;
  private long pauseDuration;
  private ByteSource fromNode = null;
  private ByteSource toNode = null;

  private int eventCount;
  private int frameCount;
  private long startTime;
  private long lastSampleTime;
  private long lastFreeMemory;
  public static int accumulatedTicks;
  public static int accumulatedDraws;

  public void setPageSpec (PageSpec spec) {
    pageSpec = spec;
  }

  private void releasePageSpec () {
    if (pageSpec != null) {
      pageSpec.delete();
      pageSpec = null;
    }
  }

  public void setRootNode (ByteSource node) {
    if (rootNode != null) {
      rootNode.delete();
      rootNode = null;
    }
    if (node != null) {
      rootNode = node.copy();
    }
  }

  public ByteSource getRootNode () {
    return rootNode;
  }

  public void setPaused (boolean isPaused, long duration) {
    paused = isPaused;
    pauseDuration = duration;
    applyPauseState();
  }

  private void applyPauseState () {
    FrameLimiter limiter = (FrameLimiter) getService (FrameLimiter.ID);
    if (limiter != null) {
      if (paused) limiter.setFrameDelay (1);
      else limiter.setFrameDelay (10);
    }
    InputService inputService = (InputService) getService (InputService.ID);
    if (inputService != null) {
      if (paused) inputService.setPollDelay (0);
      else inputService.setPollDelay (100);
    }
    if (pageHandler != null) {
      pageHandler.enter (this);
      pageHandler.setPaused (paused, pauseDuration);
      pageHandler.leave (this);
    }
  }

  public boolean isPaused () {
    return paused;
  }

  public void setEndpoints (ByteSource from, ByteSource to) {
    if (fromNode != null) {
      fromNode.delete();
      fromNode = null;
    }
    if (from != null) {
      fromNode = from.copy();
    }
    if (toNode != null) {
      toNode.delete();
      toNode = null;
    }
    if (to != null) {
      toNode = to.copy();
    }
    if (pageHandler != null) {
      pageHandler.setEndpoints (from, to);
    }
  }

  public StatsSink getPageModel () {
    ServiceHost services = (ServiceHost) getService (ServiceHost.ID);
    PoolBase pool = services.getPool();
    if (!(pool instanceof StatsSink)) throw new RuntimeException (labels[0]);
    return (StatsSink) pool;
  }

  protected void resetCounters () {
    eventCount = 0;
    frameCount = 0;
    startTime = System.currentTimeMillis();
    lastSampleTime = -1;
    lastFreeMemory = 0;
    accumulatedTicks = 0;
    accumulatedDraws = 0;
  }

  private void countEvent (int eventId) {
    eventCount++;
  }

  // Writes uptime/frame timing (line 0) and memory usage (line 1) to the page model.
  private void reportStats () {
    frameCount++;
    StatsSink model = getPageModel();
    if (frameCount % FRAME_SAMPLE_INTERVAL == 0) {
      long now = System.currentTimeMillis();
      if (lastSampleTime < 0) lastSampleTime = now;
      long avgFrameTime = (now - lastSampleTime) / FRAME_SAMPLE_INTERVAL;
      lastSampleTime = now;
      long totalSeconds = (now - startTime) / 1000;
      int seconds = (int) (totalSeconds % 60);
      long minutes = (totalSeconds / 60) % 60;
      long hours = (totalSeconds / 3600) % 24;
      long days = totalSeconds / 86400;
      ReportBuilder sb = ReportBuilder.create();
      sb.append (labels[2]);
      if (days > 0) {
        sb.append (days);
        sb.append ("d ");
      }
      if (hours > 0) {
        sb.append (hours);
        sb.append ("h ");
      }
      if (minutes > 0) {
        sb.append (minutes);
        sb.append ("m ");
      }
      sb.append (seconds);
      sb.append (labels[4]);
      sb.append (avgFrameTime);
      sb.append (labels[3]);
      sb.append (avgFrameTime - FRAME_SAMPLE_INTERVAL);
      sb.append (labels[10]);
      long avgTickPerFrame = accumulatedTicks / FRAME_SAMPLE_INTERVAL;
      sb.append (avgTickPerFrame);
      sb.append (labels[6]);
      sb.append (accumulatedDraws);
      sb.append (labels[8]);
      model.record (0, sb.build());
      accumulatedTicks = 0;
      accumulatedDraws = 0;
    }
    if (frameCount % SLOW_SAMPLE_INTERVAL == 0) {
      Runtime runtime = Runtime.getRuntime();
      ReportBuilder memoryReport = ReportBuilder.create();
      memoryReport.append (labels[7]);
      long freeKb = runtime.freeMemory() / 1000;
      long delta = lastFreeMemory - freeKb;
      lastFreeMemory = freeKb;
      if (delta < 0) memoryReport.append (labels[1]);
      else if (delta == 0) memoryReport.append ("0");
      else memoryReport.append (delta);
      memoryReport.append (labels[9]);
      memoryReport.append (runtime.totalMemory() / 1000);
      memoryReport.append (labels[5]);
      memoryReport.append (ObjectPool.currentCount());
      model.record (1, memoryReport.build());
    }
  }

  private void startPage () {
    enableService (InputService.ID);
    enableService (FrameLimiter.ID);
    pageHandler = createPageHandler();
    pageHandler.setRootNode (rootNode);
    if (fromNode != null || toNode != null) {
      pageHandler.setEndpoints (fromNode, toNode);
    }
    SceneRenderer renderer = (SceneRenderer) getService (SceneRenderer.ownerToken);
    applyPauseState();
    pageHandler.enter (this);
    if (pageSpec.anchorNode != null) {
      int index = pageHandler.findIndex (pageSpec.anchorNode,
          pageSpec.anchorStart, pageSpec.anchorEnd, pageSpec.anchorLimit);
      if (index >= 0) pageHandler.selectItem (index);
    } else {
      if (pageSpec.defaultIndex >= 0) pageHandler.selectItem (pageSpec.defaultIndex);
    }
    Command source = pageSpec.sourceRef.getSource();
    if (!(source instanceof ElementSource)) {
      throw new RuntimeException (new StringBuffer (labels[11]).append (pageSpec).toString());
    }
    pageHandler.setSource ((ElementSource) source);
    pageHandler.start();
    pageHandler.leave (this);
  }

  private void stopBase () {
    super.stop();
  }

  private void disposePage () {
    if (pageHandler != null) {
      if (!pageHandler.isDisposed()) pageHandler.enter (this);
      pageHandler.delete();
      pageHandler = null;
      releasePageSpec();
    }
  }

  protected abstract GameConfig createPageHandler ();

  protected void start () {
    startPage();
  }

  protected void stop () {
    stopBase();
  }

  protected void dispose () {
    try {
      disposePage();
    } catch (Throwable e) {
      try {
        ServiceHost services = (ServiceHost) getService (ServiceHost.ID);
        PoolBase pool = services.getPool();
        pool.release();
      } catch (Throwable ignored) {
      }
    }
  }

  protected int getPriority () {
    return 1;
  }

  public void receiveEvent (SystemEvent event) {
    ObjectPool.currentCount();
    if (pageHandler != null) {
      pageHandler.enter (this);
      pageHandler.onEvent ((int) event.code);
      if (pageHandler == null) return;
      pageHandler.leave (this);
      System.currentTimeMillis();
    }
  }

  public void receiveEvent (RefreshEvent event) {
    if (pageHandler != null) {
      pageHandler.enter (this);
      pageHandler.refresh();
      pageHandler.leave (this);
    }
    SceneRenderer renderer = (SceneRenderer) getService (SceneRenderer.ownerToken);
    renderer.renderFrame();
  }

  public void receiveEvent (neat.system.input.PooledMouseEventC event) {
    if (pageHandler != null) {
      pageHandler.enter (this);
      pageHandler.dispatchInput (event);
      pageHandler.leave (this);
    }
  }

  public void receiveEvent (neat.system.input.PooledMouseEventD event) {
    if (pageHandler != null) {
      pageHandler.enter (this);
      pageHandler.dispatchInput (event);
      pageHandler.leave (this);
    }
  }

  public void receiveEvent (neat.system.input.PooledMouseEvent event) {
    if (pageHandler != null) {
      pageHandler.enter (this);
      pageHandler.dispatchInput (event);
      pageHandler.leave (this);
    }
  }

  public void receiveEvent (neat.system.input.PooledMouseEventB event) {
    if (pageHandler != null) {
      pageHandler.enter (this);
      pageHandler.dispatchInput (event);
      pageHandler.leave (this);
    }
  }

  public void receiveEvent (neat.system.input.PooledKeyEvent event) {
    if (pageHandler != null) {
      pageHandler.enter (this);
      pageHandler.dispatchInput (event);
      pageHandler.leave (this);
    }
  }

  public void receiveEvent (neat.system.input.PooledKeyEventB event) {
    if (pageHandler != null) {
      pageHandler.enter (this);
      pageHandler.dispatchInput (event);
      pageHandler.leave (this);
    }
  }

  public RenderFactory poll () {
    return (RenderFactory) getService (InputService.ID);
  }

  public void clear () {
  }

  public void reuse () {
    super.reuse();
    paused = false;
    pauseDuration = 0;
    resetCounters();
  }

  public void recycle () {
    super.recycle();
    pageHandler = null;
    releasePageSpec();
    if (rootNode != null) {
      rootNode.delete();
      rootNode = null;
    }
    if (fromNode != null) {
      fromNode.delete();
      fromNode = null;
    }
    if (toNode != null) {
      toNode.delete();
      toNode = null;
    }
  }

  static private Class loadedClass;

  static {
    if (loadedClass == null) {
      loadedClass = loadClass (decodeString (decodeChars ("Abo0\u007FAuz0_AuzMlRwzp")));
    }
    classLock = loadedClass;
  }

  static public int defaultMode = 0;
  static final public Object classLock;

  static Class loadClass (String className) {
    try {
      return Class.forName (className);
    } catch (ClassNotFoundException e) {
      NoClassDefFoundError error = new NoClassDefFoundError (e.getMessage());
      throw error;
    }
  }

  private static String[] labels = {
      decodeString (decodeChars ("N}?m{Afvm{Iql>|I|t>fN2kvj\u0000bpqc")),
      decodeString (decodeChars ("\u0008tm{jD;")),
      decodeString (decodeChars ("Ub?")),
      decodeString (decodeChars ("\u0000\u007Fl>n\u0000tm\u007FbE>?")),
      decodeString (decodeChars ("S>?")),
      decodeString (decodeChars ("\u0000y}2/P}prjD2p|eEqkm/")),
      decodeString (decodeChars ("\u000C2{lnWa?")),
      decodeString (decodeChars ("Mwrq}Y2k\u007FdE|?")),
      decodeString (decodeChars ("\u0000{q>=\u00102ylnMwl")),
      decodeString (decodeChars ("\u0000y}2/T}k\u007Fc\u0000")),
      decodeString (decodeChars ("\u0000\u007Fl>cAfz2/T{|u|\u0000")),
      decodeString (decodeChars ("N}k>nN2zrjMwqj/S}jllE(?"))
  };

  // First step of the string constant decoding: single characters are pre-masked.
  private static char[] decodeChars (String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0xf;
    }
    return chars;
  }

  // Second step: each character is xor-ed with a key repeating every five positions.
  private static String decodeString (char[] chars) {
    int i = 0;
    do {
      int key;
      switch (i % 5) {
        case 0: key = 32; break;
        case 1: key = 18; break;
        case 2: key = 31; break;
        case 3: key = 30; break;
        default: key = 15; break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    } while (i < chars.length);
    return new String (chars).intern();
  }
}
