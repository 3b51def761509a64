package app.game;

import app.game.data.HintData;
import app.game.data.LevelSceneData;
import engine.component.Drawable;
import engine.component.InputHandler;
import engine.component.Startable;
import engine.component.Updatable;
import engine.component.data.ComponentData;
import engine.node.AnimNode;
import app.scene.Animation;
import engine.node.FadeNode;
import engine.node.Node;
import engine.node.NodeLoader;
import engine.scene.Scene;
import engine.scene.SceneController;
import engine.scene.SkipButton;
import engine.scene.data.GameSettings;
import engine.scene.data.SceneData;
import neat.crypt.IntList;
import neat.crypt.ObjectArray;
import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.crypt.dump.Handle;
import neat.geom.linear.Vector3;
import neat.math.shading.Material;
import neat.system.ObjectPool;
import neat.system.graphics.renderer.Config;
import neat.system.graphics.renderer.Renderer;
import neat.system.input.PooledKeyEventB;
import neat.system.input.PooledMouseEventB;
import neat.system.input.PooledKeyEvent;
import neat.system.input.Navigator;
import neat.system.input.PooledMouseEventC;

/**
 * 关卡场景
 */
public class LevelScene extends SceneController implements Startable, Updatable, Drawable, InputHandler {

	// 无阶段
	private static final int PHASE_NONE = 0;
	// 准备阶段
	private static final int PHASE_READY = 1;
	// 等待阶段（应用显示模式）
	private static final int PHASE_WAIT = 2;
	// 开场阶段
	private static final int PHASE_START = 3;
	// 关卡阶段
	private static final int PHASE_LEVEL = 4;
	// 通关阶段（应用显示开关）
	private static final int PHASE_PASS = 5;
	// 过关阶段
	private static final int PHASE_SUCCESSFUL = 6;
	// 关卡结束阶段
	private static final int PHASE_FINISH = 7;
	// 终止阶段
	private static final int PHASE_END = 8;

	// 初始状态
	private static final int STATE_START = 0;
	// 提示播放状态
	private static final int STATE_PLAY = 1;
	// 效果播放状态
	private static final int STATE_FINISH = 2;

	// 隐藏
	private static final int FADE_HIDDEN = 0;
	// 渐入
	private static final int FADE_IN = 1;
	// 显示
	private static final int FADE_SHOWN = 2;
	// 渐出
	private static final int FADE_OUT = 3;

	// 提示动画数量
	private static final int HINT_ANIM_COUNT = 3;

	private static ObjectPool pool;

	// 当前阶段
	private int phase;
	// 显示模式已应用
	private boolean modeApplied;
	// 显示开关已应用
	private boolean enabledApplied;
	// 运行时间
	private int time;
	// 阶段内帧数
	private int phaseFrames;

	// 关卡
	private ByteSource level = null;
	// 节点加载器
	private NodeLoader curNodeLoader = null;
	// 战场盘
	private Config levelLayer = null;

	// 状态
	private int levelState;
	// 渐变状态
	private int fadeState;
	// 渐变进度
	private float fadeProgress;
	// 渐变时长
	private int fadeDuration;

	// 提示播放中
	private boolean hintActive;
	// 提示数据
	private HintData hintData = null;
	// 提示节点
	private Node hintNode = null;
	// 提示动画列表
	private ObjectArray hintAnims = null;
	// 当前提示索引
	private int hintIndex;
	// 提示时长列表
	private IntList hintDurations = null;
	// 提示计时
	private int hintTimer;

	// 效果播放中
	private boolean effectActive;
	// 效果播放时间
	private int effectTime;

	private Node pHintAnim = null;
	private Node pInsertScoreAnim = null;
	private Node pExplodeAnim = null;
	private Node pLineAnim = null;

	// 颜色起始值
	private Vector3 colorStart = null;
	// 颜色结束值
	private Vector3 colorEnd = null;
	// 当前颜色
	private Vector3 currentColor = null;
	// 每毫秒颜色步长
	private Vector3 colorStep = null;

	// 切换间隔
	private int changeFrameCount;
	// 切换倒计时
	private int frameCount;

