package app.scene;

import app.scene.shape.Bounds;
import app.scene.shape.Canvas;
import app.scene.model.GlyphInfo;
import app.scene.model.TextStyle;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.ReportBuilder;
import neat.geom.transform.Transform;
import neat.geom.paint.Paint;
import neat.system.ObjectPool;

public class TextBlock extends Sprite
{
	private static final int STATE_IDLE	   = 0;
	private static final int STATE_ACTIVE  = 1;

	private static ObjectPool pool;

	// text markup and embedded tag constants

	public static final char SPACE			= ' ';

	public static final char BRACE_OPEN  	= '{';		// embedded tag delimiters
	public static final char BRACE_CLOSE 	= '}';

	public static final char NO_BREAK 		= 'n';      // line break tag: {n}

	public static final char ALIGN_LEFT		= '<';		// horizontal alignment tags
	public static final char ALIGN_CENTER	= '=';
	public static final char ALIGN_RIGHT	= '>';

	public static final char ALIGN_TOP		= '^';		// vertical alignment tags
	public static final char ALIGN_MIDDLE	= '-';
	public static final char ALIGN_BOTTOM	= 'v';

	public static final char LITERAL_MARK   = '!';      // literal glyph marker: {!x}, etc.

	// state

	private ByteSource text  = null;
	private ByteSource font  = null;
	private Animation layout = null;
	private Animation rotatedLayout = null;
	private int leftPad;
	private int topPad;
	private float lineScale;
	private boolean wrap;
	private boolean autoFit;

	// runtime text and layout

	private ByteSource label = null;
	private ObjectList runs = null;
	private Bounds bounds = null;
	private Bounds lineBounds = null;
	private char hAlign;
	private char vAlign;
	private int pass;

	// construction

	private void loadState()
	{
		releaseText();
		TextStyle style = (TextStyle)source;
		if (style.text != null) text = style.text.copy();
		if (style.font != null) font = style.font.copy();
		wrap = style.wrap;
		autoFit = style.autoFit;
	}

	private void releaseText()
	{
		invalidate();
		clearLayout();
		clearMetrics();
		if (text != null) { text.delete(); text = null; }
		if (font != null) { font.delete(); font = null; }
	}

	public void setText(ByteSource value)
	{
		clearLayout();
		clearMetrics();
		if (text != null)
		{
			if (text.equals(value)) return;
			text.delete(); text = null;
		}
		text = value.copy();
		relayout();
	}

	public void setFont(ByteSource value)
	{
		clearLayout();
		if (font != null)
		{
			if (font.equals(value)) return;
			font.delete(); font = null;
		}
		font = value.copy();
		relayout();
	}

	private Animation getLayout()
	{
		if (layout != null) return layout;

		if (text == null)
			return null;

		BlockNode block = FontRegistry.lookup(text);
		if (block == null)
			return null;

		layout = block.getLayout(font);
		return layout;
	}

	private void clearLayout()
	{
		layout = null;
	}

	private boolean ensureMetrics()
	{
		if (rotatedLayout != null)
			return true;

		if (text == null)
			return false;

		BlockNode block = FontRegistry.lookup(text);
		if (block == null)
			return false;

		rotatedLayout = block.getRotatedLayout();
		if (rotatedLayout == null)
			return false;
			
		leftPad = block.getLeftPad();
		topPad = block.getTopPad();
		lineScale = block.getLineScale();
		return true;
	}

	private void clearMetrics()
	{
		rotatedLayout = null;
	}

	public void setWrap(boolean wrap)
	{
		if (this.wrap != wrap)
		{
			this.wrap = wrap;
			relayout();
		}
	}

	private void loadLabel()
	{
		releaseLabel();
		TextStyle style = (TextStyle)source;
		if (style.label != null) label = style.label.copy();
	}

	private void releaseLabel()
	{
		clearLabel();
	}

