package app.editor;

import app.effect.ButtonScreen;
import app.effect2.Board;
import app.pool.Message;
import app.pool.PooledFrameD;
import app.pool2.Builder;
import app.pool2.Context;
import app.pool2.EmitterState;
import app.pool2.Recyclable;
import app.scene.LayerBase;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.dump.Handle;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

public class Monster 
       extends Actor
       implements BodyListener, Recyclable
{

 private static final int 
  STATE_IDLE            = 0,
  STATE_STARTING        = 1,
  STATE_RUNNING         = 4,
  STATE_FINISHED        = 5;

 private static final int 
  STAGE_CLEAR           = 0,
  STAGE_START           = 1,
  STAGE_WAIT            = 2,
  STAGE_SPAWN           = 3;

 private static ObjectPool pool;
 private int               state;
 private int               elapsed;
 private boolean           done;   

 private LayerBase   view     = null;
 private NativeWidget body     = null;

 private boolean     active;
 private int          stage, timer;

 private ObjectList   bodyGroup   = null;
 private ByteSource     template;
 
 private static Class holderClass;
 private static String[] messages =
 {
  decode("2Xr\u00181|DvY'2Rt\u0018\"9TiJ4f\u0017"), 
  decode("2X&K%?_&T1%Rt\u0002p"), 
  decode("=Gv\u001658^rW\"rziV#(Rt") 
 };
 
  static
  {
   if (holderClass==null) holderClass = loadClass(messages[2]);
   pool = new ObjectPool(holderClass);
  }  

 // XOR with a five-value key cycled by character index
 private static String decode(String s)
 {
  char[] cs = s.toCharArray();
  for (int i=0; i<cs.length; i++)
  {
   int k;
   switch (i % 5)
   {
    case 0:  k = 92; break;
    case 1:  k = 55; break;
    case 2:  k = 6;  break;
    case 3:  k = 56; break;
    default: k = 80; break;
   }
   cs[i] = (char)(cs[i] ^ k);
  }
  return new String(cs).intern();
 }
  
 private void begin(PooledFrameD data)
 {
  reset();
  state  = STATE_STARTING;
  done   = false;
 }
 
 private void reset()
 {
  state  = STATE_IDLE;
  done   = false;
 }

 private void finish()
 {
  done   = true;
 }
 
 public boolean isDone()
 {
  return state==STATE_FINISHED;
 }
 
 private void advance(int t)
 {
  elapsed += t;
  switch (state)
  {
   case STATE_STARTING:
    {
     state = STATE_RUNNING;
     activate();                                                  
    }
   break;
   
   case STATE_RUNNING:
    {
     if (done)
     {
      state = STATE_FINISHED;  
     } 
    }
   break;


  }
 } 

 private void attachView(PooledFrameD data)
 {
  removeView();
  if (data.layerName==null) return;
  view = getScene().createLayer(data.layerName);
  if (view==null) throw new RuntimeException(messages[1]+data.layerName);
  view.setEnabled(false);
  Handle model = null;
  Board b = engine.getBoard();
  if (b!=null)
  {
   boolean s0 = b.isFrozen(),
           s1 = b.isAllFlagsSet();    
   if (!s0) if (!s1) model = data.baseModel;
           else model = data.flaggedModel;
           else model = data.frozenModel;
  }
  if (model==null) model = data.frozenModel;
  if ((model!=null) && (view instanceof app.scene.AnimatedSprite)) 
  {
   app.scene.AnimatedSprite a = (app.scene.AnimatedSprite)view;
   a.setModelFromSource(model); 
  }
 }
 
 private void removeView()
 {
  if (view!=null)
  {
   view.delete();
   view = null;
  }
 }

 private void updateView()
 {
  boolean b = isVisible() && (view!=null);
  if (view!=null)
  {
   view.setEnabled(b); 
  }
 }
 
 private void attachBody(PooledFrameD data)
 {
  removeBody();
  if (data.bodySpec!=null)
  {
   body = createWidget(data.bodySpec);
  }
 }
 
 private void removeBody()
 {
  if (body!=null)
  {
   body.delete();
   body = null;
  }
 }

 public void attachTo(NativeWidget s)
 {
  if (s==body) finish(); 
 }

 public void detachFrom(NativeWidget s) {}

 public void unbind(NativeWidget s)
 {
  if (s==body) body = null;
 }
 
 private void setup(PooledFrameD data)
 {
  teardown();
  stage     = STAGE_CLEAR;
  bodyGroup = ObjectList.obtain();
  if (data.templateSource!=null)
  {
   template = data.templateSource.getKey(); 
  }
 }

 private void teardown()
 {
  deactivate();
  if (bodyGroup!=null)
  {
   bodyGroup.destroyAll();
   bodyGroup.delete();
   bodyGroup = null;   
  } 
  if (template!=null)
  {
   template.delete();
   template = null;   
  }
 }
 
 private void activate()
 {
  if (active) return;
  active = true; 
  setStage(STAGE_START);
 }
 
 private void deactivate()
 {
  if (!active) return;
  active = false;
  setStage(STAGE_CLEAR);
 }
 
 private void tick(int t)
 {
  countDown(t); 
 } 
 
 private void stepSpawn(int t)
 {
 }
 
 private void setStage(int s)
 {
  if (s==stage) return;
  int last = stage;
  stage  = s;
  timer  = 0;
  switch (stage)
  {
  case STAGE_CLEAR:
   {
    Context f = engine.getContext();
    if ((bodyGroup!=null) && (f!=null))
    {
     ObjectIterator i = bodyGroup.iterator();
     while (i.hasNext())
     {
      EmitterState e = f.find((ByteSource)i.next());
      if (e!=null)
      {
       e.stop();
       e.setRemoved(true);
      }
     }
     i.delete();
    }
   }
  break;

  case STAGE_START:
   { 
    setStage(STAGE_WAIT);
    timer = 400+engine.random(500); 
   } 
  break;

  case STAGE_WAIT:
   { 
    timer = 400+engine.random(2000); 
   } 
  break;

  case STAGE_SPAWN:
   { 
    Context f = engine.getContext();
    if (f!=null)
    {
     Builder b = f.createBuilder(ButtonScreen.keyTitle);
     if (b!=null)
     {
      b.setScene(getScene());
      EmitterState e = b.build();
      if (e!=null)
      {
       e.setListener(this);
       bodyGroup.add(e.getHandle().getKey());
       
       int x = engine.random(200); 
       e.set(ButtonScreen.keyScale, 250+x);
       e.set(ButtonScreen.keyLimit, 150+(x/2));
       Vector3 move = Vector3.obtain();
       move.set(120+engine.random(560), 120+engine.random(360) , 50L);
       e.setMove(move);
       move.delete();

       e.start(); 
       if (template!=null)
       {
        engine.prepare(template, .5f);        
        engine.fire(template);
       } 
      }
     }
    }

    setStage(STAGE_WAIT);    
   }
  break;

  default:break;
  }
 } 
 
 private void countDown(int t)
 {
  switch (stage)
  {
  case STAGE_CLEAR:return;

  case STAGE_WAIT: 
   { 
    timer -= t;
    if (timer<=0)
    {
     setStage(STAGE_SPAWN); 
    } 
   }
  break;

  }
 }
  
 public void onLeave(EmitterState b)
 {
  if (bodyGroup!=null)
  {
   bodyGroup.removeAndDelete(b.getHandle().getKey());  
  }
 }
 
 public void onHit(EmitterState b, int t)
 {
  if (active) stepSpawn(t);
 } 
 
 protected void onConfigure(Message s)
 {
  super.onConfigure(s);
  if (!(s instanceof PooledFrameD)) throw new RuntimeException(messages[0]+s);
  PooledFrameD data = (PooledFrameD)s;
  begin(data);
  attachView(data);
  attachBody(data);
  setup(data);
 }

 protected void onDetach()
 {
  teardown();
  removeBody();
  removeView();
  reset();
  super.onDetach();
 }
 
 protected void onUpdate()
 {
  updateView(); 
  super.onUpdate();
 }

 protected void onTick(int t)
 {
  super.onTick(t);
  advance(t);
  tick(t);
 }

 protected void onReset()
 {
  super.onReset();
 }
 
 public static Monster create(Scene2 s)
 {
  Monster a = (Monster)pool.obtain();
  a.bind(s);
  return a;
 }

 public void delete()
 {
  pool.release(this);
 }

 static Class loadClass(String s)
 {
  try
  {
   return Class.forName(s);
  }
  catch (ClassNotFoundException e)
  {
   throw new NoClassDefFoundError(e.getMessage());
  }
 }
 }
