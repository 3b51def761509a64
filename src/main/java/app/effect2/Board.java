package app.effect2;

import app.game.Channel;
import app.game.GameManager;
import app.graphics.Drawer;
import app.graphics.StyleRef;
import app.scene.SceneView;
import neat.crypt.ByteSource;
import neat.crypt.ReportBuilder;
import app.editor.Scene2;
import app.game.GameView;
import app.game.Sequencer;
import app.pool2.Context;
import app.scene.SceneRenderer;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.ObjectMap;
import neat.crypt.PacketCodec;
import neat.geom.Fixed;
import neat.geom.Point;
import app.effect2.graphics.CellSpec;
import app.effect2.graphics.FrameSpec;
import app.graphics.LayoutSpec;
import app.graphics.RecyclableLayerState;
import app.graphics.RecyclableSpriteState;
import app.graphics.PooledNode;
import app.game.Logger;
import app.graphics.Movement;
import app.graphics.PathItem;
import app.graphics.PooledSource;
import app.graphics.Scene;
import app.graphics.RecyclableRenderState;
import neat.crypt.IntList;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.input.PooledMouseEventC;
import neat.system.ObjectPool;
import app.Profile;
import app.graphics.PanelState;
import app.effect2.data.FadeData;
import app.effect2.data.BoardData;
import app.graphics.StepState;
import app.graphics.ControlAction;
import app.graphics.PooledCommand;
import app.graphics.RecordSpec;
import app.graphics.RecyclableTextState;
import app.effect2.graphics.Substitution;
import app.graphics.Vehicle;
import neat.crypt.ObjectArray;
import neat.geom.linear.Vector3;
import app.effect2.graphics.ItemGroup;
import app.effect2.graphics.KeyedSpecMap;
import app.graphics.Label;
import app.effect2.graphics.ListSpec;
import app.effect2.graphics.NodeLinkSpec;
import app.graphics.PooledLayer;
import app.effect2.graphics.SceneSpec;
import app.graphics.Toggle;
import app.effect2.graphics.ValueSpec;
import app.pool2.Builder;
import app.pool2.EmitterState;
import app.effect.Bootstrap;
import app.effect.TileAction;
import app.effect2.spec.ElementSpec;
import engine.scene.AnimatedLayer;
import app.scene.LayerBase;
import engine.scene.SlotLayer;
import app.scene.spec.Child;
import app.scene.spec.NodeSpec;
import neat.util.data.ValueMap;
import neat.geom.transform.Transform;
import neat.system.input.PooledKeyEvent;
import neat.system.input.PooledKeyEventB;
import neat.system.input.PooledMouseEvent;
import neat.system.input.PooledMouseEventB;
import neat.system.input.PooledMouseEventC;
import neat.system.input.PooledMouseEventD;
import app.effect2.graphics.GridSpec;
import neat.dump.core.Command;
import neat.crypt.LaggedRandom;