	public void clearLabel()
	{
		invalidate();
		if (label != null)
		{
			label.delete(); label = null;
		}
	}

	public void reset()
	{
		clearLabel();
	}

	public void setLabel(ByteSource value)
	{
		if (label != null)
		{
			if (label.equals(value)) return;
			invalidate();
			label.delete(); label = null;
		}
		else
		if (value == null) return;

		if (value != null)
		{
			label = value.copy();
			layoutLines();
		}
	}

	public ByteSource getLabel()
	{
		return label;
	}

	private void initBuffers()
	{
		releaseBuffers();
		runs = ObjectList.obtain();
		bounds = Bounds.obtain();
		lineBounds = Bounds.obtain();
		hAlign = ALIGN_LEFT;
		vAlign = ALIGN_TOP;
	}

	private void releaseBuffers()
	{
		invalidate();
		if (runs != null) { runs.delete(); runs = null; }
		if (bounds != null) { bounds.delete(); bounds = null; }
		if (lineBounds != null) { lineBounds.delete(); lineBounds = null; }
	}

	// layout

	private void layoutLines()
	{
		invalidate();

		if (runs == null) return;
		if (label == null) return;

		if (text == null)
			return;

		BlockNode block = FontRegistry.lookup(text);
		if (block == null)
			return;

		int lineHeight = block.getLineHeight();
		int baseOffset = block.getBaseline();
		int charSpacing = block.getCharSpacing();
		int spaceWidth = block.getSpaceWidth();
		int lineSpacing = block.getLineSpacing();
		
		boolean zoomSafe = ensureMetrics();

		int lineY = 0;

		hAlign = ALIGN_LEFT;
		vAlign = ALIGN_TOP;
		bounds.reset();
		lineBounds.reset();

		ByteSource unparsed = label.copy();
		ReportBuilder parsed = ReportBuilder.obtain();

		ObjectList buf = ObjectList.obtain();
		Bounds lineGlyphBounds = Bounds.obtain();
		Bounds lineClipBounds = Bounds.obtain();

		while (true)
		{
			int y0 = lineY;
			int y1 = lineY + lineHeight;

			measureText(unparsed, parsed);
			if (parsed.length() == 0)
				break;

			ByteSource parsedLine = parsed.toSource();
			parsed.setLength(0);

			ByteSource line = unparsed.substring(parsedLine.length());
			unparsed.delete();
			unparsed = line;

			lineGlyphBounds.left = 0;
			lineGlyphBounds.top = y0;
			lineGlyphBounds.right = 0;
			lineGlyphBounds.bottom = y1;
			
			lineClipBounds.left = 0;
			lineClipBounds.top = y0 + topPad;
			lineClipBounds.right = 0;
			lineClipBounds.bottom = y1 + topPad;

			int w = 0;
			for (int j=0; j < parsedLine.length(); j++)
			{
				ByteSource lit = null;
				boolean isTag = false;
				char ch = parsedLine.charAt(j);
				if (ch != BRACE_OPEN) {}
				else
				{
					int tag0 = j;
					int tag1 = parsedLine.indexOf(BRACE_CLOSE, tag0);
					if (tag1 == -1)
						throw new RuntimeException(new StringBuffer(messages2[0]).append(label).toString());
					j = tag1;

					if (tag1 - tag0 > 1)
					{
						isTag = true;
						ch = parsedLine.charAt(tag0 + 1);
						if (ch < ALIGN_LEFT || ch > ALIGN_RIGHT) {}
						else
						{
							hAlign = ch;
						}

						if (ch != ALIGN_TOP && ch != ALIGN_MIDDLE && ch != ALIGN_BOTTOM) {}
						else
						{
							vAlign = ch;
						}

						if (ch != LITERAL_MARK) {}
						else
						{
							isTag = false;
							lit = parsedLine.substring(tag0 + 1, tag1);
						}
					}
				}

				if (isTag)
				{
					// tag handled
				}
				else
				if (ch == SPACE)
				{
					w += spaceWidth;
					if (w >= lineGlyphBounds.right)
						lineGlyphBounds.right = w;
				}
				else
				{
					if (lit == null)
					{
						ReportBuilder reusableLit = ReportBuilder.obtain();
						reusableLit.append(LITERAL_MARK);
						reusableLit.append(ch);
						lit = reusableLit.finish();
					}

					GlyphInfo g = block.getGlyph(lit);
					if (g != null)
					{
						ViewCell cell = ViewCell.obtain();
						cell.originX = w - (g.originX - g.left);
						cell.originY = y0 + baseOffset - (g.originY - g.top);
						cell.bounds.left = g.left;
						cell.bounds.top = g.top;
						cell.bounds.right = g.right;
						cell.bounds.bottom = g.bottom;
						cell.bounds.normalize();

						if (!cell.bounds.isValid())
							throw new RuntimeException(new StringBuffer(messages2[3]).append(lit).append(messages2[2]).append(text).toString());

						cell.visible = zoomSafe;
						if (cell.visible)
						{
							cell.width = cell.originX + (g.clipLeft - g.left) + leftPad;
							cell.height = cell.originY + (g.clipTop - g.top) + topPad;
							
							if (cell.clipBounds == null)
								cell.clipBounds = Bounds.obtain();

							cell.clipBounds.left = g.clipLeft;
							cell.clipBounds.top = g.clipTop;
							cell.clipBounds.right = g.clipRight;
							cell.clipBounds.bottom = g.clipBottom;
							cell.clipBounds.normalize();
							if (!cell.clipBounds.isValid())
								throw new RuntimeException(new StringBuffer(messages2[1]).append(lit).append(messages2[2]).append(text).toString());
						}

						buf.add(cell);
						runs.add(cell);

						if (cell.originX < lineGlyphBounds.left)
							lineGlyphBounds.left = cell.originX;

						if (cell.originY < lineGlyphBounds.top)
							lineGlyphBounds.top = cell.originY;

						int gw = g.right - g.left;
						if (cell.originX + gw > lineGlyphBounds.right)
							lineGlyphBounds.right = cell.originX + gw;

						int gh = g.bottom - g.top;
						if (cell.originY + gh > lineGlyphBounds.bottom)
							lineGlyphBounds.bottom = cell.originY + gh;
							
						if (cell.visible)
						{
							if (cell.width < lineClipBounds.left)
								lineClipBounds.left = cell.width;

							if (cell.height < lineClipBounds.top)
								lineClipBounds.top = cell.height;

							int clipWidth = g.clipRight - g.clipLeft;
							if (cell.width + clipWidth > lineClipBounds.right)
								lineClipBounds.right = cell.width + clipWidth;

							int clipHeight = g.clipBottom - g.clipTop;
							if (cell.height + clipHeight > lineClipBounds.bottom)
								lineClipBounds.bottom = cell.height + clipHeight;
						}

						w += g.advance - g.originX + charSpacing;
					}
				}

				if (lit != null) lit.delete();
			}

			lineGlyphBounds.normalize();
			lineClipBounds.normalize();
			int translate = 0;
			if (hAlign==ALIGN_CENTER) translate = -(lineGlyphBounds.right + lineGlyphBounds.left) / 2;
			else
			if (hAlign==ALIGN_RIGHT) translate = -lineGlyphBounds.right;
			else
			translate = -lineGlyphBounds.left;

			if (translate != 0)
			{
				ObjectIterator cursor = buf.iterator();
				while (cursor.hasNext())
				{
					ViewCell vc = (ViewCell)cursor.next();
					vc.originX += translate;
					vc.width += translate;
				}
				cursor.delete();
				lineGlyphBounds.offset(translate, 0);
				lineClipBounds.offset(translate, 0);
			}

			if (lineGlyphBounds.isValid())
			{
				if (bounds.isValid()) bounds.union(lineGlyphBounds); else bounds.set(lineGlyphBounds);
				if (lineBounds.isValid()) lineBounds.union(lineGlyphBounds); else lineBounds.set(lineGlyphBounds);
			}

			if (lineClipBounds.isValid())
			{
				if (lineBounds.isValid()) lineBounds.union(lineClipBounds); else lineBounds.set(lineClipBounds);
			}

			lineY = y1 + lineSpacing;
			buf.clear();

			parsedLine.delete();
		}

		unparsed.delete();
		parsed.delete();
		buf.delete();
		lineGlyphBounds.delete();
		lineClipBounds.delete();

		int dy = 0;
		if (vAlign == ALIGN_MIDDLE)
			dy = -(bounds.bottom + bounds.top) / 2;
		else
		if (vAlign == ALIGN_BOTTOM)
			dy = -bounds.bottom;
		else
			dy = -bounds.top;

		if (dy != 0)
		{
			ObjectIterator i = runs.iterator();
			while (i.hasNext())
			{
				ViewCell vc = (ViewCell)i.next();
				vc.originY += dy;
				vc.height += dy;
			}

			i.delete();

			bounds.offset(0, dy);
			lineBounds.offset(0, dy);
		}

		if (autoFit)
		{
			if (lineBounds.isValid())
			{
				getOffsetY(lineBounds);
			}
		}

		refresh();
	}

