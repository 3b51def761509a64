/*
 * Base for effect nodes that an EffectOwner keeps in an ordered list of ItemLink entries. Each
 * node can find its nearest LinkedEffectNode neighbours and pair with them through mirrored
 * next/prev active flags. attachOwner registers the node, clears the pairing flags and obtains two
 * Fixed buffers. detachOwner undoes these steps in reverse order: it releases the buffers, breaks
 * both pairings, then unregisters. While the owner is active, updateBuffers integrates a rate into
 * bufferB and a running total into bufferA, and subclasses read them through getOutputShape and
 * getOutputB until flushDirty resets them.
 */
package app.effect2;

import app.scene.render.ItemLink;
import app.scene.render.SceneItem;
import app.scene.render.Sortable;
import neat.geom.Fixed;
import neat.geom.Point;

public abstract class LinkedEffectNode extends NodeBase implements Sortable {
    /**
     * Outline point created as Fixed.of(1) in reuse and deleted in recycle, so addOutline,
     * getOutline and getShape need reuse to have run first.
     */
    private Fixed graph = null;
    protected EffectOwner owner = null;
    /**
     * Set by registerWithOwner and cleared by unregisterFromOwner; both sibling searches return
     * null while it is false.
     */
    private boolean attached;
    /**
     * This node's entry in the owner's list, given by setLink; only one may be held at a time.
     */
    private ItemLink ownerLink = null;
    /**
     * Mirrored with the neighbour: when this node's hasNextActive is true, the next
     * LinkedEffectNode sibling has hasPrevActive true, and the activate and deactivate methods set
     * or clear both sides together.
     */
    private boolean hasNextActive;
    private boolean hasPrevActive;
    /**
     * initialized means both buffers exist; dirty means they hold values accumulated since the
     * last reset.
     */
    private boolean initialized;
    private boolean dirty;
    private Fixed bufferA = null;
    private Fixed bufferB = null;
    /**
     * Set to -1 by reuse, so a later setPriority with any other value fires onPriorityChanged.
     */
    private int priority;
    /**
     * Exception messages: index 0 and 3 are used when no previous or next sibling exists, and 1
     * and 2 when a link is cleared without being set or set twice.
     */
    private static String[] messages;

    static {
        String[] decoded = new String[4];
        decoded[0] = decode("d*\u0012l=o3[s:ye\\s+o\u007F\u0012");
        decoded[1] = decode("d*Vyob$A<!ee^u!a\u007F\u0012");
        decoded[2] = decode("d*Vyok)@y.n<\u0012p&d.Wxu*");
        decoded[3] = decode("d*\u0012r*r1\u0012r n ");
        messages = decoded;
    }

