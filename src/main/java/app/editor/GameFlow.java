package app.editor;

import app.game.GameView;
import app.pool.Message;
import app.pool.PooledFrameH;
import app.page.element.GameState;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.system.ObjectPool;

/**
* Settings screen that edits the game view's options through two sliders,
* four toggles and a few buttons.
*/

public class GameFlow extends app.editor.Screen implements app.editor.Engine, app.editor.WidgetListener
{
    private final static int STATE_IDLE = 0;
    private final static int STATE_READY = 1;

    private final static int STATE_PLAYING_START = 10;
    private final static int STATE_PLAYING = 11;

    private final static int STATE_PAUSE_START = 12;
    private final static int STATE_PAUSED = 13;
    
    private final static int STATE_OVER = 20;
    private final static int STATE_PROMPT = 30;
    private final static int STATE_CONFIRM = 40;

    private static ObjectPool engineClass;

    private int state;

    private NativeWidget fillSlider = null;
    private NativeWidget disadvSlider = null;
    private NativeWidget completeToggle = null;
    private NativeWidget demoToggle = null;
    private NativeWidget paranoidToggle = null;
    private NativeWidget peekToggle = null;
    private NativeWidget startButton = null;
    private NativeWidget menuButton = null;
    private NativeWidget backButton = null;
    private boolean resetPending;
    private boolean levelUpPending;

    private NativeWidget playButton = null;
    private NativeWidget optionsButton = null;

    private static Class engineClassRef;

    public GameFlow() 
    { 
        super();
    }

    private void resetState( PooledFrameH a_data )
    {
        clearState();

        state = STATE_IDLE;
    }

    private void clearState()
    {
        resetEngine();
        state = STATE_IDLE;
    }

    private void setState( int a_state )
    {
        // no change - ignore
        if (state == a_state) {
            return;
        }

        // store new state
        state = a_state;

        // beginning of a state
        switch (state) {
            case STATE_PLAYING_START : 
                
                if (hasPendingChanges()) {
                    controller.showChangeDialog();
                    setState( STATE_PLAYING );
                } else {
                    pullSettingsFromView();
                    setState( STATE_PAUSED );
                }
                break;

            case STATE_PAUSE_START :
                
                pullSettingsFromView();
                setState( STATE_PAUSED );
                break;

            case STATE_PAUSED :
                
                // Clean up any pending dialogs.
                Dialog dialog = (Dialog)controller.findScreen( GameFlow.dialogClass != null ? GameFlow.dialogClass : 
                        (GameFlow.dialogClass = classForName( GameFlow.messages[ 0 ] )) );
                if (dialog != null) {
                    dialog.close();
                }

                if (levelUpPending) {
                    levelUpPending = false;
                    setState( STATE_CONFIRM );
                }
                break;

            case STATE_PROMPT :
                controller.showPrompt( false );
                break;

            case STATE_CONFIRM :
                pushSettingsToView();
                controller.showConfirmDialog();
                break;
        }

        notifyUpdated();
    }

    private void updateState( int a_deltaTime )
    {
        BoardScreen prompt;
        Confirm confirm;
        switch (state) {
            case STATE_PROMPT :
                prompt = (BoardScreen)controller.findScreen( GameFlow.promptClass != null ? GameFlow.promptClass : 
                        (GameFlow.promptClass = classForName( GameFlow.messages[ 3 ] )) );
                if (prompt == null) {
                    setState( STATE_READY );
                } else if (prompt.isAccepted()) {
                    prompt.close();
                    setState( STATE_PLAYING_START );
                } else if (prompt.isDeclined()) {
                    prompt.close();
                    setState( STATE_READY );
                }
            
                break;
                
            case STATE_CONFIRM :
                confirm = (Confirm)controller.findScreen( GameFlow.confirmClass != null ? GameFlow.confirmClass : 
                        (GameFlow.confirmClass = classForName( GameFlow.messages[ 2 ] )) );
                if (confirm == null) {
                    setState( STATE_READY );
                } else if (confirm.isFinished()) {
                    confirm.close();
                    setState( STATE_READY );
                }

                break;
        }
    }

