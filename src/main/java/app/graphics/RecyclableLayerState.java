/*
 * Gathers the resources of one layer into a pooled instance: many Handle references, four
 * RectangleClip regions, several ByteSource values, one VectorHandle, one ValueMap and five int
 * settings. The static block builds the pool; obtain() or newShadow() take an instance and
 * release() returns it. Cleanup is split by kind. recycle() deletes and nulls every reference
 * field but never reads or writes the ints. reuse() zeroes the ints and touches no reference. A
 * reused instance therefore reads 0 for maxScore, slotCount, slotOffset, slotSpacing and
 * maxSelected until a caller sets them.
 */
package app.graphics;

import app.resource.RectangleClip;
import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.crypt.dump.Handle;
import neat.util.data.ValueMap;
import neat.crypt.dump.Handle;
import neat.system.ObjectPool;

/**
 * RecyclableLayerState — pooled layer state object.
 *
 * reuse() resets the counters and indices to 0; recycle() deletes and clears
 * every held reference.
 */
public class RecyclableLayerState extends Shadow {

    private static Class classRef;
    private static String className;
    private static ObjectPool pool;
    static {
        className = "app.graphics.RecyclableLayerState".intern();
        // classRef is null whenever this first runs, so the ternary resolves the class by name and
        // keeps it for the pool constructor.
        pool = new ObjectPool(classRef != null ? classRef : (classRef = loadClass(className)));
    }
    /**
     * These public fields are filled directly by callers. Every non-int field is passed to
     * delete() in recycle(), so whatever is stored here is released along with this instance.
     */
    public Handle backgroundName = null;
    public RectangleClip hitRegion = null;
    public Handle buttonAName = null;
    public Handle buttonBName = null;
    public Handle buttonCName = null;
    public Handle buttonDName = null;
    public Handle buttonEName = null;
    public Handle glowAName = null;
    public Handle glowBName = null;
    public Handle glowCName = null;
    public Handle labelBlockName = null;
    public Handle labelName = null;
    public ByteSource scoreFormat = null;
    /**
     * maxScore sits among the references but is a plain int: recycle() skips it and reuse() zeroes
     * it.
     */
    public int maxScore;
    public Handle scoreTrigger = null;
    public RectangleClip scoreClip = null;
    /**
     * slotCount, slotOffset and slotSpacing are plain ints that sit between slotName and the tile
     * fields, and the same reset rule applies to them.
     */
    public int slotCount;
    public Handle slotName = null;
    public int slotOffset;
    public int slotSpacing;
    public int maxSelected;
    /**
     * tileTransform is declared with its fully qualified type rather than an import, and is
     * released like the other references.
     */
    public neat.geom.handle.VectorHandle tileTransform = null;
    public Handle shadowName = null;
    public Handle tileName = null;
    /**
     * tilePositions is a ValueMap, and recycle() deletes it as one object.
     */
    public ValueMap tilePositions = null;
    public Handle selectionBlockName = null;
    public Handle selectionLabelName = null;
    public ByteSource selectionFormat = null;
    public Handle selectionTrigger = null;
    public RectangleClip selectionClip = null;
    public ByteSource selectCue = null;
    public ByteSource undoCue = null;
    public Handle counterBlockName = null;
    public Handle counterName = null;
    public ByteSource counterFormatA = null;
    public ByteSource counterFormatB = null;
    public ByteSource counterFormatC = null;
    public Handle counterTrigger = null;
    public RectangleClip counterClip = null;

    public void release() {
        // Returns this instance to the class's static pool, the same one obtain() uses.
        pool.release(this);
    }

    public static Shadow newShadow() {
        // Gives out a pooled instance typed as the base Shadow, for callers that work only with
        // that type.
        return (Shadow)pool.obtain();
    }

    public static RecyclableLayerState obtain() {
        // The cast is to this class because the pool was built from this class's own Class object.
        return (RecyclableLayerState)pool.obtain();
    }

