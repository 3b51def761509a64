package app.effect2;

import app.game.Channel;
import app.graphics.Drawer;
import app.graphics.StyleRef;
import app.scene.SceneView;
import neat.crypt.ByteSource;
import neat.crypt.ReportBuilder;

public class Board extends Channel implements core.view.CacheAccessor,
        core.view.Updatable, core.view.Scrollable, core.view.Drawable, core.view.Focusable, core.view.Touchable,
        InteractionListener, Sized, TransitionListener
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
    private EventSource eventZd = null;
    private Acceptor acceptor = null;
    private Animator animator = null;
    private neat.crypt.KeyGroup listenerCe = null;
    private neat.crypt.ObjectList cachedPath = null;
    private Adapter adapterEe = null;
    private boolean active;
    private neat.crypt.NodeList cursor2 = null;
    private boolean flagHe;
    private int countIe;
    private ByteSource lastMove = null;
    private ByteSource nextMove = null;
    private int countLe;
    private boolean flagMe;
    private int countNe;
    private int countOe;
    private boolean flagPe;
    private ResultState boundsQe = null;
    private boolean dirtyFlag;
    private boolean clipped;
    private boolean bonusActive2;
    private boolean flagUe2;
    private StyleRef imageVe = null;
    private neat.geom.Fixed bounds = null;
    private neat.geom.Fixed boundsA = null;
    private neat.geom.Fixed boundsB = null;
    private neat.geom.Fixed boundsC = null;
    private int countAe;
    private int countBe;
    private int countCe;
    private neat.geom.Fixed boundsD = null;
    private neat.geom.Fixed boundsE = null;
    private int countFe;
    private int countGe;
    private int countHe;
    private int countIe2;
    private int countJe;
    private neat.geom.Fixed boundsF = null;
    private int countLe2;
    private neat.geom.Fixed boundsG = null;
    private int countNe2;
    private neat.crypt.KeyGroup keyRegistry = null;
    private boolean flagPe2;
    private Drawer targetA = null;
    private Drawer drawer = null;
    private float[] coordsSe = null;
    private int[] indicesTe = null;
    private boolean flagUe;
    private boolean flagVe;
    private Camera cameraWe = null;
    private Button handleXe = null;
    private boolean flagYe;
    private boolean flagZe;
    private StyleRef engineState = null;
    private SceneView fontHandle = null;
    private boolean bonusActive;
    private boolean flagDf;
    private boolean flagEf;
    private boolean flagFf;
    private boolean bonusUsed;
    private neat.crypt.KeyGroup keyGroup = null;
    private neat.crypt.ObjectList selectedSet = null;
    private boolean flagKf = false;
    private boolean flagLf;
    private int countMf;
    private float[] offsets = new float[3];
    private int countOf;
    private float scaleA;
    private float scaleB;
    private int countRf;
    private neat.crypt.ObjectList settingsCache = null;
    private boolean dirty;
    private int currentIndex;
    private boolean flagX;
    private boolean flagY;
    private boolean flagZ;
    private boolean dragging;
    private boolean closing;
    private int idleCount;
    public ReportBuilder controller = null;
    public boolean enabled2;
    public neat.crypt.KeyGroup listener = null;
    private int countGd;
    private int countHd;
    private boolean autoScroll;
    private int countJd;
    private int countKd;
    private int anchorPos;
    private neat.geom.Fixed baseline = null;
    private boolean paused;
    private GamePanel infoBox = null;
    private neat.crypt.ObjectList blockList = null;
    private neat.crypt.NodeList handleQd = null;
    private neat.crypt.NodeList cellList = null;
    private Stage display = null;
    private neat.crypt.FrameList frameList = null;
    private Clock activeEdit = null;
    private TextLayout engine = null;
    private ByteSource lastSelection = null;
    private neat.crypt.NodeList dirtyNodes = null;
    private boolean flagYd;
    private int countZd;
    private ByteSource cursor = null;
    private int countBd;
    private int countCd;
    private int countDd;
    private boolean counting;
    private boolean changed;
    private ByteSource startState = null;
    private long startTime;
    private int countId;
    private int countJd2;
    private int countKd2;
    private int countLd2;
    private int countMd;
    private int countNd;
    private int countOd;
    private int countPd;
    private int bonuses;
    private int countRd;
    private int baseline2;
    private boolean flagTd;
    private int countUd;
    private int countVd;
    private boolean dirty2;
    private int countXd;
    private boolean flagYd2;
    public static boolean debugMode;
    // Decoded string table
    private static String[] strings = {decodeString(fromStringChars("")),
            decodeString(fromStringChars("")), decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")), decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")), decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")),
            decodeString(fromStringChars("")), decodeString(fromStringChars(""))};

    static {
        BLANK_SETTINGS = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_N = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_O = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_P = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_Q = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_R = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_S = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_T = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_U = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_V = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_W = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_X = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_Y = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_Z = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_AB = ByteSource.of(decodeString(fromStringChars("")));
        spacingKey = ByteSource.of(decodeString(fromStringChars("")));
        ratioKey = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_DB = ByteSource.of(decodeString(fromStringChars("")));
        COUNT_KEY = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_FB = ByteSource.of(decodeString(fromStringChars("")));
        SPACING_KEY = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_HB = ByteSource.of(decodeString(fromStringChars("")));
        colorKey = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_JB = ByteSource.of(decodeString(fromStringChars("")));
        EMPTY_KEY = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_LB = ByteSource.of(decodeString(fromStringChars("")));
        DURATION_KEY = ByteSource.of(decodeString(fromStringChars("")));
        EMPTY_BOUNDS = neat.geom.Fixed.copyOf(neat.geom.Fixed.create(0, 8));
        ENTRY_FC = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_GC = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_HC = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_IC = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_JC = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_KC = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_LC = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_MC = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_NC = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_OC = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_PC = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_QC = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_RC = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_SC = ByteSource.of(decodeString(fromStringChars("")));
        ENTRY_TC = ByteSource.of(decodeString(fromStringChars("")));
        KEY_N = ByteSource.of(decodeString(fromStringChars("")));
        KEY_O = ByteSource.of(decodeString(fromStringChars("")));
        KEY_P = ByteSource.of(decodeString(fromStringChars("")));
        KEY_Q = ByteSource.of(decodeString(fromStringChars("")));
        KEY_R = ByteSource.of(decodeString(fromStringChars("")));
        DEBUG_ENABLED = false;
        KEY_T = ByteSource.of(decodeString(fromStringChars("")));
        fontCache = new neat.system.ObjectPool(Board.class);
    }

    public void setDirty(boolean value)
    {
        if (dirty == value) {
            return;
        }
        dirty = value;
        onDirtyChanged();
    }

    public boolean isDirty()
    {
        return dirty;
    }

    // Resets every sub-state, then clears the idle counter.
    public void reset()
    {
        resetLayout();
        resetAnimation();
        resetSelection();
        resetBonus();
        resetBounds();
        resetMoves();
        resetCaches();
        resetTimers();
        idleCount = 0;
        afterReset();
    }

}
