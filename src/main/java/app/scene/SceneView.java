package app.scene;

import app.scene.shape.Bounds;
import app.core.scene.Clip;
import app.scene.render.ItemLink;
import app.scene.render.ItemTable;
import app.scene.render.LayerGroup;
import app.scene.render.MaskBuffer;
import app.scene.render.OcclusionMap;
import app.core.scene.Prism;
import app.scene.render.Sortable;
import app.scene.render.ViewBuffer;
import app.scene.spec.BlockSpec;
import app.config.ItemSpec;
import app.scene.spec.LayerSpec;
import app.scene.spec.NodeSpec;
import app.scene.spec.SpriteSpec;
import app.scene.spec.OverlaySpec;
import app.scene.spec.RenderSpec;
import app.scene.spec.SceneDescriptor;
import app.scene.spec.SceneHeader;

import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.ObjectMap;
import neat.crypt.PacketCodec;
import neat.crypt.ReportBuilder;
import neat.crypt.dump.Shadow;
import neat.crypt.dump.Handle;
import neat.crypt.dump.DumpList;
import neat.geom.Fixed;
import neat.geom.Matrix4;
import neat.geom.Point;
import neat.geom.vector.Vector2;
import neat.geom.vector.Vector2;
import neat.geom.vector.Vector2;
import neat.geom.vector.Vector2;
import neat.geom.linear.Vector3;
import neat.geom.transform.Transform;
import neat.geom.linear.Vector3;
import neat.geom.linear.Vector3;
import neat.system.graphics.renderer.CompositeSpec;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.graphics.renderer.FilterSpec;
import neat.system.graphics.renderer.RenderObject;
import neat.system.graphics.renderer.Surface;
import neat.system.graphics.renderer.Renderer;

public class SceneView implements Poolable {
  public static final boolean showBorders = false;
  public static final boolean useBlend = true;
  public static final boolean useCache = true;
  public static final boolean skipCulling = false;
  public static final boolean useFilter = false;
  private static int poolSequence = 1;
  public static final ByteSource KEY_NONE = ByteSource.of(decodeString(decodeChars("g")));
  private static final ByteSource KEY_DEFAULT = ByteSource.of(decodeString(decodeChars("i")));
  private static final char LIST_SEPARATOR = ',';
  public static final int PASS_NONE = 0;
  public static final int PASS_BASE = 1;
  public static final int PASS_OVERLAY = 2;
  public static final int PASS_TOP = 3;
  public static final int KIND_NONE = 0;
  public static final int KIND_PLAIN = 1;
  public static final int KIND_FLAGGED = 2;
  public static final int KIND_WIDE = 4;
  public static final int KIND_ALL = KIND_PLAIN | KIND_FLAGGED | KIND_WIDE;
  public static final ByteSource KEY_ALPHA = ByteSource.of(decodeString(decodeChars("S{U\u001B")));
  public static final ByteSource KEY_BETA = ByteSource.of(decodeString(decodeChars("^lC\u000C\u0017Pc")));
  public static final ByteSource KEY_GAMMA = ByteSource.of(decodeString(decodeChars("AvG\u0017\u0015")));
  public static final ByteSource KEY_DELTA = ByteSource.of(decodeString(decodeChars("FsB\u001B")));
  public static final ByteSource KEY_EPSILON = ByteSource.of(decodeString(decodeChars("WvG\u0019\u001CT~")));
  public static final ByteSource KEY_ZETA = ByteSource.of(decodeString(decodeChars("PvJ")));
  public static final ByteSource DEFAULT_GROUP = ByteSource.of("");
  public static final boolean useOutline = false;
  public static final boolean useGlow = false;
  public static final boolean useBloom = false;
  public static final boolean useTrails = false;
  public static final boolean useFog = false;
  public static final boolean useSnap = false;
  public static final ByteSource KEY_BOUNDS = ByteSource.of(decodeString(decodeChars("SuS\u0010\u001FB")));
  public static int passCount = 0;
  public static boolean strictMode = false;
  public static boolean hideTransparent = strictMode;
  public static boolean hideOpaque = false;
  public static boolean hideLabels = false;
  public static boolean hideSprites = false;
  public static boolean skipUnderlay = false;
  public static boolean skipOverlay = skipUnderlay;
  public static boolean skipTop = skipUnderlay;
  public static boolean skipBottom = skipTop;
  public static boolean skipMask = skipUnderlay;
  public static boolean skipShadow = skipMask;
  public static boolean skipGlow = skipShadow;
  public static boolean filterLayers = strictMode;
  public static boolean skipLayerDraw = false;
  public static boolean skipClipCopy = false;
  public static boolean skipClipDraw = false;
  public static boolean skipBlockDraw = false;
  public static boolean noClips = false;
  public static boolean noOcclusion = false;

  private static Class cachedClass;

// Encoded String Data
  private static String[] encodedStrings = {
    decodeString(decodeChars("\u001C7\u000BS")), decodeString(decodeChars("XnC\u0013[")),
    decodeString(decodeChars("\u0011:G\n[")), decodeString(decodeChars("ByC\u0010\u001E\u0011sR\u001B\u0016B")),
    decodeString(decodeChars("P:V\u001F\u0008B:O\r[CoH\u0010\u0012_}")),
    decodeString(decodeChars("_u\u0006\u0011\rThJ\u001F\u0002\u0011vG\u0007\u001EC")),
    decodeString(decodeChars("_u\u0006\u000E\u001ABi\u0006\u0017\u0008\u0011hS\u0010\u0015XtA")),
    decodeString(decodeChars("_u\u0006\u000E\u0009XuT\u0017\u000FH:R\u0011[RvG\u0013\u000B")),
    decodeString(decodeChars("e")),
    decodeString(decodeChars("DtM\u0010\u0014Ft\u0006\u0012\u001AH\u007FT^\u0010XtBD[")),
    decodeString(decodeChars("_uR^\u001A\u0011vG\u0007\u001EC:T\u001B\u0018^hBD[")),
    decodeString(decodeChars("_u\u0006\u001C\u0017^yM")),
    decodeString(decodeChars("SvI\u001D\u0010\u0011tI\n[^|\u0006\n\u0013Xi\u0006\r\u0018TtCD[")),
    decodeString(decodeChars("\u0011u@\u0018\u0008Tn\u0006")), decodeString(decodeChars("S{B^\u000B^iO\n\u0012^t\u001C^")),
    decodeString(decodeChars("]{_\u001B\u0009T~\u0006\u001F\u0015U:B\u0017\u0009TyR^\u0016^~C^\u0019^nN^\u0008Tn")),
    decodeString(decodeChars("_u\u0006\u001A\u0009Pm\u0006\u0013\u0014U\u007F\u0006\r\u001EE")),
    decodeString(decodeChars("_u\u0006\r\u0018TtC^\u0013T{B\u001B\u0009\u0011|I\u000C[ErO\r[C\u007FH\u001A\u001EC\u007FT")),
    decodeString(decodeChars("TwV\n\u0002\u0011|T\u001F\u0016T:G\u000C\u001EP")),
    decodeString(decodeChars("XnC\u0013[Xi\u0006\u0010\u0014E:U\u0011\u0009E{D\u0012\u001E\u000B:")),
    decodeString(decodeChars("_u\u0006\u0017\u000FTw\u0006\n\u001ASvC^\u001D^h\u0006")),
    decodeString(decodeChars("S{B^\u000BCsU\u0013[")),
    decodeString(decodeChars("\u0011{A\u001F\u0012_iR^")), decodeString(decodeChars("_uR^\u001A\u0011xJ\u0011\u0018Z:T\u001B\u0018^hBD[")),
    decodeString(decodeChars("_u\u0006\u0015\u001EH")),
    decodeString(decodeChars("_uR^\u001A\u0011iE\u001B\u0015T:T\u001B\u0018^hBD[")),
    decodeString(decodeChars("VhI\u000B\u000B\u0011tI\n[^|\u0006\n\u0013Xi\u0006\r\u0018TtCD[")),
    decodeString(decodeChars("_u\u0006\u0019\u0009^oV")), decodeString(decodeChars("Z\u007F_\r[BnG\u000C\u000FXtA^\u000CXnN^")),
    decodeString(decodeChars("ByC\u0010\u001E\u0011nG\u0015\u001EB:H\u0011[^lC\u000C\u0017Pc\u0006\u0017\u000FTwUD[")),
    decodeString(decodeChars("_uR^\u001A_:O\n\u001E\\:T\u001B\u0018^hBD[")),
    decodeString(decodeChars("\u0011{T\u001B[Z\u007FV\n[WuT^\u0016P~C^\u0010TcUD[")),
    decodeString(decodeChars("ByC\u0010\u001E\u0011nG\u0015\u001EB:H\u0011[S{U\u001B[XnC\u0013\u0008\u000B:")),
    decodeString(decodeChars("_u\u0006\u0015\u001EH:R\u0011[U\u007FJ\u001B\u000FT")),
    decodeString(decodeChars("R{H\u0010\u0014E:K\u001F\u0010T:O\n\u001E\\ \u0006")),
    decodeString(decodeChars("XnC\u0013[_uR^\u0014W:R\u0016\u0012B:U\u001D\u001E_\u007F\u001C^")), decodeString(decodeChars("_u\u0006\u0017\u000FTw")),
    decodeString(decodeChars("PjVP\u0008R\u007FH\u001BUbyC\u0010\u001EgsC\u0009"))
  };

