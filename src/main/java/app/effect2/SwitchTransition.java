package app.effect2;

import app.graphics.State;
import app.effect2.data.SwitchData;
import app.scene.AnimatedSprite;
import app.scene.LayerBase;
import app.scene.SteerableTarget;
import neat.geom.Fixed;
import neat.system.ObjectPool;
import neat.crypt.ByteSource;

public class SwitchTransition extends TimedEffect2 {
    private static final int STATE_HIDDEN = 0;
    private static final int STATE_SHOWING = 1;
    private static final int STATE_SHOWN = 2;
    private static final int STATE_HIDING = 3;
    private static final int MODE_OFF = 0;
    private static final int MODE_ON = 1;

    private int state;
    private LayerBase secondaryView;
    private LayerBase primaryView;
    private int delayMs;
    private int enterValue;
    private int exitValue;
    private int layerIndex2;
    private Fixed animationTable;
    private boolean playPending;
    private ByteSource enterSound;
    private ByteSource exitSound;

    private static ObjectPool POOL;
    private static String[] strings;

    static {
        String[] decoded = new String[4];
        decoded[0] = decode(")v\u0014\u0013)0p\u0014P2g}\u0001G;}9");
        decoded[1] = decode(")v@@?$v\u000EW;5`@_;>|\u0012\u0009z");
        decoded[2] = decode(")v@C(.t\u0001A#gu\u0001J?5#@");
        decoded[3] = decode("&i\u0010\u001D?!\u007F\u0005P.u73D33z\u0008g(&w\u0013Z..v\u000E");
        strings = decoded;
        POOL = new ObjectPool(loadClass(strings[3]));
    }