	private void invalidate()
	{
		if (runs == null) return;
		if (runs.isEmpty()) return;
		runs.destroyAll();
		bounds.reset();
		refresh();
	}

	private void relayout()
	{
		layoutLines();
	}

	public int getLabelWidth()
	{
		if (label == null) return 0;
		return measureText(label, null);
	}
	
	public int measureWidth(ByteSource text)
	{
		return measureText(text, null);
	}
	
	public int measureText(ByteSource text, ReportBuilder parsed)
	{
		if (this.text == null)
			return 0;

		BlockNode block = FontRegistry.lookup(this.text);
		if (block == null)
			return 0;

		int charSpacing = block.getCharSpacing();
		int spaceWidth = block.getSpaceWidth();

		boolean wantsParsed = parsed == null ? false : true;
		int limit = wrap ? getBounds().width() : -1;
		boolean firstWord = true;
		int distance = 0;
		int minX = 0;
		int maxX = 0;
		int breakAt = 0;
		int breakMinX = 0;
		int breakMaxX = 0;
		int pos = 0;
		while (pos < text.length())
		{
			int tag0 = pos;
			boolean lineBreak = false;

			boolean isTag = false;
			ByteSource lit = null;

			GlyphInfo g = null;

			char c = text.charAt(pos);
			if (c != BRACE_OPEN) {}
			else
			{
				int tag1 = text.indexOf(BRACE_CLOSE, pos);
				if (tag1 == -1)
					throw new RuntimeException(new StringBuffer(messages2[0]).append(text).toString());
				pos = tag1;

				if (tag1 - tag0 > 1)
				{
					isTag = true;
					c = text.charAt(tag0 + 1);
					if (c != NO_BREAK) {}
					else
					{
						distance = 0;
						lineBreak = true;
					}

					if (c != LITERAL_MARK) {}
					else
					{
						isTag = false;

						lit = text.substring(tag0+1, tag1);
					}
				}
			}

			if (c == SPACE)
			{
				distance += spaceWidth;
			}
			else
			if (!isTag)
			{
				if (lit == null)
				{
					ReportBuilder reusableLit = ReportBuilder.obtain();
					reusableLit.append(LITERAL_MARK);
					reusableLit.append(c);
					lit = reusableLit.finish();
				}

				g = block.getGlyph(lit);
				if (g != null)
				{
					int x0 = distance - (g.originX - g.left);
					int x1 = x0 + (g.right - g.left);
					if (minX > x0)
						minX = x0;
					if (maxX < x1)
						maxX = x1;

					distance += g.advance - g.originX + charSpacing;
				}
			}

			pos++;
			if (lit != null) lit.delete();

			if (!wantsParsed) continue;

			if (limit >= 0 && breakAt > 0 && (maxX - minX) > limit)
			{
				minX = breakMinX;
				maxX = breakMaxX;
				parsed.setLength(breakAt);
				break;
			}

			for (int ci=tag0; ci < pos; ci++)
				parsed.append(text.charAt(ci));

			if (lineBreak) break;

			boolean breakable = false;
			if (c == SPACE)
				breakable = true;
			else
			if (!wrap || firstWord)
				breakable = !isTag;

			if (breakable)
			{
				breakAt = pos;
				breakMinX = minX;
				breakMaxX = maxX;
			}

			if (c == SPACE)
				firstWord = false;
		}

		return maxX - minX;
	}