    private void checkTransition()
    {
        Dialog dialog;
        switch (state) {
            case STATE_PLAYING :
                dialog = (Dialog)controller.findScreen( GameFlow.dialogClass != null ? GameFlow.dialogClass : 
                        (GameFlow.dialogClass = classForName( GameFlow.messages[ 0 ] )) );
                if (dialog == null || !dialog.isOpen() || dialog.isClosing()) {
                    setState( STATE_PAUSE_START );
                }
                break;
        }
    }

    public boolean isPlaying()
    {
        return (state == STATE_PAUSED);
    }

    public boolean isOver()
    {
        return (state == STATE_OVER);
    }

    private void loadWidgets( PooledFrameH a_data )
    {
        releaseWidgets();

        if (a_data.partB != null) {
            fillSlider = createWidget( a_data.partB );
        }

        if (a_data.partC != null) {
            disadvSlider = createWidget( a_data.partC );
        }

        if (a_data.partD != null) {
            completeToggle = createWidget( a_data.partD );
        }

        if (a_data.partE != null) {
            demoToggle = createWidget( a_data.partE );
        }

        if (a_data.partF != null) {
            paranoidToggle = createWidget( a_data.partF );
        }

        if (a_data.partG != null) {
            peekToggle = createWidget( a_data.partG );
        }
        
        if (a_data.partH != null) {
            startButton = createWidget( a_data.partH );
        }

        if (a_data.partI != null) {
            menuButton = createWidget( a_data.partI );
        }

        if (a_data.partJ != null) {
            backButton = createWidget( a_data.partJ );
        }

        resetPending = false;
        levelUpPending = false;

        if (a_data.partK != null) {
            playButton = createWidget( a_data.partK );
        }

        if (a_data.partL != null) {
            optionsButton = createWidget( a_data.partL );
        }
    }

    private void releaseWidgets()
    {
        if (fillSlider != null) {
            fillSlider.delete();
            fillSlider = null;
        }

        if (disadvSlider != null) {
            disadvSlider.delete();
            disadvSlider = null;
        }

        if (completeToggle != null) {
            completeToggle.delete();
            completeToggle = null;
        }

        if (demoToggle != null) {
            demoToggle.delete();
            demoToggle = null;
        }

        if (paranoidToggle != null) {
            paranoidToggle.delete();
            paranoidToggle = null;
        }

        if (peekToggle != null) {
            peekToggle.delete();
            peekToggle = null;
        }

        if (startButton != null) {
            startButton.delete();
            startButton = null;
        }

        if (menuButton != null) {
            menuButton.delete();
            menuButton = null;
        }

        if (backButton != null) {
            backButton.delete();
            backButton = null;
        }

        if (playButton != null) {
            playButton.delete();
            playButton = null;
        }

        if (optionsButton != null) {
            optionsButton.delete();
            optionsButton = null;
        }
    }

    private void notifyUpdated()
    {
        invalidate();
    }

    private void pushSettingsToView()
    {
        GameView view = controller.getGameView();
        GameState data = view.getState();

        // Push slider values.
        if (fillSlider != null) {
            int fillLevel = 0;
            if (view.isFillEnabled()) {
                fillLevel = view.getFillLevel();
            }

            if (fillSlider instanceof DraggablePanel) {
                Fixed newOffset = Fixed.obtain();
                newOffset.set( fillLevel ).divide( 100 );
                ((DraggablePanel)fillSlider).setValue( newOffset );
                newOffset.delete();
            }
        }

        if (disadvSlider != null) {
            int disadvLevel = 0;
            if (view.isDisadvEnabled()) {
                disadvLevel = view.getDisadvLevel();
            }
            
            if (disadvSlider instanceof DraggablePanel) {
                Fixed newOffset = Fixed.obtain();
                newOffset.set( disadvLevel ).divide( 100 );
                ((DraggablePanel)disadvSlider).setValue( newOffset );
                newOffset.delete();
            }
        }

        // Set toggle values.
        if (completeToggle != null) {
            boolean gameComplete = data.complete;
            if (completeToggle instanceof CheckBox) {
                ((CheckBox)completeToggle).setChecked( gameComplete );
            }
        }

        if (demoToggle != null) {
            boolean demoMode = view.isDemoMode();

            if (demoToggle instanceof CheckBox) {
                ((CheckBox)demoToggle).setChecked( demoMode );
            }
        }

        if (paranoidToggle != null) {
            boolean paranoidOn = data.paranoid;
            boolean paranoidRIV = (paranoidOn == view.isStoredParanoid() ? false : true);

            if (paranoidToggle instanceof CheckBox) {
                ((CheckBox)paranoidToggle).setChecked( paranoidOn );
                if (paranoidRIV) 
                    ((CheckBox)paranoidToggle).setMarked( false );
            }
        }

        if (peekToggle != null) {
            boolean peekOn = view.isPeekOn();

            if (peekToggle instanceof CheckBox) {
                ((CheckBox)peekToggle).setChecked( peekOn );
            }
        }

        resetPending = false;
    }