	private static String[] messages;

	static {
		messages = new String[] {
			decode( "A~\u0010" ),
			decode( "J\u007FTk8Ru\u0018'.Gu\u001Ab}@q\u0000fg\u0004" ),
			decode( "J\u007FTk8Ru\u0018'.Gu\u001Abg\u0004" ),
			decode( "J\u007FTo4JdTc<PqN'" )
		};
		pool = new ObjectPool( LevelScene.class );
	}


	/**
	 * 解码字符串
	 */
	private static String decode( String text ) {
		char[] chars = text.toCharArray();
		for ( int index = 0; index < chars.length; index++ ) {
			int key;
			switch ( index % 5 ) {
			case 0 :
				key = 36;
				break;
			case 1 :
				key = 16;
				break;
			case 2 :
				key = 116;
				break;
			case 3 :
				key = 7;
				break;
			default :
				key = 93;
				break;
			}
			chars[ index ] = ( char )( chars[ index ] ^ key );
		}
		return new String( chars ).intern();
	}


	/**
	 * 设置场景阶段
	 */
	private void setPhase( int phase ) {
		if ( phase == this.phase )
			return;
		this.phase = phase;
		if ( this.phase == PHASE_NONE )
			return;
		phaseFrames = 0;

		LevelSceneData data = ( LevelSceneData )getData();
		switch ( this.phase ) {
		case PHASE_NONE :
			time = 0;
			break;
		case PHASE_READY :
			modeApplied = false;
			enabledApplied = false;
			time = 0;
			setPhase( PHASE_WAIT );
			break;
		case PHASE_START :
			setLevelState( STATE_PLAY );
			setPhase( PHASE_LEVEL );
			break;
		case PHASE_LEVEL :
			if ( !loadLevelData() ) {
				setPhase( PHASE_PASS );
				return;
			}
			break;
		case PHASE_SUCCESSFUL :
			onSuccessful();
			break;
		case PHASE_FINISH : {
			ByteSource message = ByteSource.create( messages[ 0 ] );
			sendMessage( message );
			message.delete();
			break;
		}
		default :
			break;
		}
	}


	/**
	 * 关卡更新
	 */
	private void updateLevel( int delta ) {
		if ( phase == PHASE_NONE )
			return;

		LevelSceneData data = ( LevelSceneData )getData();
		if ( levelState == STATE_PLAY && isHintFinished() ) {
			setLevelState( STATE_FINISH );
		}
		switch ( phase ) {
		case PHASE_READY :
			return;
		case PHASE_WAIT :
			if ( modeApplied && phaseFrames >= 2 ) {
				setPhase( PHASE_START );
				return;
			}
			applySettings( phase );
			return;
		case PHASE_LEVEL :
			if ( !isLevelRunning() ) {
				stopLevel();
				setPhase( PHASE_PASS );
				return;
			}
			break;
		case PHASE_PASS :
			if ( enabledApplied ) {
				setPhase( PHASE_SUCCESSFUL );
				return;
			}
			applySettings( phase );
			break;
		case PHASE_SUCCESSFUL :
			if ( levelState != STATE_PLAY && isEffectFinished() ) {
				setPhase( PHASE_FINISH );
				return;
			}
			break;
		default :
			break;
		}
		time += delta;
		if ( time >= data.duration && !isSettingsApplied() ) {
			applySettings( PHASE_NONE );
		}
		updateFade( delta );
	}


	/**
	 * 每帧调用
	 */
	public void onFrame() {
		if ( phase == PHASE_NONE ) {
			setPhase( PHASE_READY );
		}
		phaseFrames++;
	}


