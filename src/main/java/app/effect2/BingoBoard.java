/*
 * Tracks completed lines on a 5x5 grid and drives three timed effects from them. load resets the
 * board and reads an EffectSpec payload into a score, images, a flash effect, per-cell layers and
 * a ring of timing slots. Every entry point does nothing until load succeeds and sets ready.
 * placePiece counts full rows, columns and diagonals through a placed tile and queues their cells.
 * Each update then advances, in order, the flash state machine, the cell fill/hold/drain queue and
 * the slot ring. Instances come from a static ObjectPool through obtain and are handed back
 * through delete.
 */
package app.effect2;

import app.scene.AnimatedSprite;
import app.scene.LayerBase;
import game.bingo.graphics.EffectSpec;
import neat.crypt.ByteSource;
import neat.crypt.ObjectArray;
import neat.crypt.IntList;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.PacketCodec;
import neat.crypt.ReportBuilder;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.transform.Transform;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * 5x5 ızgarada tamamlanan çizgileri izler ve efektlerini oynatır.
 */
public class BingoBoard implements Poolable, ElementListener {

  
  public static final int ROWS = 5;
  public static final int COLUMNS = 5;
  public static final int CELL_COUNT = ROWS * COLUMNS;

  
  public static final int FRAME_COUNT = 15;

  /**
   * 15 frames times 5 rows, so 75.
   */
  public static final int MAX_BONUS = FRAME_COUNT * ROWS;

  /**
   * Flash states run IDLE, then FLASH until the effect finishes, then WAIT, then FADE, and back to
   * IDLE.
   */
  private static final int STATE_IDLE = 0;
  private static final int STATE_FLASH = 1;
  private static final int STATE_WAIT = 2;
  private static final int STATE_FADE = 3;


  private static final int WAIT_THRESHOLD = 500;
  private static final int FADE_DURATION = 3000;


  /**
   * Cell queue phases run IDLE, then FILL (one cell enabled per step), then HOLD, then DRAIN (one
   * cell disabled per step), and back to IDLE.
   */
  private static final int PHASE_IDLE = 0;
  private static final int PHASE_FILL = 1;
  private static final int PHASE_HOLD = 2;
  private static final int PHASE_DRAIN = 3;

  private static final int SLOT_STEP_MS = 100;

  private static final int QUEUE_DELAY = 500;

  /**
   * Size of the slot ring; tickSlots consumes one slot per SLOT_STEP_MS, so a full turn takes 2000
   * ms.
   */
  private static final int SLOT_COUNT = 20;



  private static ObjectPool pool;

  private Board host = null;
  private Clock scene = null;


  private boolean ready;

  private int baseScore;


  private ByteSource lineImage = null;
  private ByteSource multiLineImage = null;


  /**
   * Lines found by placePiece since the last clear; score() multiplies it by baseScore.
   */
  private int lineCount;


  private FlashEffect flashEffect = null;


  private int effectState;


  /**
   * Time spent in the WAIT or FADE state; it restarts at 0 on each of those transitions.
   */
  private int effectTimer;


  /**
   * Time since the last flash start; it is zeroed on every idle tick and is used by startFlash to
   * block restarts inside 1200 ms.
   */
  private int effectElapsed;


  private ObjectArray cells = null;


  private Transform cellTint = null;


  private Transform cellHighlight = null;


  /**
   * Cell indices from newly found lines; they move into cellQueue only while the queue phase is
   * IDLE or ends HOLD early.
   */
  private IntList pendingCells = null;


  /**
   * Cells being revealed and then hidden; entries set to -1 are skipped.
   */
  private IntList cellQueue = null;


  private int queueIndex;


  private int phase;


  private int phaseTimer;


  /**
   * True while the slot ring has work; tickSlots does nothing otherwise.
   */
  private boolean dirty;


  /**
   * Counters registered by fillSlots; slot entries store their positions in this array.
   */
  private ObjectArray lanes = null;


  /**
   * Ring of SLOT_COUNT IntLists holding lane indices to advance at each step.
   */
  private ObjectArray slots = null;