  private static ObjectPool pool = new ObjectPool(cachedClass != null ? cachedClass : (cachedClass = loadClass(encodedStrings[37])));
  private SceneRenderer nodeTree;
  private app.scene2.SceneView renderContext;
  private boolean active;
  private ByteSource stateKey;
  private SceneDescriptor sceneDescriptor;
  private ObjectList groupList;
  private LayoutNode selectionGroup;
  private ByteSource selectionKey;
  private Animation selectionLayer;
  private ObjectList blockList;
  private ObjectMap blockMap;
  private ObjectMap itemMap;
  private ObjectList itemList;
  private int keyCounter;
  private ObjectList entityList;
  private RenderSpec renderSpec;
  private Transform transformBase;
  private Vector2 transformA;
  private Vector2 transformB;
  private Fixed zeroOffset;
  private Fixed scratchOffset;
  private Vector2 scratchTransform;
  private Vector2 scratchTransform2;
  private OverlaySpec overlaySpec;
  private Transform overlayBase;
  private Vector2 overlayA;
  private Fixed overlayFirst;
  private Fixed overlaySecond;
  private Vector3 overlayEnd;
  private ItemTable itemTable;
  private OcclusionMap occlusionMap;
  private long occlusionFlags;
  private boolean dirty;
  private ObjectList pendingList;
  private boolean frameActive;
  private SceneHeader sceneHeader;
  private Bounds viewBounds;
  private Bounds sceneBounds;
  private Bounds clipBounds;
  private Animation baseLayer;
  private ViewBuffer frameBuffer;
  private int passKind;
  private boolean passOverlay;
  private boolean passFlag;
  private Bounds passBounds;
  private Animation passLayer;
  private MaskBuffer maskBuffer;
  private int lastPriority;
  private MaskBuffer maskA;
  private MaskBuffer maskB;
  private ObjectList dirtyList;
  private int maxPriority;
  private int priorityStep;
  private int priorityRange;
  
  public SceneView() {
    nodeTree = null;
    renderContext = null;
    stateKey = null;
    sceneDescriptor = null;
    groupList = null;
    selectionGroup = null;
    selectionKey = null;
    selectionLayer = null;
    blockList = null;
    blockMap = null;
    itemMap = null;
    itemList = null;
    entityList = null;
    renderSpec = null;
    transformBase = null;
    transformA = null;
    transformB = null;
    zeroOffset = null;
    scratchOffset = null;
    scratchTransform = null;
    scratchTransform2 = null;
    overlaySpec = null;
    overlayBase = null;
    overlayA = null;
    overlayFirst = null;
    overlaySecond = null;
    overlayEnd = null;
    itemTable = null;
    occlusionMap = null;
    pendingList = null;
    dirty = false;
    sceneHeader = null;
    viewBounds = null;
    sceneBounds = null;
    clipBounds = null;
    baseLayer = null;
    frameBuffer = null;
    passBounds = null;
    passLayer = null;
    maskBuffer = null;
    maskA = null;
    maskB = null;
    dirtyList = null;
  }
  
  private void attachContext(SceneRenderer nodeTree) {
    this.nodeTree = nodeTree;
    this.renderContext = nodeTree.getContext();
  }
  
  protected final app.scene2.SceneView getContext() {
    return renderContext;
  }
  
  public final SceneRenderer getRoot() {
    return nodeTree;
  }
  
  public void setVisible(boolean value) {
    if(this.active == value) {
      return;
    }
    this.active = value;
    refreshAll();
  }
  
  public boolean isActive() {
    return active;
  }
  
  private void refreshAll() {
    refreshSelection();
    startAll();
    updateItems();
  }
  
  public void update() {
    step();
  }
  
  public void step() {
    beginStep();
    endStep();
    updateAll();
  }
  
  public boolean isSupported() {
    return renderContext.getRenderer().isDoubleBuffered();
  }
  
  public void setRootRef(Handle index) {
    if(index == null) {
      return;
    }
    Shadow spec = index.get();
    if(!(spec instanceof SceneDescriptor)) {
      throw new RuntimeException(encodedStrings[25] + index);
    }
    loadScene((SceneDescriptor)spec);
    index.release();
  }
  
  public void loadScene(SceneDescriptor spec) {
    unloadScene();
    if(spec == null) {
      return;
    }
    this.sceneDescriptor = spec;
    beginLoad();
    rebuildNodes();
    initIndices();
    loadRenderLayer(spec.renderLayerRef);
    loadOverlayLayer(spec.overlayLayerRef);
    initTable();
    initOcclusion();
    rebuildHighlight(spec.highlightKey, spec.highlightRef);
    initScene();
    initSecondary();
  }
  
  public void unloadScene() {
    releaseSecondary();
    releaseScene();
    releaseHighlight();
    releaseOcclusion();
    releaseTable();
    releaseRenderLayer();
    releaseOverlayLayer();
    releaseIndices();
    releaseNodes();
    onBeginLoad();
    if(sceneDescriptor != null) {
      sceneDescriptor.delete();
      sceneDescriptor = null;
    }
  }
  
  public void beginLoad() {
    onBeginLoad();
  }

  private void onBeginLoad() {
  }
  
  public boolean containsEntity(Handle index) {
    if(index == null) {
      return false;
    }
    return nodeTree.containsEntity(index);
  }
  
  public Animation lookupEntity(Handle index) {
    if(index == null) {
      return null;
    }
    return nodeTree.resolveSprite(index);
  }
  
  public Animation createNode(SpriteSpec desc) {
    if(desc == null) {
      return null;
    }
    return nodeTree.buildSprite(desc);
  }
  
  public Animation createNode(NodeSpec desc) {
    if(desc == null) {
      return null;
    }
    return nodeTree.buildNode(desc);
  }
  
  public Animation createImage(int width, int height, boolean bundled) {
    return createSurface(width, height, bundled);
  }
  
  /** @return the sprites the scene keeps by key */
  public ObjectMap getCache() {
    return nodeTree.getCache();
  }
  
  public Animation createLabel(ByteSource key, int direction, boolean bundled) {
    if(key == null) {
      return null;
    }
    return nodeTree.buildSpriteFromKey(key, direction, bundled);
  }
  
  public Animation createSurface(int units, int padding, boolean bundled) {
    return nodeTree.buildSpriteAt(units, padding, bundled);
  }
  
  private void clearPending() {
    onClearPending();
  }

  private void onClearPending() {
  }
  
  private void onLabelAdded(ByteSource key) {
  }

  private void onLabelRemoved(ByteSource key) {
  }
  
  public ByteSource addRecord(SpriteSpec desc, boolean noRemove, boolean auto, boolean managedGroup, boolean sync) {
    ByteSource ret = nodeTree.drawSprite(desc, noRemove, auto, managedGroup, sync);
    onLabelAdded(ret);
    return ret;
  }
  