	/**
	 * 应用显示设置（等待阶段只应用模式，通关阶段只应用开关，其余两者都应用）
	 */
	private void applySettings( int phase ) {
		boolean applied;
		if ( phase == PHASE_WAIT ) {
			applied = modeApplied;
		} else if ( phase == PHASE_PASS ) {
			applied = enabledApplied;
		} else {
			applied = enabledApplied && modeApplied;
		}
		if ( applied )
			return;

		GameSettings settings = manager.getConfig().getSettings();
		if ( settings instanceof GameSettings ) {
			Renderer renderer = manager.getRenderer();
			if ( phase == PHASE_WAIT ) {
				renderer.setMode( settings.mode );
				if ( settings.mode != renderer.getMode() ) {
					renderer.refresh();
				}
			} else if ( phase == PHASE_PASS ) {
				renderer.setEnabled( settings.enabled );
				settings.enabled = renderer.isEnabled();
			} else {
				renderer.setMode( settings.mode );
				renderer.setEnabled( settings.enabled );
				settings.enabled = renderer.isEnabled();
			}
		}
		if ( phase == PHASE_WAIT ) {
			modeApplied = true;
		} else if ( phase == PHASE_PASS ) {
			enabledApplied = true;
		} else {
			modeApplied = true;
			enabledApplied = true;
		}
		phaseFrames = 0;
	}


	/**
	 * 显示设置是否已全部应用
	 */
	private boolean isSettingsApplied() {
		return enabledApplied && modeApplied;
	}


	/**
	 * 加载关卡数据
	 */
	private boolean loadLevelData() {
		unloadLevel();
		LevelSceneData data = ( LevelSceneData )getData();
		if ( data.levelRef == null ) {
			return false;
		}
		Shadow resource = data.levelRef.resolve();
		if ( !( resource instanceof SceneData ) ) {
			throw new RuntimeException( messages[ 2 ] + data.levelRef );
		}
		Scene scene = manager.createScene( ( SceneData )resource );
		if ( scene == null ) {
			throw new RuntimeException( messages[ 2 ] + data.levelRef );
		}
		level = scene.getName().copy();
		scene.start();
		return true;
	}


	/**
	 * 关卡是否运行中
	 */
	private boolean isLevelRunning() {
		if ( level == null ) {
			return false;
		}
		Scene scene = manager.findScene( level );
		if ( scene == null ) {
			return false;
		}
		return scene.isRunning();
	}


	/**
	 * 卸载关卡
	 */
	private void unloadLevel() {
		if ( level == null ) {
			return;
		}
		Scene scene = manager.findScene( level );
		if ( scene != null ) {
			manager.removeScene( scene );
		}
		level.delete();
		level = null;
	}


	/**
	 * 停止关卡
	 */
	private void stopLevel() {
		if ( level == null ) {
			return;
		}
		Scene scene = manager.findScene( level );
		if ( scene != null ) {
			scene.stop();
		}
	}


	/**
	 * 设置关卡暂停
	 */
	private void setLevelPaused( boolean paused ) {
		if ( level == null ) {
			return;
		}
		Scene scene = manager.findScene( level );
		if ( scene != null ) {
			scene.setPaused( paused );
		}
	}


	/**
	 * 关卡可否暂停
	 */
	private boolean isLevelPausable() {
		if ( level == null ) {
			return true;
		}
		Scene scene = manager.findScene( level );
		if ( scene != null ) {
			return scene.isPausable();
		}
		return true;
	}


	/**
	 * 进入关卡
	 */
	public void enterGame() {
		exitGame();
		LevelSceneData data = ( LevelSceneData )getData();
		if ( data.resourceRef != null ) {
			manager.loadResource( data.resourceRef.resolve() );
			manager.commitResources();
		}
		if ( data.layerRef != null ) {
			levelLayer = manager.createLayer( data.layerRef );
			if ( levelLayer != null ) {
				levelLayer.setVisible( false );
			}
		}
		if ( data.nodeFile != null ) {
			curNodeLoader = manager.createNodeLoader();
			curNodeLoader.load( data.nodeFile );
			curNodeLoader.setVisible( true );
		}
		levelState = STATE_START;
		fadeState = FADE_HIDDEN;
		fadeDuration = 0;
		loadHint();
		loadEffect();
	}


	/**
	 * 退出关卡
	 */
	private void exitGame() {
		unloadEffect();
		unloadHint();
		if ( curNodeLoader != null ) {
			curNodeLoader.delete();
			curNodeLoader = null;
		}
		if ( levelLayer != null ) {
			manager.releaseLayer( levelLayer );
			levelLayer = null;
		}
	}