	public Bounds getLayoutBounds()
	{
		if (runs == null) return null;
		if (runs.isEmpty()) return null;
		if (bounds == null) return null;
		if (!bounds.isValid()) return null;
		return bounds;
	}

	// runtime state

	private void resetState()
	{
		clearState();
		pass = 0;
	}

	private void clearState()
	{
	}

	// rendering

	private void drawLines(Canvas canvas, Paint m, Bounds visible)
	{
		if (runs == null) return;
		if (runs.isEmpty()) return;

		Animation linelayout = getLayout();
		if (linelayout == null) return;

		boolean zoomSafe = ensureMetrics();
		
		Bounds domain = getBounds();
		Bounds cellBounds = Bounds.obtain();
		Bounds drawBounds = Bounds.obtain();

		int offsetX;
		if (autoFit)
		{
			int origin = 0;
			if (hAlign == ALIGN_RIGHT)
				origin = bounds.right - bounds.left;
			else
			if (hAlign == ALIGN_CENTER)
				origin = (bounds.right - bounds.left) / 2;
			else
				origin = bounds.left;
				
			offsetX = origin + (domain.left + (bounds.left - lineBounds.left));
		}
		else
		{
			if (hAlign == ALIGN_RIGHT)
				offsetX = domain.right;
			else
			if (hAlign == ALIGN_CENTER)
				offsetX = (domain.left+domain.right)/2;
			else
				offsetX = domain.left;
		}

		int offsetY;
		if (autoFit)
		{
			int origin = 0;
			if (vAlign == ALIGN_BOTTOM)
				origin = bounds.bottom - bounds.top;
			else
			if (vAlign == ALIGN_MIDDLE)
				origin = (bounds.bottom - bounds.top) / 2;
			else
				origin = bounds.top;
				
			offsetY = origin + (domain.top + (bounds.top - lineBounds.top));
		}
		else
		{
			if (vAlign == ALIGN_BOTTOM)
				offsetY = domain.bottom;
			else
			if (vAlign == ALIGN_MIDDLE)
				offsetY = (domain.top+domain.bottom)/2;
			else
				offsetY = domain.top;

			if (autoFit)
			{
				int y = bounds.top - lineBounds.top;
				offsetY += y;
			}
		}

		// loop pass 0 draws the clip layer of visible cells (this.pass == 1), loop pass 1 the glyphs (this.pass == 0)
		int minPass = zoomSafe ? 0 : 1;
		for (int pass=minPass; pass < 2; pass++)
		{
			ObjectIterator runner = runs.iterator();
			while (runner.hasNext())
			{
				ViewCell cell = (ViewCell)runner.next();
				if (pass == 0)
				{
					if (!cell.visible) continue;
					this.pass = 1;
				}
				else
					this.pass = 0;

				int ox, oy, cx0, cy0, cx1, cy1;
				if (this.pass == 0)
				{
					ox = cell.originX + offsetX;
					oy = cell.originY + offsetY;
					cx0 = cell.bounds.left;
					cy0 = cell.bounds.top;
					cx1 = cell.bounds.right;
					cy1 = cell.bounds.bottom;
				}
				else
				{
					ox = cell.width + offsetX;
					oy = cell.height + offsetY;
					cx0 = cell.clipBounds.left;
					cy0 = cell.clipBounds.top;
					cx1 = cell.clipBounds.right;
					cy1 = cell.clipBounds.bottom;
				}

				cellBounds.left = ox;
				cellBounds.top = oy;
				cellBounds.right = cellBounds.left + (cx1 - cx0);
				cellBounds.bottom = cellBounds.top + (cy1 - cy0);
				cellBounds.normalize();
				cellBounds.intersect(domain);
				if (!cellBounds.isValid()) continue;

				drawBounds.set(cellBounds);
				drawBounds.intersect(visible);
				if (!drawBounds.isValid()) continue;

				blendLayer(cellBounds, getBlend(), drawBounds);

				Canvas cellCanvas = getCanvas();
				cellCanvas.setOrigin(cx0, cy0);

				if (this.pass == 0)
				{
					drawWithEffects(cell, linelayout, cellCanvas, getBatchBuffer(), getRotation(), getScaleX(), getScaleY(), -1, -1, drawBounds);
					continue;
				}

				drawWithEffects(null, rotatedLayout, cellCanvas, getBatchBuffer(), getRotation(), getScaleX(), getScaleY(), -1, -1, drawBounds);
			}

			runner.delete();
		}

		cellBounds.delete();
		drawBounds.delete();
	}

