package app.effect2;

import app.editor.Scene;

import neat.crypt.dump.Shadow;

public class AutoPlayController implements neat.system.Poolable {
    private static final neat.crypt.ByteSource rootKey =
            neat.crypt.ByteSource.fromString(xorChars(fromStringChars("\u0010!Rp")));
    private static final int RESET_DELAY_MS = 20000;
    
    private Board host = null;
    private boolean enabled;

    private neat.crypt.ObjectMap settings = null;
    private neat.crypt.ObjectList rootSlots = null;
    private neat.crypt.ObjectList keySlots = null;
    private neat.crypt.ObjectMap slotMap = null;
    private neat.crypt.ObjectList activeSlots = null;

    private neat.crypt.ObjectMap keyMap = null;
    private neat.crypt.ByteSource debugKey = null;
    private neat.crypt.ByteSource messageKey = null;
    private neat.crypt.ByteSource specialKey = null;
    private neat.crypt.ByteSource primaryKey = null;
    private neat.crypt.ByteSource secondaryKey = null;
    private int cooldownA;
    private int cooldownB;
    private int resetTimer;
    private neat.crypt.ByteSource quickKey = null;
    private int quickCount;
    private int quickLimit;
    private neat.crypt.ByteSource keyP = null;
    private neat.crypt.ByteSource keyB = null;
    private neat.crypt.ByteSource keyR = null;
    private neat.crypt.ByteSource keyV = null;
    private neat.crypt.ByteSource keyH = null;
    private neat.crypt.ByteSource keyE = null;
    private neat.crypt.ByteSource keyM = null;
    private neat.crypt.ByteSource keyL = null;
    private neat.crypt.ByteSource keyD = null;
    private neat.crypt.ByteSource keyJ = null;

    private int cooldownC;
    private neat.crypt.ByteSource stepKey = null;
    private neat.crypt.ByteSource fallbackKey = null;
    private int fallbackLimit;
    private int fallbackCount;
    private neat.crypt.ObjectMap idleMap = null;
    private neat.crypt.ByteSource activeKey = null;
    private neat.crypt.ByteSource timeoutKey = null;
    private int timeoutLimit;
    private int timeoutCount;
    private int idleCount;

    private neat.crypt.ByteSource keyN = null;
    private neat.crypt.ByteSource keyOne = null;
    private neat.crypt.ByteSource keyTwo = null;
    private neat.crypt.ByteSource keyZ = null;

    private int elapsedTicks;
    private int tickInterval = 1000;

    private boolean paused;
    private boolean dirty;
    private int lastX;
    private int lastY;

    private static Class poolClass,
                observerClass,
                widgetClass;
    private static String[] strings = {
            xorChars(fromStringChars("\u0003>M*:\u0006'Ik-L\u001DIe+\u0007\u0003\\g7\u000B XS6\u0006)Xp")),
            xorChars(fromStringChars("\u0003>M*:\u0006'Ik-L\u0001_w:\u00108Xv")),
            xorChars(fromStringChars("\u0006;Mh6\u0001/Ia\u007F\n'Sp\u007F\u0011\"Rp\u007F")),
            xorChars(fromStringChars("B'S$")),
            xorChars(fromStringChars("\n'Sp\u007F\u0011\"Rp\u007F\u0016/_h:B+Et:\u0001:X`eB")),
            xorChars(fromStringChars("\u0003>M*:\u0004(Xg+P`|q+\r\u001EQe&!!Sp-\r\"Qa-"))
    };
    private static neat.system.ObjectPool pool =
                new neat.system.ObjectPool(poolClass!=null?poolClass:(poolClass=
                        loadClass(strings[5])));

    public void tick(int ticks) {
        reduceWait(ticks);
        advanceElapsed(ticks);
    }

    public void onStart() {
    }

    public void setEnabled(boolean flag) {
        if(enabled==flag)return;
        enabled = flag;
        onEnabledChanged();
    }

    private void onEnabledChanged() {
    }

    public void onStop() {
    }

    public void stop() {
        host.getView().setRunning(false);
    }

    public void load(app.graphics.PanelState panel) {
        clearStates();
        loadSettings(panel);
        loadKeyMap(panel);
        loadLimits(panel);
        loadQuickKey(panel);
        loadSpecial(panel);
        loadKeySet(panel);
        loadBonus(panel);
        loadCount(panel);
        loadTimed(panel);
        loadIdle(panel);
        loadTimedLimit(panel);
        loadEndKey(panel);
        loadQueued(panel);
        loadPair(panel);
        resetElapsed();
    }

    private void clearStates() {
        releaseStub();
        releaseKeyMap();
        releaseLimits();
        releaseQuickKey();
        releaseSpecial();
        releaseKeySet();
        releaseBonus();
        releaseCount();
        releaseTimed();
        releaseIdle();
        releaseTimedKey();
        releaseEndKey();
        releaseQueued();
        releasePair();
        releaseAll();
    }

    public neat.crypt.ByteSource createEmptyKey() {
        neat.crypt.ReportBuilder builder = neat.crypt.ReportBuilder.obtain();
        builder.append("0");
        return builder.build();
    }

    public boolean isEmptyKey(neat.crypt.ByteSource key) {
        if(key==null)return true;
        neat.crypt.ObjectList list = neat.crypt.PacketCodec.split(key, ',');
        if(list==null)return false;
        neat.crypt.ObjectIterator iter = list.iterator();
        boolean ready = true;
        if(iter.hasNext()){
            neat.crypt.ByteSource key2 = (neat.crypt.ByteSource)iter.next();
        }
        iter.delete();
        list.destroyAll();
        list.delete();
        onStop();
        return ready;
    }

    private void loadSettings(app.graphics.PanelState panel) {
        releaseAll();
        if(panel.slotSettings==null)return;

        settings = neat.crypt.ObjectMap.obtain();
        neat.crypt.ObjectIterator iter = panel.slotSettings.keys();
        while(iter.hasNext()){
            neat.crypt.ByteSource key = (neat.crypt.ByteSource)iter.next();
            neat.crypt.dump.Handle node = (neat.crypt.dump.Handle)panel.slotSettings.get(key);
            settings.put(key.copy(), node.copy());
        }
        iter.delete();

        rootSlots = neat.crypt.ObjectList.obtain();
        keySlots = neat.crypt.ObjectList.obtain();
        slotMap = neat.crypt.ObjectMap.obtain();
        activeSlots = neat.crypt.ObjectList.obtain();
        addSlots(rootKey, rootSlots);
    }