    private boolean hasPendingChanges()
    {
        GameView view = controller.getGameView();
        GameState data = view.getState();
        
        if (completeToggle != null) {
            boolean gameComplete = data.complete;

            if (completeToggle instanceof CheckBox) {
                if (((CheckBox)completeToggle).isChecked() != gameComplete) {
                    return true;
                }
            }
        }

        if (paranoidToggle != null) {
            boolean paranoidOn = data.paranoid;
            boolean paranoidRIV = (paranoidOn == view.isStoredParanoid() ? false : true);

            if (paranoidToggle instanceof CheckBox) {
                boolean newParanoid = ((CheckBox)paranoidToggle).isChecked();
                boolean newRIV = (((CheckBox)paranoidToggle).isMarked() ? false : true);

                if (newParanoid != paranoidOn || newRIV != paranoidRIV) {
                    return true;
                }
            }
        }

        return false;
    }

    private void pullSettingsFromView()
    {
        GameView view = controller.getGameView();
        GameState data = view.getState();

        // Store whether there were changes.
        boolean anyModifications = false;

        boolean gameComplete = data.complete;
        if (fillSlider != null) {
            int fillLevel = 0;
            if (view.isFillEnabled()) {
                fillLevel = view.getFillLevel();
            }

            if (fillSlider instanceof DraggablePanel) {
                Fixed offset = Fixed.obtain();

                ((DraggablePanel)fillSlider).applyOffset( offset );
                offset.multiply( 100 ).add( Fixed.valueOf( 0, 5 ) );
                int newFillLevel = (int)offset.longValue();

                if (newFillLevel < 0) {
                    newFillLevel = 0;
                } else if (newFillLevel > 100) {
                    newFillLevel = 100;
                }

                offset.delete();

                // Now check if it is different, and if so, set it.
                if (fillLevel != newFillLevel) {
                    view.setCounter( newFillLevel );
                    view.setBit( newFillLevel > 0 ? true : false );
                    anyModifications = true;
                }
            }
        }

        if (disadvSlider != null) {
            int disadvLevel = 0;
            if (view.isDisadvEnabled()) {
                disadvLevel = view.getDisadvLevel();
            }

            if (disadvSlider instanceof DraggablePanel) {
                Fixed offset = Fixed.obtain();

                ((DraggablePanel)disadvSlider).applyOffset( offset );
                offset.multiply( 100 ).add( Fixed.valueOf( 0, 5 ) );
                int newDisadvLevel = (int)offset.longValue();

                if (newDisadvLevel < 0) {
                    newDisadvLevel = 0;
                } else if (newDisadvLevel > 100) {
                    newDisadvLevel = 100;
                }

                offset.delete();

                // Now check if it is different, and if so, set it.
                if (disadvLevel != newDisadvLevel) {
                    view.setSecondCounter( newDisadvLevel );
                    view.setSecondBit( newDisadvLevel > 0 ? true : false );
                    anyModifications = true;
                }
            }
        }

        if (completeToggle != null) {
            if (completeToggle instanceof CheckBox) {
                boolean newGameComplete = ((CheckBox)completeToggle).isChecked();

                if (newGameComplete != gameComplete) {
                    data.complete = newGameComplete;
                    anyModifications = true;
                }
            }
        }

        if (demoToggle != null) {
            boolean demoMode = view.isDemoMode();

            if (demoToggle instanceof CheckBox) {
                boolean newDemoMode = ((CheckBox)demoToggle).isChecked();

                if (newDemoMode != demoMode) {
                    view.setDemoMode( newDemoMode );
                    anyModifications = true;
                }
            }
        }

        if (paranoidToggle != null) {
            boolean paranoidOn = data.paranoid;
            boolean paranoidRIV = (paranoidOn == view.isStoredParanoid() ? false : true);

            if (paranoidToggle instanceof CheckBox) {
                boolean newParanoid = ((CheckBox)paranoidToggle).isChecked();
                boolean newRIV = (((CheckBox)paranoidToggle).isMarked() ? false : true);

                if (newParanoid != paranoidOn || newRIV != paranoidRIV) {
                    data.paranoid = newParanoid;
                    view.updateParanoid();
                    anyModifications = true;
                }
            }
        }

        if (peekToggle != null) {
            boolean peekOn = view.isPeekOn();

            if (peekToggle instanceof CheckBox) {
                boolean newPeek = ((CheckBox)peekToggle).isChecked();

                if (newPeek != peekOn) {
                    view.setPeek( newPeek );
                    anyModifications = true;
                }
            }
        }

        // If reset was pending, clear it and state.
        if (resetPending) {
            resetPending = false;
            view.resetProgress();
            anyModifications = true;
        }

        // Now, apply any changes that happened to the model.
        boolean newGameComplete = data.complete;
        if (anyModifications) {
            view.saveSettings();
        }

        // Queue the confirmation when saving set the completion flag again
        // after it had been cleared here.
        if (gameComplete && !newGameComplete && data.complete) {
            levelUpPending = true;
        }
    }