	/**
	 * 设置状态
	 */
	private void setLevelState( int levelState ) {
		if ( levelState == this.levelState ) {
			return;
		}
		switch ( this.levelState ) {
		case STATE_PLAY :
			stopHint();
			break;
		case STATE_FINISH :
			stopEffect();
			break;
		default :
			break;
		}
		this.levelState = levelState;
		fadeState = FADE_HIDDEN;
		fadeProgress = 0.0F;
		switch ( this.levelState ) {
		case STATE_PLAY :
			startHint();
			break;
		case STATE_FINISH :
			startEffect();
			break;
		default :
			break;
		}
	}


	/**
	 * 重置渐变
	 */
	private void resetFade() {
		fadeState = FADE_HIDDEN;
		fadeProgress = 0.0F;
		fadeDuration = 0;
	}


	/**
	 * 渐入
	 */
	private void fadeIn( int duration ) {
		if ( fadeState != FADE_IN && fadeState != FADE_SHOWN ) {
			fadeState = FADE_IN;
			fadeDuration = duration;
		}
	}


	/**
	 * 渐出
	 */
	private void fadeOut( int duration ) {
		if ( fadeState != FADE_HIDDEN && fadeState != FADE_OUT ) {
			fadeState = FADE_OUT;
			fadeDuration = duration;
		}
	}


	/**
	 * 更新渐变（渐变期间暂停关卡）
	 */
	private void updateFade( int delta ) {
		switch ( fadeState ) {
		case FADE_HIDDEN :
			setLevelPaused( false );
			break;
		case FADE_IN :
			if ( !isLevelPausable() ) {
				return;
			}
			setLevelPaused( true );
			if ( fadeDuration <= 0 ) {
				fadeProgress = 1.0F;
			} else {
				fadeProgress += ( float )delta / fadeDuration;
			}
			if ( fadeProgress >= 1.0F ) {
				fadeState = FADE_SHOWN;
				fadeProgress = 1.0F;
			}
			break;
		case FADE_SHOWN :
			setLevelPaused( false );
			break;
		case FADE_OUT :
			if ( !isLevelPausable() ) {
				return;
			}
			setLevelPaused( true );
			if ( fadeDuration <= 0 ) {
				fadeProgress = 0.0F;
			} else {
				fadeProgress -= ( float )delta / fadeDuration;
			}
			if ( fadeProgress <= 0.0F ) {
				fadeState = FADE_HIDDEN;
				fadeProgress = 0.0F;
			}
			break;
		default :
			break;
		}
		switch ( levelState ) {
		case STATE_PLAY :
			updateHint( delta );
			break;
		case STATE_FINISH :
			updateEffect( delta );
			break;
		default :
			break;
		}
	}


	/**
	 * 绘制场景
	 */
	private void paintScene() {
		switch ( levelState ) {
		case STATE_FINISH :
			paintEffect();
			break;
		default :
			break;
		}
		if ( curNodeLoader != null ) {
			curNodeLoader.paint();
		}
	}


	/**
	 * 加载提示数据
	 */
	private void loadHint() {
		unloadHint();
		LevelSceneData data = ( LevelSceneData )getData();
		if ( data.hintRef == null ) {
			return;
		}
		Shadow resource = data.hintRef.resolve();
		if ( resource == null ) {
			return;
		}
		if ( !( resource instanceof HintData ) ) {
			throw new RuntimeException( messages[ 3 ] + data.hintRef );
		}
		hintData = ( HintData )resource;
		hintActive = false;
		hintIndex = 0;
		if ( hintData.nodeId != null ) {
			hintNode = curNodeLoader.createNode( hintData.nodeId );
			if ( hintNode == null ) {
				unloadHint();
				return;
			}
			hintNode.setVisible( false );
		}
		hintAnims = ObjectArray.obtain();
		hintAnims.setSize( HINT_ANIM_COUNT );
		hintDurations = IntList.obtain();
		hintDurations.setSize( HINT_ANIM_COUNT );
		for ( int index = 1; index <= HINT_ANIM_COUNT; index++ ) {
			Handle animRef = null;
			int duration = 0;
			switch ( index ) {
			case 1 :
				animRef = hintData.animation1;
				duration = hintData.duration1;
				break;
			case 2 :
				animRef = hintData.animation2;
				duration = hintData.duration2;
				break;
			case 3 :
				animRef = hintData.animation3;
				duration = hintData.duration3;
				break;
			default :
				break;
			}
			if ( animRef != null && duration > 0 ) {
				Animation animation;
				try {
					if ( !curNodeLoader.hasAnimation( animRef ) ) {
						continue;
					}
					animation = curNodeLoader.getAnimation( animRef );
					if ( animation == null ) {
						continue;
					}
				} catch ( Throwable e ) {
					continue;
				}
				hintAnims.set( index - 1, animation );
				hintDurations.set( index - 1, duration );
			}
		}
	}