  public ByteSource addKeyedRecord(ByteSource key, int direction, boolean textured, boolean hidden, boolean effect, boolean sync) {
    ByteSource ret = nodeTree.drawSpriteAt(key, direction, textured, hidden, effect, sync);
    onLabelAdded(ret);
    return ret;
  }
  
  public ByteSource addGridRecord(int x, int y, int radius, boolean square, boolean visible, boolean sync) {
    ByteSource ret = nodeTree.createBlank(x, y, radius, square, visible, sync);
    onLabelAdded(ret);
    return ret;
  }
  
  public ByteSource addPlainRecord(ByteSource input, boolean hidden, boolean effect, boolean sync) {
    ByteSource ret = nodeTree.duplicateSprite(input, hidden, effect, sync);
    onLabelAdded(ret);
    return ret;
  }
  
  public void removeLabel(ByteSource key) {
    nodeTree.releaseHandle(key);
    if(!nodeTree.hasHandle(key)) {
      onLabelRemoved(key);
    }
  }
  
  final Surface getRenderer(ByteSource key) {
    return nodeTree.findRenderer(key);
  }
  
  public void flush() {
    nodeTree.suspend();
  }
  
  public void reset() {
    nodeTree.resume();
  }
  
  final int[] toIntArray(Matrix4 matrix) {
    return nodeTree.applyTransform(matrix);
  }
  
  public Matrix4 createValue(Point input) {
    return nodeTree.loadTexture(input);
  }
  
  public Matrix4 getSize() {
    return nodeTree.createBlankTexture();
  }
  
  public Matrix4 scaleValue(Point input) {
    return nodeTree.loadTextureCopy(input);
  }
  
  public Matrix4 combineFour(Point a, Point b, Point c, Point d) {
    return nodeTree.composeTexture4(a, b, c, d);
  }
  
  public Matrix4 offsetValue(Point a) {
    return nodeTree.loadTextureRaw(a);
  }
  
  public Matrix4 combineThree(Point a, Point b, Point c) {
    return nodeTree.composeTexture3(a, b, c);
  }
  
  public Matrix4 negateValue(Point input) {
    return nodeTree.loadTextureStream(input);
  }
  
  public Matrix4 fromSpan(CompositeSpec span) {
    return nodeTree.loadTextureRegion(span);
  }
  
  public Matrix4 fromDelta(FilterSpec delta) {
    return nodeTree.loadTextureDescriptor(delta);
  }
  
  public void setLabelStyle(ByteSource key, DumpList style) {
    nodeTree.setSurfaceOwner(key, style);
  }
  
  public void setLabelEntity(ByteSource key, Handle index) {
    nodeTree.bindContent(key, index);
  }
  
  public void setLabelSpan(ByteSource key, CompositeSpec span) {
    nodeTree.bindSprite(key, span);
  }
  
  private void rebuildNodes() {
    releaseNodes();
    groupList = ObjectList.obtain();
  }
  
  private void releaseNodes() {
    if(groupList != null) {
      groupList.destroyAll();
      groupList.delete();
      groupList = null;
    }
  }
  
  public LayoutNode createGroup() {
    LayoutNode ret = LayoutNode.obtain(this);
    groupList.add(ret);
    return ret;
  }
  
  public ShapeNode createBatch() {
    ShapeNode ret = ShapeNode.obtain(this);
    groupList.add(ret);
    return ret;
  }
  
  void checkOwned(SceneNode item) {
    if(item == null) {
      throw new RuntimeException(encodedStrings[27]);
    }
    if(!groupList.remove(item)) {
      throw new RuntimeException(encodedStrings[26] + item);
    }
  }
  
  private void startAll() {
    if(groupList == null) {
      return;
    }
    ObjectIterator iter = groupList.iterator();
    while(iter.hasNext()) {
      SceneNode child = (SceneNode)iter.next();
      child.applyActive();
    }
    iter.delete();
  }
  
  private void updateAll() {
    ObjectIterator iter = groupList.iterator();
    while(iter.hasNext()) {
      SceneNode child = (SceneNode)iter.next();
      child.update();
    }
    iter.delete();
  }
  
  private void rebuildHighlight(ByteSource key, Handle overlayIndex) {
    releaseHighlight();
    if(key == null) {
      return;
    }
    selectionKey = key.copy();
    if(!sceneDescriptor.itemsEnabled) {
      return;
    }
    selectionGroup = createGroup();
    selectionGroup.attachDrawable(selectionKey);
    selectionGroup.setActive(isActive());
    if(overlayIndex == null) {
      return;
    }
    selectionLayer = lookupEntity(overlayIndex);
    if(selectionLayer == null) {
      return;
    }
    selectionGroup.setSource(selectionLayer);
    selectionGroup.apply(selectionLayer);
  }
  
  private void releaseHighlight() {
    if(selectionGroup != null) {
      selectionGroup.delete();
      selectionGroup = null;
    }
    if(selectionKey != null) {
      selectionKey.delete();
      selectionKey = null;
    }
    if(selectionLayer != null) {
      selectionLayer.delete();
      selectionLayer = null;
    }
  }
  
  private void applyBounds(Animation captureCallback, Bounds bounds) {
    if(selectionGroup != null) {
      selectionGroup.setSource(captureCallback);
      selectionGroup.apply(captureCallback);
      selectionGroup.setPosition(bounds.left, bounds.top);
      selectionGroup.markDirty();
      refreshSelection();
    }
  }
  
  private void clearSelection() {
    Object drawable = null;
    if(selectionGroup != null) {
      selectionGroup.getSource();
      selectionGroup.getDrawable();
      selectionGroup.setActive(false);
    }
  }
  
  private void refreshSelection() {
    if(selectionGroup != null) {
      boolean activeState = isActive();
      if(selectionGroup.getSource() == null) {
        activeState = false;
      }
      selectionGroup.setActive(!activeState);
      selectionGroup.setActive(activeState);
    }
  }
  
  public ByteSource getSelectedKey() {
    return selectionKey;
  }
  
  private void initIndices() {
    releaseIndices();
    blockList = ObjectList.obtain();
    blockMap = ObjectMap.obtain();
  }
  
  private void releaseIndices() {
    if(blockList != null) {
      blockList.destroyAll();
      blockList.delete();
      blockList = null;
    }
    if(blockMap != null) {
      blockMap.clear();
      blockMap.delete();
      blockMap = null;
    }
  }
  
  public BlockNode getOrCreateBlock(Handle index) {
    if(index == null) {
      return null;
    }
    Shadow desc = index.get();
    if(desc == null) {
      return null;
    }
    if(!(desc instanceof BlockSpec)) {
      throw new RuntimeException(encodedStrings[23] + index);
    }
    BlockSpec spec = (BlockSpec)desc;
    index.release();
    ByteSource key = spec.getKey();
    BlockNode ret = (BlockNode)blockMap.get(key);
    if(ret != null) {
      spec.delete();
      return ret;
    }
    ret = BlockNode.obtain(this);
    blockList.add(ret);
    blockMap.put(key.copy(), ret);
    ret.setKey(key);
    ret.setSpec(spec);
    return ret;
  }
  
  public BlockNode findBlock(ByteSource key) {
    return (BlockNode)blockMap.get(key);
  }
  
  void removeBlock(BlockNode child) {
    if(child == null) {
      throw new RuntimeException(encodedStrings[11]);
    }
    if(!blockList.remove(child)) {
      throw new RuntimeException(encodedStrings[12] + child);
    }
    blockMap.remove(child.getKey());
  }
  
  private void initSecondary() {
    releaseSecondary();
    itemMap = ObjectMap.obtain();
    itemList = ObjectList.obtain();
    keyCounter = 1;
    if(sceneDescriptor.initialItems == null) {
      return;
    }
    ObjectIterator iter = sceneDescriptor.initialItems.values();
    while(iter.hasNext()) {
      Handle index = (Handle)iter.next();
      LayerBase object = getItem(index);
      if(object == null) {
        throw new RuntimeException(encodedStrings[34] + index);
      }
    }
    iter.delete();
  }
  
