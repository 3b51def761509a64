package app.effect2;

import app.graphics.ImageSpec;
import app.graphics.RecyclableRenderState;
import app.graphics.RecyclableTimerState;
import app.graphics.Selector;
import app.scene.Animation;
import app.scene.SceneRenderer;
import app.scene.shape.Bounds;
import neat.crypt.ByteSource;
import neat.crypt.IntList;
import neat.crypt.ObjectArray;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.ObjectMap;
import neat.crypt.PacketCodec;
import neat.crypt.dump.Shadow;
import neat.crypt.dump.Handle;
import neat.geom.Matrix4;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.graphics.renderer.CompositeSpec;

public class TextLayout implements Poolable
{
    private static ObjectPool pool;
    
    private Board host = null;
    
    private boolean dirty;
    
    private boolean highlighted;
    
    private boolean pressed;
    
    private ObjectMap entries = null;
    
    private Animation background = null;
    
    private Animation overlay = null;
    
    private ObjectArray frames = null;
    
    private int offsetX;
    
    private int offsetY;
    
    private int width;
    
    private int height;
    
    private ObjectArray baseImages = null;
    
    private ObjectArray overImages = null;
    
    private ObjectArray focusImages = null;
    
    private ObjectArray pressImages = null;
    
    private int cursor;
    
    private ObjectMap frameOverrides = null;
    
    private ObjectMap imageMap = null;
    
    private ObjectMap charMap = null;
    
    private ObjectMap altCharMap = null;
    
    private ObjectList dirtyKeys = null;
    
    private ObjectMap styleMap = null;
    
