package app.page;

import app.view.View;
import app.page.element.EntryMapElement;
import app.page.element.ItemMapElement;
import app.page.element.LayerElement;
import app.page.element.PairElement;
import app.page.element.RequestElement;

import neat.store.DataBlock;
import neat.store.DataItem;
import neat.store.loader.RemoteLoader;
import neat.store.loader.SnapshotLoader;
import neat.system.ObjectPool;
import neat.system.input.InputSystem;
import neat.crypt.ByteSource;
import neat.crypt.CodeChecker;
import neat.crypt.ObjectArray;
import neat.crypt.ObjectMap;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.PacketCodec;
import neat.crypt.ServerSession;
import neat.crypt.dump.Shadow;
import neat.util.data.NodeSearch;
import neat.dump.StructureWriter;
import neat.util.data.ValueMap;

public class ZoneSession
extends PooledNode
implements app.core.CacheAccessor
{
  private static final ByteSource sectionKey = ByteSource.fromString(xorToString(xorChars(" @/jH")));
  private static final ByteSource layerKey = ByteSource.fromString(xorToString(xorChars("!I#qI7_")));
  private static final ByteSource slotKey = ByteSource.fromString(xorToString(xorChars("%M,k^ ")));
  private static final ByteSource valueListKey = ByteSource.fromString(xorToString(xorChars("?E3j")));

  private static final int STATE_NONE = 0;
  private static final int STATE_READY = 1;
  private static final int STATE_LOADING = 10;
  private static final int STATE_LOADED = 11;
  private static final int STATE_QUEUED = 12;
  private static final int STATE_PENDING = 20;
  private static final int STATE_SAVED = 21;

  private static final long CACHE_EXPIRY_MS = 60000L;

  public static final ByteSource EMPTY_KEY = ByteSource.fromString("");

  private app.page.element.GameState data = null;
  private LayerElement layerElement = null;
  private boolean clearFirst;
  private ByteSource scratch = null;
  private ObjectList pendingKeys = null;
  private app.page.element.OverlayElement callback = null;

  public volatile int defaultThreshold = 50;
  private int threshold;

  private int state;

  private SnapshotLoader loader = null;
  private ObjectMap memoryCache = null;

  private RemoteLoader remoteLoader = null;
  private ObjectMap remoteCache = null;

  public app.page.element.GameState getData()
  {
    return data;
  }

  public void loadData()
  {
    if(data != null)
    {
      data.delete();
      data = null;
    }

    ByteSource codeA = ByteSource.fromString(encodedNames[1]);
    ByteSource codeB = PacketCodec.combine(codeA, gameManager.getDefaultKey());
    codeA.delete();
    if(codeB.length() > 0)
      ((InputSystem) gameManager.getService(InputSystem.INPUT_SERVICE)).dispatch(codeB, true, 1);
    codeB.delete();

    PairElement element = (PairElement) getElement();
    if(element.startNode != null)
    {
      try
      {
        Shadow resolved = element.startNode.resolve();
        if(resolved instanceof app.page.element.GameState)
          data = (app.page.element.GameState) resolved;
      }
      catch(Throwable ignored)
      {
        data = null;
      }
    }
    if(data == null && element.endNode != null)
      data = (app.page.element.GameState) element.endNode.resolve();

    if(data == null)
      throw new RuntimeException(encodedNames[2]);

    applyDefaults();
  }

  public void saveData()
  {
    if(data == null)
      return;

    PairElement element = (PairElement) getElement();
    if(element.startNode == null)
      return;

    StructureWriter writer = StructureWriter.acquire();
    ByteSource dump = writer.dump(data);
    writer.delete();
    threshold = defaultThreshold;

    ByteSource codeA = ByteSource.fromString(encodedNames[1]);
    ByteSource codeB = PacketCodec.combine(codeA, gameManager.getDefaultKey());
    codeA.delete();
    if(codeB.length() > 0)
    {
      ByteSource codeC = PacketCodec.combine(element.startNode.name, gameManager.getDefaultKey());
      ((InputSystem) gameManager.getService(InputSystem.INPUT_SERVICE)).dispatchRecord(codeB, codeC, dump, 1);
      codeC.delete();
    }
    codeB.delete();

    dump.delete();
  }

  public ByteSource getCurrentKey()
  {
    if(data.valueNode != null)
      return data.valueNode.copy();

    InputSystem input = (InputSystem) gameManager.getService(InputSystem.INPUT_SERVICE);
    if(input != null)
    {
      ByteSource key = input.getPointerKey();
      if(key != null)
        return key;
    }

    return null;
  }

  private void applyDefaults()
  {
    if(data == null)
      return;

    if(data.fallbackA == null)
    {
      ByteSource fallback = gameManager.getFallbackA();
      if(fallback != null)
        data.fallbackA = fallback.copy();
    }
    if(data.fallbackB == null)
    {
      ByteSource fallback = gameManager.getFallbackB();
      if(fallback != null)
        data.fallbackB = fallback.copy();
    }
  }

  boolean openRequest(RequestElement node)
  {
    if(layerElement != null)
      layerElement.delete();

    Shadow resolved = node.resolve();
    if(!(resolved instanceof LayerElement))
      throw new RuntimeException(new StringBuffer(encodedNames[3]).append(node).toString());
    layerElement = (LayerElement) resolved;
    clearFirst = node.forceReload;

    if(node.sourceA != null || node.sourceB != null)
    {
      if(pendingKeys != null)
        pendingKeys.clear();
      else
        pendingKeys = ObjectList.obtain();

      if(node.sourceA != null)
      {
        InputSystem input = (InputSystem) gameManager.getService(InputSystem.INPUT_SERVICE);
        NodeSearch finder = NodeSearch.obtain();
        ObjectList found = finder.search(input, gameManager.getDefaultKey(), node.sourceA);
        finder.delete();
        ObjectIterator it = found.iterator();
        while(it.hasNext())
          pendingKeys.add(it.next());
        it.delete();
      }
      if(node.sourceB != null)
      {
        InputSystem input = (InputSystem) gameManager.getService(InputSystem.INPUT_SERVICE);
        NodeSearch finder = NodeSearch.obtain();
        ObjectList found = finder.search(input, gameManager.getDefaultKey(), node.sourceB);
        finder.delete();
        ObjectIterator it = found.iterator();
        while(it.hasNext())
          pendingKeys.add(it.next());
        it.delete();
      }
    }

    if(node.overlay != null)
    {
      resolved = node.overlay.resolve();
      if(!(resolved instanceof app.page.element.OverlayElement))
        throw new RuntimeException(new StringBuffer(encodedNames[3]).append(resolved).toString());
      callback = (app.page.element.OverlayElement) resolved;
    }

    return true;
  }

  private void closeRequest()
  {
    if(layerElement != null)
    {
      gameManager.register(this);

      if(clearFirst)
        gameManager.flushAll();

      View view = gameManager.openView(layerElement);
      layerElement = null;

      if(!(view instanceof BaseScene))
        throw new RuntimeException(new StringBuffer(encodedNames[0]).append(view).toString());

      BaseScene scene = (BaseScene) view;
      if(callback != null)
      {
        scene.setOverlay(callback);
        callback.delete();
        callback = null;
      }
    }

    if(pendingKeys != null)
    {
      if(pendingKeys.isEmpty())
      {
        pendingKeys.delete();
        pendingKeys = null;
      }
      else
      {
        Shadow pending = (Shadow) pendingKeys.poll();
        gameManager.releaseObject(pending,false);
      }
    }
  }

  public final boolean store(ByteSource topKey, ByteSource endKey)
  {
    if(Application.zonesEnabled)
    {
      if(threshold < 0 || endKey == null)
        return false;

      boolean valid = false;
      try
      {
        valid = CodeChecker.isValidCode(endKey.toString(), threshold);
      }
      catch(Throwable ignored)
      {
        // something went wrong, ignore.
      }
      if(!valid)
        return false;

      app.page.element.GameState gameState = getData();
      if(gameState.startKey != null)
      {
        gameState.startKey.delete();
        gameState.startKey = null;
      }
      if(gameState.endKey != null)
      {
        gameState.endKey.delete();
        gameState.endKey = null;
      }
      if(topKey != null)
        gameState.startKey = topKey.copy();
      if(endKey != null)
        gameState.endKey = endKey.copy();

      saveData();
    }
    return true;
  }

  public final boolean isValid()
  {
    if(Application.zonesEnabled)
    {
      app.page.element.GameState gameState = getData();
      if(gameState.endKey == null)
        return false;

      try
      {
        return CodeChecker.isValidCode(gameState.endKey.toString(), threshold);
      }
      catch(Throwable ignored)
      {
        return false;
      }
    }

    return true;
  }

  private app.page.element.ValueElement resolveNode(ByteSource slotCode, ByteSource recordCode, boolean create)
  {
    app.page.element.GameState gameState = getData();

    if(gameState.entryMap == null)
    {
      if(!create)
        return null;
      gameState.entryMap = EntryMapElement.obtain();
      gameState.entryMap.setKey(sectionKey);
    }

    app.page.element.EntryElement entry = (app.page.element.EntryElement) gameState.entryMap.get(slotCode);
    if(entry == null)
    {
      if(!create)
        return null;
      entry = app.page.element.EntryElement.obtain();
      entry.setKey(slotCode);
      gameState.entryMap.put(slotCode.copy(), entry);
    }

    if(entry.valueNode == null)
    {
      if(!create)
        return null;
      entry.valueNode = app.page.element.ValueElement.obtain();
      entry.valueNode.setKey(slotKey);
    }

    if(recordCode == null)
      return entry.valueNode;

    if(entry.itemMap == null)
    {
      if(!create)
        return null;
      entry.itemMap = ItemMapElement.obtain();
      entry.itemMap.setKey(layerKey);
    }

    app.page.element.ItemElement item = (app.page.element.ItemElement) entry.itemMap.get(recordCode);
    if(item == null)
    {
      if(!create)
        return null;
      item = app.page.element.ItemElement.obtain();
      item.setKey(recordCode);
      entry.itemMap.put(recordCode.copy(), item);
      item.valueNode = app.page.element.ValueElement.obtain();
      item.valueNode.setKey(slotKey);
    }

    return item.valueNode;
  }

  public ObjectMap getEntries(ByteSource slotCode, ByteSource recordCode)
  {
    ObjectMap result = ObjectMap.obtain();

    app.page.element.ValueElement n = resolveNode(slotCode, recordCode, false);
    if(n == null || n.valueMap == null)
      return result;

    int count = n.valueMap.size();
    for(int i=0; i < count; i++)
    {
      ByteSource index = n.valueMap.keyAt(i);
      ByteSource value = n.valueMap.valueAt(i);

      if(!result.containsKey(index))
        result.put(index.copy(), value.copy());
    }

    return result;
  }

  public boolean hasEntry(ByteSource slotCode, ByteSource recordCode)
  {
    app.page.element.ValueElement n = resolveNode(slotCode, recordCode, false);
    if(n == null)
      return false;
    if(n.valueMap == null)
      return false;

    return !n.valueMap.isEmpty();
  }

  public ByteSource getValue(ByteSource slotCode, ByteSource recordCode, ByteSource index)
  {
    if(index == null)
      return null;

    app.page.element.ValueElement n = resolveNode(slotCode, recordCode, false);
    if(n == null)
      return null;
    if(n.valueMap == null)
      return null;

    return n.valueMap.get(index);
  }

  public boolean putValue(ByteSource slotCode, ByteSource recordCode, ByteSource index, ByteSource value)
  {
    if(index == null)
      return false;

    app.page.element.ValueElement n = resolveNode(slotCode, recordCode, true);
    if(n == null)
      return false;
    if(n.valueMap == null)
    {
      if(value == null)
        return false;
      n.valueMap = ValueMap.obtain();
      n.valueMap.setKey(valueListKey);
    }

    int i = n.valueMap.indexOf(index);
    if(value == null)
    {
      if(i < 0)
        return false;
      n.valueMap.removeAt(i);
    }
    else
    {
      if(i >= 0)
      {
        if(value.equals(n.valueMap.valueAt(i)))
          return false;
        n.valueMap.removeAt(i);
      }
      n.valueMap.put(index.copy(), value.copy());
    }

    return true;
  }

  public void moveEntry(ByteSource sourceKey, ByteSource targetKey)
  {
    app.page.element.ValueElement source = resolveNode(sourceKey, null, false);
    if(source == null)
      return;
    if(source.valueMap == null)
      return;
    if(sourceKey.equals(targetKey))
      return;
    app.page.element.ValueElement target = resolveNode(targetKey, null, true);
    if(target == null)
      return;
    if(target == source)
      return;
    if(target.valueMap == null)
    {
      target.valueMap = ValueMap.obtain();
      target.valueMap.setKey(valueListKey);
    }
    else
      target.valueMap.clear();

    int count = source.valueMap.size();
    for(int i=0; i < count; i++)
    {
      ByteSource index = source.valueMap.keyAt(i);
      ByteSource value = source.valueMap.valueAt(i);
      target.valueMap.put(index.copy(), value.copy());
    }
  }

  public void reorderEntries(ObjectList newOrder, ByteSource movedKey)
  {
    if(newOrder == null)
      return;

    int count = newOrder.size();

    app.page.element.GameState gameState = getData();
    if(gameState.entryMap == null)
      return;

    ObjectArray removed = ObjectArray.obtain();
    removed.setSize(count);

    for(int i=0; i < count; i++)
    {
      ByteSource slotCode = (ByteSource) newOrder.get(i);
      int position = gameState.entryMap.indexOf(slotCode);

      if(position >= 0)
      {
        app.page.element.EntryElement entry = (app.page.element.EntryElement) gameState.entryMap.getAt(position);
        gameState.entryMap.removeAt(position);
        removed.set(i, entry);
      }
    }

    gameState.entryMap.clear();
    for(int i=0; i < count; i++)
    {
      ByteSource slotCode = (ByteSource) newOrder.get(i);
      app.page.element.EntryElement entry = (app.page.element.EntryElement) removed.get(i);

      if(entry != null)
        gameState.entryMap.put(slotCode.copy(), entry);
    }

    // slots without values take over the values of movedKey
    for(int i= 0; i < count; i++)
    {
      ByteSource slotCode = (ByteSource) newOrder.get(i);
      if(movedKey != null && !hasEntry(slotCode, null))
        moveEntry(movedKey, slotCode);
    }
  }

  public boolean putAll(ByteSource slotCode, ByteSource recordCode, ObjectMap items)
  {
    app.page.element.ValueElement n = resolveNode(slotCode, recordCode, true);
    if(n == null)
      return false;
    if(items == null)
      return true;

    if(n.valueMap == null)
    {
      n.valueMap = ValueMap.obtain();
      n.valueMap.setKey(valueListKey);
    }

    ObjectIterator it = items.keys();
    while(it.hasNext())
    {
      ByteSource index = (ByteSource) it.next();
      int i = n.valueMap.indexOf(index);
      if(i >= 0)
        n.valueMap.removeAt(i);
      ByteSource value = (ByteSource) items.get(index);
      n.valueMap.put(index.copy(), value.copy());
    }
    it.delete();

    saveData();
    return true;
  }

  private void initLoader()
  {
    if(!Application.sessionEnabled)
      return;

    app.page.element.GameState gameState = getData();

    if(Application.localCacheEnabled && gameState.snapshot != null)
    {
      loader = SnapshotLoader.open(gameState.snapshot);
      loader.start();

      while(!loader.isDone())
        ServerSession.sleep(50);

      memoryCache = ObjectMap.obtain();
    }

    if(Application.remoteCacheEnabled && Application.remoteEndpoint != null)
    {
      ByteSource endpoint = Application.remoteEndpoint.copy();
      ByteSource ownerAB = ByteSource.fromString(new StringBuffer().append(neat.trace.Config.ownerA.toString()).append(neat.trace.Config.ownerB.toString()).toString());
      ByteSource ownerAC = ByteSource.fromString(new StringBuffer().append(neat.trace.Config.ownerA.toString()).append(neat.trace.Config.ownerC.toString()).toString());

      remoteLoader = RemoteLoader.create(
          endpoint, ownerAB, 4,
          ownerAC, 5,
          neat.trace.Config.timeoutMs
      );
      ownerAC.delete();
      ownerAC = null;
      ownerAB.delete();
      ownerAB = null;
      endpoint.delete();
      endpoint = null;

      remoteCache = ObjectMap.obtain();
    }

    state = STATE_READY;

    if(gameState.keys == null || loader == null)
      return;

    ObjectList cached = ObjectList.obtain();
    ObjectList loaderKeys = loader.getKeys();
    ObjectIterator it = loaderKeys.iterator();
    while(it.hasNext())
    {
      ByteSource key = (ByteSource) it.next();
      DataBlock block = loader.getBlock(key);

      if(block == null)
        continue;
      if(block.getList().isEmpty())
        cached.add(key.copy());
      block.delete();
    }
    it.delete();
    loaderKeys.delete();

    for(int i=0, count = gameState.keys.size(); i < count; i++)
    {
      ByteSource line = gameState.keys.valueAt(i);
      ObjectList parts = PacketCodec.split(line, ',');
      for(int index=0; index < parts.size(); )
      {
        ByteSource owner = (ByteSource) parts.get(index++);
        if(!cached.contains(owner))
          break;

        if(index >= parts.size())
          break;
        ByteSource type = (ByteSource) parts.get(index++);

        if(index >= parts.size())
          break;
        ByteSource value = (ByteSource) parts.get(index++);
        long time = PacketCodec.parseLong(value, -1L);
        if(time <= 0)
          break;

        ByteSource key = EMPTY_KEY;
        if(index < parts.size())
          key = (ByteSource) parts.get(index++);
        if(loader.request(owner, type, time, key))
          state = STATE_LOADING;
        break;
      }
      parts.clear();
      parts.delete();
    }
    cached.clear();
    cached.delete();
  }

  public void releaseLoader()
  {
    if(!Application.sessionEnabled)
      return;

    flush();
    state = STATE_NONE;

    if(loader != null)
    {
      loader.delete();
      loader = null;
    }
    if(memoryCache != null)
    {
      memoryCache.clear();
      memoryCache.delete();
      memoryCache = null;
    }

    if(remoteLoader != null)
    {
      remoteLoader.delete();
      remoteLoader = null;
    }
    if(remoteCache != null)
    {
      remoteCache.clear();
      remoteCache.delete();
      remoteCache = null;
    }
  }

  public boolean isActive()
  {
    if(!Application.sessionEnabled)
      return false;

    return state != STATE_NONE;
  }

  public boolean isReady()
  {
    if(!Application.sessionEnabled)
      return false;

    updateState();
    return state == STATE_READY;
  }

  public void flush()
  {
    if(!Application.sessionEnabled)
      return;

    if(memoryCache != null)
      memoryCache.clear();
    if(remoteCache != null)
      remoteCache.clear();
  }

  private void expireEntries()
  {
    long limit = System.currentTimeMillis();
    for(int i=0; i < 2; i++)
    {
      ObjectMap cache = null;
      if(i == 0)
        cache = memoryCache;
      else
        cache = remoteCache;

      if(cache == null)
        continue;

      ObjectIterator it = cache.keys();
      while(it.hasNext())
      {
        ByteSource key = (ByteSource) it.next();
        CacheEntry e = (CacheEntry) cache.get(key);
        if(limit - e.timestamp >= CACHE_EXPIRY_MS)
          cache.remove(key);
      }
      it.delete();
    }
  }

  public void updateState()
  {
    if(!Application.sessionEnabled)
      return;

    if(state == STATE_READY)
      return;

    switch(state)
    {
      case STATE_LOADING:
        if(loader == null) break;
        if(loader.isRunning())
          return;
        else if(loader.hasResult())
        {
          state = STATE_LOADED;
          return;
        }
        break;
      case STATE_LOADED:
        if(loader == null) break;
        if(!loader.isComplete())
          return;
        else if(loader.isSuccess())
        {
          app.page.element.GameState gameState = getData();
          if(gameState.snapshot != null)
          {
            gameState.snapshot.delete();
            gameState.snapshot = null;
          }
          gameState.snapshot = loader.takeResult();
          saveData();
        }
        break;
      case STATE_QUEUED:
        if(loader == null) break;
        break;

      case STATE_PENDING:
        if(remoteLoader != null && remoteLoader.isRunning())
          return;
        break;
      case STATE_SAVED:
        if(remoteLoader == null) break;
        break;

      default: break;
    }

    state = STATE_READY;
  }

  private void onTick(int ms)
  {
    if(!Application.sessionEnabled)
      return;

    updateState();
  }

  public boolean requestLoad(boolean remote, ByteSource owner, ByteSource type, long id, ByteSource key)
  {
    if(!Application.sessionEnabled)
      return false;

    if(!isReady())
      return false;

    if(owner == null || type == null)
      return false;
    if(key == null)
      key = EMPTY_KEY;

    flush();

    if(!remote)
    {
      if(!Application.localCacheEnabled || loader == null)
        return false;
      if(loader.request(owner, type, id, key))
        state = STATE_LOADING;
      else return false;
    }
    else
    {
      if(!Application.remoteCacheEnabled || remoteLoader == null)
        return false;
      if(remoteLoader.request(owner, type, id, key))
        state = STATE_PENDING;
      else
        return false;
    }

    return true;
  }

  public boolean requestEntry(boolean remote, ByteSource entry)
  {
    if(!Application.sessionEnabled)
      return false;

    expireEntries();

    if(!remote)
    {
      if(memoryCache == null)
        return false;
      CacheEntry e = (CacheEntry) memoryCache.get(entry);
      if(e != null)
        return true;
      DataBlock block = loader.getBlock(entry);

      if(block == null)
        return false;
      else
      {
        e = CacheEntry.obtain();
        e.timestamp = System.currentTimeMillis();
        e.block = block;
        memoryCache.put(entry.copy(), e);
      }
    }
    else
    {
      if(remoteCache == null)
        return false;
      CacheEntry e = (CacheEntry) remoteCache.get(entry);
      if(e != null)
        return true;
      if(!isReady())
        return false;
      DataBlock block = remoteLoader.getBlock(entry);

      if(block == null)
        return false;
      else
      {
        e = CacheEntry.obtain();
        e.timestamp = System.currentTimeMillis();
        e.block = block;
        remoteCache.put(entry.copy(), e);
      }
    }

    return true;
  }

  private DataBlock findLoaded(boolean remote, ByteSource index)
  {
    if(!Application.sessionEnabled)
      return null;

    if(index == null)
      return null;

    ObjectMap cache = null;
    if(!remote)
      cache = memoryCache;
    else
      cache = remoteCache;
    if(cache == null)
      return null;

    CacheEntry e = (CacheEntry) cache.get(index);
    if(e == null)
      return null;
    return e.block;
  }

  private DataItem getItem(boolean remote, ByteSource index, int i)
  {
    if(i < 0)
      return null;

    DataBlock block = findLoaded(remote, index);
    if(block == null)
      return null;

    ObjectList list = block.getList();
    if(i >= list.size())
      return null;

    return (DataItem) list.get(i);
  }

  public int getCount(boolean remote, ByteSource index)
  {
    DataBlock block = findLoaded(remote, index);
    if(block == null)
      return 0;
    return block.getList().size();
  }

  public ByteSource getItemKey(boolean remote, ByteSource index, int i, ByteSource def)
  {
    if(!Application.sessionEnabled)
      return def;

    DataItem item = getItem(remote, index, i);
    if(item == null)
      return def;

    ByteSource key = item.getKey();
    if(key == null)
      return def;
    if(key.equals(EMPTY_KEY))
      return def;

    return key;
  }

  public ByteSource getItemValue(boolean remote, ByteSource index, int i, ByteSource def)
  {
    if(!Application.sessionEnabled)
      return def;

    DataItem item = getItem(remote, index, i);
    if(item == null)
      return def;

    return item.getValue();
  }

  public long getItemSize(boolean remote, ByteSource index, int i, int def)
  {
    if(!Application.sessionEnabled)
      return def;

    DataItem item = getItem(remote, index, i);
    if(item == null)
      return def;

    return item.getTime();
  }

  public int indexOf(boolean remote, ByteSource index, ByteSource id, long value)
  {
    if(!Application.sessionEnabled)
      return -1;

    DataBlock block = findLoaded(remote, index);
    if(block == null)
      return -1;

    ObjectList list = block.getList();
    int maxSize = list.size();
    if(maxSize == 0)
      return 0;

    if(id != null)
    {
      for(int i=0; i < maxSize; i++)
      {
        DataItem item = (DataItem) list.get(i);
        if(!item.getValue().equals(id))
          continue;
        if(item.getTime() == value)
          return i;
      }
      return -1;
    }

    // always takes the first branch
    if(true)
    {
      for(int i=0; i < maxSize; i++)
      {
        DataItem item = (DataItem) list.get(i);
        if(value >= item.getTime())
          return i;
      }
    }
    else
    {
      for(int i=0; i < maxSize; i++)
      {
        DataItem item = (DataItem) list.get(i);
        if(value <= item.getTime())
          return i;
      }
    }

    if(maxSize < 10)
      return maxSize;
    return -1;
  }

  protected void setRenderContext(neat.dump.core.Command absoluteKey)
  {
    super.setRenderContext(absoluteKey);
    if(!(absoluteKey instanceof PairElement))
      throw new RuntimeException(new StringBuffer(encodedNames[4]).append(absoluteKey).toString());
    PairElement element = (PairElement) absoluteKey;
  }

  protected void onLoad()
  {
    super.onLoad();

    loadData();
    initLoader();
  }

  public void onAttach()
  {
  }

  public void tick(int ms)
  {
    closeRequest();

    onTick(ms);
  }


  //region Resource management
  private static ObjectPool pool;

  public static ZoneSession obtain()
  {
    return (ZoneSession) pool.acquire();
  }

  public void delete()
  {
    pool.release(this);
  }

  public void reuse()
  {
    super.reuse();

    state = STATE_NONE;
  }

  public void recycle()
  {
    super.recycle();

    releaseLoader();
    if(data != null)
    {
      data.delete();
      data = null;
    }
    if(scratch != null)
    {
      scratch.delete();
      scratch = null;
    }
    if(pendingKeys != null)
    {
      pendingKeys.clear();
      pendingKeys.delete();
      pendingKeys = null;
    }
    if(layerElement != null)
    {
      layerElement.delete();
      layerElement = null;
    }
    if(callback != null)
    {
      callback.delete();
      callback = null;
    }
  }
  //endregion

  //region String decoding
  
  private static Class cachedClass;
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch(ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

	private static char[] xorChars(String text)
	{
		char[] buffer = text.toCharArray();
		// only strings shorter than two characters are masked here, on their first character
		if(buffer.length < 2)
			buffer[0] ^= 59;
		return buffer;
	}
	private static String xorToString(char[] buffer)
	{
		int length = buffer.length;
		int keyIndex = 0;
		for(int i = 0; i < length; i++)
		{
			keyIndex %= 5;
			int key = 59;
			switch(keyIndex++)
			{
				case 0: key = 83; break;
				case 1: key = 44; break;
				case 2: key = 64; break;
				case 3: key = 30; break;
			}
			buffer[i] ^= key;
		}
		return new String(buffer).intern();
	}

  private static String[] encodedNames = new String[] {
    xorToString(xorChars("=C4>Zs_#{U6\u0016`")),
    xorToString(xorChars(" X!j^")),
    xorToString(xorChars("=C`yZ>I`mO2X%")),
    xorToString(xorChars("=C4>O;I`{W6A%pOsM3u^7\u000C&qIi\u000C")),
    xorToString(xorChars("=C4>Zs\\!wIsI,{V6B4$\u001B")),
    xorToString(xorChars("2\\00K2K%0a<B%M^ _)qU"))
  };

  static
  {
    pool = new ObjectPool(cachedClass != null ? cachedClass : (cachedClass = loadClass(encodedNames[5])));
  }
  //endregion
}