  private void releaseSecondary() {
    if(itemList != null) {
      itemList.destroyAll();
      itemList.delete();
      itemList = null;
      if(itemMap != null) {
        itemMap.releaseKeys();
      }
    }
    if(itemMap != null) {
      itemMap.clear();
      itemMap.delete();
      itemMap = null;
    }
  }
  
  public ByteSource nextKey() {
    ReportBuilder key = ReportBuilder.obtain();
    key.append(KEY_DEFAULT);
    key.appendInt(keyCounter++);
    key.append(stateKey);
    return key.build();
  }
  
  private void deleteKey(ByteSource key) {
    if(key == null) {
      throw new RuntimeException(encodedStrings[33]);
    }
    key.delete();
  }
  
  public LayerBase getOrCreateItem(Handle index, ByteSource key) {
    if(itemList == null) {
      return null;
    }
    if(index == null) {
      return null;
    }
    Shadow desc = index.get();
    if(desc == null) {
      return null;
    }
    if(!(desc instanceof ItemSpec)) {
      throw new RuntimeException(encodedStrings[30] + index);
    }
    ItemSpec spec = (ItemSpec)desc;
    LayerBase ret = null;
    ByteSource initKey = key;
    if(KEY_NONE.equals(initKey)) {
      key = nextKey();
    } else {
      if(key == null) {
        key = spec.getKey();
      }
      if(key.startsWith(KEY_DEFAULT)) {
        throw new RuntimeException(encodedStrings[28] + KEY_DEFAULT + encodedStrings[31] + key);
      }
      ret = findItem(key);
      if(ret != null) {
        return ret;
      }
    }
    ret = spec.createItem(this);
    itemList.add(ret);
    itemMap.put(key.copy(), ret);
    ret.setDevice(key);
    ret.setSource(spec);
    if(ret.isAttached()) {
      if(!sceneDescriptor.attachedEnabled) {
        throw new RuntimeException(encodedStrings[29] + index);
      }
    } else {
      if(!sceneDescriptor.itemsEnabled) {
        throw new RuntimeException(encodedStrings[32] + index);
      }
    }
    if(KEY_NONE.equals(initKey)) {
      key.delete();
    }
    return ret;
  }
  
  public LayerBase getItem(Handle index) {
    return getOrCreateItem(index, KEY_NONE);
  }
  
  public LayerBase findItem(ByteSource key) {
    if(key == null) {
      throw new RuntimeException(encodedStrings[24]);
    }
    if(itemList == null) {
      return null;
    }
    return (LayerBase)itemMap.get(key);
  }
  
  public ObjectList collectMatches(ByteSource key) {
    if(key == null) {
      throw new RuntimeException(encodedStrings[24]);
    }
    ObjectList useKeys = ObjectList.obtain();
    if(itemList == null) {
      return useKeys;
    }
    int len = key.length();
    for(int i = 0; i < len; ++i) {
      // 44 is the ',' separator
      int j = key.indexOf(44, i);
      if(j < 0) {
        j = len;
      }
      if(i >= j) {
        break;
      }
      ByteSource childKey = key.substring(i, j);
      LayerBase child = findItem(childKey);
      if(child == null) {
        // no exact match: collect every item whose key starts with this part
        ObjectIterator iter = itemList.iterator();
        while(iter.hasNext()) {
          LayerBase iterChild = (LayerBase)iter.next();
          ByteSource iterKey = iterChild.getDevice();
          if(iterKey.startsWith(childKey)) {
            useKeys.add(iterKey.copy());
          }
        }
        iter.delete();
      } else {
        useKeys.add(childKey.copy());
      }
      i = j;
    }
    return useKeys;
  }
  
  final void removeItem(LayerBase item) {
    if(itemList == null) {
      return;
    }
    if(item == null) {
      throw new RuntimeException(encodedStrings[36]);
    }
    ByteSource key = item.getDevice().copy();
    LayerBase slave = (LayerBase)itemMap.get(key);
    if(slave != item) {
      throw new RuntimeException(encodedStrings[35] + item);
    }
    if(!itemList.remove(item)) {
      throw new RuntimeException(encodedStrings[35] + item);
    }
    itemMap.remove(key);
    if(key.startsWith(KEY_DEFAULT)) {
      deleteKey(key);
    } else {
      key.delete();
    }
  }
  
  private void finishAllItems() {
    if(itemList == null) {
      return;
    }
    ObjectIterator iter = itemList.iterator();
    while(iter.hasNext()) {
      LayerBase item = (LayerBase)iter.next();
      item.resetFrame();
    }
    iter.delete();
  }
  
  private boolean hasItemOfKind(int kind) {
    if(itemList == null) {
      return false;
    }
    ObjectIterator iter = itemList.iterator();
    while(iter.hasNext()) {
      LayerBase item = (LayerBase)iter.next();
      if(kind == KIND_FLAGGED) {
        if(!item.isAttached()) {
          continue;
        }
      } else if(kind == KIND_PLAIN) {
        if(item.isAttached()) {
          continue;
        }
      }
      if(!item.isDirty()) {
        continue;
      }
      iter.delete();
      return true;
    }
    iter.delete();
    return false;
  }
  
  private void updateItems() {
    if(itemList == null) {
      return;
    }
    ObjectIterator iter = itemList.iterator();
    while(iter.hasNext()) {
      LayerBase item = (LayerBase)iter.next();
      item.updateVisible();
    }
    iter.delete();
  }
  
  private void loadRenderLayer(Handle index) {
    releaseRenderLayer();
    scratchOffset = Fixed.obtain();
    scratchTransform = Vector2.obtain();
    scratchTransform2 = Vector2.obtain();
    if(index == null) {
      return;
    }
    Shadow desc = index.get();
    if(!(desc instanceof LayerSpec)) {
      throw new RuntimeException(encodedStrings[10] + index);
    }
    if(desc instanceof RenderSpec) {
      renderSpec = (RenderSpec)desc;
    } else {
      throw new RuntimeException(encodedStrings[9] + desc);
    }
    transformBase = Transform.obtain();
    if(renderSpec.scaleX != null) {
      transformBase.x.set(renderSpec.scaleX);
    }
    if(renderSpec.scaleY != null) {
      transformBase.y.set(renderSpec.scaleY);
    }
    transformBase.z.setRaw(1L);
    transformA = Vector2.obtain();
    transformA.x.add(transformBase.x);
    transformA.y.add(transformBase.y);
    zeroOffset = Fixed.obtain();
    if(renderSpec.baseDepth != null) {
      zeroOffset.set(renderSpec.baseDepth);
    }
    transformB = Vector2.obtain();
    if(renderSpec.offsetX != null) {
      transformB.x.set(renderSpec.offsetX);
    }
    if(renderSpec.offsetY != null) {
      transformB.y.set(renderSpec.offsetY);
    }
  }
  
  private void releaseRenderLayer() {
    if(renderSpec != null) {
      renderSpec.delete();
      renderSpec = null;
    }
    if(transformBase != null) {
      transformBase.delete();
      transformBase = null;
    }
    if(transformA != null) {
      transformA.delete();
      transformA = null;
    }
    if(zeroOffset != null) {
      zeroOffset.delete();
      zeroOffset = null;
    }
    if(transformB != null) {
      transformB.delete();
      transformB = null;
    }
    if(scratchOffset != null) {
      scratchOffset.delete();
      scratchOffset = null;
    }
    if(scratchTransform != null) {
      scratchTransform.delete();
      scratchTransform = null;
    }
    if(scratchTransform2 != null) {
      scratchTransform2.delete();
      scratchTransform2 = null;
    }
  }
  
  public Vector2 computeTransform(Vector3 pos, Point offset, boolean bypass) {
    if(pos == null || offset == null) {
      throw new RuntimeException(encodedStrings[14] + pos + encodedStrings[13] + offset);
    }
    Vector2 ret = Vector2.obtain();
    if(renderSpec == null || bypass) {
      ret.x.set(pos.getX());
      ret.y.set(pos.getY());
      return ret;
    }
    scratchOffset.set(pos.getZ()).subtract(offset);
    ret.x.setProduct(transformBase.x, scratchOffset).add(pos.getX());
    ret.y.setProduct(transformBase.y, scratchOffset).add(pos.getY());
    ret.translate((Vector2)transformB);
    return ret;
  }
  