	/**
	 * 卸载提示数据
	 */
	private void unloadHint() {
		hintActive = false;
		if ( hintNode != null ) {
			hintNode.delete();
			hintNode = null;
		}
		if ( hintAnims != null ) {
			hintAnims.clear();
			hintAnims.delete();
			hintAnims = null;
		}
		if ( hintDurations != null ) {
			hintDurations.delete();
			hintDurations = null;
		}
		if ( hintData != null ) {
			hintData.delete();
			hintData = null;
		}
	}


	/**
	 * 开始提示
	 */
	private void startHint() {
		if ( hintData == null ) {
			return;
		}
		hintActive = true;
		hintIndex = 0;
		hintTimer = hintData.startDelay;
	}


	/**
	 * 停止提示
	 */
	private void stopHint() {
		if ( hintData == null ) {
			return;
		}
		hintActive = false;
		if ( hintNode != null ) {
			hintNode.setVisible( false );
		}
	}


	/**
	 * 切换到下一个有效的提示动画，没有则结束提示
	 */
	private void nextHint() {
		if ( !hintActive ) {
			return;
		}
		hintActive = false;
		Animation animation;
		do {
			hintIndex++;
			if ( hintIndex > HINT_ANIM_COUNT ) {
				return;
			}
			animation = ( Animation )hintAnims.get( hintIndex - 1 );
			hintTimer = hintDurations.get( hintIndex - 1 );
		} while ( animation == null || hintTimer <= 0 );
		if ( hintNode instanceof AnimNode ) {
			( ( AnimNode )hintNode ).setAnimation( animation );
		}
		hintActive = true;
		fadeIn( hintData.fadeInTime );
	}


	/**
	 * 提示是否结束
	 */
	private boolean isHintFinished() {
		return !hintActive;
	}


	/**
	 * 更新提示
	 */
	private void updateHint( int delta ) {
		if ( !hintActive ) {
			return;
		}
		if ( hintIndex == 0 ) {
			hintTimer -= delta;
			if ( hintTimer <= 0 ) {
				nextHint();
				return;
			}
		} else {
			if ( fadeState == FADE_SHOWN ) {
				hintTimer -= delta;
				if ( hintTimer <= 0 ) {
					fadeOut( hintData.fadeOutTime );
					hintTimer = hintData.interval;
				}
			} else if ( fadeState == FADE_HIDDEN ) {
				hintTimer -= delta;
				if ( hintTimer <= 0 ) {
					nextHint();
					return;
				}
			}
			if ( hintNode == null ) {
				return;
			}
			if ( fadeProgress > 0.0F && fadeState != FADE_HIDDEN ) {
				hintNode.setVisible( true );
				if ( hintNode instanceof FadeNode ) {
					if ( fadeProgress == 1.0F ) {
						( ( FadeNode )hintNode ).setOpaque();
					} else {
						( ( FadeNode )hintNode ).setAlpha( fadeProgress );
					}
				}
			} else {
				hintNode.setVisible( false );
			}
		}
	}