  private int slotIndex;


  private int slotTimer;

  /**
   * reset runs first, so a load that returns false or throws leaves the board inactive. Everything
   * needed is copied out of the spec before spec.delete(). ready is set before refresh because
   * refresh returns early while not ready.
   */
  final boolean load(Handle data) {
    reset();
    if (!host.isPrimaryActive()) {
      return false;
    }
    if (data == null) {
      return false;
    }
    Shadow payload = data.getPayload();
    if (!(payload instanceof EffectSpec)) {
      throw new RuntimeException(messages[1] + data);
    }
    EffectSpec spec = (EffectSpec)payload;
    baseScore = spec.baseScore;
    if (spec.lineSource != null) {
      lineImage = spec.lineSource.toBytes();
    }
    if (spec.multiLineSource != null) {
      multiLineImage = spec.multiLineSource.toBytes();
    }
    lineCount = 0;
    initEffect(spec);
    initCells(spec);
    initSlots(spec);
    ready = true;
    spec.delete();
    refresh();
    return true;
  }

  private void reset() {
    ready = false;
    stopEffect();
    releaseCells();
    releaseSlots();
    if (lineImage != null) {
      lineImage.delete();
      lineImage = null;
    }
    if (multiLineImage != null) {
      multiLineImage.delete();
      multiLineImage = null;
    }
  }

  public boolean isActive() {
    return ready;
  }

  /**
   * The effect tick runs before the queue tick, so the WAIT state sees the queue phase left by the
   * previous update.
   */
  final void update(int dt) {
    if (!ready) {
      return;
    }
    tickEffect(dt);
    tickQueue(dt);
    tickSlots(dt);
  }

  final void refresh() {
    if (!ready) {
      return;
    }
    updateEffect();
    onFrame();
  }


  final void clearLines() {
    if (!ready) {
      return;
    }
    lineCount = 0;
  }

  /**
   * The line count is zeroed after the flash starts, so score() and render() must be read before
   * this call.
   */
  final void completeLines() {
    if (!ready) {
      return;
    }
    if (lineCount == 0) {
      return;
    }
    startFlash();
    clearLines();
  }


  /**
   * Only a filled, non-hidden tile is checked. Grid coordinates are the tile slots halved: slotA 7
   * and slotB 4 give row 3, col 2, flat index 3*5+2 = 17.
   */
  final void placePiece(Tile tile) {
    if (!ready) {
      return;
    }
    if (!tile.state.isFilled() || tile.hidden) {
      return;
    }

    // Diğer kilitsiz taşların kapladığı hücreler
    IntList occupied = IntList.create();
    occupied.reserve(CELL_COUNT);
    ObjectIterator it = scene.iterator();
    while (it.hasNext()) {
      Tile t = (Tile)it.next();
      int col = t.slotB / 2;
      int row = t.slotA / 2;
      if (row >= 0 && col >= 0 && row < ROWS && col < COLUMNS) {
        int flat = row * COLUMNS + col;
        // Other unlocked tiles mark their cell 1, and a cell marked 1 breaks any line through it.
        if (t != tile && !(t.locked)) {
          occupied.set(flat, 1);
        }
      }
    }
    it.delete();

    // Satır, sütun ve iki köşegen kontrol edilir
    IntList line = IntList.create();
    // Direction 0 is the tile's row, 1 its column, 2 the main diagonal (only when x equals y) and
    // 3 the anti-diagonal (only when x equals 4 - y).
    for (int dir = 0; dir < 4; dir++) {
      int startX = tile.slotB / 2;
      int startY = tile.slotA / 2;
      int dx = 0;
      int dy = 0;
      switch (dir) {
        case 0:
          startX = 0;
          dx = 1;
          break;
        case 1:
          startY = 0;
          dy = 1;
          break;
        case 2:
          if (startX != startY) {
            continue;
          }
          startX = 0;
          startY = 0;
          dx = 1;
          dy = 1;
          break;
        case 3:
          if (startX != (COLUMNS - 1 - startY)) {
            continue;
          }
          startX = 0;
          startY = ROWS - 1;
          dx = 1;
          dy = -1;
          break;
      }
      int filled = 0;
      line.clear();
      for (int k = 0; k < ROWS; k++)
      {
        // For direction 3 the walk starts at (0,4) with dy -1, so k = 2 gives x 2, y 2, index 12.
        int index = (startX + dx * k) + (startY + dy * k) * COLUMNS;
        if (occupied.get(index) == 0) {
          line.add(index);
          filled++;
        }
      }
      // All five cells must be unmarked. Each qualifying direction adds one line, so one placement
      // can add up to four, and a cell shared by two lines is queued twice.
      if (filled >= COLUMNS) {
        lineCount++;
        if (cells != null) {
          for (int k = 0; k < line.size(); k++) {
            pendingCells.add(line.get(k));
          }
        }
      }
    }
    occupied.delete();
    line.delete();
  }