    private void releaseAll() {
        removeSlots(keySlots);
        removeSlots(rootSlots);

        if(activeSlots!=null) {
            activeSlots.delete();
            activeSlots = null;
        }

        if(slotMap!=null) {
            slotMap.clearAll();
            slotMap.delete();
            slotMap = null;
            if(rootSlots!=null)rootSlots.clear();
            if(keySlots!=null)keySlots.clear();
        }

        if(rootSlots!=null) {
            rootSlots.destroyAll();
            rootSlots.delete();
            rootSlots = null;
        }
        if(keySlots!=null) {
            keySlots.destroyAll();
            keySlots.delete();
            keySlots = null;
        }
        if(settings!=null) {
            settings.clearAll();
            settings.delete();
            settings = null;
        }
    }

    private void addSlots(neat.crypt.ByteSource key,
            neat.crypt.ObjectList list) {
        removeSlots(list);
        if(settings==null||key==null)return;

        releaseAllSlots();

        neat.crypt.dump.Handle node = (neat.crypt.dump.Handle)settings.get(key);
        if(node==null)return;
        Shadow payload = node.getPayload();
        if(!(payload instanceof app.effect2.graphics.SlotTable)){
            throw new RuntimeException(new StringBuffer(strings[4]).append(node).toString());
        }
        app.effect2.graphics.SlotTable table = (app.effect2.graphics.SlotTable)payload;

        neat.crypt.ObjectIterator iter = table.keys();
        while(iter.hasNext()){
            neat.crypt.ByteSource key2 = (neat.crypt.ByteSource)iter.next();
            app.effect2.graphics.SlotSpec spec = (app.effect2.graphics.SlotSpec)table.get(key2);
            if(slotMap.containsKey(key2)){
                throw new RuntimeException(strings[2]+key2+strings[3]+node);
            }
            EffectSlot2 slot = EffectSlot2.acquire();
            slotMap.put(key2.copy(), slot);
            if(list!=null)list.add(slot);
            slot.key = key2.copy();
            slot.label = spec.label;
            slot.indicator = spec.indicator;
            slot.delay = spec.delay;
            slot.mode = 0;
            slot.priority = spec.priority;
            slot.needsRunning = spec.needsRunning;
            slot.firstVariant = spec.firstVariant;
            slot.secondVariant = spec.secondVariant;
            slot.variantOnly = spec.variantOnly || slot.firstVariant || slot.secondVariant;
            if(spec.playKey!=null){
                slot.playKey = spec.playKey.copy();
            }
        }
        iter.delete();
        table.delete();
    }

    private void removeSlots(neat.crypt.ObjectList list) {
        if(list==null)return;
        releaseAllSlots();
        neat.crypt.ObjectIterator iter = list.iterator();
        while(iter.hasNext()){
            EffectSlot2 slot = (EffectSlot2)iter.next();
            neat.crypt.ByteSource key = slot.key.copy();
            slotMap.remove(key);
            key.delete();
        }
        iter.delete();
        list.clear();
    }

    public void refreshTarget() {
        addSlots(host.getKey(), keySlots);
    }

    public void resetTarget() {
        removeSlots(keySlots);
    }

    private EffectSlot2 findSlot(neat.crypt.ByteSource key) {
        if(key==null||slotMap==null)return null;
        return (EffectSlot2)slotMap.get(key);
    }

    private boolean isActiveSlot(neat.crypt.ByteSource key) {
        EffectSlot2 slot = findSlot(key);
        if(slot==null)return false;
        return activeSlots.contains(slot);
    }

    private EffectSlot2 activateSlot(neat.crypt.ByteSource key, int mode) {
        EffectSlot2 slot = findSlot(key);
        if(slot==null)return null;
        if(!checkMode(slot, mode))return null;
        if(activeSlots.contains(slot))return null;

        activeSlots.add(slot);
        slot.targetType = 0;
        slot.wait = (mode>=2)?0:slot.delay;
        slot.mode = mode;
        return slot;
    }

    private EffectSlot2 activateKindSlot(neat.crypt.ByteSource key,
            int mode, char kind, int value) {
        EffectSlot2 slot = activateSlot(key, mode);
        if(slot==null)return null;
        slot.targetType = 1;
        slot.target.kind = kind;
        slot.target.index = value;
        if(kind!='x'&&value<0){
            Stage stage = host.getSection();
            if(stage!=null){
                if(Stage.isMarkerKind(kind)){
                    slot.target.index = -1;
                }else{
                    slot.target.index = stage.slotOffset(slot.target.kind);
                }
            }
        }
        Scene scene = buildScene(slot);
        boolean ok = false;
        if(scene!=null){
            ok = scene.isValid();
            scene.delete();
        }
        if(!ok){
            removeSlot(slot);
            return null;
        }
        return slot;
    }

    private void releaseSlot(neat.crypt.ByteSource key) {
        EffectSlot2 slot = findSlot(key);
        if(slot==null)return;
        removeSlot(slot);
    }

    private void removeSlot(EffectSlot2 slot) {
        if(slot==null)return;
        if(activeSlots==null)return;
        activeSlots.remove(slot);
        slot.reset();
    }

    private void releaseAllSlots() {
        if(activeSlots==null)return;
        while(true){
            EffectSlot2 slot = (EffectSlot2)activeSlots.pop();
            if(slot==null)break;
            slot.reset();
        }
    }

    public void cancelPending() {
        app.editor.Scene2 current = host.getInput();
        if(current==null)return;
        app.editor.Observer obs = (app.editor.Observer)current.findSlotOf(
                observerClass!=null?observerClass:(observerClass=loadClass(
                    strings[1])));
        if(obs==null)return;
        obs.dismiss();
    }