    // 문자열 테이블 복원 (5바이트 키 XOR)
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch( i % 5 ) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 90;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
            i++;
        } while( i < cs.length );
        return new String(cs).intern();
    }

    public SwitchTransition() {
        super();
        secondaryView = null;
        primaryView = null;
        enterSound = null;
        exitSound = null;
        animationTable = null;
    }

    private void setState(int newState) {
        if( state == newState ) return;
        int oldState = state;
        state = newState;
        playPending = false;

        switch( newState ) {
            default:
                break;
            case STATE_HIDDEN:
                if( primaryView != null ) primaryView.setEnabled(false);
                if( secondaryView != null ) secondaryView.setEnabled(false);
                break;
            case STATE_SHOWING:
                if( oldState == STATE_SHOWING ) break;
                if( oldState == STATE_SHOWN ) {
                    setState(STATE_SHOWN);
                    break;
                }
                if( primaryView != null ) primaryView.setEnabled(true);
                if( secondaryView != null ) secondaryView.setEnabled(true);
                if( oldState == STATE_HIDDEN ) {
                    playPending = true;
                }
                break;
            case STATE_HIDING:
                if( oldState == STATE_HIDING ) break;
                if( oldState == STATE_HIDDEN ) {
                    setState(STATE_HIDDEN);
                    break;
                }
                if( oldState == STATE_SHOWN ) {
                    playPending = true;
                }
                break;
        }
    }

    // 매 프레임 진행값 보간 → 끝에 도달하면 상태 전환
    private void dispatchProgress(int deltaMs) {
        Fixed spec;
        switch( state ) {
            default:
                break;
            case STATE_SHOWING:
                spec = Fixed.obtain();
                spec.set((long) deltaMs).mul((long) layerIndex2).div((long) enterValue);
                animationTable.add(spec);
                spec.delete();
                // 끝에 도달 시 진입 효과 재생 + 상태 전환
                if( animationTable.isAtLeast(layerIndex2 - 1) ) {
                    animationTable.set((long) (layerIndex2 - 1));
                    if( playPending && !host.isResultActive() ) {
                        host.selectAny(enterSound);
                    }
                    setState(STATE_SHOWN);
                }
                break;
            case STATE_HIDING:
                spec = Fixed.obtain();
                spec.set((long) deltaMs).mul((long) layerIndex2).div((long) exitValue);
                animationTable.sub(spec);
                spec.delete();
                if( animationTable.isNotPositive() ) {
                    animationTable.set(0L);
                    if( playPending && !host.isResultActive() ) {
                        host.selectAny(exitSound);
                    }
                    setState(STATE_HIDDEN);
                }
                break;
        }

        // 보조 레이어의 프레임 갱신
        if( secondaryView instanceof AnimatedSprite ) {
            AnimatedSprite sprite = (AnimatedSprite) secondaryView;
            sprite.setFrameIndex((int) animationTable.longValue());
        }
    }

    protected void configure(State configState) {
        super.configure(configState);

        if( !(configState instanceof SwitchData) ) {
            throw new RuntimeException(new StringBuffer(strings[0]).append(configState).toString());
        }

        SwitchData spec = (SwitchData) configState;
        state = STATE_HIDDEN;

        if( spec.primaryLayer != null ) {
            primaryView = host.getEngine().createLayer(spec.primaryLayer);
            if( primaryView == null ) {
                throw new RuntimeException(new StringBuffer(strings[2]).append(spec.primaryLayer).toString());
            }
            primaryView.setEnabled(false);
        }

        if( spec.secondaryLayer != null ) {
            secondaryView = host.getEngine().createLayer(spec.secondaryLayer);
            if( secondaryView == null ) {
                throw new RuntimeException(new StringBuffer(strings[1]).append(spec.secondaryLayer).toString());
            }
            secondaryView.setEnabled(false);
        }

        delayMs = spec.delay;
        enterValue = spec.enterValue;
        exitValue = spec.exitValue;
        animationTable.set(0L);
        layerIndex2 = spec.frameCount;
        enterSound = host.lookupNode((Object) spec.enterSound);
        exitSound = host.lookupNode((Object) spec.exitSound);
    }

    protected void onActiveChanged(boolean isActive) {
    }

    protected boolean shouldStart(boolean isReady) {
        if( state == STATE_SHOWN ) return true;
        return false;
    }

    protected void update(int deltaMs) {
        dispatchProgress(deltaMs);
    }

    protected boolean isReady() {
        return false;
    }

    protected void onRelease() {
        super.onRelease();
        boolean active = false;

        if( driver.getLevelIndex() == config ) {
            active = driver.unselect(config);
        } else {
            active = driver.updateSelectionHighlight(config);
        }

        if( active != false ) {
            if( state == STATE_HIDDEN || state == STATE_HIDING ) {
                setState(STATE_SHOWING);
            }
        } else if( state == STATE_SHOWN || state == STATE_SHOWING ) {
            setState(STATE_HIDING);
        }
    }

    protected boolean isInfinite() {
        return false;
    }

    protected void setEnabled(boolean flag) {
        super.setEnabled(flag);
        if( primaryView != null ) {
            boolean visible = flag && state != STATE_HIDDEN;
            if( visible ) primaryView.setEnabled(true);
            else primaryView.setEnabled(false);
            primaryView.setPosition(config.keyList);
            driver.attachPanel(primaryView, config.keyList, 1);
            if( primaryView instanceof SteerableTarget ) {
                SteerableTarget p = (SteerableTarget)primaryView;
                if( config.linkA != null ) p.setOverrideTarget(MODE_ON, config.linkA);
                else p.setRow(MODE_ON);
            }
        }
        if( secondaryView != null ) {
            boolean visible = flag && state != STATE_HIDDEN;
            if( visible ) secondaryView.setEnabled(true);
            else secondaryView.setEnabled(false);
            secondaryView.setPosition(config.keyList);
            driver.attachPanel(secondaryView, config.keyList, 7);
        }
    }

    public static SwitchTransition obtain() {
        return (SwitchTransition) POOL.obtain();
    }

    public void delete() {
        POOL.release(this);
    }

    public void reuse() {
        super.reuse();
        state = STATE_HIDDEN;
        delayMs = 0;
        enterValue = 0;
        exitValue = 0;
        animationTable = Fixed.obtain();
        playPending = false;
    }

    public void recycle() {
        if( secondaryView != null ) {
            secondaryView.delete();
            secondaryView = null;
        }

        if( primaryView != null ) {
            primaryView.delete();
            primaryView = null;
        }

        animationTable.delete();
        animationTable = null;
        host.unselect(enterSound);
        enterSound = null;
        host.unselect(exitSound);
        exitSound = null;
        super.recycle();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