	protected float getOffsetX(Object part)
	{
		float x = super.getOffsetX(part);
		if (part == null)
			if (pass == 1)
				x = -x * lineScale;
		return x;
	}

	protected float getOffsetY(Object part)
	{
		float y = super.getOffsetY(part);
		if (part == null)
			if (pass == 1)
				y = 1;
		return y;
	}

	// hooks

	protected void onAttach()
	{
		super.onAttach();
		loadState();
		loadLabel();
		initBuffers();
		resetState();
		layoutLines();
	}

	protected void onDetach()
	{
		super.onDetach();
		clearState();
		releaseBuffers();
		releaseLabel();
		releaseText();
	}

	protected void drawLayer(Canvas offscreen, Paint m, Bounds visible)
	{
		drawLines(offscreen, m, visible);
	}

	// pool

	public static TextBlock obtain(SceneView host)
	{
		TextBlock sl = (TextBlock)pool.obtain();
		sl.setHost(host);
		return sl;
	}

	public void delete()
	{
		pool.release(this);
	}

	public void reuse()
	{
		super.reuse();
	}

	public void recycle()
	{
		super.recycle();
	}

	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static Class neatClass;

	private static String[] messages2;

	static
	{
		String[] js = new String[5];
		String[] encoded = { "d? \u0009wb4'Elp6c\u000Cv1", "s0'Ej~%\"\u0011}uq$\u0009aa9c", "18-E~~?7E", "s0'E\u007F}(3\r8", "p!3Kkr4-\u00006E4;\u0011Z}> \u000E" };
		for (int n = 0; n < encoded.length; n++)
		{
			char[] jq0 = encoded[n].toCharArray();
			int jr1 = 0;
			do
			{
				int js2;
				switch (jr1 % 5)
				{
					case 0: js2 = 17; break;
					case 1: js2 = 81; break;
					case 2: js2 = 67; break;
					case 3: js2 = 101; break;
					default: js2 = 24; break;
				}
				jq0[jr1] = (char)(jq0[jr1] ^ js2);
				++jr1;
			}
			while (jr1 < jq0.length);
			js[n] = new String(jq0).intern();
		}
		messages2 = js;
		pool = new ObjectPool
		(
			neatClass != null ?
			neatClass : (neatClass = loadClass(messages2[4]))
		);
	}
}
