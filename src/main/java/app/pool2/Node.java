/*
 * Node is a pooled base class for nodes that hold transform state and push it into a list of bound
 * slots. Its state is one matrix, a pair of scale values, a low/high range pair, and position,
 * scale and rotation vectors. Each slot wraps a RenderNode target and is updated in one of two
 * ways: through the target's texture when it has no renderer, or by writing floats into the
 * renderer's data block at the slot's frame. The group (EmitterState) supplies the parent matrix,
 * vectors, scale and culling, and the layout (Builder) resolves keyed values and receives released
 * objects. The lifecycle is: register a pool per key, obtain a node with a layout, reuse to
 * allocate state, then recycle to delete and free it.
 */
package app.pool2;

import app.scene.AnimatedSprite;
import app.scene.LayerBase;
import app.scene.Sprite;
import neat.crypt.ByteSource;
import neat.crypt.ObjectArray;
import neat.crypt.ObjectList;
import neat.crypt.ObjectMap;
import neat.geom.Fixed;
import neat.geom.linear.Matrix;
import neat.geom.linear.Matrix;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * Subclasses must implement onRelease. The other hooks do nothing by default, measureExtent
 * returns 0 and canUpdate returns true.
 */
public abstract class Node implements Poolable
{
    /**
     * LOCK guards every read and write of the shared registry in register, releaseShared and
     * obtain.
     */
    private static Object LOCK = new Object( );
    private static ObjectMap registry = null;

    /**
     * layout is set once by obtain through setLayout and cleared in recycle. group is changed only
     * through setGroup, delete and recycle.
     */
    protected Builder layout = null;
    protected EmitterState group = null;

    /**
     * deleted makes delete run only once per reuse and makes update return early. reuse sets it
     * back to false.
     */
    private boolean deleted;
    /**
     * limit and count form a bounded progress counter. advance moves count toward limit, and a
     * limit of zero or less counts as finished.
     */
    private int limit;
    private int count;

    /**
     * These pooled objects are created in reuse and deleted in recycle, so they are null between
     * recycle and the next reuse. The setters and slot updates below dereference them without
     * checks.
     */
    private Matrix matrix = null;
    private Fixed vectorOne = null;
    private Fixed vectorTwo = null;
    private Fixed rangeOne = null;
    private Fixed rangeTwo = null;
    private Fixed posVec = null;
    private Fixed scaleVec = null;
    private Fixed rotVec = null;
    /**
     * bindings holds one Particle slot per integer key. findSlot turns an out-of-range key into
     * null rather than an exception.
     */
    private ObjectArray bindings = null;

    public static int MAX_LEVEL;

    public Node() {}

    protected void onEnter( ) {}
    protected void onStart( ) {}
    protected void onStop( ) {}
    protected void onSized( int level ) {}
    protected void onUpdate( int delta ) {}
    protected abstract void onRelease( );
    private void onClear( ) {}

    protected int measureExtent( int extentType )
    {
        return 0;
    }

    protected boolean canUpdate( )
    {
        return true;
    }

    /**
     * This returns null before a layout is set. setRange and setBounds call getLevel on the result
     * directly, so they need a layout.
     */
    protected final Context getContext() {
        if( layout == null ) return null;
        return layout.context();
    }

    /**
     * This dereferences group, so it needs a group set through setGroup. A node counts as enabled
     * only if its group is enabled and does not cull it.
     */
    protected boolean isEnabled() {
        return group.isEnabled() && !group.isCulled( this );
    }

    /**
     * The node leaves its old group before joining the new one, so it is never registered in two
     * groups. Passing null just detaches it.
     */
    final void setGroup( EmitterState newState )
    {
        if( group != null )
        {
            group.remove( this );
            group = null;
        }
        if( newState != null ) {
            group = newState;
            group.add( this );
        }
    }

    /**
     * Throwing when a layout is already present ties each obtained node to exactly one builder
     * until recycle clears it.
     */
    private final void setLayout(Builder layoutBuilder) {
        if( layout != null ) throw new RuntimeException( messages[1] );
        layout = layoutBuilder;
    }

    /**
     * Only slot parts A (enabled state) and C (sprite scale) are refreshed here. The matrix
     * transform, ranges and positions are not rewritten.
     */
    final void updateAll( ) {
        updateMatrices( );
        updateScales( );
    }

    /**
     * Deleted or culled nodes skip onUpdate. canUpdate is not consulted on this path.
     */
    final void update( int delta )
    {
        if( isDeleted() ) return;
        if( isCulled() ) return;
        onUpdate( delta );
    }

    public boolean isCulled( ) {
        return group.isCulled( this );
    }

    private void resetLimit( ) {
        limit = 0;
    }

