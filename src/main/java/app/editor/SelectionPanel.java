package app.editor;

import app.game.GameView;
import app.pool.Message;
import app.pool.PooledGradient;
import neat.crypt.ByteSource;
import neat.crypt.ObjectArray;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.PacketCodec;
import neat.crypt.dump.Handle;
import neat.system.ObjectPool;

public class SelectionPanel extends Screen implements BodyListener, InputHandler {

    private static final int STATE_IDLE = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_SAVING = 10;
    private static final int STATE_DONE = 20;
    private static final int STATE_CHOOSING = 30;
    private static final int STATE_DELETING = 40;
    private static final int STATE_DELETED = 41;
    private static final int STATE_EDITING = 50;

    private static ObjectPool pool;

    private int state;
    private ByteSource selectedItem = null;
    private ObjectArray items = null;
    private ByteSource pendingItem = null;
    private ObjectArray slots = null;
    private NativeWidget selectButton = null;
    private NativeWidget deleteButton = null;
    private NativeWidget editButton = null;
    private NativeWidget backButton = null;
    private NativeWidget nextButton = null;

    private static Class poolClass;
    private static Class pickerClass;
    private static Class dialogClass;
    private static String[] strings;

    static {
        strings = new String[]{decode("uN\u0008]\u0004;U\u0019\u0005\u0011;G\u0015\u0018\u0009\u007F\u001B\\"), decode("uN\u0008]\u0004;O\u001D\u0010\u0000;M\u0015\u000E\u0011;S\u0019\u001E\niEF]"), decode("zQ\u000CS\u0000\u007FH\u0008\u0012\u00175q\u0015\u001E\u000E~S"), decode("zQ\u000CS\u0000\u007FH\u0008\u0012\u00175e\u0015\u001C\u0009tF"), decode("zQ\u000CS\u0000\u007FH\u0008\u0012\u00175r\u0019\u0011\u0000xU\u0015\u0012\u000BK@\u0012\u0018\u0009")};
        pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(strings[4])));
    }

    // Strings are stored XOR-masked with a rolling five-value key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 27;
                    break;
                case 1:
                    mask = 33;
                    break;
                case 2:
                    mask = 124;
                    break;
                case 3:
                    mask = 125;
                    break;
                default:
                    mask = 101;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    private void loadData(PooledGradient data) {
        this.clearState();
        this.state = STATE_IDLE;
        this.items = ObjectArray.obtain();
    }

    private void clearState() {
        this.state = STATE_IDLE;
        if (this.items != null) {
            this.items.destroyAll();
            this.items.delete();
            this.items = null;
        }

        if (this.selectedItem != null) {
            this.selectedItem.delete();
            this.selectedItem = null;
        }

        if (this.pendingItem != null) {
            this.pendingItem.delete();
            this.pendingItem = null;
        }

    }

    public void setPending(ByteSource item) {
        if (this.pendingItem != null) {
            this.pendingItem.delete();
            this.pendingItem = null;
        }

        if (item != null) {
            this.pendingItem = item.copy();
        }

    }

    private void setState(int newState) {
        if (this.state != newState) {
            int previousState = this.state;
            this.state = newState;
            switch (this.state) {
                case STATE_SAVING:
                    this.saveItems();
                    break;
                case STATE_CHOOSING:
                    if (Engine.getPicker() != null) {
                    }
                    break;
                case STATE_DELETING:
                    if (this.selectedItem == null) {
                        this.setState(STATE_READY);
                    } else if (Engine.getDialog() != null) {
                    }
                    break;
                case STATE_DELETED:
                    ByteSource removed = this.selectedItem.copy();
                    this.removeItem(removed);
                    removed.delete();
                    if (this.items.count() > 0) {
                        this.setState(STATE_READY);
                    } else {
                        this.setState(STATE_CHOOSING);
                    }
                    break;
                case STATE_EDITING:
                    Picker picker = Engine.getPicker();
                    if (picker != null) {
                        picker.setValue(this.selectedItem);
                    }
            }

            this.refresh();
        }

    }

    private void runStateAction(int command) {
        switch (this.state) {
            case STATE_CHOOSING:
                Picker picker = (Picker) Engine.getScreen(pickerClass != null ? pickerClass : (pickerClass = loadClass(strings[2])));
                boolean finished = true;
                if (picker != null) {
                    if (picker.isAccepted()) {
                        ByteSource value = picker.getValue();
                        if (value != null && value.length() == 0) {
                            value = null;
                        }

                        if (value == null) {
                            value = this.pendingItem;
                        }

                        if (value != null) {
                            this.addItem(value);
                            picker.close();
                        } else {
                            picker.reject();
                        }
                    } else if (picker.isCancelled()) {
                        picker.close();
                    } else {
                        finished = false;
                    }
                }

                if (finished) {
                    this.setState(STATE_READY);
                }
                break;
            case STATE_DELETING:
                Dialog dialog = (Dialog) Engine.getScreen(dialogClass != null ? dialogClass : (dialogClass = loadClass(strings[3])));
                boolean dialogFinished = true;
                if (dialog != null) {
                    if (dialog.isConfirmed()) {
                        dialog.dismiss();
                        dialog.close();
                        this.setState(STATE_DELETED);
                        return;
                    }

                    if (dialog.isCancelled()) {
                        dialog.dismiss();
                        dialog.close();
                    } else {
                        dialogFinished = false;
                    }
                }

                if (dialogFinished) {
                    this.setState(STATE_READY);
                }
                break;
            case STATE_EDITING:
                Picker editPicker = (Picker) Engine.getScreen(pickerClass != null ? pickerClass : (pickerClass = loadClass(strings[2])));
                boolean editFinished = true;
                if (editPicker != null) {
                    if (editPicker.isAccepted()) {
                        ByteSource value = editPicker.getValue();
                        if (value != null && value.length() == 0) {
                            value = null;
                        }

                        if (value != null) {
                            this.replaceItem(value);
                        }

                        editPicker.close();
                    } else if (editPicker.isCancelled()) {
                        editPicker.close();
                    } else {
                        editFinished = false;
                    }
                }

                if (editFinished) {
                    this.setState(STATE_READY);
                }
        }

    }

    public boolean isSaving() {
        return this.state == STATE_SAVING;
    }

    public boolean isDone() {
        return this.state == STATE_DONE;
    }

    private void refreshItems() {
        if (this.items != null) {
            this.items.destroyAll();
            this.items.delete();
            this.items = null;
        }

        if (this.selectedItem != null) {
            this.selectedItem.delete();
            this.selectedItem = null;
        }

        int count = this.slotCount();
        if (count <= 0) {
            return;
        }

        this.items = ObjectArray.obtain();
        this.items.setSize(count);
        GameView view = Engine.getGameView();
        ObjectIterator iterator = view.entryIterator();
        int index = 0;

        while (iterator.hasNext()) {
            ByteSource entry = (ByteSource) iterator.next();
            if (!entry.equals(GameView.NONE) && entry.length() != 0) {
                if (index >= count) {
                    break;
                }

                this.items.set(index, entry.copy());
                ++index;
            }
        }

        iterator.delete();
        ByteSource current = view.getPlayerName();
        if (current != null && !current.equals(GameView.NONE)) {
            this.selectedItem = current.copy();
        }

        this.syncSlots();
    }

    private void replaceItem(ByteSource item) {
        if (this.items != null && item != null) {
            if (this.selectedItem == null) {
                this.addItem(item);
            } else {
                int selectedIndex = -1;

                for (int index = 0; index < this.items.size(); ++index) {
                    ByteSource entry = (ByteSource) this.items.get(index);
                    if (entry != null) {
                        if (entry.equals(this.selectedItem)) {
                            selectedIndex = index;
                        }

                        if (entry.equals(item)) {
                            return;
                        }
                    }
                }

                if (selectedIndex >= 0) {
                    ByteSource old = (ByteSource) this.items.get(selectedIndex);
                    this.items.set(selectedIndex, item.copy());
                    old.delete();
                    this.selectedItem.delete();
                    this.selectedItem = item.copy();
                    this.syncSlots();
                }
            }
        }
    }

    private void addItem(ByteSource item) {
        if (this.items != null && item != null && item.length() != 0) {
            int freeIndex = -1;

            for (int index = 0; index < this.items.size(); ++index) {
                ByteSource entry = (ByteSource) this.items.get(index);
                if (entry != null) {
                    if (entry.equals(item)) {
                        freeIndex = -1;
                        break;
                    }
                } else if (freeIndex < 0) {
                    freeIndex = index;
                }
            }

            if (freeIndex >= 0) {
                this.items.set(freeIndex, item.copy());
            }

            if (this.selectedItem != null) {
                this.selectedItem.delete();
            }

            this.selectedItem = item.copy();
            this.syncSlots();
        }
    }

    // Removes the matching entry and shifts the following entries down by one.
    private void removeItem(ByteSource item) {
        if (this.items != null && item != null) {
            boolean found = false;

            for (int index = 0; index < this.items.size(); ++index) {
                ByteSource entry = (ByteSource) this.items.get(index);
                if (entry != null && entry.equals(item)) {
                    this.items.removeAt(index);
                    entry.delete();
                    found = true;
                } else if (found) {
                    if (entry != null) {
                        this.items.set(index - 1, entry);
                    }

                    this.items.removeAt(index);
                }
            }

            if (this.selectedItem != null && this.selectedItem.equals(item)) {
                this.selectFirstItem();
            }

            this.syncSlots();
        }
    }

    private void selectFirstItem() {
        if (this.items != null) {
            if (this.selectedItem != null) {
                this.selectedItem.delete();
                this.selectedItem = null;
            }

            for (int index = 0; index < this.items.size(); ++index) {
                ByteSource entry = (ByteSource) this.items.get(index);
                if (entry != null) {
                    this.selectedItem = entry.copy();
                    break;
                }
            }

            this.syncSlots();
        }
    }

    private void selectIndex(int index) {
        if (this.items != null) {
            if (index >= 0 && index < this.items.size()) {
                if (this.selectedItem != null) {
                    this.selectedItem.delete();
                }

                this.selectedItem = (ByteSource) this.items.get(index);
                if (this.selectedItem != null) {
                    this.selectedItem = this.selectedItem.copy();
                }

                this.syncSlots();
            }
        }
    }

    private void saveItems() {
        GameView view = Engine.getGameView();
        if (this.items != null) {
            ObjectList list = ObjectList.obtain();
            list.add(GameView.NONE.copy());

            for (int index = 0; index < this.items.size(); ++index) {
                ByteSource entry = (ByteSource) this.items.get(index);
                if (entry != null) {
                    list.add(entry.copy());
                }
            }

            view.setEntries(list);
            list.destroyAll();
            list.delete();
        }

        if (this.selectedItem != null) {
            view.setMapName(this.selectedItem);
        } else {
            view.setMapName(GameView.NONE);
        }

    }

    private void loadSlots(PooledGradient data) {
        this.clearSlots();
        this.slots = ObjectArray.obtain();
        if (data.matrix != null) {
            int number = 1;

            while (true) {
                ByteSource key = PacketCodec.fromInt(number);
                Handle node = (Handle) data.matrix.get(key);
                key.delete();
                if (node == null) {
                    break;
                }

                NativeWidget widget = this.createWidget(node);
                if (!(widget instanceof InputEvent)) {
                    throw new RuntimeException(strings[0].concat(String.valueOf(node)));
                }

                InputEvent slot = (InputEvent) widget;
                this.slots.set(number - 1, slot);
                slot.setSelected(false);
                ++number;
            }
        }

        if (data.colorA != null) {
            this.selectButton = this.createWidget(data.colorA);
        }

        if (data.colorB != null) {
            this.deleteButton = this.createWidget(data.colorB);
        }

        if (data.colorC != null) {
            this.editButton = this.createWidget(data.colorC);
        }

        if (data.colorD != null) {
            this.backButton = this.createWidget(data.colorD);
        }

        if (data.colorE != null) {
            this.nextButton = this.createWidget(data.colorE);
        }

    }

    private void clearSlots() {
        if (this.slots != null) {
            this.slots.destroyAll();
            this.slots.delete();
            this.slots = null;
        }

        if (this.selectButton != null) {
            this.selectButton.delete();
            this.selectButton = null;
        }

        if (this.deleteButton != null) {
            this.deleteButton.delete();
            this.deleteButton = null;
        }

        if (this.editButton != null) {
            this.editButton.delete();
            this.editButton = null;
        }

        if (this.backButton != null) {
            this.backButton.delete();
            this.backButton = null;
        }

        if (this.nextButton != null) {
            this.nextButton.delete();
            this.nextButton = null;
        }

    }

    private void refresh() {
        this.invalidate();
    }

    private int slotCount() {
        return this.slots == null ? 0 : this.slots.count();
    }

    private void syncSlots() {
        if (this.items != null) {
            for (int index = 0; index < this.items.size(); ++index) {
                ByteSource entry = (ByteSource) this.items.get(index);
                if (index >= this.slots.size()) {
                    break;
                }

                InputEvent slot = (InputEvent) this.slots.get(index);
                if (slot == null) {
                    break;
                }

                if (entry == null) {
                    slot.setValue((ByteSource) null);
                    slot.setEnabled(false);
                } else {
                    slot.setValue(entry);
                    slot.setSelected(entry.equals(this.selectedItem));
                    slot.setEnabled(true);
                }
            }

        }
    }

    public void attachTo(NativeWidget widget) {
        if (this.slots != null) {
            int index = this.slots.indexOf(widget);
            if (index >= 0) {
                this.selectIndex(index);
            }
        }

        if (widget == this.selectButton) {
            this.setState(STATE_CHOOSING);
        }

        if (widget == this.deleteButton) {
            this.setState(STATE_DELETING);
        }

        if (widget == this.editButton) {
            this.setState(STATE_EDITING);
        }

        if (widget == this.backButton) {
            this.setState(STATE_SAVING);
        }

        if (widget == this.nextButton) {
            this.setState(STATE_DONE);
        }

    }

    public void detachFrom(NativeWidget widget) {
    }

    public void unbind(NativeWidget widget) {
        if (this.slots != null) {
            this.slots.remove(widget);
        }

        if (widget == this.selectButton) {
            this.selectButton = null;
        }

        if (widget == this.deleteButton) {
            this.deleteButton = null;
        }

        if (widget == this.editButton) {
            this.editButton = null;
        }

        if (widget == this.backButton) {
            this.backButton = null;
        }

        if (widget == this.nextButton) {
            this.nextButton = null;
        }

    }

    public boolean handleInput(InputEvent event) {
        return false;
    }

    public void onInputChanged(InputEvent event, boolean enabled) {
    }

    protected void onPrepare() {
        super.onPrepare();
    }

    protected void onScale(float delta) {
        super.onScale(delta);
    }

    protected boolean canClose() {
        return true;
    }

    protected void onRefresh() {
        super.onRefresh();
    }

    protected void onConfigure(Message message) {
        super.onConfigure(message);
        if (!(message instanceof PooledGradient)) {
            throw new RuntimeException(strings[1].concat(String.valueOf(message)));
        } else {
            PooledGradient data = (PooledGradient) message;
            this.loadData(data);
            this.loadSlots(data);
            this.refreshItems();
            this.setState(STATE_READY);
        }
    }

    protected void onDetach() {
        this.clearState();
        this.clearSlots();
        super.onDetach();
    }

    protected void onUpdate() {
        super.onUpdate();
    }

    protected void onTick(int command) {
        super.onTick(command);
        this.runStateAction(command);
    }

    protected void onReset() {
        super.onReset();
    }

    public static SelectionPanel obtain(Config data) {
        SelectionPanel panel = (SelectionPanel) pool.obtain();
        panel.init(data);
        return panel;
    }

    public void delete() {
        pool.release(this);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