public class Board extends Channel implements
        Sized, TransitionListener, SplinePathListener, core.api.Lifecycle, core.api.Touchable, core.api.Pointable
{
    public static final boolean DEBUG_FLAG_J = false;
    public static final boolean DEBUG_FLAG_K = false;
    public static final boolean ENABLED_L = true;
    public static final ByteSource BLANK_SETTINGS;
    public static final ByteSource ENTRY_N;
    public static final ByteSource ENTRY_O;
    public static final ByteSource ENTRY_P;
    public static final ByteSource ENTRY_Q;
    public static final ByteSource ENTRY_R;
    public static final ByteSource ENTRY_S;
    public static final ByteSource ENTRY_T;
    public static final ByteSource ENTRY_U;
    public static final ByteSource ENTRY_V;
    public static final ByteSource ENTRY_W;
    public static final ByteSource ENTRY_X;
    public static final ByteSource ENTRY_Y;
    public static final ByteSource ENTRY_Z;
    public static final ByteSource ENTRY_AB;
    public static final ByteSource spacingKey;
    public static final ByteSource ratioKey;
    public static final ByteSource ENTRY_DB;
    public static final ByteSource COUNT_KEY;
    public static final ByteSource ENTRY_FB;
    public static final ByteSource SPACING_KEY;
    public static final ByteSource ENTRY_HB;
    public static final ByteSource colorKey;
    public static final ByteSource ENTRY_JB;
    public static final ByteSource EMPTY_KEY;
    public static final ByteSource ENTRY_LB;
    public static final ByteSource DURATION_KEY;
    public static final neat.geom.Fixed EMPTY_BOUNDS;
    private static final int MAX_RETRIES = 3;
    private static final int BUFFER_COUNT = 4;
    private static final int MIN_ITEMS = 2;
    private static final int LINE_WIDTH = 2;
    public static final int MAX_WIDTH = 1000;
    public static final boolean ALLOW_SCROLL = true;
    public static final boolean ENABLED_UB = false;
    public static final boolean ALLOW_ZOOM = true;
    public static final boolean ENABLED = true;
    public static final boolean ALLOW_SELECT = true;
    public static final boolean ALLOW_RESIZE = true;
    public static final boolean ANIMATE_OFF = false;
    public static final boolean ENABLED_AB = true;
    public static final boolean CLAMP_ENABLED = true;
    public static final boolean SHOW_ICON = true;
    public static final boolean ANIMATE_FLAG = false;
    public static final boolean AUTO_LAYOUT = true;
    public static final int MODE_NONE = -1;
    public static final int MODE_IDLE = 0;
    public static final int MODE_ACTIVE = 1;
    public static final int MODE_BUSY = 2;
    public static final int MODE_WAIT = 2;
    public static final int STATE_KB = 0;
    public static final int CODE_10 = 10;
    public static final int CODE_20 = 20;
    public static final int CODE_30 = 30;
    public static final int CODE_31 = 31;
    public static final int CODE_32 = 32;
    public static final int CODE_40 = 40;
    public static final int CODE_41 = 41;
    public static final int CODE_42 = 42;
    public static final int CODE_43 = 43;
    public static final int CODE_44 = 44;
    public static final int CODE_50 = 50;
    public static final int FLAG_A = 1;
    public static final int FLAG_B = 2;
    public static final int FLAG_C = 4;
    public static final int FLAG_D = 8;
    public static final int FLAG_E = 16;
    public static final int LEVEL_28 = 28;
    public static final int LEVEL_30 = 30;
    public static final int FLAG_F = 1;
    public static final int LEVEL_31 = 31;
    private static final ByteSource ENTRY_FC;
    private static final ByteSource ENTRY_GC;
    private static final ByteSource ENTRY_HC;
    private static final ByteSource ENTRY_IC;
    private static final ByteSource ENTRY_JC;
    private static final ByteSource ENTRY_KC;
    private static final ByteSource ENTRY_LC;
    private static final ByteSource ENTRY_MC;
    private static final ByteSource ENTRY_NC;
    private static final ByteSource ENTRY_OC;
    private static final ByteSource ENTRY_PC;
    private static final ByteSource ENTRY_QC;
    private static final ByteSource ENTRY_RC;
    private static final ByteSource ENTRY_SC;
    private static final ByteSource ENTRY_TC;
    private static final int INDEX_0 = 0;
    private static final int INDEX_1 = 1;
    private static final int INDEX_2 = 2;
    private static final int INDEX_3 = 3;
    private static final int INDEX_4 = 4;
    private static final int INDEX_5 = 5;
    private static final int INDEX_6 = 6;
    private static final int INDEX_7 = 7;
    private static final int INDEX_8 = 8;
    private static final int INDEX_9 = 9;
    private static final int INDEX_10 = 10;
    public static final int ALL_FLAGS = 1023;
    private static final int MAX_DEPTH_A = 5;
    private static final int MAX_DEPTH_B = 3;
    private static final int MAX_DEPTH_C = 2;
    private static final int MASK_JC = 5;
    private static final int TIMEOUT_MS = 60000;
    private static final int MASK_LC = 10;
    private static final int LARGE_LIMIT = 100000;
    private static final ByteSource KEY_N;
    private static final ByteSource KEY_O;
    private static final ByteSource KEY_P;
    private static final ByteSource KEY_Q;
    private static final ByteSource KEY_R;
    public static final boolean DEBUG_ENABLED;
    private static final ByteSource KEY_T;
    private static neat.system.ObjectPool fontCache;
    private AutoPlayController acceptor = null;
    private Animator animator = null;
    private neat.crypt.ObjectList cachedPath = null;
    private boolean active;
    private boolean statesLoaded;
    private neat.crypt.ObjectArray recordTexts = null;
    private ByteSource lastMove = null;
    private ByteSource nextMove = null;
    private boolean clipped;
    private neat.geom.Fixed bounds = null;
    private neat.crypt.ObjectMap keyRegistry = null;
    private Drawer drawer = null;
    private StyleRef engineState = null;
    private SceneView fontHandle = null;
    private boolean bonusActive;
    private boolean bonusUsed;
    private neat.crypt.ObjectMap keyGroup = null;
    private neat.crypt.ObjectList selectedSet = null;
    private neat.crypt.ObjectList settingsCache = null;
    private boolean dirty;
    private int currentIndex;
    private boolean dragging;
    private boolean closing;
    private int idleCount;
    public ReportBuilder controller = null;
    public boolean enabled2;
    public neat.crypt.ObjectMap listener = null;
    private boolean autoScroll;
    private int anchorPos;
    private neat.geom.Fixed baseline = null;
    private boolean paused;
    private GamePanel infoBox = null;
    private neat.crypt.ObjectList blockList = null;
    private neat.crypt.ObjectArray cellList = null;
    private Stage display = null;
    private neat.crypt.ObjectArray frameList = null;
    private Clock activeEdit = null;
    private TextLayout engine = null;
    private ByteSource lastSelection = null;
    private neat.crypt.ObjectArray dirtyNodes = null;
    private ByteSource cursor = null;
    private boolean counting;
    private boolean changed;
    private ByteSource startState = null;
    private long startTime;
    public static boolean debugMode;
    // Decoded string table
    private static String[] messageKeys = {decodeString(fromStringChars("Xt)m\u001EWxlp\u0017Xo)q\u0013Ot|iH\u0016")),
            decodeString(fromStringChars("Btf=\u0014Sl)o\u0013B~)x\u0004Su}nH\u0016")), decodeString(fromStringChars("Xt)|\u0005Wim=\u0016Woh'R")),
            decodeString(fromStringChars("Xt)m\u0013Bs3=")),
            decodeString(fromStringChars("Xt}=\u0013\u0016khi\u001A\u000C;")),
            decodeString(fromStringChars("Xt)x\u0016_o)n\u0011Sul'R")),
            decodeString(fromStringChars("Xt)o\u0017EneiREohi\u0017")),
            decodeString(fromStringChars("Xt)\u007F\u0007BofsH\u0016")),
            decodeString(fromStringChars("Xt}=\u0013\u0016whd\u001DCo3=")),
            decodeString(fromStringChars("Xt}=\u0013X;`i\u0017[;no\u001DCk3=")),
            decodeString(fromStringChars("Xt}=\u0013\u0016ufy\u0017\u000C;")),
            decodeString(fromStringChars("Xt)|\u0007Bt$m\u001EWb)y\u0013Bz3=")),
            decodeString(fromStringChars("Xt)o\u0017EneiREohi\u0017")),
            decodeString(fromStringChars("Xt)y\u0007Dz}t\u001DX!)")),
            decodeString(fromStringChars("Xt)i\u001DQ|exH\u0016")),
            decodeString(fromStringChars("Xt)~\u001DXo{r\u001EZ~{=\u001EWylqH\u0016")),
            decodeString(fromStringChars("Xt)\u007F\u0007BofsH\u0016")),
            decodeString(fromStringChars("Xt)m\u0013Q~3=")),
            decodeString(fromStringChars("Tzm=\u001BX\u007FleH\u0016")),
            decodeString(fromStringChars("Xt){\u0000Wvl=\u0001F~j")),
            decodeString(fromStringChars("Tzm=\u0016Sxlq\u0017Dz}t\u001DX!)")),
            decodeString(fromStringChars("Xt)o\u0017EneiREohi\u0017")),
            decodeString(fromStringChars("Tzm=\u0001F~lyH\u0016")),
            decodeString(fromStringChars("Tzm=\u001FWc)n\u0002S~m'R")),
            decodeString(fromStringChars("Tzm=\u0013Uxlq\u0017Dz}t\u001DX!)")),
            decodeString(fromStringChars("Tzm=\u001BXolo\u0004Ww3=")),
            decodeString(fromStringChars("Tzm=\u001E_v`iH\u0016")),
            decodeString(fromStringChars("Tzm=\u0016Cihi\u001BYu3=")),
            decodeString(fromStringChars("Xt)n\u0006W|l'R")),
            decodeString(fromStringChars("Tzm=\u0001Fil|\u0016\u000C;")),
            decodeString(fromStringChars("Tzm=\u0011YngiH\u0016")),
            decodeString(fromStringChars("Xt}=\u0013\u0016ufy\u0017\u0016uhp\u0017\u000C;")),
            decodeString(fromStringChars("Xt}=\u0013\u0016hjx\u001CS;zm\u0017U!)")),
            decodeString(fromStringChars("Xt)n\u0011Sul=\u0001F~j'R")), decodeString(fromStringChars("Eolm")),
            decodeString(fromStringChars("Xt)n\u0006Sk)n\u0006Wol'R")),
            decodeString(fromStringChars("EolmREwfiRBzbx\u001C")),
            decodeString(fromStringChars("Xt)z\u0000_\u007F)v\u0017O!)")),
            decodeString(fromStringChars("Xt}=\u0013\u0016mhq\u0007S!)")),
            decodeString(fromStringChars("Xt}=\u0013\u0016her\u0006\u0016w`n\u0006\u000C;")), decodeString(fromStringChars("Xt)n\u001EYo)x\u001CBi`x\u0001\u000C;")),
            decodeString(fromStringChars("Xt)n\u0011Sul")),
            decodeString(fromStringChars("Xt)n\u0011Sul=\u001EWbloH\u0016")),
            decodeString(fromStringChars("Zthy\u001BX|)n\u0011Sul")),
            decodeString(fromStringChars("Xt}=\u0013\u0016ole\u0006\u0016h}|\u0006S!)")),
            decodeString(fromStringChars("ZrgxRBzbx\u001C\u0016z}=Z")),
            decodeString(fromStringChars("Xt}=\u0013\u0016l`y\u0015So3=")),
            decodeString(fromStringChars("Xt}=\u0013\u0016yer\u0011]!)")),
            decodeString(fromStringChars("Xt}=\u0013\u0016ole\u0006Cil'R")),
            decodeString(fromStringChars("U~eqREwfiRBzbx\u001C")),
            decodeString(fromStringChars("Xt)~\u0017Zw)n\u0002Sx3=")),
            decodeString(fromStringChars("Xt)y\u0000WlloH\u0016")),
            decodeString(fromStringChars("Xt}=\u0013\u0016\u007F{|\u0005Si3=")),
            decodeString(fromStringChars("Xt)n\u0006Owl'R")),
            decodeString(fromStringChars("Xt)s\u001DR~)s\u0013[~")), decodeString(fromStringChars("Wky3\u0017P}l~\u0006\u00045Kr\u0013D\u007F"))};

    static {
        BLANK_SETTINGS = ByteSource.of(decodeString(fromStringChars("Twhs\u0019")));
        ENTRY_N = ByteSource.of(decodeString(fromStringChars("Su}o\u000Bx")));
        ENTRY_O = ByteSource.of(decodeString(fromStringChars("Su}o\u000By")));
        ENTRY_P = ByteSource.of(decodeString(fromStringChars("Su}o\u000Bf")));
        ENTRY_Q = ByteSource.of(decodeString(fromStringChars("Su}o\u000Bg")));
        ENTRY_R = ByteSource.of(decodeString(fromStringChars("Su}o\u000Bd")));
        ENTRY_S = ByteSource.of(decodeString(fromStringChars("Su}o\u000Be")));
        ENTRY_T = ByteSource.of(decodeString(fromStringChars("Su}o\u000Bb")));
        ENTRY_U = ByteSource.of(decodeString(fromStringChars("Su}o\u000Bc")));
        ENTRY_V = ByteSource.of(decodeString(fromStringChars("Su}o\u000B`")));
        ENTRY_W = ByteSource.of(decodeString(fromStringChars("Su}o\u000Ba")));
        ENTRY_X = ByteSource.of(decodeString(fromStringChars("Su}o\u000Bn")));
        ENTRY_Y = ByteSource.of(decodeString(fromStringChars("Su}o\u000Bo")));
        ENTRY_Z = ByteSource.of(decodeString(fromStringChars("Su}o\u000Bl")));
        ENTRY_AB = ByteSource.of(decodeString(fromStringChars("Su}o\u000Bwy")));
        spacingKey = ByteSource.of(decodeString(fromStringChars("Ekh~\u001BX|Bx\u000B")));
        ratioKey = ByteSource.of(decodeString(fromStringChars("Dz}t\u001D}~p")));
        ENTRY_DB = ByteSource.of(decodeString(fromStringChars("Su}o\u000Bry")));
        COUNT_KEY = ByteSource.of(decodeString(fromStringChars("Ut|s\u0006")));
        ENTRY_FB = ByteSource.of(decodeString(fromStringChars("Su}o\u000Bpy")));
        SPACING_KEY = ByteSource.of(decodeString(fromStringChars("Ekh~\u001BX|")));
        ENTRY_HB = ByteSource.of(decodeString(fromStringChars("Su}o\u000B~y")));
        colorKey = ByteSource.of(decodeString(fromStringChars("Uter\u0000}~p")));
        ENTRY_JB = ByteSource.of(decodeString(fromStringChars("Su}o\u000B|y")));
        EMPTY_KEY = ByteSource.of(decodeString(fromStringChars("Svyi\u000B")));
        ENTRY_LB = ByteSource.of(decodeString(fromStringChars("Su}o\u000Bzy")));
        DURATION_KEY = ByteSource.of(decodeString(fromStringChars("Rn{|\u0006_tg")));
        EMPTY_BOUNDS = neat.geom.Fixed.copyOf(neat.geom.Fixed.create(0, 8));
        ENTRY_FC = ByteSource.of(decodeString(fromStringChars("Su}o\u000Bpx")));
        ENTRY_GC = ByteSource.of(decodeString(fromStringChars("Su}o\u000Bqx")));
        ENTRY_HC = ByteSource.of(decodeString(fromStringChars("Su}o\u000B~x")));
        ENTRY_IC = ByteSource.of(decodeString(fromStringChars("Su}o\u000B\u007Fx")));
        ENTRY_JC = ByteSource.of(decodeString(fromStringChars("Su}o\u000B|x")));
        ENTRY_KC = ByteSource.of(decodeString(fromStringChars("Su}o\u000B}x")));
        ENTRY_LC = ByteSource.of(decodeString(fromStringChars("Su}o\u000Bzx")));
        ENTRY_MC = ByteSource.of(decodeString(fromStringChars("Su}o\u000B{x")));
        ENTRY_NC = ByteSource.of(decodeString(fromStringChars("Su}o\u000Bxx")));
        ENTRY_OC = ByteSource.of(decodeString(fromStringChars("Su}o\u000Byx")));
        ENTRY_PC = ByteSource.of(decodeString(fromStringChars("Su}o\u000Bfx")));
        ENTRY_QC = ByteSource.of(decodeString(fromStringChars("Su}o\u000Bgx")));
        ENTRY_RC = ByteSource.of(decodeString(fromStringChars("Su}o\u000Bdx")));
        ENTRY_SC = ByteSource.of(decodeString(fromStringChars("Su}o\u000Bex")));
        ENTRY_TC = ByteSource.of(decodeString(fromStringChars("Su}o\u000Bbx")));
        KEY_N = ByteSource.of(decodeString(fromStringChars("*")));
        KEY_O = ByteSource.of(decodeString(fromStringChars("+")));
        KEY_P = ByteSource.of(decodeString(fromStringChars("4")));
        KEY_Q = ByteSource.of(decodeString(fromStringChars("5")));
        KEY_R = ByteSource.of(decodeString(fromStringChars("6")));
        DEBUG_ENABLED = false;
        KEY_T = ByteSource.of(decodeString(fromStringChars("0")));
        ENTRY_KEY_1 = ByteSource.of(decodeString(fromStringChars("Su}o\u000B\u0007")));
        ENTRY_KEY_2 = ByteSource.of(decodeString(fromStringChars("Su}o\u000B\u0004")));
        ENTRY_KEY_3 = ByteSource.of(decodeString(fromStringChars("Su}o\u000B\u0005")));
        ENTRY_KEY_4 = ByteSource.of(decodeString(fromStringChars("Su}o\u000B\u0002")));
        ENTRY_KEY_5 = ByteSource.of(decodeString(fromStringChars("Su}o\u000B\u0003")));
        ENTRY_KEY_6 = ByteSource.of(decodeString(fromStringChars("Su}o\u000B\u0000")));
        ENTRY_KEY_7 = ByteSource.of(decodeString(fromStringChars("Su}o\u000B\u0001")));
        ENTRY_KEY_8 = ByteSource.of(decodeString(fromStringChars("Su}o\u000B\u000E")));
        ENTRY_KEY_9 = ByteSource.of(decodeString(fromStringChars("Su}o\u000B\u000F")));
        ENTRY_KEY_10 = ByteSource.of(decodeString(fromStringChars("Su}o\u000B\u0007+")));
        ENTRY_KEY_11 = ByteSource.of(decodeString(fromStringChars("Su}o\u000B\u0007*")));
        ENTRY_KEY_12 = ByteSource.of(decodeString(fromStringChars("Su}o\u000B\u0007)")));
        ENTRY_KEY_13 = ByteSource.of(decodeString(fromStringChars("Su}o\u000B\u0007(")));
        ENTRY_KEY_14 = ByteSource.of(decodeString(fromStringChars("Su}o\u000B\u0007/")));
        ENTRY_KEY_15 = ByteSource.of(decodeString(fromStringChars("Su}o\u000B\u0007.")));
        ENTRY_KEY_16 = ByteSource.of(decodeString(fromStringChars("Su}o\u000B\u0007-")));
        ENTRY_KEY_17 = ByteSource.of(decodeString(fromStringChars("Su}o\u000B\u0007,")));
        ENTRY_KEY_18 = ByteSource.of(decodeString(fromStringChars("Su}o\u000B\u0007#")));
        ENTRY_KEY_19 = ByteSource.of(decodeString(fromStringChars("Su}o\u000B\u0007\"")));
        SETTINGS_KEY = ByteSource.of(decodeString(fromStringChars("Ttho\u0016")));
        SNAPSHOT_KEY = ByteSource.of(decodeString(fromStringChars("Euhm\u0001^t}")));
        STYLE_KEY_A = ByteSource.of(decodeString(fromStringChars("Eopq\u0017w")));
        STYLE_KEY_B = ByteSource.of(decodeString(fromStringChars("Eopq\u0017t")));
        SELECTION_KEY = ByteSource.of(decodeString(fromStringChars("E~ex\u0011Brfs")));
        LAYERS_KEY = ByteSource.of(decodeString(fromStringChars("Zzpx\u0000E")));
        blockKey = ByteSource.of(decodeString(fromStringChars("Twf~\u0019}~p")));
        STATE_KEY = ByteSource.of(decodeString(fromStringChars("Eohi\u0017")));
        OPTIONS_KEY = ByteSource.of(decodeString(fromStringChars("Yk}t\u001DXh")));
        ROOT_KEY = ByteSource.of(decodeString(fromStringChars("Dtfi")));
        TIMING_KEY_A = ByteSource.of(decodeString(fromStringChars("Brdt\u001CQZ")));
        TIMING_KEY_B = ByteSource.of(decodeString(fromStringChars("Brdt\u001CQY")));
        SECTION_KEY = ByteSource.of(decodeString(fromStringChars("E~ji\u001BYu")));
        BOUNDS_KEY = ByteSource.of(decodeString(fromStringChars("Tt|s\u0016E")));
        PAUSED_KEY = ByteSource.of(decodeString(fromStringChars("Fz|n\u0017R")));
        AUX_KEY_1 = ByteSource.of(decodeString(fromStringChars("Wnq,")));
        AUX_KEY_2 = ByteSource.of(decodeString(fromStringChars("Wnq/")));
        KEY_HEIGHT = ByteSource.of(decodeString(fromStringChars("^~`z\u001AB")));
        KEY_WIDTH = ByteSource.of(decodeString(fromStringChars("Armi\u001A")));
        KEY_LAYERS = ByteSource.of(decodeString(fromStringChars("Zzpx\u0000EPld")));
        KEY_MIN_COUNT = ByteSource.of(decodeString(fromStringChars("[rg^\u001DCu}")));
        KEY_MAX_COUNT = ByteSource.of(decodeString(fromStringChars("[zq^\u001DCu}")));
        KEY_DURATION = ByteSource.of(decodeString(fromStringChars("Rn{|\u0006_tgV\u0017O")));
        KEY_LIMIT = ByteSource.of(decodeString(fromStringChars("Zrdt\u0006")));
        KEY_DELAY = ByteSource.of(decodeString(fromStringChars("R~e|\u000B")));
        KEY_INTERVAL = ByteSource.of(decodeString(fromStringChars("_u}x\u0000@ze")));
        KEY_SPEED = ByteSource.of(decodeString(fromStringChars("Eklx\u0016")));
        KEY_ACCELERATION = ByteSource.of(decodeString(fromStringChars("Wxjx\u001ESihi\u001BYu")));
        KEY_DECELERATION = ByteSource.of(decodeString(fromStringChars("R~jx\u001ESihi\u001BYu")));
        KEY_MAX_SPEED = ByteSource.of(decodeString(fromStringChars("[zqN\u0002S~m")));
        KEY_OFFSET = ByteSource.of(decodeString(fromStringChars("Y}on\u0017B")));
        KEY_BIAS = ByteSource.of(decodeString(fromStringChars("Trhn")));
        KEY_COUNT = ByteSource.of(decodeString(fromStringChars("Ut|s\u0006}~p")));
        KEY_SPREAD = ByteSource.of(decodeString(fromStringChars("Ek{x\u0013R")));
        KEY_BONUS_AMOUNT = ByteSource.of(decodeString(fromStringChars("Ttgh\u0001wvfh\u001CB")));
        KEY_BONUS_ID = ByteSource.of(decodeString(fromStringChars("Ttgh\u0001\u007F\u007F")));
        KEY_FRAME_OFFSET = ByteSource.of(decodeString(fromStringChars("Pihp\u0017y}on\u0017B")));
        KEY_BONUS_RATE = ByteSource.of(decodeString(fromStringChars("Ttgh\u0001dz}x")));
        MODE_KEY = ByteSource.of(decodeString(fromStringChars("[tmx")));
        LEVEL_KEY = ByteSource.of(decodeString(fromStringChars("Z~\u007Fx\u001E")));
        FLAG_KEY = ByteSource.of(decodeString(fromStringChars("Pwhz")));
        INDEX_KEY = ByteSource.of(decodeString(fromStringChars("_umx\n")));
        LIMIT_KEY = ByteSource.of(decodeString(fromStringChars("Zrdt\u0006}~p")));
        SCORE_KEY = ByteSource.of(decodeString(fromStringChars("Exfo\u0017")));
        TIME_KEY = ByteSource.of(decodeString(fromStringChars("Brdx")));
        COLOR_KEY = ByteSource.of(decodeString(fromStringChars("Uter\u0000")));
        SIZE_KEY = ByteSource.of(decodeString(fromStringChars("Ersx")));
        TYPE_KEY = ByteSource.of(decodeString(fromStringChars("Bbyx")));
        NAME_KEY = ByteSource.of(decodeString(fromStringChars("Xzdx")));
        DEFAULT_KEY = ByteSource.of(decodeString(fromStringChars("R~o|\u0007Zo")));
        HEADER_KEY = ByteSource.of(decodeString(fromStringChars("^~hy\u0017D")));
        DELAY_KEY = ByteSource.of(decodeString(fromStringChars("R~e|\u000B}~p")));
        ATTRIBUTE_KEY = ByteSource.of(decodeString(fromStringChars("Wo}o\u001BTn}x")));
        PROPERTY_KEY = ByteSource.of(decodeString(fromStringChars("Fifm\u0017Dop")));
        PARAMETER_KEY = ByteSource.of(decodeString(fromStringChars("Fz{|\u001FSolo")));
        FIELD_KEY = ByteSource.of(decodeString(fromStringChars("Prlq\u0016")));
        RECORD_KEY = ByteSource.of(decodeString(fromStringChars("D~jr\u0000R")));
        OPTION_KEY = ByteSource.of(decodeString(fromStringChars("Yk}t\u001DX")));
        DEBUG = false;
        ENTRY_KEY = ByteSource.of(decodeString(fromStringChars("Su}o\u000B")));
        VALUE_KEY = ByteSource.of(decodeString(fromStringChars("@zeh\u0017")));
        STYLE_KEY = ByteSource.of(decodeString(fromStringChars("Eopq\u0017")));
        ALT_STYLE_KEY = ByteSource.of(decodeString(fromStringChars("Ww}N\u0006Owl")));
        TIMING_KEY = ByteSource.of(decodeString(fromStringChars("Brdt\u001CQ")));
        ALT_TIMING_KEY = ByteSource.of(decodeString(fromStringChars("Ww}I\u001B[rgz")));
        START_PREFIX = ByteSource.of(decodeString(fromStringChars("Eoho\u0006")));
        ITEM_PREFIX = ByteSource.of(decodeString(fromStringChars("_olpH")));
        DYNAMIC_START_TAG = ByteSource.of(decodeString(fromStringChars("Rbgn\u0006Wi}")));
        EMITTER_PREFIX = ByteSource.of(decodeString(fromStringChars("Sv`iH")));
        DYNAMIC_EMITTER_PREFIX = ByteSource.of(decodeString(fromStringChars("Rbgx\u001F_o3")));
        PRIMARY_KEY = ByteSource.of(decodeString(fromStringChars("Fi`p\u0013Db")));
        SECONDARY_KEY = ByteSource.of(decodeString(fromStringChars("E~jr\u001CRz{d")));
        TERTIARY_KEY = ByteSource.of(decodeString(fromStringChars("B~{i\u001BWip")));
        QUATERNARY_KEY = ByteSource.of(decodeString(fromStringChars("Gnhi\u0017Duho\u000B")));
        HIGH_DETAIL_TAG = ByteSource.of(decodeString(fromStringChars("R~}|\u001BZ")));
        NODE_KEY_SUFFIX = ByteSource.of(decodeString(fromStringChars("\u0015ufy\u0017")));
        fontCache = new neat.system.ObjectPool(Board.class);
    }

    public void setDirty(boolean value)
    {
        if (dirty == value) {
            return;
        }
        dirty = value;
        refreshPage();
    }

    public boolean isDirty()
    {
        return dirty;
    }

    // Resets every sub-state, then clears the idle counter.
    public void reset()
    {
        setState(0);
        unloadScene();
        closePage();
        clearDirty();
        clearSelection();
        clearSelection2();
        idleCount = 0;
    }
	public static final boolean DEBUG_FLAG = false;
	public static final boolean DEBUG_TRACE = false;
	public static final boolean DEFAULT_ENABLED = true;
	public static final ByteSource ENTRY_KEY_1;
	public static final ByteSource ENTRY_KEY_2;
	public static final ByteSource ENTRY_KEY_3;
	public static final ByteSource ENTRY_KEY_4;
	public static final ByteSource ENTRY_KEY_5;
	public static final ByteSource ENTRY_KEY_6;
	public static final ByteSource ENTRY_KEY_7;
	public static final ByteSource ENTRY_KEY_8;
	public static final ByteSource ENTRY_KEY_9;
	public static final ByteSource ENTRY_KEY_10;
	public static final ByteSource ENTRY_KEY_11;
	public static final ByteSource ENTRY_KEY_12;
	public static final ByteSource ENTRY_KEY_13;
	public static final ByteSource ENTRY_KEY_14;
	public static final ByteSource ENTRY_KEY_15;
	public static final ByteSource ENTRY_KEY_16;
	public static final ByteSource ENTRY_KEY_17;
	public static final ByteSource ENTRY_KEY_18;
	public static final ByteSource ENTRY_KEY_19;
	public static final boolean FEATURE_OFF = false;
	public static final boolean FEATURE_ON = true;
	public static final int STATE_IDLE = 0;
	// Root key of the saved settings; sub-keys are built from it
	private static final ByteSource SETTINGS_KEY;
	// Key of the cached snapshot kept in listener
	private static final ByteSource SNAPSHOT_KEY;
	private static final ByteSource STYLE_KEY_A;
	private static final ByteSource STYLE_KEY_B;
	private static final ByteSource SELECTION_KEY;
	private static final ByteSource LAYERS_KEY;
	private static final ByteSource blockKey;
	private static final ByteSource STATE_KEY;
	private static final ByteSource OPTIONS_KEY;
	private static final ByteSource ROOT_KEY;
	private static final ByteSource TIMING_KEY_A;
	private static final ByteSource TIMING_KEY_B;
	private static final ByteSource SECTION_KEY;
	private static final ByteSource BOUNDS_KEY;
	private static final ByteSource PAUSED_KEY;
	private static final int MASK_EVEN_BITS = 5;
	private static final int MASK_ODD_BITS = 10;
	private static final ByteSource AUX_KEY_1;
	private static final ByteSource AUX_KEY_2;
	private boolean stopped;
	private boolean restricted;
	private int posX;
	private int posY;
	private int savedX;
	private int savedY;

	/**
	 * Returns whether the given slot is free and may be edited.
	 */
	public boolean canEnter(int param1) {
		if (!isFreeAt(param1)) { return false; }
		if (!canEditAt(param1)) { return false; }
		return true;
	}

	/**
	 * Returns whether is ready.
	 */
	public boolean isReady() {
		return getDirector().isReady();
	}

	/**
	 * Returns the input.
	 */
	public Scene2 getInput() {
		return getDirector().getInput();
	}

	/**
	 * Returns the scene.
	 */
	public Context getScene() {
		return getDirector().getScene();
	}

	/**
	 * Returns the timer.
	 */
	public Sequencer getSequencer() {
		return getDirector().getTimer();
	}

	/**
	 * Returns the renderer.
	 */
	public SceneRenderer getRenderer() {
		return getDirector().getSceneRenderer();
	}

	/**
	 * Returns the level index.
	 */
	public int getLevelIndex() {
		return getDirector().getLevelIndex();
	}

	/** @return the detail level of the effect runtime */
	public int getMode() {
		return getScene().getLevel();
	}

	public void tick() {
		refreshPage();
	}

	/**
	 * Sets the state and updates the state flags.
	 */
	public void setState(int state) {
		if (currentIndex == state) {
			return;
		}
		int id = currentIndex;
		currentIndex = state;
		// --- update internal flags
		stopped = false;
		active = false;
		restricted = false;
		dragging = false;
		closing = false;
		switch (currentIndex) {
			case Board.STATE_IDLE: {
				stopped = true;
				break;
			}
			case 10: {
				active = true;
				break;
			}
			case 20: {
				stopped = true;
				closing = true;
				break;
			}
			case 40: case 41:
			case 42: case 43:
			case 44: {
				dragging = true;
				closing = true;
				break;
			}
			case 50: {
				if (hasLayout()) {
					active = true;
				}
				restricted = true;
				break;
			}
			default:
				break;
		}
		// ---
		clearPage();
		flushEdit();
		finishLayers();
		syncSelection();
	}

	/**
	 * Returns whether is idle.
	 */
	public boolean isIdle() {
		return stopped == false && dragging == false && restricted == false;
	}

	/**
	 * Returns whether is busy.
	 */
	public boolean isBusy() {
		if (dragging == true || restricted == true) { return true; }
		if (isAnyCellBusy()) { return true; }
		return false;
	}

	/**
	 * Returns whether is active only.
	 */
	public boolean isActiveOnly() {
		return stopped == false && active == true && dragging == false && restricted == false;
	}

	/**
	 * Returns whether it can start.
	 */
	public boolean canStart() {
		return canStartWith(true);
	}

	/**
	 * Returns whether can start with.
	 */
	public boolean canStartWith(boolean shown) {
		if (currentIndex == CODE_43) {
			return true;
		}
		// --- determine flags
		if (stopped == true || dragging == true) { return false; }
		if (shown == true) { return true; }
		if (active == true && restricted == false) { return true; }
		return false;
	}

	/**
	 * Returns whether can continue.
	 */
	public boolean canContinue(boolean shown) {
		if (stopped == true || dragging == true) { return false; }
		if (shown == true) { return true; }
		if (active == true && restricted == false) { return true; }
		return false;
	}

	/**
	 * Returns whether can finish.
	 */
	public boolean canFinish(boolean shown) {
		if (stopped == true || dragging == true) { return false; }
		if (shown == true) { return true; }
		if (active == true && restricted == false) { return true; }
		return false;
	}

	/**
	 * Returns whether can retry.
	 */
	public boolean canRetry(boolean shown) {
		if (stopped == true) { return false; }
		if (shown == true) { return true; }
		return active;
	}

	/**
	 * Returns whether can skip.
	 */
	public boolean canSkip(boolean shown) {
		if (stopped == true) { return false; }
		if (shown == true) { return true; }
		return active;
	}

	/**
	 * Returns whether is running.
	 */
	public boolean isRunning() {
		return stopped == false && active == true;
	}

	/**
	 * Returns whether the tile may advance; in the restricted state the event must be routed.
	 */
	public boolean tryAdvance(Tile tile, boolean param2) {
		if (isRunning() == false) { return false; }
		if (restricted == true && routeEvent(tile, param2) == false) { return false; }
		return true;
	}

	/**
	 * Returns whether is running now.
	 */
	private boolean isRunningNow() {
		return stopped == false && active == true;
	}

	/**
	 * Returns whether is ready to play.
	 */
	public boolean isReadyToPlay() {
		return stopped == false && active == true && restricted == false
			&& dragging == false;
	}

	/**
	 * Returns whether the entry is accepted; only checked in the restricted state.
	 */
	public boolean checkEntry(Counter counter) {
		if (restricted == true && accepts(counter) == false) { return false; }
		return true;
	}

	/**
	 * Returns whether is idle ready.
	 */
	public boolean isIdleReady() {
		return stopped == false && active == true && restricted == false && dragging == false;
	}

	/**
	 * Returns whether is settled.
	 */
	public boolean isSettled() {
		return stopped == false && active == true && restricted == false && dragging == false;
	}

	/**
	 * Returns whether is queued.
	 */
	public boolean isQueued() {
		return stopped == false && active == true && restricted == false && dragging == false;
	}

	/**
	 * Returns whether is final state.
	 */
	public boolean isFinalState() {
		return currentIndex == 31 || currentIndex == 41;
	}

	/**
	 * Returns whether is pending2.
	 */
	public boolean isPending2() {
		return stopped == false && active == true && restricted == false && dragging == false;
	}

	/**
	 * Returns whether is open.
	 */
	public boolean isOpen() {
		return stopped == false && dragging == false && restricted == false;
	}

	/**
	 * Returns whether is available.
	 */
	public boolean isAvailable() {
		return stopped == false && active == true && dragging == false && restricted == false;
	}

	/**
	 * Counts an idle call; dispatches once no sections are left and two calls were counted.
	 */
	public void countIdle() {
		idleCount++;
		if (getSelectedStyle() > 0) { return; }
		if (idleCount < 2) { return; }
		dispatchDone();
	}

	public void flushAll() {
		clearSelection();
		closeEdit();
		flushEngine();
	}

	public boolean hasOwnerFlag() {
		return getDirector().hasOwnerFlag();
	}

	public boolean hasTargetFlag() {
		if (isActive() == true) { return false; }
		return getDirector().hasTargetFlag();
	}

	public boolean hasRetry() {
		return getDirector().hasRetry();
	}

	public boolean hasMore() {
		return getDirector().hasMore();
	}

	public boolean hasLevelDone() {
		return getDirector().hasLevelDone();
	}

	public boolean hasBonus() {
		return getDirector().hasBonus();
	}

	/**
	 * Returns whether try bonus.
	 */
	public boolean tryBonus() {
		if (isBusy() == true) { return false; }
		if (bonusActive == true && bonusUsed == true) {
			if (canEnter(2) == true) {
				EffectRegistry last = lastFrame();
				if (last != null && last.getSize() >= 3) {
					damage(100);
					return true;
				}
			}
		}
		// ---
		if (isEditBlocked() == false) { return false; }
		if (canEnter(2) == false) { return false; }
		return true;
	}

	public void advanceFrame() {
		if (bonusActive == true) {
			bonusUsed = false;
		}
		if (isActive() == true) {
			triggerPrimary();
		} else {
			cleanSteps();
			startCells();
		}
		finalizeEdit();
	}

	public boolean needsRetry() {
		if (isActive() == false) {
			if (allStepsDone() == false) {
				return true;
			}
			if (isEditOpen() == true) {
				return true;
			}
		}
		if (hasEditPending() == true) {
			return true;
		}
		if (isAwardShown() == true) {
			return true;
		}
		return false;
	}

	public boolean needsBonus() {
		if (isActive() == true) { return false; }
		if (isBusy() == true) { return false; }
		if (isEditBlocked() == true) { return false; }
		if (canEnter(4) == false) { return false; }
		return anyFinished();
	}

	public void prepareNext() {
		if (isActive() == false) {
			resetLayers();
			startSteps();
		}
		finalizeEdit();
	}

	public boolean needsSkip() {
		if (isActive() == false) {
			if (anyUpdated()) {
				return true;
			}
		}
		if (hasEditPending() == true) {
			return true;
		}
		return false;
	}

	public boolean canSpawn() {
		if (isBusy() == true) { return false; }
		if (isEditBlocked() == true) { return false; }
		if (canEnter(8) == false) { return false; }
		if (isEditReady() == true) {
			if (isEditValid() == false) {
				return true;
			}
		}
		return false;
	}

	public boolean canLevelUp() {
		if (isActive() == false) { return false; }
		if (isBusy() == true) { return false; }
		if (isEditBlocked() == true) { return false; }
		if (canEnter(16) == false) { return false; }
		return isPrimaryDone();
	}

	/**
	 * Releases the handles and starts an empty snapshot.
	 */
	private void resetSettings() {
		releaseHandles();
		// --- values
		enabled2 = false;
		listener = ObjectMap.create();
	}

	/**
	 * Releases the controller and the snapshot.
	 */
	private void releaseHandles() {
		if (controller != null) {
			controller.delete();
			controller = null;
		}
		if (listener != null) {
			listener.clear();
			listener.delete();
			listener = null;
		}
	}

	/**
	 * Writes the settings to the profile.
	 */
	public boolean loadDefault() {
		return load(false, true);
	}

	/**
	 * Writes the current settings and the snapshot to the profile.
	 */
	public boolean load(boolean preferSnapshot, boolean withRow) {
		boolean result = false;
		// --- write settings
		ObjectMap cached = ObjectMap.create();
		if (saveAll(cached, preferSnapshot, withRow)) {
			result |= writeStateRaw(SETTINGS_KEY, true, cached);
		}
		cached.clear(); cached.delete();
		// ---
		result |= writeStateRaw(SNAPSHOT_KEY, enabled2, listener);
		return result;
	}

	/**
	 * Reads the settings and the snapshot from the profile; reloads the scene if that fails.
	 */
	public void trySave() {
		ObjectMap cached = ObjectMap.create();
		boolean failed = false;
		// --- read settings
		if (!readState(SETTINGS_KEY, cached)) {
			failed = true;
		} else if (!loadAll(cached, false)) {
			failed = true;
		} else {
			clearData();
			enabled2 = readState(SNAPSHOT_KEY, listener);
			if (enabled2 == false) {
				clearData();
				failed = true;
			}
		}
		// --- reload if reading failed
		cached.clear(); cached.delete();
		cached = null;
		if (failed) {
			unloadScene();
			loadScene();
		}
	}

	/**
	 * Stores the current settings in the snapshot.
	 */
	private void forceLoad() {
		saveAll(listener, false, true);
		enabled2 = true;
	}

	/**
	 * Applies the snapshot; reloads the scene if that fails.
	 */
	private void syncLoad() {
		if (enabled2 == false || listener == null) { return; }
		if (loadAll(listener, true) == true) { return; }
		unloadScene();
		loadScene();
	}

	/**
	 * Marks the snapshot invalid and empties it.
	 */
	private void clearData() {
		enabled2 = false;
		if (listener != null) {
			listener.clear();
		}
	}

	/**
	 * Reads an int stored under key1 and the settings sub-key for key2.
	 */
	private int readIntSlot(ByteSource key1, ByteSource key2, int def) {
		ByteSource subKey = SETTINGS_KEY.concat(key2);
		int result = PacketCodec.parseInt(getDirector().readValue(key1, subKey), def);
		subKey.delete();
		return result;
	}

	/**
	 * Reads a boolean stored under key1 and the settings sub-key for key2.
	 */
	private boolean readBoolSlot(ByteSource key1, ByteSource key2, boolean def) {
		ByteSource subKey = SETTINGS_KEY.concat(key2);
		boolean result = PacketCodec.parseBoolean(getDirector().readValue(key1, subKey), def);
		subKey.delete();
		return result;
	}

	/**
	 * Returns the saved row.
	 */
	public int getSavedRow(ByteSource section) {
		return readIntSlot(section, TIMING_KEY_A, 0);
	}

	/**
	 * Returns the saved column.
	 */
	public int getSavedColumn(ByteSource section) {
		return readIntSlot(section, TIMING_KEY_B, 0);
	}

	/**
	 * Returns the saved section count.
	 */
	public int getSavedSectionCount(ByteSource section) {
		return readIntSlot(section, SECTION_KEY, 0);
	}

	/**
	 * Returns the saved hit position.
	 */
	public int getSavedHitPosition(ByteSource section) {
		return readIntSlot(section, ROOT_KEY, 0);
	}

	/**
	 * Returns the saved paused flag.
	 */
	public boolean isSavedPaused(ByteSource section) {
		return readBoolSlot(section, PAUSED_KEY, false);
	}

	/**
	 * Writes the entries under sub-keys of stateKey and an index ("flag,key,subkey,...") under stateKey.
	 */
	private boolean writeStateRaw(ByteSource stateKey, boolean valid, ObjectMap entries) {
		if (stateKey == null || entries == null) {
			valid = false;
		}
		GameView director = getDirector();
		boolean result = false;
		// --- create report with all
		ReportBuilder index = ReportBuilder.create();
		index.appendFlag(valid);
		if (valid == true) {
			ObjectIterator cursor = entries.keys();
			while (cursor.hasNext()) {
				ByteSource key = (ByteSource) cursor.next();
				ByteSource val = (ByteSource) entries.get(key);
				ByteSource subKey = null;
				// create the nested key
					ReportBuilder subKeyBuilder = ReportBuilder.create();
					subKeyBuilder.append(stateKey);
					subKeyBuilder.append(key);
					subKey = subKeyBuilder.build();
				// ---
					index.appendText(",");
					index.append(key);
					index.appendText(",");
					index.append(subKey);
				result |= director.writeValue(null, subKey, val);
				subKey.delete();
			}
			cursor.delete();
		}
		// --- write report as state
		ByteSource x = index.build();
		result |= director.writeValue(null, stateKey, x);
		x.delete();
		return result;
	}

	/**
	 * Reads the index stored under stateKey and fills entries with what it names.
	 */
	private boolean readState(ByteSource stateKey, ObjectMap entries) {
		if (entries == null) { return false; }
		entries.clear();
		GameView director = getDirector();
		ByteSource data = director.readValue(null, stateKey);
		if (data == null) { return false; }
		ObjectList source = PacketCodec.split(data, ',');
		if (source == null) { return false; }
		// --- read variables from state
		boolean valid = false;
		ObjectIterator cursor = source.iterator();
		if (cursor.hasNext()) {
			valid = PacketCodec.parseBoolean((ByteSource) cursor.next(), enabled2);
			if (valid == true) {
				for (; cursor.hasNext();) {
					ByteSource key = (ByteSource) cursor.next();
					if (!cursor.hasNext()) { valid = false; break; }
					ByteSource val = director.readValue(null, (ByteSource) cursor.next());
					if (val == null) { valid = false; break; }
					entries.put(key.copy(), val.copy());
				}
			}
		}
		// ---
		cursor.delete();
		source.destroyAll(); source.delete();
		return valid;
	}

	/**
	 * Collects the current settings into entries; with preferSnapshot the snapshot values are preferred.
	 */
	private boolean saveAll(ObjectMap entries, boolean preferSnapshot, boolean withRow) {
		if (entries == null) { return false; }
		entries.clear();
		boolean hasData = hasPlan();
		if (preferSnapshot == true && enabled2 == false) {
			preferSnapshot = false;
		}
		// --- collect values
		ByteSource value;
		value = PacketCodec.fromInt(getHitPosition());
		entries.put(ROOT_KEY.copy(), value);
		if (isPaused() == false) {
			int x = 0;
			value = null;
			if (withRow == true) {
				if (preferSnapshot == true) {
					value = (ByteSource) listener.get(TIMING_KEY_A);
				} else {
					x = getRow();
				}
			}
			if (value == null) {
				value = PacketCodec.fromInt(x);
			} else {
				value = value.copy();
			}
			entries.put(TIMING_KEY_A.copy(), value);
		}
		value = PacketCodec.fromInt(getColumn());
		entries.put(TIMING_KEY_B.copy(), value);
		value = PacketCodec.fromInt(getSelectedStyle());
		entries.put(SECTION_KEY.copy(), value);
		Fixed s = Fixed.of(getRate());
		value = PacketCodec.fromLong(s.value());
		s.delete();
		entries.put(BOUNDS_KEY.copy(), value);
		value = PacketCodec.fromBoolean(isPaused());
		entries.put(PAUSED_KEY.copy(), value);
		value = null;
		if (preferSnapshot == true) {
			value = (ByteSource) listener.get(STYLE_KEY_A);
		}
		if (value != null) {
			value = value.copy();
		} else if (hasData == true) {
			value = engineState();
		}
		if (value != null) {
			entries.put(STYLE_KEY_A.copy(), value);
		}
		value = null;
		if (preferSnapshot == true) {
			value = (ByteSource) listener.get(STYLE_KEY_B);
		}
		if (value != null) {
			value = value.copy();
		} else if (hasData == true) {
			value = lastCell();
		}
		if (value != null) {
			entries.put(STYLE_KEY_B.copy(), value);
		}
		value = null;
		if (preferSnapshot == true) {
			value = (ByteSource) listener.get(SELECTION_KEY);
		}
		if (value != null) {
			value = value.copy();
		} else if (hasData == true) {
			value = getEditSelection();
		}
		if (value != null) {
			entries.put(SELECTION_KEY.copy(), value);
		}
		value = null;
		if (preferSnapshot == true) {
			value = (ByteSource) listener.get(LAYERS_KEY);
		}
		if (value != null) {
			value = value.copy();
		} else if (hasData == true) {
			value = serializeLayers();
		}
		if (value != null) {
			entries.put(LAYERS_KEY.copy(), value);
		}
		value = null;
		if (preferSnapshot == true) {
			value = (ByteSource) listener.get(blockKey);
		}
		if (value != null) {
			value = value.copy();
		} else if (hasData == true) {
			value = encodeSteps();
		}
		if (value != null) {
			entries.put(blockKey.copy(), value);
		}
		value = null;
		if (preferSnapshot == true) {
			value = (ByteSource) listener.get(OPTIONS_KEY);
		}
		if (value != null) {
			value = value.copy();
		} else if (hasData == true) {
			value = buildSettingsString();
		}
		if (value != null) {
			entries.put(OPTIONS_KEY.copy(), value);
		}
		value = encodeStats();
		if (value != null) {
			entries.put(STATE_KEY.copy(), value);
		}
		return true;
	}

	/**
	 * Applies the settings in entries; with snapshotOnly only the snapshot part is applied.
	 */
	private boolean loadAll(ObjectMap entries, boolean snapshotOnly) {
		if (entries == null) { return false; }
		boolean error = false;
		ByteSource value;
		if (snapshotOnly == false) {
			value = (ByteSource) entries.get(ROOT_KEY);
			if (value != null) {
				int from = PacketCodec.parseInt(value, MODE_NONE);
				if (from != getHitPosition()) { error = true; }
			}
		}
		// ---
		if (error == false) do {
			value = (ByteSource) entries.get(TIMING_KEY_A);
			if (value != null) {
				int tempPlan = PacketCodec.parseInt(value, MODE_NONE);
				if (tempPlan < 0) { error = true; break; } // out of range
				setStyle(tempPlan);
			}
			// ---
			if (snapshotOnly == false) {
				value = (ByteSource) entries.get(TIMING_KEY_B);
				if (value != null) {
					int col = PacketCodec.parseInt(value, MODE_NONE);
					if (col < 0) { error = true; break; } // out of range
					applyStyle(col);
				}
			}
			// ---
			if (snapshotOnly == false) {
				value = (ByteSource) entries.get(SECTION_KEY);
				if (value != null) {
					int row = PacketCodec.parseInt(value, MODE_NONE);
					if (row < 0) { error = true; break; } // out of range
					applyWidth(row);
				}
			}
			// ---
			if (snapshotOnly == false) {
				value = (ByteSource) entries.get(BOUNDS_KEY);
				if (value != null) {
					long s = PacketCodec.parseLong(value, MODE_NONE);
					if (s < 0) { error = true; break; } // out of range
					Fixed d = Fixed.create();
					d.setValue(s);
					applyRate((Point) d);
					d.delete();
				}
			}
			// ---
			if (snapshotOnly == false) {
				value = (ByteSource) entries.get(PAUSED_KEY);
				if (value != null) {
					boolean paused = PacketCodec.parseBoolean(value, false);
					setPaused(paused);
				}
			}
			// ---
			value = (ByteSource) entries.get(STYLE_KEY_A);
			if (value != null && !applyState(value)) { error = true; break; }
			// ---
			value = (ByteSource) entries.get(STYLE_KEY_B);
			if (value != null && !applyTextureEditFlag(value)) { error = true; break; }
			// ---
			value = (ByteSource) entries.get(SELECTION_KEY);
			if (value != null && !hasEditSelection(value)) { error = true; break; }
			// ---
			value = (ByteSource) entries.get(LAYERS_KEY);
			if (value != null && !parseLayerState(value)) { error = true; break; }
			// ---
			value = (ByteSource) entries.get(blockKey);
			if (value != null && !decodeSteps(value)) { error = true; break; }
			// ---
			value = (ByteSource) entries.get(OPTIONS_KEY);
			if (value != null && !parseSettings(value)) { error = true; break; }
			// ---
			if (snapshotOnly == false) {
				value = (ByteSource) entries.get(STATE_KEY);
				if (value != null && !decodeStats(value)) { error = true; break; }
			}
		} while (false);
		return error == false;
	}

	/**
	 * Stores the position if x is not negative.
	 */
	public void setPosition(int x, int y) {
		if (x >= 0) {
			posX = x;
			posY = y;
		}
	}

	/**
	 * Stores the position and runs all three checks on it.
	 */
	private boolean setClickedAt(int x, int y) {
		if (x >= 0) {
			posX = x;
			posY = y;
		}
		// --- do constraints
		boolean result = false;
		if (applyEditRange(x, y) == true) {
			result = true;
		}
		if (touchDownBlocks(x, y) == true) {
			result = true;
		}
		if (hasRowAt(x, y) == true) {
			result = true;
		}
		// ---
		return result;
	}

	/**
	 * Moves with a random offset of up to 100 in each direction when a seed is set.
	 */
	private boolean releaseAt(int x, int y) {
		final int noise = 200;
		if (random.getSeed() != 0L) {
			x += (random.nextBounded(noise) - noise / 2);
			y += (random.nextBounded(noise) - noise / 2);
		}
		if (x >= 0) {
			posX = x;
			posY = y;
		}
		// --- do constraints
		if (touchUpBlocks(x, y) == true) {
			return true;
		}
		if (isRowAt(x, y) == true) {
			return true;
		}
		if (testEditRange(x, y) == true) {
			return true;
		}
		if (stageTouchDown(x, y) == true) {
			return true;
		}
		if (applyRangeAndNotify(x, y) == true) {
			return true;
		}
		return false;
	}

	private boolean recordMouse(int x, int y) {
		if (x >= 0) {
			posX = x;
			posY = y;
		}
		if (touchMoveBlocks(x, y) == true) {
			return true;
		}
		return false;
	}

	private boolean selectItemAt(boolean pressed, int x, int y) {
		if (x >= 0) {
			posX = x;
			posY = y;
		}
		if (stagePointer(pressed, x, y) == true) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the posX.
	 */
	public int getPosX() {
		return posX;
	}

	/**
	 * Returns the posY.
	 */
	public int getPosY() {
		return posY;
	}

	/**
	 * Drops the saved values and allocates a new baseline.
	 */
	private void resetSnapshot() {
		releaseSnapshot();
		autoScroll = false;
		baseline = Fixed.allocate(1);
	}

	/**
	 * Drops the saved values and releases the baseline.
	 */
	private void releaseSnapshot() {
		clearDirty();
		if (baseline != null) {
			baseline.delete();
			baseline = null;
		}
	}

	/**
	 * Drops the saved values.
	 */
	private void clearDirty() {
		if (autoScroll == false) { return; }
		autoScroll = false;
	}

	/**
	 * Restores the values saved by saveState().
	 */
	private void restoreSaved() {
		if (autoScroll == false) { return; }
		autoScroll = false;
		// ---
		setStyle(savedX);
		applyStyle(savedY);
		applyWidth(anchorPos);
		if (baseline != null) {
			applyRate((Point) (baseline));
		}
		setPaused(paused);
	}

	/**
	 * Saves the row, column, section count, bounds and paused flag.
	 */
	private void saveState() {
		autoScroll = true;
		savedX = getRow();
		savedY = getColumn();
		anchorPos = getSelectedStyle();
		if (baseline != null) {
			baseline.set(getRate());
		}
		paused = isPaused();
	}

    public static final neat.crypt.ByteSource KEY_HEIGHT;
    public static final neat.crypt.ByteSource KEY_WIDTH;
    public static final neat.crypt.ByteSource KEY_LAYERS;
    public static final neat.crypt.ByteSource KEY_MIN_COUNT;
    public static final neat.crypt.ByteSource KEY_MAX_COUNT;
    public static final neat.crypt.ByteSource KEY_DURATION;
    public static final neat.crypt.ByteSource KEY_LIMIT;
    public static final neat.crypt.ByteSource KEY_DELAY;
    public static final neat.crypt.ByteSource KEY_INTERVAL;
    public static final neat.crypt.ByteSource KEY_SPEED;
    public static final neat.crypt.ByteSource KEY_ACCELERATION;
    public static final neat.crypt.ByteSource KEY_DECELERATION;
    public static final neat.crypt.ByteSource KEY_MAX_SPEED;
    public static final neat.crypt.ByteSource KEY_OFFSET;
    public static final neat.crypt.ByteSource KEY_BIAS;
    public static final neat.crypt.ByteSource KEY_COUNT;
    public static final neat.crypt.ByteSource KEY_SPREAD;
    public static final neat.crypt.ByteSource KEY_BONUS_AMOUNT;
    public static final neat.crypt.ByteSource KEY_BONUS_ID;
    public static final neat.crypt.ByteSource KEY_FRAME_OFFSET;
    public static final neat.crypt.ByteSource KEY_BONUS_RATE;
    public static final int STATE_INITIAL = 0;
    private static final neat.crypt.ByteSource MODE_KEY;
    private static final neat.crypt.ByteSource LEVEL_KEY;
    private static final neat.crypt.ByteSource FLAG_KEY;
    private static final neat.crypt.ByteSource INDEX_KEY;
    private static final neat.crypt.ByteSource LIMIT_KEY;
    private static final neat.crypt.ByteSource SCORE_KEY;
    private static final neat.crypt.ByteSource TIME_KEY;
    private static final neat.crypt.ByteSource COLOR_KEY;
    private static final neat.crypt.ByteSource SIZE_KEY;
    private static final neat.crypt.ByteSource TYPE_KEY;
    private static final neat.crypt.ByteSource NAME_KEY;
    private static final int MAX_DEPTH = 5;
    private static final neat.crypt.ByteSource DEFAULT_KEY;
    private static neat.system.ServiceHost environment;
    private int score;
    private int filledSlots;
    private neat.crypt.ObjectArray lineList = null;
    private app.scene.shape.Bounds region = null;

    private void init() {
        clearLines();
        clearCells();
        clearSection();
        clearFrames();
        endActiveEdit();
        clearSteps();
        closePage();
        clearBlocks();
        clearNodes();
        releaseWidgets();
        releaseOverlay();
    }

    private void noop() {}

    private void applyFrame(int mode) {
        updateCells(mode);
        updateStage(mode);
        updateFrames(mode);
        applyEditStep(mode);
        applyToSteps(mode);
        setRow(mode);
        updateBlocks(mode);
        updateWidgets(mode);
    }

    private void flushCells() {
        startCells();
        endSection();
        endFrames();
        commitEdit();
        resetSteps();
        endLayout();
        finishBlocks();
    }

    final void flushActive() {
        flushLayers();
        refreshEdit();
    }

    private void flushGroups() {
        prepareLayers();
        tickSteps();
        finishPage();
        endBlocks();
    }

    private void loadPage(neat.crypt.dump.Handle source) {
        closePage();
        if (source == null) {
            return;
        }
        RecyclableLayerState content = (RecyclableLayerState) source.resolve();
        if (content == null) {
            throw new RuntimeException(new StringBuffer(messageKeys[17]).append(source).toString());
        }
        infoBox = GamePanel.obtain(this);
        infoBox.setup(content);
        content.delete();
        Object released = null;
        source.release();
        infoBox.onResume();
        infoBox.setVisible(true);
        ResultState result = getResultState();
        if (result != null) {
            if (result.isSingle()) {
                setBorder(result.getFirst() + 1);
            } else {
                setSize(result.getFirst() + 1, result.getSecond() + 1);
            }
        }
    }

    private void closePage() {
        if (infoBox != null) {
            infoBox.delete();
            infoBox = null;
        }
    }

    private void setRow(int column) {
        if (infoBox == null) {
            return;
        }
        infoBox.tick(column);
    }

    private void endLayout() {
        if (infoBox == null) {
            return;
        }
        infoBox.onRelease();
    }

    public GamePanel getPageHandle() {
        return infoBox;
    }

    private void clearPage() {
        if (infoBox == null) {
            return;
        }
        infoBox.syncActive();
    }

    private boolean hasRowAt(int localX, int localY) {
        if (infoBox == null) {
            return false;
        }
        return infoBox.onTouchDown(localX, localY);
    }

    private boolean isRowAt(int localX, int localY) {
        if (infoBox == null) {
            return false;
        }
        if (infoBox.onTouchUp(localX, localY)) {
            return true;
        }
        return false;
    }

    private void flushPage() {
        if (infoBox != null) {
            infoBox.onResume();
        }
    }

    public void resetRow() {
        score = 0;
        if (infoBox != null) {
            infoBox.resetScore();
            infoBox.resetPeak();
        }
    }

    public void setCell(int index, neat.crypt.ByteSource groupId, neat.geom.linear.Vector3 target, int speed) {
        int row = getSelectedStyle();
        if (infoBox != null) {
            infoBox.addScore(index);
        }
        // a change of the selected style continues along the layout's spline
        if (row != getSelectedStyle()) {
            LayoutSpec layout = (LayoutSpec) getSpec();
            if (layout.spline != null) {
                addSplineSegment(index, groupId, layout.spline, target, speed);
                return;
            }
        }
        addSplineSegment(index, groupId, null, target, speed);
    }

    public void setColumn(int index) {
        if (infoBox != null) {
            infoBox.subtractScore(index);
        }
    }

    public void setStyle(int style) {
        if (infoBox != null) {
            infoBox.setScore(style);
        }
    }

    public boolean hasLayout() {
        if (infoBox != null) {
            return true;
        }
        if (autoScroll) {
            return true;
        }
        return false;
    }

    public int getRow() {
        if (infoBox != null) {
            return infoBox.getScore();
        }
        if (autoScroll) {
            return score;
        }
        return 0;
    }

    public void resetColumn() {
        filledSlots = 1;
        if (infoBox != null) {
            infoBox.setFilledSlots(filledSlots);
        }
    }

    private void applyStyle(int scope) {
        if (infoBox != null) {
            infoBox.setFilledSlots(scope);
        }
    }

    public int getColumn() {
        if (infoBox != null) {
            return infoBox.getFilledSlots();
        }
        if (autoScroll) {
            return filledSlots;
        }
        return 0;
    }

    public void beginGroup() {
        if (infoBox != null) {
            infoBox.incrementFilled();
        }
    }

    public void endGroup() {
        if (infoBox != null) {
            infoBox.decrementFilled();
        }
    }

    public void updateStyle() {
        if (bonusActive) {
            anchorPos = 5;
        } else {
            anchorPos = 3;
        }
        if (infoBox != null) {
            infoBox.setSelected(anchorPos);
        }
    }

    private void applyWidth(int index) {
        if (infoBox != null) {
            infoBox.setSelected(index);
        }
    }

    public int getSelectedStyle() {
        if (infoBox != null) {
            return infoBox.getSelected();
        }
        if (autoScroll) {
            return anchorPos;
        }
        return 0;
    }

    public void closeLine() {
        if (infoBox != null) {
            infoBox.selectNext();
        }
    }

    public void pageUp() {
        if (infoBox != null) {
            infoBox.pageUp();
        }
    }

    public void pageDown() {
        if (infoBox != null) {
            infoBox.pageDown();
        }
    }

    public void setSize(int width, int height) {
        if (infoBox != null) {
            infoBox.setSize(width, height);
        }
    }

    public void setBorder(int border) {
        if (infoBox != null) {
            infoBox.setBorder(border);
        }
    }

    public void resetPage() {
        if (infoBox != null) {
            infoBox.reset();
        }
    }

    private void finishPage() {
        if (infoBox != null) {
            infoBox.onPause();
        }
    }

    public void refreshPage() {
        if (infoBox != null) {
            infoBox.applyHints();
        }
    }

    public Button loadBlock(neat.crypt.dump.Handle source) {
        if (source == null) {
            return null;
        }
        RecyclableSpriteState content = (RecyclableSpriteState) source.resolve();
        if (content == null) {
            throw new RuntimeException(new StringBuffer(messageKeys[7]).append(source).toString());
        }
        Button button = Button.obtain(this);
        button.bind(content);
        content.delete();
        Object released = null;
        source.release();
        blockList.add(button);
        button.setEnabled(true);
        return button;
    }

    final void removeBlock(Button button) {
        if (!blockList.remove(button)) {
            throw new RuntimeException(new StringBuffer(messageKeys[47]).append(button).toString());
        }
    }

    private void clearBlocks() {
        blockList.clear();
    }

    /** A button going away leaves the block list, if the board still holds it (a cleared list does not). */
    final void checkBlock(Button button) {
        if (blockList.contains(button)) {
            removeBlock(button);
        }
    }

    private void updateBlocks(int mode) {
        neat.crypt.ObjectIterator iter = blockList.iterator();
        while (iter.hasNext()) {
            ((Button) iter.next()).advance(mode);
        }
        iter.delete();
    }

    private void finishBlocks() {
        neat.crypt.ObjectIterator iter = blockList.iterator();
        while (iter.hasNext()) {
            ((Button) iter.next()).refresh();
        }
        iter.delete();
    }

    private boolean touchDownBlocks(int localX, int localY) {
        boolean handled = false;
        neat.crypt.ObjectIterator iter = blockList.iterator();
        while (iter.hasNext()) {
            handled |= ((Button) iter.next()).onPress(localX, localY);
        }
        iter.delete();
        return handled;
    }

    private boolean touchUpBlocks(int localX, int localY) {
        neat.crypt.ObjectIterator iter = blockList.iterator();
        do {
            if (!iter.hasNext()) {
                iter.delete();
                return false;
            }
        } while (!((Button) iter.next()).onTap(localX, localY));
        iter.delete();
        return true;
    }

    private boolean touchMoveBlocks(int localX, int localY) {
        neat.crypt.ObjectIterator iter = blockList.iterator();
        while (iter.hasNext()) {
            ((Button) iter.next()).onPress(localX, localY);
        }
        iter.delete();
        return false;
    }

    private void endBlocks() {
        neat.crypt.ObjectIterator iter = blockList.iterator();
        while (iter.hasNext()) {
            ((Button) iter.next()).pause();
        }
        iter.delete();
    }

    private void addItemSlot(int index, int column, int row, neat.crypt.ByteSource key, int width, int height, int style) {
        if (index < 0) {
            throw new RuntimeException(new StringBuffer(messageKeys[18]).append(index).toString());
        }
        SplinePath line = SplinePath.create(this);
        line.configure(index, column, row, key, width, height, true, style);
        if (index < lineList.size() && lineList.get(index) != null) {
            throw new RuntimeException(new StringBuffer().append(messageKeys[45]).append(column).append(",").append(row).append(")")
                    .toString());
        }
        lineList.put(index, line);
    }

    private void clearLines() {
        lineList.clear();
    }

    public SplinePath getLine(int index) {
        if (index >= 0 && index < lineList.size()) {
            return (SplinePath) lineList.get(index);
        }
        return null;
    }

    public neat.crypt.ObjectIterator lineIterator() {
        return lineList.iterator();
    }

    public boolean accepts(SplinePath line, neat.geom.linear.Vector3 point) {
        return region.contains(point);
    }

    public boolean acceptsFiltered(SplinePath line, neat.geom.linear.Vector3 point, neat.geom.Fixed pose) {
        if (pose == null) {
            return region.contains(point);
        }
        return region.containsWith(point, pose);
    }

    public boolean acceptsRelative(SplinePath line, neat.geom.linear.Vector3 point, neat.geom.Fixed pose) {
        if (pose == null) {
            return region.contains(point);
        }
        return region.overlaps(point, pose);
    }

    public void onRecycle(SplinePath line) {
        lineList.removeAt(line.getIndex());
    }

    private void loadCell(neat.crypt.dump.Handle source, int index) {
        if (index < 0) {
            throw new RuntimeException(new StringBuffer(messageKeys[18]).append(index).toString());
        }
        if (source == null) {
            return;
        }
        CellSpec spec = (CellSpec) source.resolve();
        if (spec == null) {
            throw new RuntimeException(new StringBuffer(messageKeys[50]).append(source).toString());
        }
        Cell cell = Cell.obtain(this);
        cell.attach(index, getLine(index));
        cell.bind(spec);
        spec.delete();
        Object released = null;
        source.release();
        cell.setEnabled(true);
        if (index < cellList.size() && cellList.get(index) != null) {
            throw new RuntimeException(messageKeys[49]);
        }
        cellList.put(index, cell);
    }

    private void clearCells() {
        cellList.clear();
    }

    final void removeCell(Cell cell) {
        cellList.removeAt(cell.getIndex());
    }

    private void updateCells(int mode) {
        neat.crypt.ObjectIterator iter = cellList.iterator();
        while (iter.hasNext()) {
            ((Cell) iter.next()).update(mode);
        }
        iter.delete();
    }

    private void pauseCells() {
        neat.crypt.ObjectIterator iter = cellList.iterator();
        while (iter.hasNext()) {
            ((Cell) iter.next()).pause();
        }
        iter.delete();
    }

    private void resumeCells() {
        neat.crypt.ObjectIterator iter = cellList.iterator();
        while (iter.hasNext()) {
            ((Cell) iter.next()).resume();
        }
        iter.delete();
    }

    private void startCells() {
        neat.crypt.ObjectIterator iter = cellList.iterator();
        while (iter.hasNext()) {
            ((Cell) iter.next()).flush();
        }
        iter.delete();
    }

    public Cell getCell(int index) {
        if (index >= 0 && index < cellList.size()) {
            return (Cell) cellList.get(index);
        }
        return null;
    }

    public void resetCells() {
        neat.crypt.ObjectIterator iter = cellList.iterator();
        while (iter.hasNext()) {
            ((Cell) iter.next()).reset();
        }
        iter.delete();
    }

    public boolean isAnyCellBusy() {
        neat.crypt.ObjectIterator iter = cellList.iterator();
        do {
            if (!iter.hasNext()) {
                iter.delete();
                return false;
            }
        } while (!((Cell) iter.next()).isBusy());
        iter.delete();
        return true;
    }

    private void loadStage(neat.crypt.dump.Handle source) {
        clearSection();
        if (source == null) {
            return;
        }
        PooledNode spec = (PooledNode) source.resolve();
        if (spec == null) {
            throw new RuntimeException(new StringBuffer(messageKeys[28]).append(source).toString());
        }
        ResultState result = getResultState();
        if (result == null) {
            throw new RuntimeException(messageKeys[21]);
        }
        display = Stage.create(this);
        display.begin(spec);
        spec.delete();
        Object released = null;
        source.release();
        int width;
        int height;
        if (isFrozen()) {
            width = 75;
            height = 75;
        } else {
            width = result.getInt(KEY_WIDTH, 0, '1');
            // rounds up to an even value
            if (width > 0 && bonusActive) {
                width = width + 1 & ~1;
            }
            height = result.getInt(KEY_HEIGHT, 0, '1');
            int layers = result.getInt(KEY_LAYERS, 0, '1');
            if (layers > 0) {
                display.setCount(layers);
            }
        }
        if (isResized()) {
            if (width > 0) {
                width *= 2;
            }
        } else if (isMoved() && width > 0) {
            width = width * 80 / 100;
            if (width < 10) {
                width = 10;
            }
        }
        if (width > 0) {
            display.setBudget(width);
        }
        if (height > 0) {
            if (bonusActive) {
                height = height + 1 & ~1;
            }
            display.setOffset(height);
        }
        display.setFrozen(false);
        int durationValue = result.getInt(KEY_DURATION, 0, '1');
        if (durationValue <= 0) {
            throw new RuntimeException(new StringBuffer(messageKeys[27]).append(result).toString());
        }
        neat.geom.Fixed duration = neat.geom.Fixed.fromInt(durationValue);
        duration.multiplyLong(1000L);
        float durationScale = getScale(KEY_DURATION, 1.0F);
        if (durationScale != 1.0F) {
            neat.geom.Fixed factor = neat.geom.Fixed.create();
            factor.assign(durationScale);
            duration.multiply(factor);
            factor.delete();
        }
        Object releasedFactor = null;
        float delayValue = result.getFloat(KEY_DELAY, -1.0F, '1');
        if (delayValue <= 0.0F) {
            delayValue = -1.0F;
        }
        neat.geom.Fixed delay = neat.geom.Fixed.fromFloat(delayValue);
        if (isResized()) {
            duration.scaleBy(neat.geom.Fixed.of(0, 6));
            if (delay.greaterThan(0L)) {
                delay.scaleBy(neat.geom.Fixed.of(0, 5));
            }
        } else if (isMoved()) {
            delay.assignLong(3L);
        }
        int minCount = result.getInt(KEY_MIN_COUNT, -1, '1');
        int maxCount = result.getInt(KEY_MAX_COUNT, -1, '1');
        display.applyInput(duration, minCount, maxCount, delay);
        duration.delete();
        delay.delete();
        int limit = result.getInt(KEY_LIMIT, 0, '1');
        if (limit < 0) {
            throw new RuntimeException(new StringBuffer(messageKeys[26]).append(result).toString());
        }
        display.setLevel(limit);
        float interval = result.getFloat(KEY_INTERVAL, -1.0F, '1');
        if (interval <= 0.0F) {
            throw new RuntimeException(new StringBuffer(messageKeys[25]).append(result).toString());
        }
        float speed = result.getFloat(KEY_SPEED, -1.0F, '*');
        if (speed < 0.0F) {
            throw new RuntimeException(new StringBuffer(messageKeys[22]).append(result).toString());
        }
        float acceleration = result.getFloat(KEY_ACCELERATION, -1.0F, '1');
        if (acceleration < 0.0F) {
            throw new RuntimeException(new StringBuffer(messageKeys[24]).append(result).toString());
        }
        float deceleration = result.getFloat(KEY_DECELERATION, -1.0F, '1');
        if (deceleration < 0.0F) {
            throw new RuntimeException(new StringBuffer(messageKeys[20]).append(result).toString());
        }
        float maxSpeed = result.getFloat(KEY_MAX_SPEED, -1.0F, '1');
        if (maxSpeed < 0.0F) {
            throw new RuntimeException(new StringBuffer(messageKeys[23]).append(result).toString());
        }
        float count = result.getFloat(KEY_COUNT, -1.0F, '1');
        if (count < 0.0F) {
            throw new RuntimeException(new StringBuffer(messageKeys[30]).append(result).toString());
        }
        float spread = result.getFloat(KEY_SPREAD, -1.0F, '*');
        if (spread < 0.0F) {
            throw new RuntimeException(new StringBuffer(messageKeys[29]).append(result).toString());
        }
        float offset = result.getInt(KEY_OFFSET, -1, '1');
        float base = 0.0F;
        float bias = getScale(KEY_BIAS, 0.0F);
        int intervalSteps = neat.crypt.Numbers.toInt(interval);
        neat.geom.Fixed speedValue = neat.geom.Fixed.fromFloat(speed);
        neat.geom.Fixed accelerationValue = neat.geom.Fixed.fromFloat(acceleration);
        neat.geom.Fixed decelerationValue = neat.geom.Fixed.fromFloat(deceleration);
        neat.geom.Fixed maxSpeedValue = neat.geom.Fixed.fromFloat(maxSpeed);
        int countSteps = neat.crypt.Numbers.toInt(count);
        neat.geom.Fixed spreadValue = neat.geom.Fixed.fromFloat(spread);
        int offsetSteps = neat.crypt.Numbers.toInt(offset);
        neat.geom.Fixed biasValue = neat.geom.Fixed.fromFloat(bias);
        float speedScale = getScale(KEY_SPEED, 1.0F);
        if (speedScale != 1.0F) {
            neat.geom.Fixed speedFactor = neat.geom.Fixed.create();
            speedFactor.assign(speedScale);
            speedValue.multiply(speedFactor);
            speedFactor.delete();
        }
        if (isResized()) {
            if (speedValue.greaterThan(0L)) {
                speedValue.scaleBy(neat.geom.Fixed.of(1, 5));
            }
        } else if (isMoved() && speedValue.greaterThan(0L)) {
            speedValue.scaleBy(neat.geom.Fixed.of(0, 5));
        }
        display.setParameters(intervalSteps, speedValue, accelerationValue, decelerationValue, maxSpeedValue, countSteps,
                spreadValue, offsetSteps, biasValue);
        speedValue.delete();
        accelerationValue.delete();
        decelerationValue.delete();
        maxSpeedValue.delete();
        spreadValue.delete();
        biasValue.delete();
        float bonusAmount = result.getFloat(KEY_BONUS_AMOUNT, -1.0F, '*');
        if (bonusAmount < 0.0F) {
            bonusAmount = 0.0F;
        }
        neat.geom.Fixed bonusValue = neat.geom.Fixed.fromFloat(bonusAmount);
        neat.crypt.ByteSource bonusKey = result.getKey(KEY_BONUS_ID);
        float bonusRate = result.getFloat(KEY_BONUS_RATE, -1.0F, '1');
        if (bonusRate < 0.0F) {
            bonusRate = 0.0F;
        }
        neat.geom.Fixed bonusRateValue = neat.geom.Fixed.fromFloat(bonusRate);
        if (isResized() && bonusAmount > 0.0F) {
            bonusValue.assign(bonusAmount * 2.0F);
        }
        display.applyTarget(bonusValue, bonusKey, bonusRateValue);
        bonusValue.delete();
        bonusRateValue.delete();
    }

    private void clearSection() {
        if (display != null) {
            display.delete();
            display = null;
        }
    }

    private void updateStage(int mode) {
        if (display == null) {
            return;
        }
        display.update(mode);
    }

    private void endSection() {
        if (display == null) {
            return;
        }
        display.flushPending();
    }

    public Stage getSection() {
        return display;
    }

    private void pauseStage() {
        if (display == null) {
            return;
        }
        display.stop();
    }

    private void resumeStage() {
        if (display == null) {
            return;
        }
        display.start();
    }

    public void detachFrame(EffectRegistry frame) {
        if (display == null) {
            return;
        }
        display.remove(frame);
    }

    public void restartStage() {
        if (display == null) {
            return;
        }
        display.resetState();
    }

    public void applyStageState() {
        syncState();
    }

    private boolean stageTouchDown(int localX, int localY) {
        if (display == null) {
            return false;
        }
        return display.requestDeactivate(localX, localY);
    }

    private boolean stagePointer(boolean pressed, int localX, int localY) {
        if (display == null) {
            return false;
        }
        return display.setActiveWithCallback(pressed, localX, localY);
    }

    public boolean setStagePaused(boolean paused) {
        if (display == null) {
            return false;
        }
        return display.setActive(paused);
    }

    private neat.crypt.ByteSource getStageKey() {
        if (display == null) {
            return null;
        }
        return display.save();
    }

    private boolean stageAccepts(neat.crypt.ByteSource key) {
        if (display == null) {
            return true;
        }
        return display.load(key);
    }

    // returns the id of the frame bound to the line, creating it when none exists yet
    final int addFrameAt(int lineIndex) {
        if (lineIndex < 0) {
            throw new RuntimeException(new StringBuffer(messageKeys[18]).append(lineIndex).toString());
        }
        SplinePath line = getLine(lineIndex);
        if (line == null) {
            return -1;
        }
        neat.crypt.ObjectIterator iter = frameList.iterator();
        EffectRegistry frame;
        do {
            if (!iter.hasNext()) {
                iter.delete();
                FrameSpec spec = loadFrameSpec();
                if (spec == null) {
                    throw new RuntimeException(messageKeys[19]);
                }
                EffectRegistry created = EffectRegistry.obtain(this);
                int id = frameList.add(created);
                created.setId(id);
                created.attach(lineIndex, line);
                created.bind(spec);
                spec.delete();
                Object released = null;
                ResultState result = getResultState();
                if (result != null) {
                    created.setOffset(result.getInt(KEY_FRAME_OFFSET, 0, '1'));
                }
                created.setEnabled(true);
                return id;
            }
            frame = (EffectRegistry) iter.next();
        } while (frame.getLineIndex() != lineIndex);
        iter.delete();
        return frame.getId();
    }

    private void clearFrames() {
        frameList.clear();
    }

    final void removeFrame(EffectRegistry frame) {
        detachFrame(frame);
        frameList.removeAt(frame.getId());
    }

    private void updateFrames(int mode) {
        neat.crypt.ObjectIterator iter = frameList.iterator();
        while (iter.hasNext()) {
            ((EffectRegistry) iter.next()).update(mode);
        }
        iter.delete();
    }

    private void endFrames() {
        neat.crypt.ObjectIterator iter = frameList.iterator();
        while (iter.hasNext()) {
            ((EffectRegistry) iter.next()).flush();
        }
        iter.delete();
    }

    public EffectRegistry getFrame(int index) {
        if (index >= 0 && index < frameList.size()) {
            return (EffectRegistry) frameList.get(index);
        }
        return null;
    }

    public EffectRegistry getDefaultFrame() {
        return findFrontLayer(-1);
    }
  /**
   * The constant HEADER_KEY.
   */
  public static final ByteSource HEADER_KEY;
  /**
   * The constant DELAY_KEY.
   */
  public static final ByteSource DELAY_KEY;
  /**
   * The constant MASK_SMALL.
   */
  private static final int MASK_SMALL = 5;
  /**
   * The constant MASK_WIDE.
   */
  private static final int MASK_WIDE = 10;
  /**
   * The constant ATTRIBUTE_KEY.
   */
  private static final ByteSource ATTRIBUTE_KEY;
  /**
   * The constant PROPERTY_KEY.
   */
  private static final ByteSource PROPERTY_KEY;
  /**
   * The constant PARAMETER_KEY.
   */
  private static final ByteSource PARAMETER_KEY;
  /**
   * The constant FIELD_KEY.
   */
  private static final ByteSource FIELD_KEY;
  /**
   * The constant RECORD_KEY.
   */
  private static final ByteSource RECORD_KEY;
  /**
   * The constant OPTION_KEY.
   */
  private static final ByteSource OPTION_KEY;
  /**
   * The state.
   */
  private int state;
  /**
   * The handle.
   */
  public Handle handle = null;
  /**
   * The offset.
   */
  private int offset;
  /**
   * The limit.
   */
  private int limit;
  /**
   * The position.
   */
  private int position;
  /**
   * The length.
   */
  private int length;
  /**
   * Whether idle handling is suspended.
   */
  private boolean idleSuspended;
  /**
   * Whether the idle suspension is locked.
   */
  private boolean idleSuspendLocked;
  /**
   * The constant cachedClass.
   */
  private static Class cachedClass;

  /**
   * Find front layer effect registry.
   *
   * @param cellIndex the cell index, or a negative value for any
   * @return the effect registry
   */
  public EffectRegistry findFrontLayer(int cellIndex) {
    EffectRegistry front = null;
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      if (layer.getCellIndex() != cellIndex && cellIndex >= 0) {
        continue;
      }
      boolean update = false;
      if (front == null) {
        update = true;
      } else {
        PooledElement element = layer.getElement();
        if (element != null) {
          PooledElement frontElement = front.getElement();
          if (frontElement == null) {
            update = true;
          } else {
            Fixed d = Fixed.copyOf(element.getTime());
            update = d.precedes(frontElement.getTime());
            d.delete();
          }
        }
      }
      if (update) {
        front = layer;
      }
    }
    it.delete();
    return front;
  }

  /**
   * Gets selection mask.
   *
   * @return the selection mask
   */
  public IntList getSelectionMask() {
    IntList result = IntList.create();
    Stage section = getSection();
    if (section == null) {
      return result;
    }
    int count = section.getTotalCount();
    result.setSize(count);
    for (int i = 0; i < count; i++) {
      result.set(i, 0);
    }
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      layer.fillMask(result);
    }
    it.delete();
    return result;
  }

  /**
   * Find item item.
   *
   * @param cursor the cursor
   * @return the item
   */
  public Counter findItem(Cursor cursor) {
    return findItemMatching(cursor, false, true);
  }

  /**
   * Find item item.
   *
   * @param cursor     the cursor
   * @param anyIndex   whether any index of the kind matches
   * @param frontFirst whether to search from the front
   * @return the item
   */
  public Counter findItemMatching(Cursor cursor, boolean anyIndex, boolean frontFirst) {
    ObjectList matching = ObjectList.obtain();
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      if (layer.matches(cursor, anyIndex, frontFirst)) {
        matching.add(layer);
      }
    }
    it.delete();
    Counter result = null;
    // Try the matching layers from the lowest cell level up until one yields an item.
    while (result == null) {
      EffectRegistry lowest = null;
      int lowestLevel = -1;
      ObjectIterator it2 = matching.iterator();
      while (it2.hasNext()) {
        EffectRegistry layer = (EffectRegistry) it2.next();
        Cell cell = getCell(layer.getCellIndex());
        if (cell == null) {
          continue;
        }
        int level = cell.getLevel();
        if (lowest == null || level < lowestLevel) {
          lowestLevel = level;
          lowest = layer;
        }
      }
      it2.delete();
      if (lowest == null) {
        break;
      }
      result = lowest.findItem(cursor, anyIndex, frontFirst);
      if (result == null) {
        matching.remove(lowest);
      }
    }
    matching.delete();
    matching = null;
    return result;
  }

  /**
   * Release item.
   *
   * @param hi the hi
   */
  public void releaseItem(Counter hi) {
    if (hi == null) {
      return;
    }
    hi.release();
  }

  /**
   * Stores the largest time reported by the layers in the given value.
   *
   * @param maxTime receives the largest time
   * @return the boolean
   */
  public boolean getMaxTime(Fixed maxTime) {
    if (frameList == null) {
      return false;
    }
    maxTime.set(0L);
    Fixed tc = Fixed.create();
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      if (layer.readTime(tc)) {
        if (tc.exceeds(maxTime)) {
          maxTime.assign(tc);
        }
      }
    }
    it.delete();
    tc.delete();
    return true;
  }

  /**
   * Sum heights int.
   *
   * @return the int
   */
  public int sumHeights() {
    if (frameList == null) {
      return 0;
    }
    int result = 0;
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      result += layer.getHeight();
    }
    it.delete();
    return result;
  }

  /**
   * Any finished boolean.
   *
   * @return the boolean
   */
  public boolean anyFinished() {
    if (frameList == null) {
      return false;
    }
    ObjectIterator it = frameList.iterator();
    boolean result = false;
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      if (layer.isFinished()) {
        result = true;
        break;
      }
    }
    it.delete();
    return result;
  }

  /**
   * Is free at boolean.
   *
   * @param height the height
   * @return the boolean
   */
  public boolean isFreeAt(int height) {
    if (frameList == null) {
      return true;
    }
    ObjectIterator it = frameList.iterator();
    boolean result = true;
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      if (!layer.isFreeAt(height)) {
        result = false;
        break;
      }
    }
    it.delete();
    return result;
  }

  /**
   * Commit all boolean.
   *
   * @return the boolean
   */
  public boolean commitAll() {
    if (!isIdleReady()) {
      return false;
    }
    if (frameList == null) {
      return false;
    }
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      layer.commit();
    }
    it.delete();
    return true;
  }

  /**
   * Flush layers.
   */
  private void flushLayers() {
    if (frameList == null) {
      return;
    }
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      layer.flush();
    }
    it.delete();
  }

  /**
   * Reset layers.
   */
  private void resetLayers() {
    if (frameList == null) {
      return;
    }
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      layer.reset();
    }
    it.delete();
  }

  /**
   * For each layer.
   *
   * @param flag the flag
   * @param n    the n
   */
  public void applyToLayers(boolean flag, boolean n) {
    if (frameList == null) {
      return;
    }
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      layer.apply(flag, n);
    }
    it.delete();
  }

  /**
   * Any updated boolean.
   *
   * @return the boolean
   */
  private boolean anyUpdated() {
    if (frameList == null) {
      return false;
    }
    boolean flag = false;
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      flag |= layer.update();
    }
    it.delete();
    return flag;
  }

  /**
   * Refresh layers.
   */
  private void refreshLayers() {
    if (frameList == null) {
      return;
    }
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      layer.refresh();
    }
    it.delete();
  }

  /**
   * Any changed boolean.
   *
   * @return the boolean
   */
  private boolean anyChanged() {
    if (frameList == null) {
      return false;
    }
    boolean result = false;
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      result |= layer.checkChanged();
    }
    it.delete();
    return result;
  }

  /**
   * Prepare layers.
   */
  private void prepareLayers() {
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      layer.prepare();
    }
    it.delete();
  }

  /**
   * Sets layer level.
   *
   * @param n the n
   */
  public void setLayerLevel(int n) {
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      layer.setLevel(n);
    }
    it.delete();
  }

  /**
   * Sets layer mode.
   *
   * @param n the n
   */
  public void setLayerMode(int n) {
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      layer.setMode(n);
    }
    it.delete();
  }

  /**
   * Sets layer alpha.
   *
   * @param n the n
   */
  public void setLayerAlpha(int n) {
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      layer.setAlpha(n);
    }
    it.delete();
  }

  /**
   * Any pending boolean.
   *
   * @return the boolean
   */
  public boolean hasPendingLayers() {
    boolean flag = false;
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      if (layer.isPending()) {
        flag = true;
        break;
      }
    }
    it.delete();
    return flag;
  }

  /**
   * Total of counts int.
   *
   * @return the int
   */
  public int sumLayerCounts() {
    int total = 0;
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      total += layer.getCount();
    }
    it.delete();
    return total;
  }

  /**
   * Any layer matches boolean.
   *
   * @param ch the ch
   * @return the boolean
   */
  public final boolean anyLayerMatches(int ch) {
    boolean result = false;
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      if (layer.matchesChannel(ch)) {
        result = true;
        break;
      }
    }
    it.delete();
    return result;
  }

  /**
   * Finish layers.
   */
  private void finishLayers() {
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      layer.finish();
    }
    it.delete();
  }

  /**
   * All layers ready boolean.
   *
   * @return the boolean
   */
  public boolean allLayersReady() {
    boolean result = true;
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      if (!layer.isReady()) {
        result = false;
        break;
      }
    }
    it.delete();
    return result;
  }

  /**
   * Update range.
   *
   * @param fl the fl
   * @param ft the ft
   */
  private void updateLayerRange(int fl, int ft) {
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      layer.updateRange(fl, ft);
    }
    it.delete();
  }

  /**
   * Apply track range boolean.
   *
   * @param x the x
   * @param y the y
   * @return the boolean
   */
  private boolean applyRangeAndNotify(int x, int y) {
    boolean track = false;
    ObjectIterator it = frameList.iterator();
    while (it.hasNext()) {
      EffectRegistry layer = (EffectRegistry) it.next();
      if (layer.applyRange(x, y)) {
        track = true;
        break;
      }
    }
    it.delete();
    if (track) {
      AutoPlayController autoPlay = getAutoPlay();
      if (autoPlay != null) {
        autoPlay.onRangeChanged();
      }
    }
    return track;
  }

  /**
   * Serialize layers byte source.
   *
   * @return the byte source
   */
  private ByteSource serializeLayers() {
    ReportBuilder builder = ReportBuilder.create();
    builder.appendBoolean(frameList != null);
    Stage section = getSection();
    if (frameList != null) {
      ObjectIterator it = frameList.iterator();
      while (it.hasNext()) {
        EffectRegistry layer = (EffectRegistry) it.next();
        builder.append(",");
        builder.appendInt(layer.getLineIndex());
        boolean pos = false;
        if (section != null) {
          pos = section.contains(layer);
        }
        builder.append(",");
        builder.appendBoolean(pos);
        layer.writeState(builder);
      }
      it.delete();
      builder.append(",");
      builder.appendInt(-1);
    }
    return builder.build();
  }

  /**
   * Parses layer state.
   *
   * @param ss the ss
   * @return the boolean
   */
  private boolean parseLayerState(ByteSource ss) {
    if (ss == null) {
      return true;
    }
    ObjectList pl = PacketCodec.split(ss, ',');
    if (pl == null) {
      return false;
    }
    ObjectIterator it = pl.iterator();
    boolean f = false;
    if (it.hasNext()) {
      ByteSource s = (ByteSource) it.next();
      boolean exp = frameList != null;
      if (PacketCodec.parseBoolean(s, exp) != exp) {
        f = true;
      } else {
        clearFrames();
        Stage section = getSection();
        while (it.hasNext()) {
          int layerId = PacketCodec.parseInt((ByteSource) it.next(), -1);
          if (layerId < 0) {
            break;
          }
          int i = addFrameAt(layerId);
          if (i < 0) {
            f = true;
            break;
          }
          EffectRegistry layer = getFrame(i);
          boolean pos = false;
          s = (ByteSource) it.next();
          pos = PacketCodec.parseBoolean(s, pos);
          if (pos && section != null) {
            section.add(layer);
          }
          if (!layer.readState(it)) {
            f = true;
            break;
          }
        }
      }
    }
    it.delete();
    pl.destroyAll();
    pl.delete();
    return f == false;
  }

  /**
   * Start edit.
   *
   * @param sceneRef the scene
   * @param movement the move rule
   * @param pathsRef the paths, or null
   */
  private void beginAnimation(Handle sceneRef, Movement movement, Handle pathsRef) {
    endActiveEdit();
    if (sceneRef == null) {
      return;
    }
    Scene rule = (Scene) sceneRef.load();
    if (rule == null) {
      throw new RuntimeException(messageKeys[5] + sceneRef);
    }
    ResultState st = getResultState();
    if (st == null) {
      throw new RuntimeException(messageKeys[6]);
    }
    activeEdit = Clock.create(this);
    activeEdit.loadScene(rule);
    rule.delete();
    rule = null;
    sceneRef.release();
    if (pathsRef != null) {
      Shadow ii = pathsRef.load();
      if (ii == null) {
        throw new RuntimeException(messageKeys[3] + pathsRef);
      }
      if (ii instanceof PathItem) {
        activeEdit.addPath((PathItem) ii);
      } else if (ii instanceof PooledSource) {
        ObjectIterator it = ((PooledSource) ii).iterator();
        while (it.hasNext()) {
          PathItem pi = (PathItem) it.next();
          activeEdit.addPath(pi);
        }
        it.delete();
      } else {
        throw new RuntimeException(messageKeys[4] + pathsRef);
      }
      ii.delete();
      pathsRef.release();
    }
    float ts = st.getFloat(DELAY_KEY, 0.0f, '*');
    if (ts < 0.0f) {
      ts = 0.0f;
    }
    int count = st.getInt(COUNT_KEY, -1, '+');
    ByteSource initialMode = st.getString(MODE_KEY);
    float spacing = st.getFloat(SPACING_KEY, 0.0f, '*');
    if (spacing < 0.0f) {
      spacing = 0.0f;
    }
    if (isMoved() && count > 0) {
      count = 1;
    }
    activeEdit.configure(ts, count, initialMode, spacing);
    activeEdit.clearSelection();
    ByteSource alternateMode = st.getString(SELECTION_KEY);
    activeEdit.begin(movement, alternateMode);
    Stage section = getSection();
    if (section != null) {
      section.invalidate();
    }
    activeEdit.close();
    activeEdit.setActive(true);
  }

  /**
   * Finish edit.
   */
  private void endActiveEdit() {
    if (activeEdit != null) {
      activeEdit.delete();
      activeEdit = null;
    }
  }

  /**
   * Gets current edit.
   *
   * @return the current edit
   */
  public Clock getActiveEdit() {
    return activeEdit;
  }

  /**
   * Finish an edit.
   */
  public void finishEdit() {
    if (activeEdit == null) {
      return;
    }
    Stage section = getSection();
    if (section == null) {
      return;
    }
    section.recalculate();
    section.invalidate();
    activeEdit.finish();
    idleCount = 0;
  }

  /**
   * Apply edit step.
   *
   * @param dt the dt
   */
  private void applyEditStep(int dt) {
    if (activeEdit == null) {
      return;
    }
    activeEdit.step(dt);
  }

  /**
   * Commit edit.
   */
  private void commitEdit() {
    if (activeEdit == null) {
      return;
    }
    activeEdit.commit();
  }

  /**
   * Apply edit range boolean.
   *
   * @param fl the fl
   * @param ft the ft
   * @return the boolean
   */
  private boolean applyEditRange(int fl, int ft) {
    if (activeEdit == null) {
      return false;
    }
    activeEdit.applyRange(fl, ft);
    return false;
  }

  /**
   * Test edit range boolean.
   *
   * @param fl the fl
   * @param ft the ft
   * @return the boolean
   */
  private boolean testEditRange(int fl, int ft) {
    if (activeEdit != null) {
      if (activeEdit.testRange(fl, ft)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Is edit ready boolean.
   *
   * @return the boolean
   */
  public boolean isEditReady() {
    if (activeEdit == null) {
      return false;
    }
    return activeEdit.isReady();
  }

  /**
   * Is edit locked boolean.
   *
   * @return the boolean
   */
  public boolean isEditBlocked() {
    if (activeEdit == null) {
      return false;
    }
    return !activeEdit.isReady() || activeEdit.isBlocked();
  }

  /**
   * Sets edit selection at single.
   *
   * @param selection the selection
   * @param n   the n
   * @return the boolean
   */
  public boolean setSelectionAt(ByteSource selection, int n) {
    if (activeEdit == null) {
      return false;
    }
    if (selection == null) {
      ResultState st = getResultState();
      selection = st.getString(SELECTION_KEY);
    }
    ByteSource part = null;
    int mode = 0;
    if (selection != null && n >= 0) {
      ObjectList parts = PacketCodec.split(selection, ',');
      if (parts != null) {
        if (n >= parts.size()) {
          parts.destroyAll();
          parts.delete();
          parts = null;
          return false;
        }
        part = ((ByteSource) parts.get(n)).copy();
        selection = part;
        parts.destroyAll();
        parts.delete();
        parts = null;
      }
    }
    activeEdit.clearSelection();
    activeEdit.restart(Clock.STATE_RESOLVING, null, selection);
    if (!isPrimaryActive()) {
      Stage section = getSection();
      if (section != null) {
        section.invalidate();
      }
    }
    activeEdit.finish();
    if (part != null) {
      part.delete();
    }
    return true;
  }

  /**
   * Count edit items int.
   *
   * @param flag the flag
   * @return the int
   */
  public int countEditItems(boolean flag) {
    if (activeEdit == null) {
      return 0;
    }
    return activeEdit.countItems(flag);
  }

  /**
   * Gets edit count.
   *
   * @return the int
   */
  public int getEditCount() {
    if (activeEdit == null) {
      return 0;
    }
    return activeEdit.getCount();
  }

  /**
   * Reset edit data.
   */
  public void flushEdit() {
    if (activeEdit != null) {
      activeEdit.flush();
    }
  }

  /**
   * Refresh edit data.
   */
  private void refreshEdit() {
    if (activeEdit != null) {
      activeEdit.refresh();
    }
  }

  /**
   * Gets edit results.
   *
   * @return the edit results
   */
  public ObjectList getEditResults() {
    if (activeEdit == null) {
      return ObjectList.obtain();
    }
    return activeEdit.getResults();
  }

  /**
   * Query edit results object list.
   *
   * @param graded only results graded above the least
   * @param bonus  only results of a bonus kind
   * @param fl    the fl
   * @return the object list
   */
  public ObjectList queryEditResults(boolean graded, boolean bonus, int fl) {
    if (activeEdit == null) {
      return ObjectList.obtain();
    }
    return activeEdit.queryResults(graded, bonus, fl);
  }

  /**
   * Count edit results int.
   *
   * @param graded only results graded above the least
   * @param bonus  only results of a bonus kind
   * @param fl    the fl
   * @return the int
   */
  public int countEditResults(boolean graded, boolean bonus, int fl) {
    if (activeEdit == null) {
      return 0;
    }
    return activeEdit.countResults(graded, bonus, fl);
  }

  /**
   * Gets edit snapshot.
   *
   * @param total whether to size the list by the section's total count
   * @return the snapshot
   */
  public IntList getEditSnapshot(boolean total) {
    IntList result = IntList.create();
    Stage section = getSection();
    if (section == null) {
      return result;
    }
    int count;
    if (total) {
      count = section.getTotalCount();
    } else {
      count = section.getCount();
    }
    result.setSize(count);
    for (int i = 0; i < count; i++) {
      result.set(i, 0);
    }
    if (activeEdit != null) {
      activeEdit.fillSnapshot(result);
    }
    return result;
  }

  /**
   * Gets edit hits.
   *
   * @param total whether to size the list by the section's total count
   * @return the hits
   */
  public IntList getEditHits(boolean total) {
    IntList result = IntList.create();
    Stage section = getSection();
    if (section == null) {
      return result;
    }
    int count;
    if (total) {
      count = section.getTotalCount();
    } else {
      count = section.getCount();
    }
    result.setSize(count);
    for (int i = 0; i < count; i++) {
      result.set(i, 0);
    }
    if (activeEdit != null) {
      activeEdit.fillHits(result);
    }
    return result;
  }

  /**
   * Gets filtered edit snapshot.
   *
   * @param total whether to size the list by the section's total count
   * @param flag  the flag
   * @return the snapshot
   */
  public IntList getFilteredEditSnapshot(boolean total, boolean flag) {
    IntList result = IntList.create();
    Stage section = getSection();
    if (section == null) {
      return result;
    }
    int count;
    if (total) {
      count = section.getTotalCount();
    } else {
      count = section.getCount();
    }
    result.setSize(count);
    for (int i = 0; i < count; i++) {
      result.set(i, 0);
    }
    if (activeEdit != null) {
      activeEdit.fillFilteredSnapshot(result, flag);
    }
    return result;
  }

  /**
   * Gets filtered edit hits.
   *
   * @param flag  the flag
   * @param total whether to size the list by the section's total count
   * @return the hits
   */
  public IntList getFilteredEditHits(boolean flag, boolean total) {
    IntList result = IntList.create();
    Stage section = getSection();
    if (section == null) {
      return result;
    }
    int count;
    if (total) {
      count = section.getTotalCount();
    } else {
      count = section.getCount();
    }
    result.setSize(count);
    for (int i = 0; i < count; i++) {
      result.set(i, 0);
    }
    if (activeEdit != null) {
      activeEdit.fillFilteredHits(result, flag);
    }
    return result;
  }

  /**
   * Lists edit snapshots.
   *
   * @return the object list
   */
  public ObjectList listEditSnapshots() {
    if (activeEdit == null) {
      return ObjectList.obtain();
    }
    return activeEdit.getSnapshots();
  }

  /**
   * Query edit meta data object list.
   *
   * @param fl     the fl
   * @param symbol the symbol
   * @param limit  at most this many tiles (below 1: all)
   * @param unlocked only unlocked tiles
   * @param occupied only occupied tiles
   * @param unselected only tiles not selected
   * @return the object list
   */
  public ObjectList queryEditSnapshot(int fl, char symbol, int limit, boolean unlocked, boolean occupied,
                                      boolean unselected) {
    if (activeEdit == null) {
      return ObjectList.obtain();
    }
    return activeEdit.querySnapshot(fl, symbol, limit, unlocked, occupied, unselected);
  }

  /**
   * Edit is valid boolean.
   *
   * @return the boolean
   */
  public boolean isEditValid() {
    if (activeEdit == null) {
      return false;
    }
    return activeEdit.isValid();
  }

  /**
   * Count edit entries int.
   *
   * @param flag the flag
   * @return the int
   */
  public int countEditEntries(boolean flag) {
    if (activeEdit == null) {
      return 0;
    }
    return activeEdit.countEntries(flag);
  }

  /**
   * Gets edit index.
   *
   * @return the int
   */
  public int getEditIndex() {
    if (activeEdit == null) {
      return 0;
    }
    return activeEdit.getIndex();
  }

  /**
   * Can edit boolean.
   *
   * @return the boolean
   */
  public boolean canEdit() {
    if (isPaused()) {
      return false;
    }
    if (activeEdit != null) {
      return true;
    }
    return false;
  }

  /**
   * Edit done.
   */
  public void resetEdit() {
    if (activeEdit != null) {
      activeEdit.finish();
    }
  }

  /**
   * Close edit.
   */
  private void closeEdit() {
    if (activeEdit != null) {
      activeEdit.close();
    }
  }

  /**
   * Has edit pending boolean.
   *
   * @return the boolean
   */
  public boolean hasEditPending() {
    if (isPaused()) {
      return false;
    }
    if (activeEdit != null) {
      return activeEdit.hasPending();
    }
    return false;
  }

  /**
   * Edit update.
   */
  public void onUpdate() {
    if (GameView.debug) {
      if (Logger.verbose) {
        getDirector().traceState();
      }
    }
    if (activeEdit != null) {
      activeEdit.update();
    }
  }

  /**
   * Finalize edit.
   */
  public void finalizeEdit() {
    if (activeEdit != null) {
      activeEdit.finalizeStep();
    }
  }

  /**
   * Edit is open boolean.
   *
   * @return the boolean
   */
  public boolean isEditOpen() {
    if (activeEdit == null) {
      return false;
    }
    return activeEdit.isOpen();
  }

  /**
   * Gets edit target.
   *
   * @return the edit target
   */
  public Tile getEditTarget() {
    if (activeEdit != null) {
      return activeEdit.getTarget();
    }
    return null;
  }

  /**
   * Can edit at boolean.
   *
   * @param fl the fl
   * @return the boolean
   */
  public boolean canEditAt(int fl) {
    if (activeEdit != null) {
      return activeEdit.canEditAt(fl);
    }
    return true;
  }

  /**
   * Touch.
   *
   * @param event the mouse event
   * @return the boolean
   */
  public boolean onTouch(PooledMouseEventC event) {
    if (activeEdit != null) {
      return activeEdit.onTouch(event);
    }
    return false;
  }

  /**
   * Update range.
   *
   * @param fromHeight the from height
   * @param toHeight   the to height
   */
  public void updateRange(int fromHeight, int toHeight) {
    updateLayerRange(fromHeight, toHeight);
  }

  /**
   * Passes idle time to the active edit unless idle handling is suspended and locked.
   */
  public void activateEdit() {
    if (idleSuspended) {
      if (idleSuspendLocked) {
        return;
      }
    }
    if (activeEdit != null) {
      activeEdit.onIdle();
    }
  }

  /**
   * Find edit selection byte source.
   *
   * @return the byte source
   */
  private ByteSource getEditSelection() {
    if (activeEdit == null) {
      return null;
    }
    return activeEdit.getSelection();
  }

  /**
   * Check if edit selection boolean.
   *
   * @param selection the selection
   * @return the boolean
   */
  private boolean hasEditSelection(ByteSource selection) {
    if (activeEdit == null) {
      return false;
    }
    return activeEdit.hasSelection(selection);
  }

  /**
   * Begin placement.
   *
   * @param stateRef the render state
   */
  private void beginPlacement(Handle stateRef) {
    releasePlacement();
    if (stateRef == null) {
      return;
    }
    RecyclableRenderState es = (RecyclableRenderState) stateRef.load();
    if (es == null) {
      throw new RuntimeException(messageKeys[0] + stateRef);
    }
    engine = TextLayout.obtain(this);
    engine.load(es);
    es.delete();
    es = null;
    stateRef.release();
  }

  /**
   * Release placement.
   */
  private void releasePlacement() {
    if (lastSelection != null) {
      lastSelection.delete();
      lastSelection = null;
    }
    if (engine != null) {
      engine.delete();
      engine = null;
    }
  }

  /**
   * Gets placement.
   *
   * @return the placement
   */
  public TextLayout getPlacement() {
    return engine;
  }

  /**
   * Update selection highlight.
   *
   * @param mid the mid
   */
  private void updateSelectionHighlight(ByteSource mid) {
    if (engine == null) {
      return;
    }
    LayoutSpec gg = (LayoutSpec) getSpec();
    if (gg.selectionTable == null) {
      return;
    }
    if (gg.selectionTable.size() <= 0) {
      return;
    }
    if (mid == null) {
      mid = getDirector().getSelectionKey();
    }
    ByteSource os = null;
    if (mid != null) {
      os = gg.selectionTable.find(mid);
    }
    if (os == null) {
      os = gg.selectionTable.get(0);
    }
    if (os.equals(lastSelection)) {
      return;
    }
    resetEngine();
    lastSelection = os.copy();
    engine.flush();
    engine.markAllDirty(lastSelection);
    engine.refresh();
  }
    private static final int SLOT_COUNT = 4;
    public static final int TICKS_PER_SECOND = 30;
    public static final boolean DEBUG;
    private ObjectArray handleList = null;
    private boolean trackingBest;
    private int clearCount;
    private int bestChain;
    private int bestBonusCount;
    private int bestSpecialCount;
    private int elapsedMillis;
    private int auxTime;
    private int scoreGained;
    private int auxScore;
    private int chainCount;
    private int maxChain;
    private int bonusCount;
    private int specialCount;
    private int markCount;
    private int health;
    private int startScore;
    private boolean assisted;
    private int unassistedStreak;
    private int flawlessCount;
    private boolean markMissed;
    private int clearedModes;
    private boolean specialClear;
    private FadeAnimator awardAnimator = null;
    private EnvelopeEffect envelope = null;
    private ResultState resultState = null;
    private Button button = null;

    private void resetEngine() {
        if (engine == null) return;
        if (lastSelection != null) {
            lastSelection.delete();
            lastSelection = null;
        }
        engine.flush();
        engine.refresh();
        engine.resetFrames();
    }

    private ByteSource engineState() {
        if (engine == null) return null;
        return engine.getCursorKey();
    }

    private boolean applyState(ByteSource state) {
        if (engine == null) return false;
        return engine.onKey(state);
    }

    public void onReady() {
    }

    private void flushEngine() {
        if (engine != null) {
            engine.refresh();
        }
    }

    private void attachStep(Handle handle, int index) {
        if (index < 0) {
            throw new RuntimeException(messageKeys[18] + index);
        }

        if (handle == null) {
            return;
        }

        StepState state = (StepState) handle.get();
        if (state == null) {
            throw new RuntimeException(messageKeys[35] + handle);
        }

        Encounter step = Encounter.obtain(this);
        step.setIndex(index);
        step.load(state);
        state.delete();

        handle.release();

        step.setActive(true);
        if (index < dirtyNodes.size()) {
            if (dirtyNodes.get(index) != null) {
                throw new RuntimeException(messageKeys[36]);
            }
        }
        dirtyNodes.set(index, step);
    }

    private void clearSteps() {
        dirtyNodes.clear();
    }

    final void removeStep(Encounter step) {
        dirtyNodes.remove(step.getIndex());
    }

    private void applyToSteps(int value) {
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            step.tick(value);
        }
        iter.delete();
    }

    private void resetSteps() {
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            step.reset();
        }
        iter.delete();
    }

    public Encounter getStep(int index) {
        if ((index < 0) || (index >= dirtyNodes.size())) {
            return null;
        }
        return ((Encounter) dirtyNodes.get(index));
    }

    public void finishSteps() {
        collectSteps();
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            step.finish();
        }
        iter.delete();
    }

    public void updateSteps() {
        collectSteps();
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            step.update();
        }
        iter.delete();
    }

    public void advanceSteps() {
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            step.advance();
        }
        iter.delete();
    }

    private void pauseSteps() {
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            step.setActive(false);
        }
        iter.delete();
    }

    private void resumeSteps() {
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            step.setActive(true);
        }
        iter.delete();
    }

    public void collectSteps() {
        int x = countEditItems(false);
        int y = getEditCount();
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            step.collect(x, y);
        }
        iter.delete();
    }

    private void cleanSteps() {
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            step.clean();
        }
        iter.delete();
    }

    private boolean allStepsDone() {
        boolean result = true;
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            result &= step.isComplete();
        }
        iter.delete();
        return result;
    }

    private void startSteps() {
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            step.start();
        }
        iter.delete();
    }

    private void tickSteps() {
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            step.finishFrame();
        }
        iter.delete();
    }

    private ByteSource encodeSteps() {
        ReportBuilder builder = ReportBuilder.obtain();
        builder.appendBoolean(dirtyNodes != null);
        if (dirtyNodes != null) {
            ObjectIterator iter = dirtyNodes.iterator();
            while (iter.hasNext()) {
                Encounter step = (Encounter) iter.next();
                builder.appendText(",");
                builder.appendInt(step.getIndex());
                step.saveState(builder);
            }
            iter.delete();
            builder.appendText(",");
            builder.appendInt(-1);
        }
        return builder.build();
    }

    private boolean decodeSteps(ByteSource data) {
        if (data == null) {
            return true;
        }

        ObjectList dataList = PacketCodec.split(data, ',');
        if (dataList == null) {
            return false;
        }

        boolean errorFound = false;
        ObjectIterator iter = dataList.iterator();

        if (iter.hasNext()) {
            ByteSource flagData = (ByteSource) iter.next();
            boolean flag = dirtyNodes != null;
            if (flag != PacketCodec.parseBoolean(flagData, flag)) {
                errorFound = true;
            } else {
                while (iter.hasNext()) {
                    ByteSource codeData = (ByteSource) iter.next();
                    int code = PacketCodec.parseInt(codeData, -1);
                    if (code < 0) {
                        break;
                    }
                    Encounter step = getStep(code);
                    if (step == null) {
                        errorFound = true;
                        break;
                    }
                    if (!step.loadState(iter)) {
                        errorFound = true;
                        break;
                    }
                }
            }
        }

        collectSteps();
        iter.delete();
        dataList.clear();
        dataList.delete();
        return !errorFound;
    }

    private void clearAllStats() {
        stopTracking();
        clearStats();
    }

    private void stopTracking() {
        clearStats();
        trackingBest = false;
    }

    private void clearStats() {
        clearRunStats();
        trackingBest = false;
        clearCount = 0;
        if (cursor != null) {
            cursor.delete();
            cursor = null;
        }
        bestChain = 0;
        bestBonusCount = 0;
        bestSpecialCount = 0;
        assisted = false;
        unassistedStreak = 0;
        flawlessCount = 0;
        markMissed = false;
        clearedModes = 0;
        specialClear = false;
    }

    private void clearRunStats() {
        counting = false;
        changed = false;
        if (startState != null) {
            startState.delete();
            startState = null;
        }
        startTime = 0L;
        elapsedMillis = 0;
        auxTime = 0;
        chainCount = 0;
        maxChain = 0;
        bonusCount = 0;
        specialCount = 0;
        markCount = 0;
        health = 100;
        scoreGained = 0;
        auxScore = 0;
        startScore = 0;
    }

    private void startTracking() {
        clearStats();
        trackingBest = true;
    }

    private void beginRun() {
        clearRunStats();
        startState = engineState();
        counting = true;
        changed = false;
        assisted = false;
        markMissed = false;
        startScore = getRow();
        elapsedMillis = 0;
        startTime = System.currentTimeMillis();
    }

    private void restartRun() {
        counting = true;
        changed = false;
        startScore = getRow();
        elapsedMillis = 0;
        startTime = System.currentTimeMillis();
        chainCount = 0;
        bonusCount = 0;
        specialCount = 0;
        markCount = 0;
    }

    public void markAssisted() {
        if (counting) {
            assisted = true;
        }
    }

    public void markCompleted() {
        if (counting) {
            changed = true;
        }
    }

    private void endRun() {
        if (counting) {
            counting = false;
            if (changed) {
                clearCount++;
                if (cursor != null) {
                    cursor.delete();
                    cursor = null;
                }
                cursor = engineState();
                if (isSpecialClear()) {
                    specialClear = true;
                }
                if (isModeTracked()) {
                    clearedModes |= 1 << getModeIndex();
                }
            }
            scoreGained = getRow() - startScore;
            if (startTime != 0L) {
                elapsedMillis += (int) (System.currentTimeMillis() - startTime);
                startTime = 0L;
            }
            if (changed) {
                if (!isChallengeMode()) {
                    if (assisted) {
                        unassistedStreak = 0;
                    } else {
                        unassistedStreak++;
                    }
                    if (health == 100) {
                        flawlessCount++;
                    }
                }
            } else {
                unassistedStreak = 0;
            }
        }
    }

    private void pauseTimer() {
        if (startTime != 0L) {
            elapsedMillis += (int) (System.currentTimeMillis() - startTime);
            startTime = 0L;
        }
    }

    private void resumeTimer() {
        startTime = System.currentTimeMillis();
    }

    final void onChain(int length) {
        if (counting) {
            chainCount++;
            if (length > maxChain) {
                maxChain = length;
            }
        }
        if (trackingBest && length > bestChain) {
            bestChain = length;
        }
        checkAwards();
    }

    final void onBonus() {
        if (counting) {
            bonusCount++;
        }
        if (trackingBest && bonusCount > bestBonusCount) {
            bestBonusCount = bonusCount;
        }
        checkAwards();
    }

    final void onSpecial() {
        if (counting) {
            specialCount++;
        }
        if (trackingBest && specialCount > bestSpecialCount) {
            bestSpecialCount = specialCount;
        }
        checkAwards();
    }

    final void onMark() {
        if (counting) {
            markCount++;
        }
    }

    final void onMarkMissed() {
        if (counting) {
            markMissed = true;
        }
    }

    public void damage(int amount) {
        if (counting) {
            health -= amount;
            if (health < 0) {
                health = 0;
            }
        }
    }

    // Takes the given percentage of the remaining health.
    public void damagePercent(int percent) {
        if (counting) {
            damage(percent * health / 100);
        }
    }

    public void refreshStats() {}

    public int getElapsedMillis() {
        return elapsedMillis;
    }

    public int getAuxTime() {
        return auxTime;
    }

    public int getScoreGained() {
        return scoreGained;
    }

    public int getAuxScore() {
        return auxScore;
    }

    public int getStartScore() {
        return startScore;
    }

    public int getChainCount() {
        return chainCount;
    }

    public int getMarkCount() {
        return markCount;
    }

    public int getHealth() {
        return health;
    }

    private ByteSource encodeStats() {
        ReportBuilder builder = ReportBuilder.obtain();
        builder.appendBoolean(trackingBest);
        builder.appendText(",");
        builder.appendInt(clearCount);
        builder.appendText(",");
        builder.appendBytes(cursor);
        builder.appendText(",");
        builder.appendInt(bestChain);
        builder.appendText(",");
        builder.appendInt(bestBonusCount);
        builder.appendText(",");
        builder.appendInt(bestSpecialCount);
        builder.appendText(",");
        builder.appendBoolean(counting);
        builder.appendText(",");
        builder.appendBytes(startState);
        builder.appendText(",");
        // A running timer is stored as the time elapsed so far.
        if (startTime == 0L) {
            builder.appendLong(startTime);
        } else {
            builder.appendInt((int) (System.currentTimeMillis() - startTime));
        }
        builder.appendText(",");
        builder.appendInt(elapsedMillis);
        builder.appendText(",");
        builder.appendInt(auxTime);
        builder.appendText(",");
        builder.appendInt(scoreGained);
        builder.appendText(",");
        builder.appendInt(auxScore);
        builder.appendText(",");
        builder.appendInt(chainCount);
        builder.appendText(",");
        builder.appendInt(maxChain);
        builder.appendText(",");
        builder.appendInt(bonusCount);
        builder.appendText(",");
        builder.appendInt(specialCount);
        builder.appendText(",");
        builder.appendInt(markCount);
        builder.appendText(",");
        builder.appendInt(health);
        builder.appendText(",");
        builder.appendInt(startScore);
        builder.appendText(",");
        builder.appendBoolean(assisted);
        builder.appendText(",");
        builder.appendInt(unassistedStreak);
        builder.appendText(",");
        builder.appendInt(flawlessCount);
        builder.appendText(",");
        builder.appendBoolean(markMissed);
        builder.appendText(",");
        builder.appendInt(clearedModes);
        builder.appendText(",");
        builder.appendBoolean(specialClear);
        builder.appendText(",");
        return builder.build();
    }

    private boolean decodeStats(ByteSource data) {
        if (data == null) {
            return true;
        }

        ObjectList dataList = PacketCodec.split(data, ',');
        if (dataList == null) {
            return false;
        }

        ObjectIterator iter = dataList.iterator();
        // Reads as many values as are present; missing trailing values keep their current state.
        read: {
            if (!iter.hasNext()) break read;
            trackingBest = PacketCodec.parseBoolean((ByteSource) iter.next(), false);
            if (!iter.hasNext()) break read;
            clearCount = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            ByteSource cursorData = (ByteSource) iter.next();
            if (cursor != null) {
                cursor.delete();
            }
            cursor = cursorData.copy();
            if (!iter.hasNext()) break read;
            bestChain = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            bestBonusCount = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            bestSpecialCount = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            counting = PacketCodec.parseBoolean((ByteSource) iter.next(), false);
            if (!iter.hasNext()) break read;
            ByteSource startData = (ByteSource) iter.next();
            if (startState != null) {
                startState.delete();
            }
            startState = startData.copy();
            if (!iter.hasNext()) break read;
            int elapsed = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (elapsed == 0) {
                startTime = 0L;
            } else {
                startTime = System.currentTimeMillis() - elapsed;
            }
            if (!iter.hasNext()) break read;
            elapsedMillis = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            auxTime = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            scoreGained = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            auxScore = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            chainCount = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            maxChain = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            bonusCount = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            specialCount = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            markCount = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            health = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            startScore = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            assisted = PacketCodec.parseBoolean((ByteSource) iter.next(), false);
            if (!iter.hasNext()) break read;
            unassistedStreak = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            flawlessCount = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            markMissed = PacketCodec.parseBoolean((ByteSource) iter.next(), false);
            if (!iter.hasNext()) break read;
            clearedModes = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            specialClear = PacketCodec.parseBoolean((ByteSource) iter.next(), false);
        }
        iter.delete();
        dataList.clear();
        dataList.delete();
        return true;
    }

    private void loadAwards(BoardData data) {
        releaseAwards();
        if (data.awardHandle == null) {
            return;
        }
        Shadow stored = data.awardHandle.get();
        if (!(stored instanceof FadeData)) {
            throw new RuntimeException(messageKeys[2] + data.awardHandle);
        }
        FadeData awardData = (FadeData) stored;
        awardAnimator = FadeAnimator.obtain(this);
        awardAnimator.load(awardData);
        awardData.delete();
        data.awardHandle.release();
    }

    private void releaseAwards() {
        if (awardAnimator != null) {
            awardAnimator.delete();
            awardAnimator = null;
        }
    }

    public FadeAnimator getAwards() {
        return awardAnimator;
    }

    // Checks the award bits that can be earned while a run is in progress.
    private void checkAwards() {
        if (!awardsEnabled()) {
            return;
        }
        if (isChallengeMode()) {
            return;
        }
        Profile profile = getProfile();
        int flags = profile.getAwardFlags();
        int oldFlags = flags;
        if (!isChallengeMode()) {
            if ((flags & 4) == 0 && bonusCount >= 2) {
                flags |= 4;
            }
            if ((flags & 0x10) == 0 && maxChain >= 5) {
                flags |= 0x10;
            }
            if ((flags & 0x80) == 0 && maxChain >= 10) {
                flags |= 0x80;
            }
        }
        if ((flags & 0x200) == 0 && getRow() >= 100000) {
            flags |= 0x200;
        }
        if (flags != oldFlags) {
            profile.setAwardFlags(flags);
        }
        if (awardAnimator != null) {
            awardAnimator.announce(flags & ~oldFlags);
        }
    }

    // Checks the award bits that are granted when a run ends.
    private void checkRunAwards() {
        if (!awardsEnabled()) {
            return;
        }
        Profile profile = getProfile();
        int flags = profile.getAwardFlags();
        int oldFlags = flags;
        if (changed) {
            if (isChallengeMode()) {
                if ((flags & 0x100) == 0) {
                    int modes = profile.getClearedModes();
                    int allModes = modes | clearedModes;
                    if (allModes != modes) {
                        profile.setClearedModes(allModes);
                    }
                    int modeCount = 0;
                    for (int bits = allModes; bits > 0; bits >>= 1) {
                        if ((bits & 1) != 0) {
                            modeCount++;
                        }
                    }
                    if (modeCount >= getRequiredModeCount()) {
                        flags |= 0x100;
                    }
                }
            } else {
                if ((flags & 2) == 0 && specialClear) {
                    flags |= 2;
                }
                if ((flags & 1) == 0 && unassistedStreak >= 5) {
                    flags |= 1;
                }
                if ((flags & 8) == 0 && flawlessCount >= 3) {
                    flags |= 8;
                }
                if ((flags & 0x20) == 0 && markCount > 0 && !markMissed) {
                    flags |= 0x20;
                }
                if ((flags & 0x40) == 0 && elapsedMillis <= 60000) {
                    flags |= 0x40;
                }
            }
        }
        if ((flags & 0x200) == 0 && getRow() >= 100000) {
            flags |= 0x200;
        }
        if (flags != oldFlags) {
            profile.setAwardFlags(flags);
        }
        if (awardAnimator != null) {
            awardAnimator.announce(flags & ~oldFlags);
        }
    }

    public void showAwards() {
        if (awardAnimator != null) {
            awardAnimator.show();
        }
    }

    public void hideAwards() {
        if (awardAnimator != null) {
            awardAnimator.hide();
        }
    }

    public boolean isAwardShown() {
        if (awardAnimator != null) {
            return awardAnimator.isShown();
        }
        return false;
    }

    public boolean allAwardsUnlocked() {
        return (getProfile().getAwardFlags() & 0x3ff) == 1023;
    }

    public boolean allAwardsSeen() {
        return (getProfile().getSeenAwardFlags() & 0x3ff) == 1023;
    }

    private void updateAwards() {
        if (awardAnimator != null) {
            awardAnimator.update();
        }
    }

    private void tickAwards(int ticks) {
        if (awardAnimator != null) {
            awardAnimator.tick(ticks);
        }
    }

    public void unlockAllAwards() {
        getProfile().setAwardFlags(1023);
    }

    public Context context() {
        return getScene();
    }

    public void release(FadeAnimator closed) {
        if (awardAnimator == closed) {
            awardAnimator = null;
        }
    }

    private void loadAutoPlay(BoardData data) {
        releaseAutoPlay();
        if (data.autoPlayHandle == null) {
            return;
        }
        Shadow stored = data.autoPlayHandle.get();
        if (!(stored instanceof PanelState)) {
            throw new RuntimeException(messageKeys[11] + data.autoPlayHandle);
        }
        PanelState autoPlayData = (PanelState) stored;
        acceptor = AutoPlayController.obtain(this);
        acceptor.load(autoPlayData);
        autoPlayData.delete();
    }

    private void releaseAutoPlay() {
        if (acceptor != null) {
            acceptor.delete();
            acceptor = null;
        }
    }

    public AutoPlayController getAutoPlay() {
        return acceptor;
    }

    private void tickAutoPlay(int ticks) {
        if (acceptor != null) {
            acceptor.tick(ticks);
        }
    }

    private void stopAutoPlay() {
        if (acceptor != null) {
            acceptor.stop();
            acceptor.cancelPending();
        }
    }

    private void updateAutoPlay() {
        if (acceptor != null) {
            acceptor.update();
        }
    }

    public void startAutoPlay() {
        if (acceptor != null) {
            acceptor.start();
        }
    }

    public boolean isAutoPlaying() {
        if (acceptor == null) {
            return false;
        }
        return acceptor.isPlaying();
    }

    public boolean autoPlayHandles(ByteSource key) {
        if (acceptor == null) {
            return false;
        }
        return acceptor.handles(key);
    }

    public boolean isAutoPlayBusy() {
        if (acceptor == null) {
            return false;
        }
        return acceptor.isBusy();
    }

    public boolean autoPlayAllows(Tile action, boolean flag) {
        if (acceptor == null) {
            return true;
        }
        return acceptor.allows(action, flag);
    }

    public static final boolean TRACE_ENABLED = false;
    public static final boolean STRICT_MODE = false;

    private boolean baselineEnabled;
    private ObjectMap nodes = null;
    private boolean selected;
    private int selectedIndex;
    private int hitMode;
    private boolean looped;
    private int retryCount;
    private int threshold;
    private boolean resultAttached;
    private boolean reversed;
    private boolean repeating;
    private boolean frozen;
    private StyleRef style = null;
    private Fixed decreaseFactor = null;
    private Fixed settleFactor = null;
    private Fixed increaseFactor = null;
    private int eventCount;
    private int lowGradeCount;
    private int midGradeCount;
    private Fixed upperLimit = null;
    private Fixed lowerLimit = null;
    private int rampStart;
    private int lowGradeAllowance;
    private int lowGradeAllowanceStep;
    private int midGradeAllowance;
    private int midGradeAllowanceStep;
    private Fixed upperRampTarget = null;
    private int upperRampLength;
    private Fixed lowerRampTarget = null;
    private int lowerRampLength;
    private boolean skeletalState;
    private Drawer selectionDrawer = null;
    private int lastFrame;

    public boolean accepts(Counter action) {
        if (acceptor == null) {
            return true;
        }
        return acceptor.accepts(action);
    }

    // ── Texture ──────────────────────────────────────────────────────

    private void bindTexture(LayoutSpec spec) {
        releaseTexture();
        if (spec.textureRef == null) return;
        Shadow res = spec.textureRef.resolve();
        if (!(res instanceof Vehicle)) {
            throw new RuntimeException(messageKeys[48] + spec.textureRef);
        }
        Vehicle pack = (Vehicle) res;
        animator = Animator.obtain(this);
        animator.load(pack);
        pack.delete();
        spec.textureRef.release();
    }

    private void releaseTexture() {
        if (animator != null) {
            animator.delete();
            animator = null;
        }
    }

    public Animator getTexture() { return animator; }

    public void addSplineSegment(int index, ByteSource base, ByteSource sheet,
        Vector3 value, int flags) {
        if (animator != null) {
            animator.apply(index, base, sheet, value, flags);
        }
    }

    private void setTextureLayer(int value) {
        if (animator != null) animator.setLayer(value);
    }

    private void flushTexture() {
        if (animator != null) animator.flush();
    }

    // ── Nodes ────────────────────────────────────────────────────────

    private void registerNode(ByteSource key, int role, int slot, ByteSource link) {
        if (key == null) throw new RuntimeException(messageKeys[37] + key);
        TileGrid node = TileGrid.obtain();
        nodes.put(key.duplicate(), node);
        node.setup(key, role, slot, link);
    }

    private void clearNodes() { nodes.clear(); }

    public TileGrid getNode(ByteSource key) {
        return (TileGrid) nodes.get(key);
    }

    // ── Widgets ──────────────────────────────────────────────────────

    public BaseEffect createWidget(Handle ref, Vector3 value) {
        if (ref == null || value == null) return null;
        Shadow res = ref.resolve();
        if (!(res instanceof PooledCommand)) {
            throw new RuntimeException(messageKeys[46] + ref);
        }
        PooledCommand def = (PooledCommand) res;
        BaseEffect w = def.fail(this);
        cachedPath.add(w);
        w.initialize(def);
        def.delete();
        ref.release();
        w.updateMatrix(value);
        return w;
    }

    private void releaseWidgets() {
        ObjectList old = cachedPath;
        cachedPath = ObjectList.obtain();
        ObjectIterator iter = old.iterator();
        while (iter.hasNext()) {
            ((BaseEffect) iter.next()).updateFrame();
        }
        iter.delete();
        old.delete();
    }

    /** Called by a widget when it deregisters itself. */
    final void removeWidget(BaseEffect w) {
        cachedPath.remove(w);
    }

    private void updateWidgets(int index) {
        ObjectIterator iter = cachedPath.iterator();
        while (iter.hasNext()) {
            BaseEffect w = (BaseEffect) iter.next();
            w.onStep(index);
            if (w.isDeleted()) w.updateFrame();
        }
        iter.delete();
    }

    // ── Overlay envelope ─────────────────────────────────────────────

    private void prepareOverlay(ControlAction spec) {
        releaseOverlay();
        if (spec.target == null) return;
        envelope = EnvelopeEffect.obtain(this);
        envelope.configure(spec);
        if (!envelope.isStarted()) {
            envelope.delete();
            envelope = null;
        }
    }

    private void releaseOverlay() {
        if (envelope != null) {
            envelope.delete();
            envelope = null;
        }
    }

    public EnvelopeEffect getOverlay() { return envelope; }

    private void beginOverlay() {
        if (envelope != null) envelope.trigger();
    }

    private void endOverlay() {
        if (envelope != null) envelope.release();
    }

    private void setOverlayIndex(int value) {
        if (envelope != null) envelope.tick(value);
    }

    // ── Records and result states ────────────────────────────────────

    private void loadStates() {
        releaseStates();
        LayoutSpec spec = (LayoutSpec) getSpec();
        if (spec.records == null) return;

        recordTexts = ObjectArray.create();
        int count = spec.records.size();
        for (int index = 0; index < count; index++) {
            RecordSpec rec = (RecordSpec) spec.records.at(index);
            if (rec.textRef != null) {
                Shadow res = rec.textRef.resolve();
                if (res != null) {
                    if (!(res instanceof RecyclableTextState)) {
                        throw new RuntimeException(messageKeys[44] + rec.textRef);
                    }
                    recordTexts.put(index, res);
                }
            }
        }

        hitMode = -1;
        looped = false;
        retryCount = 3;
        threshold = -1;
        reversed = false;
        clipped = true;
        repeating = true;
        frozen = false;
        resultAttached = false;
        resultState = ResultState.obtain(this);
        bounds = Fixed.of(1);
        if (spec.startBounds != null) decreaseFactor = spec.startBounds.copy();
        if (spec.endBounds != null) settleFactor = spec.endBounds.copy();
        if (spec.midBounds != null) increaseFactor = spec.midBounds.copy();
        eventCount = 0;
        lowGradeCount = 0;
        midGradeCount = 0;
        if (spec.hitBounds != null) upperLimit = spec.hitBounds.copy();
        if (spec.pivotBounds != null) lowerLimit = spec.pivotBounds.copy();
        rampStart = spec.rampStart;
        lowGradeAllowance = spec.allowance;
        lowGradeAllowanceStep = spec.stepSpan;
        midGradeAllowance = spec.ticks;
        midGradeAllowanceStep = spec.ticksAlt;
        if (spec.fontBounds != null) upperRampTarget = spec.fontBounds.copy();
        upperRampLength = spec.limit;
        if (spec.extraBounds != null) {
            lowerRampTarget = spec.extraBounds.copy();
        }
        lowerRampLength = spec.maxLevel;
        keyRegistry = ObjectMap.create();
        skeletalState = false;
        selected = false;
        selectedIndex = -1;
        statesLoaded = true;
    }

    private void releaseStates() {
        if (!statesLoaded) return;
        clearSelection();
        statesLoaded = false;
        if (recordTexts != null) {
            recordTexts.clear();
            recordTexts.delete();
            recordTexts = null;
        }
        resultAttached = false;
        if (resultState != null) {
            resultState.delete();
            resultState = null;
        }
        selected = false;
        selectedIndex = -1;
        if (bounds != null) {
            bounds.delete();
            bounds = null;
        }
        if (decreaseFactor != null) {
            decreaseFactor.delete();
            decreaseFactor = null;
        }
        if (settleFactor != null) {
            settleFactor.delete();
            settleFactor = null;
        }
        if (increaseFactor != null) {
            increaseFactor.delete();
            increaseFactor = null;
        }
        if (upperLimit != null) {
            upperLimit.delete();
            upperLimit = null;
        }
        if (lowerLimit != null) {
            lowerLimit.delete();
            lowerLimit = null;
        }
        if (upperRampTarget != null) {
            upperRampTarget.delete();
            upperRampTarget = null;
        }
        if (lowerRampTarget != null) {
            lowerRampTarget.delete();
            lowerRampTarget = null;
        }
        if (keyRegistry != null) {
            keyRegistry.clear();
            keyRegistry.delete();
            keyRegistry = null;
        }
    }

    /** Returns whether a text state exists for the record matching the key pair. */
    public boolean hasEntry(ByteSource keyA, ByteSource keyB) { return findEntry(keyA, keyB) != null; }

    /** Returns the text state of the record matching the key pair, or null. */
    public RecyclableTextState findEntry(ByteSource keyA, ByteSource keyB) {
        if (!statesLoaded) return null;
        if (recordTexts == null) return null;
        int index = findEntryIndex(keyA, keyB);
        if (index >= 0 && index < recordTexts.size()) {
            return (RecyclableTextState) recordTexts.get(index);
        }
        return null;
    }

    /**
     * Resolves the record index for the key pair: a record matching both
     * keys wins over one where only one side has a secondary key.
     */
    private int findEntryIndex(ByteSource keyA, ByteSource keyB) {
        if (!statesLoaded) return -1;
        LayoutSpec board = (LayoutSpec) getSpec();
        if (board.records == null) return -1;
        int exact = -1;
        int partial = -1;
        int count = board.records.size();
        for (int index = 0; index < count; index++) {
            RecordSpec rec = (RecordSpec) board.records.at(index);
            if (rec.keyA.equals(keyA)) {
                if (keyB == null) {
                    if (rec.keyB == null) exact = index;
                    else partial = index;
                } else {
                    if (rec.keyB == null) partial = index;
                    else if (rec.keyB.equals(keyB)) exact = index;
                }
            }
        }
        if (exact >= 0) return exact;
        if (partial >= 0) return partial;
        return -1;
    }

    private RecordSpec findRecord(ByteSource keyA, ByteSource keyB) {
        LayoutSpec board = (LayoutSpec) getSpec();
        if (board.records == null) return null;
        int index = findEntryIndex(keyA, keyB);
        if (index < 0) return null;
        return (RecordSpec) board.records.at(index);
    }

    // ── Selection ────────────────────────────────────────────────────

    public boolean selectEntry(ByteSource keyA, ByteSource keyB) {
        clearSelection();
        LayoutSpec board = (LayoutSpec) getSpec();
        if (board.records == null) return false;

        selectedIndex = findEntryIndex(keyA, keyB);
        if (selectedIndex < 0) return false;

        RecordSpec rec = (RecordSpec) board.records.at(selectedIndex);

        selected = true;
        if (keyA != null) lastMove = keyA.duplicate();
        if (keyB != null) nextMove = keyB.duplicate();

        hitMode = rec.stepCount;
        looped = rec.looped;
        retryCount = rec.retryCount;
        if (retryCount < 0) {
            retryCount = looped ? 4 : 3;
        }
        threshold = rec.threshold;

        reversed = rec.reversedFlag;
        clipped = rec.clippedFlag;
        repeating = rec.repeatingFlag;
        frozen = rec.frozenFlag;

        RecyclableTextState st = findEntry(keyA, keyB);
        if (st != null) {
            resultAttached = true;
            resultState.attach(st);
        }

        if (rec.styleRef != null) {
            style = (StyleRef) rec.styleRef.resolve();
            if (style == null) {
                throw new RuntimeException(messageKeys[53] + rec.styleRef);
            }
        }

        keyRegistry.clear();
        skeletalState = false;

        // Selection drawer.
        if (rec.drawRef != null) {
            Shadow res = rec.drawRef.resolve();
            if (!(res instanceof Drawer)) {
                throw new RuntimeException(messageKeys[52] + rec.drawRef);
            }
            selectionDrawer = (Drawer) res;
            return true;
        }
        throw new RuntimeException(messageKeys[51] + rec);
    }

    public void clearSelection() {
        if (!selected) return;
        releaseOverride();
        selected = false;
        selectedIndex = -1;
        if (lastMove != null) { lastMove.delete(); lastMove = null; }
        if (nextMove != null) { nextMove.delete(); nextMove = null; }
        resultAttached = false;
        if (resultState != null) resultState.release();
        if (style != null) {
            style.delete();
            style = null;
        }
        if (selectionDrawer != null) {
            selectionDrawer.delete();
            selectionDrawer = null;
        }
    }

    // ── Customization ────────────────────────────────────────────────

    private void setOverrideTarget(Handle ref) {
        releaseOverride();
        if (ref == null) return;
        Shadow res = ref.resolve();
        if (!(res instanceof Drawer)) {
            throw new RuntimeException(messageKeys[52] + ref);
        }
        drawer = (Drawer) res;
    }

    private void releaseOverride() {
        if (drawer != null) {
            drawer.delete();
            drawer = null;
        }
    }

    // ── Query / lifecycle ────────────────────────────────────────────

    public boolean hasSelection() { return statesLoaded && selected; }
    public boolean hasResultState() { return statesLoaded && resultAttached; }

    public ResultState getResultState() {
        if (!hasResultState()) return null;
        return resultState;
    }

    public ByteSource getPrimaryKey() {
        if (!hasSelection()) return null;
        return lastMove;
    }

    /**
     * Returns the supplied key if non-null, otherwise the selected primary key.
     */
    public ByteSource resolveKey(ByteSource fallback) {
        if (fallback != null) return fallback;
        return getPrimaryKey();
    }

    public ByteSource getSecondaryKey() {
        if (!hasSelection()) return null;
        return nextMove;
    }

    public int getHitMode() {
        if (!hasSelection()) return -1;
        return hitMode;
    }

    public StyleRef getStyle() {
        if (!hasSelection()) return null;
        return style;
    }

    public int getResultIndex() {
        ResultState st = getResultState();
        if (st == null) return -1;
        return st.getIndex();
    }

    public int getResultWidth() {
        ResultState st = getResultState();
        if (st == null) return -1;
        return st.getWidth();
    }

    public int getResultHeight() {
        ResultState st = getResultState();
        if (st == null) return -1;
        return st.getHeight();
    }

    public boolean isResultActive() {
        ResultState st = getResultState();
        if (st == null) return false;
        return st.isActive();
    }

    public void resetPaused() {
        paused = false;
        skeletalState = false;
    }

    public void setPaused(boolean value) {
        paused = value;
        skeletalState = value;
    }

    public boolean isPaused() { return skeletalState; }

    public int getHitPosition() {
        ResultState st = getResultState();
        if (st == null) return -1;
        return st.getPosition();
    }

    public ByteSource getHitKey() {
        int position = getHitPosition();
        if (position < 0) return null;
        return getStepKey(position);
    }

    public boolean hasHitFlag() {
        ResultState st = getResultState();
        if (st == null) return false;
        return st.isHitActive();
    }

    public int getHitCount() {
        ResultState st = getResultState();
        if (st == null) return 0;
        return st.getCount();
    }

    /**
     * Builds the key for the given step. Returns null if there is no
     * primary key.
     */
    public ByteSource getStepKey(int index) {
        ByteSource base = getPrimaryKey();
        if (base == null) return null;
        return buildKey(base, index);
    }

    /** Builds the key for the given zero-based step; the base key is not used. */
    public ByteSource buildKey(ByteSource base, int index) {
        ReportBuilder sb = ReportBuilder.create();
        sb.append(messageKeys[34]);
        sb.appendInt(index + 1);
        return sb.build();
    }

    public boolean hasPointerState() {
        ResultState st = getResultState();
        if (st == null) return false;
        return st.hasKey();
    }

    public int getPointerIndex() {
        ResultState st = getResultState();
        if (st == null) return -1;
        return st.getPointer();
    }

    public int getPointerDepth() {
        ResultState st = getResultState();
        if (st == null) return -1;
        return st.getDepth();
    }

    public boolean isPointerActive() {
        ResultState st = getResultState();
        if (st == null) return false;
        return st.isPointerOn();
    }

    // ── Fields of the selected record ────────────────────────────────

    public boolean isPrimaryHit() {
        if (!hasSelection()) return false;
        if (isSecondaryActive()) return true;
        if (isPrimaryActive()) return false;
        return looped;
    }

    public int getHitPriority() {
        if (!hasSelection()) return 0;
        if (isSecondaryActive()) return 2;
        if (threshold >= 0 && getHitPosition() < threshold) return 2;
        return retryCount;
    }

    public boolean isReversed() {
        if (!hasSelection()) return false;
        return reversed;
    }

    public boolean isClipped() {
        if (!hasSelection()) return false;
        return clipped;
    }

    public boolean isRepeating() {
        if (!hasSelection()) return false;
        return repeating;
    }

    public boolean isFrozen() {
        if (!hasSelection()) return false;
        return frozen;
    }

    /** Returns the override drawer if set, else the selection drawer. */
    public Drawer getActiveTarget() {
        if (!hasSelection()) return null;
        if (drawer != null) return drawer;
        return selectionDrawer;
    }

    public int getActiveIndex() {
        if (!hasSelection()) return -1;
        if (selectionDrawer != null) return selectionDrawer.drawIndex;
        return -1;
    }

    // ── Rate ─────────────────────────────────────────────────────────

    public void resetRate() {
        if (baseline != null) baseline.set(1L);
        if (bounds != null) bounds.set(1L);
        eventCount = 0;
        lowGradeCount = 0;
        midGradeCount = 0;
        onRateChanged();
    }

    public void setSpeed(float value) {}

    private void applyRate(Point value) {
        if (bounds != null) {
            bounds.set(value);
        }
        if (app.Config.rateSync && app.Platform.audioReady) {
            getSequencer().setRate(bounds);
        }
        onRateChanged();
    }

    public Point getRate() {
        if (hasSelection()) return bounds;
        if (baselineEnabled) return baseline;
        return Fixed.DEFAULT;
    }

    /** Steps past the ramp start, or -1 while the ramp has not begun. */
    private int getRampProgress() {
        if (!hasSelection()) return -1;
        if (isResultActive()) return -1;
        int position = getHitPosition();
        if (rampStart > 0 && position >= rampStart) {
            return position - rampStart;
        }
        return -1;
    }

    public void decreaseRate() {
        if (!hasSelection()) return;
        if (isResultActive()) return;
        beforeRateUpdate();
        if (decreaseFactor == null) return;
        if (eventCount < 5) {
            System.err.println(messageKeys[1] + eventCount);
            return;
        }
        int progress = getRampProgress();
        boolean ramping = progress >= 0;
        Fixed next = Fixed.obtain();
        next.assign(bounds);
        next.scale(decreaseFactor);
        if (next.isGreaterThan(bounds)) {
            next.assign(bounds);
        }
        if (lowerLimit != null) {
            Fixed floor = Fixed.obtain();
            floor.assign(lowerLimit);
            if (ramping && lowerRampTarget != null && lowerRampLength > 0) {
                // Move the floor from the lower limit towards the ramp target.
                floor.assign(lowerRampTarget).subtract(lowerLimit);
                int step = progress;
                if (step > lowerRampLength) step = lowerRampLength;
                floor.multiplyBy((long) step).divideBy((long) lowerRampLength);
                floor.add(lowerLimit);
            }
            if (next.isLessThan(floor)) {
                next.assign(floor);
            }
            floor.delete();
        }
        applyRate(next);
        next.delete();
        eventCount = 0;
        lowGradeCount = 1000;
        midGradeCount = 1000;
    }

    public void increaseRate() {
        if (!hasSelection()) return;
        if (!isResultActive()) {
            beforeRateUpdate();
            int progress = getRampProgress();
            boolean ramping = progress >= 0;
            Fixed next = Fixed.obtain();
            next.assign(bounds);
            if (next.isGreaterThan(1L)) {
                if (settleFactor != null) {
                    next.scale(settleFactor);
                }
            } else if (increaseFactor != null) {
                // Only grow while the grade counters stay within their allowances.
                boolean allowed = true;
                if (lowGradeAllowance >= 0) {
                    int allowance = lowGradeAllowance;
                    if (ramping && lowGradeAllowanceStep > 0) {
                        allowance += progress / lowGradeAllowanceStep;
                    }
                    if (lowGradeCount > allowance) allowed = false;
                }
                if (midGradeAllowance >= 0) {
                    int allowance = midGradeAllowance;
                    if (ramping && midGradeAllowanceStep > 0) {
                        allowance += progress / midGradeAllowanceStep;
                    }
                    if (midGradeCount > allowance) allowed = false;
                }
                if (allowed) {
                    next.scale(increaseFactor);
                }
            }
            if (next.isLessThan(bounds)) {
                next.assign(bounds);
            }
            if (upperLimit != null) {
                Fixed ceiling = Fixed.obtain();
                ceiling.assign(upperLimit);
                if (ramping && upperRampTarget != null && upperRampLength > 0) {
                    // Move the ceiling from the upper limit towards the ramp target.
                    ceiling.assign(upperRampTarget).subtract(upperLimit);
                    int step = progress;
                    if (step > upperRampLength) step = upperRampLength;
                    ceiling.multiplyBy((long) step).divideBy((long) upperRampLength);
                    ceiling.add(upperLimit);
                }
                if (next.isGreaterThan(ceiling)) {
                    next.assign(ceiling);
                }
                ceiling.delete();
            }
            applyRate(next);
            next.delete();
        }
        eventCount = 0;
        lowGradeCount = 0;
        midGradeCount = 0;
    }

    public void recordResult(boolean counted) {
        HitResult result = getLastResult();
        if (result == null) return;
        if (counted) eventCount++;
        int grade = result.getGrade();
        if (grade <= 0) {
            lowGradeCount++;
        } else if (grade <= 1) {
            midGradeCount++;
        }
    }

    private void onRateChanged() {}

    private void beforeRateUpdate() {}

    private void reportRate(int channel, int value, Point amount) {}

    final void reportFirstRate(int value, Point amount) {
        reportRate(0, value, amount);
    }

    final void reportSecondRate(int value, Point amount) {
        reportRate(1, value, amount);
    }

    // ── Marked keys ──────────────────────────────────────────────────

    public void markKey(ByteSource key) {
        if (hasSelection() && key != null) {
            if (isKeyMarked(key)) return;
            keyRegistry.put(key.duplicate(), key.duplicate());
        }
    }

    public boolean isKeyMarked(ByteSource key) {
        if (hasSelection() && key != null) {
            return keyRegistry.containsKey(key);
        }
        return false;
    }

    /**
     * Returns the replacement of the last substitution for {@code key}
     * that passes the filter given by {@code mode}, or null.
     */
    public ByteSource findSubstitute(ByteSource key, int mode) {
        if (!statesLoaded) return null;
        LayoutSpec spec = (LayoutSpec) getSpec();
        if (spec.substitutions == null) return null;
        int match = -1;
        int fallback = -1;
        int count = spec.substitutions.size();
        for (int index = 0; index < count; index++) {
            Substitution sub = (Substitution) spec.substitutions.at(index);
            if (sub.original.equals(key)) {
                switch (mode) {
                    case 0:
                        if (sub.restricted) {
                            continue;
                        }
                        break;
                    case 1:
                        if (!sub.restricted || !sub.positive) {
                            continue;
                        }
                        break;
                    case 2:
                        if (!sub.restricted || sub.positive) {
                            continue;
                        }
                        break;
                    default:
                        break;
                }
                match = index;
            }
        }
        int found = -1;
        if (match >= 0) {
            found = match;
        } else if (fallback >= 0) {
            found = fallback;
        }
        if (found < 0) return null;
        return ((Substitution) spec.substitutions.at(found)).replacement;
    }

  public static final boolean FEATURE_ENABLED;

  static {
    FEATURE_ENABLED = true;
  }

  public static final neat.crypt.ByteSource ENTRY_KEY;

  public static final neat.crypt.ByteSource VALUE_KEY;

  private static final int MARKER_PASSES = 4;

  public static final boolean SNAP_ENABLED;

  static {
    SNAP_ENABLED = true;
  }

  private static final neat.crypt.ByteSource STYLE_KEY;

  private static final neat.crypt.ByteSource ALT_STYLE_KEY;

  private static final neat.crypt.ByteSource TIMING_KEY;

  private static final neat.crypt.ByteSource ALT_TIMING_KEY;

  private static final int FIRST_SLOT = 1;

  private static final int SECOND_SLOT = 2;

  private static final neat.crypt.ByteSource START_PREFIX;

  private static final neat.crypt.ByteSource ITEM_PREFIX;

  private static final neat.crypt.ByteSource DYNAMIC_START_TAG;

  private static final neat.crypt.ByteSource EMITTER_PREFIX;

  private static final neat.crypt.ByteSource DYNAMIC_EMITTER_PREFIX;
  {
    cellList = null;
  }
  {
    activeEdit = null;
  }
  {
    engine = null;
  }

  private int stepCount;
  {
    drawer = null;
  }

  private boolean primaryEnabled;

  private boolean secondaryEnabled;

  private EffectController effectController;
  {
    effectController = null;
  }
  {
    button = null;
  }

  private boolean pending;

  private boolean sceneLoaded;
  {
    engineState = null;
  }
  {
    fontHandle = null;
  }
  {
    settingsCache = null;
  }

  private void applyRecord(final neat.crypt.dump.Handle ref) {
    releaseControllers();

    final ResultState state = getResultState();
    if (state == null) {
      throw new RuntimeException(messageKeys[12]);
    }
    if (ref == null) {
      return;
    }

    final Toggle toggle = (Toggle) ref.resolve();
    if (toggle == null) {
      throw new RuntimeException(new StringBuffer(messageKeys[14]).append(ref)
          .toString());
    }

    primaryEnabled = toggle.primaryEnabled;
    secondaryEnabled = toggle.secondaryEnabled;

    if (isActive()) {
      if (toggle.controllerRef != null) {
        final Label label = (Label) toggle.controllerRef.resolve();
        if (label == null) {
          throw new RuntimeException(new StringBuffer(messageKeys[15])
              .append(toggle.controllerRef).toString());
        }
        effectController = EffectController.obtain(this);
        effectController.configure(label);
        effectController.setEnabled(true);

        int duration = state.countSlots(DURATION_KEY, 0, '1');
        if (duration <= 0) {
          throw new RuntimeException(new StringBuffer(messageKeys[13])
              .append(state).toString());
        }

        if (isMoved()) {
          duration = duration * 80 / 100;
        } else if (isResized()) {
          duration *= 5;
        }

        effectController.setDuration(duration * 1000);

        label.delete();
      }

      if (toggle.buttonRef != null) {
        button = loadBlock(toggle.buttonRef);
        if (button == null) {
          throw new RuntimeException(new StringBuffer(messageKeys[16])
              .append(toggle.buttonRef).toString());
        }

        button.addListener((TransitionListener) this);
        button.setActive(true);
        button.setEnabled(true);
      }
    }

    pending = false;

    toggle.delete();
  }

  private void releaseControllers() {
    if (effectController != null) {
      effectController.delete();
      effectController = null;
    }
    if (button != null) {
      button.delete();
      button = null;
    }
    primaryEnabled = false;
    secondaryEnabled = false;
  }

  public boolean isActive() {
    return primaryEnabled || secondaryEnabled;
  }

  public boolean isPrimaryActive() {
    return primaryEnabled;
  }

  public boolean isSecondaryActive() {
    return secondaryEnabled;
  }

  private void stepPrimary() {
    if (!isActive()) {
      return;
    }
    if (effectController != null) {
      effectController.start();
    }
  }

  private void notifyPrimary(final int frame) {
    if (!isActive()) {
      return;
    }
    if (effectController != null && isPlaying()) {
      effectController.advance(frame);
    }
  }

  public void triggerPrimary() {
    if (!isActive()) {
      return;
    }
    if (effectController != null) {
      effectController.fastForward();
    }
  }

  public void pausePrimary() {
    if (!isActive()) {
      return;
    }
    if (effectController != null) {
      effectController.resume();
    }
  }

  public boolean isPrimaryDone() {
    if (!isActive()) {
      return false;
    }
    if (effectController != null) {
      return effectController.isFinished();
    }
    return false;
  }

  private void stepSecondary() {
    if (!isActive()) {
      return;
    }
    if (button != null) {
      if (isRunningNow()) {
        button.activate();
      } else {
        button.deactivate();
      }
      button.refresh();
    }
  }

  private void markPending() {
    if (!isActive()) {
      return;
    }
    pending = true;
  }

  public boolean isPending() {
    if (!isActive()) {
      return false;
    }
    return pending;
  }

  private neat.crypt.ByteSource buildSettingsString() {
    final neat.crypt.ReportBuilder builder = neat.crypt.ReportBuilder.obtain();
    builder.appendFlag(primaryEnabled);
    builder.appendText(",");
    builder.appendFlag(secondaryEnabled);

    if (effectController != null) {
      effectController.saveState(builder);
    }

    return builder.build();
  }

  private boolean parseSettings(final neat.crypt.ByteSource source) {
    if (source == null) {
      return true;
    }
    final neat.crypt.ObjectList parts = neat.crypt.PacketCodec.split(source, ',');
    if (parts == null) {
      return false;
    }

    final neat.crypt.ObjectIterator it = parts.iterator();
    boolean failed = false;

    if (it.hasNext()) {
      primaryEnabled = neat.crypt.PacketCodec.parseBoolean(
          (neat.crypt.ByteSource) it.next(), primaryEnabled);
      if (it.hasNext()) {
        secondaryEnabled = neat.crypt.PacketCodec.parseBoolean(
            (neat.crypt.ByteSource) it.next(), secondaryEnabled);

        if (it.hasNext()) {
          if (effectController != null) {
            if (!effectController.restoreState(it)) {
              failed = true;
            }
          }
        }
      }
    }

    it.delete();
    parts.clear();
    parts.delete();

    return !failed;
  }

  @Override
  public void onStart(final Button source) {
    if (source == button) {
      markPending();
    }
  }

  @Override
  public void onStop(final Button source) {
  }

  @Override
  public void onChange(final Button source) {
    if (source == button) {
      button = null;
    }
  }

  private void startScene() {
    resetScene();

    final LayoutSpec layout = (LayoutSpec) getSpec();

    if (layout.startRef != null) {
      beginPlacement(layout.startRef);
    }
  }

  private void resetScene() {
    unloadScene();
    resetRate();
  }

  public void loadScene() {
    unloadScene();

    if (DEBUG_ENABLED) {
      System.err.println(messageKeys[43]);
    }

    final LayoutSpec layout = (LayoutSpec) getSpec();

    final ResultState state = getResultState();
    if (state == null) {
      return;
    }

    sceneLoaded = true;

    final StyleRef fallback = getStyle();

    engineState = state.getStyleRef();

    neat.crypt.dump.Handle sceneRef = engineState.sceneRef;
    if (sceneRef == null && fallback != null) {
      sceneRef = fallback.sceneRef;
    }
    if (sceneRef == null) {
      throw new RuntimeException(messageKeys[41]);
    }
    fontHandle = GameManager.createSceneView();
    fontHandle.setRootRef(sceneRef);
    sceneRef.release();
    fontHandle.setVisible(isShown());
    fontHandle.beginLoad();

    neat.crypt.dump.Handle overrideRef = engineState.overrideRef;
    if (overrideRef == null && fallback != null) {
      overrideRef = fallback.overrideRef;
    }
    if (overrideRef != null) {
      setOverrideTarget(overrideRef);
    }

    neat.crypt.dump.Handle recordRef = engineState.recordRef;
    if (recordRef == null && fallback != null) {
      recordRef = fallback.recordRef;
    }
    if (recordRef != null) {
      applyRecord(recordRef);
    }

    neat.crypt.ByteSource tagKey = engineState.tagKey;
    if (tagKey == null && fallback != null) {
      tagKey = fallback.tagKey;
    }
    updateSelectionHighlight(tagKey);

    neat.crypt.dump.Handle sectionRef = engineState.sectionRef;
    if (sectionRef == null && fallback != null) {
      sectionRef = fallback.sectionRef;
    }
    if (sectionRef != null) {
      loadStage(sectionRef);
    }

    neat.crypt.dump.Handle handlerRef = engineState.handlerRef;
    if (handlerRef == null && fallback != null) {
      handlerRef = fallback.handlerRef;
    }
    if (handlerRef != null) {
      beginAnimation(handlerRef, engineState.handlerParam, engineState.handlerOption);
    }

    neat.crypt.dump.Handle rootRef = engineState.rootRef;
    if (rootRef == null && fallback != null) {
      rootRef = fallback.rootRef;
    }
    if (rootRef != null) {
      loadPage(rootRef);
    }

    final neat.geom.Fixed layerValue = neat.geom.Fixed.ofInt(1);
    if (engineState.metaRef != null) {
      final SceneSpec sceneSpec = (SceneSpec) engineState.metaRef.resolve();
      if (sceneSpec == null) {
        throw new RuntimeException(new StringBuffer(messageKeys[33])
            .append(engineState.metaRef).toString());
      }
      if (sceneSpec.layerRef == null) {
        throw new RuntimeException(new StringBuffer(messageKeys[42])
            .append(engineState.metaRef).toString());
      }
      final PooledLayer layer = (PooledLayer) sceneSpec.layerRef.resolve();
      layerValue.setRaw((long) layer.zOrder);
      layer.delete();
      sceneSpec.delete();
    }

    applyLayout(layout);
    for (int pass = 0; pass < 2; ++pass) {
      KeyedSpecMap actions = null;
      if (pass == 0) {
        actions = engineState.actions;
      } else if (fallback != null) {
        actions = fallback.actions;
      }

      if (actions != null) {
        final neat.crypt.ObjectIterator keys = actions.keyIterator();
        while (keys.hasNext()) {
          final neat.crypt.ByteSource key = (neat.crypt.ByteSource) keys.next();
          final ControlAction action = (ControlAction) actions.get(key);

          neat.crypt.ByteSource boundKey = null;

          if (action.valueRef != null) {
            final neat.crypt.dump.Shadow node = action.valueRef.resolve();
            if (!(node instanceof ValueSpec)) {
              throw new RuntimeException(new StringBuffer(messageKeys[38])
                  .append(action.valueRef).toString());
            }

            final neat.crypt.ByteSource value = ((ValueSpec) node).value;
            if (value != null) {
              boundKey = key;
              setBindingValue(boundKey, action.bindingTarget, action.bindingMode, value);
            }
            node.delete();
          }

          if (getMode() == 2) {
            if (action.emitterName != null) {
              final Context scene = getScene();
              if (scene != null) {
                final Builder builder = scene.getBuilder(action.emitterName);
                if (builder != null) {
                  builder.setScene(getEngine());

                  if (boundKey != null) {
                    builder.put(TileAction.rootKey, boundKey);
                  }

                  // add all other context:
                  if (action.context != null) {
                    final neat.crypt.ObjectIterator contextKeys = action.context.keys();
                    while (contextKeys.hasNext()) {
                      final neat.crypt.ByteSource contextKey = (neat.crypt.ByteSource) contextKeys
                          .next();
                      builder.put(contextKey, action.context.valueOf(contextKey));
                    }
                    contextKeys.delete();
                  }

                  final EmitterState emitter = builder.build();
                  if (emitter != null) {
                    emitter.start();
                  }
                }
              }
            }
          }

          if (action.overlay != null) {
            prepareOverlay(action);
          }
        }
        keys.delete();
      }
    }

    final neat.geom.linear.Vector3 markers = collectMarkers();

    if (engineState.slotListRef != null) {
      final neat.crypt.dump.Shadow node = engineState.slotListRef.resolve();
      if (!(node instanceof ListSpec)) {
        throw new RuntimeException(new StringBuffer(messageKeys[39])
            .append(engineState.slotListRef).toString());
      }

      final ListSpec listSpec = (ListSpec) node;
      if (listSpec.entries == null) {
        throw new RuntimeException(new StringBuffer(messageKeys[40])
            .append(engineState.slotListRef).toString());
      }

      final neat.crypt.ObjectList entries = neat.crypt.PacketCodec.split(listSpec.entries, ';');
      if (entries != null) {
        final neat.crypt.ObjectIterator it = entries.iterator();
        while (it.hasNext()) {
          final neat.crypt.ByteSource entry = (neat.crypt.ByteSource) it.next();
          if (entry.length() == 0) {
            continue;
          }

          final char kind = entry.charAt(0);
          final neat.crypt.ByteSource body = entry.substring(1);
          final neat.crypt.ObjectList fields = neat.crypt.PacketCodec.split(body, ',');

          switch (kind) {
            case 'p': {
              if (fields == null || fields.size() < 4) {
                break;
              }

              int slot = neat.crypt.PacketCodec.parseInt(
                  (neat.crypt.ByteSource) fields.get(0),
                  -1);
              int x = neat.crypt.PacketCodec.parseInt(
                  (neat.crypt.ByteSource) fields.get(1),
                  -1)
                  + engineState.offsetX;
              if (fallback != null) {
                x += fallback.offsetX;
              }
              int y = neat.crypt.PacketCodec.parseInt(
                  (neat.crypt.ByteSource) fields.get(2),
                  -1)
                  + engineState.offsetY;
              if (fallback != null) {
                y += fallback.offsetY;
              }
              final neat.crypt.ByteSource slotName = (neat.crypt.ByteSource) fields.get(3);

              int padX = engineState.padX;
              if (fallback != null) {
                padX += fallback.padX;
              }
              int padY = engineState.padY;
              if (fallback != null) {
                padY += fallback.padY;
              }
              int depth = engineState.slotDepth;
              if (fallback != null && fallback.slotDepth > depth) {
                depth = fallback.slotDepth;
              }

              addItemSlot(slot, x, y, slotName, padX, padY, depth);

              if (markers != null) {
                final SplinePath line = getLine(slot);
                final neat.geom.Fixed point = neat.geom.Fixed
                    .ofInt(-1);
                line.collectTicks(point, markers);
                if (point.isValid()) {
                  line.setTail((neat.geom.Point) point);
                }
                point.delete();
              }

              neat.crypt.dump.Handle slotRecordRef = engineState.slotRecordRef;
              if (slotRecordRef == null && fallback != null) {
                slotRecordRef = fallback.slotRecordRef;
              }
              if (slotRecordRef != null) {
                loadCell(slotRecordRef, slot);
              }

              if (engineState.stepRef != null) {
                attachStep(engineState.stepRef, slot);
              }

              addFrameAt(slot);
              break;
            }
          }

          if (fields != null) {
            fields.clear();
            fields.delete();
          }

          body.delete();
        }
        it.delete();

        entries.clear();
        entries.delete();

        listSpec.delete();
      }
    }

    finishEdit();
    fontHandle.endLoad();
    finishSteps();
    restoreSaved();
    applyScene();
    forceLoad();

    if (bonusActive) {
      bonusUsed = false;
    }

    if (markers != null) {
      markers.delete();
    }

    layerValue.delete();
  }

  public void unloadScene() {
    idleCount = 0;

    clearScene();
    saveState();
    releaseTexture();
    releaseOverlay();
    init();
    clearData();

    resetEngine();

    releaseControllers();
    releaseOverride();
    final Context scene = getScene();
    if (scene != null) {
      scene.reset();
    }

    if (fontHandle != null) {
      if (scene != null) {
        scene.attachScene(fontHandle);
      }
      fontHandle.delete();
      fontHandle = null;
    }

    if (engineState != null) {
      engineState.delete();
      engineState = null;
    }
  }

  public void refreshScene() {
    if (engineState == null) {
      return;
    }

    clearScene();
    refreshLayers();
    applyScene();
    advanceSteps();
    syncLoad();

    if (isResultActive()) {
      finishEdit();
    }

    restartRun();

    if (GameView.statsOn) {
      if (Logger.loggingOn) {
        getDirector().resetStats();
      }
    }
  }

  public void updateScene() {
    if (fontHandle != null) {
      fontHandle.setVisible(isShown());
    }
    if (!isShown()) {
      setClickedAt(-1, -1);
    }
  }

  public void resumeScene() {
    resumeTimer();

    if (GameView.statsOn) {
      if (Logger.loggingOn) {
        getDirector().resetStats();
      }
    }
  }

  public void pauseScene() {
    if (GameView.statsOn) {
      if (Logger.loggingOn) {
        getDirector().endStatsFrame();
      }
    }

    pauseTimer();
    stopAutoPlay();
  }

  public void applyScene() {
    resumeStage();
    onStart();
    resumeCells();
    beginOverlay();
  }

  public void clearScene() {
    endOverlay();
    pauseCells();
    onStop();
    pauseStage();
  }

  private void stopScene() {
    flushCells();
    if (fontHandle != null) {
      fontHandle.flush();
    }
  }

  private void onFrame(final int frame) {
    if (!paused) {
      applyFrame(frame);
      notifyPrimary(frame);
    }

    setOverlayIndex(frame);
  }

  public boolean hasPlan() {
    return engineState != null;
  }

  public int getSceneIndex() {
    if (engineState == null) {
      return -1;
    }

    return engineState.index;
  }

  public neat.crypt.ByteSource getSceneTitle() {
    if (engineState == null) {
      return null;
    }

    return engineState.title;
  }

  public SceneView getEngine() {
    return fontHandle;
  }

  private SceneSpec resolveSceneMeta() {
    final ResultState state = getResultState();
    if (state != null) {
      final SceneSpec spec = state.getSceneSpec();
      if (spec != null) {
        return spec;
      }
    }

    if (engineState != null) {
      if (engineState.metaRef != null) {
        final neat.crypt.dump.Shadow node = engineState.metaRef.resolve();
        if (node == null) {
          throw new RuntimeException(new StringBuffer(messageKeys[33])
              .append(engineState.metaRef).toString());
        }
        if (!(node instanceof SceneSpec)) {
          throw new RuntimeException(new StringBuffer(messageKeys[32])
              .append(engineState.metaRef).toString());
        }
        engineState.metaRef.release();
        return (SceneSpec) node;
      }
    }

    return null;
  }

  private neat.geom.linear.Vector3 collectMarkers() {
    final StyleRef fallback = getStyle();

    final neat.crypt.ObjectList baseGroups = neat.crypt.ObjectList.obtain();

    neat.geom.linear.Vector3 start = null;

    getMode();
    for (int pass = 0; pass < 4; ++pass) {
      neat.crypt.dump.Handle groupRef = null;

      switch (pass) {
      case 0: {
        if (fallback != null) {
          groupRef = fallback.baseGroupRef;
        }
        break;
      }
      case 1: {
        if (fallback != null) {
          groupRef = fallback.linkGroupRef;
        }
        break;
      }
      case 2: {
        groupRef = engineState.baseGroupRef;
        break;
      }
      case 3: {
        groupRef = engineState.linkGroupRef;
        break;
      }
      }
      if (groupRef == null) {
        continue;
      }

      final neat.crypt.dump.Shadow node = groupRef.resolve();
      if (!(node instanceof ItemGroup)) {
        throw new RuntimeException(new StringBuffer(messageKeys[9]).append(groupRef)
            .toString());
      }

      final ItemGroup group = (ItemGroup) node;

      // base groups are only collected for the item lookups of the link groups
      if ((pass == 0) || (pass == 2)) {
        baseGroups.add(group);
        continue;
      }

      final neat.crypt.ObjectIterator links = group.iterator();
      while (links.hasNext()) {
        final NodeLinkSpec link = (NodeLinkSpec) links.next();

        NodeSpec kept = null;
        NodeSpec loaded = null;

        if (link.nodeRef != null) {
          final neat.crypt.dump.Shadow linkNode = link.nodeRef.resolve();
          if (linkNode != null) {
            if (!(linkNode instanceof NodeSpec)) {
              throw new RuntimeException(new StringBuffer(
                  messageKeys[10]).append(link.nodeRef).toString());
            }
            loaded = (NodeSpec) linkNode;
            if (loaded.root != null && loaded.root.children != null) {
              final neat.crypt.ObjectIterator children = loaded.root.children.iterator();
              while (children.hasNext()) {
                final Child child = (Child) children.next();

                if (child.tag == null) {
                  continue;
                }

                markerCheck: {
                  if (child.tag.equals(DYNAMIC_START_TAG) && (getMode() >= 2)) {
                    // nothing to set up for a dynamic start marker
                  } else if (child.tag.indexOf(START_PREFIX) == 0) {
                    // start marker:
                    if (start == null) {
                      start = neat.geom.linear.Vector3.create();
                      start.add(child.x, child.y, 0L);
                    }
                  } else {
                    int index = child.tag.indexOf(ITEM_PREFIX);
                    if (index == 0) {
                      // item marker:
                      final neat.crypt.ByteSource itemName = child.tag
                          .substring(index + ITEM_PREFIX.length());
                      if (itemName.length() <= 0) {
                        break markerCheck;
                      }
                      final neat.crypt.ObjectIterator groups = baseGroups.iterator();
                      while (groups.hasNext()) {
                        final ItemGroup baseGroup = (ItemGroup) groups.next();
                        final NodeLinkSpec match = (NodeLinkSpec) baseGroup
                            .find(itemName);
                        if (match != null) {
                          applyNodeEdit(match, null, child);
                          break;
                        }
                      }
                      groups.delete();
                      itemName.delete();
                    }

                    index = child.tag.indexOf(DYNAMIC_EMITTER_PREFIX);

                    int nameStart = -1;
                    if (index == 0) {
                      if (getMode() < 2) {
                        break markerCheck;
                      }
                      nameStart = index + DYNAMIC_EMITTER_PREFIX.length();
                    } else {
                      index = child.tag.indexOf(EMITTER_PREFIX);
                      if (index == 0) {
                        nameStart = index + EMITTER_PREFIX.length();
                      }
                    }

                    if (nameStart > 0) {
                      // emitter marker:
                      final Context scene = getScene();
                      if (scene != null) {
                        neat.crypt.ByteSource options = null;

                        int nameEnd = child.tag.indexOfChar(44, nameStart);
                        if (nameEnd >= 0) {
                          options = child.tag.substring(nameEnd + 1);
                        } else {
                          nameEnd = child.tag.length();
                        }

                        final neat.crypt.ByteSource name = child.tag
                            .slice(nameStart, nameEnd);

                        final Builder builder = scene.getBuilder(name);
                        name.delete();

                        if (builder != null) {
                          builder.setScene(getEngine());

                          final EmitterState emitter = builder
                              .build();
                          if (emitter != null) {
                            final neat.geom.linear.Vector3 origin = neat.geom.linear.Vector3
                                .create();
                            origin.add(child.x, child.y, 0L);
                            emitter.setOrigin(origin);
                            origin.delete();

                            final neat.geom.Fixed step = neat.geom.Fixed
                                .ofZero();
                            step.setRaw((long) child.timeStep);
                            emitter.setTimeStep(step);
                            step.delete();

                            final neat.geom.Fixed rangeStart = neat.geom.Fixed
                                .ofZero();
                            rangeStart.setRaw(child.rangeStart);
                            final neat.geom.Fixed rangeEnd = neat.geom.Fixed
                                .ofZero();
                            rangeEnd.setRaw(child.rangeEnd);
                            emitter.setRange(rangeStart, rangeEnd);
                            rangeStart.delete();
                            rangeEnd.delete();

                            if (options != null) {
                              emitter.setStringProp(
                                  Bootstrap.key,
                                  options);
                            }

                            emitter.start();
                          }
                        }

                        if (options != null) {
                          options.delete();
                        }
                      }
                    }
                  }
                }

                loaded.root.children.removeKey(children.currentKey());

                if (kept == null) {
                  kept = loaded;
                }
              }
              children.delete();
            }
          }
        }

        if ((kept != loaded) && (loaded != null)) {
          loaded.delete();
        }
        applyNodeEdit(link, kept, null);
      }
      links.delete();
      group.delete();
    }

    baseGroups.clear();
    baseGroups.delete();

    return start;
  }
    public static final ByteSource PRIMARY_KEY;
    public static final ByteSource SECONDARY_KEY;
    public static final ByteSource TERTIARY_KEY;
    public static final ByteSource QUATERNARY_KEY;

    // Tag marking elements that are only applied from level index 2 on
    private static final ByteSource HIGH_DETAIL_TAG;
    // Suffix appended to identifiers to form node keys
    private static final ByteSource NODE_KEY_SUFFIX;
    private boolean firstFrame;
    private int pointerX;
    private int pointerY;

    private ObjectMap listenerMap = null;
    private boolean completed;
    private SceneView scene = null;
    private boolean moved;
    private boolean resized;
    private boolean rotated;
    private boolean closingApplied = false;

    private void applyNodeEdit(ElementSpec spec, NodeSpec override, Child info) {
        if ((spec.tags == null || !spec.tags.contains(HIGH_DETAIL_TAG) || getLevelIndex() >= 2) && spec.layerId != null) {
            LayerBase target = getEngine().findLayer(spec.layerId);
            if (target != null) {
                if (target instanceof AnimatedLayer) {
                    AnimatedLayer animated = (AnimatedLayer) target;
                    if (override != null) {
                        animated.setNode(override);
                        override = null;
                    } else if (spec.frameName != null) {
                        animated.setFrameName(spec.frameName);
                    } else if (spec.frame != null) {
                        animated.setFrame(spec.frame);
                    }
                } else if (target instanceof SlotLayer) {
                    SlotLayer steerable = (SlotLayer) target;
                    int slotIndex = spec.slotIndex;
                    if (slotIndex < 0) {
                        slotIndex = 0;
                    }
                    if (override != null) {
                        steerable.setNode(slotIndex, override);
                        override = null;
                    } else if (spec.frameName != null) {
                        steerable.setFrameName(slotIndex, spec.frameName);
                    } else if (spec.frame != null) {
                        steerable.setFrame(slotIndex, spec.frame);
                    }
                }

                if (spec.style != null) {
                    target.applyStyle(spec.style, true);
                }

                Transform xform = null;
                if (spec.transformSpec != null) {
                    xform = spec.transformSpec.toTransform();
                }
                if (info != null) {
                    if (xform == null) {
                        xform = Transform.create();
                    }
                    xform.translateX.add((long) info.offsetX);
                    xform.translateY.add((long) info.offsetY);
                }
                if (xform != null) {
                    target.setTransform(xform);
                    xform.delete();
                }

                Fixed localTransform = null;
                if (spec.rotation != null) {
                    localTransform = spec.rotation.toFixed();
                }
                if (info != null) {
                    if (localTransform == null) {
                        localTransform = Fixed.create();
                    }
                    localTransform.add((long) info.angle);
                }
                if (localTransform != null) {
                    target.setRotation(localTransform);
                    localTransform.delete();
                }

                Fixed sx = null;
                if (spec.scaleX != null) {
                    sx = spec.scaleX.toFixed();
                } else {
                    sx = Fixed.fromInt(1);
                }
                Fixed sy = null;
                if (spec.scaleY != null) {
                    sy = spec.scaleY.toFixed();
                } else {
                    sy = Fixed.fromInt(1);
                }
                if (info != null) {
                    Fixed scratch = Fixed.create();
                    scratch.setFloat(info.scaleX);
                    sx.multiply(scratch);
                    scratch.setFloat(info.scaleY);
                    sy.multiply(scratch);
                    scratch.delete();
                }
                if (!sx.equalsLong(1L) || !sy.equalsLong(1L)) {
                    target.setScale(sx, sy);
                }
                sx.delete();
                sy.delete();
            }
        }
        if (override != null) {
            override.delete();
        }
    }

    // Binds an action's value to a layer of the scene: mode 1 shows the layer while the value reads true,
    // any other mode writes the value as the text of the text layer.
    private void setBindingValue(ByteSource key, ByteSource target, int mode, ByteSource value) {
        LayerBase layer = target == null || getEngine() == null ? null : getEngine().findLayer(target);
        if (layer == null) {
            return;
        }
        if (mode == 1) {
            layer.setEnabled(PacketCodec.parseBoolean(value, false));
        } else if (layer instanceof app.scene.TextBlock) {
            ((app.scene.TextBlock) layer).setText(value);
        }
    }

    private ByteSource getMappedNode(ByteSource value) {
        return engineState != null && value != null && engineState.mappings != null ? engineState.mappings.lookup(value) : null;
    }

    private int getMappedInt(ByteSource value, int fallback) {
        return engineState != null && value != null && engineState.mappings != null ? PacketCodec.parseInt(engineState.mappings.lookup(value), fallback) : fallback;
    }

    private float getScale(ByteSource value, float fallback) {
        return engineState != null && value != null && engineState.mappings != null ? PacketCodec.parseFloat(engineState.mappings.lookup(value), fallback) : fallback;
    }

    private void resetFlags() {
        resetFlagsChain();
        clearFlags();
    }

    private void resetFlagsChain() {
        clearFlags();
    }

    public final void clearFlags() {
        bonusActive = false;
        moved = false;
        resized = false;
        rotated = false;
        bonusUsed = false;
    }

    public final void setListening(boolean value) {
        bonusActive = value;
    }

    public final void setMoved(boolean value) {
        moved = value;
    }

    public final boolean isMoved() {
        return moved;
    }

    public final void setResized(boolean value) {
        resized = value;
    }

    public final boolean isResized() {
        return resized;
    }

    public final void setRotated(boolean value) {
        rotated = value;
    }

    public final boolean isRotated() {
        return rotated;
    }

    public final void setFlagsMask(boolean value) {
        getInput().setMode(1023);
    }

    private boolean recordKey(PooledKeyEvent ev) {
        if (!bonusActive) return false;
        if (ev.keyCode == 88 && (ev.modifiers & 3) != 0) bonusUsed = true;
        return false;
    }

    public int randomIndex(int maxValue) {
        return random.nextBounded(maxValue);
    }

    public float randomFloat() {
        return random.nextFloat();
    }

    public void randomFixed(Fixed out) {
        if (out == null) return;
        out.setRaw(random.nextRaw());
    }

    public void shuffleList(IntList list) {
        int n2 = list.size();
        for (int i2 = 0; i2 < n2 * 3; i2++) {
            int a = randomIndex(n2);
            int b = randomIndex(n2);
            if (a == b) a = (a + n2 / 2 + 1) % n2;
            int t = list.get(a);
            list.set(a, list.get(b));
            list.set(b, t);
        }
    }

    public void shuffleItems(ObjectList items) {
        int count = items.size();
        for (int j = 0; j < count * 3; j++) {
            int a = randomIndex(count);
            int b = randomIndex(count);
            if (a == b) a = (a + count / 2 + 1) % count;
            Object t = items.get(a);
            items.set(a, items.get(b));
            items.set(b, t);
        }
    }

    public void onPrepare() {}

    public void onCommit() {}

    public void onFinish() {}

    private void onIndexChanged(int index) {}

    protected void bind(Command cmd) {
        super.bind(cmd);
        if (!(cmd instanceof LayoutSpec)) {
            throw new RuntimeException(messageKeys[8] + cmd);
        }
        LayoutSpec spec = (LayoutSpec) cmd;
        resetFlags();
        resetSettings();
        loadStates();
        startScene();
        startTracking();
        applyLayout(spec);
        loadLayout(spec);
        resetSnapshot();
        finishUpdate();
    }

    public void onAttach() {}

    public void applyLayer(int arg0) {
        if (hasPlan()) {
            resetLayer(arg0);
            onFrame(arg0);
            setTextureLayer(arg0);
            updateAwards();
            tickAwards(arg0);
        }
        tickAutoPlay(arg0);
    }

    public void clearPending() {
        pending = false;
        stopScene();
    }

    public void flushMoves() {
        pauseTimer();
    }

    public void flushNodes() {
        resumeTimer();
    }

    public boolean handleMouseDown(PooledMouseEventC ev) {
        recordMouse(ev.x, ev.y);
        if (ev.primaryButton && setClickedAt(ev.x, ev.y)) return true;
        if (ev.secondaryButton && selectItemAt(true, ev.x, ev.y)) return true;
        return false;
    }

    public boolean handleMouseUp(PooledMouseEventD ev) {
        recordMouse(ev.x, ev.y);
        if (ev.primaryButton && releaseAt(ev.x, ev.y)) return true;
        if (ev.secondaryButton && selectItemAt(false, ev.x, ev.y)) return true;
        return false;
    }

    public boolean handleMouseDrag(PooledMouseEventB ev) {
        return recordMouse(ev.x, ev.y);
    }

    public boolean handleHover(PooledMouseEvent ev) {
        return recordMouse(ev.x, ev.y);
    }

    public boolean handleKey(PooledKeyEvent ev) {
        recordKey(ev);
        return false;
    }

    public boolean handleKeyAlt(PooledKeyEventB ev) {
        return false;
    }

    private void finishUpdate() {
        flushSets();
        closingApplied = closing;
    }

    private void flushSets() {
        clearSelection2();
    }

    private void clearSelection2() {
        ObjectIterator idit = selectedSet.iterator();
        while (idit.hasNext()) {
            ByteSource sid = (ByteSource) idit.next();
            deselectNode(sid);
        }
        idit.delete();
        selectedSet.clear();
        ObjectIterator git = keyGroup.keyIterator();
        while (git.hasNext()) {
            ByteSource key = (ByteSource) git.next();
            Object mapped = keyGroup.get(key);
            if (mapped instanceof ObjectArray) {
                ObjectArray list = (ObjectArray) mapped;
                list.deleteElements();
            }
        }
        git.delete();
        keyGroup.clear();
    }

    private ByteSource buildNodeKey(ByteSource ident) {
        if (ident == null) {
            throw new RuntimeException(messageKeys[54]);
        }
        ReportBuilder pkt = ReportBuilder.obtain();
        pkt.append(ident);
        pkt.append(NODE_KEY_SUFFIX);
        return pkt.build();
    }

    public ByteSource lookupNode(Object ident) {
        return lookupOrCreate(ident, false);
    }

    public ByteSource lookupOrCreate(Object ident, boolean clear) {
        if (ident == null) return null;
        if (ident instanceof ByteSource) {
            ByteSource sid = (ByteSource) ident;
            ByteSource key = buildNodeKey(sid);
            if (keyGroup.get(key) != null) {
                if (!clear) return key;
                removeNode(key.copy());
            }
            keyGroup.put(key.copy(), sid.copy());
            return key;
        }
        if (ident instanceof ValueMap) {
            ValueMap group = (ValueMap) ident;
            ByteSource key = buildNodeKey(group.getName());
            if (clear) removeNode(key.copy());
            if (keyGroup.get(key) != null) {
                if (!clear) return key;
                removeNode(key.copy());
            }
            ObjectArray list = ObjectArray.create();
            ObjectIterator it = group.members();
            while (it.hasNext()) {
                ByteSource child = (ByteSource) it.next();
                list.add(child.copy());
            }
            it.delete();
            keyGroup.put(key.copy(), list);
            return key;
        }
        throw new RuntimeException(messageKeys[31] + ident);
    }

    public void unselect(ByteSource key) {
        if (key == null) return;
        setSelected(key, true);
        if (key != null) {
            key.delete();
        }
    }

    public void removeNode(ByteSource key) {
        if (key == null) return;
        setSelected(key, true);
        Object mapped = keyGroup.get(key);
        if (mapped != null) {
            if (mapped instanceof ByteSource) {
                ByteSource sid = (ByteSource) mapped;
            } else if (mapped instanceof ObjectArray) {
                ObjectArray gid = (ObjectArray) mapped;
                gid.deleteElements();
            }
            keyGroup.remove(key);
        }
        if (key != null) {
            key.delete();
        }
    }

    public void syncSelection() {
        if (closingApplied == closing) return;
        closingApplied = closing;
        Sequencer st = getSequencer();
        if (st == null) return;
        if (closing) {
            ObjectIterator idit = keyGroup.keyIterator();
            while (idit.hasNext()) {
                ByteSource key = (ByteSource) idit.next();
                Object mapped = keyGroup.get(key);
                if (mapped instanceof ByteSource) {
                    ByteSource sid = (ByteSource) mapped;
                    if (st.isActive(sid)) {
                        st.stopChannel(sid);
                        if (!selectedSet.contains(sid)) {
                            selectedSet.add(sid.copy());
                        }
                    }
                } else if (mapped instanceof ObjectArray) {
                    ObjectArray list = (ObjectArray) mapped;
                    int m = list.size();
                    for (int n = 0; n < m; n++) {
                        ByteSource sid = (ByteSource) list.get(n);
                        if (st.isActive(sid)) {
                            st.stopChannel(sid);
                            if (!selectedSet.contains(sid)) {
                                selectedSet.add(sid.copy());
                            }
                        }
                    }
                }
            }
            idit.delete();
            return;
        }
        ObjectIterator idit = selectedSet.iterator();
        while (idit.hasNext()) {
            ByteSource sid = (ByteSource) idit.next();
            st.startChannel(sid);
        }
        idit.delete();
        selectedSet.clear();
    }

    private void selectNode(ByteSource id) {
        if (id == null) return;
        Sequencer st = getSequencer();
        if (st == null) return;
        if (closingApplied && st.isActive(id)) {
            if (!selectedSet.contains(id)) {
                selectedSet.add(id.copy());
            }
            return;
        }
        st.startChannel(id);
    }

    private void selectItem(ByteSource id, boolean pushState) {
        if (id == null) return;
        Sequencer st = getSequencer();
        if (st == null) return;
        if (pushState && !st.isActive(id)) return;
        st.stopChannel(id);
        if (closingApplied) {
            selectedSet.remove(id);
        }
    }

    public void selectAt(ByteSource key, int index) {
        if (getSequencer() == null) return;
        if (key == null) return;
        Object mapped = keyGroup.get(key);
        if (mapped == null) return;
        if (mapped instanceof ByteSource) {
            selectNode((ByteSource) mapped);
        } else if (mapped instanceof ObjectArray) {
            ObjectArray list = (ObjectArray) mapped;
            int m = list.size();
            if (m == 0) return;
            int n = (index < 0) ? randomIndex(m) : (index % m);
            selectNode((ByteSource) list.get(n));
        }
    }

    public void selectAny(ByteSource key) {
        selectAt(key, -1);
    }

    public void deselectNode(ByteSource key) {
        setSelected(key, false);
    }

    public void setSelected(ByteSource key, boolean pushState) {
        if (getSequencer() == null) return;
        if (key == null) return;
        Object mapped = keyGroup.get(key);
        if (mapped == null) return;
        if (mapped instanceof ByteSource) {
            selectItem((ByteSource) mapped, pushState);
        } else if (mapped instanceof ObjectArray) {
            ObjectArray list = (ObjectArray) mapped;
            int m = list.size();
            for (int n = 0; n < m; n++) {
                selectItem((ByteSource) list.get(n), pushState);
            }
        }
    }

    public int countChildren(ByteSource key) {
        if (getSequencer() == null) return 0;
        if (key == null) return 0;
        Object mapped = keyGroup.get(key);
        if (mapped == null) return 0;
        if (mapped instanceof ByteSource) return 1;
        if (mapped instanceof ObjectArray) return ((ObjectArray) mapped).size();
        return 0;
    }

    public void setWeight(ByteSource key, float value) {
        Sequencer st = getSequencer();
        if (st == null) return;
        if (key == null) return;
        Object mapped = keyGroup.get(key);
        if (mapped == null) return;
        if (mapped instanceof ByteSource) {
            st.setChannelVolume((ByteSource) mapped, value);
        } else if (mapped instanceof ObjectArray) {
            ObjectArray list = (ObjectArray) mapped;
            int m = list.size();
            for (int n = 0; n < m; n++) {
                st.setChannelVolume((ByteSource) list.get(n), value);
            }
        }
    }

    public static Board obtain() {
        return (Board) fontCache.obtain();
    }

    public void delete() {
        fontCache.release(this);
    }

    public void reuse() {
        super.reuse();
        dirty = false;
        firstFrame = true;
        frozen = false;
        completed = false;
        active = false;
        blockList = ObjectList.obtain();
        handleList = ObjectArray.create();
        cellList = ObjectArray.create();
        frameList = ObjectArray.create();
        dirtyNodes = ObjectArray.create();
        listenerMap = ObjectMap.create();
        cachedPath = ObjectList.obtain();
        pointerX = -1;
        pointerY = -1;
        keyGroup = ObjectMap.create();
        selectedSet = ObjectList.obtain();
        random = LaggedRandom.acquire();
        lineList = ObjectArray.create();
        nodes = ObjectMap.create();
        region = app.scene.shape.Bounds.create();
        region.set(0, 0, app.game.Engine.WIDTH, app.game.Engine.HEIGHT);
        setState(0);
        onPrepare();
    }

    public void recycle() {
        releaseHandles();
        unloadScene();
        releaseStates();
        clearAllStats();
        releaseAwards();
        releaseAutoPlay();
        releaseSnapshot();
        flushSets();
        resetFlagsChain();
        blockList.delete();
        blockList = null;
        handleList.delete();
        handleList = null;
        cellList.delete();
        cellList = null;
        frameList.delete();
        frameList = null;
        dirtyNodes.delete();
        dirtyNodes = null;
        listenerMap.delete();
        listenerMap = null;
        cachedPath.delete();
        cachedPath = null;
        keyGroup.delete();
        keyGroup = null;
        selectedSet.delete();
        selectedSet = null;
        random.delete();
        random = null;
        region.delete();
        region = null;
        lineList.delete();
        lineList = null;
        nodes.delete();
        nodes = null;
        super.recycle();
    }

    private void onStart() {}

    private void onStop() {}

    private void resetLayer(int index) {}

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Masks the first character of one-character inputs; longer inputs pass through unchanged
    private static char[] fromStringChars(String in) {
        char[] cs0 = in.toCharArray();
        int length;
        do {
            length = cs0.length;
            if (length >= 2) {
                return cs0;
            }
        } while (length == 0);
        cs0[0] ^= 0x72;
        return cs0;
    }

    // XORs every character with a repeating five-value key and interns the result
    private static String decodeString(char[] cs) {
        int i = 0;
        do {
            char c = cs[i];
            switch (i % 5) {
                case 0:
                    c ^= 54;
                    break;
                case 1:
                    c ^= 27;
                    break;
                case 2:
                    c ^= 9;
                    break;
                case 3:
                    c ^= 29;
                    break;
                default:
                    c ^= 114;
                    break;
            }
            cs[i] = c;
            i++;
        } while (i < cs.length);
        return new String(cs).intern();
    }
    // the generator of the board's shuffles and random picks
    private LaggedRandom random = null;

    // Members the pieces of this class call and that stand nowhere else.

    private void syncState() {
        if (display != null) {
            display.invalidate();
        }
    }

    private FrameSpec loadFrameSpec() {
        final LayoutSpec layout = (LayoutSpec) getSpec();
        if (layout.frameRef == null) {
            return null;
        }
        return (FrameSpec) layout.frameRef.resolve();
    }

    // the last layer in front, or null
    public EffectRegistry lastFrame() {
        return findFrontLayer(-1);
    }

    // In the restricted state a tile's event goes to the hint director first.
    private boolean routeEvent(Tile tile, boolean flag) {
        if (acceptor == null) {
            return true;
        }
        return acceptor.allows(tile, flag);
    }

    private ByteSource lastCell() {
        if (animator == null) {
            return null;
        }
        return animator.saveState();
    }

    private boolean applyTextureEditFlag(ByteSource value) {
        if (animator == null) {
            return true;
        }
        return animator.restoreState(value);
    }

    private HitResult getLastResult() {
        if (activeEdit == null) {
            return null;
        }
        return activeEdit.getLastResult();
    }

    public boolean isPlaying() {
        return isRunning();
    }

    public boolean isShown() {
        return getDirector().isShown();
    }

    private void dispatchDone() {
        getDirector().onBoardDone();
    }

    public Profile getProfile() {
        return getDirector().getProfile();
    }

    private boolean awardsEnabled() {
        return getDirector().awardsEnabled();
    }

    private boolean isChallengeMode() {
        return getDirector().isChallengeMode();
    }

    private int getModeIndex() {
        return getDirector().getModeIndex();
    }

    private boolean isModeTracked() {
        return getDirector().isModeTracked();
    }

    private int getRequiredModeCount() {
        return getDirector().getRequiredModeCount();
    }

    private boolean isSpecialClear() {
        return getDirector().isSpecialClear();
    }

    // Binds the layout's texture and registers its tile grids; each scene load binds them again.
    private void applyLayout(final LayoutSpec layout) {
        bindTexture(layout);
        if (layout.grids == null) {
            return;
        }
        final int count = layout.grids.size();
        for (int index = 0; index < count; index++) {
            final GridSpec grid = (GridSpec) layout.grids.at(index);
            registerNode(grid.key, grid.x, grid.y, grid.cells);
        }
    }

    // Loads the board data the layout names: the award banner and the hint director.
    private void loadLayout(final LayoutSpec layout) {
        if (layout.boardData == null) {
            return;
        }
        loadAwards(layout.boardData);
        loadAutoPlay(layout.boardData);
    }


    // The board in the running program: the game manager opens it from its layout record, enters it,
    // moves it on each frame and hands it the pointer and the keys.

    // Plays the level the player is at: the slot record keyed by the level's number, its scene, running.
    public boolean startLevel() {
        getDirector().resetGame();
        ByteSource level = PacketCodec.fromInt(getLevelIndex());
        boolean found = selectEntry(level, null);
        level.delete();
        if (found) {
            loadScene();
            setState(10);
            stepPrimary();
            beginRun();
            startAutoPlay();
        }
        return found;
    }

    public void onEnter() {
        startLevel();
    }

    public void onPause() {
        pauseScene();
    }

    public void onResume() {
        resumeScene();
        startAutoPlay();
    }

    public void tick(int ms) {
        applyLayer(ms);
        updateAutoPlay();
        if (isRunning() && canLevelUp()) {
            finishLevel();
        }
    }

    // The level's time is up: the board closes, the game keeps the level as cleared, and the run ends
    // (its statistics, and the awards they earn).
    private void finishLevel() {
        setState(20);
        dispatchDone();
        endRun();
        checkRunAwards();
    }

    public boolean onPointerDown(PooledMouseEventC event) {
        return handleMouseDown(event);
    }

    public boolean onPointerUp(PooledMouseEventD event) {
        return handleMouseUp(event);
    }

    public boolean onKeyDown(PooledKeyEvent event) {
        return handleKey(event);
    }

    public boolean onKeyUp(PooledKeyEventB event) {
        return handleKeyAlt(event);
    }

    public boolean onPointerMove(PooledMouseEvent event) {
        return handleHover(event);
    }

    public boolean onPointerDrag(PooledMouseEventB event) {
        return handleMouseDrag(event);
    }

    // Members the other parts of the game call on the board.

    public AutoPlayController getAutoPlayController() {
        return getAutoPlay();
    }

    // The pointer the UI last moved over the board.
    public void setPointer(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    public int getPointerX() {
        return pointerX;
    }

    public int getPointerY() {
        return pointerY;
    }

    // The typed codes of the board screen: left the easy mode (moved), right the hard one (resized),
    // up the turned board (rotated), down the hidden bonus key (listening), fire its use.
    public final void setUpHeld(boolean value) {
        setRotated(value);
    }

    public final void setLeftHeld(boolean value) {
        setMoved(value);
    }

    public final void setRightHeld(boolean value) {
        setResized(value);
    }

    public final void setDownHeld(boolean value) {
        setListening(value);
    }

    public final void setFireHeld(boolean value) {
        bonusUsed = value && bonusActive;
    }

    public final boolean isAllFlagsSet() {
        return bonusActive && rotated && (moved || resized);
    }

    // A list handed to the board (the music's cycle, a text layout's keys) is put in random order.
    public void onStart(ObjectList list) {
        shuffleItems(list);
    }

    public boolean isSpecial() {
        return isSpecialClear();
    }

    // A shown tile overlay selects its index on the panel.
    public void setMainIndex(int index) {
        applyWidth(index);
    }

    // Pauses (or resumes) the cells and the steps while a tile overlay shows.
    public void pauseRecycling(boolean cells, boolean steps) {
        if (cells) {
            pauseCells();
        } else {
            resumeCells();
        }
        if (steps) {
            pauseSteps();
        } else {
            resumeSteps();
        }
    }

    // Imports this block needs (Board has the others): app.scene.shape.Bounds is used fully qualified below.

    // ---- What the stage, the hint director, the HUD panel and the text layout ask of their board ----

    /** the part of an overshoot a stage's countdown carries into its next round */
    public static final Fixed SCALE = Fixed.of(0, 5);
    /** the tiles of the field that make one result slot of the stage */
    private static final int ROW_TILES = 8;
    /** the score between two score steps of the HUD panel */
    private static final int SCORE_STEP = 1000;

    public Board getSlotFactory() {
        return this;
    }

    /** @return a new list of count result slots, each named by its index */
    public ObjectList createSlots(int count) {
        ObjectList slots = ObjectList.obtain();
        for (int i = 0; i < count; i++) {
            slots.add(PacketCodec.fromInt(i));
        }
        return slots;
    }

    public Board getStats() {
        return this;
    }

    // The stage's debug statistics (and the panel's undos) are not kept: nothing reads them.

    public void recordSlotCount(int count) {}

    public void recordCounts(int reserved, int special, int marker) {}

    public void recordNearby(int nearby, int distance) {}

    public void recordFallback(boolean fromOccupied, boolean triggered) {}

    public void recordPlacement(int reserved, int special, int marker, boolean fromOccupied) {}

    public void recordBoost(boolean on) {}

    public int getRowSize() {
        return ROW_TILES;
    }

    /** The stage's state was loaded: the field is drawn again. */
    public void refresh() {
        refreshEdit();
    }

    public int random(int bound) {
        return randomIndex(bound);
    }

    public void randomFraction(Fixed out) {
        randomFixed(out);
    }

    public void shuffle(IntList list) {
        shuffleList(list);
    }

    /** @return the moves made so far (0 before the first) */
    public int getPhase() {
        return activeEdit == null ? 0 : activeEdit.getIndex();
    }

    public ObjectIterator unitIterator() {
        return frameList.iterator();
    }

    /** @return the index of the chain of that id, or -1 */
    public int indexOfUnit(int id) {
        for (int i = 0; i < frameList.size(); i++) {
            EffectRegistry frame = (EffectRegistry) frameList.get(i);
            if (frame != null && frame.getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public EffectRegistry unitAt(int index) {
        return getFrame(index);
    }

    /** The stage took in new chains: its slot count follows the field. */
    public void onUnitsChanged() {
        syncState();
    }

    public IntList countPerSlot(boolean total, boolean unlocked) {
        return getFilteredEditSnapshot(total, unlocked);
    }

    public IntList capacityPerSlot(boolean standing, boolean total) {
        return getFilteredEditHits(standing, total);
    }

    public IntList reservedPerSlot() {
        return getSelectionMask();
    }

    public boolean isRestricted() {
        return restricted;
    }

    public boolean isFixedDifficulty() {
        return isFrozen();
    }

    public boolean isSimpleMode() {
        return isMoved();
    }

    public boolean canBoost() {
        return isActiveOnly();
    }

    /** @return the wave being played, 1 for the first level */
    public int getWave() {
        return getLevelIndex() + 1;
    }

    /** @return the adaptive play rate in percent */
    public int getRatePercent() {
        Fixed percent = Fixed.of(getRate());
        percent.mul(100L);
        int value = (int) percent.toLong();
        percent.delete();
        return value;
    }

    public GameView getView() {
        return getDirector();
    }

    /** the easy (moved) and hard (resized) variants of a level */
    public boolean inVariant() {
        return isMoved() || isResized();
    }

    public boolean hasVariant() {
        return inVariant();
    }

    public boolean isFirstVariant() {
        return isMoved();
    }

    public boolean isSecondVariant() {
        return isResized();
    }

    /** In the turned mode a move takes a pair of tiles. */
    public boolean isPairMode() {
        return isRotated();
    }

    public Counter findCounter(Cursor state, boolean anyIndex, boolean frontFirst) {
        return findItemMatching(state, anyIndex, frontFirst);
    }

    public ObjectList findTiles(int index, char symbol, int limit, boolean unlocked, boolean occupied, boolean unselected) {
        return queryEditSnapshot(index, symbol, limit, unlocked, occupied, unselected);
    }

    public IntList getCounts(boolean total) {
        return getEditSnapshot(total);
    }

    public int getLevel() {
        return getLevelIndex();
    }

    /** @return a new list of the selected tiles */
    public ObjectList getSelectedTiles() {
        ObjectList tiles = ObjectList.obtain();
        Tile target = getEditTarget();
        if (target != null) {
            tiles.add(target);
        }
        return tiles;
    }

    /** @return whether a tile of the field is empty */
    public boolean hasSpace() {
        return activeEdit != null && activeEdit.countItems(false) > 0;
    }

    public Placer getPlacer() {
        return activeEdit == null ? null : new Placer(activeEdit);
    }

    public int getStageIndex() {
        return getSceneIndex();
    }

    public int getAvailable() {
        return activeEdit == null ? 0 : activeEdit.countItems(false);
    }

    public int getTotal(boolean occupied) {
        return activeEdit == null ? 0 : activeEdit.countItems(occupied);
    }

    public int getActive(boolean all) {
        return activeEdit == null ? 0 : activeEdit.countEntries(all);
    }

    public EffectRegistry getRegistry() {
        return getDefaultFrame();
    }

    public boolean acceptsInput() {
        return isIdleReady();
    }

    public SceneView getSceneView() {
        return getEngine();
    }

    /** @return the on-board button of that record, made now (its taker deletes it) */
    public Button findButton(Handle source) {
        return loadBlock(source);
    }

    /** In the bonus mode the panel shows its bonus button. */
    public boolean isAutoMode() {
        return bonusActive;
    }

    public boolean canUseButtonA(boolean shown) {
        return canStartWith(shown);
    }

    public boolean canUseButtonB(boolean shown) {
        return canContinue(shown);
    }

    public boolean canUseButtonC(boolean shown) {
        return canFinish(shown);
    }

    public boolean canUseButtonD(boolean shown) {
        return canRetry(shown);
    }

    public boolean canUseButtonE(boolean shown) {
        return canSkip(shown);
    }

    public boolean isButtonDAvailable() {
        return needsSkip();
    }

    public boolean isButtonCRequested() {
        return needsBonus();
    }

    public boolean isButtonCReady() {
        return isAvailable();
    }

    public Board getSession() {
        return this;
    }

    public void performButtonA() {
        advanceFrame();
    }

    public void performButtonC() {
        tryBonus();
    }

    public void performButtonD() {
        prepareNext();
    }

    public void recordUndo() {}

    public void setHolding(boolean held) {
        setFireHeld(held);
    }

    public int getScoreStep() {
        return SCORE_STEP;
    }

    /** Each score step gives back some health. */
    public void onScoreStep() {
        health = Math.min(100, health + 10);
    }

    public ByteSource acquireCue(Object cue) {
        return lookupNode(cue);
    }

    public void releaseCue(ByteSource key) {
        removeNode(key);
    }

    public void playCue(ByteSource key) {
        selectAny(key);
    }

    /** Puts the field back as it stood before the last move. */
    public void onUndo() {
        ObjectList fields = listEditSnapshots();
        if (activeEdit != null && fields.size() > 0) {
            activeEdit.clearSelection();
            activeEdit.restart(Clock.STATE_READY, null, (ByteSource) fields.get(fields.size() - 1));
            syncState();
        }
        fields.destroyAll();
        fields.delete();
    }

    public void refreshState() {
        refreshEdit();
    }

    public boolean areEffectsEnabled() {
        return getDirector().isFxEnabled();
    }

    /** The text layout's sprites changed: what was drawn from them is drawn again. */
    public void release() {
        setDirty(true);
    }
}