    /**
     * When recycleCount is positive and the context level is below 2, the limit is raised to at
     * least recycleCount. For example, realLimit 3 and recycleCount 5 give a limit of 5 at level 1
     * but 3 at level 2. count restarts at 0 either way.
     */
    protected final void setRange( int realLimit, int recycleCount )
    {
        if( recycleCount > 0 )
        {
            if (getContext().getLevel() < 2 && realLimit < recycleCount ) {
                realLimit = recycleCount;
            }
        }
        limit = realLimit;
        count = 0;
    }

    /**
     * This applies the same raise-to-recycle rule as setRange, but reads both numbers from the
     * layout. A key that does not resolve counts as 0, so a missing high bound never raises the
     * limit.
     */
    protected final void setBounds( ByteSource realLowBound, ByteSource recycleHighBound )
    {
        limit = resolveInt( realLowBound, 0 );

        if (getContext().getLevel() < 2) {
            int recycleCount = resolveInt( recycleHighBound, 0 );
            if (recycleCount > 0 && limit < recycleCount) {
                limit = recycleCount;
            }
        }
        count = 0;
    }

    protected final void clearLimit( ) {
        limit = 0;
    }

    /**
     * The method returns how much was actually added after clamping to limit. For example, with
     * limit 10 and count 8, advance(5) sets count to 10 and returns 2, and every later call
     * returns 0.
     */
    protected final int advance( int value )
    {
        if( limit <= 0 || count >= limit ) {
            return 0;
        }
        int last = count;
        count += value;
        if( count > limit ) {
            count = limit;
        }
        return count - last;
    }

    protected final boolean isFinished( )
    {
        return limit <= 0 || count >= limit;
    }

    protected final int getCount( ) {
        return count;
    }

    protected final int getLimit() {
        return limit;
    }

    /**
     * A zero limit gives 0. Otherwise the result is limit minus count, which reaches 0 once
     * advance has filled the limit.
     */
    protected final int getRemaining( )
    {
        return limit == 0 ? 0 : limit - count;
    }

    /**
     * The resolve and find helpers below all delegate to the layout, so they need a layout set by
     * obtain.
     */
    protected final int resolveInt(ByteSource key, int fallback) {
        return layout.getInt( key, fallback );
    }

    protected final neat.geom.Point resolveValue(ByteSource valueKey, neat.geom.Point fallback) {
        return layout.getPoint( valueKey, fallback );
    }

    protected final ByteSource resolveSize(ByteSource boundKey, ByteSource extentType) {
        return layout.getSize( boundKey, extentType );
    }

    protected final ObjectList resolveBox(ByteSource geometryKey) {
        return layout.getBox( geometryKey );
    }

    protected final Vector3 resolveMatrix(ByteSource matrixKey, Vector3 fallback) {
        return layout.getMatrix( matrixKey, fallback );
    }

    protected final neat.crypt.dump.Handle resolveFrame(ByteSource frameKey) {
        return layout.getConfig( frameKey, (neat.crypt.dump.Handle) null );
    }

    protected final RenderNode findBinding(ByteSource bindKey) {
        return layout.findBinding( bindKey );
    }

    protected final RenderNode findBindingPair(ByteSource boundKey, ByteSource configKey) {
        return layout.findBindingPair( boundKey, configKey );
    }

    /**
     * The node is handed to layout.release, the same call removeSlot uses when dropping a
     * texture-backed target.
     */
    protected final void bind(RenderNode bound) {
        layout.release( bound );
    }

    protected final Effect2 findRef(ByteSource layerKey) {
        return layout.findRef( layerKey );
    }

    protected final Effect2 resolveRef(ByteSource layerKey, Effect2 fallback) {
        return layout.getRef( layerKey, fallback );
    }

    protected final Handle findHandle(ByteSource animationKey) {
        return layout.findHandle( animationKey );
    }

    /**
     * Objects go back through layout.add, the same call delete uses for the node itself.
     */
    protected final void releaseRef(Poolable node) {
        layout.add( node );
    }

    protected final void releaseEffect(Effect2 effect) {
        releaseRef( effect );
    }