    private void syncSliders()
    {
        if (state == STATE_IDLE) {
            return;
        }

        GameView view = controller.getGameView();

        // Process level fill dial change
        int fillLevel = 0;
        if (view.isFillEnabled()) {
            fillLevel = view.getFillLevel();
        }

        if (fillSlider != null && fillSlider instanceof DraggablePanel) {
            Fixed offset = Fixed.obtain();

            ((DraggablePanel)fillSlider).applyOffset( offset );
            offset.multiply( 100 ).add( Fixed.valueOf( 0, 5 ) );
            int newFillLevel = (int)offset.longValue();

            if (newFillLevel < 0) {
                newFillLevel = 0;
            } else if (newFillLevel > 100) {
                newFillLevel = 100;
            }

            offset.delete();

            // Now check if it is different, and if so, set it.
            if (fillLevel != newFillLevel) {
                fillLevel = newFillLevel;
                boolean newDigit = (newFillLevel > 0 ? true : false);
            }
        }

        int disadvLevel = 0;
        if (view.isDisadvEnabled()) {
            disadvLevel = view.getDisadvLevel();
        }

        if (disadvSlider != null && disadvSlider instanceof DraggablePanel) {
            Fixed offset = Fixed.obtain();

            ((DraggablePanel)disadvSlider).applyOffset( offset );
            offset.multiply( 100 ).add( Fixed.valueOf( 0, 5 ) );
            int newDisadvLevel = (int)offset.longValue();

            if (newDisadvLevel < 0) {
                newDisadvLevel = 0;
            } else if (newDisadvLevel > 100) {
                newDisadvLevel = 100;
            }

            offset.delete();

            // Now check if it is different, and if so, set it.
            if (disadvLevel != newDisadvLevel) {
                disadvLevel = newDisadvLevel;
                boolean newDigit = (newDisadvLevel > 0 ? true : false);
            }
        }

        // Update view with changes.
        view.previewLevels( fillLevel, disadvLevel );
    }

    private void resetEngine()
    {
        GameView view = controller.getGameView();
        view.resetGame();
    }

    private void requestReset()
    {
        resetPending = true;
        if (demoToggle instanceof CheckBox) {
            ((CheckBox)demoToggle).setChecked( true );
        }
    }

    public void attachTo( NativeWidget a_clickTarget )
    {
        // Start button.
        if (a_clickTarget == startButton) {
            requestReset();
        }

        if (a_clickTarget == menuButton) {
            setState( STATE_PROMPT );
        }

        if (a_clickTarget == playButton) {
            setState( STATE_PLAYING_START );
        }

        if (a_clickTarget == optionsButton) {
            setState( STATE_OVER );
        }
    }

    public void detachFrom( NativeWidget a_focusTarget )
    {
    }