  final boolean hasLines() {
    if (!ready) {
      return false;
    }
    return lineCount > 0;
  }

  /**
   * For example, baseScore 100 with 3 lines gives 300.
   */
  final int score() {
    if (!ready) {
      return 0;
    }
    return baseScore * lineCount;
  }

  /**
   * Several lines add the multi-line image, if any, plus the count, while one line adds the single
   * image. The result is true whenever there is a line, even if no image was set.
   */
  final boolean render(ReportBuilder report) {
    if (!ready) {
      return false;
    }
    if (lineCount == 0) {
      return false;
    }
    if (lineCount > 1) {
      if (multiLineImage != null) {
        report.addImage(multiLineImage);
      }
      report.addCount(lineCount);
    } else if (lineImage != null) {
      report.addImage(lineImage);
    }
    return true;
  }

  final boolean isBusy() {
    if (!ready) {
      return false;
    }
    if (hasPendingWork()) {
      return true;
    }
    return false;
  }


  /**
   * The flash exists only when the spec has a path. Without it, every flash method returns at
   * once.
   */
  private void initEffect(EffectSpec spec) {
    stopEffect();
    if (spec.flashPath != null) {
      flashEffect = FlashEffect.obtain(host);
      flashEffect.init(host.getEngine(), spec.flashPath);
      flashEffect.setLevel(1.0f);
      flashEffect.setVisible(false);
    }
    effectState = STATE_IDLE;
  }

  private void stopEffect() {
    if (flashEffect != null) {
      flashEffect.delete();
      flashEffect = null;
    }
    effectState = STATE_IDLE;
  }

  /**
   * WAIT does not count time while the cell queue is busy, so the fade begins 500 ms after the
   * cells finish draining. FADE calls refresh each tick so the level follows the timer.
   */
  private void tickEffect(int dt) {
    if (flashEffect == null) return;
    switch (effectState) {
      case STATE_IDLE:
        effectElapsed = 0;
        break;
      case STATE_FLASH:
        if (flashEffect.isFinished()) {
          effectState = STATE_WAIT;
          effectTimer = 0;
        }
        break;
      case STATE_WAIT:
        if (phase != PHASE_IDLE) {
          break;
        }
        effectTimer += dt;
        if (effectTimer >= WAIT_THRESHOLD)
          {
            effectState = STATE_FADE;
            effectTimer = 0;
          }
        break;
      case STATE_FADE:
        effectTimer += dt;
        if (effectTimer >= FADE_DURATION) {
          effectState = STATE_IDLE;
        }
        refresh();
        break;
    }
    effectElapsed += dt;
    flashEffect.update(dt);
  }

  /**
   * The effect is shown only while the scene runs and the state is not IDLE. In FADE, a timer of
   * 1500 gives a level of 1 - 1500/3000 = 0.5, and the clamp keeps it within 0 to 1.
   */
  private void updateEffect() {
    if (flashEffect == null) return;
    boolean visible = scene.isRunning() && effectState != STATE_IDLE;
    flashEffect.setVisible(visible);
    if (visible) {
      float level = 1.0f;
      if (effectState == STATE_FADE) {
        level = 1.0f - (effectTimer / (float)FADE_DURATION);
        if (level < 0.0f) {
          level = 0.0f;
        } else if (level > 1.0f) {
          level = 1.0f;
        }
      }
      flashEffect.setLevel(level);
    }
  }