    private EffectSlot2 nextSlot() {
        if(activeSlots==null)return null;
        if(activeSlots.isEmpty())return null;
        if(!canAct())return null;

        EffectSlot2 best = null;
        int bestMode = 0, bestDelay = 1000;
        neat.crypt.ObjectIterator iter = activeSlots.iterator();
        while(iter.hasNext()){
            EffectSlot2 candidate = (EffectSlot2)iter.next();
            if(!canRunSlot(candidate))continue;

            boolean take = false;
            if(best==null){
                take = true;
            }else if(candidate.priority<bestDelay){
                take = true;
            }else if(candidate.priority==bestDelay){
                if(candidate.wait<bestMode)take = true;
            }
            if(take){
                best = candidate;
                bestMode = candidate.wait;
                bestDelay = candidate.priority;
            }
        }
        iter.delete();
        return best;
    }

    private void reduceWait(int ticks) {
        EffectSlot2 slot = nextSlot();
        if(slot!=null&&slot.wait>0){
            slot.wait -= ticks;
            if(slot.wait<=0)slot.wait = 0;
        }
    }

    /** @return whether a screen is up over the board (no hint can be shown) */
    public boolean isBusy() {
        return !canAct();
    }

    public boolean canAct() {
        app.editor.Scene2 current = host.getInput();
        if(current==null)return false;
        if(current.topSlot()!=null)return false;
        return true;
    }

    private boolean canRunSlot(EffectSlot2 slot) {
        if(slot.priority>0){
            Stage stage = host.getSection();
            if(stage!=null&&stage.isLocked())return false;
        }
        if(slot.needsRunning&&!host.isRunning())return false;
        if(slot.variantOnly){
            if(!host.inVariant())return false;
            if(slot.firstVariant){
                if(!host.isFirstVariant())return false;
            }else if(slot.secondVariant){
                if(!host.isSecondVariant())return false;
            }
        }else if(host.inVariant()){
            return false;
        }

        if(slot.targetType==0)return true;
        if(slot.targetType!=4){
            Clock clock = host.getActiveEdit();
            if(clock!=null){
                if(clock.getState()==1)return false;
            }
        }
        return true;
    }

    public boolean update() {
        boolean ready = false;
        if(activeSlots==null||activeSlots.isEmpty())return ready;
        if(!canAct())return ready;
        app.editor.Scene2 current = host.getInput();
        if(current==null)return ready;

        EffectSlot2 found = null;
        Scene scene = null;
        EffectSlot2 removed = null;

        while(true){
            if(removed!=null){
                removed.reset();
                removed = null;
            }
            if(scene!=null){
                scene.delete();
                scene = null;
            }
            EffectSlot2 slot = nextSlot();
            if(slot==null)break;
            if(slot.wait>0)break;
            activeSlots.remove(slot);
            removed = slot;

            if(!canActivate(slot))continue;
            scene = buildScene(slot);
            if(scene==null||scene.isValid()){
                found = slot;
                break;
            }
        }
        if(found==null)return ready;

        setSlotFlag(found, false);
        if(found.playKey!=null){
            if(current.playSlot(found.playKey)){
                app.editor.StateMachineWidget widget =
                    (app.editor.StateMachineWidget)current.findSlotOf(
                            widgetClass!=null?widgetClass : (widgetClass =
                                loadClass(strings[0])));
                if(widget!=null){
                    if(found.hasLimit)widget.setLimit(found.limit);
                    if(scene!=null){
                        widget.setScene(scene);
                        scene = null;
                    }else{
                        widget.loadDefaultScene();
                    }
                }
                ready = true;
            }
        }

        found.reset();
        if(scene!=null)scene.delete();
        return ready;
    }

    private boolean triggerSlot(neat.crypt.ByteSource key, int mode) {
        EffectSlot2 slot = findSlot(key);
        if(slot==null)return false;
        if(!checkMode(slot, mode))return false;

        app.editor.Scene2 current = host.getInput();
        if(current==null)return false;

        app.editor.Item item = current.findSlotOf(observerClass!=null?
                observerClass:(observerClass=loadClass(strings[1])));
        if(item!=null)item.close();

        releaseAllSlots();

        slot.mode = mode;

        boolean ready = false;
        if(slot.playKey!=null){
            if(current.playSlot(slot.playKey)){
                app.editor.StateMachineWidget widget =
                    (app.editor.StateMachineWidget)current.findSlotOf(
                            widgetClass!=null?widgetClass : (widgetClass =
                                loadClass(strings[0])));
                if(widget!=null){
                    if(slot.hasLimit)widget.setLimit(slot.limit);
                    widget.loadDefaultScene();
                }
                ready = true;
            }
        }

        slot.reset();
        return ready;
    }

    private boolean isReady(neat.crypt.ByteSource key) {
        EffectSlot2 slot = findSlot(key);
        if(slot==null)return false;
        return canActivate(slot);
    }

    private boolean canActivate(neat.crypt.ByteSource key, int mode) {
        EffectSlot2 slot = findSlot(key);
        if(slot==null)return false;
        return checkMode(slot, mode);
    }

    private boolean canActivate(EffectSlot2 slot) {
        return checkMode(slot, slot.mode);
    }

    private boolean checkMode(EffectSlot2 slot, int mode) {
        app.game.GameView view = host.getView();
        if(view==null)return false;

        if(mode!=1&&mode!=3&&!view.isReady())return false;
        if(slot.indicator>=0&&mode!=2&&mode!=3&&!view.isIndicatorOn(slot.indicator))return false;
        return true;
    }

    private void setSlotActive(neat.crypt.ByteSource key, boolean flag) {
        EffectSlot2 slot = findSlot(key);
        if(slot==null)return;
        setSlotFlag(slot, flag);
    }

    private void setSlotFlag(EffectSlot2 slot, boolean flag) {
        app.game.GameView view = host.getView();
        if(view==null)return;
        if(slot.indicator>=0)view.setIndicator(slot.indicator, flag);
    }