    public void unbind( NativeWidget a_disposeTarget )
    {
        if (a_disposeTarget == fillSlider) {
            fillSlider = null;
        }

        if (a_disposeTarget == disadvSlider) {
            disadvSlider = null;
        }

        if (a_disposeTarget == completeToggle) {
            completeToggle = null;
        }

        if (a_disposeTarget == demoToggle) {
            demoToggle = null;
        }

        if (a_disposeTarget == paranoidToggle) {
            paranoidToggle = null;
        }

        if (a_disposeTarget == peekToggle) {
            peekToggle = null;
        }

        if (a_disposeTarget == startButton) {
            startButton = null;
        }

        if (a_disposeTarget == menuButton) {
            menuButton = null;
        }

        if (a_disposeTarget == backButton) {
            backButton = null;
        }

        if (a_disposeTarget == playButton) {
            playButton = null;
        }

        if (a_disposeTarget == optionsButton) {
            optionsButton = null;
        }
    }

    public void onSelectionChanged( CheckBox a_cb, boolean a_selected )
    {
    }

    public void onSliderChanged( DraggablePanel a_panel, Point a_movement )
    {
        if (a_panel == fillSlider || a_panel == disadvSlider) {
            syncSliders();
        }
    }

    // Screen overrides
    protected void onPrepare()
    {
        super.onPrepare();
    }

    protected void onScale( float a_delta ) {
        super.onScale( a_delta );
    }

    protected boolean canClose()
    {
        return true;
    }

    protected void onRefresh()
    {
        super.onRefresh();
    }

    protected void onConfigure( Message a_data )
    {
        super.onConfigure( a_data );

        if (!(a_data instanceof PooledFrameH)) {
            throw new RuntimeException( new StringBuffer(GameFlow.messages[ 1 ]).append( a_data ).toString() );
        }

        // Create widgets
        PooledFrameH data = (PooledFrameH)a_data;

        resetState( data );
        loadWidgets( data );
        pushSettingsToView();

        setState( STATE_READY );
        syncSliders();
    }

    protected void onDetach()
    {
        releaseWidgets();
        clearState();
        super.onDetach();
    }

    protected void onUpdate()
    {
        super.onUpdate();
    }

    protected void onTick( int a_deltaTime )
    {
        super.onTick( a_deltaTime );
        updateState( a_deltaTime );
    }

    protected void onReset()
    {
        super.onReset();
        checkTransition();
    }

    protected boolean isWidgetEnabled( NativeWidget a_changeTarget )
    {
        if (!super.isWidgetEnabled( a_changeTarget ))
            return false;

        if (state != STATE_READY) {
            return false;
        }

        return true;
    }

    // Publics
    public static GameFlow create( Config a_useless )
    {
        GameFlow newNode = (GameFlow)GameFlow.engineClass.acquire();
        newNode.setup( a_useless );
        return newNode;
    }

    public void delete()
    {
        GameFlow.engineClass.release( this );
    }

    static Class classForName( String a_className )
    {
        try {
            return Class.forName( a_className );
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }

    private static Class confirmClass;
    private static Class dialogClass;
    private static Class promptClass;
    private static String [] messages = new String[ 5 ];
    static {
        GameFlow.messages[ 0 ] = decode( "UPS!aPIW`v\u001AdJnh[G" );
        GameFlow.messages[ 1 ] = decode( "ZOW/e\u0014SF{p]ND|$FE@`vP\u001A\u0003" );
        GameFlow.messages[ 2 ] = decode( "UPS!aPIW`v\u001AcLab]RN" );
        GameFlow.messages[ 3 ] = decode( "UPS!aPIW`v\u001AbLnvPs@}aQN" );
        GameFlow.messages[ 4 ] = decode( "UPS!aPIW`v\u001AgBbarLLx" );

        GameFlow.engineClass = new ObjectPool( GameFlow.engineClassRef != null ? GameFlow.engineClassRef : 
                (GameFlow.engineClassRef = classForName( GameFlow.messages[ 4 ] )) );
    }

    // Strings are stored XOR-masked with a five-value repeating key.
    private static String decode( String a_text )
    {
        char[] chars = a_text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0 :
                    key = 52;
                    break;
                case 1 :
                    key = 32;
                    break;
                case 2 :
                    key = 35;
                    break;
                case 3 :
                    key = 15;
                    break;
                default :
                    key = 4;
                    break;
            }
            chars[ i ] = (char)(chars[ i ] ^ key);
        }
        return new String( chars ).intern();
    }
}