  /**
   * A flash already running is not restarted. From WAIT or FADE, a restart is ignored until 1200
   * ms after the last start. From IDLE, effectElapsed is 0 and the state check lets it through.
   */
  private void startFlash() {
    if (flashEffect == null) return;
    if (effectState == STATE_FLASH) {
      return;
    }
    if (effectState != STATE_IDLE && effectElapsed < 1200) {
      return;
    }
    effectState = STATE_FLASH;
    effectElapsed = 0;
    flashEffect.restart();
    flashEffect.setDuration(600);
    updateEffect();
  }

  /**
   * Each of the 25 cells stores the layer found by cellName, starts disabled and is placed at x =
   * col, y = row, starting from a copy of the highlight transform if present and then offset by
   * the tint vector. With cellIds, each sprite gets a randomly chosen comma-separated id as its
   * model key.
   */
  private void initCells(EffectSpec spec) {
    releaseCells();
    if (spec.tintSource != null) {
      cellTint = spec.tintSource.build();
    }
    if (spec.highlightSource != null) {
      cellHighlight = spec.highlightSource.build();
    }
    if (spec.cellName != null) {
      cells = ObjectArray.create();
      cells.ensureCapacity(CELL_COUNT);

      ObjectList ids = null;
      if (spec.cellIds != null) {
        ids = PacketCodec.split(spec.cellIds, ',');
      }

      Transform transform = Transform.create();
      for (int index = 0; index < CELL_COUNT; index++) {
        int col = index % COLUMNS;
        int row = index / COLUMNS;

        LayerBase layer = host.getEngine().findLayer(spec.cellName);
        if (layer == null) {
          throw new RuntimeException(messages[0] + spec.cellName);
        }

        cells.set(index, layer);
        layer.setEnabled(false);

        if (cellHighlight != null) {
          transform.copyFrom(cellHighlight);
        } else {
          transform.reset();
        }
        transform.x.set(col);
        transform.y.set(row);
        if (cellTint != null) {
          transform.applyVector((Vector3)cellTint);
        }
        layer.setPosition(transform);

        if (ids != null && (layer instanceof AnimatedSprite)) {
          AnimatedSprite sprite = (AnimatedSprite)layer;
          sprite.setModelFromKey((ByteSource)ids.get(host.randomIndex(ids.size())));
        }
      }
      transform.delete();
      if (ids != null) {
        ids.destroyAll();
        ids.delete();
      }
    }

    // These lists are created even without cell layers, because tickQueue and hasPendingWork read
    // them on every call.
    pendingCells = IntList.create();
    cellQueue = IntList.create();
    phase = PHASE_IDLE;
  }

  private void releaseCells() {
    if (cells != null) {
      cells.clear();
      cells.delete();
      cells = null;
    }
    if (cellTint != null) {
      cellTint.delete();
      cellTint = null;
    }
    if (cellHighlight != null) {
      cellHighlight.delete();
      cellHighlight = null;
    }
    if (pendingCells != null) {
      pendingCells.delete();
      pendingCells = null;
    }
    if (cellQueue != null) {
      cellQueue.delete();
      cellQueue = null;
    }
    phase = PHASE_IDLE;
  }