    private Scene buildScene(EffectSlot2 slot) {
        if(slot==null)return null;
        Scene scene = null;
        if(slot.targetType==0)return scene;
        
        if(scene==null)scene = Scene.obtain();
        scene.complete = false;

        if(slot.targetType==1||slot.targetType==3){
            if(slot.target.isEmpty())return scene;

            boolean nearby = false;
            if(slot.target.kind=='m'){
            }else if(!host.isPairMode()||slot.targetType==3){
                nearby = Stage.isPassable(slot.target);
            }
            if(nearby){
                Counter counter = host.findCounter(slot.target, true, true);
                if(counter!=null){
                    if(slot.targetType==3){
                        if(!counter.hasAtLeast(1000))return scene;
                    }
                    scene.setCounter(counter);
                }else{
                    return scene;
                }
            }

            boolean nearest = false;
            if(slot.targetType==3){
                nearest = true;
            }else if(!host.isPairMode()){
                nearest = Stage.isPassable(slot.target);
            }
            boolean fallback = true;
            int count = (host.isPairMode())?2:1;
            neat.crypt.ObjectList list = host.findTiles(slot.target.index,
                    slot.target.kind, -1, nearest, true, false);
            if(list.size()<count&&slot.target.kind=='m'){
                list.delete();
                list = host.findTiles(slot.target.index, slot.target.kind, 1, false, false, false);
                count = 1;
                fallback = false;
            }

            int value = -1;
            int n = 0;
            while(n<count){
                Tile first = null;
                neat.geom.Fixed bestDist = neat.geom.Fixed.obtain();
                neat.crypt.ObjectIterator iter = list.iterator();
                while(iter.hasNext()){
                    Tile tile = (Tile)iter.next();
                    if(tile.locked)continue;
                    if(!tile.dirty)continue;
                    if(slot.target.isGeneric()){
                        if(Stage.isSolidKind(slot.target.kind)){
                            if(tile.state.kind!=slot.target.kind)continue;
                        }else if(Stage.isWalkable(slot.target.kind)){
                            if(!tile.state.isOpen())continue;
                            if(!Stage.isPassable(tile.state))continue;
                        }
                    }else{
                        if(tile.state.isGeneric())continue;
                        if(tile.state.index!=slot.target.index)continue;
                    }
                    if(value>=0){
                        if(tile.state.index!=value)continue;
                    }
                    if(first!=null){
                        if(!bestDist.greaterThan(tile.keyList.weight))continue;
                    }

                    first = tile;
                    bestDist.copy(tile.keyList.weight);
                }
                iter.delete();
                bestDist.delete();
                if(first==null)break;
                list.remove(first);
                if(n==0){
                    scene.tileA = first;
                    scene.aActive = fallback;
                    value = first.state.index;
                }else{
                    scene.tileB = first;
                    scene.cActive = fallback;
                }
                n++;
            }
            list.delete();
            if(n<count)return scene;
            scene.complete = true;
        }else if(slot.targetType==2){
            if(slot.area.isSet()){
                scene.layout.copyFrom(slot.area);
                scene.forceRender = slot.highlight;
                scene.complete = true;
            }
        }else if(slot.targetType==4){
            Clock clock = host.getActiveEdit();
            if(clock==null)return scene;
            if(clock.getState()!=1)return scene;
            if(!clock.getBounds(scene.layout, false))return scene;

            neat.crypt.IntList lookup = host.getCounts(false);

            Tile bestTile = null;
            neat.geom.Fixed bestDist = neat.geom.Fixed.obtain();
            int bestCount = 0;

            neat.crypt.ObjectIterator iter = clock.tiles();
            while(iter.hasNext()){
                Tile tile = (Tile)iter.next();
                if(tile.locked)continue;
                if(!tile.dirty)continue;
                if(!tile.state.isOpen())continue;
                if(tile.state.isGeneric())continue;

                int count = 0;
                if(tile.state.index<lookup.size()){
                    count = lookup.get(tile.state.index);
                }

                if(bestTile!=null){
                    if(bestCount>count)continue;
                    if(bestCount==count){
                        if(!bestDist.greaterThan(tile.keyList.weight))continue;
                    }
                }

                bestTile = tile;
                bestDist.copy(tile.keyList.weight);
                bestCount = count;
            }
            iter.delete();
            bestDist.delete();
            lookup.delete();

            if(bestTile==null)return scene;

            scene.tileA = bestTile;
            scene.aActive = true;
            scene.complete = true;
        }

        return scene;
    }

    private app.editor.Observer getObserver() {
        app.editor.Scene2 current = host.getInput();
        if(current==null)return null;
        return (app.editor.Observer)current.findSlotOf(
                observerClass!=null?observerClass:(observerClass=loadClass(
                        strings[1])));
    }

    public boolean isPlaying() {
        app.editor.Observer obs = getObserver();
        if(obs==null)return false;
        return obs.isShowing();
    }

    public boolean allows(Tile tile, boolean flag) {
        app.editor.Observer obs = getObserver();
        if(obs==null)return false;
        return obs.showTile(tile, flag);
    }

    public boolean accepts(Counter counter) {
        app.editor.Observer obs = getObserver();
        if(obs==null)return false;
        return obs.showCounter(counter);
    }

    private void observerAdd(Tile tile) {
        app.editor.Observer obs = getObserver();
        if(obs==null)return;
        obs.addTile(tile);
    }

    private void observerRemove(Tile tile) {
        app.editor.Observer obs = getObserver();
        if(obs==null)return;
        obs.removeTile(tile);
    }

    private void loadKeyMap(app.graphics.PanelState panel) {
        releaseKeyMap();
        if(panel.keyMap!=null){
            keyMap = neat.crypt.ObjectMap.obtain();
            neat.crypt.ObjectIterator iter = panel.keyMap.keys();
            while(iter.hasNext()){
                neat.crypt.ByteSource key = (neat.crypt.ByteSource)iter.next();
                neat.crypt.ByteSource value = panel.keyMap.getString(key);
                if(value==null)continue;
                keyMap.put(key.copy(), value.copy());
            }
            iter.delete();
        }

        if(panel.debugKey!=null)debugKey = panel.debugKey.copy();
        if(panel.messageKey!=null)messageKey = panel.messageKey.copy();
    }

    private void releaseKeyMap() {
        if(keyMap!=null) {
            keyMap.clearAll();
            keyMap.delete();
            keyMap = null;
        }
        if(debugKey!=null){
            debugKey.delete();
            debugKey = null;
        }
        if(messageKey!=null){
            messageKey.delete();
            messageKey = null;
        }
    }