	/**
	 * 加载效果数据
	 */
	private void loadEffect() {
		unloadEffect();
		LevelSceneData data = ( LevelSceneData )getData();
		if ( data.hintAnimId != null ) {
			pHintAnim = curNodeLoader.createNode( data.hintAnimId );
			pHintAnim.setVisible( false );
		}
		if ( data.insertScoreAnimId != null ) {
			pInsertScoreAnim = curNodeLoader.createNode( data.insertScoreAnimId );
			pInsertScoreAnim.setVisible( false );
		}
		if ( data.explodeAnimId != null ) {
			pExplodeAnim = curNodeLoader.createNode( data.explodeAnimId );
			pExplodeAnim.setVisible( false );
		}
		if ( data.lineAnimId != null ) {
			pLineAnim = curNodeLoader.createNode( data.lineAnimId );
			pLineAnim.setVisible( false );
		}
		if ( pLineAnim != null ) {
			if ( data.backStart != null ) {
				colorStart = data.backStart.copy();
			} else {
				colorStart = Vector3.obtain();
			}
			if ( data.backEnd != null ) {
				colorEnd = data.backEnd.copy();
			} else {
				colorEnd = Vector3.obtain();
			}
			if ( data.backStep != null ) {
				colorStep = data.backStep.copy();
			} else {
				colorStep = Vector3.obtain();
			}
			changeFrameCount = data.changeFrameCount;
			if ( changeFrameCount <= 0 ) {
				changeFrameCount = 1;
			}
			currentColor = Vector3.obtain();
			currentColor.set( colorStart );
			frameCount = 0;
		}
		effectTime = 0;
		effectActive = false;
	}


	/**
	 * 卸载效果数据
	 */
	private void unloadEffect() {
		effectActive = false;
		if ( pHintAnim != null ) {
			pHintAnim.delete();
			pHintAnim = null;
		}
		if ( pInsertScoreAnim != null ) {
			pInsertScoreAnim.delete();
			pInsertScoreAnim = null;
		}
		if ( pExplodeAnim != null ) {
			pExplodeAnim.delete();
			pExplodeAnim = null;
		}
		if ( pLineAnim != null ) {
			pLineAnim.delete();
			pLineAnim = null;
		}
		if ( colorStart != null ) {
			colorStart.delete();
			colorStart = null;
		}
		if ( colorEnd != null ) {
			colorEnd.delete();
			colorEnd = null;
		}
		if ( colorStep != null ) {
			colorStep.delete();
			colorStep = null;
		}
		if ( currentColor != null ) {
			currentColor.delete();
			currentColor = null;
		}
	}


	/**
	 * 开始效果
	 */
	private void startEffect() {
		LevelSceneData data = ( LevelSceneData )getData();
		effectActive = true;
		effectTime = 0;
		fadeIn( 500 );
	}


	/**
	 * 停止效果
	 */
	private void stopEffect() {
		effectActive = false;
		if ( pHintAnim != null ) {
			pHintAnim.setVisible( false );
		}
		if ( pInsertScoreAnim != null ) {
			pInsertScoreAnim.setVisible( false );
		}
		if ( pExplodeAnim != null ) {
			pExplodeAnim.setVisible( false );
		}
		if ( pLineAnim != null ) {
			pLineAnim.setVisible( false );
		}
	}


	/**
	 * 过关（无额外处理）
	 */
	private void onSuccessful() {}


	/**
	 * 效果是否结束
	 */
	private boolean isEffectFinished() {
		if ( !effectActive ) {
			return true;
		}
		LevelSceneData data = ( LevelSceneData )getData();
		return !isEffectAnimating() && effectTime >= data.effectDuration;
	}


	/**
	 * 颜色是否正在变化
	 */
	private boolean isEffectAnimating() {
		if ( pLineAnim == null ) {
			return false;
		}
		return frameCount <= 0;
	}