  /**
   * FILL and DRAIN take one queue entry per 100 ms of accumulated time. For example, dt 250 from a
   * timer of 0 takes two entries and keeps 50.
   */
  private void tickQueue(int dt) {
    switch (phase) {
      case PHASE_IDLE:
        if (pendingCells.isEmpty()) {
          break;
        }
        int size = pendingCells.size();
        for (int i = 0; i < size; i++) {
          cellQueue.add(pendingCells.get(i));
        }
        pendingCells.clear();
        phase = PHASE_FILL;
        queueIndex = 0;
        phaseTimer = 0;
        break;

      case PHASE_FILL:
      case PHASE_DRAIN:
        boolean fill = (phase == PHASE_FILL);

        phaseTimer += dt;
        while (phaseTimer >= SLOT_STEP_MS) {
          phaseTimer -= SLOT_STEP_MS;
          if (queueIndex >= cellQueue.size()) {
            break;
          }

          int cellIndex = cellQueue.get(queueIndex++);
          if (cellIndex < 0 || cellIndex >= cells.size()) {
            continue;
          }

          LayerBase layer = (LayerBase)cells.get(cellIndex);
          if (layer == null) {
            continue;
          }

          // Filling a cell that is already visible sets its first queue entry up to this point to
          // -1, so the drain pass skips it.
          if (fill && layer.isVisible()) {
            for (int j = 0; j < queueIndex; j++) {
              if (cellQueue.get(j) == cellIndex) {
                cellQueue.set(j, -1);
                break;
              }
            }
          }

          layer.setEnabled(fill);
        }
        // After draining, every cell is disabled, not just the queued ones, before the queue is
        // emptied.
        if (queueIndex >= cellQueue.size()) {
          if (fill) {
            phase = PHASE_HOLD;
            phaseTimer = 0;
          } else {
            int total = cells.size();
            for (int i = 0; i < total; i++) {
              LayerBase layer = (LayerBase)cells.get(i);
              if (layer != null) {
                layer.setEnabled(false);
              }
            }
            cellQueue.clear();
            phase = PHASE_IDLE;
          }
        }
        break;

      case PHASE_HOLD:
        // HOLD lasts 500 ms, or ends at once when new cells are pending. DRAIN then walks the same
        // queue again from index 0.
        phaseTimer += dt;
        if (phaseTimer >= QUEUE_DELAY ||
            !(pendingCells.isEmpty()))
        {
          phase = PHASE_DRAIN;
          queueIndex = 0;
          phaseTimer = 0;
        }
        break;
    }
  }

  private void onFrame() {
  }

  private boolean hasPendingWork() {
    if (phase != PHASE_IDLE) {
      return true;
    }
    return !pendingCells.isEmpty();
  }

  /**
   * The ring starts with SLOT_COUNT empty lists at slot 0 and is not dirty.
   */
  private void initSlots(EffectSpec spec) {
    releaseSlots();
    dirty = false;
    lanes = ObjectArray.create();
    slots = ObjectArray.create();
    slots.ensureCapacity(SLOT_COUNT);
    for (int i = 0; i < SLOT_COUNT; i++) {
      slots.add(IntList.create());
    }
    slotIndex = 0;
    slotTimer = 0;
  }

  private void releaseSlots() {
    dirty = false;
    if (lanes != null) {
      lanes.delete();
      lanes = null;
    }
    if (slots != null) {
      slots.clear();
      slots.delete();
      slots = null;
    }
  }

  // Zincirdeki sol ve sağ komşuları sırayla zaman dilimlerine dağıtır
  final void fillSlots(Counter first) {
    // Walks outward from first: step 0 puts first into the current slot, and step k puts the
    // counters k links to its left and right into the slot k places ahead. When one cursor is
    // null, the other supplies the neighbour on that side. limit caps how many counters are added;
    // lineCount 2 gives 5, which is first plus two on each side. budget caps how far the walk
    // advances through the ring.
    if (first == null) {
      return;
    }

    int budget = SLOT_COUNT;
    int limit = lineCount * 2 + 1;

    Counter leftCursor = first;
    Counter rightCursor = null;
    int index = slotIndex;
    while (true) {

      IntList slot = (IntList)slots.get(index);
      Counter nextLeft = null;
      Counter nextRight = null;

      for (int side = 0; side < 2; side++) {
        Counter cursor = ((side == 0) ? leftCursor : rightCursor);
        if (cursor != null) {
          // Each counter is registered and bound to this board only once; later walks reuse its
          // lane index.
          int id = lanes.indexOf(cursor);
          if (id < 0) {
            id = lanes.add(cursor);
            cursor.bind(this);
          }
          slot.add(id);
          if (--limit <= 0) {
            break;
          }
        }
        if (cursor == null) {
          cursor = ((side == 0) ? rightCursor : leftCursor);
          if (cursor == null) {
            continue;
          }
        }
        if (budget <= 0) {
          continue;
        }

        LinkedEffectNode link = null;
        Counter next = null;
        if (side == 0) {
          if (!(cursor.hasLeft())) {
            continue;
          }
          link = cursor.leftNode();
        } else {
          if (!(cursor.hasRight())) {
            continue;
          }
          link = cursor.rightNode();
        }
        if (link instanceof Counter) {
          next = (Counter)link;
        }
        if (next == null) {
          continue;
        }
        if (side == 0) {
          nextLeft = next;
        } else {
          nextRight = next;
        }
      }

      if ((limit <= 0) || (budget <= 0)) {
        break;
      }

      budget--;
      index++;
      if (index >= SLOT_COUNT) {
        index = 0;
      }

      leftCursor = nextLeft;
      rightCursor = nextRight;
    }

    // The timer restarts only when the ring was idle, so the first slot fires on the next tick
    // without disturbing a running cadence.
    if (!dirty) {
      dirty = true;
      slotTimer = 0;
    }
  }

