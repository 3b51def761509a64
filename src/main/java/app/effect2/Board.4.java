package app.effect2;

import app.game.Channel;
import app.game.GameView;
import app.game.Logger;
import app.graphics.LayoutSpec;
import app.graphics.Movement;
import app.graphics.PathItem;
import app.graphics.PooledSource;
import app.graphics.Scene;
import app.graphics.TextLayoutSpec;
import common.ui.CacheAccessor;
import common.ui.Controllable;
import common.ui.Drawable;
import common.ui.Touchable;
import common.ui.Trackable;
import common.ui.Updatable;
import neat.crypt.ByteSource;
import neat.crypt.IntList;
import neat.crypt.ObjectCollection;
import neat.crypt.ObjectHandle;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.PacketCodec;
import neat.crypt.ReportBuilder;
import neat.crypt.dump.Asset;
import neat.crypt.dump.Resource;
import neat.geom.Fixed;
import neat.geom.input.TouchEvent;
import neat.system.ObjectPool;

/**
 * The type Board - a channel holding a set of layers, the active edit and the placement layout.
 */
public class Board extends Channel implements Updatable, Drawable, Controllable, CacheAccessor,
    Trackable, Touchable, InteractionListener, Sized, TransitionListener {
  /**
   * The constant ROOT_KEY.
   */
  private static final ByteSource ROOT_KEY;
  /**
   * The constant HEADER_KEY.
   */
  public static final ByteSource HEADER_KEY;
  /**
   * The constant DELAY_KEY.
   */
  public static final ByteSource DELAY_KEY;
  /**
   * The constant COUNT_KEY.
   */
  public static final ByteSource COUNT_KEY;
  /**
   * The constant MODE_KEY.
   */
  public static final ByteSource MODE_KEY;
  /**
   * The constant SPACING_KEY.
   */
  public static final ByteSource SPACING_KEY;
  /**
   * The constant EMPTY_KEY.
   */
  public static final ByteSource EMPTY_KEY;
  /**
   * The constant SELECTION_KEY.
   */
  public static final ByteSource SELECTION_KEY;
  /**
   * The constant EMPTY_BOUNDS.
   */
  public static final Fixed EMPTY_BOUNDS;

  /**
   * The constant BUFFER_COUNT.
   */
  private static final int BUFFER_COUNT = 4;
  /**
   * The constant INDEX_0.
   */
  private static final int INDEX_0 = 0;
  /**
   * The constant INDEX_3.
   */
  private static final int INDEX_3 = 3;
  /**
   * The constant INDEX_4.
   */
  private static final int INDEX_4 = 4;
  /**
   * The constant INDEX_5.
   */
  private static final int INDEX_5 = 5;
  /**
   * The constant INDEX_6.
   */
  private static final int INDEX_6 = 6;
  /**
   * The constant INDEX_7.
   */
  private static final int INDEX_7 = 7;
  /**
   * The constant INDEX_8.
   */
  private static final int INDEX_8 = 8;
  /**
   * The constant INDEX_9.
   */
  private static final int INDEX_9 = 9;
  /**
   * The constant INDEX_10.
   */
  private static final int INDEX_10 = 10;
  /**
   * The constant ALL_FLAGS.
   */
  public static final int ALL_FLAGS = 1023;
  /**
   * The constant MAX_DEPTH_A.
   */
  private static final int MAX_DEPTH_A = 5;
  /**
   * The constant MAX_DEPTH_B.
   */
  private static final int MAX_DEPTH_B = 3;
  /**
   * The constant MAX_DEPTH_C.
   */
  private static final int MAX_DEPTH_C = 2;
  /**
   * The constant MASK_SMALL.
   */
  private static final int MASK_SMALL = 5;
  /**
   * The constant TIMEOUT_MS.
   */
  private static final int TIMEOUT_MS = 60 * 1000;
  /**
   * The constant MASK_WIDE.
   */
  private static final int MASK_WIDE = 10;
  /**
   * The constant LARGE_LIMIT.
   */
  private static final int LARGE_LIMIT = 100000;
  /**
   * The constant ATTRIBUTE_KEY.
   */
  private static final ByteSource ATTRIBUTE_KEY;
  /**
   * The constant PROPERTY_KEY.
   */
  private static final ByteSource PROPERTY_KEY;
  /**
   * The constant PARAMETER_KEY.
   */
  private static final ByteSource PARAMETER_KEY;
  /**
   * The constant FIELD_KEY.
   */
  private static final ByteSource FIELD_KEY;
  /**
   * The constant RECORD_KEY.
   */
  private static final ByteSource RECORD_KEY;
  /**
   * The constant DEBUG_ENABLED.
   */
  public static final boolean DEBUG_ENABLED;
  /**
   * The constant OPTION_KEY.
   */
  private static final ByteSource OPTION_KEY;
  /**
   * The constant fontCache.
   */
  private static ObjectPool fontCache;
  /**
   * The initialized flag.
   */
  private boolean initialized;
  /**
   * The state.
   */
  private int state;
  /**
   * The started flag.
   */
  private boolean started;
  /**
   * The running flag.
   */
  private boolean running;
  /**
   * The finished flag.
   */
  private boolean finished;
  /**
   * The visible flag.
   */
  private boolean visible;
  /**
   * The dirty flag.
   */
  private boolean dirty;
  /**
   * The idle count.
   */
  private int idleCount;
  /**
   * The pending report.
   */
  public ReportBuilder pendingReport = null;
  /**
   * The enabled flag.
   */
  public boolean enabled;
  /**
   * The handle.
   */
  public ObjectHandle handle = null;
  /**
   * The offset.
   */
  private int offset;
  /**
   * The limit.
   */
  private int limit;
  /**
   * The active flag.
   */
  private boolean active;
  /**
   * The position.
   */
  private int position;
  /**
   * The length.
   */
  private int length;
  /**
   * The counter.
   */
  private int counter;
  /**
   * The layers of this board.
   */
  private ObjectCollection frameList = null;
  /**
   * The active edit.
   */
  private Clock activeEdit = null;
  /**
   * The placement layout.
   */
  private TextLayout engine = null;
  /**
   * The selection last applied to the placement layout.
   */
  private ByteSource lastSelection = null;
  /**
   * The level.
   */
  private int level;
  /**
   * The phase.
   */
  private int phase;
  /**
   * Whether idle handling is suspended.
   */
  private boolean idleSuspended;
  /**
   * Whether the idle suspension is locked.
   */
  private boolean idleSuspendLocked;
  /**
   * The constant cachedClass.
   */
  private static Class cachedClass;
  /**
   * The constant debugMode.
   */
  public static boolean debugMode;

  /**
   * Find front layer effect registry.
   *
   * @param cellIndex the cell index, or a negative value for any
   * @return the effect registry
   */
  public EffectRegistry findFrontLayer(int cellIndex) {
    EffectRegistry hi = null;
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      if (imf.getCellIndex() != cellIndex && cellIndex >= 0) {
        continue;
      }
      boolean update = false;
      if (hi == null) {
        update = true;
      } else {
        PooledElement hp = imf.getElement();
        if (hp != null) {
          PooledElement rp = hi.getElement();
          if (rp == null) {
            update = true;
          } else {
            Fixed d = Fixed.copyOf(hp.getTime());
            update = d.precedes(rp.getTime());
            d.delete();
          }
        }
      }
      if (update) {
        hi = imf;
      }
    }
    it.delete();
    return hi;
  }

  /**
   * Gets selection mask.
   *
   * @return the selection mask
   */
  public IntList getSelectionMask() {
    IntList result = IntList.create();
    Stage msd = getSection();
    if (msd == null) {
      return result;
    }
    int count = msd.getTotalCount();
    result.setSize(count);
    for (int i = 0; i < count; i++) {
      result.set(i, 0);
    }
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      imf.fillMask(result);
    }
    it.delete();
    return result;
  }

  /**
   * Find item item.
   *
   * @param lm the lm
   * @return the item
   */
  public Counter findItem(Cursor lm) {
    return findItemMatching(lm, false, true);
  }

  /**
   * Find item item.
   *
   * @param lm    the lm
   * @param flag1 the flag 1
   * @param flag2 the flag 2
   * @return the item
   */
  public Counter findItemMatching(Cursor lm, boolean flag1, boolean flag2) {
    ObjectList mimfs = ObjectList.obtain();
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      if (imf.matches(lm, flag1, flag2)) {
        mimfs.add(imf);
      }
    }
    it.delete();
    Counter result = null;
    // Try the matching layers from the lowest cell level up until one yields an item.
    while (result == null) {
      EffectRegistry hi = null;
      int rLevel = -1;
      ObjectIterator it2 = mimfs.iterator();
      while (it2.hasNext()) {
        EffectRegistry imf = (EffectRegistry) it2.next();
        Cell ic = getCell(imf.getCellIndex());
        if (ic == null) {
          continue;
        }
        int imfLevel = ic.getLevel();
        if (hi == null || imfLevel < rLevel) {
          rLevel = imfLevel;
          hi = imf;
        }
      }
      it2.delete();
      if (hi == null) {
        break;
      }
      result = hi.findItem(lm, flag1, flag2);
      if (result == null) {
        mimfs.remove(hi);
      }
    }
    mimfs.delete();
    mimfs = null;
    return result;
  }

  /**
   * Release item.
   *
   * @param hi the hi
   */
  public void releaseItem(Counter hi) {
    if (hi == null) {
      return;
    }
    hi.release();
  }

  /**
   * Stores the largest time reported by the layers in the given value.
   *
   * @param cn the cn
   * @return the boolean
   */
  public boolean getMaxTime(Fixed cn) {
    if (frameList == null) {
      return false;
    }
    cn.set(0L);
    Fixed tc = Fixed.create();
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      if (imf.readTime(tc)) {
        if (tc.exceeds(cn)) {
          cn.assign(tc);
        }
      }
    }
    it.delete();
    tc.delete();
    return true;
  }

  /**
   * Sum heights int.
   *
   * @return the int
   */
  public int sumHeights() {
    if (frameList == null) {
      return 0;
    }
    int result = 0;
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      result += imf.getHeight();
    }
    it.delete();
    return result;
  }

  /**
   * Any finished boolean.
   *
   * @return the boolean
   */
  public boolean anyFinished() {
    if (frameList == null) {
      return false;
    }
    ObjectIterator it = frameList.iterator();
    boolean result = false;
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      if (imf.isFinished()) {
        result = true;
        break;
      }
    }
    it.delete();
    return result;
  }

  /**
   * Is free at boolean.
   *
   * @param height the height
   * @return the boolean
   */
  public boolean isFreeAt(int height) {
    if (frameList == null) {
      return true;
    }
    ObjectIterator it = frameList.iterator();
    boolean result = true;
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      if (!imf.isFreeAt(height)) {
        result = false;
        break;
      }
    }
    it.delete();
    return result;
  }

  /**
   * Commit all boolean.
   *
   * @return the boolean
   */
  public boolean commitAll() {
    if (!isIdleReady()) {
      return false;
    }
    if (frameList == null) {
      return false;
    }
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      imf.commit();
    }
    it.delete();
    return true;
  }

  /**
   * Flush layers.
   */
  private void flushLayers() {
    if (frameList == null) {
      return;
    }
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      imf.flush();
    }
    it.delete();
  }

  /**
   * Reset layers.
   */
  private void resetLayers() {
    if (frameList == null) {
      return;
    }
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      imf.reset();
    }
    it.delete();
  }

  /**
   * For each layer.
   *
   * @param flag the flag
   * @param n    the n
   */
  public void applyToLayers(boolean flag, boolean n) {
    if (frameList == null) {
      return;
    }
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      imf.apply(flag, n);
    }
    it.delete();
  }

  /**
   * Any updated boolean.
   *
   * @return the boolean
   */
  private boolean anyUpdated() {
    if (frameList == null) {
      return false;
    }
    boolean flag = false;
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      flag |= imf.update();
    }
    it.delete();
    return flag;
  }

  /**
   * Refresh layers.
   */
  private void refreshLayers() {
    if (frameList == null) {
      return;
    }
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      imf.refresh();
    }
    it.delete();
  }

  /**
   * Any changed boolean.
   *
   * @return the boolean
   */
  private boolean anyChanged() {
    if (frameList == null) {
      return false;
    }
    boolean result = false;
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      result |= imf.checkChanged();
    }
    it.delete();
    return result;
  }

  /**
   * Prepare layers.
   */
  private void prepareLayers() {
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      imf.prepare();
    }
    it.delete();
  }

  /**
   * Sets layer level.
   *
   * @param n the n
   */
  public void setLayerLevel(int n) {
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      imf.setLevel(n);
    }
    it.delete();
  }

  /**
   * Sets layer mode.
   *
   * @param n the n
   */
  public void setLayerMode(int n) {
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      imf.setMode(n);
    }
    it.delete();
  }

  /**
   * Sets layer alpha.
   *
   * @param n the n
   */
  public void setLayerAlpha(int n) {
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      imf.setAlpha(n);
    }
    it.delete();
  }

  /**
   * Any pending boolean.
   *
   * @return the boolean
   */
  public boolean hasPendingLayers() {
    boolean flag = false;
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      if (imf.isPending()) {
        flag = true;
        break;
      }
    }
    it.delete();
    return flag;
  }

  /**
   * Total of counts int.
   *
   * @return the int
   */
  public int sumLayerCounts() {
    int total = 0;
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      total += imf.getCount();
    }
    it.delete();
    return total;
  }

  /**
   * Any layer matches boolean.
   *
   * @param ch the ch
   * @return the boolean
   */
  public final boolean anyLayerMatches(int ch) {
    boolean result = false;
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      if (imf.matchesChannel(ch)) {
        result = true;
        break;
      }
    }
    it.delete();
    return result;
  }

  /**
   * Finish layers.
   */
  private void finishLayers() {
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      imf.finish();
    }
    it.delete();
  }

  /**
   * All layers ready boolean.
   *
   * @return the boolean
   */
  public boolean allLayersReady() {
    boolean result = true;
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      if (!imf.isReady()) {
        result = false;
        break;
      }
    }
    it.delete();
    return result;
  }

  /**
   * Update range.
   *
   * @param fl the fl
   * @param ft the ft
   */
  private void updateLayerRange(int fl, int ft) {
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      imf.updateRange(fl, ft);
    }
    it.delete();
  }

  /**
   * Apply track range boolean.
   *
   * @param fl the fl
   * @param ft the ft
   * @return the boolean
   */
  private boolean applyRangeAndNotify(int fl, int ft) {
    boolean track = false;
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry imf = (EffectRegistry) it.next();
      if (imf.applyRange(fl, ft)) {
        track = true;
        break;
      }
    }
    it.delete();
    if (track) {
      AutoPlayController ppc = getPanel();
      if (ppc != null) {
        ppc.onRangeChanged();
      }
    }
    return track;
  }

  /**
   * Serialize layers byte source.
   *
   * @return the byte source
   */
  private ByteSource serializeLayers() {
    ReportBuilder pb = ReportBuilder.create();
    pb.appendBoolean(frameList != null);
    Stage msd = getSection();
    if (frameList != null) {
      ObjectIterator it = frameList.iterator();
      while (it.hasNext()) {
        EffectRegistry imf = (EffectRegistry) it.next();
        pb.append(",");
        pb.appendInt(imf.getId());
        boolean pos = false;
        if (msd != null) {
          pos = msd.contains(imf);
        }
        pb.append(",");
        pb.appendBoolean(pos);
        imf.writeState(pb);
      }
      it.delete();
      pb.append(",");
      pb.appendInt(-1);
    }
    return pb.build();
  }

  /**
   * Parses layer state.
   *
   * @param ss the ss
   * @return the boolean
   */
  private boolean parseLayerState(ByteSource ss) {
    if (ss == null) {
      return true;
    }
    ObjectList pl = PacketCodec.split(ss, ',');
    if (pl == null) {
      return false;
    }
    ObjectIterator it = pl.iterator();
    boolean f = false;
    if (it.hasNext()) {
      ByteSource s = (ByteSource) it.next();
      boolean exp = frameList != null;
      if (PacketCodec.parseBoolean(s, exp) != exp) {
        f = true;
      } else {
        clearFrames();
        Stage msd = getSection();
        while (it.hasNext()) {
          int imfid = PacketCodec.parseInt((ByteSource) it.next(), -1);
          if (imfid < 0) {
            break;
          }
          int i = addFrameAt(imfid);
          if (i < 0) {
            f = true;
            break;
          }
          EffectRegistry imf = getFrame(i);
          boolean pos = false;
          s = (ByteSource) it.next();
          pos = PacketCodec.parseBoolean(s, pos);
          if (pos && msd != null) {
            msd.add(imf);
          }
          if (!imf.readState(it)) {
            f = true;
            break;
          }
        }
      }
    }
    it.delete();
    pl.destroyAll();
    pl.delete();
    return f == false;
  }

  /**
   * Start edit.
   *
   * @param fb the fb
   * @param mv the mv
   * @param gs the gs
   */
  private void beginAnimation(Asset fb, Movement mv, Asset gs) {
    endActiveEdit();
    if (fb == null) {
      return;
    }
    Scene rule = (Scene) fb.load();
    if (rule == null) {
      throw new RuntimeException(messageKeys[5] + fb);
    }
    ResultState st = getResultState();
    if (st == null) {
      throw new RuntimeException(messageKeys[6]);
    }
    activeEdit = Clock.create(this);
    activeEdit.loadScene(rule);
    rule.delete();
    rule = null;
    fb.release();
    if (gs != null) {
      Resource ii = gs.load();
      if (ii == null) {
        throw new RuntimeException(messageKeys[3] + gs);
      }
      if (ii instanceof PathItem) {
        activeEdit.addPath((PathItem) ii);
      } else if (ii instanceof PooledSource) {
        ObjectIterator it = ((PooledSource) ii).iterator();
        while (it.hasNext()) {
          PathItem pi = (PathItem) it.next();
          activeEdit.addPath(pi);
        }
        it.delete();
      } else {
        throw new RuntimeException(messageKeys[4] + gs);
      }
      ii.delete();
      gs.release();
    }
    float ts = st.getFloat(DELAY_KEY, 0.0f, '*');
    if (ts < 0.0f) {
      ts = 0.0f;
    }
    int tse = st.getInt(COUNT_KEY, -1, '+');
    ByteSource initialMode = st.getString(MODE_KEY);
    float ts2 = st.getFloat(SPACING_KEY, 0.0f, '*');
    if (ts2 < 0.0f) {
      ts2 = 0.0f;
    }
    if (isMoved() && tse > 0) {
      tse = 1;
    }
    activeEdit.configure(ts, tse, initialMode, ts2);
    activeEdit.clearSelection();
    ByteSource alternateMode = st.getString(SELECTION_KEY);
    activeEdit.begin(mv, alternateMode);
    Stage msd = getSection();
    if (msd != null) {
      msd.invalidate();
    }
    activeEdit.close();
    activeEdit.setActive(true);
  }

  /**
   * Finish edit.
   */
  private void endActiveEdit() {
    if (activeEdit != null) {
      activeEdit.delete();
      activeEdit = null;
    }
  }

  /**
   * Gets current edit.
   *
   * @return the current edit
   */
  public Clock getActiveEdit() {
    return activeEdit;
  }

  /**
   * Finish an edit.
   */
  public void finishEdit() {
    if (activeEdit == null) {
      return;
    }
    Stage msd = getSection();
    if (msd == null) {
      return;
    }
    msd.reset();
    msd.invalidate();
    activeEdit.finish();
    idleCount = 0;
  }

  /**
   * Apply edit step.
   *
   * @param dt the dt
   */
  private void applyEditStep(int dt) {
    if (activeEdit == null) {
      return;
    }
    activeEdit.step(dt);
  }

  /**
   * Commit edit.
   */
  private void commitEdit() {
    if (activeEdit == null) {
      return;
    }
    activeEdit.commit();
  }

  /**
   * Apply edit range boolean.
   *
   * @param fl the fl
   * @param ft the ft
   * @return the boolean
   */
  private boolean applyEditRange(int fl, int ft) {
    if (activeEdit == null) {
      return false;
    }
    activeEdit.applyRange(fl, ft);
    return false;
  }

  /**
   * Test edit range boolean.
   *
   * @param fl the fl
   * @param ft the ft
   * @return the boolean
   */
  private boolean testEditRange(int fl, int ft) {
    if (activeEdit != null) {
      if (activeEdit.testRange(fl, ft)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Is edit ready boolean.
   *
   * @return the boolean
   */
  public boolean isEditReady() {
    if (activeEdit == null) {
      return false;
    }
    return activeEdit.isReady();
  }

  /**
   * Is edit locked boolean.
   *
   * @return the boolean
   */
  public boolean isEditBlocked() {
    if (activeEdit == null) {
      return false;
    }
    return !activeEdit.isReady() || activeEdit.isBlocked();
  }

  /**
   * Sets edit selection at single.
   *
   * @param tmd the tmd
   * @param n   the n
   * @return the boolean
   */
  public boolean setSelectionAt(ByteSource tmd, int n) {
    if (activeEdit == null) {
      return false;
    }
    if (tmd == null) {
      ResultState st = getResultState();
      tmd = st.getString(SELECTION_KEY);
    }
    ByteSource s2 = null;
    int mode = 0;
    if (tmd != null && n >= 0) {
      ObjectList pl = PacketCodec.split(tmd, ',');
      if (pl != null) {
        if (n >= pl.size()) {
          pl.destroyAll();
          pl.delete();
          pl = null;
          return false;
        }
        ByteSource tp2 = (ByteSource) pl.get(n);
        s2 = tp2.copy();
        tmd = s2;
        pl.destroyAll();
        pl.delete();
        pl = null;
      }
    }
    activeEdit.clearSelection();
    activeEdit.restart(2, null, tmd);
    if (!isPrimaryActive()) {
      Stage msd = getSection();
      if (msd != null) {
        msd.invalidate();
      }
    }
    activeEdit.finish();
    if (s2 != null) {
      s2.delete();
    }
    return true;
  }

  /**
   * Count edit items int.
   *
   * @param flag the flag
   * @return the int
   */
  public int countEditItems(boolean flag) {
    if (activeEdit == null) {
      return 0;
    }
    return activeEdit.countItems(flag);
  }

  /**
   * Gets edit count.
   *
   * @return the int
   */
  public int getEditCount() {
    if (activeEdit == null) {
      return 0;
    }
    return activeEdit.getCount();
  }

  /**
   * Reset edit data.
   */
  public void flushEdit() {
    if (activeEdit != null) {
      activeEdit.flush();
    }
  }

  /**
   * Refresh edit data.
   */
  private void refreshEdit() {
    if (activeEdit != null) {
      activeEdit.refresh();
    }
  }

  /**
   * Gets edit results.
   *
   * @return the edit results
   */
  public ObjectList getEditResults() {
    if (activeEdit == null) {
      return ObjectList.obtain();
    }
    return activeEdit.getResults();
  }

  /**
   * Query edit results object list.
   *
   * @param flag1 the flag 1
   * @param flag2 the flag 2
   * @param fl    the fl
   * @return the object list
   */
  public ObjectList queryEditResults(boolean flag1, boolean flag2, int fl) {
    if (activeEdit == null) {
      return ObjectList.obtain();
    }
    return activeEdit.queryResults(flag1, flag2, fl);
  }

  /**
   * Count edit results int.
   *
   * @param flag1 the flag 1
   * @param flag2 the flag 2
   * @param fl    the fl
   * @return the int
   */
  public int countEditResults(boolean flag1, boolean flag2, int fl) {
    if (activeEdit == null) {
      return 0;
    }
    return activeEdit.countResults(flag1, flag2, fl);
  }

  /**
   * Gets edit snapshot.
   *
   * @param total whether to size the list by the section's total count
   * @return the snapshot
   */
  public IntList getEditSnapshot(boolean total) {
    IntList result = IntList.create();
    Stage msd = getSection();
    if (msd == null) {
      return result;
    }
    int count;
    if (total) {
      count = msd.getTotalCount();
    } else {
      count = msd.getCount();
    }
    result.setSize(count);
    for (int i = 0; i < count; i++) {
      result.set(i, 0);
    }
    if (activeEdit != null) {
      activeEdit.fillSnapshot(result);
    }
    return result;
  }

  /**
   * Gets edit hits.
   *
   * @param total whether to size the list by the section's total count
   * @return the hits
   */
  public IntList getEditHits(boolean total) {
    IntList result = IntList.create();
    Stage msd = getSection();
    if (msd == null) {
      return result;
    }
    int count;
    if (total) {
      count = msd.getTotalCount();
    } else {
      count = msd.getCount();
    }
    result.setSize(count);
    for (int i = 0; i < count; i++) {
      result.set(i, 0);
    }
    if (activeEdit != null) {
      activeEdit.fillHits(result);
    }
    return result;
  }

  /**
   * Gets filtered edit snapshot.
   *
   * @param total whether to size the list by the section's total count
   * @param flag  the flag
   * @return the snapshot
   */
  public IntList getFilteredEditSnapshot(boolean total, boolean flag) {
    IntList result = IntList.create();
    Stage msd = getSection();
    if (msd == null) {
      return result;
    }
    int count;
    if (total) {
      count = msd.getTotalCount();
    } else {
      count = msd.getCount();
    }
    result.setSize(count);
    for (int i = 0; i < count; i++) {
      result.set(i, 0);
    }
    if (activeEdit != null) {
      activeEdit.fillFilteredSnapshot(result, flag);
    }
    return result;
  }

  /**
   * Gets filtered edit hits.
   *
   * @param flag  the flag
   * @param total whether to size the list by the section's total count
   * @return the hits
   */
  public IntList getFilteredEditHits(boolean flag, boolean total) {
    IntList result = IntList.create();
    Stage msd = getSection();
    if (msd == null) {
      return result;
    }
    int count;
    if (total) {
      count = msd.getTotalCount();
    } else {
      count = msd.getCount();
    }
    result.setSize(count);
    for (int i = 0; i < count; i++) {
      result.set(i, 0);
    }
    if (activeEdit != null) {
      activeEdit.fillFilteredHits(result, flag);
    }
    return result;
  }

  /**
   * Lists edit snapshots.
   *
   * @return the object list
   */
  public ObjectList listEditSnapshots() {
    if (activeEdit == null) {
      return ObjectList.obtain();
    }
    return activeEdit.getSnapshots();
  }

  /**
   * Query edit meta data object list.
   *
   * @param fl     the fl
   * @param symbol the symbol
   * @param flag1  the flag 1
   * @param flag2  the flag 2
   * @param flag3  the flag 3
   * @param flag4  the flag 4
   * @return the object list
   */
  public ObjectList queryEditSnapshot(int fl, char symbol, int flag1, boolean flag2, boolean flag3,
                                      boolean flag4) {
    if (activeEdit == null) {
      return ObjectList.obtain();
    }
    return activeEdit.querySnapshot(fl, symbol, flag1, flag2, flag3, flag4);
  }

  /**
   * Edit is valid boolean.
   *
   * @return the boolean
   */
  public boolean isEditValid() {
    if (activeEdit == null) {
      return false;
    }
    return activeEdit.isValid();
  }

  /**
   * Count edit entries int.
   *
   * @param flag the flag
   * @return the int
   */
  public int countEditEntries(boolean flag) {
    if (activeEdit == null) {
      return 0;
    }
    return activeEdit.countEntries(flag);
  }

  /**
   * Gets edit index.
   *
   * @return the int
   */
  public int getEditIndex() {
    if (activeEdit == null) {
      return 0;
    }
    return activeEdit.getIndex();
  }

  /**
   * Can edit boolean.
   *
   * @return the boolean
   */
  public boolean canEdit() {
    if (isLocked()) {
      return false;
    }
    if (activeEdit != null) {
      return true;
    }
    return false;
  }

  /**
   * Edit done.
   */
  public void resetEdit() {
    if (activeEdit != null) {
      activeEdit.finish();
    }
  }

  /**
   * Close edit.
   */
  private void closeEdit() {
    if (activeEdit != null) {
      activeEdit.close();
    }
  }

  /**
   * Has edit pending boolean.
   *
   * @return the boolean
   */
  public boolean hasEditPending() {
    if (isLocked()) {
      return false;
    }
    if (activeEdit != null) {
      return activeEdit.hasPending();
    }
    return false;
  }

  /**
   * Edit update.
   */
  public void onUpdate() {
    if (GameView.debug) {
      if (Logger.verbose) {
        getDirector().traceState();
      }
    }
    if (activeEdit != null) {
      activeEdit.update();
    }
  }

  /**
   * Finalize edit.
   */
  public void finalizeEdit() {
    if (activeEdit != null) {
      activeEdit.finalizeStep();
    }
  }

  /**
   * Edit is open boolean.
   *
   * @return the boolean
   */
  public boolean isEditOpen() {
    if (activeEdit == null) {
      return false;
    }
    return activeEdit.isOpen();
  }

  /**
   * Gets edit target.
   *
   * @return the edit target
   */
  public Tile getEditTarget() {
    if (activeEdit != null) {
      return activeEdit.getTarget();
    }
    return null;
  }

  /**
   * Can edit at boolean.
   *
   * @param fl the fl
   * @return the boolean
   */
  public boolean canEditAt(int fl) {
    if (activeEdit != null) {
      return activeEdit.canEditAt(fl);
    }
    return true;
  }

  /**
   * Touch.
   *
   * @param mv the mv
   * @return the boolean
   */
  public boolean onTouch(TouchEvent mv) {
    if (activeEdit != null) {
      return activeEdit.onTouch(mv);
    }
    return false;
  }

  /**
   * Update range.
   *
   * @param fromHeight the from height
   * @param toHeight   the to height
   */
  public void updateRange(int fromHeight, int toHeight) {
    updateLayerRange(fromHeight, toHeight);
  }

  /**
   * Passes idle time to the active edit unless idle handling is suspended and locked.
   */
  public void activateEdit() {
    if (idleSuspended) {
      if (idleSuspendLocked) {
        return;
      }
    }
    if (activeEdit != null) {
      activeEdit.onIdle();
    }
  }

  /**
   * Find edit selection byte source.
   *
   * @return the byte source
   */
  private ByteSource getEditSelection() {
    if (activeEdit == null) {
      return null;
    }
    return activeEdit.getSelection();
  }

  /**
   * Check if edit selection boolean.
   *
   * @param tmd the tmd
   * @return the boolean
   */
  private boolean hasEditSelection(ByteSource tmd) {
    if (activeEdit == null) {
      return false;
    }
    return activeEdit.hasSelection(tmd);
  }

  /**
   * Begin placement.
   *
   * @param fb the fb
   */
  private void beginPlacement(Asset fb) {
    releasePlacement();
    if (fb == null) {
      return;
    }
    TextLayoutSpec es = (TextLayoutSpec) fb.load();
    if (es == null) {
      throw new RuntimeException(messageKeys[0] + fb);
    }
    engine = TextLayout.create(this);
    engine.load(es);
    es.delete();
    es = null;
    fb.release();
  }

  /**
   * Release placement.
   */
  private void releasePlacement() {
    if (lastSelection != null) {
      lastSelection.delete();
      lastSelection = null;
    }
    if (engine != null) {
      engine.delete();
      engine = null;
    }
  }

  /**
   * Gets placement.
   *
   * @return the placement
   */
  public TextLayout getPlacement() {
    return engine;
  }

  /**
   * Update selection highlight.
   *
   * @param mid the mid
   */
  private void updateSelectionHighlight(ByteSource mid) {
    if (engine == null) {
      return;
    }
    LayoutSpec gg = (LayoutSpec) getSpec();
    if (gg.selectionTable == null) {
      return;
    }
    if (gg.selectionTable.size() <= 0) {
      return;
    }
    if (mid == null) {
      mid = getDirector().getSelectionKey();
    }
    ByteSource os = null;
    if (mid != null) {
      os = gg.selectionTable.find(mid);
    }
    if (os == null) {
      os = gg.selectionTable.get(0);
    }
    if (os.equals(lastSelection)) {
      return;
    }
    resetEngine();
    lastSelection = os.copy();
    engine.clear();
    engine.setSelection(lastSelection);
    engine.apply();
  }

}