    public void refresh ( )
    {
        setHighlighted ( host.hasRetry ( ) );
        setPressed ( host.hasMore ( ) );
    }
    public void load ( RecyclableRenderState renderState )
    {
        reset ( );
        build ( renderState );
        buildStyles ( renderState );
    }
    private void reset ( )
    {
        release ( );
        clearStyles ( );
    }
    public ByteSource getCursorKey ( )
    {
        return null;
    }
    public boolean onKey ( ByteSource key )
    {
        refresh ( );
        return false;
    }
    private void build ( RecyclableRenderState renderState )
    {
        release ( );
        if ( renderState == null )
        {
            return;
        }
        if ( renderState.primaryRef == null )
        {
            return;
        }
        
        Shadow asset = renderState.primaryRef.resolve ( );
        if ( asset == null )
        {
            throw new RuntimeException ( new StringBuffer ( stringTable[1] ).append ( renderState.primaryRef ).toString ( ) );
        }
        if ( !( asset instanceof ImageSpec ) )
        {
            throw new RuntimeException ( new StringBuffer ( stringTable[3] ).append ( renderState.primaryRef ).toString ( ) );
        }
        ImageSpec spec = (ImageSpec) asset;
        
        SceneRenderer renderer = host.getRenderer ( );
        
        if ( renderState.tertiaryRef != null )
        {
            background = renderer.resolveSprite ( renderState.tertiaryRef );
            if ( background == null )
            {
                throw new RuntimeException ( new StringBuffer ( stringTable[4] ).append ( renderState.tertiaryRef ).toString ( ) );
            }
            
            background.setEnabled ( false );
            if ( renderState.rendererC != null )
            {
                int len = renderState.rendererC.size ( );
                frames = ObjectArray.obtain ( );
                frames.setLength ( len );
                
                int i = 0;
                for ( ;i < len;i++ )
                {
                    Animation strip = background.duplicate ( );
                    
                    CompositeSpec texture = (CompositeSpec) renderState.rendererC.elementAt ( i % len );
                    Matrix4 region = renderer.loadTextureRegion ( texture );
                    strip.transform ( region );
                    region.delete ( );
                    frames.set ( i, strip );
                }
            }
            
            if ( renderState.rendererE != null )
            {
                imageMap = ObjectMap.obtain ( );
                
                ObjectIterator itr = renderState.rendererE.keys ( );
                for ( ;itr.hasNext ( );)
                {
                    ByteSource key = (ByteSource) itr.next ( );
                    CompositeSpec texture = (CompositeSpec) renderState.rendererE.lookup ( key );
                    Animation strip = background.duplicate ( );
                    Matrix4 region = renderer.loadTextureRegion ( texture );
                    strip.transform ( region );
                    region.delete ( );
                    imageMap.put ( key.copy ( ), strip );
                }
                itr.delete ( );
            }
        }
        if ( renderState.quaternaryRef != null )
        {
            overlay = renderer.resolveSprite ( renderState.quaternaryRef );
            if ( overlay == null )
            {
                throw new RuntimeException ( new StringBuffer ( stringTable[4] ).append ( renderState.quaternaryRef ).toString ( ) );
            }
            
            overlay.setEnabled ( false );
        }
        
        offsetX = renderState.originX;
        offsetY = renderState.originY;
        width = renderState.widthVal;
        height = renderState.heightVal;
        cursor = 0;
        
        if ( renderState.ownerRef != null )
        {
            int len = renderState.ownerRef.size ( );
            baseImages = ObjectArray.obtain ( );
            baseImages.setLength ( len );
            
            if ( renderState.rendererA != null || renderState.parentRef != null )
            {
                overImages = ObjectArray.obtain ( );
                overImages.setLength ( len );
            }
            if ( renderState.rendererB != null )
            {
                pressImages = ObjectArray.obtain ( );
                pressImages.setLength ( len );
            }
            
            int i = 0;
            for ( ;i < len;i++ )
            {
                Animation sprite, image2 = null;
                Handle key = (Handle) renderState.ownerRef.elementAt ( i );
                sprite = renderer.resolveSprite ( key );
                if ( sprite == null )
                {
                    throw new RuntimeException ( new StringBuffer ( stringTable[2] ).append ( key ).toString ( ) );
                }
                
                baseImages.set ( i, sprite );
                
                if ( renderState.parentRef != null && i >= 0 && i < renderState.parentRef.size ( ) )
                {
                    Handle imageKey = (Handle) renderState.parentRef.elementAt ( i );
                    image2 = renderer.resolveSprite ( imageKey );
                    if ( image2 == null )
                    {
                        throw new RuntimeException ( new StringBuffer ( stringTable[2] ).append ( imageKey ).toString ( ) );
                    }
                }
                if ( image2 == null && renderState.rendererA != null )
                {
                    image2 = sprite.duplicate ( );
                    Matrix4 region = renderer.loadTextureRegion ( renderState.rendererA );
                    image2.transform ( region );
                    
                    region.delete ( );
                }
                if ( image2 != null )
                {
                    overImages.set ( i, image2 );
                }
                
                if ( renderState.rendererB != null )
                {
                    Animation image3 = sprite.duplicate ( );
                    Matrix4 region = renderer.loadTextureRegion ( renderState.rendererB );
                    image3.transform ( region );
                    
                    region.delete ( );
                    pressImages.set ( i, image3 );
                }
            }
            
            if ( renderState.rendererC != null )
            {
                int texCount = renderState.rendererC.size ( );
                
                int frameCount = Math.max ( len, texCount );
                i = 0;
                
                focusImages = ObjectArray.obtain ( );
                focusImages.setLength ( frameCount );
                for ( ;i < frameCount;i++ )
                {
                    Animation strip = ( (Animation) baseImages.get ( i % len ) ).duplicate ( );
                    CompositeSpec texture = (CompositeSpec) renderState.rendererC.elementAt ( i % texCount );
                    Matrix4 region = renderer.loadTextureRegion ( texture );
                    strip.transform ( region );
                    region.delete ( );
                    focusImages.set ( i, strip );
                }
            }
            
            if ( renderState.rendererD != null )
            {
                frameOverrides = ObjectMap.obtain ( );
                int scanLen = 0;
                
                int charCount = renderState.layerIndex;
                if ( charCount <= 0 )
                {
                    charCount = 1;
                }
                else if ( charCount > len )
                {
                    charCount = len;
                }
                ObjectIterator itr = renderState.rendererD.keys ( );
                for ( ;itr.hasNext ( );)
                {
                    ByteSource spriteKey = (ByteSource) itr.next ( );
                    CompositeSpec texture = (CompositeSpec) renderState.rendererD.lookup ( spriteKey );
                    Matrix4 region = renderer.loadTextureRegion ( texture );
                    i = 0;
                    ObjectArray overrideList = ObjectArray.obtain ( );
                    overrideList.setLength ( charCount );
                    
                    frameOverrides.put ( spriteKey.copy ( ), overrideList );
                    
                    for ( ;i < charCount;i++ )
                    {
                        Animation source = (Animation) baseImages.get ( scanLen );
                        
                        scanLen++;
                        if ( scanLen >= len )
                        {
                            scanLen = 0;
                        }
                        
                        Animation strip = source.duplicate ( );
                        strip.transform ( region );
                        overrideList.set ( i, strip );
                    }
                    
                    region.delete ( );
                }
                itr.delete ( );
            }
        }
        
        entries = ObjectMap.obtain ( );
        int i = 0;
        ObjectIterator itr = spec.keys ( );
        for ( ;itr.hasNext ( );)
        {
            ByteSource key = (ByteSource) itr.next ( );
            Selector cfg = (Selector) spec.lookup ( key );
            
            GlyphEntry entry = GlyphEntry.obtain ( );
            entry.key = key.copy ( );
            
            if ( cfg.pathA != null && imageMap != null && imageMap.containsKey ( cfg.pathA ) )
            {
                entry.imageKey = cfg.pathA.copy ( );
            }
            
            if ( cfg.brushA != null )
            {
                entry.image = renderer.resolveSprite ( cfg.brushA );
                if ( cfg.pointerA != null )
                {
                    entry.offset = cfg.pointerA.copy ( );
                }
                
                int j = 0;
                for ( ;j < 2;j++ )
                {
                    boolean valid = false;
                    if ( j == 0 )
                    {
                        valid = true;
                    }
                    else if ( j == 1 )
                    {
                        if ( frames != null && entry.imageKey == null )
                        {
                            valid = true;
                        }
                    }
                    
                    if ( valid )
                    {
                        if ( width > 0 && height > 0 )
                        {
                            Animation sprite = renderer.buildSpriteAt ( width, height, false );
                            
                            sprite.setEnabled ( false );
                            sprite.fillRect ( 0, 0, width, height, -1 );
                            if ( j == 0 )
                            {
                                entry.baseSprite = sprite;
                            }
                            else if ( j == 1 )
                            {
                                entry.overSprite = sprite;
                            }
                        }
                    }
                }
            }
            
            if ( cfg.brushB != null )
            {
                entry.iconSprite = renderer.resolveSprite ( cfg.brushB );
            }
            
            if ( cfg.pathB != null && frameOverrides != null && frameOverrides.containsKey ( cfg.pathB ) )
            {
                entry.frameKey = cfg.pathB.copy ( );
            }
            
            entry.selected = cfg.selected;
            entry.index = cfg.index;
            if ( entry.index < 0 )
            {
                entry.index = -1;
            }
            i++;
            
            if ( cfg.pathC != null )
            {
                entry.blockers = PacketCodec.split ( cfg.pathC, ',' );
            }
            
            entries.put ( entry.key.copy ( ), entry );
        }
        itr.delete ( );
        
        charMap = ObjectMap.obtain ( );
        if ( renderState.maskRef != null )
        {
            itr = renderState.maskRef.keys ( );
            for ( ;itr.hasNext ( );)
            {
                ByteSource key = (ByteSource) itr.next ( );
                Handle textureKey = (Handle) renderState.maskRef.lookup ( key );
                Animation sprite = renderer.resolveSprite ( textureKey );
                if ( sprite == null )
                {
                    throw new RuntimeException ( new StringBuffer ( stringTable[2] ).append ( textureKey ).toString ( ) );
                }
                charMap.put ( key.copy ( ), sprite );
            }
            itr.delete ( );
        }
        
        altCharMap = ObjectMap.obtain ( );
        if ( renderState.altMaskRef != null )
        {
            itr = renderState.altMaskRef.keys ( );
            for ( ;itr.hasNext ( );)
            {
                ByteSource key = (ByteSource) itr.next ( );
                Handle textureKey = (Handle) renderState.altMaskRef.lookup ( key );
                Animation sprite = renderer.resolveSprite ( textureKey );
                if ( sprite == null )
                {
                    throw new RuntimeException ( new StringBuffer ( stringTable[2] ).append ( textureKey ).toString ( ) );
                }
                altCharMap.put ( key.copy ( ), sprite );
            }
            itr.delete ( );
        }
        
        spec.delete ( );
        dirty = true;
        
        host.release ( );
    }
    private void release ( )
    {
        if ( !dirty )
        {
            return;
        }
        dirty = false;
        
        if ( entries != null )
        {
            entries.clear ( );
            entries.delete ( );
            entries = null;
        }
        if ( overlay != null )
        {
            overlay.delete ( );
            overlay = null;
        }
        if ( background != null )
        {
            background.delete ( );
            background = null;
        }
        if ( frames != null )
        {
            frames.clear ( );
            frames.delete ( );
            frames = null;
        }
        if ( baseImages != null )
        {
            baseImages.clear ( );
            baseImages.delete ( );
            baseImages = null;
        }
        if ( overImages != null )
        {
            overImages.clear ( );
            overImages.delete ( );
            overImages = null;
        }
        if ( focusImages != null )
        {
            focusImages.clear ( );
            focusImages.delete ( );
            focusImages = null;
        }
        if ( pressImages != null )
        {
            pressImages.clear ( );
            pressImages.delete ( );
            pressImages = null;
        }
        if ( frameOverrides != null )
        {
            ObjectIterator itr = frameOverrides.keyIterator ( );
            for ( ;itr.hasNext ( );)
            {
                ByteSource key = (ByteSource) itr.next ( );
                ObjectArray list = (ObjectArray) frameOverrides.get ( key );
                
                list.clear ( );
            }
            itr.delete ( );
            frameOverrides.clear ( );
            frameOverrides.delete( );
            frameOverrides = null;
        }
        if ( imageMap != null )
        {
            imageMap.clear ( );
            imageMap.delete ( );
            imageMap = null;
        }
        if ( charMap != null )
        {
            charMap.clear ( );
            charMap.delete();
            charMap = null;
        }
        if ( altCharMap != null )
        {
            altCharMap.clear ( );
            altCharMap.delete ( );
            altCharMap = null;
        }
    }
    public void resetFrames ( )
    {
        if ( entries == null )
        {
            return;
        }
        ObjectIterator itr = entries.keyIterator ( );
        for ( ;itr.hasNext ( );)
        {
            ByteSource key = (ByteSource) itr.next ( );
            GlyphEntry entry = (GlyphEntry) entries.get ( key );
            if ( entry == null )
            {
                continue;
            }
            entry.slotIndex = -1;
        }
        itr.delete ( );
        cursor = 0;
    }
    private void assignFrame ( ByteSource key )
    {
        if ( entries == null )
        {
            return;
        }
        GlyphEntry entry = (GlyphEntry) entries.get ( key );
        if ( entry == null )
        {
            return;
        }
        if ( entry.slotIndex >= 0 )
        {
            return;
        }
        entry.slotIndex = cursor++;
        entry.frameSprite = null;
        if ( frameOverrides != null && entry.frameKey != null )
        {
            ObjectArray overrides = (ObjectArray) frameOverrides.get ( entry.frameKey );
            
            if ( overrides != null )
            {
                entry.frameSprite = (Animation) overrides.get ( entry.slotIndex % overrides.size ( ) );
            }
        }
        if ( entry.frameSprite == null )
        {
            if ( baseImages != null )
            {
                entry.frameSprite = (Animation) baseImages.get ( entry.slotIndex % baseImages.size ( ) );
            }
        }
        if ( overImages != null )
        {
            entry.overFrame = (Animation) overImages.get ( entry.slotIndex % overImages.size ( ) );
        }
        if ( entry.frameKey == null )
        {
            if ( focusImages != null )
            {
                entry.focusFrame = (Animation) focusImages.get ( entry.slotIndex % focusImages.size ( ) );
            }
            if ( pressImages != null )
            {
                entry.pressFrame = (Animation) pressImages.get ( entry.slotIndex % pressImages.size ( ) );
            }
        }
    }
    private Animation getImage ( ByteSource key )
    {
        if ( entries == null )
        {
            return null;
        }
        GlyphEntry entry = (GlyphEntry) entries.get ( key );
        if ( entry == null )
        {
            return null;
        }
        return entry.image;
    }
    public Animation draw ( ByteSource key, Animation panel, int x, int y )
    {
        if ( entries == null )
        {
            return null;
        }
        GlyphEntry entry = (GlyphEntry) entries.get ( key );
        if ( entry == null )
        {
            return null;
        }
        
        assignFrame ( key );
        
        int i = 0;
        for ( ;i < 2;i++ )
        {
            Animation sprite = null;
            if ( i == 0 )
            {
                sprite = entry.baseSprite;
            }
            else if ( i == 1 )
            {
                sprite = entry.overSprite;
            }
            if ( sprite == null )
            {
                continue;
            }
            if ( panel != null )
            {
                Bounds sourceBounds = Bounds.obtain ( );
                sourceBounds.set ( x, y, x + width, y + height );
                
                Bounds glyphBounds = Bounds.obtain ( );
                glyphBounds.set ( 0, 0, width, height );
                
                panel.drawImage ( sourceBounds, sprite, glyphBounds );
                
                glyphBounds.delete ( );
                sourceBounds.delete ( );
            }
            
            if ( !host.isPrimaryActive ( ) )
            {
                Animation image = null;
                if ( i == 0 )
                {
                    if ( imageMap != null && entry.imageKey != null )
                    {
                        image = (Animation) imageMap.get ( entry.imageKey );
                    }
                }
                if ( i == 1 )
                {
                    if ( frames != null )
                    {
                        int len = frames.size ( );
                        
                        image = (Animation) frames.get ( entry.slotIndex % len );
                    }
                }
                
                if ( image == null )
                {
                    image = background;
                }
                
                if ( image != null )
                {
                    if ( width > 0 && height > 0 )
                    {
                        image.renderTo ( sprite, 0, 0 );
                    }
                }
            }
            
            if ( entry.image != null )
            {
                int drawX = offsetX;
                int drawY = offsetY;
                
                if ( entry.offset != null )
                {
                    drawX += (int) entry.offset.x.value ( );
                    drawY += (int) entry.offset.y.value ( );
                }
                
                entry.image.renderTo ( sprite, drawX, drawY );
            }
            
            if ( overlay != null )
            {
                sprite.compose ( overlay );
            }
        }
        
        Animation result = null;
        if ( pressed )
        {
            result = entry.overSprite;
        }
        if ( result == null )
        {
            result = entry.baseSprite;
        }
        return result;
    }
    public Animation getIcon ( ByteSource key, boolean check, boolean force )
    {
        if ( entries == null )
        {
            return null;
        }
        GlyphEntry entry = (GlyphEntry) entries.get ( key );
        if ( entry == null )
        {
            return null;
        }
        
        Animation result = null;
        if ( ( check && highlighted ) || force )
        {
            result = entry.highlightSprite;
        }
        if ( result == null )
        {
            result = entry.iconSprite;
        }
        return result;
    }
    public Animation getMainImage ( ByteSource key, boolean check, boolean force )
    {
        if ( entries == null )
        {
            return null;
        }
        GlyphEntry entry = (GlyphEntry) entries.get ( key );
        if ( entry == null )
        {
            return null;
        }
        
        if ( entry.selected )
        {
            return null;
        }
        
        assignFrame ( key );
        
        Animation result = null;
        if ( ( check && highlighted ) || force )
        {
            if ( pressed )
            {
                result = entry.pressFrame;
            }
            if ( result == null )
            {
                result = entry.overFrame;
            }
        }
        else
        {
            if ( pressed )
            {
                result = entry.focusFrame;
            }
        }
        
        if ( result == null )
        {
            result = entry.frameSprite;
        }
        return result;
    }
    public void setHighlighted ( boolean enable )
    {
        if ( highlighted != enable )
        {
            highlighted = enable;
            host.release ( );
        }
    }
    public boolean getHighlighted ( )
    {
        return highlighted;
    }
    public void setPressed ( boolean enable )
    {
        if ( pressed != enable )
        {
            pressed = enable;
            host.release ( );
        }
    }
    public boolean getPressed ( )
    {
        return pressed;
    }
    public Animation getCharImage ( char ch )
    {
        if ( charMap == null || ch == '.' )
        {
            return null;
        }
        ByteSource key = PacketCodec.fromChar ( ch );
        Animation image = (Animation) charMap.get ( key );
        
        key.delete ( );
        return image;
    }
    public Animation getAltCharImage ( char ch )
    {
        if ( altCharMap == null || ch == 'x' )
        {
            return null;
        }
        ByteSource key = PacketCodec.fromChar ( ch );
        Animation image = (Animation) altCharMap.get ( key );
        
        key.delete ( );
        return image;
    }
    private void buildStyles ( RecyclableRenderState renderState )
    {
        clearStyles ( );
        if ( renderState == null )
        {
            return;
        }
        if ( renderState.secondaryRef == null )
        {
            return;
        }
        
        styleMap = ObjectMap.obtain ( );
        ObjectIterator itr = renderState.secondaryRef.keys ( );
        for ( ;itr.hasNext ( );)
        {
            ByteSource key = (ByteSource) itr.next ( );
            Handle spriteKey = (Handle) renderState.secondaryRef.lookup ( key );
            
            Shadow asset = spriteKey.resolve ( );
            if ( ! ( asset instanceof RecyclableTimerState ) )
            {
                throw new RuntimeException ( new StringBuffer ( stringTable[0] ).append ( spriteKey ).toString ( ) );
            }
            RecyclableTimerState timer = (RecyclableTimerState) asset;
            
            StyleEntry entry = StyleEntry.obtain ( );
            entry.key = key.copy ( );
            
            if ( timer.bodyRef != null )
            {
                entry.members = PacketCodec.split ( timer.bodyRef, ',' );
            }
            entry.limit = timer.maxCount;
            styleMap.put ( entry.key.copy ( ), entry );
            if ( entry.members != null )
            {
                ObjectIterator oI = entry.members.iterator ( );
                for ( ;oI.hasNext ( );)
                {
                    ByteSource memberKey = (ByteSource) oI.next ( );
                    GlyphEntry element = (GlyphEntry) entries.get ( memberKey );
                    if ( element != null )
                    {
                        element.styleLimit = entry.limit;
                    }
                }
                oI.delete ( );
            }
            timer.delete ( );
        }
        itr.delete ( );
        
        dirtyKeys = ObjectList.obtain ( );
    }
    private void clearStyles ( )
    {
        if ( styleMap != null )
        {
            styleMap.clear ( );
            styleMap.delete ( );
            styleMap = null;
        }
        if ( dirtyKeys != null )
        {
            dirtyKeys.clear ( );
            dirtyKeys.delete ( );
            dirtyKeys = null;
        }
    }
    public void flush ( )
    {
        if ( dirtyKeys == null )
        {
            return;
        }
        dirtyKeys.clear ( );
    }
    public void updateGroup ( ByteSource styleKey )
    {
        if ( styleMap == null )
        {
            return;
        }
        StyleEntry entry = (StyleEntry) styleMap.get ( styleKey );
        if ( entry == null )
        {
            return;
        }
        if ( entry.members == null )
        {
            return;
        }
        ObjectIterator itr = entry.members.iterator ( );
        for ( ;itr.hasNext ( );)
        {
            ByteSource key = (ByteSource) itr.next ( );
            markDirty ( key );
        }
        itr.delete ( );
    }
    public void markDirty ( ByteSource key )
    {
        if ( dirtyKeys == null )
        {
            return;
        }
        if ( dirtyKeys.contains ( key ) )
        {
            return;
        }
        dirtyKeys.add ( key.copy ( ) );
    }
    public void markAllDirty ( ByteSource targetKey )
    {
        if ( targetKey == null )
        {
            return;
        }
        ObjectList items = PacketCodec.split ( targetKey, ',' );
        if ( items == null )
        {
            return;
        }
        ObjectIterator itr = items.iterator ( );
        for ( ;itr.hasNext ( );)
        {
            ByteSource key = (ByteSource) itr.next ( );
            if ( styleMap != null && styleMap.containsKey ( key ) )
            {
                updateGroup ( key );
                continue;
            }
            markDirty ( key );
        }
        itr.delete ( );
        items.clear ( );
        items.delete ( );
    }
    public int getDirtyCount ( )
    {
        if ( dirtyKeys == null )
        {
            return 0;
        }
        return dirtyKeys.size ( );
    }
    public ObjectList collectDirty ( int requestCount )
    {
        if ( entries == null || dirtyKeys == null || requestCount <= 0 )
        {
            return null;
        }
        if ( host.isPrimaryActive ( ) )
        {
            int len = dirtyKeys.size ( );
            if ( len <= 0 )
            {
                return null;
            }
            int limit = len;
            if ( limit > requestCount )
            {
                limit = requestCount;
            }
            ObjectList result = ObjectList.obtain ( );
            
            int i = 0;
            for ( ;i < limit;i++ )
            {
                ByteSource key = (ByteSource) dirtyKeys.get ( i );
                result.add ( key.copy ( ) );
            }
            return result;
        }
        if ( dirtyKeys.size ( ) <= 0 )
        {
            return null;
        }
        
        IntList levels = IntList.obtain ( );
        ObjectArray sets = ObjectArray.obtain ( );
        IntList quotas = IntList.obtain ( );
        
        ObjectIterator itr = dirtyKeys.iterator ( );
        for ( ;itr.hasNext ( );)
        {
            ByteSource key = (ByteSource) itr.next ( );
            GlyphEntry entry = (GlyphEntry) entries.get ( key );
            if ( entry == null )
            {
                continue;
            }
            int level = entry.index + 1;
            if ( level >= sets.getLength ( ) )
            {
                sets.setLength ( level + 1 );
            }
            if ( level >= quotas.getLength ( ) )
            {
                quotas.setLength ( level + 1 );
            }
            ObjectList pool = (ObjectList) sets.get ( level );
            if ( pool == null )
            {
                pool = ObjectList.obtain ( );
                sets.set ( level, pool );
                quotas.set ( level, entry.styleLimit );
                levels.add ( level );
            }
            pool.add ( key );
        }
        itr.delete ( );
        
        int levelCount = levels.size ( );
        int total = 0;
        
        int i=0;
        host.shuffleList ( levels );
        for ( ;i < levelCount;i++ )
        {
            ObjectList pool = (ObjectList) sets.get ( levels.get ( i ) );
            host.onStart ( pool );
            total += pool.size ( );
        }
        IntList credits = null;
        IntList creditTable = IntList.obtain ( );
        
        i = 0;
        for ( ;i < levelCount;i++ )
        {
            int level = levels.get ( i );
            if ( level >= creditTable.getLength ( ) )
            {
                creditTable.setLength ( level + 1 );
            }
            
            int q = host.randomIndex ( 10 );
            creditTable.set ( level, q );
        }
        
        // Visit the levels in turn; each visit a level spends its quota plus its random credit,
        // taking one key per 10 points, and the loop stops after 10 rounds without progress.
        ObjectList result = ObjectList.obtain ( );
        int rotation = 0;
        i = 0;
        if ( levelCount > 0 )
        {
            for ( ;result.size ( ) < total && result.size ( ) < requestCount;)
            {
                int level = levels.get ( i );
                
                i++;
                
                if ( i >= levels.size ( ) )
                {
                    rotation++;
                    if ( rotation >= 10 )
                    {
                        break;
                    }
                    i = 0;
                }
                int credit = creditTable.get ( level ) + quotas.get ( level );
                
                for ( ;credit >= 10;)
                {
                    credit -= 10;
                    ObjectList pool = (ObjectList) sets.get ( level );
                    if ( pool.isEmpty ( ) )
                    {
                        break;
                    }
                    ByteSource key = (ByteSource) pool.poll ( );
                    
                    GlyphEntry entry = (GlyphEntry) entries.get ( key );
                    if ( entry == null )
                    {
                        total--;
                        continue;
                    }
                    
                    if ( entry.blockers != null )
                    {
                        boolean blocked = false;
                        ObjectIterator bI = entry.blockers.iterator ( );
                        for ( ;bI.hasNext ( );)
                        {
                            ByteSource bKey = (ByteSource) bI.next ( );
                            if ( result.contains ( bKey ) )
                            {
                                blocked = true;
                                break;
                            }
                        }
                        bI.delete ( );
                        if ( blocked )
                        {
                            total--;
                            continue;
                        }
                    }
                    
                    result.add ( key.copy ( ) );
                    
                    rotation = 0;
                }
            }
        }
        host.onStart ( result );
        
        levels.delete ( );
        sets.clear ( );
        sets.delete ( );
        creditTable.delete ( );
        quotas.delete ( );
        
        return result;
    }
    