    public void reuse() {
        // The base reset runs first; then exactly the five ints go to 0.
        super.reuse();
        maxScore = 0;
        slotCount = 0;
        slotOffset = 0;
        slotSpacing = 0;
        maxSelected = 0;
    }

    @Override
    public void recycle() {
        // Deletes follow declaration order, one delete-then-null block per reference field. A
        // reference field added later must get a matching block, or recycle() will leave it set.
        if (backgroundName != null) {
            backgroundName.delete();
            backgroundName = null;
        }
        if (hitRegion != null) {
            hitRegion.delete();
            hitRegion = null;
        }
        if (buttonAName != null) {
            buttonAName.delete();
            buttonAName = null;
        }
        if (buttonBName != null) {
            buttonBName.delete();
            buttonBName = null;
        }
        if (buttonCName != null) {
            buttonCName.delete();
            buttonCName = null;
        }
        if (buttonDName != null) {
            buttonDName.delete();
            buttonDName = null;
        }
        if (buttonEName != null) {
            buttonEName.delete();
            buttonEName = null;
        }
        if (glowAName != null) {
            glowAName.delete();
            glowAName = null;
        }
        if (glowBName != null) {
            glowBName.delete();
            glowBName = null;
        }
        if (glowCName != null) {
            glowCName.delete();
            glowCName = null;
        }
        if (labelBlockName != null) {
            labelBlockName.delete();
            labelBlockName = null;
        }
        if (labelName != null) {
            labelName.delete();
            labelName = null;
        }
        if (scoreFormat != null) {
            scoreFormat.delete();
            scoreFormat = null;
        }
        if (scoreTrigger != null) {
            scoreTrigger.delete();
            scoreTrigger = null;
        }
        if (scoreClip != null) {
            scoreClip.delete();
            scoreClip = null;
        }
        if (slotName != null) {
            slotName.delete();
            slotName = null;
        }
        // tileTransform, the VectorHandle, goes through the same delete-and-null pattern as the
        // Handle fields.
        if (tileTransform != null) {
            tileTransform.delete();
            tileTransform = null;
        }
        if (shadowName != null) {
            shadowName.delete();
            shadowName = null;
        }
        if (tileName != null) {
            tileName.delete();
            tileName = null;
        }
        if (tilePositions != null) {
            tilePositions.delete();
            tilePositions = null;
        }
        if (selectionBlockName != null) {
            selectionBlockName.delete();
            selectionBlockName = null;
        }
        if (selectionLabelName != null) {
            selectionLabelName.delete();
            selectionLabelName = null;
        }
        if (selectionFormat != null) {
            selectionFormat.delete();
            selectionFormat = null;
        }
        if (selectionTrigger != null) {
            selectionTrigger.delete();
            selectionTrigger = null;
        }
        if (selectionClip != null) {
            selectionClip.delete();
            selectionClip = null;
        }
        if (selectCue != null) {
            selectCue.delete();
            selectCue = null;
        }
        if (undoCue != null) {
            undoCue.delete();
            undoCue = null;
        }
        if (counterBlockName != null) {
            counterBlockName.delete();
            counterBlockName = null;
        }
        if (counterName != null) {
            counterName.delete();
            counterName = null;
        }
        if (counterFormatA != null) {
            counterFormatA.delete();
            counterFormatA = null;
        }
        if (counterFormatB != null) {
            counterFormatB.delete();
            counterFormatB = null;
        }
        if (counterFormatC != null) {
            counterFormatC.delete();
            counterFormatC = null;
        }
        if (counterTrigger != null) {
            counterTrigger.delete();
            counterTrigger = null;
        }
        if (counterClip != null) {
            counterClip.delete();
            counterClip = null;
        }
        // The base recycle is called only after all of this class's references are cleared.
        super.recycle();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // An Error raised during static initialization propagates as is, so a failed lookup
            // leaves the class unusable.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