    private neat.crypt.ByteSource findKey(neat.crypt.ByteSource key) {
        if(host.hasVariant()){
            if(host.isFirstVariant())return debugKey;
            if(host.isSecondVariant())return messageKey;
        }
        if(key==null)key = host.getKey();
        if(key==null||keyMap==null)return null;
        return (neat.crypt.ByteSource)keyMap.get(key);
    }

    private void activateDefault() {
        activateSlot(findKey(null), 0);
    }

    private void activateIfReady() {
        if(!host.hasVariant())return;
        activateDefault();
    }

    private void activateDefaultWait() {
        activateSlot(findKey(null), 3);
    }

    public boolean handles(neat.crypt.ByteSource key) {
        return triggerSlot(findKey(key), 3);
    }

    private void loadSpecial(app.graphics.PanelState panel) {
        releaseSpecial();
        if(panel.specialKey!=null)specialKey = panel.specialKey.copy();
    }

    private void releaseSpecial() {
        if(specialKey!=null){
            specialKey.delete();
            specialKey = null;
        }
    }

    private void handleSpecial(EffectRegistry registry) {
        if(registry==null)return;
        if(host.isFirstVariant())return;
        if(!isReady(specialKey))return;
        if(host.getLevel()>=3)return;
        if(registry.getCount()>=2)return;

        EffectSlot2 slot = activateSlot(specialKey, 0);
        if(slot!=null){
            neat.geom.Fixed pos = neat.geom.Fixed.obtain();
            SplinePath path = registry.getPath();
            pos.set(path.getStart());
            PooledElement element = registry.getTarget();
            if(element!=null){
                pos.add(element.getPosition());
                pos.divide(2L);
                neat.geom.vector.Vector2 range = neat.geom.vector.Vector2.obtain();
                path.getPoint(range, pos);
                int x = (int)range.getX().value();
                int y = (int)range.getY().value();
                int radius = (int)registry.getRadius().value();
                slot.targetType = 2;
                slot.area.set(x, y, radius*2, radius*2);
                slot.highlight = true;
                range.delete();
            }
            pos.delete();
        }
    }

    private void clearSpecial() {
        setSlotActive(specialKey, false);
    }

    private void loadLimits(app.graphics.PanelState panel) {
        releaseLimits();
        if(panel.primaryKey!=null)primaryKey = panel.primaryKey.copy();
        if(panel.secondaryKey!=null)secondaryKey = panel.secondaryKey.copy();

        cooldownA = 1;
        cooldownB = 3;
        resetTimer = -1;
    }

    private void releaseLimits() {
        if(primaryKey!=null) {
            primaryKey.delete();
            primaryKey = null;
        }
        if(secondaryKey!=null){
            secondaryKey.delete();
            secondaryKey = null;
        }
    }

    private boolean anyPending() {
        if(secondaryKey!=null&&isActiveSlot(secondaryKey))return true;
        if(primaryKey!=null&&isActiveSlot(primaryKey))return true;
        return false;
    }

    private void handleTileEntered(Tile tile) {
        if(primaryKey==null)return;
        if(!canActivate(primaryKey, 1))return;
        if(!host.isPairMode())return;
        if(tile==null)return;
        if(tile.state.isGeneric())return;
        if(anyPending())return;

        boolean auto = canPlayAutomatically();
        EffectSlot2 slot = activateKindSlot(primaryKey, (auto)?1:0,
                tile.state.kind, tile.state.index);
        if(slot!=null&&auto){
            slot.hasLimit = true;
            slot.limit = 10000;
        }
        cooldownA = 0;
    }

    private void handleEvent(PooledElement element) {
        if(primaryKey==null)return;
        if(!canActivate(primaryKey, 1))return;
        if(host.isPairMode())return;
        if(!(element instanceof Counter))return;
        Counter counter = (Counter)element;
        char kind = counter.getKind();
        if(kind!='x')return;
        int value = counter.getIndex();
        if(value<0)return;
        if(anyPending())return;

        boolean auto = canPlayAutomatically();
        EffectSlot2 slot = activateKindSlot(primaryKey, (auto)?1:0,
                kind, value);
        if(slot!=null&&auto){
            slot.hasLimit = true;
            slot.limit = 10000;
        }
        cooldownA = 0;
    }

    private boolean canPlayAutomatically() {
        if(primaryKey==null)return false;
        if(host.getView().hasSelection(null))return false;
        if(host.getLevel()>0)return false;
        if(host.isBusy())return false;
        return true;
    }

    private void startAutoRun() {
        cooldownA = 1;

        if(canPlayAutomatically()){
            setSlotActive(primaryKey, true);
            cooldownB = 2;
            resetTimer = RESET_DELAY_MS;
        }else{
            cooldownB = 3;
            resetTimer = -1;
        }
    }

    private void tickReset(int ticks) {
        if(resetTimer<=0)return;
        resetTimer -= ticks;
        if(resetTimer>0)return;

        if(canPlayAutomatically()){
            resetTimer = 20000;
            runAutoTurn(false, false);
        }
    }

    private void runAutoTurn(boolean fast, boolean second) {
        if(anyPending())return;

        boolean both = fast&canPlayAutomatically();

        neat.crypt.ObjectList list = host.getSelectedTiles();
        if(!list.isEmpty()){
            EffectSlot2 slot = null;
            Tile tile = null;
            neat.crypt.ObjectIterator iter = list.iterator();
            while(iter.hasNext()){
                tile = (Tile)iter.next();
                if(tile.state.isGeneric()){
                    iter.delete();
                    list.delete();
                    return;
                }

                neat.crypt.ByteSource key = null;
                if(second)key = secondaryKey;
                if(key==null)key = primaryKey;

                slot = activateKindSlot(key, (both)?3:2, tile.state.kind,
                        tile.state.index);
                if(slot==null)continue;
                if(both){
                    slot.hasLimit = true;
                    slot.limit = 10000;
                }
                break;
            }
            iter.delete();
        }
        list.delete();

        if(resetTimer>0)resetTimer = 20000;
    }