    protected final void releaseHandle(Handle handle) {
        releaseRef( handle );
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * After the first call, a node is out of its group and has been passed to layout.add. Later
     * calls return immediately because of the deleted flag. recycle calls this first.
     */
    public void delete() {
        if( deleted ) return;

        deleted = true;

        if( group != null ) {
            group.remove( this );
            group = null;
        }

        if( layout != null ) {
            layout.add( this );
        }
    }

    private void initMatrix() {
        matrix = Matrix.obtain( );
    }

    private void releaseMatrix( ) {
        matrix.delete( );
        matrix = null;
    }

    /**
     * matrix.set overwrites the node matrix with value rather than multiplying it. updateVectors
     * then recomposes every slot's texture transform from it.
     */
    protected final void appendMatrix(Vector3 value) {
        if( value == null ) return;
        matrix.set( value );
        updateVectors( );
    }

    /**
     * The local value comes first and the group's matrix is concatenated after it, so the parent
     * transform is applied on top of the node's own.
     */
    protected final void appendMatrixFromParent(Vector3 value) {
        if( value == null ) return;
        matrix.set( value );
        matrix.concat( group.getMatrix() );
        updateVectors( );
    }

    protected final void appendParentMatrix() {
        matrix.set( group.getMatrix() );
        updateVectors( );
    }

    /**
     * A null key, or a key the layout cannot resolve, leaves the current matrix and slot
     * transforms untouched.
     */
    protected final void appendResolved(ByteSource matrixKey) {
        if( matrixKey == null ) return;

        Vector3 value = resolveMatrix( matrixKey, null );
        if( value == null ) return;

        matrix.set( value );
        updateVectors( );
    }

    protected final Vector3 getMatrix( ) {
        return matrix;
    }

    /**
     * vectorOne starts at 1 because it multiplies scaleX in updateSlotC and updateSlotF. vectorTwo
     * starts at 0 because it is only the last fallback for scaleY.
     */
    private void initVectors() {
        vectorOne = Fixed.create( 1 );
        vectorTwo = Fixed.create( 0 );
    }

    private void releaseVectors(  ) {
        vectorOne.delete(); vectorOne = null;
        vectorTwo.delete(); vectorTwo = null;
    }

    /**
     * A null movePos makes the whole call a no-op. A null zoomSize keeps the previous vectorTwo.
     * Like the setters after it, this ends in updateScales, which touches only Sprite textures and
     * renderer data.
     */
    protected final void setPosAndScale(neat.geom.Point movePos, neat.geom.Point zoomSize) {
        if( movePos == null ) return;

        vectorOne.assign( movePos );

        if( zoomSize != null ) {
            vectorTwo.assign( zoomSize );
        }

        updateScales( );
    }

    protected final void setPos(neat.geom.Point movePos) {
        if( movePos == null ) return;

        vectorOne.assign( movePos );
        vectorTwo.assignLong( 1L ).combine( movePos );

        updateScales( );
    }

    protected final void setScale(neat.geom.Point zoomSize) {
        if( zoomSize == null ) return;

        vectorOne.assign( zoomSize );
        vectorTwo.assignLong( 0L );

        updateScales( );
    }

    protected final void setRotation(neat.geom.Point rotation) {
        if( rotation == null ) return;

        vectorOne.assign( rotation );
        vectorTwo.assignLong( 1L );

        updateScales( );
    }

    /**
     * vectorTwo becomes -10 here, which becomes the scaleY used when both the target's and the
     * slot's scaleY are zero.
     */
    protected final void setDepth(neat.geom.Point depth) {
        if( depth == null ) return;

        vectorOne.assign( depth );
        vectorTwo.assignLong( -10L );

        updateScales( );
    }

    protected final void setPosFromNode(ByteSource valueKey) {
        if( valueKey == null ) return;

        neat.geom.Point value = resolveValue( valueKey, null );
        if( value == null ) return;

        vectorOne.assign( value );
        vectorTwo.assignLong( 0L );

        updateScales( );
    }

    protected final neat.geom.Point getPos() {
        return vectorOne;
    }

    /**
     * Both range values start at -1, the same value a null input resets them to. In updateSlotF,
     * -1 still shows the slot, while a zero in either value hides it.
     */
    private void initRange(  ) {
        rangeOne = Fixed.create( -1 );
        rangeTwo = Fixed.create( -1 );
    }

    private void releaseRange(  ) {
        rangeOne.delete(); rangeOne = null;
        rangeTwo.delete(); rangeTwo = null;
    }

    /**
     * A positive value below 1 is raised to 1 for each end independently. For example, a low of
     * 0.4 becomes 1 and a high of 2.5 stays 2.5. A null end resets to -1.
     */
    protected final void setRangeValues(neat.geom.Point lowValue, neat.geom.Point highValue) {
        if( lowValue == null ) {
            rangeOne.assignLong( -1L );
        } else {
            rangeOne.assign( lowValue );
            if( rangeOne.isPositive( ) && rangeOne.isBelow( 1L ) ) {
                rangeOne.assignLong( 1L );
            }
        }

        if( highValue == null ) {
            rangeTwo.assignLong( -1L );
        } else {
            rangeTwo.assign( highValue );
            if( rangeTwo.isPositive( ) && rangeTwo.isBelow( 1L ) ) {
                rangeTwo.assignLong( 1L );
            }
        }

        updateRanges( );
    }

    /**
     * The current range value is the fallback, so a key that does not resolve keeps that end
     * unchanged. A null key resets the end to -1.
     */
    protected final void setRangeFromNodes(ByteSource lowKey, ByteSource highKey) {
        neat.geom.Point lowValue = ( lowKey == null ) ? null : resolveValue( lowKey, rangeOne );
        neat.geom.Point highValue = ( highKey == null ) ? null : resolveValue( highKey, rangeTwo );
        setRangeValues( lowValue, highValue );
    }

    /**
     * Unlike setRangeValues, each non-null end goes through normalize instead of being raised to
     * 1.
     */
    protected final void setRangeAndScale(neat.geom.Point lowValue, neat.geom.Point highValue) {
        if( lowValue == null ) {
            rangeOne.assignLong( -1L );
        } else {
            rangeOne.assign( lowValue );
            rangeOne.normalize( );
        }

        if( highValue == null ) {
            rangeTwo.assignLong( -1L );
        } else {
            rangeTwo.assign( highValue );
            rangeTwo.normalize( );
        }

        updateRanges( );
    }

    protected final void setRangeFromNodesScaled(ByteSource lowKey, ByteSource highKey) {
        neat.geom.Point lowValue = ( lowKey == null ) ? null : resolveValue( lowKey, rangeOne );
        neat.geom.Point highValue = ( highKey == null ) ? null : resolveValue( highKey, rangeTwo );
        setRangeAndScale( lowValue, highValue );
    }

    protected final neat.geom.Point getRangeOne( ) {
        return rangeOne;
    }

    protected final neat.geom.Point getRangeTwo( ) {
        return rangeTwo;
    }

    /**
     * These defaults (position 0, scale 1, rotation 1) are the same values the setters below
     * assign for null inputs.
     */
    private void initVectorsTwo(  ) {
        posVec = Fixed.create( 0 );
        scaleVec = Fixed.create( 1 );
        rotVec = Fixed.create( 1 );
    }

    private void releaseVectorsTwo(  ) {
        posVec.delete(); posVec = null;
        scaleVec.delete(); scaleVec = null;
        rotVec.delete(); rotVec = null;
    }

    protected final void setVectorOne(neat.geom.Point rotation) {
        if( rotation == null ) {
            posVec.assignLong( 0L );
        } else {
            posVec.assign( rotation );
        }

        updatePositions( );
    }

    protected final void setVectorOneFromNode(ByteSource valueKey, ByteSource fixedKey) {
        // The current posVec is the fallback, so a key that does not resolve rewrites the same
        // position.
        neat.geom.Point rotation = ( valueKey == null ) ? null : resolveValue( valueKey, posVec );
        setVectorOne( rotation );
    }

    /**
     * The local position, or 0 when value is null, is offset by the group's position before slots
     * are updated.
     */
    protected final void applyFixed(neat.geom.Point value) {
        if( value == null ) {
            posVec.assignLong( 0L );
        } else {
            posVec.assign( value );
        }

        posVec.add( group.getPosVec() );

        updatePositions( );
    }

    protected final void setVectorOneFromFrame() {
        posVec.assign( group.getPosVec() );

        updatePositions( );
    }

    /**
     * Scale and rotation default independently to 1 when null.
     */
    protected final void setVectorTwo(neat.geom.Point zoomSize, neat.geom.Point rotation) {
        if( zoomSize == null ) {
            scaleVec.assignLong( 1L );
        } else {
            scaleVec.assign( zoomSize );
        }

        if( rotation == null ) {
            rotVec.assignLong( 1L );
        } else {
            rotVec.assign( rotation );
        }

        updatePositions( );
    }

    protected final void setVectorTwoFromNodes(ByteSource zoomKey, ByteSource rotationKey) {
        neat.geom.Point zoomSize = ( zoomKey == null ) ? null : resolveValue( zoomKey, scaleVec );
        neat.geom.Point rotation = ( rotationKey == null ) ? null : resolveValue( rotationKey, rotVec );
        setVectorTwo( zoomSize, rotation );
    }

    /**
     * Local values, or 1 when null, are multiplied by the group's scale and rotation vectors,
     * making them relative to the parent.
     */
    protected final void setVectorTwoScaled(neat.geom.Point vectorTwo, neat.geom.Point vectorThree) {
        if( vectorTwo == null ) {
            scaleVec.assignLong( 1L );
        } else {
            scaleVec.assign( vectorTwo );
        }
        if( vectorThree == null ) {
            rotVec.assignLong( 1L );
        } else {
            rotVec.assign( vectorThree );
        }

        scaleVec.scaleBy( group.getScaleVec() );
        rotVec.scaleBy( group.getRotVec() );

        updatePositions( );
    }

    /**
     * This copies only the group's scale and rotation. posVec is left as it was.
     */
    protected final void prepareUpdate() {
        scaleVec.assign( group.getScaleVec() );
        rotVec.assign( group.getRotVec() );

        updatePositions( );
    }

    protected final void setAllFromFrame() {
        posVec.assign( group.getPosVec() );
        scaleVec.assign( group.getScaleVec() );
        rotVec.assign( group.getRotVec() );

        updatePositions( );
    }

    protected final neat.geom.Point getVectorOne( ) {
        return posVec;
    }

    protected final neat.geom.Point getVectorTwo( ) {
        return scaleVec;
    }

    protected final neat.geom.Point getVectorThree( ) {
        return rotVec;
    }


    private void initBindings() {
        bindings = ObjectArray.obtain( );
    }

    private void releaseBindings(  ) {
        if( bindings != null ) {
            removeAll( );
            bindings.delete( );
            bindings = null;
        }
    }


    /**
     * The key is range-checked against the current size before the element is cast to Particle.
     */
    private Particle findSlot(int key) {
        if( key < 0 || key >= bindings.size() ) return null;
        return (Particle) bindings.get( key );
    }

    /**
     * Each slot is refreshed part by part in the order A, B, E, C, D.
     */
    private void refreshAll( ) {
        int max = bindings.size();
        for( int key = 0; key < max; key++ ) {
            refreshSlot( key );
        }
    }

    /**
     * Every part ends with updateSlotF, so one refresh rewrites a renderer-backed slot's data
     * block five times.
     */
    private void refreshSlot( int key ) {
        updateSlotA( key );
        updateSlotB( key );
        updateSlotE( key );
        updateSlotC( key );
        updateSlotD( key );
    }

    private void updateMatrices( ) {
        int max = bindings.size();
        for( int key = 0; key < max; key++ ) {
            updateSlotA( key );
        }
    }

    /**
     * Only texture-backed targets, meaning those with no renderer, get their enabled state from
     * isEnabled. Renderer-backed ones are handled in updateSlotF.
     */
    private void updateSlotA( int slotKey ) {
        Particle slot = findSlot( slotKey );
        if( slot == null ) return;

        RenderNode target = slot.target;
        if( target.renderer == null && target.texture != null ) {
            target.texture.setEnabled( isEnabled( ) );
        }

        updateSlotF( slotKey );
    }

    private void updateVectors( ) {
        int max = bindings.size();
        for( int key = 0; key < max; key++ ) {
            updateSlotB( key );
        }
    }

    /**
     * The transform is the node matrix concatenated with the target's material and then the slot's
     * material, in that order. The shared temporary matrix from the context is overwritten on
     * every call and read straight away by setTransform.
     */
    private void updateSlotB( int slotKey ) {
        Particle slot = findSlot( slotKey );
        if( slot == null ) return;

        RenderNode target = slot.target;
        if( target.renderer == null && target.texture != null ) {
            if( target.material == null && slot.material == null ) {
                target.texture.setTransform( matrix );
            } else {
                Matrix temp = layout.context().tempMatrix;
                temp.set( matrix );
                if( target.material != null ) {
                    temp.concat( (Vector3) target.material );
                }
                if( slot.material != null ) {
                    temp.concat( (Vector3) slot.material );
                }
                target.texture.setTransform( temp );
            }
        }

        updateSlotF( slotKey );
    }

    private void updateScales( ) {
        int max = bindings.size();
        for( int key = 0; key < max; key++ ) {
            updateSlotC( key );
        }
    }

    /**
     * Only Sprite textures are scaled. For example, target.scaleX 2, slot.scaleX 1, vectorOne 1.5
     * and group scale 1 give scaleX 3. scaleY is the first non-zero of target.scaleY, slot.scaleY
     * and vectorTwo.
     */
    private void updateSlotC( int slotKey ) {
        Particle slot = findSlot( slotKey );
        if( slot == null ) return;

        RenderNode target = slot.target;
        if( target.renderer == null && target.texture != null && target.texture instanceof Sprite ) {

            float scaleX = target.scaleX * slot.scaleX * vectorOne.floatValue() * group.getScale();
            float scaleY = target.scaleY;
            if( scaleY == 0 ) {
                scaleY = slot.scaleY;
            }
            if( scaleY == 0 ) {
                scaleY = vectorTwo.floatValue();
            }

            Sprite sprite = (Sprite) target.texture;
            sprite.setScale( scaleX, scaleY );
        }

        updateSlotF( slotKey );
    }

    private void updateRanges( ) {
        int max = bindings.size();
        for( int key = 0; key < max; key++ ) {
            updateSlotD( key );
        }
    }

    /**
     * When both range values are whole numbers, they are passed as integer bounds. Otherwise the
     * texture gets its geometry back and the bare node matrix, without the material terms that
     * updateSlotB adds.
     */
    private void updateSlotD( int slotKey ) {
        Particle slot = findSlot( slotKey );
        if( slot == null ) return;

        RenderNode target = slot.target;
        if( target.renderer == null && target.texture != null ) {
            if( rangeOne.isWhole() && rangeTwo.isWhole() ) {
                int rightFrac = (int) rangeOne.value();
                int leftFrac = (int) rangeTwo.value();
                target.texture.setBounds( rightFrac, leftFrac );
            } else {
                target.texture.setGeometry( target.geometry );
                target.texture.setTransform( matrix );
            }
        }

        updateSlotF( slotKey );
    }

    private void updatePositions( ) {
        int max = bindings.size();
        for( int key = 0; key < max; key++ ) {
            updateSlotE( key );
        }
    }

    /**
     * When the slot has a shape offset, a pooled temporary Fixed holds posVec combined with that
     * offset. It is deleted before the method returns.
     */
    private void updateSlotE( int slotKey ) {
        Particle slot = findSlot( slotKey );
        if( slot == null ) return;

        RenderNode target = slot.target;
        if( target.renderer == null && target.texture != null ) {
            if( slot.shape != null ) {
                Fixed temp = Fixed.obtain();
                temp.add( posVec ).combine( slot.shape );
                target.texture.setPosition( temp );
                temp.delete( );
            } else {
                target.texture.setPosition( posVec );
            }

            target.texture.setScaleAndRotation( scaleVec, rotVec );
        }

        updateSlotF( slotKey );
    }

    private void updateAllF( ) {
        int max = bindings.size();
        for( int key = 0; key < max; key++ ) {
            updateSlotF( key );
        }
    }

    // Writes the slot's values into the renderer's data block; a zero first entry marks it hidden
    private void updateSlotF( int slotKey ) {
        // A slot that has no renderer, or whose frame is negative (no data allocated), is skipped.
        Particle slot = findSlot( slotKey );
        if( slot == null ) return;
        RenderNode target = slot.target;
        if( target.renderer == null ) return;
        if( slot.frame < 0 ) return;

        // Eleven floats starting at slot.frame are written, in this order: low, high, moveX,
        // moveY, scaleX, scaleY, depth, scale, rotation, offsetX, offsetY.
        float[] data = target.renderer.getData();

        // Hiding writes only the first entry, so the other ten keep their previous values.
        if( !isEnabled( ) ) {
            data[ slot.frame ] = 0;
            return;
        }

        float low = rangeOne.floatValue();
        float high = rangeTwo.floatValue();

        // A range end of exactly zero hides the slot. The default -1 does not.
        if( low == 0 || high == 0 ) {
            data[ slot.frame ] =  0;
            return;
        }

        // The translation is summed from the node matrix and both optional materials. For example,
        // node x 10, target material x 2 and slot material x -1 give moveX 11.
        float moveX = matrix.translateX.floatValue();
        float moveY = matrix.translateY.floatValue();
        if( target.material != null ) {
            moveX += target.material.translateX.floatValue();
            moveY += target.material.translateY.floatValue();
        }
        if( slot.material != null ) {
            moveX += slot.material.translateX.floatValue();
            moveY += slot.material.translateY.floatValue();
        }

        data[ slot.frame ] = low;
        data[ slot.frame +1 ] = high;

        data[ slot.frame +2 ] = moveX;
        data[ slot.frame +3 ] = moveY;

        // This uses the same scale rule as updateSlotC, so renderer data and sprite scale agree.
        float scaleX = target.scaleX * slot.scaleX * vectorOne.floatValue() * group.getScale();
        float scaleY = target.scaleY;
        if( scaleY == 0 ) {
            scaleY = slot.scaleY;
        }
        if( scaleY == 0 ) {
            scaleY = vectorTwo.floatValue();
        }

        data[ slot.frame +4 ] = scaleX;
        data[ slot.frame +5 ] = scaleY;

        // Depth is posVec plus the slot's own shape offset when one is set.
        float depth = posVec.floatValue(  );
        if( slot.shape != null ) {
            depth += slot.shape.floatValue();
        }

        data[ slot.frame +6 ] = depth;
        data[ slot.frame +7 ] = scaleVec.floatValue(  );
        data[ slot.frame +8 ] = rotVec.floatValue();

        data[ slot.frame +9 ] = slot.offsetX;
        data[ slot.frame +10 ] = slot.offsetY;
    }

    protected final void addAt0( ByteSource geometryKey ) {
        addAt( 0, geometryKey );
    }

    protected final void addAt(int key, ByteSource geometryKey) {
        addAtWithPair( key, geometryKey, null );
    }

    /**
     * A negative key or a null popKey does nothing. The group is searched first, and the layout is
     * tried only when the group finds nothing. If neither finds a target, the existing slot stays
     * unchanged.
     */
    protected final void addAtWithPair(int key, ByteSource popKey, ByteSource shapeKey) {
        if( key < 0 || popKey == null ) return;

        RenderNode found = group.findBinding( popKey, shapeKey );
        if( found != null ) {

            // Any existing slot at this key is released before its replacement is stored.
            removeSlot( key );

            Particle newSlot = Particle.obtain();
            newSlot.target = found;

            bindings.set( key, newSlot );

            // Only targets found through the group get a data frame from their renderer here.
            if( found.renderer != null ) {
                newSlot.frame = found.renderer.allocate();
            }

            refreshSlot( key );

            return;
        }

        RenderNode created = findBindingPair( popKey, shapeKey );
        if( created != null ) {

            removeSlot( key );

            Particle newSlot = Particle.obtain();
            newSlot.target = created;

            bindings.set( key, newSlot );

            refreshSlot( key );
            return;
        }
    }

    /**
     * removeAll calls removeSlot for every key from 0 up to the size taken before the loop.
     */
    protected final void removeAll(  ) {
        int max = bindings.size();
        for( int key = 0; key < max; key++ ) {
            removeSlot( key );
        }
    }

    /**
     * A renderer-backed target gets its data frame freed and marked -1. A texture-backed target is
     * handed back to layout.release. Either way, the slot leaves bindings and returns to its pool.
     */
    private void removeSlot(int key) {
        Particle slot = findSlot( key );
        if( slot == null ) return;

        RenderNode target = slot.target;
        if( target.renderer != null ) {

            if( slot.frame >= 0 ) {
                target.renderer.free( slot.frame );
                slot.frame = -1;
            }

        } else {

            layout.release( target );
        }

        bindings.remove( key );
        slot.delete( );
    }

    /**
     * Frame values are stored in offsetX and offsetY, which become the last two entries of the
     * data block. Slots without a renderer or an allocated frame are skipped.
     */
    protected final void updateAllRange(int frame, int lastFrame) {
        int max = bindings.size();
        for( int key = 0; key < max; key++ ) {
            setSlotValues( key, frame, lastFrame );
        }
    }

    protected final void setSlotValues(int key, int frame, int lastFrame) {
        Particle slot = findSlot( key );
        if( slot == null ) return;

        RenderNode target = slot.target;
        if( target.renderer == null ) return;
        if( slot.frame < 0 ) return;

        slot.offsetX = frame;
        slot.offsetY = lastFrame;

        updateSlotF( key );
    }

    protected final void applyVector(Vector3 matrix) {
        int max = bindings.size();
        for( int key = 0; key < max; key++ ) {
            setSlotMatrix( key, matrix );
        }
    }

    /**
     * A null matrix deletes the slot's material. Otherwise the existing pooled Matrix is reused,
     * or a new one obtained, and the values are copied in. updateSlotB then recomposes the
     * transform.
     */
    protected final void setSlotMatrix(int key, Vector3 matrix) {
        Particle slot = findSlot( key );
        if( slot == null ) return;

        if( matrix == null ) {
            if( slot.material != null ) {
                slot.material.delete( );
            }
            slot.material = null;
        } else {
            if( slot.material == null ) {
                slot.material = Matrix.obtain( );
            }
            slot.material.set( matrix );
        }
        updateSlotB( key );
    }

    protected final void setScaleAll(float zoomWidth, float zoomHeight) {
        int max = bindings.size();
        for( int key = 0; key < max; key++ ) {
            emitAt( key, zoomWidth, zoomHeight );
        }
    }

    /**
     * The per-slot scale is stored before updateSlotC runs. A zero zoomHeight lets the scaleY
     * fallback continue on to vectorTwo.
     */
    protected final void emitAt(int key, float zoomWidth, float zoomHeight) {
        Particle slot = findSlot( key );
        if( slot == null ) return;

        slot.scaleX = zoomWidth;
        slot.scaleY = zoomHeight;

        updateSlotC( key );
    }

    protected final void applyPoint(neat.geom.Point value) {
        int max = bindings.size();
        for( int key = 0; key < max; key++ ) {
            setSlotPos( key, value );
        }
    }

    /**
     * The slot's shape is a per-slot offset added to posVec for the texture position and for the
     * depth entry. A null movePos removes it and deletes the pooled Fixed.
     */
    protected final void setSlotPos(int key, neat.geom.Point movePos) {
        Particle slot = findSlot( key );
        if( slot == null ) return;

        if( movePos == null ) {
            if( slot.shape != null ) {
                slot.shape.delete( );
            }
            slot.shape = null;
        } else {
            if( slot.shape == null ) {
                slot.shape = Fixed.obtain();
            }
            slot.shape.assign( movePos );
        }
        updateSlotE( key );
    }

    protected final void updateAllBinds( ByteSource bind ) {
        int max = bindings.size();
        for( int key = 0; key < max; key++ ) {
            updateBind( key, bind );
        }
    }

    /**
     * Only texture-backed targets whose texture is an AnimatedSprite receive select. Every other
     * slot is ignored.
     */
    protected final void updateBind( int key, ByteSource bind ) {
        Particle slot = findSlot( key );
        if( slot == null ) return;

        RenderNode target = slot.target;
        if( target.renderer != null ) return;
        if( target.texture == null ) return;

        if( target.texture instanceof AnimatedSprite) {
            AnimatedSprite base = (AnimatedSprite) target.texture;
            base.select( bind );
        }
    }

    protected final void updateAllCalls( ByteSource bind ) {
        int max = bindings.size();
        for( int key = 0; key < max; key++ ) {
            callBind( key, bind );
        }
    }

    /**
     * This works like updateBind, but calls play with a second argument of true instead of select.
     */
    protected final void callBind( int key, ByteSource bind ) {
        Particle slot = findSlot( key );
        if( slot == null ) return;

        RenderNode target = slot.target;
        if( target.renderer != null ) return;
        if( target.texture == null ) return;

        if( target.texture instanceof AnimatedSprite) {
            AnimatedSprite base = (AnimatedSprite) target.texture;
            base.play( bind, true );
        }
    }

    protected final LayerBase getFirstFrame( ) {
        return getFrame( 0 );
    }

    /**
     * A missing slot gives null. A present slot gives its target's texture, which may itself be
     * null.
     */
    protected final LayerBase getFrame( int key ) {
        Particle slot = findSlot( key );
        if( slot == null ) return null;
        return slot.target.texture;
    }


    // Creation

    public static void register( ByteSource key, ObjectPool pool ) {
        // The registry is created lazily on the first registration. Registering the same key again
        // replaces the earlier pool.
        synchronized( LOCK ) {
            if( registry == null ) {
                registry = ObjectMap.obtain();
            }
            registry.put( key.toKey(), pool );
        }
    }

    /**
     * After this, obtain throws for every key until register runs again.
     */
    public static final void releaseShared( ) {
        synchronized( LOCK ) {
            if( registry != null ) {
                registry.clear();
                registry.delete( );
                registry = null;
            }
        }
    }

    protected static Node obtain( ByteSource key, Builder layoutBuilder )
    {
        ObjectPool pool = null;

        // Only the registry lookup is held under the lock. pool.obtain and setLayout run outside
        // it.
        synchronized( LOCK ) {
            if( registry != null ) {
                pool = (ObjectPool) registry.get( key );
            }
        }

        if( pool == null )
        {
            // An unregistered key fails with the first message followed by the key.
            throw new RuntimeException( messages[0] + key );
        }

        Node object = (Node) pool.obtain( );
        // setLayout throws with the second message if the pooled object already has a layout.
        object.setLayout( layoutBuilder );

        return object;
    }

    // Reuse

    public void reuse() {
        // This resets deleted and limit but not count, which setRange and setBounds reset. It
        // allocates fresh pooled state objects that recycle later deletes.
        deleted = false;

        resetLimit( );

        initMatrix( );
        initVectors( );
        initRange( );
        initVectorsTwo();
        initBindings( );
    }

    public void recycle() {
        // delete detaches the node from its group and hands it to the layout before any state is
        // freed.
        delete( );

        // Bindings are released while layout is still set, because removeSlot passes
        // texture-backed targets to layout.release.
        releaseBindings( );

        onClear( );

        releaseMatrix( );
        releaseVectors( );
        releaseRange( );
        releaseVectorsTwo(  );

        group = null;

        // Clearing layout lets the next obtain of this pooled object call setLayout without
        // throwing.
        if( layout != null ) {
            layout.remove( this );
            layout = null;
        }
    }


    /**
     * messages[0] prefixes the missing-pool error in obtain, and messages[1] is thrown by
     * setLayout. Both are decoded once when the class is initialised.
     */
    private static String[] messages = { decode( "$8b@\"%;bV\"8w)U4j" ), decode( "&6;_8>w#\\?/6&Im926" ) };

    // Stored strings are masked by XOR with a repeating five-value key
    private static String decode( String value ) {
        // Each character is XORed with the mask chosen by its position modulo 5. Because XOR is
        // its own inverse, applying decode to its own output gives back the input. The result is
        // interned.
        char[] chars = value.toCharArray();
        for( int i = 0; i < chars.length; i++ ) {
            int mask;
            switch( i % 5 ) {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 87;
                    break;
                case 2:
                    mask = 66;
                    break;
                case 3:
                    mask = 48;
                    break;
                default:
                    mask = 77;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ mask );
        }
        return new String( chars ).intern();
    }

}
