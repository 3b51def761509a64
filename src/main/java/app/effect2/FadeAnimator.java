package app.effect2;

import app.effect2.data.FadeData;
import app.scene.LayerBase;
import app.scene.SceneView;
import app.scene.Sprite;
import app.stage.StageHost;
import neat.geom.linear.Placement;
import neat.geom.linear.Placement;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.crypt.ByteSource;
import neat.crypt.ObjectArray;
import neat.crypt.PacketCodec;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.dump.Handle;

public class FadeAnimator implements Poolable {
    private static final int STATE_IDLE = 0;
    private static final int STATE_FADE_IN = 1;
    private static final int STATE_HOLD = 2;
    private static final int STATE_FADE_OUT = 3;
    private static final int FADE_IN_SPEED = 400;
    private static final int HOLD_LIMIT = 3000;
    private static final int HOLD_DURATION = 12000;
    private static final int FADE_OUT_SPEED = 800;

    private Sized host;
    private boolean enabled;
    private int pendingFlags;
    private boolean loaded;
    private Handle primaryImage;
    private Handle secondaryImage;
    private ObjectArray imageList;
    private int primaryLimit;
    private int secondaryLimit;
    private Placement primaryEffect;
    private Placement secondaryEffect;
    private int columns;
    private int rows;
    private Handle stagedImage;
    private Placement stageEffect;
    private int phase;
    private int holdElapsed;
    private float progress;
    private LayerBase currentNode;
    private ObjectList nodeGroup;

    private static ObjectPool POOL;
    private static String[] strings;

    static {
        String[] decoded = new String[3];
        decoded[0] = decode("]sO\u000CbM2H\u000FfXw\u0001\u000ChK2G\rrQv\u001BB");
        decoded[1] = decode("^e@\u0010c\u001F{L\u0003`Z2O\rs\u001FtN\u0017i[(\u0001");
        decoded[2] = decode("^bQLbYtD\u0001s\r<g\u0003cZSO\u000Bj^fN\u0010");
        strings = decoded;
        POOL = new ObjectPool(loadClass(strings[2]));
    }