  public Vector2 computeDefaultTransform(Vector3 pos, boolean bypass) {
    Vector2 ret = null;
    if(renderSpec != null && !bypass) {
      ret = computeTransform(pos, zeroOffset, false);
    } else {
      Fixed offset = Fixed.obtain();
      offset.setRaw(0L);
      ret = computeTransform(pos, offset, true);
      offset.delete();
    }
    return ret;
  }
  
  public void applyTransform(Vector2 output, Point offset, boolean bypass) {
    if(output == null || offset == null) {
      throw new RuntimeException(encodedStrings[14] + output + encodedStrings[13] + offset);
    }
    if(renderSpec == null || bypass) {
      return;
    }
    scratchOffset.set(offset).reduceBy(zeroOffset);
    output.x.addProduct(transformBase.x, scratchOffset);
    output.y.addProduct(transformBase.y, scratchOffset);
    output.translate((Vector2)transformB);
  }
  
  public void transformRect(Bounds position, Point offset, Vector3 pos, boolean bypass) {
    transformBounds(position, offset, pos, null, bypass);
  }
  
  public void transformBounds(Bounds position, Point offset, Vector3 pos, Vector2 output, boolean bypass) {
    if(position == null) {
      throw new RuntimeException(encodedStrings[14] + position);
    }
    if(renderSpec == null || bypass) {
      scratchTransform.set(0L, 0L);
      if(pos != null) {
        scratchTransform.x.add(pos.getX());
        scratchTransform.y.add(pos.getY());
      }
      if(output != null) {
        output.applyTo(scratchTransform);
      }
      scratchTransform.x.round();
      int x = (int)scratchTransform.x.getValue();
      scratchTransform.y.round();
      int y = (int)scratchTransform.y.getValue();
      position.setPosition(x, y);
      if(output != null) {
        output.revertFrom(scratchTransform);
      }
      return;
    }
    scratchTransform.set(0L, 0L);
    if(pos != null) {
      scratchTransform.x.add(pos.getX());
      scratchTransform.y.add(pos.getY());
    }
    if(offset != null) {
      scratchOffset.set(offset);
    } else {
      scratchOffset.setRaw(0L);
    }
    if(pos != null) {
      scratchOffset.add(pos.getZ());
    }
    scratchOffset.reduceBy(zeroOffset);
    scratchTransform.x.addProduct(transformBase.x, scratchOffset);
    scratchTransform.y.addProduct(transformBase.y, scratchOffset);
    scratchTransform.translate((Vector2)transformB);
    if(output != null) {
      output.applyTo(scratchTransform);
    }
    scratchTransform.x.round();
    int x = (int)scratchTransform.x.getValue();
    scratchTransform.y.round();
    int y = (int)scratchTransform.y.getValue();
    position.setPosition(x, y);
    if(output != null) {
      output.revertFrom(scratchTransform);
    }
  }
  
  public void drawAll(LayerGroup groups, Point offset, Vector3 pos, boolean bypass) {
    if(groups == null || offset == null) {
      throw new RuntimeException(encodedStrings[14] + groups + encodedStrings[13] + offset);
    }
    ObjectIterator iter = groups.iterator();
    while(iter.hasNext()) {
      Bounds child = (Bounds)iter.next();
      transformRect(child, offset, pos, bypass);
    }
    iter.delete();
    groups.clear();
  }
  
  public int compareVertices(Prism a, Prism b) {
    if(renderSpec != null) {
      if(!a.isValid() || !b.isValid()) {
        throw new RuntimeException(encodedStrings[21] + a + encodedStrings[22] + b);
      }
      if(b.end.z.isAtMost(a.start.z)) {
        return 1;
      }
      if(b.start.z.isAtLeast(a.end.z)) {
        return -1;
      }
      // 2 marks an axis that does not take part in the ordering
      int ax = 0;
      if(transformA.x.isZero()) {
        ax = 2;
      } else if(b.start.x.isAtLeast(a.end.x)) {
        ax = 1;
      } else if(b.end.x.isAtMost(a.start.x)) {
        ax = -1;
      }
      int ay = 0;
      if(transformA.y.isZero()) {
        ay = 2;
      } else if(b.start.y.isAtLeast(a.end.y)) {
        ay = 1;
      } else if(b.end.y.isAtMost(a.start.y)) {
        ay = -1;
      }
      if((ax + ay) == 4) {
        return 0;
      }
      if(ax == 0 && ay == 0) {
        return b.end.z.isGreaterThan(a.end.z) ? -1 : 1;
      }
      if(ax == 2) {
        ax = 0;
      }
      if(ay == 2) {
        ay = 0;
      }
      if(ax != 0) {
        return ax * (transformA.x.isNegative() ? -1 : 1);
      } else {
        return ay * (transformA.y.isNegative() ? -1 : 1);
      }
    }
    return 0;
  }
  
  private void loadOverlayLayer(Handle index) {
    releaseOverlayLayer();
    if(index == null) {
      return;
    }
    Shadow desc = index.get();
    if(!(desc instanceof OverlaySpec)) {
      throw new RuntimeException(encodedStrings[10] + index);
    }
    if(desc instanceof OverlaySpec) {
      overlaySpec = (OverlaySpec)desc;
    } else {
      throw new RuntimeException(encodedStrings[9] + desc);
    }
    overlayBase = Transform.obtain();
    if(overlaySpec.scaleX != null) {
      overlayBase.x.set(overlaySpec.scaleX);
    }
    if(overlaySpec.scaleY != null) {
      overlayBase.y.set(overlaySpec.scaleY);
    }
    overlayBase.z.setRaw(1L);
    overlayA = Vector2.obtain();
    overlayA.x.add(overlayBase.x);
    overlayA.y.add(overlayBase.y);
    if(overlaySpec.firstDepth != null) {
      overlayFirst = overlaySpec.firstDepth.toFixed();
    } else {
      overlayFirst = Fixed.valueOf(1);
    }
    if(overlaySpec.secondDepth != null) {
      overlaySecond = overlaySpec.secondDepth.toFixed();
    } else {
      overlaySecond = Fixed.valueOf(0);
    }
    overlayEnd = Vector3.obtain();
  }
  
  private void releaseOverlayLayer() {
    if(overlaySpec != null) {
      overlaySpec.delete();
      overlaySpec = null;
    }
    if(overlayBase != null) {
      overlayBase.delete();
      overlayBase = null;
    }
    if(overlayA != null) {
      overlayA.delete();
      overlayA = null;
    }
    if(overlayFirst != null) {
      overlayFirst.delete();
      overlayFirst = null;
    }
    if(overlaySecond != null) {
      overlaySecond.delete();
      overlaySecond = null;
    }
    if(overlayEnd != null) {
      overlayEnd.delete();
      overlayEnd = null;
    }
  }
  
  public void rotate(Vector3 input, Point offset) {
    if(input == null || offset == null) {
      throw new RuntimeException(encodedStrings[14] + input + encodedStrings[13] + offset);
    }
    if(overlaySpec == null) {
      return;
    }
    Fixed scale = Fixed.copyOf(input.getZ()).subtract(offset);
    overlayEnd.x.setProduct(overlayBase.x, scale).add(input.getX());
    overlayEnd.y.setProduct(overlayBase.y, scale).add(input.getY());
    scale.delete();
    input.x.set(overlayEnd.x);
    input.y.set(overlayEnd.y);
    input.z.set(offset);
  }
  
  public Point defaultOffsetY() {
    if(overlaySpec == null) {
      throw new RuntimeException(encodedStrings[5]);
    }
    return overlayFirst;
  }
  
  public Point defaultOffsetX() {
    if(overlaySpec == null) {
      throw new RuntimeException(encodedStrings[5]);
    }
    return overlaySecond;
  }
  
  private void initTable() {
    releaseTable();
    itemTable = ItemTable.create();
  }
  
  private void releaseTable() {
    if(itemTable != null) {
      itemTable.delete();
      itemTable = null;
    }
  }
  