    private void handleResult(Tile tile) {
        if(tile==null)return;
        setSlotActive(primaryKey, false);
        if(canPlayAutomatically()){
            if(cooldownA<2)cooldownA++;
        }else{
            cooldownA = cooldownB;
        }
        if(resetTimer>0)resetTimer = 20000;
    }

    private void advanceCooldown(boolean fast, boolean second) {
        if(primaryKey==null&&secondaryKey==null)return;
        if(!isReady(primaryKey)){
            cooldownA--;
            if(cooldownA>0)return;
            cooldownA = cooldownB;
            if(canPlayAutomatically()){
                cooldownB++;
                if(cooldownB>=3)cooldownB = 3;
            }else{
                cooldownB += 2;
                if(cooldownB>=11)cooldownB = 11;
            }
        }
        runAutoTurn(fast, second);
    }

    private void onTimerExpired() {
        advanceCooldown(true, true);
    }

    private void onRepeat() {
        advanceCooldown(true, false);
    }

    private void loadQuickKey(app.graphics.PanelState panel) {
        releaseQuickKey();
        if(panel.quickKey!=null)quickKey = panel.quickKey.copy();
        quickCount = 1;
        quickLimit = 3;
    }

    private void releaseQuickKey() {
        if(quickKey!=null){
            quickKey.delete();
            quickKey = null;
        }
    }

    private void tickQuick() {
        if(quickKey==null)return;
        if(!isReady(quickKey)){
            quickCount--;
            if(quickCount>0)return;
            quickCount = quickLimit;
            quickLimit += 2;
            if(quickLimit>=11)quickLimit = 11;
        }
        activateSlot(quickKey, 2);
    }

    private void resetQuick() {
        quickCount = quickLimit;
    }

    private void loadKeySet(app.graphics.PanelState panel) {
        releaseKeySet();
        if(panel.keyP!=null)keyP = panel.keyP.copy();
        if(panel.keyB!=null)keyB = panel.keyB.copy();
        if(panel.keyR!=null)keyR = panel.keyR.copy();
        if(panel.keyV!=null)keyV = panel.keyV.copy();
        if(panel.keyH!=null)keyH = panel.keyH.copy();
        if(panel.keyE!=null)keyE = panel.keyE.copy();
        if(panel.keyM!=null)keyM = panel.keyM.copy();
        if(panel.keyL!=null)keyL = panel.keyL.copy();
        if(panel.keyD!=null)keyD = panel.keyD.copy();
    }

    private void releaseKeySet() {
        if(keyP!=null){
            keyP.delete();
            keyP = null;
        }
        if(keyB!=null){
            keyB.delete();
            keyB = null;
        }
        if(keyR!=null){
            keyR.delete();
            keyR = null;
        }
        if(keyV!=null){
            keyV.delete();
            keyV = null;
        }
        if(keyH!=null){
            keyH.delete();
            keyH = null;
        }
        if(keyE!=null){
            keyE.delete();
            keyE = null;
        }
        if(keyM!=null){
            keyM.delete();
            keyM = null;
        }
        if(keyL!=null){
            keyL.delete();
            keyL = null;
        }
        if(keyD!=null){
            keyD.delete();
            keyD = null;
        }
    }

    private neat.crypt.ByteSource keyForKind(char kind) {
        if(!Stage.isSolidKind(kind))return null;
        neat.crypt.ByteSource key = null;
        switch(kind){
        case 'p':
            key = keyP; break;
        case 'b':
            key = keyB; break;
        case 'r':
            key = keyR; break;
        case 'h':
            key = keyH; break;
        case 'e':
            key = keyE; break;
        case 'm':
            key = keyM; break;
        case 'l':
            key = keyL; break;
        case 'd':
            key = keyD; break;
        }
        return key;
    }

    private void handleTileEnter(Tile tile) {
        if(tile==null)return;
        if(!tile.state.isGeneric())return;
        if(!host.isPairMode()){
            if(tile.state.kind!='m')return;
        }else{
            if(!tile.state.isGeneric())return;
        }

        neat.crypt.ByteSource key = keyForKind(tile.state.kind);
        if(key==null)return;
        activateKindSlot(key, 0, tile.state.kind, tile.state.index);
    }

    private void handleItem(PooledElement element) {
        if(host.isPairMode())return;
        if(!(element instanceof Counter))return;
        char kind = ((Counter)element).getKind();
        if(!Stage.isWalkable(kind))return;

        neat.crypt.ByteSource key = keyForKind(kind);
        if(key==null)return;
        activateKindSlot(key, 0, kind, -1);
    }

    private void handleTileLeave(Tile tile) {
        if(tile==null)return;
        neat.crypt.ByteSource key = keyForKind(tile.state.kind);
        if(key==null)return;
        setSlotActive(key, false);
    }

    public void onStage(int event) {
        if(event==1){
            if(keyV==null)return;
            EffectSlot2 slot = activateSlot(keyV, 0);
            if(slot!=null){
                slot.targetType = 4;
            }
        }
    }

    private void loadBonus(app.graphics.PanelState panel) {
        releaseBonus();
        if(panel.keyJ!=null)keyJ = panel.keyJ.copy();
    }

    private void releaseBonus() {
        if(keyJ!=null){
            keyJ.delete();
            keyJ = null;
        }
    }

    private void handleBonusUp(PooledElement element) {
        if(!(element instanceof Counter))return;
        if(!((Counter)element).isBonus())return;
        if(!isReady(keyJ))return;
        activateKindSlot(keyJ, 0, 'j', -1);
    }

    private void handleBonusDown(PooledElement element) {
        if(!(element instanceof Counter))return;
        if(!((Counter)element).isBonus())return;
        setSlotActive(keyJ, false);
    }

    private void loadCount(app.graphics.PanelState panel) {
        releaseCount();
        if(panel.stepKey!=null)stepKey = panel.stepKey.copy();
        cooldownC = panel.stepCount;
    }

    private void releaseCount() {
        if(stepKey!=null){
            stepKey.delete();
            stepKey = null;
        }
    }