	/**
	 * 更新效果
	 */
	private void updateEffect( int delta ) {
		if ( !effectActive ) {
			return;
		}
		LevelSceneData data = ( LevelSceneData )getData();
		effectTime += delta;
		boolean visible = fadeState != FADE_HIDDEN && fadeProgress > 0.0F;
		if ( pHintAnim != null ) {
			pHintAnim.setVisible( visible );
			if ( visible && pHintAnim instanceof FadeNode ) {
				if ( fadeProgress == 1.0F ) {
					( ( FadeNode )pHintAnim ).setOpaque();
				} else {
					( ( FadeNode )pHintAnim ).setAlpha( fadeProgress );
				}
			}
		}
		if ( fadeState == FADE_SHOWN ) {
			if ( pInsertScoreAnim != null ) {
				pInsertScoreAnim.setVisible( true );
			}
			if ( pExplodeAnim != null ) {
				pExplodeAnim.setVisible( true );
			}
			if ( pLineAnim != null ) {
				pLineAnim.setVisible( true );
				if ( frameCount <= 0 ) {
					// 颜色按步长推进，到达结束值后回到起始值并随机等待
					Vector3 step = Vector3.obtain();
					step.set( colorStep ).scale( ( long )delta );
					currentColor.add( step );
					step.delete();
					if ( currentColor.exceeds( colorEnd ) ) {
						currentColor.set( colorStart );
						frameCount = manager.random( changeFrameCount ) + changeFrameCount / 2;
					}
				} else {
					frameCount -= delta;
					if ( frameCount <= 0 ) {
						currentColor.set( colorStart );
					}
				}
			}
		} else {
			if ( pInsertScoreAnim != null ) {
				pInsertScoreAnim.setVisible( false );
			}
			if ( pExplodeAnim != null ) {
				pExplodeAnim.setVisible( false );
			}
			if ( pLineAnim != null ) {
				pLineAnim.setVisible( false );
			}
		}
	}


	/**
	 * 绘制效果
	 */
	private void paintEffect() {
		if ( !effectActive ) {
			return;
		}
		if ( pLineAnim != null ) {
			Material material = Material.obtain();
			material.set( pLineAnim.getMaterial() );
			material.color.set( currentColor );
			pLineAnim.setMaterial( material );
			material.delete();
		}
	}


	/**
	 * 设置场景数据
	 */
	protected void setData( ComponentData data ) {
		super.setData( data );
		if ( !( data instanceof LevelSceneData ) ) {
			throw new RuntimeException( messages[ 1 ] + data );
		}
	}


	/**
	 * 启动
	 */
	public void start() {
		enterGame();
	}


	/**
	 * 更新
	 */
	public void update( int delta ) {
		updateLevel( delta );
	}


	/**
	 * 绘制
	 */
	public void paint() {
		onFrame();
		paintScene();
	}


	public boolean onKeyEvent( PooledKeyEvent event ) {
		return false;
	}


	/**
	 * 触摸事件（点击跳过区域时退出）
	 */
	public boolean onPointerEvent( PooledMouseEventC event ) {
		if ( SkipButton.enabled && ( phase >= PHASE_START && phase != PHASE_PASS && phase != PHASE_WAIT )
				&& ( SkipButton.state == SkipButton.SHOWN || SkipButton.state == SkipButton.PRESSED )
				&& ( event.x >= SkipButton.left && event.y >= SkipButton.top
						&& event.x < SkipButton.right && event.y < SkipButton.bottom ) ) {
			GameSettings settings = manager.getConfig().getSettings();
			if ( settings instanceof GameSettings ) {
				if ( settings.exitTarget != null ) {
					manager.getRenderer().setEnabled( false );
					settings.enabled = false;
					( ( Navigator )manager.getService( Navigator.ID ) ).navigate( settings.exitTarget );
				}
			}
		}
		return false;
	}


	public boolean onCommandEvent( PooledKeyEventB event ) {
		return false;
	}


	public boolean onDragEvent( PooledMouseEventB event ) {
		return false;
	}


	/**
	 * 从对象池获取
	 */
	public static LevelScene getInstance() {
		return ( LevelScene )pool.obtain();
	}


	/**
	 * 删除
	 */
	public void delete() {
		pool.release( this );
	}


	/**
	 * 重新使用
	 */
	public void reuse() {
		super.reuse();
		phase = PHASE_NONE;
		time = 0;
	}


	/**
	 * 回收资源
	 */
	public void recycle() {
		exitGame();
		unloadLevel();
		super.recycle();
	}

}