    // 문자열 테이블 복원 (5바이트 키 XOR)
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch( i % 5 ) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 7;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
            i++;
        } while( i < cs.length );
        return new String(cs).intern();
    }

    public FadeAnimator() {
        primaryImage = null;
        secondaryImage = null;
        imageList = null;
        primaryEffect = null;
        secondaryEffect = null;
        stagedImage = null;
        stageEffect = null;
        currentNode = null;
        nodeGroup = null;
        host = null;
    }

    public void tick(int deltaMs) {
        advance(deltaMs);
    }

    public void setEnabled(boolean flag) {
        if( enabled == flag ) return;
        enabled = flag;
        refresh();
    }

    public void show() {
        setEnabled(true);
    }

    public void hide() {
        setEnabled(false);
    }

    private void refresh() {
        applyAlpha();
    }

    public void sync() {
    }

    public void announce(int flags) {
        pendingFlags |= flags;
    }

    public void update() {
        if( pendingFlags != 0 ) {
            int flags = pendingFlags;
            pendingFlags = 0;
            startTransition(flags);
        }
    }

    public void requestFadeOut() {
        beginFadeOut();
    }

    public boolean isShown() {
        return isRunning();
    }

    public void clearAll() {
        clear();
    }

    public void load(FadeData config) {
        reset();
        loadFrom(config);
    }

    private void reset() {
        release();
    }

    private void loadFrom(FadeData config) {
        release();

        // 메인 이미지 로딩
        if( config.primaryImage != null ) {
            primaryImage = config.primaryImage.copy();
        }

        // 서브 이미지 로딩
        if( config.secondaryImage != null ) {
            secondaryImage = config.secondaryImage.copy();
        }

        // 이미지 리스트 로딩
        imageList = ObjectArray.obtain();
        if( config.images != null ) {
            for(int i = 0; ; i++) {
                ByteSource key = PacketCodec.fromInt(i);
                Handle element = (Handle) config.images.get(key);
                key.delete();
                if( element == null ) break;
                imageList.put(i, element.copy());
            }
        }

        // 허용 개수
        primaryLimit = config.primaryLimit;
        secondaryLimit = config.secondaryLimit;

        // 이펙트 로딩
        if( config.primaryEffect != null ) {
            primaryEffect = config.primaryEffect.copy();
        }
        if( config.secondaryEffect != null ) {
            secondaryEffect = config.secondaryEffect.copy();
        }

        // 타일 크기
        columns = config.columns;
        rows = config.rows;

        // 스테이지 배경 로딩
        if( config.stagedImage != null ) {
            stagedImage = config.stagedImage.copy();
        }

        // 스테이지 이펙트 로딩 (호스트 타입에 따라)
        if( host instanceof SceneHost ) {
            if( config.sceneEffect != null ) {
                stageEffect = config.sceneEffect.copy();
            }
        } else if( host instanceof StageHost ) {
            if( config.stageEffect != null ) {
                stageEffect = config.stageEffect.copy();
            }
        }

        phase = STATE_IDLE;
        loaded = true;
    }

    private void release() {
        clear();
        loaded = false;
        if( primaryImage != null ) { primaryImage.delete(); primaryImage = null; }
        if( secondaryImage != null ) { secondaryImage.delete(); secondaryImage = null; }
        if( imageList != null ) { imageList.clear(); imageList.delete(); imageList = null; }
        if( primaryEffect != null ) { primaryEffect.delete(); primaryEffect = null; }
        if( secondaryEffect != null ) { secondaryEffect.delete(); secondaryEffect = null; }
        if( stagedImage != null ) { stagedImage.delete(); stagedImage = null; }
        if( stageEffect != null ) { stageEffect.delete(); stageEffect = null; }
    }

    // 페이드 인 시작: 비트마스크에서 선택 수를 돌려 메인/서브 중 하나 선택 → 타일 노드 생성
    private void startTransition(int selectCount) {
        if( phase != STATE_IDLE && phase != STATE_FADE_OUT ) return;
        if( selectCount == 0 ) return;
        if( !loaded ) return;

        SceneView view = host.getEngine();
        if( view == null ) return;

        // 비트마스크의 bit count를 직접 계산
        int bits = 0;
        int temp = selectCount;
        for( int i = 0; temp > 0; i++ ) {
            if( (temp & 1) != 0 ) bits++;
            temp >>= 1;
        }
        if( bits == 0 ) return;

        // 이전 배너의 노드 해제
        clear();

        // 주/부 이미지 및 한도 선택
        Placement effect = null;
        int limit = 0;
        for( int i = 0; i < 2; i++ ) {
            if( (i == 1 || bits <= primaryLimit) && primaryImage != null ) {
                currentNode = view.createLayer(primaryImage);
                if( currentNode == null )
                    throw new RuntimeException(new StringBuffer(strings[0]).append(primaryImage).toString());
                effect = primaryEffect;
                limit = primaryLimit;
                break;
            }
            if( secondaryImage == null ) continue;
            currentNode = view.createLayer(secondaryImage);
            if( currentNode == null )
                throw new RuntimeException(new StringBuffer(strings[0]).append(secondaryImage).toString());
            effect = secondaryEffect;
            limit = secondaryLimit;
            break;
        }

        if( currentNode == null ) return;

        // 스테이지 배경 이펙트 적용
        Placement stageEffectLocal = Placement.obtain();
        if( stageEffect != null ) {
            stageEffectLocal.set(stageEffect);
        } else {
            stageEffectLocal.setFrom(currentNode.getTransform());
        }
        currentNode.setPosition(stageEffectLocal);
        currentNode.setEnabled(false);

        // 타일 그룹 생성
        nodeGroup = ObjectList.obtain();

        // 타일 노드 만들기
        int count = bits;
        if( count > limit ) count = limit;
        int tileHeight = limit * rows;
        int tileY = tileHeight / count;

        Placement tileEffect = Placement.obtain();
        tileEffect.set(stageEffectLocal);
        if( effect != null ) {
            tileEffect.combine((Placement)effect);
        }
        tileEffect.offset.setTo((long) (tileHeight / 2 + tileY / 2));

        // 선택된 비트에 해당하는 타일 생성
        int nextIndex = 0;
        temp = selectCount;
        while( temp > 0 ) {
            boolean bit = (temp & 1) != 0;
            temp >>= 1;
            if( bit ) {
                tileEffect.offset.shiftBy((long) tileY);

                // 한도를 넘으면 대체 이미지로 마지막 타일을 채우고 종료
                Handle image = null;
                if( nodeGroup.size() >= limit - 1 && bits > limit ) {
                    image = stagedImage;
                    temp = 0;
                }
                if( image == null && nextIndex < imageList.size() ) {
                    image = (Handle) imageList.get(nextIndex);
                }

                if( image == null ) {
                    nextIndex++;
                    continue;
                }

                LayerBase node = view.createLayer(image);
                if( node == null )
                    throw new RuntimeException(new StringBuffer(strings[1]).append(image).toString());

                nodeGroup.add(node);
                node.setPosition(tileEffect);
                node.setEnabled(false);
            }
            nextIndex++;
        }

        tileEffect.delete();
        stageEffectLocal.delete();
        phase = STATE_FADE_IN;
        progress = 0.0f;
        applyAlpha();
    }

    private void clear() {
        phase = STATE_IDLE;
        if( currentNode != null ) {
            currentNode.delete();
            currentNode = null;
        }
        if( nodeGroup != null ) {
            nodeGroup.destroyAll();
            nodeGroup.delete();
            nodeGroup = null;
        }
    }

    private void beginFadeOut() {
        if( phase == STATE_FADE_IN || phase == STATE_HOLD ) {
            phase = STATE_FADE_OUT;
        }
    }

    private boolean isRunning() {
        switch( phase ) {
            default:
                return false;
            case STATE_FADE_IN:
                return true;
            case STATE_HOLD:
                return holdElapsed < HOLD_LIMIT;
            case STATE_FADE_OUT:
                return false;
        }
    }

    // 페이즈별 알파 진행 → 완료 시 페이즈 전환
    private void advance(int deltaMs) {
        switch( phase ) {
            default:
                break;
            case STATE_FADE_IN:
                progress += deltaMs / (float) FADE_IN_SPEED;
                if( progress >= 1.0f ) {
                    progress = 1.0f;
                    phase = STATE_HOLD;
                    holdElapsed = 0;
                }
                applyAlpha();
                break;
            case STATE_HOLD:
                holdElapsed += deltaMs;
                if( holdElapsed >= HOLD_DURATION ) {
                    phase = STATE_FADE_OUT;
                }
                break;
            case STATE_FADE_OUT:
                progress -= deltaMs / (float) FADE_OUT_SPEED;
                if( progress <= 0.0f ) {
                    progress = 0.0f;
                    phase = STATE_IDLE;
                }
                applyAlpha();
                break;
        }
    }

    // 단일 노드/그룹 노드 알파 적용 및 활성 판정
    private void applyAlpha() {
        boolean visible = enabled && phase != STATE_IDLE;
        float alpha = progress;
        if( alpha == 0.0f ) visible = false;

        if( currentNode != null ) {
            currentNode.setEnabled(visible);
            if( visible && currentNode instanceof Sprite ) {
                Sprite sprite = (Sprite) currentNode;
                if( alpha == 1.0f ) {
                    sprite.resetScale();
                } else {
                    sprite.setFade(alpha);
                }
            }
        }

        if( nodeGroup != null ) {
            ObjectIterator it = nodeGroup.iterator();
            while( it.hasNext() ) {
                Object nodeRaw = it.next();
                LayerBase node = (LayerBase) nodeRaw;
                node.setEnabled(visible);
                if( visible && node instanceof Sprite ) {
                    Sprite sprite = (Sprite) node;
                    if( alpha == 1.0f ) {
                        sprite.resetScale();
                    } else {
                        sprite.setFade(alpha);
                    }
                }
            }
            it.delete();
        }
    }

    public static FadeAnimator obtain(Sized host) {
        FadeAnimator obj = (FadeAnimator) POOL.obtain();
        obj.host = host;
        return obj;
    }

    public void delete() {
        POOL.release(this);
    }

    public void reuse() {
        enabled = true;
        pendingFlags = 0;
        loaded = false;
    }

    public void recycle() {
        reset();
        host.release(this);
        host = null;
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