    // Strings are stored XOR-encoded with a cycling five-value key.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public void addOutline(Point source) {
        if (this.graph.equalTo(source)) {
            return;
        }
        this.graph.set(source);
    }

    public Point getOutline() {
        return this.graph;
    }

    /**
     * The owner must be stored before registerWithOwner calls addNode on it; initBuffers releases
     * any existing buffers first, so a repeated attach deletes the old pair instead of dropping
     * it.
     */
    final void attachOwner(EffectOwner newOwner) {
        this.owner = newOwner;
        this.registerWithOwner();
        this.resetFlags();
        this.initBuffers();
    }

    /**
     * Buffers are released and pairings broken while the node is still registered, because the
     * deactivate methods find neighbours through ownerLink; if it unregistered first, the sibling
     * searches would return null and the neighbours' flags would stay set. ownerObj is not read.
     */
    final void detachOwner(EffectOwner ownerObj) {
        this.releaseBuffers();
        this.unlinkAll();
        this.unregisterFromOwner();
        this.owner = null;
    }

    public boolean isAttached() {
        return this.owner != null;
    }

    private void registerWithOwner() {
        this.owner.addNode(this);
        this.attached = true;
    }

    /**
     * Guarded by attached, so a second call does nothing; the list entry is deleted as well when
     * one is held.
     */
    private void unregisterFromOwner() {
        if (this.attached) {
            this.attached = false;
            this.owner.removeNode(this);

            if (this.ownerLink != null) {
                this.ownerLink.delete();
                this.ownerLink = null;
            }
        }
    }

    /**
     * Throws, with the node's text appended, rather than replacing a link that is already held.
     */
    final void setLink(ItemLink link) {
        if (this.ownerLink != null) {
            throw new RuntimeException(new StringBuffer(messages[2]).append(this).toString());
        }
        this.ownerLink = link;
    }

    /**
     * Throws when no link is held, so each clearLink must follow a setLink.
     */
    final void clearLink() {
        if (this.ownerLink == null) {
            throw new RuntimeException(new StringBuffer(messages[1]).append(this).toString());
        }
        this.ownerLink.delete();
        this.ownerLink = null;
    }

    /**
     * Walks backward from this node's link, skipping items that are not LinkedEffectNode, and
     * returns the first match, or null at the list start; for [A node, sprite, this] it returns A.
     * Relies on ownerLink being set whenever attached is true.
     */
    public final LinkedEffectNode findPrevSibling() {
        if (!this.attached) {
            return null;
        }
        ItemLink link = this.ownerLink;

        while (true) {
            link = link.getPrev();
            if (link == null) {
                return null;
            }
            SceneItem item = link.getItem();
            if (item instanceof LinkedEffectNode) {
                LinkedEffectNode node = (LinkedEffectNode) item;
                return node;
            }
        }
    }

    /**
     * Mirror of findPrevSibling going forward; for [this, sprite, D node] it skips the sprite and
     * returns D.
     */
    public final LinkedEffectNode findNextSibling() {
        if (!this.attached) {
            return null;
        }
        ItemLink link = this.ownerLink;

        while (true) {
            link = link.getNext();
            if (link == null) {
                return null;
            }
            SceneItem item = link.getItem();
            if (item instanceof LinkedEffectNode) {
                LinkedEffectNode node = (LinkedEffectNode) item;
                return node;
            }
        }
    }

    protected final void relinkNode() {
        if (this.ownerLink != null) {
            this.ownerLink.relink();
        }
    }

    private void resetFlags() {
        this.hasNextActive = false;
        this.hasPrevActive = false;
    }

    private void unlinkAll() {
        this.deactivatePrev();
        this.deactivateNext();
    }

    /**
     * Pairs this node with its next sibling and throws if there is none. Both flags are set before
     * the hooks run, so the neighbour's onActivated and this node's onStart already see the
     * pairing; a repeat call while paired does nothing.
     */
    final void markNextActive() {
        if (!this.hasNextActive) {
            LinkedEffectNode next = this.findNextSibling();
            if (next == null) {
                throw new RuntimeException(messages[3]);
            }
            next.hasPrevActive = true;
            this.hasNextActive = true;
            next.onActivated();
            this.onStart();
        }
    }

    /**
     * Clears this side first and the neighbour's side only if a neighbour can still be found;
     * onStop runs either way.
     */
    final void deactivateNext() {
        if (this.hasNextActive) {
            this.hasNextActive = false;
            LinkedEffectNode next = this.findNextSibling();
            if (next != null) {
                next.hasPrevActive = false;
                next.onDeactivated();
            }
            this.onStop();
        }
    }

    /**
     * Pairing started from the later node still runs onStart on the earlier node and onActivated
     * on the later one, so the hooks match markNextActive.
     */
    final void markPrevActive() {
        if (!this.hasPrevActive) {
            LinkedEffectNode prev = this.findPrevSibling();
            if (prev == null) {
                throw new RuntimeException(messages[0]);
            }
            prev.hasNextActive = true;
            this.hasPrevActive = true;
            prev.onStart();
            this.onActivated();
        }
    }

    final void deactivatePrev() {
        if (this.hasPrevActive) {
            this.hasPrevActive = false;
            LinkedEffectNode prev = this.findPrevSibling();
            if (prev != null) {
                prev.hasNextActive = false;
                prev.onStop();
            }
            this.onDeactivated();
        }
    }

    public boolean isNextActive() {
        return this.hasNextActive;
    }

    public boolean isPrevActive() {
        return this.hasPrevActive;
    }

    /**
     * Releasing first makes a repeated call delete the old buffers before obtaining new ones.
     */
    private void initBuffers() {
        this.releaseBuffers();
        this.initialized = true;
        this.dirty = false;
        this.bufferA = Fixed.obtain();
        this.bufferB = Fixed.obtain();
    }

    /**
     * Early return keeps each buffer pair from being deleted more than once.
     */
    private void releaseBuffers() {
        if (!this.initialized) {
            return;
        }
        this.initialized = false;
        this.dirty = false;
        this.bufferA.delete();
        this.bufferA = null;
        this.bufferB.delete();
        this.bufferB = null;
    }

    private void clearDirty() {
        if (!this.initialized) {
            return;
        }
        this.dirty = false;
    }

    /**
     * Does nothing without buffers or while the owner is inactive. After a reset, the first call
     * zeroes both buffers and sets dirty. tmp = timestamp*delta is accumulated into bufferB, which
     * is capped at the owner's max speed, then (tmp + bufferB)*delta is added to bufferA. Example:
     * timestamp 2, delta 3, both buffers at 0 and bufferB becoming 6 gives tmp 12 and then 36
     * added to bufferA.
     */
    final void updateBuffers(int deltaTime) {
        if (!this.initialized) {
            return;
        }
        if (!this.owner.isActive()) {
            return;
        }

        if (!this.dirty) {
            this.clearDirty();
            this.bufferA.set(0L);
            this.bufferB.set(0L);
            this.dirty = true;
        }
        Fixed tmp = Fixed.obtain();
        tmp.set(this.owner.getTimestamp());
        tmp.multiply(deltaTime);
        this.bufferB.accumulate(tmp);

        Point outline = this.owner.getMaxSpeed();
        if (this.bufferB.greaterThan(outline)) {
            this.bufferB.set(outline);
        }

        tmp.add(this.bufferB);
        tmp.multiply(deltaTime);
        this.bufferA.add(tmp);
        // tmp comes from the Fixed pool, so it is returned here.
        tmp.delete();
    }

    /**
     * Outside a live accumulation this returns the shared zero instead of the buffers, which may
     * be absent or stale.
     */
    protected final Point getOutputShape() {
        return this.initialized && this.dirty ? this.bufferA : Fixed.ZERO;
    }

    protected final Point getOutputB() {
        return this.initialized && this.dirty ? this.bufferB : Fixed.ZERO;
    }

    /**
     * onFlush runs before dirty is cleared, so it can still read the accumulated buffers; the next
     * updateBuffers then restarts from zero.
     */
    final void flushDirty() {
        if (this.dirty) {
            this.onFlush();
            this.dirty = false;
        }
    }

    final boolean isDirty() {
        if (!this.initialized) {
            return false;
        } else {
            return this.dirty;
        }
    }

    final int getPriority() {
        return this.priority;
    }

    /**
     * The hook fires only when the value actually changes.
     */
    final void setPriority(int priority) {
        if (this.priority == priority) {
            return;
        } else {
            this.priority = priority;
            this.onPriorityChanged();
        }
    }

    /**
     * Called on the earlier node when a pairing forms; onStop is its counterpart when the pairing
     * breaks.
     */
    protected void onStart() {
    }

    protected void onStop() {
    }

    /**
     * Called on the later node when a pairing forms; onDeactivated is its counterpart when the
     * pairing breaks.
     */
    protected void onActivated() {
    }

    protected void onDeactivated() {
    }

    protected void onReset() {
    }

    protected void onFlush() {
    }

    protected Point getShape() {
        return this.graph;
    }

    protected Point getInputShape() {
        return this.getNode();
    }

    protected Point getResultShape() {
        return this.getNode();
    }

    protected void onPriorityChanged() {
    }

    /**
     * By default the node's entry is moved within the owner's list through relink, which does
     * nothing if no link is held.
     */
    protected void onDetach() {
        this.relinkNode();
    }

    /**
     * Orders two LinkedEffectNodes by their getNode values as -1, 0 or 1, and treats any other
     * Sortable as equal; the pooled copy is deleted before returning.
     */
    @Override
    public int compareLayer(Sortable other) {
        if (other instanceof LinkedEffectNode) {
            LinkedEffectNode node = (LinkedEffectNode) other;
            Fixed tmp = Fixed.copyOf(this.getNode());
            Point otherNode = node.getNode();
            int result = 0;

            if (tmp.lessThan(otherNode)) {
                result = -1;
            } else if (tmp.greaterThan(otherNode)) {
                result = 1;
            }
            tmp.delete();
            return result;
        } else {
            return 0;
        }
    }

    @Override
    public long getTimestamp() {
        return 0L;
    }

    public String toString() {
        return new StringBuffer("").append(super.toString()).toString();
    }

    /**
     * Prepares a pooled instance: a new outline, buffers marked absent, the next-pairing flag
     * cleared and priority -1.
     */
    @Override
    public void reuse() {
        super.reuse();
        this.graph = Fixed.of(1);
        this.hasNextActive = false;
        this.initialized = false;
        this.priority = -1;
    }

    /**
     * Deletes the outline and, if an owner is still set, asks it to detach this node before the
     * base class recycles.
     */
    @Override
    public void recycle() {
        this.graph.delete();
        this.graph = null;
        if (this.owner != null) {
            this.owner.detachNode(this);
            this.owner = null;
        }
        super.recycle();
    }

    @Override
    public abstract void delete();
}