    private void handleCountdown(PooledElement element) {
        if(!isReady(stepKey))return;
        if(!(element instanceof Counter))return;
        Counter counter = (Counter)element;
        if(!counter.isStep())return;

        cooldownC--;
        if(cooldownC>0)return;

        EffectSlot2 slot = activateSlot(stepKey, 0);
        if(slot!=null){
            slot.targetType = 3;
            slot.target.kind = counter.getKind();
            slot.target.index = counter.getIndex();
            Scene scene = buildScene(slot);
            boolean ok = false;
            if(scene!=null){
                ok = scene.isValid();
                scene.delete();
            }
            if(!ok){
                removeSlot(slot);
                return;
            }
        }
    }

    private void handleCountdownEnd(PooledElement element) {
        if(!(element instanceof Counter))return;
        Counter counter = (Counter)element;
        if(!counter.isStep())return;
        setSlotActive(stepKey, false);
    }

    private void loadTimed(app.graphics.PanelState panel) {
        releaseTimed();
        if(panel.fallbackKey!=null)fallbackKey = panel.fallbackKey.copy();
        fallbackLimit = panel.fallbackLimit;
        fallbackCount = 0;
    }

    private void releaseTimed() {
        if(fallbackKey!=null){
            fallbackKey.delete();
            fallbackKey = null;
        }
    }

    private void tickTimed(int ticks) {
        if(!isReady(fallbackKey))return;
        if(!canAct())return;

        fallbackCount += ticks;
        if(fallbackCount<fallbackLimit)return;
        fallbackCount = 0;

        if(!host.canSpawn())return;
        if(!host.hasSpace())return;
        EffectSlot2 slot = activateSlot(fallbackKey, 0);
        if(slot!=null){
            Placer item = host.getPlacer();
            if(item==null)return;
            if(!item.placeSpawn(slot.area))return;
            slot.targetType = 2;
            slot.highlight = true;
        }
    }

    private void stopTimed() {
        setSlotActive(fallbackKey, false);
    }

    private void resetTimed() {
        fallbackCount = 0;
    }

    private void loadIdle(app.graphics.PanelState panel) {
        releaseIdle();
        idleMap = neat.crypt.ObjectMap.obtain();
        if(panel.idleMap!=null){
            neat.crypt.ObjectIterator iter = panel.idleMap.keys();
            while(iter.hasNext()){
                neat.crypt.ByteSource key = (neat.crypt.ByteSource)
                    iter.next();
                neat.crypt.ByteSource value = panel.idleMap.getString(key);
                idleMap.put(key.copy(), value.copy());
            }
            iter.delete();
        }
        refreshIdleKey();
    }

    private void releaseIdle() {
        if(activeKey!=null){
            activeKey.delete();
            activeKey = null;
        }
        if(idleMap!=null) {
            idleMap.clearAll();
            idleMap.delete();
            idleMap = null;
        }
    }

    private void refreshIdleKey() {
        if(activeKey!=null){
            activeKey.delete();
            activeKey = null;
        }
        if(idleMap!=null){
            int value = host.getStageIndex();
            if(value<0)return;

            neat.crypt.ByteSource key = neat.crypt.PacketCodec.fromInt(value);
            activeKey = (neat.crypt.ByteSource)idleMap.get(key);
            key.delete();
            if(activeKey!=null)activeKey = activeKey.copy();
        }
    }

    private void handleIdle(EffectRegistry registry) {
        if(registry==null)return;
        if(!isReady(activeKey))return;
        if(host.getLevel()<=0)return;
        if(registry.getCount()>=2)return;
        if(host.getAvailable()<=0)return;
        if(host.getTotal(false)>(12))return;
        if(host.getActive(true)>(4))return;

        EffectSlot2 slot = activateSlot(activeKey, 0);
        if(slot!=null){
            Placer item = host.getPlacer();
            if(item==null)return;
            if(!item.placeIdle(slot.area))return;
            slot.targetType = 2;
            slot.highlight = true;
        }
    }

    public void syncTarget() {
        neat.crypt.ByteSource key = null;
        if(activeKey!=null)key = activeKey;
        if(key==null)key = host.getView().getSelectedKey();
        if(key!=null)key = key.copy();

        refreshIdleKey();

        if(key!=null){
            if(activeKey!=null&&!activeKey.equals(key)){
                setSlotActive(activeKey, true);
            }
            key.delete();
        }

        if(activeKey==null)return;
        host.getView().selectKey(activeKey);
    }

    private void clearTarget() {
        setSlotActive(activeKey, false);
    }

    private void loadTimedLimit(app.graphics.PanelState panel) {
        releaseTimedKey();
        if(panel.timeoutKey!=null)timeoutKey = panel.timeoutKey.copy();
        timeoutLimit = panel.timeoutLimit;
        timeoutCount = 0;
        idleCount = 0;
    }

    private void releaseTimedKey() {
        if(timeoutKey!=null){
            timeoutKey.delete();
            timeoutKey = null;
        }
    }

    private void tickIdle(int ticks) {
        if(!isReady(timeoutKey))return;
        if(!canAct())return;
        if(host.inVariant())return;

        int level = host.getLevel();
        if(level<=0){
            idleCount += ticks;
            if(idleCount<=(50000))return;
        }

        timeoutCount += ticks;
        if(timeoutCount<timeoutLimit)return;
        timeoutCount = 0;

        if((level<=1)&&(host.getActive(true)>3))return;

        if(level<=0){
            EffectRegistry registry = host.getRegistry();
            if(registry!=null&&registry.getCount()<=5)return;
        }else{
            EffectRegistry registry = host.getRegistry();
            if(registry!=null&&registry.getCount()<=3)return;
        }

        activateSlot(timeoutKey, 0);
    }

    private void resetIdle() {
        timeoutCount = 0;
    }

    private void clearIdle() {
        setSlotActive(timeoutKey, false);
    }

    private void loadEndKey(app.graphics.PanelState panel) {
        releaseEndKey();
        if(panel.keyN!=null)keyN = panel.keyN.copy();
    }

    private void releaseEndKey() {
        if(keyN!=null){
            keyN.delete();
            keyN = null;
        }
    }

    private void tryEnd() {
        if(!isReady(keyN))return;
        activateSlot(keyN, 0);
    }