    public static TextLayout obtain ( Board host )
    {
        TextLayout entry = (TextLayout) pool.acquire ( );
        entry.host = host;
        return entry;
    }
    public void delete ( )
    {
        pool.release ( this );
    }
    public void reuse ( )
    {
        dirty = false;
        highlighted = pressed = false;
    }
    public void recycle ( )
    {
        reset ( );
        host = null;
    }
    private static Class reflectClass;

    static Class loadClass ( String className )
    {
        try
        {
            return Class.forName ( className );
        }
        catch ( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError ( e.getMessage ( ) );
        }
    }

    private static String[] stringTable = new String[6];

    // Decodes the string table, then creates the instance pool.
    static
    {
        String base = "~*aDY-9jGI}~jM_b,|\u0008Yu.}KHh:\"\u0008";
        char[] chars = base.toCharArray();
        int len = chars.length;
        int k = 0;
        if (k < len) {
            for (;;) {
                int j = k;
                char ch = chars[j];
                int key;
                switch (k % 5) {
                    case 0: key = 13; break;
                    case 1: key = 94; break;
                    case 2: key = 24; break;
                    case 3: key = 40; break;
                    default: key = 60; break;
                }
                chars[j] = (char)(ch ^ key);
                k++;
                if (k >= len) break;
            }
        }
        stringTable[0] = new String(chars).intern();
        base = "a?aGIy~jM_b,|\u0008Qd-kARjd8";
        chars = base.toCharArray();
        len = chars.length;
        k = 0;
        if (k < len) {
            for (;;) {
                int j = k;
                char ch = chars[j];
                int key;
                switch (k % 5) {
                    case 0: key = 13; break;
                    case 1: key = 94; break;
                    case 2: key = 24; break;
                    case 3: key = 40; break;
                    default: key = 60; break;
                }
                chars[j] = (char)(ch ^ key);
                k++;
                if (k >= len) break;
            }
        }
        stringTable[1] = new String(chars).intern();
        base = "~.jAHh~vGH-8w]Rid8";
        chars = base.toCharArray();
        len = chars.length;
        k = 0;
        if (k < len) {
            for (;;) {
                int j = k;
                char ch = chars[j];
                int key;
                switch (k % 5) {
                    case 0: key = 13; break;
                    case 1: key = 94; break;
                    case 2: key = 24; break;
                    case 3: key = 40; break;
                    default: key = 60; break;
                }
                chars[j] = (char)(ch ^ key);
                k++;
                if (k >= len) break;
            }
        }
        stringTable[2] = new String(chars).intern();
        base = "j2aXT-*yJPh~}PLh=lMX7~";
        chars = base.toCharArray();
        len = chars.length;
        k = 0;
        if (k < len) {
            for (;;) {
                int j = k;
                char ch = chars[j];
                int key;
                switch (k % 5) {
                    case 0: key = 13; break;
                    case 1: key = 94; break;
                    case 2: key = 24; break;
                    case 3: key = 40; break;
                    default: key = 60; break;
                }
                chars[j] = (char)(ch ^ key);
                k++;
                if (k >= len) break;
            }
        }
        stringTable[3] = new String(chars).intern();
        base = "d3yOY-0w\\\u001Ck1mFX7~";
        chars = base.toCharArray();
        len = chars.length;
        k = 0;
        if (k < len) {
            for (;;) {
                int j = k;
                char ch = chars[j];
                int key;
                switch (k % 5) {
                    case 0: key = 13; break;
                    case 1: key = 94; break;
                    case 2: key = 24; break;
                    case 3: key = 40; break;
                    default: key = 60; break;
                }
                chars[j] = (char)(ch ^ key);
                k++;
                if (k >= len) break;
            }
        }
        stringTable[4] = new String(chars).intern();
        base = "l.h\u0006Yk8}KH?pLMDy\u0012yQSx*";
        chars = base.toCharArray();
        len = chars.length;
        k = 0;
        if (k < len) {
            for (;;) {
                int j = k;
                char ch = chars[j];
                int key;
                switch (k % 5) {
                    case 0: key = 13; break;
                    case 1: key = 94; break;
                    case 2: key = 24; break;
                    case 3: key = 40; break;
                    default: key = 60; break;
                }
                chars[j] = (char)(ch ^ key);
                k++;
                if (k >= len) break;
            }
        }
        stringTable[5] = new String(chars).intern();
        pool = new ObjectPool ( reflectClass != null ? reflectClass : ( reflectClass = loadClass ( stringTable[5] ) ) );
    }
}