  final void registerLayer(LayerBase input) {
    if(input == null || itemTable == null) {
      throw new RuntimeException(encodedStrings[20] + input);
    }
    if(!(input instanceof Sortable)) {
      throw new RuntimeException(encodedStrings[19] + input);
    }
    input.attachTo(itemTable.insert(input.getDevice(), input));
  }
  
  final void unregisterLayer(LayerBase input) {
    if(input == null || itemTable == null) {
      throw new RuntimeException(encodedStrings[20] + input);
    }
    input.detachFrom();
  }
  
  public int compareLayers(LayerBase a, LayerBase b) {
    int ret = compareVertices(a.getState(), b.getState());
    if(ret != 0) {
      return ret;
    }
    int mask = a.getLevel() & b.getLevel();
    if(mask != 0) {
      int levelA = a.getOrderValue(), levelB = b.getOrderValue();
      if(levelA < levelB) {
        return -1;
      }
      if(levelA > levelB) {
        return 1;
      }
    }
    return 0;
  }
  
  public int compareVerticesOrdered(Prism a, Prism b) {
    return compareVertices(a, b);
  }
  
  public Shadow findConfig(DumpList famSpec, int mask) {
    if(famSpec == null) {
      return null;
    }
    Renderer configSpec = renderContext.getRenderer();
    int staticMask = KIND_PLAIN;
    if(configSpec.isDoubleBuffered()) {
      staticMask = KIND_WIDE;
    } else if(renderContext.isAccelerated()) {
      staticMask = KIND_FLAGGED;
    }
    int score = 0;
    Shadow ret = null;
    ObjectIterator iter = famSpec.keys();
    while(iter.hasNext()) {
      ByteSource key = (ByteSource)iter.next();
      Shadow child = (Shadow) famSpec.get(key);
      ObjectList list = PacketCodec.split(key, LIST_SEPARATOR);
      if(list != null) {
        int action = 0, kind = 0;
        ObjectIterator iter2 = list.iterator();
        while(iter2.hasNext()) {
          ByteSource item = (ByteSource)iter2.next();
          if(item.find(KEY_ALPHA) >= 0) {
            action |= PASS_BASE;
          }
          if(item.find(KEY_BETA) >= 0) {
            action |= PASS_OVERLAY;
          }
          if(item.find(KEY_ZETA) >= 0) {
            action |= PASS_BASE | PASS_OVERLAY;
          }
          if(item.find(KEY_GAMMA) >= 0) {
            kind |= KIND_PLAIN;
          }
          if(item.find(KEY_EPSILON) >= 0) {
            kind |= KIND_FLAGGED;
          }
          if(item.find(KEY_DELTA) >= 0) {
            kind |= KIND_WIDE;
          }
          if(item.find(KEY_ZETA) >= 0) {
            kind |= KIND_ALL;
          }
        }
        iter2.delete();
        list.destroyAll();
        list.delete();
        if(((action & mask) != 0) || ((kind & staticMask) != 0)) {
          // an entry limited to specific passes or kinds scores higher than a catch-all one
          int newScore = 0;
          if((action != (PASS_BASE | PASS_OVERLAY)) && action != 0) {
            newScore += 1;
          }
          if((kind != KIND_ALL) && kind != 0) {
            newScore += 1;
          }
          if(ret == null || score < newScore) {
            ret = child;
            score = newScore;
          }
          if(score >= 2) {
            break;
          }
        }
      }
      if(score >= 2) {
        break;
      }
    }
    iter.delete();
    return ret;
  }
  
  private void initOcclusion() {
    releaseOcclusion();
    occlusionMap = OcclusionMap.create();
    occlusionFlags = 0;
    occlusionFlags |= occlusionMap.register(DEFAULT_GROUP);
  }
  
  private void releaseOcclusion() {
    if(occlusionFlags != 0) {
      if(occlusionMap != null) {
        occlusionMap.release(occlusionFlags);
      }
      occlusionFlags = 0;
    }
    if(occlusionMap != null) {
      occlusionMap.delete();
      occlusionMap = null;
    }
  }
  
  public final long layerMask(ByteSource key) {
    if(occlusionMap == null) {
      return -1;
    }
    return occlusionMap.register(key);
  }
  
  public final void setOcclusionFlags(long flags) {
    if(occlusionMap == null) {
      return;
    }
    occlusionMap.release(flags);
  }
  
  private void initPending() {
    releasePending();
    dirty = false;
    pendingList = ObjectList.obtain();
  }
  
  private void releasePending() {
    if(pendingList != null) {
      pendingList.destroyAll();
      pendingList.delete();
      pendingList = null;
    }
  }
  
  private void prepareFrame() {
    if(dirty) {
      return;
    }
    dirty = true;
    frameBuffer.clear();
    ItemLink link = itemTable.last();
    while(link != null) {
      LayerBase item = (LayerBase)link.getItem();
      link = link.previous();
      if(item.isAttached()) {
        continue;
      }
      Bounds element = item.getDirtyBounds();
      if(element == null) {
        continue;
      }
      frameBuffer.add(element);
    }
    flushDirtyBuffers();
    link = itemTable.last();
    while(link != null) {
      LayerBase item = (LayerBase)link.getItem();
      link = link.previous();
      item.clearDirty();
    }
  }
  
  private void scanStrictItems() {
    LayerGroup hidden = null;
    ItemLink link = itemTable.last();
    while(link != null) {
      final LayerBase item = (LayerBase)link.getItem();
      link = link.previous();
      if(strictMode && !isItemVisible(item)) {
        continue;
      }
    }
    if(hidden != null) {
      hidden.delete();
      hidden = null;
    }
  }
  
  private void initScene() {
    releaseScene();
    if(sceneDescriptor == null) {
      return;
    }
    if(sceneDescriptor.headers == null) {
      return;
    }
    sceneHeader = (SceneHeader)findConfig(sceneDescriptor.headers, PASS_NONE);
    if(sceneHeader == null) {
      throw new RuntimeException(encodedStrings[17]);
    }
    nodeTree.setOverride(sceneHeader.overrideType, sceneHeader.overrideArg, sceneHeader.overrideFlags);
    Renderer configSpec = renderContext.getRenderer();
    int width = configSpec.getWidth(), height = configSpec.getHeight();
    sceneBounds = Bounds.create();
    sceneBounds.set(0, 0, width, height);
    if(sceneHeader.frameArea != null) {
      Bounds geometry = sceneHeader.frameArea.toBounds();
      if(!geometry.isValid()) {
        throw new RuntimeException(encodedStrings[18]);
      }
      sceneBounds.intersect(geometry);
      if(!sceneBounds.isValid()) {
        throw new RuntimeException(encodedStrings[18]);
      }
      geometry.delete();
    }
    clipBounds = Bounds.create();
    clipBounds.set(0, 32, width, height);
    viewBounds = Bounds.create();
    viewBounds.copyFrom(sceneBounds);
    viewBounds.translate(-sceneBounds.left, -sceneBounds.top);
    int capWidth = viewBounds.width(), capHeight = viewBounds.height();
    if(sceneHeader.layeredMode) {
      if(sceneHeader.directMode) {
        throw new RuntimeException(encodedStrings[15]);
      }
      passLayer = createSurface(capWidth, capHeight, true);
      passLayer.setVisible(false);
    } else if(!sceneHeader.directMode) {
      throw new RuntimeException(encodedStrings[16]);
    }
    frameBuffer = ViewBuffer.create();
    frameBuffer.setSize(width, height);
    frameBuffer.setCellSize(sceneHeader.cellWidth, sceneHeader.cellHeight);
    frameBuffer.setMaxRegions(5);
    if(sceneDescriptor.itemsEnabled) {
      baseLayer = createSurface(capWidth, capHeight, true);
      baseLayer.setVisible(false);
      baseLayer.fillRect(0, 0, capWidth, capHeight, -1);
      maskBuffer = MaskBuffer.create(frameBuffer);
    }
    passKind = PASS_NONE;
    lastPriority = -1;
    if(sceneDescriptor.attachedEnabled && sceneDescriptor.itemsEnabled) {
      maskA = MaskBuffer.create(frameBuffer);
      maskB = MaskBuffer.create(frameBuffer);
    }
    dirtyList = ObjectList.obtain();
    maxPriority = sceneDescriptor.maxPriority;
    priorityStep = sceneDescriptor.priorityStep;
    priorityRange = sceneDescriptor.priorityRange;
    frameActive = true;
    initPending();
    finishAllItems();
    onFrameStart();
  }
  
