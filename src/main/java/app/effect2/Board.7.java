package app.effect2;

import app.game.Channel;
import app.game.GameView;
import app.game.Logger;
import app.graphics.ControlAction;
import app.graphics.Drawer;
import app.effect2.graphics.ItemGroup;
import app.effect2.graphics.KeyedSpecMap;
import app.graphics.Label;
import app.graphics.LayoutSpec;
import app.effect2.graphics.ListSpec;
import app.effect2.graphics.NodeLinkSpec;
import app.graphics.PooledLayer;
import app.effect2.graphics.SceneSpec;
import app.graphics.StyleRef;
import app.graphics.Toggle;
import app.effect2.graphics.ValueSpec;
import app.pool2.Builder;
import app.pool2.Context;
import app.pool2.EmitterState;
import app.effect.Bootstrap;
import app.effect.TileAction;
import app.scene.SceneView;
import core.scene.node.Child;
import core.scene.node.NodeSpec;
import core.ui.CacheAccessor;
import core.ui.Drawable;
import core.ui.Lifecycle;
import core.ui.Selectable;
import core.ui.Touchable;
import core.ui.Updatable;

public class Board extends Channel implements
    CacheAccessor,
    Updatable,
    Lifecycle,
    Drawable,
    Selectable,
    Touchable,
    InteractionListener,
    Sized,
    TransitionListener {

  public static final boolean TRACE_ENABLED;

  static {
    TRACE_ENABLED = false;
  }

  public static final boolean FEATURE_ENABLED;

  static {
    FEATURE_ENABLED = true;
  }

  public static final neat.crypt.ByteSource BLANK_SETTINGS;

  public static final neat.crypt.ByteSource ENTRY_KEY;

  public static final neat.crypt.ByteSource VALUE_KEY;

  public static final neat.crypt.ByteSource DURATION_KEY;

  public static final neat.geom.Fixed EMPTY_BOUNDS;

  private static final int MARKER_PASSES = 4;

  private static final int LINE_WIDTH = 2;

  public static final boolean ALLOW_SCROLL = true;

  public static final boolean ANIMATE_OFF = false;

  public static final boolean SNAP_ENABLED;

  static {
    SNAP_ENABLED = true;
  }

  public static final boolean CLAMP_ENABLED;

  static {
    CLAMP_ENABLED = true;
  }

  public static final boolean ANIMATE_FLAG = false;

  private static final neat.crypt.ByteSource STYLE_KEY;

  private static final neat.crypt.ByteSource ALT_STYLE_KEY;

  private static final neat.crypt.ByteSource TIMING_KEY;

  private static final neat.crypt.ByteSource ALT_TIMING_KEY;

  private static final int FIRST_SLOT = 1;

  private static final int SECOND_SLOT = 2;

  private static final neat.crypt.ByteSource START_PREFIX;

  private static final neat.crypt.ByteSource ITEM_PREFIX;

  private static final neat.crypt.ByteSource DYNAMIC_START_TAG;

  private static final neat.crypt.ByteSource EMITTER_PREFIX;

  private static final neat.crypt.ByteSource DYNAMIC_EMITTER_PREFIX;

  public static final boolean DEBUG_ENABLED;

  private boolean paused;

  private int idleCount;

  private int jumpCount;

  private int anchorPos;

  private neat.crypt.CellList cellList;
  {
    cellList = null;
  }

  private Clock activeEdit;
  {
    activeEdit = null;
  }

  private TextLayout engine;
  {
    engine = null;
  }

  private long startTime;

  private int frameCount;

  private int lineCount;

  private boolean hudVisible;

  private int layerCount;

  private boolean updating;

  private int stepCount;

  private int moveCount;

  private int hitCount;

  private int missCount;

  private int turnCount;

  private Drawer drawer;
  {
    drawer = null;
  }

  private boolean primaryEnabled;

  private boolean secondaryEnabled;

  private EffectController effectController;
  {
    effectController = null;
  }

  private Button button;
  {
    button = null;
  }

  private boolean pending;

  private boolean sceneLoaded;

  private StyleRef engineState;
  {
    engineState = null;
  }

  private SceneView fontHandle;
  {
    fontHandle = null;
  }

  private boolean bonusActive;

  private boolean bonusUsed;

  private neat.crypt.ObjectList settingsCache;
  {
    settingsCache = null;
  }

  public static boolean debugMode;

  private void applyRecord(final neat.crypt.dump.DumpRef ref) {
    releaseControllers();

    final ResultState state = getResultState();
    if (state == null) {
      throw new RuntimeException(messageKeys[12]);
    }
    if (ref == null) {
      return;
    }

    final Toggle toggle = (Toggle) ref.resolve();
    if (toggle == null) {
      throw new RuntimeException(new StringBuffer(messageKeys[14]).append(ref)
          .toString());
    }

    primaryEnabled = toggle.primaryEnabled;
    secondaryEnabled = toggle.secondaryEnabled;

    if (isActive()) {
      if (toggle.controllerRef != null) {
        final Label label = (Label) toggle.controllerRef.resolve();
        if (label == null) {
          throw new RuntimeException(new StringBuffer(messageKeys[15])
              .append(toggle.controllerRef).toString());
        }
        effectController = EffectController.create(this);
        effectController.setLabel(label);
        effectController.setEnabled(true);

        int duration = state.countSlots(DURATION_KEY, 0, '1');
        if (duration <= 0) {
          throw new RuntimeException(new StringBuffer(messageKeys[13])
              .append(state).toString());
        }

        if (isMoved()) {
          duration = duration * 80 / 100;
        } else if (isResized()) {
          duration *= 5;
        }

        effectController.setDuration(duration * 1000);

        label.delete();
      }

      if (toggle.buttonRef != null) {
        button = loadBlock(toggle.buttonRef);
        if (button == null) {
          throw new RuntimeException(new StringBuffer(messageKeys[16])
              .append(toggle.buttonRef).toString());
        }

        button.setListener((TransitionListener) this);
        button.setVisible(true);
        button.setEnabled(true);
      }
    }

    pending = false;

    toggle.delete();
  }

  private void releaseControllers() {
    if (effectController != null) {
      effectController.delete();
      effectController = null;
    }
    if (button != null) {
      button.delete();
      button = null;
    }
    primaryEnabled = false;
    secondaryEnabled = false;
  }

  public boolean isActive() {
    return primaryEnabled || secondaryEnabled;
  }

  public boolean isPrimaryActive() {
    return primaryEnabled;
  }

  public boolean isSecondaryActive() {
    return secondaryEnabled;
  }

  private void stepPrimary() {
    if (!isActive()) {
      return;
    }
    if (effectController != null) {
      effectController.step();
    }
  }

  private void notifyPrimary(final int frame) {
    if (!isActive()) {
      return;
    }
    if (effectController != null && isPlaying()) {
      effectController.advance(frame);
    }
  }

  public void triggerPrimary() {
    if (!isActive()) {
      return;
    }
    if (effectController != null) {
      effectController.trigger();
    }
  }

  public void pausePrimary() {
    if (!isActive()) {
      return;
    }
    if (effectController != null) {
      effectController.pause();
    }
  }

  public boolean isPrimaryDone() {
    if (!isActive()) {
      return false;
    }
    if (effectController != null) {
      return effectController.isDone();
    }
    return false;
  }

  private void stepSecondary() {
    if (!isActive()) {
      return;
    }
    if (button != null) {
      if (isRunningNow()) {
        button.activate();
      } else {
        button.deactivate();
      }
      button.update();
    }
  }

  private void markPending() {
    if (!isActive()) {
      return;
    }
    pending = true;
  }

  public boolean isPending() {
    if (!isActive()) {
      return false;
    }
    return pending;
  }

  public void clearPending() {
    pending = false;
  }

  private neat.crypt.ByteSource buildSettingsString() {
    final neat.crypt.ReportBuilder builder = neat.crypt.ReportBuilder.obtain();
    builder.appendFlag(primaryEnabled);
    builder.appendText(",");
    builder.appendFlag(secondaryEnabled);

    if (effectController != null) {
      effectController.writeTo(builder);
    }

    return builder.build();
  }

  private boolean parseSettings(final neat.crypt.ByteSource source) {
    if (source == null) {
      return true;
    }
    final neat.crypt.ObjectList parts = neat.crypt.PacketCodec.split(source, ',');
    if (parts == null) {
      return false;
    }

    final neat.crypt.ObjectIterator it = parts.iterator();
    boolean failed = false;

    if (it.hasNext()) {
      primaryEnabled = neat.crypt.PacketCodec.parseBoolean(
          (neat.crypt.ByteSource) it.next(), primaryEnabled);
      if (it.hasNext()) {
        secondaryEnabled = neat.crypt.PacketCodec.parseBoolean(
            (neat.crypt.ByteSource) it.next(), secondaryEnabled);

        if (it.hasNext()) {
          if (effectController != null) {
            if (!effectController.readFrom(it)) {
              failed = true;
            }
          }
        }
      }
    }

    it.delete();
    parts.clear();
    parts.delete();

    return !failed;
  }

  @Override
  public void onComplete(final Button source) {
    if (source == button) {
      markPending();
    }
  }

  @Override
  public void onProgress(final Button source) {
  }

  @Override
  public void onDeleted(final Button source) {
    if (source == button) {
      button = null;
    }
  }

  private void startScene() {
    resetScene();

    final LayoutSpec layout = (LayoutSpec) getCurrentLayer();

    if (layout.startRef != null) {
      applyRoot(layout.startRef);
    }
  }

  private void resetScene() {
    unloadScene();
    cachedClassReset();
  }

  public void loadScene() {
    unloadScene();

    if (DEBUG_ENABLED) {
      System.err.println(messageKeys[43]);
    }

    final LayoutSpec layout = (LayoutSpec) getCurrentLayer();

    final ResultState state = getResultState();
    if (state == null) {
      return;
    }

    sceneLoaded = true;

    final StyleRef fallback = getStyle();

    engineState = state.getStyleRef();

    neat.crypt.dump.DumpRef sceneRef = engineState.sceneRef;
    if (sceneRef == null && fallback != null) {
      sceneRef = fallback.sceneRef;
    }
    if (sceneRef == null) {
      throw new RuntimeException(messageKeys[41]);
    }
    fontHandle = GameManager.createSceneView();
    fontHandle.setRootRef(sceneRef);
    sceneRef.release();
    fontHandle.setVisible(isShown());
    fontHandle.beginLoad();

    neat.crypt.dump.DumpRef overrideRef = engineState.overrideRef;
    if (overrideRef == null && fallback != null) {
      overrideRef = fallback.overrideRef;
    }
    if (overrideRef != null) {
      setOverrideTarget(overrideRef);
    }

    neat.crypt.dump.DumpRef recordRef = engineState.recordRef;
    if (recordRef == null && fallback != null) {
      recordRef = fallback.recordRef;
    }
    if (recordRef != null) {
      applyRecord(recordRef);
    }

    neat.crypt.ByteSource tagKey = engineState.tagKey;
    if (tagKey == null && fallback != null) {
      tagKey = fallback.tagKey;
    }
    setTagKey(tagKey);

    neat.crypt.dump.DumpRef sectionRef = engineState.sectionRef;
    if (sectionRef == null && fallback != null) {
      sectionRef = fallback.sectionRef;
    }
    if (sectionRef != null) {
      loadSection(sectionRef);
    }

    neat.crypt.dump.DumpRef handlerRef = engineState.handlerRef;
    if (handlerRef == null && fallback != null) {
      handlerRef = fallback.handlerRef;
    }
    if (handlerRef != null) {
      attachHandler(handlerRef, engineState.handlerParam, engineState.handlerOption);
    }

    neat.crypt.dump.DumpRef rootRef = engineState.rootRef;
    if (rootRef == null && fallback != null) {
      rootRef = fallback.rootRef;
    }
    if (rootRef != null) {
      attachRoot(rootRef);
    }

    final neat.geom.Fixed layerValue = neat.geom.Fixed.ofInt(1);
    if (engineState.metaRef != null) {
      final SceneSpec sceneSpec = (SceneSpec) engineState.metaRef.resolve();
      if (sceneSpec == null) {
        throw new RuntimeException(new StringBuffer(messageKeys[33])
            .append(engineState.metaRef).toString());
      }
      if (sceneSpec.layerRef == null) {
        throw new RuntimeException(new StringBuffer(messageKeys[42])
            .append(engineState.metaRef).toString());
      }
      final PooledLayer layer = (PooledLayer) sceneSpec.layerRef.resolve();
      layerValue.setRaw((long) layer.rawValue);
      layer.delete();
      sceneSpec.delete();
    }

    for (int pass = 0; pass < 2; ++pass) {
      KeyedSpecMap actions = null;
      if (pass == 0) {
        actions = engineState.actions;
      } else if (fallback != null) {
        actions = fallback.actions;
      }

      if (actions != null) {
        final neat.crypt.ObjectIterator keys = actions.keyIterator();
        while (keys.hasNext()) {
          final neat.crypt.ByteSource key = (neat.crypt.ByteSource) keys.next();
          final ControlAction action = (ControlAction) actions.get(key);

          neat.crypt.ByteSource boundKey = null;

          if (action.valueRef != null) {
            final neat.crypt.dump.DumpNode node = action.valueRef.resolve();
            if (!(node instanceof ValueSpec)) {
              throw new RuntimeException(new StringBuffer(messageKeys[38])
                  .append(action.valueRef).toString());
            }

            final neat.crypt.ByteSource value = ((ValueSpec) node).value;
            if (value != null) {
              boundKey = key;
              setBindingValue(boundKey, action.bindingTarget, action.bindingMode, value);
            }
            node.delete();
          }

          if (getMode() == 2) {
            if (action.emitterName != null) {
              final Context scene = getScene();
              if (scene != null) {
                final Builder builder = scene.getBuilder(action.emitterName);
                if (builder != null) {
                  builder.setScene(getEngine());

                  if (boundKey != null) {
                    builder.put(TileAction.rootKey, boundKey);
                  }

                  // add all other context:
                  if (action.context != null) {
                    final neat.crypt.ObjectIterator contextKeys = action.context.keys();
                    while (contextKeys.hasNext()) {
                      final neat.crypt.ByteSource contextKey = (neat.crypt.ByteSource) contextKeys
                          .next();
                      builder.put(contextKey, action.context.valueOf(contextKey));
                    }
                    contextKeys.delete();
                  }

                  final EmitterState emitter = builder.build();
                  if (emitter != null) {
                    emitter.start();
                  }
                }
              }
            }
          }

          if (action.overlay != null) {
            prepareOverlay(action);
          }
        }
        keys.delete();
      }
    }

    final neat.geom.shape.Polygon markers = collectMarkers();

    if (engineState.slotListRef != null) {
      final neat.crypt.dump.DumpNode node = engineState.slotListRef.resolve();
      if (!(node instanceof ListSpec)) {
        throw new RuntimeException(new StringBuffer(messageKeys[39])
            .append(engineState.slotListRef).toString());
      }

      final ListSpec listSpec = (ListSpec) node;
      if (listSpec.entries == null) {
        throw new RuntimeException(new StringBuffer(messageKeys[40])
            .append(engineState.slotListRef).toString());
      }

      final neat.crypt.ObjectList entries = neat.crypt.PacketCodec.split(listSpec.entries, ';');
      if (entries != null) {
        final neat.crypt.ObjectIterator it = entries.iterator();
        while (it.hasNext()) {
          final neat.crypt.ByteSource entry = (neat.crypt.ByteSource) it.next();
          if (entry.length() == 0) {
            continue;
          }

          final char kind = entry.charAt(0);
          final neat.crypt.ByteSource body = entry.substring(1);
          final neat.crypt.ObjectList fields = neat.crypt.PacketCodec.split(body, ',');

          switch (kind) {
            case 'p': {
              if (fields == null || fields.size() < 4) {
                break;
              }

              int slot = neat.crypt.PacketCodec.parseInt(
                  (neat.crypt.ByteSource) fields.get(0),
                  -1);
              int x = neat.crypt.PacketCodec.parseInt(
                  (neat.crypt.ByteSource) fields.get(1),
                  -1)
                  + engineState.offsetX;
              if (fallback != null) {
                x += fallback.offsetX;
              }
              int y = neat.crypt.PacketCodec.parseInt(
                  (neat.crypt.ByteSource) fields.get(2),
                  -1)
                  + engineState.offsetY;
              if (fallback != null) {
                y += fallback.offsetY;
              }
              final neat.crypt.ByteSource slotName = (neat.crypt.ByteSource) fields.get(3);

              int padX = engineState.padX;
              if (fallback != null) {
                padX += fallback.padX;
              }
              int padY = engineState.padY;
              if (fallback != null) {
                padY += fallback.padY;
              }
              int depth = engineState.slotDepth;
              if (fallback != null && fallback.slotDepth > depth) {
                depth = fallback.slotDepth;
              }

              addItemSlot(slot, x, y, slotName, padX, padY, depth);

              if (markers != null) {
                final SplinePath line = getLine(slot);
                final neat.geom.Fixed point = neat.geom.Fixed
                    .ofInt(-1);
                line.applyInput(point, markers);
                if (point.isValid()) {
                  line.setPoint((neat.geom.Point) point);
                }
                point.delete();
              }

              neat.crypt.dump.DumpRef slotRecordRef = engineState.slotRecordRef;
              if (slotRecordRef == null && fallback != null) {
                slotRecordRef = fallback.slotRecordRef;
              }
              if (slotRecordRef != null) {
                attachRecord(slotRecordRef, slot);
              }

              if (engineState.stepRef != null) {
                attachStep(engineState.stepRef, slot);
              }

              addFrameAt(slot);
              break;
            }
          }

          if (fields != null) {
            fields.clear();
            fields.delete();
          }

          body.delete();
        }
        it.delete();

        entries.clear();
        entries.delete();

        listSpec.delete();
      }
    }

    applyLayout(layout);
    finishEdit();
    fontHandle.endLoad();
    finishSteps();
    restoreSaved();
    applyScene();
    forceLoad();

    if (bonusActive) {
      bonusUsed = false;
    }

    if (markers != null) {
      markers.delete();
    }

    layerValue.delete();
  }

  public void unloadScene() {
    idleCount = 0;

    clearScene();
    saveState();
    releaseTexture();
    refreshOverlay();
    init();
    clearData();

    resetEngine();

    releaseControllers();
    releaseOverride();
    final Context scene = getScene();
    if (scene != null) {
      scene.reset();
    }

    if (fontHandle != null) {
      if (scene != null) {
        scene.attachScene(fontHandle);
      }
      fontHandle.delete();
      fontHandle = null;
    }

    if (engineState != null) {
      engineState.delete();
      engineState = null;
    }
  }

  public void refreshScene() {
    if (engineState == null) {
      return;
    }

    clearScene();
    updateLayout();
    applyScene();
    advanceSteps();
    syncLoad();

    if (isResultActive()) {
      finishEdit();
    }

    restartTiming();

    if (GameView.statsOn) {
      if (Logger.loggingOn) {
        getDirector().resetStats();
      }
    }
  }

  public void updateScene() {
    if (fontHandle != null) {
      fontHandle.setVisible(isShown());
    }
    if (!isShown()) {
      setPositionAndCheck(-1, -1);
    }
  }

  public void resumeScene() {
    startTiming();

    if (GameView.statsOn) {
      if (Logger.loggingOn) {
        getDirector().resetStats();
      }
    }
  }

  public void pauseScene() {
    if (GameView.statsOn) {
      if (Logger.loggingOn) {
        getDirector().endStatsFrame();
      }
    }

    finishFrame();
    updateHudFlags();
  }

  public void applyScene() {
    releaseSection();
    onStart();
    finishCells();
    beginOverlay();
  }

  public void clearScene() {
    endOverlay();
    clearCells();
    onStop();
    finishSection();
  }

  private void stopScene() {
    flushCells();
    if (fontHandle != null) {
      fontHandle.flush();
    }
  }

  private void onFrame(final int frame) {
    if (!paused) {
      applyFrame(frame);
      notifyPrimary(frame);
    }

    setOverlayIndex(frame);
  }

  public boolean hasPlan() {
    return engineState != null;
  }

  public int getSceneIndex() {
    if (engineState == null) {
      return -1;
    }

    return engineState.index;
  }

  public neat.crypt.ByteSource getSceneTitle() {
    if (engineState == null) {
      return null;
    }

    return engineState.title;
  }

  public SceneView getEngine() {
    return fontHandle;
  }

  private SceneSpec resolveSceneMeta() {
    final ResultState state = getResultState();
    if (state != null) {
      final SceneSpec spec = state.getSceneSpec();
      if (spec != null) {
        return spec;
      }
    }

    if (engineState != null) {
      if (engineState.metaRef != null) {
        final neat.crypt.dump.DumpNode node = engineState.metaRef.resolve();
        if (node == null) {
          throw new RuntimeException(new StringBuffer(messageKeys[33])
              .append(engineState.metaRef).toString());
        }
        if (!(node instanceof SceneSpec)) {
          throw new RuntimeException(new StringBuffer(messageKeys[32])
              .append(engineState.metaRef).toString());
        }
        engineState.metaRef.release();
        return (SceneSpec) node;
      }
    }

    return null;
  }

  private neat.geom.shape.Polygon collectMarkers() {
    final StyleRef fallback = getStyle();

    final neat.crypt.ObjectList baseGroups = neat.crypt.ObjectList.obtain();

    neat.geom.shape.Polygon start = null;

    getMode();
    for (int pass = 0; pass < 4; ++pass) {
      neat.crypt.dump.DumpRef groupRef = null;

      switch (pass) {
      case 0: {
        if (fallback != null) {
          groupRef = fallback.baseGroupRef;
        }
        break;
      }
      case 1: {
        if (fallback != null) {
          groupRef = fallback.linkGroupRef;
        }
        break;
      }
      case 2: {
        groupRef = engineState.baseGroupRef;
        break;
      }
      case 3: {
        groupRef = engineState.linkGroupRef;
        break;
      }
      }
      if (groupRef == null) {
        continue;
      }

      final neat.crypt.dump.DumpNode node = groupRef.resolve();
      if (!(node instanceof ItemGroup)) {
        throw new RuntimeException(new StringBuffer(messageKeys[9]).append(groupRef)
            .toString());
      }

      final ItemGroup group = (ItemGroup) node;

      // base groups are only collected for the item lookups of the link groups
      if ((pass == 0) || (pass == 2)) {
        baseGroups.add(group);
        continue;
      }

      final neat.crypt.ObjectIterator links = group.iterator();
      while (links.hasNext()) {
        final NodeLinkSpec link = (NodeLinkSpec) links.next();

        NodeSpec kept = null;
        NodeSpec loaded = null;

        if (link.nodeRef != null) {
          final neat.crypt.dump.DumpNode linkNode = link.nodeRef.resolve();
          if (linkNode != null) {
            if (!(linkNode instanceof NodeSpec)) {
              throw new RuntimeException(new StringBuffer(
                  messageKeys[10]).append(link.nodeRef).toString());
            }
            loaded = (NodeSpec) linkNode;
            if (loaded.content != null && loaded.content.children != null) {
              final neat.crypt.ObjectIterator children = loaded.content.children.iterator();
              while (children.hasNext()) {
                final Child child = (Child) children.next();

                if (child.tag == null) {
                  continue;
                }

                markerCheck: {
                  if (child.tag.equals(DYNAMIC_START_TAG) && (getMode() >= 2)) {
                    // nothing to set up for a dynamic start marker
                  } else if (child.tag.indexOf(START_PREFIX) == 0) {
                    // start marker:
                    if (start == null) {
                      start = neat.geom.shape.Polygon.create();
                      start.add(child.x, child.y, 0L);
                    }
                  } else {
                    int index = child.tag.indexOf(ITEM_PREFIX);
                    if (index == 0) {
                      // item marker:
                      final neat.crypt.ByteSource itemName = child.tag
                          .substring(index + ITEM_PREFIX.length());
                      if (itemName.length() <= 0) {
                        break markerCheck;
                      }
                      final neat.crypt.ObjectIterator groups = baseGroups.iterator();
                      while (groups.hasNext()) {
                        final ItemGroup baseGroup = (ItemGroup) groups.next();
                        final NodeLinkSpec match = (NodeLinkSpec) baseGroup
                            .find(itemName);
                        if (match != null) {
                          applyNodeEdit(match, null, child);
                          break;
                        }
                      }
                      groups.delete();
                      itemName.delete();
                    }

                    index = child.tag.indexOf(DYNAMIC_EMITTER_PREFIX);

                    int nameStart = -1;
                    if (index == 0) {
                      if (getMode() < 2) {
                        break markerCheck;
                      }
                      nameStart = index + DYNAMIC_EMITTER_PREFIX.length();
                    } else {
                      index = child.tag.indexOf(EMITTER_PREFIX);
                      if (index == 0) {
                        nameStart = index + EMITTER_PREFIX.length();
                      }
                    }

                    if (nameStart > 0) {
                      // emitter marker:
                      final Context scene = getScene();
                      if (scene != null) {
                        neat.crypt.ByteSource options = null;

                        int nameEnd = child.tag.indexOfChar(44, nameStart);
                        if (nameEnd >= 0) {
                          options = child.tag.substring(nameEnd + 1);
                        } else {
                          nameEnd = child.tag.length();
                        }

                        final neat.crypt.ByteSource name = child.tag
                            .slice(nameStart, nameEnd);

                        final Builder builder = scene.getBuilder(name);
                        name.delete();

                        if (builder != null) {
                          builder.setScene(getEngine());

                          final EmitterState emitter = builder
                              .build();
                          if (emitter != null) {
                            final neat.geom.shape.Polygon origin = neat.geom.shape.Polygon
                                .create();
                            origin.add(child.x, child.y, 0L);
                            emitter.setOrigin(origin);
                            origin.delete();

                            final neat.geom.Fixed step = neat.geom.Fixed
                                .ofZero();
                            step.setRaw((long) child.timeStep);
                            emitter.setTimeStep(step);
                            step.delete();

                            final neat.geom.Fixed rangeStart = neat.geom.Fixed
                                .ofZero();
                            rangeStart.setRaw(child.rangeStart);
                            final neat.geom.Fixed rangeEnd = neat.geom.Fixed
                                .ofZero();
                            rangeEnd.setRaw(child.rangeEnd);
                            emitter.setRange(rangeStart, rangeEnd);
                            rangeStart.delete();
                            rangeEnd.delete();

                            if (options != null) {
                              emitter.setStringProp(
                                  Bootstrap.key,
                                  options);
                            }

                            emitter.start();
                          }
                        }

                        if (options != null) {
                          options.delete();
                        }
                      }
                    }
                  }
                }

                loaded.content.children.removeKey(children.currentKey());

                if (kept == null) {
                  kept = loaded;
                }
              }
              children.delete();
            }
          }
        }

        if ((kept != loaded) && (loaded != null)) {
          loaded.delete();
        }
        applyNodeEdit(link, kept, null);
      }
      links.delete();
      group.delete();
    }

    baseGroups.clear();
    baseGroups.delete();

    return start;
  }
}