    private void clearEnd() {
        setSlotActive(keyN, false);
    }

    private void refreshQueued() {
        cancelPending();
        releaseSlot(keyZ);
    }

    private void loadPair(app.graphics.PanelState panel) {
        releasePair();
        if(panel.keyOne!=null)keyOne = panel.keyOne.copy();
        if(panel.keyTwo!=null)keyTwo = panel.keyTwo.copy();
    }

    private void releasePair() {
        if(keyOne!=null){
            keyOne.delete();
            keyOne = null;
        }
        if(keyTwo!=null){
            keyTwo.delete();
            keyTwo = null;
        }
    }

    private void tryPrimaryPair() {
        if(!isReady(keyOne))return;
        triggerSlot(keyOne, 0);
    }

    private void tryPairRight() {
        if(!isReady(keyTwo))return;
        triggerSlot(keyTwo, 0);
    }

    private void refreshPair() {
        cancelPending();
        releaseSlot(keyOne);
        releaseSlot(keyTwo);
        setSlotActive(keyOne, false);
        setSlotActive(keyTwo, false);
    }

    private void loadQueued(app.graphics.PanelState panel) {
        releaseQueued();
        if(panel.keyZ!=null)keyZ = panel.keyZ.copy();
    }

    private void releaseQueued() {
        if(keyZ!=null){
            keyZ.delete();
            keyZ = null;
        }
    }

    private void tryQueued() {
        if(!isReady(keyZ))return;
        triggerSlot(keyZ, 0);
    }

    private void clearQueued() {
        setSlotActive(keyZ, false);
    }

    private void refreshQueuedKey() {
        cancelPending();
        releaseSlot(keyZ);
    }

    private void resetElapsed() {
        releaseStub();
        elapsedTicks = 0;
    }

    private void releaseStub() {
    }

    private void advanceElapsed(int ticks) {
        elapsedTicks += ticks;
        if(elapsedTicks>=tickInterval){
            elapsedTicks = 0;
            stepAll(tickInterval);
        }
    }

    private void stepAll(int ticks) {
        if(!host.isRunning())return;
        tickReset(ticks);
        tickTimed(ticks);
        tickIdle(ticks);
    }

    public void start() {
        clearEnd();
        activateDefault();
        startAutoRun();
    }

    public void onRampComplete() {
        activateIfReady();
    }

    public void onRangeChanged() {
        clearSpecial();
    }

    public void onIdle() {
    }

    public void onUpdate(EffectRegistry registry, PooledElement element) {
        if(!host.isActive())return;
        handleSpecial(registry);
        handleIdle(registry);
        handleBonusUp(element);
        handleItem(element);
        handleEvent(element);
    }

    public void onTileIdle(Tile tile) {
    }

    public void onTileActive(Tile tile) {
        handleTileEnter(tile);
        handleTileEntered(tile);
    }

    public void onTileEnd(Tile tile) {
        tickQuick();
    }

    public void onTileEnterEnd(Tile tile) {
        onTimerExpired();
    }

    public void onTileExit(Tile tile) {
        resetTimed();
        resetQuick();
        observerAdd(tile);
        handleTileLeave(tile);
        handleResult(tile);
        resetIdle();
    }

    public void onTileLeave(Tile tile) {
        resetTimed();
        observerRemove(tile);
    }

    public void onTimeoutTick() {
        cancelPending();
    }

    public void onTimeoutLimit() {
        cancelPending();
        activateDefaultWait();
    }

    public void onTimeoutReset() {
        cancelPending();
        stopTimed();
    }

    public void notifyButtonD() {
        cancelPending();
        clearTarget();
    }

    public void onRoute(EffectRegistry registry, PooledElement element) {
        handleCountdown(element);
    }

    public void onRouteEnd(EffectRegistry registry, PooledElement element) {
        handleBonusDown(element);
        handleCountdownEnd(element);
    }

    public void onPauseTrigger() {
        onRepeat();
    }

    public void onSkip(int event) {
        resetTimed();
        onStage(event);
    }

    public void onEndKey() {
        tryEnd();
    }

    public void notifyButtonA() {
        refreshQueued();
    }

    public void onQueuedKey() {
        tryQueued();
    }

    public void onQueueClear() {
        clearQueued();
    }

    public void notifyButtonC() {
        refreshQueuedKey();
    }

    public void onPairKey() {
        tryPrimaryPair();
    }

    public void onPairRight() {
        tryPairRight();
    }

    public void notifyButtonB() {
        refreshPair();
    }

    public void onBoostRequested() {
        clearIdle();
    }

    private void resetAllFlags() {
        clearPaused();
        paused = false;
        dirty = false;
        lastX = 0;
        lastY = 0;
    }

    private void clearPaused() {
        paused = false;
    }

    public void setPosition(int x, int y) {
        if(lastX!=x||lastY!=y){
            lastX = x;
            lastY = y;
            dirty = true;
        }
    }

    public void pauseInput() {
        paused = true;
    }

    public void resumeInput() {
        paused = false;
    }

    public boolean canHandle(int mods, int code) {
        if(!paused)return false;
        if(!host.isActive())return false;
        return true;
    }

    public static AutoPlayController obtain(Board host) {
        AutoPlayController obj = (AutoPlayController)pool.obtain();
        obj.host = host;
        return obj;
    }

    public void delete() {
        pool.free(this);
    }

    public void reuse() {
        enabled = true;
    }

    public void recycle() {
        clearStates();
        host = null;
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Decoding helpers for the encoded string constants.
    private static char[] fromStringChars(String s) {
        char[] c = s.toCharArray();
        int length;
        do{
            length = c.length;
            if(length>=2)return c;
        } while(length==0);
        c[0] ^= 0x5f;
        return c;
    }

    private static String xorChars(char[] c) {
        int length = c.length;
        int i = 0;
        do{
            int key;
            switch(i%5){
            case 0:
                key = 98; break;
            case 1:
                key = 78; break;
            case 2:
                key = 61; break;
            case 3:
                key = 4; break;
            default:
                key = 95; break;
            }
            c[i] ^= key;
            i++;
        } while(i<length);
        return new String(c).intern();
    }
}