  private void releaseScene() {
    onFrameEnd();
    releasePending();
    clearSelection();
    frameActive = false;
    if(passBounds != null) {
      passBounds.delete();
      passBounds = null;
    }
    passLayer = null;
    if(maskBuffer != null) {
      maskBuffer.delete();
      maskBuffer = null;
    }
    if(baseLayer != null) {
      baseLayer.delete();
      baseLayer = null;
    }
    if(viewBounds != null) {
      viewBounds.delete();
      viewBounds = null;
    }
    if(sceneBounds != null) {
      sceneBounds.delete();
      sceneBounds = null;
    }
    if(clipBounds != null) {
      clipBounds.delete();
      clipBounds = null;
    }
    if(maskA != null) {
      maskA.delete();
      maskA = null;
    }
    if(maskB != null) {
      maskB.delete();
      maskB = null;
    }
    if(dirtyList != null) {
      dirtyList.delete();
      dirtyList = null;
    }
    if(frameBuffer != null) {
      frameBuffer.delete();
      frameBuffer = null;
    }
    sceneHeader = null;
  }
  
  public final void rebuildScene() {
    initScene();
  }
  
  public final void invalidate(Clip input) {
    if(!frameActive) {
      return;
    }
    if(!sceneDescriptor.itemsEnabled) {
      return;
    }
    if(input == null) {
      return;
    }
    if(!input.isValid()) {
      return;
    }
    if(maskBuffer.hasContent()) {
      maskBuffer.add(input);
    } else {
      maskBuffer.set(input);
    }
  }
  
  private void flushDirtyBuffers() {
    if(maskBuffer != null) {
      maskBuffer.refresh();
    }
    if(maskA != null) {
      maskA.refresh();
    }
    if(maskB != null) {
      maskB.refresh();
    }
  }
  
  public int getMaxPriority() {
    return maxPriority;
  }
  
  public void setMaxPriority(int value) {
    this.maxPriority = value;
  }
  
  private final void beginStep() {
    if(!frameActive) {
      return;
    }
    if(!sceneDescriptor.itemsEnabled) {
      return;
    }
    queueDefaultBounds();
    if(maskBuffer.hasContent() || hasItemOfKind(KIND_PLAIN)) {
      runPass(PASS_BASE);
    } else {
      endPass();
    }
  }
  
  private final void endStep() {
    runPass(PASS_OVERLAY);
    dirty = false;
  }
  
  private final void runPass(int kind) {
    if(!frameActive) {
      return;
    }
    prepareFrame();
    if(kind == PASS_BASE) {
      if(!sceneDescriptor.itemsEnabled) {
        return;
      }
    } else {
      if(!sceneDescriptor.attachedEnabled) {
        return;
      }
    }
    passKind = kind;
    passOverlay = false;
    passFlag = false;
    if(passBounds == null && sceneHeader.passArea != null) {
      passBounds = sceneHeader.passArea.toBounds();
    }
    if(passBounds == null) {
      passBounds = Bounds.create();
      passBounds.copyFrom(viewBounds);
    } else {
      passBounds.intersect(viewBounds);
    }
    if(!passBounds.isValid()) {
      endPass();
      return;
    }
    if(passKind == PASS_BASE) {
      passLayer = baseLayer;
      passFlag = true;
    } else if(passKind == PASS_OVERLAY) {
      passOverlay = true;
    }
    onRender();
    // set when the pass is skipped in strict mode, otherwise when rendering completed
    boolean done = false;
    if(strictMode) {
      done = !shouldRenderPass();
    }
    if(!done) {
      updateNodes();
      updateAllNodes();
      updateOverlays();
      done = updateRenderables();
    }
    if(passKind == PASS_BASE && done) {
      applyBounds(baseLayer, sceneBounds);
    }
    endPass();
  }
  
  private void endPass() {
    passKind = PASS_NONE;
    passLayer = null;
    if(passBounds != null) {
      passBounds.delete();
      passBounds = null;
    }
  }
  
  public final void queueBounds(Bounds input) {
    if(isPassActive()) {
      throw new RuntimeException(encodedStrings[4]);
    }
    if(passBounds == null) {
      passBounds = Bounds.create();
    }
    passBounds.copyFrom(input);
  }
  
  public final void queueDefaultBounds() {
    if(isPassActive()) {
      throw new RuntimeException(encodedStrings[4]);
    }
    if(passBounds == null) {
      passBounds = Bounds.create();
    }
    passBounds.copyFrom(viewBounds);
  }
  
  public final Animation getBaseLayer() {
    return baseLayer;
  }
  
  public final boolean isPassActive() {
    return passKind != PASS_NONE;
  }
  
  public final int getPassMode() {
    if(!isPassActive()) {
      throw new RuntimeException(encodedStrings[6]);
    }
    return passKind;
  }
  
  public final boolean isPassOverlay() {
    if(!isPassActive()) {
      throw new RuntimeException(encodedStrings[6]);
    }
    return passOverlay;
  }
  
  public final boolean isPassFlag() {
    if(!isPassActive()) {
      throw new RuntimeException(encodedStrings[6]);
    }
    return passFlag;
  }
  
  public final Animation getPassLayer() {
    if(!isPassActive()) {
      throw new RuntimeException(encodedStrings[6]);
    }
    return passLayer;
  }
  
  public final Bounds getViewBounds() {
    if(!isPassActive()) {
      throw new RuntimeException(encodedStrings[6]);
    }
    return passBounds;
  }
  
  public final Bounds getSceneBounds() {
    return sceneBounds;
  }
  
  public final boolean hitTest(Vector3 pos) {
    if(sceneBounds == null) {
      return false;
    }
    Vector2 check = computeDefaultTransform(pos, false);
    if(check == null) {
      return false;
    }
    boolean ret = sceneBounds.contains((int)check.getX().getValue(), (int)check.getY().getValue());
    check.delete();
    return ret;
  }
  
  public final boolean hitTestWithOffset(Vector3 pos, Point offset) {
    if(sceneBounds == null) {
      return false;
    }
    Vector2 check = computeDefaultTransform(pos, false);
    if(check == null) {
      return false;
    }
    boolean ret = sceneBounds.isInside((int)check.getX().getValue(), (int)check.getY().getValue(), (int)((Fixed)offset).getValue());
    check.delete();
    return ret;
  }
  
  public final boolean hitTestCached(Vector3 pos, Point offset) {
    if(sceneBounds == null) {
      return false;
    }
    Vector2 check = computeDefaultTransform(pos, false);
    if(check == null) {
      return false;
    }
    boolean ret = clipBounds.touches((int)check.getX().getValue(), (int)check.getY().getValue(), (int)((Fixed)offset).getValue());
    check.delete();
    return ret;
  }
  
  public final int clampPriority(int value) {
    if(!isPassActive()) {
      throw new RuntimeException(encodedStrings[6]);
    }
    if(lastPriority == -1) {
      throw new RuntimeException(encodedStrings[7]);
    }
    int next = value;
    if(next <= lastPriority) {
      next = lastPriority + 1;
    } else {
      if(next >= lastPriority + priorityRange) {
        next = lastPriority + priorityStep;
      }
    }
    lastPriority = next;
    return next;
  }
  
  final ObjectList getLobby() {
    return dirtyList;
  }
  
  private void updateNodes() {
    ItemLink link = itemTable.last();
    while(link != null) {
      LayerBase item = (LayerBase)link.getItem();
      link = link.previous();
      if(strictMode && !isItemVisible(item)) {
        continue;
      }
      item.prepare();
      if(passKind == PASS_BASE) {
        item.prepareBase();
      }
    }
    scanStrictItems();
  }
  
