/*
 * Declares what an item offers: Slot listeners, stored values, data lookups by key, and render
 * images found by id, name or size or built from raw data, plus shadows and cached resources.
 */
package neat.system.input;

import neat.crypt.ByteSource;
import neat.system.graphics.renderer.AnimShadow;
import neat.system.graphics.renderer.RenderImage;

public interface Item {
   void addListener(Slot listener);

   void removeListener(Slot listener);

   boolean hasListener(Slot listener);

   void put(Object value);

   DataBuffer getData(ByteSource key);

   ByteSource keyFor(ByteSource key);

   RenderImage getRendererById(int id);

   RenderImage getRendererByName(ByteSource name);

   RenderImage getRendererWithSize(ByteSource name, int size);

   RenderImage getRendererBySize(int width, int height);

   RenderImage getRendererByParams(int id, int width, int height);

   RenderImage getRendererByNameSize(ByteSource name, int width, int height);

   /**
    * CachedResource.getRenderer passes a cached buffer with a shadow's width and height here; a
    * non-null result replaces that buffer in the cache, while null leaves it unchanged.
    */
   RenderImage createRenderer(DataBuffer data, int width, int height);

   AnimShadow createShadow(ByteSource name, int width, int height);

   CachedResource getCached(ByteSource name);

   RenderImage getRendererFor(ByteSource name);

   DataBuffer getDataFor(ByteSource name);
}