  /**
   * Unbinds every lane and empties all slots, but does not remove the lanes from the array.
   */
  private void resetSlots() {
    dirty = false;
    ObjectIterator it = lanes.iterator();
    while (it.hasNext()) {
      Counter lane = (Counter)it.next();
      lane.unbind(this);
    }
    it.delete();
    for (int i = 0; i < SLOT_COUNT; i++) {
      IntList slot = (IntList)slots.get(i);
      slot.clear();
    }
    slotIndex = 0;
  }


  /**
   * Every 100 ms, advances each counter listed in the current slot once per entry, then clears
   * that slot and moves on. Because fillSlots spaces neighbours one slot apart, counters advance
   * outward from the first one at 100 ms intervals. When no lanes remain, the ring resets instead.
   */
  private void tickSlots(int dt) {
    if (!dirty) {
      return;
    }
    if (lanes.count() <= 0) {
      resetSlots();
      return;
    }
    slotTimer -= dt;
    if (slotTimer > 0) {
      return;
    }
    slotTimer = SLOT_STEP_MS;
    IntList slot = (IntList)slots.get(slotIndex);
    if (!slot.isEmpty()) {
      int size = slot.size();
      for (int i = 0; i < size; i++) {
        int lane = slot.get(i);
        Counter counter = (Counter)lanes.get(lane);
        if (counter == null) {
          continue;
        }
        counter.advance();
      }
      slot.clear();
    }
    slotIndex++;
    if (slotIndex >= SLOT_COUNT) {
      slotIndex = 0;
    }
  }

  /**
   * Drops a released counter so the ring stops referring to it; once the array is empty, the next
   * tickSlots resets the ring.
   */
  public void elementReleased(PooledElement element) {
    if (lanes != null) {
      lanes.remove(element);
    }
  }

  /**
   * Attaches the scene and its board to a pooled instance; load must follow before the board does
   * anything.
   */
  public static BingoBoard obtain(Clock scene) {
    BingoBoard instance = (BingoBoard)pool.acquire();
    instance.scene = scene;
    instance.host = scene.getBoard();
    return instance;
  }

  public void delete() {
    pool.release(this);
  }

  public void reuse() {
    ready = false;
  }

  /**
   * Frees every held resource through reset and detaches the scene and host.
   */
  public void recycle() {
    reset();
    scene = null;
    host = null;
  }

  private static Class cachedClass;

  private static String[] messages;

  static {
    // Entries 0 and 1 prefix the exception messages; entry 2 names the class the pool
    // instantiates.
    messages = new String[] {"no cell layer: ",
                             "not a bingo record: ",
                             "app.effect2.BingoBoard"};
    pool = new ObjectPool(cachedClass != null ? cachedClass : (cachedClass = classForName(messages[2])));
  }

  /**
   * Turns the checked lookup failure into a NoClassDefFoundError so the static initializer can
   * call it.
   */
  static Class classForName(String className) {
    try { return Class.forName(className); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
  }
}