  private void updateAllNodes() {
    dirtyList.clear();
    ItemLink link = itemTable.first();
    while(link != null) {
      LayerBase item = (LayerBase)link.getItem();
      link = link.next();
      if(strictMode && !isItemVisible(item)) {
        continue;
      }
      item.beginLayout();
    }
    link = itemTable.first();
    while(link != null) {
      LayerBase item = (LayerBase)link.getItem();
      link = link.next();
      if(strictMode && !isItemVisible(item)) {
        continue;
      }
      item.layout();
    }
    if(passKind == PASS_OVERLAY) {
      if(maskA != null) {
        maskA.clear();
      }
      if(maskB != null) {
        maskB.clear();
      }
    }
    link = itemTable.first();
    while(link != null) {
      LayerBase item = (LayerBase)link.getItem();
      link = link.next();
      if(strictMode && !isItemVisible(item)) {
        continue;
      }
      item.arrange();
      if(passKind == PASS_OVERLAY) {
        if(item.isOpaque()) {
          item.resetMasks();
          if(maskA != null) {
            item.writeMask(maskA);
          }
          if(maskB != null) {
            item.writeSecondaryMask(maskB);
          }
        }
        if(maskA != null) {
          item.readMask(maskA);
        }
      }
    }
    link = itemTable.first();
    while(link != null) {
      LayerBase item = (LayerBase)link.getItem();
      link = link.next();
      if(strictMode && !isItemVisible(item)) {
        continue;
      }
      item.endLayout();
    }
    dirtyList.clear();
  }
  
  private void updateOverlays() {
    if(maskB == null) {
      return;
    }
    if(passKind == PASS_OVERLAY) {
      ItemLink link = itemTable.first();
      while(link != null) {
        LayerBase item = (LayerBase)link.getItem();
        link = link.next();
        if(strictMode && !isItemVisible(item)) {
          continue;
        }
        if(item.isOpaque()) {
          item.writeMask(maskB);
        }
      }
    }
  }
  
  private boolean updateRenderables() {
    MaskBuffer mask = null;
    if(passKind == PASS_BASE) {
      if(!maskBuffer.hasContent()) {
        return false;
      }
      mask = maskBuffer;
      clearRegions(mask);
    }
    ItemLink link = itemTable.first();
    while(link != null) {
      LayerBase item = (LayerBase)link.getItem();
      link = link.next();
      if(strictMode && !isItemVisible(item)) {
        continue;
      }
      item.render(mask);
    }
    if(passKind == PASS_BASE) {
      maskBuffer.clear();
    }
    lastPriority = maxPriority;
    link = itemTable.last();
    while(link != null) {
      LayerBase item = (LayerBase)link.getItem();
      link = link.previous();
      if(strictMode && !isItemVisible(item)) {
        continue;
      }
      item.commit();
    }
    lastPriority = -1;
    return true;
  }
  
  /** The regions to draw again are cleared on the base layer (as it starts), so what was drawn there before goes. */
  private void clearRegions(MaskBuffer mask) {
    Bounds region = Bounds.create();
    mask.begin(passBounds);
    while(mask.next(region)) {
      baseLayer.fill(region.left, region.top, region.right, region.bottom, -1);
    }
    mask.end();
    region.delete();
  }
  
  private final void onFrameStart() {
  }

  private final void onFrameEnd() {
  }
  
  public final void onRender() {
  }
  
  public final boolean supportsRender() {
    return false;
  }
  
  public final boolean tracksDamage(LayerBase item) {
    if(!supportsRender()) {
      return false;
    }
    if(KEY_BOUNDS.length() != 0) {
      int pos = KEY_BOUNDS.find(item.getDevice());
      if(pos < 0) {
        return false;
      }
    }
    return true;
  }
  
  public final void dumpDebug() {
    System.err.println(encodedStrings[0]);
    System.err.println(encodedStrings[3]);
    System.err.println(encodedStrings[0]);
    ItemLink link = itemTable.first();
    while(link != null) {
      LayerBase item = (LayerBase)link.getItem();
      System.err.println(encodedStrings[1] + item.getDevice());
      System.err.println(encodedStrings[2] + item.getTransform());
      link = link.next();
    }
  }
  
  public final boolean shouldRenderPass() {
    if(!strictMode) {
      return true;
    }
    if(getPassMode() == PASS_OVERLAY) {
      if(hideOpaque) {
        return false;
      }
    } else if(getPassMode() == PASS_BASE) {
      if(hideTransparent) {
        return false;
      }
    }
    return true;
  }
  
  public final boolean isItemVisible(LayerBase item) {
    if(!strictMode) {
      return true;
    }
    if(item.isAttached()) {
      if(hideOpaque) {
        return false;
      }
    } else {
      if(hideTransparent) {
        return false;
      }
    }
    return true;
  }
  
  /** Ends what beginLoad() began: the groups, selection and items show as the scene is shown. */
  public void endLoad() {
    refreshAll();
  }

  /** @return whether a layer whose config takes the scene's default is masked (drawn in the overlay pass): so where the scene takes no base items */
  public boolean defaultMasked() {
    return !sceneDescriptor.itemsEnabled;
  }

  public final void invalidateGroup(LayerGroup regions) {
    ObjectIterator iter = regions.iterator();
    while(iter.hasNext()) {
      invalidate((Bounds)iter.next());
    }
    iter.delete();
  }

  public void transformByMatrix(Bounds position, Point offset, Vector3 pos, Vector2 output, boolean bypass) {
    transformBounds(position, offset, pos, output, bypass);
  }

  /** @return the image the scene's groups draw on */
  public Surface getSurface() {
    return baseLayer == null ? null : baseLayer.getImage();
  }

  /** Debug borders (showBorders) are drawn as render requests; else they are marked in the frame's regions. */
  public final boolean usesRenderQueue() {
    return showBorders;
  }

  public final boolean usesDamageMap() {
    return !showBorders;
  }

  public final ViewBuffer getDamageMap() {
    return frameBuffer;
  }

  public final RenderObject obtainRenderRequest() {
    return renderContext.newOverlay();
  }

  public final Bounds getViewOffset() {
    return sceneBounds;
  }

  public LayerBase createLayer(Handle ref) {
    return getItem(ref);
  }

  /** @return a new item of the scene made from the record (an effect of a board step) */
  public LayerBase createEffect(Handle ref) {
    return getItem(ref);
  }

  public LayerBase createNode(Handle ref) {
    return createLayer(ref);
  }

  public BlockNode findBlock(Handle ref) {
    return getOrCreateBlock(ref);
  }

  /** @return a new empty text buffer the caller deletes */
  public ByteSource obtainBuffer() {
    return ByteSource.empty();
  }

  public LayerBase create(Handle ref) {
    return getItem(ref);
  }

  public LayerBase findLayer(ByteSource key) {
    return findItem(key);
  }

  public LayerBase findLayer(Handle ref) {
    return getItem(ref);
  }

  public Animation findAnimation(Handle ref) {
    return lookupEntity(ref);
  }

  public static SceneView create(SceneRenderer nodeTree) {
    SceneView ret = (SceneView)pool.obtain();
    ret.attachContext(nodeTree);
    return ret;
  }
  
  public void delete() {
    pool.release(this);
  }
  
  public void reuse() {
    ReportBuilder key = ReportBuilder.obtain();
    key.appendText(encodedStrings[8]);
    key.appendInt(poolSequence);
    key.appendText("");
    stateKey = key.build();
    ++poolSequence;
    if(poolSequence >= 100) {
      poolSequence = 1;
    }
    this.active = true;
    this.frameActive = false;
  }
  
  public void recycle() {
    unloadScene();
    nodeTree.verifyNode(this);
    nodeTree = null;
    renderContext = null;
    if(stateKey != null) {
      stateKey.delete();
      stateKey = null;
    }
  }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        // a single character gets an extra mask before the main pass
        if (chars.length < 2) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int len = chars.length;
        int i = 0;
        do {
            int key;
            final char c = chars[i];
            switch (i % 5) {
                case 0:
                    key = (1467 - 1418);
                    break;
                case 1:
                    key = (1373 - 1347);
                    break;
                case 2:
                    key = (1593 - 1555);
                    break;
                case 3:
                    key = (177 - 51);
                    break;
                default:
                    key = (1798 - 1675);
                    break;
            }
            chars[i] = (char)(c ^ key);
            i++;
        } while (i < len);
        return new String(chars).intern();
    }

}
