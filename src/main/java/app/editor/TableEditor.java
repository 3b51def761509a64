package app.editor;

import app.doc.model.Marker;
import app.graphics.PooledSource;
import app.doc.model.Shape;
import app.doc.model.Slot;
import app.doc.model.SlotList;
import app.pool.Message;
import app.pool.PooledFrameA;
import app.scene.AnimatedSprite;
import app.scene.Animation;
import app.scene.BlockNode;
import app.scene.LayerBase;
import app.scene.SteerableTarget;
import app.scene.TextBlock;
import app.core.scene.Prism;
import app.scene.spec.Child;
import app.scene.spec.ChildList;
import app.config.ItemSpec;
import app.scene.spec.Layout;
import app.scene.spec.NodeSpec;
import neat.crypt.ByteSource;
import neat.crypt.ObjectMap;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.PacketCodec;
import neat.crypt.ReportBuilder;
import neat.crypt.ObjectArray;
import neat.crypt.dump.Shadow;
import neat.core.data.ResourceLoader;
import neat.crypt.dump.Handle;
import neat.crypt.dump.DumpList;
import neat.geom.Fixed;
import neat.geom.linear.Vector3;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;
import neat.system.input.PooledKeyEvent;
import neat.system.input.PooledKeyEventB;

public class TableEditor
	extends Actor
{
	private static final int SLOT_0 = 0;
	private static final int SLOT_1 = 1;
	private static final int SLOT_2 = 2;
	private static final int SLOT_3 = 3;
	private static final int SLOT_4 = 4;
	private static final int SLOT_5 = 5;
	private static final int SLOT_6 = 6;
	private static final int SLOT_7 = 7;
	private static final int SLOT_8 = 8;
	private static final int SLOT_9 = 9;
	private static final int SLOT_10 = 10;

	private static final ByteSource FLAG_MIRROR_X = ByteSource.of(xorChars(decodeLookup("2>u\u0000ez/")));
	private static final ByteSource FLAG_MIRROR_Y = ByteSource.of(xorChars(decodeLookup("2)e\u001C\u007F")));
	private static final ByteSource TAG_PAGE_X = ByteSource.of(xorChars(decodeLookup("2<~\u0009}z")));
	private static final ByteSource TAG_PAGE_Y = ByteSource.of(xorChars(decodeLookup("2.s\u000F}z%")));
	private static final ByteSource TAG_PAGE_Z = ByteSource.of(xorChars(decodeLookup("2.s\u000F}z$")));
	private static final ByteSource TAG_LOCKED = ByteSource.of(xorChars(decodeLookup("2;|\u000Fe")));
	private static final ByteSource TAG_VISIBLE = ByteSource.of(xorChars(decodeLookup("2;b\u000F|z")));
	private static final ByteSource TAG_INDEX = ByteSource.of(xorChars(decodeLookup("2.|\u0001e")));
	private static final ByteSource TAG_STEP_X = ByteSource.of(xorChars(decodeLookup("2.d\u000Bag")));
	private static final ByteSource TAG_STEP_Y = ByteSource.of(xorChars(decodeLookup("2.d\u000Baf")));
	private static final ByteSource TAG_STEP_Z = ByteSource.of(xorChars(decodeLookup("2.d\u000Bae")));
	private static final ByteSource TAG_LINKED = ByteSource.of(xorChars(decodeLookup("21y\u0000z")));
	private static final ByteSource TAG_SEPARATOR = ByteSource.of(xorChars(decodeLookup("4")));

	private static final int MODE_ALPHA = 0;
	private static final int MODE_BETA = 1;
	private static final int MODE_GAMMA = 2;

	private static final int ZOOM_SMALL_INDEX = 0;
	private static final int ZOOM_MEDIUM_INDEX = 1;
	private static final int ZOOM_LARGE_INDEX = 2;
	private static final int SPEED_SLOW = 3;
	private static final int SPEED_FAST = 4;

	private static ObjectPool pool;

	private static Class loaderClass;

	private static String[] messages;

	private ByteSource currentPath = null;

	private TextBlock currentPage = null;

	private int zoomIndex = SLOT_0;

	private int zoomSmall = 50;

	private int zoomMedium = 450;

	private int zoomLarge = 810;

	private ObjectList cellList = null;

	private LayerBase boardView = null;

	private Animation boardLayout = null;

	private NodeSpec sceneRoot = null;

	private int insertIndex = SLOT_0;

	private boolean dirty = false;

	private ObjectArray rowLists = null;

	private ObjectMap spriteMap = null;

	private CellData selected = null;

	private int dragMode = SLOT_0;

	private boolean highlightActive = false;

	private int highlightTimer = SLOT_0;

	private LayerBase titleLayer = null;

	private LayerBase footerLayer = null;

	private LayerBase cursorLayer = null;

	private boolean snapEnabled = false;

	private int editMode = SLOT_0;

	private int helpPage;

	private ByteSource clipboardPath = null;

	private ObjectList undoStack = null;

	private ObjectList redoStack = null;

	private int saveCount = SLOT_0;

	private int menuRow = SLOT_0;

	private int menuCol = SLOT_0;

	private ReportBuilder statusText = null;


	/*
	 * Remembers the source path of the frame and creates the hidden page block.
	 */
	private void setSource(PooledFrameA frame)
	{
		releaseSource();
		if (frame.pathRef != null)
		{
			BlockNode blockNode = getPages().getOrCreateBlock(frame.pathRef);
			if (blockNode == null)
			{
				throw new RuntimeException(
					new StringBuffer(messages[68]).append(frame.pathRef).toString()
				);
			}
			currentPath = blockNode.getPath().copy();
		}
		if ((currentPath != null) && (frame.pageRef != null))
		{
			currentPage = (TextBlock) getPages().createLayer(frame.pageRef);
			currentPage.setEnabled(false);
		}
	}


	/*
	 * Releases the current source path and the page block.
	 */
	private void releaseSource()
	{
		if (currentPath != null)
		{
			currentPath.delete();
			currentPath = null;
		}
		if (currentPage != null)
		{
			currentPage.delete();
			currentPage = null;
		}
	}


	/*
	 * Puts a new text onto the page block and refreshes it.
	 */
	private void setPageTitle(ByteSource text)
	{
		if (currentPage == null)
		{
			return;
		}
		currentPage.setLabel(text);
		refreshPage();
	}


	/*
	 * Shows or hides the page block and places it at the current zoom step.
	 */
	private void refreshPage()
	{
		if (!isActive())
		{
			if (currentPage != null)
			{
				currentPage.setEnabled(false);
			}
		}
		else if (currentPage != null)
		{
			currentPage.setEnabled(true);
			Vector3 position = Vector3.create();
			position.setFrom(currentPage.getTransform());
			if (zoomIndex == 0)
			{
				position.x.set(zoomSmall);
			}
			else if (zoomIndex == 1)
			{
				position.x.set(zoomMedium);
			}
			else if (zoomIndex == 2)
			{
				position.x.set(zoomLarge);
			}
			currentPage.setPosition(position);
			position.delete();
		}
	}


	/*
	 * Rotates through the three page positions.
	 */
	private void cycleZoom()
	{
		zoomIndex += 1;
		if (zoomIndex >= 3)
		{
			zoomIndex = 0;
		}
		refreshPage();
	}


	/*
	 * Builds the render params of every palette group from the tagged keys of its table.
	 */
	private void loadCells(PooledFrameA frame)
	{
		clearCells();
		rowLists = ObjectArray.create();
		rowLists.setSize(10);
		spriteMap = ObjectMap.create();
		for (int i = 0; i < 10; i++)
		{
			Handle groupRef = null;
			switch (i)
			{
				case 0:
				{
					groupRef = frame.paletteGroup0;
					break;
				}
				case 1:
				{
					groupRef = frame.paletteGroup1;
					break;
				}
				case 2:
				{
					groupRef = frame.paletteGroup2;
					break;
				}
				case 3:
				{
					groupRef = frame.paletteGroup3;
					break;
				}
				case 4:
				{
					groupRef = frame.paletteGroup4;
					break;
				}
				case 5:
				{
					groupRef = frame.paletteGroup5;
					break;
				}
				case 6:
				{
					groupRef = frame.paletteGroup6;
					break;
				}
				case 7:
				{
					groupRef = frame.paletteGroup7;
					break;
				}
				case 8:
				{
					groupRef = frame.paletteGroup8;
					break;
				}
				case 9:
				{
					groupRef = frame.paletteGroup9;
					break;
				}
				default:
					break;
			}
			if (groupRef == null)
			{
				continue;
			}
			Shadow groupResource = groupRef.load();
			if (groupResource == null)
			{
				continue;
			}
			if (!(groupResource instanceof DumpList))
			{
				throw new RuntimeException(
					new StringBuffer(messages[66])
						.append(groupRef)
						.toString()
				);
			}
			DumpList table = (DumpList) groupResource;
			ObjectArray row = ObjectArray.create();
			rowLists.set(i, row);
			int count = table.size();
			for (int k = 0; k < count; k++)
			{
				ByteSource key = table.keyAt(k);
				Handle cellRef = (Handle) table.valueAt(k);
				Shadow cellResource = cellRef.load();
				if (cellResource == null)
				{
					throw new RuntimeException(
						new StringBuffer(messages[64])
							.append(cellRef)
							.toString()
					);
				}
				RenderParams params = RenderParams.obtain();
				ByteSource tagValue = null;
				int separatorAt = key.indexOf(TAG_SEPARATOR);
				if ((separatorAt >= 0)
					&& ((separatorAt + TAG_SEPARATOR.length()) < key.length()))
				{
					tagValue = key.tail(separatorAt + TAG_SEPARATOR.length());
				}
				params.tagValue = tagValue;
				params.key = key.copy();
				params.sourceRef = cellRef.copy();
				if (frame.sceneRef != null)
				{
					params.sceneRef = frame.sceneRef.copy();
				}
				// step values: the digits that follow each step tag, up to the next '-'
				for (int axis = 0; axis < 3; axis++)
				{
					int value = 0;
					ByteSource stepTag;
					if (axis == 0)
					{
						stepTag = TAG_STEP_X;
					}
					else if (axis == 1)
					{
						stepTag = TAG_STEP_Y;
					}
					else
					{
						stepTag = TAG_STEP_Z;
					}
					int tagAt = key.indexOf(stepTag);
					if (tagAt >= 0)
					{
						int start = tagAt + stepTag.length();
						int end;
						for (end = start; end < key.length(); end++)
						{
							if (key.charAt(end) == '-')
							{
								break;
							}
						}
						if (end > start)
						{
							ByteSource digits = key.slice(start, end);
							value = PacketCodec.parseInt(digits, value);
							digits.delete();
						}
					}
					if (axis == 0)
					{
						params.step.x.set(value);
					}
					else if (axis == 1)
					{
						params.step.y.set(value);
					}
					else
					{
						params.step.z.set(value);
					}
				}
				if (cellResource instanceof Layout)
				{
					params.index = 2;
				}
				else if ((cellResource instanceof ItemSpec)
					|| (cellResource instanceof Shape))
				{
					params.index = 1;
					if (cellResource instanceof Shape)
					{
						Shape shape = (Shape) cellResource;
						params.shapeRef = cellRef.copy();
						cellRef = shape.target;
						if ((shape.angle != null)
							|| (shape.scaleX != null)
							|| (shape.scaleY != null))
						{
							params.hasOffset = true;
							if (shape.angle != null)
							{
								Fixed fixed = shape.angle.toFixed();
								params.offsetAngle = (int) fixed.longValue();
								fixed.delete();
							}
							if (shape.scaleX != null)
							{
								Fixed fixed = shape.scaleX.toFixed();
								params.offsetScaleX = (int) fixed.longValue();
								fixed.delete();
							}
							if (shape.scaleY != null)
							{
								Fixed fixed = shape.scaleY.toFixed();
								params.offsetScaleY = (int) fixed.longValue();
								fixed.delete();
							}
						}
						if (shape.frame != null)
						{
							params.frame = shape.frame.copy();
						}
					}
					if ((key.indexOf(TAG_VISIBLE) >= 0)
						&& (params.tagValue != null))
					{
						params.frame = params.tagValue.copy();
					}
				}
				if ((key.indexOf(TAG_LINKED) >= 0)
					&& (params.tagValue != null))
				{
					params.link = params.tagValue.copy();
				}
				cellResource.delete();
				if (params.index == 0)
				{
					throw new RuntimeException(
						new StringBuffer(messages[64])
							.append(cellRef)
							.toString()
					);
				}
				row.set(k, params);
				Handle labelRef;
				if (params.shapeRef != null)
				{
					labelRef = params.shapeRef;
				}
				else
				{
					labelRef = cellRef;
				}
				ReportBuilder labelBuilder = ReportBuilder.obtain();
				labelBuilder.appendText(labelRef.name);
				if ((params.index == 1)
					&& (params.frame != null))
				{
					labelBuilder.append(":");
					labelBuilder.appendText(params.frame);
				}
				params.label = labelBuilder.build();
				if (cellRef == null)
				{
					throw new RuntimeException(
						new StringBuffer(messages[65])
							.append(key)
							.toString()
					);
				}
				params.ref = cellRef.copy();
				ReportBuilder keyBuilder = ReportBuilder.obtain();
				keyBuilder.appendText(labelRef.group);
				keyBuilder.append("/");
				keyBuilder.appendText(labelRef.name);
				if ((params.index == 1)
					&& (params.frame != null))
				{
					keyBuilder.append(":");
					keyBuilder.appendText(params.frame);
				}
				params.fullKey = keyBuilder.build();
				params.group = i;
				params.slot = k;
				if (key.indexOf(FLAG_MIRROR_X) >= 0)
				{
					params.centered = true;
				}
				else
				{
					params.centered = false;
				}
				if (key.indexOf(FLAG_MIRROR_Y) >= 0)
				{
					params.rotatable = true;
				}
				else
				{
					params.rotatable = false;
				}
				// offsets: optional leading 'n' negates the number after the tag
				for (int part = 0; part < 3; part++)
				{
					ByteSource offsetTag = null;
					int value = 0;
					if (part == 0)
					{
						offsetTag = TAG_PAGE_X;
						value = params.offsetAngle;
					}
					else if (part == 1)
					{
						offsetTag = TAG_PAGE_Y;
						value = params.offsetScaleX;
					}
					else if (part == 2)
					{
						offsetTag = TAG_PAGE_Z;
						value = params.offsetScaleY;
					}
					int tagAt = key.indexOf(offsetTag);
					int sign = 1;
					if (tagAt >= 0)
					{
						int start = tagAt + offsetTag.length();
						int end;
						for (end = start; end < key.length(); end++)
						{
							char c = key.charAt(end);
							if ((end == start)
								&& (c == 'n'))
							{
								start += 1;
								sign = -1;
							}
							if (c == '-')
							{
								break;
							}
						}
						if (end > start)
						{
							ByteSource digits = key.slice(start, end);
							int parsed = PacketCodec.parseInt(digits, value);
							digits.delete();
							value = parsed * sign;
							params.hasOffset = true;
						}
					}
					if (part == 0)
					{
						params.offsetAngle = value;
					}
					else if (part == 1)
					{
						params.offsetScaleX = value;
					}
					else
					{
						params.offsetScaleY = value;
					}
				}
				if (key.indexOf(TAG_LOCKED) >= 0)
				{
					params.depth = 0;
				}
				else
				{
					params.depth = -1;
				}
				if ((params.group == 0)
					|| (params.group == 1))
				{
					params.rotatable = false;
				}
				spriteMap.put(params.fullKey.copy(), params);
			}
			table.delete();
		}
		cellList = ObjectList.obtain();
		ByteSource startPath = ByteSource.of(messages[44]);
		ByteSource startText = PacketCodec.readFile(startPath);
		if (startText != null)
		{
			showPath(startText);
			startText.delete();
		}
		startPath.delete();
	}


	/*
	 * Releases the cells, the params map and the palette rows.
	 */
	private void clearCells()
	{
		releaseOverlays();
		if (cellList != null)
		{
			cellList.delete();
			cellList = null;
		}
		if (spriteMap != null)
		{
			spriteMap.clear();
			spriteMap.delete();
			spriteMap = null;
		}
		if (rowLists != null)
		{
			for (int i = 0; i < rowLists.size(); i++)
			{
				ObjectArray row = (ObjectArray) rowLists.get(i);
				if (row != null)
				{
					row.clear();
				}
			}
			rowLists.clear();
			rowLists.delete();
			rowLists = null;
		}
	}


	/*
	 * Rebuilds the cells from the loaded slot list and marker list.
	 */
	private void syncFromDocument(SlotList slotList, PooledSource markers)
	{
		releaseOverlays();
		if ((slotList == null) || (cellList == null))
		{
			return;
		}
		if (slotList.size() != 0)
		{
			slotList.keyAt(0);
			Slot boardSlot = (Slot) slotList.valueAt(0);
			boardView = getPages().createLayer(boardSlot.ref);
			if (boardSlot.scene != null)
			{
				sceneRoot = (NodeSpec) boardSlot.scene.load();
				insertIndex = boardSlot.index;
			}
		}
		if ((sceneRoot != null) && (sceneRoot.root != null) && (sceneRoot.root.children != null))
		{
			int count = sceneRoot.root.children.size();
			for (int j = 0; j < count; j++)
			{
				sceneRoot.root.children.keyAt(j);
				Child child = (Child) sceneRoot.root.children.valueAt(j);
				if ((child == null) || (child.ref == null))
				{
					continue;
				}
				ReportBuilder keyBuilder = ReportBuilder.obtain();
				keyBuilder.appendText(child.ref.group);
				keyBuilder.append("/");
				keyBuilder.appendText(child.ref.name);
				ByteSource key = keyBuilder.build();
				RenderParams params = (RenderParams) spriteMap.get(key);
				if (params == null)
				{
					throw new RuntimeException(
						new StringBuffer(messages[54])
							.append(key)
							.toString()
					);
				}
				key.delete();
				prepareParams(params);
				if ((params == null) || (params.index != 2))
				{
					continue;
				}
				Vector3 position = Vector3.create();
				position.set(child.x, child.y, 0L);
				boolean transformable = (params.rotatable) || (params.hasOffset);
				child.depth = params.depth;
				Fixed angle = Fixed.of(0);
				Fixed scaleX = Fixed.of(1);
				Fixed scaleY = Fixed.of(1);
				int depth = -1;
				if (transformable)
				{
					angle.set(child.angle);
					scaleX.setFloat(child.scaleX);
					scaleY.setFloat(child.scaleY);
					depth = child.depth;
				}
				insertCell(params, position, angle, scaleX, scaleY, depth, -1);
				position.delete();
				angle.delete();
				scaleX.delete();
				scaleY.delete();
			}
		}
		int slotCount = slotList.size();
		for (int k = 1; k < slotCount; k++)
		{
			slotList.keyAt(k);
			Slot slot = (Slot) slotList.valueAt(k);
			if (slot.ref == null)
			{
				continue;
			}
			LayerBase layer = getPages().createLayer(slot.ref);
			if (layer == null)
			{
				continue;
			}
			if (slot.frame != null)
			{
				if (layer instanceof AnimatedSprite)
				{
					((AnimatedSprite) layer).setFrame(slot.frame);
				}
				if (layer instanceof SteerableTarget)
				{
					((SteerableTarget) layer).setFrame(slot.index, slot.frame);
				}
			}
			ReportBuilder keyBuilder = ReportBuilder.obtain();
			keyBuilder.appendText(slot.ref.group);
			keyBuilder.append("/");
			keyBuilder.appendText(slot.ref.name);
			if (slot.frame != null)
			{
				keyBuilder.append(":");
				keyBuilder.appendText(slot.frame);
			}
			ByteSource key = keyBuilder.build();
			RenderParams params = (RenderParams) spriteMap.get(key);
			if (params == null)
			{
				throw new RuntimeException(
					new StringBuffer(messages[54])
						.append(key)
						.toString()
				);
			}
			key.delete();
			prepareParams(params);
			Vector3 position;
			if (slot.position != null)
			{
				position = slot.position.toVector();
			}
			else
			{
				position = Vector3.create();
				position.set(400L, 300L, 0L);
			}
			Fixed angle;
			if (slot.angle != null)
			{
				angle = slot.angle.toFixed();
			}
			else
			{
				angle = Fixed.zero();
			}
			Fixed scaleX;
			if (slot.scaleX != null)
			{
				scaleX = slot.scaleX.toFixed();
			}
			else
			{
				scaleX = Fixed.of(1);
			}
			Fixed scaleY;
			if (slot.scaleY != null)
			{
				scaleY = slot.scaleY.toFixed();
			}
			else
			{
				scaleY = Fixed.of(1);
			}
			layer.setPosition(position);
			layer.setAngle(angle);
			layer.setScale(scaleX, scaleY);
			if ((params.index == 1)
				&& (insertCell(params, position, angle, scaleX, scaleY, params.depth, -1) != null))
			{
				layer.delete();
			}
			position.delete();
			angle.delete();
			scaleX.delete();
			scaleY.delete();
		}
		if (markers != null)
		{
			int markerCount = markers.size();
			for (int k = 0; k < markerCount; k++)
			{
				markers.keyAt(k);
				Marker marker = (Marker) markers.valueAt(k);
				if (marker.ref == null)
				{
					continue;
				}
				Shadow resource = marker.ref.load();
				if (!(resource instanceof Shape))
				{
					throw new RuntimeException(
						new StringBuffer(messages[55])
							.append(marker.ref)
							.toString()
					);
				}
				Shape shape = (Shape) resource;
				LayerBase layer = getPages().createLayer(shape.target);
				if (layer == null)
				{
					continue;
				}
				Vector3 position;
				if (marker.position != null)
				{
					position = marker.position.toVector();
				}
				else
				{
					position = Vector3.create();
					position.set(400L, 300L, 0L);
				}
				if (shape.offset != null)
				{
					Vector3 offset = shape.offset.toVector();
					position.add((Vector3) offset);
					offset.delete();
				}
				ReportBuilder keyBuilder = ReportBuilder.obtain();
				keyBuilder.appendText(marker.ref.group);
				keyBuilder.append("/");
				keyBuilder.appendText(marker.ref.name);
				if (shape.frame != null)
				{
					keyBuilder.append(":");
					keyBuilder.appendText(shape.frame);
				}
				ByteSource key = keyBuilder.build();
				RenderParams params = (RenderParams) spriteMap.get(key);
				key.delete();
				prepareParams(params);
				Fixed angle = Fixed.of(0);
				Fixed scaleX = Fixed.of(1);
				Fixed scaleY = Fixed.of(1);
				if (params.hasOffset)
				{
					angle.set(params.offsetAngle);
					scaleX.set(params.offsetScaleX);
					scaleY.set(params.offsetScaleY);
				}
				layer.setPosition(position);
				layer.setAngle(angle);
				layer.setScale(scaleX, scaleY);
				if ((params.index == 1)
					&& (insertCell(params, position, angle, scaleX, scaleY, params.depth, -1) != null))
				{
					layer.delete();
				}
				position.delete();
				angle.delete();
				shape.delete();
			}
		}
		dirty = true;
	}


	/*
	 * Clears the cells and releases the board view, board image and scene root.
	 */
	private void releaseOverlays()
	{
		if (cellList != null)
		{
			cellList.destroyAll();
		}
		if (boardView != null)
		{
			boardView.delete();
			boardView = null;
		}
		if (boardLayout != null)
		{
			boardLayout.delete();
			boardLayout = null;
		}
		if (sceneRoot != null)
		{
			sceneRoot = null;
		}
	}


	/*
	 * Inserts one cell after the given list index (or appends it) and creates its live layer when needed.
	 */
	private CellData insertCell(RenderParams params, Vector3 position, Fixed angle, Fixed scaleX, Fixed scaleY, int depth, int afterIndex)
	{
		if (params == null)
		{
			return null;
		}
		prepareParams(params);
		CellData cell = CellData.obtain();
		if ((afterIndex >= 0)
			&& ((afterIndex + 1) < cellList.size()))
		{
			cellList.insert(afterIndex + 1, cell);
		}
		else
		{
			cell.id = cellList.add(cell);
		}
		cell.params = params;
		ReportBuilder labelBuilder = ReportBuilder.obtain();
		labelBuilder.append("#");
		labelBuilder.appendInt(cell.id);
		labelBuilder.append(messages[57]);
		labelBuilder.appendText(params.label);
		cell.label = labelBuilder.build();
		cell.position = Vector3.create();
		cell.position.assign(position);
		cell.angle = Fixed.zero();
		cell.angle.copyFrom(angle);
		cell.scaleX = Fixed.zero();
		cell.scaleX.copyFrom(scaleX);
		cell.scaleY = Fixed.zero();
		cell.scaleY.copyFrom(scaleY);
		cell.depth = depth;
		ReportBuilder labelBuilder2 = ReportBuilder.obtain();
		labelBuilder2.append("#");
		labelBuilder2.appendInt(cell.id);
		labelBuilder2.append(messages[57]);
		labelBuilder2.appendText(params.label);
		cell.label = labelBuilder2.build();
		if (params.index == 1)
		{
			cell.kind = 1;
			cell.params = params;
			cell.layer = getPages().createLayer(params.ref);
			if (params.frame != null)
			{
				if (cell.layer instanceof AnimatedSprite)
				{
					((AnimatedSprite) cell.layer).setFrame(params.frame);
				}
				if (cell.layer instanceof SteerableTarget)
				{
					((SteerableTarget) cell.layer).setFrame(params.frameIndex, params.frame);
				}
			}
			cell.layer.setEnabled(true);
			cell.layer.setPosition(cell.position);
			cell.layer.setAngle(cell.angle);
			cell.layer.setScale(scaleX, scaleY);
		}
		else if (params.index == 2)
		{
			cell.kind = 2;
			dirty = true;
		}
		return cell;
	}


	/*
	 * Removes one cell from the list and frees it.
	 */
	private void removeCell(CellData cell)
	{
		if (!cellList.remove(cell))
		{
			return;
		}
		clearSelectionData();
		if (cell.kind == 2)
		{
			dirty = true;
		}
		cell.delete();
	}


	/*
	 * Prepares the images of render params once: a layout preview or a plain box, plus a red outline.
	 */
	private void prepareParams(RenderParams params)
	{
		if (params == null)
		{
			return;
		}
		if (params.prepared)
		{
			return;
		}
		params.prepared = true;
		Shadow resource = params.sourceRef.load();
		if (resource == null)
		{
			return;
		}
		params.index = 0;
		if (resource instanceof Layout)
		{
			if (params.sceneRef != null)
			{
				NodeSpec nodeSpec = (NodeSpec) params.sceneRef.load();
				if ((nodeSpec != null) && (nodeSpec.root != null) && (nodeSpec.root.children != null) && (nodeSpec.root.children.size() != 0))
				{
					Child child = (Child) nodeSpec.root.children.valueAt(0);
					if (child.ref != null)
					{
						child.ref.delete();
						child.ref = null;
					}
					child.ref = params.ref.copy();
					ReportBuilder sourceBuilder = ReportBuilder.obtain();
					sourceBuilder.append(messages[69]);
					if (params.ref.group != null)
					{
						sourceBuilder.appendText(params.ref.group);
						sourceBuilder.append("/");
					}
					sourceBuilder.appendText(params.ref.name);
					ByteSource source = sourceBuilder.build();
					nodeSpec.setSource(source);
					source.delete();
					Animation image = getPages().createNode(nodeSpec);
					if (image != null)
					{
						params.index = 2;
						params.image = image;
						int width = image.getWidth();
						int height = image.getHeight();
						int borderX = (width < 6) ? (width / 2) : 3;
						int borderY = (height < 6) ? (height / 2) : 3;
						params.outline = getPages().createImage(width, height, false);
						params.image.drawInto(params.outline, 0, 0);
						params.outline.fillRect(0, 0, width, borderY, 16711680);
						params.outline.fillRect(0, borderY, borderX, height - borderY, 16711680);
						params.outline.fillRect(0, height - borderY, width, height, 16711680);
						params.outline.fillRect(width - borderX, borderY, width, height - borderY, 16711680);
					}
				}
			}
		}
		else if ((resource instanceof ItemSpec)
			|| (resource instanceof Shape))
		{
			Handle ref = params.ref;
			LayerBase layer = getPages().createLayer(ref);
			if (layer != null)
			{
				params.index = 1;
				ByteSource key = params.key;
				if ((key.indexOf(TAG_VISIBLE) >= 0)
					&& (params.tagValue != null))
				{
					if (layer instanceof AnimatedSprite)
					{
						((AnimatedSprite) layer).setFrame(params.frame);
					}
					else if (layer instanceof SteerableTarget)
					{
						int frameIndex = 0;
						int tagAt = key.indexOf(TAG_INDEX);
						if ((tagAt >= 0)
							&& ((tagAt + TAG_INDEX.length()) < key.length()))
						{
							char c = key.charAt(tagAt + TAG_INDEX.length());
							if ((c >= '0')
								&& (c <= '9'))
							{
								frameIndex = c - '0';
							}
						}
						params.frameIndex = frameIndex;
						((SteerableTarget) layer).setFrame(frameIndex, params.frame);
					}
				}
				Prism bounds = layer.getState();
				Vector3 size = Vector3.create();
				size.assign(bounds.end);
				size.subtract(bounds.start);
				int width = (int) size.x.longValue();
				int height = (int) size.y.longValue();
				int borderX = (width < 6) ? (width / 2) : 3;
				int borderY = (height < 6) ? (height / 2) : 3;
				params.image = getPages().createImage(width, height, false);
				params.image.fillRect(0, 0, width, height, 11579568);
				params.outline = getPages().createImage(width, height, false);
				params.outline.fillRect(0, 0, width, height, 11579568);
				params.outline.fillRect(0, 0, width, borderY, 16711680);
				params.outline.fillRect(0, borderY, borderX, height - borderY, 16711680);
				params.outline.fillRect(0, height - borderY, width, height, 16711680);
				params.outline.fillRect(width - borderX, borderY, width, height - borderY, 16711680);
				layer.delete();
			}
		}
		resource.delete();
		if (params.index == 0)
		{
			return;
		}
	}


	/*
	 * Clears the scene children and the child links of the layout cells.
	 */
	private void clearSelectionData()
	{
		if (sceneRoot == null)
		{
			return;
		}
		if (sceneRoot.root == null)
		{
			return;
		}
		if (sceneRoot.root.children == null)
		{
			return;
		}
		sceneRoot.root.children.clear();
		ObjectIterator iterator = cellList.iterator();
		while (iterator.hasNext())
		{
			CellData cell = (CellData) iterator.next();
			if (cell.kind != 2)
			{
				continue;
			}
			cell.child = null;
		}
		iterator.delete();
	}


	/*
	 * Writes the layout cells back into the scene as children.
	 */
	private void writeBackCells()
	{
		clearSelectionData();
		if ((cellList == null) || (sceneRoot == null))
		{
			return;
		}
		if (sceneRoot.root == null)
		{
			return;
		}
		if (sceneRoot.root.children == null)
		{
			return;
		}
		ChildList childList = sceneRoot.root.children;
		ObjectIterator iterator = cellList.iterator();
		while (iterator.hasNext())
		{
			CellData cell = (CellData) iterator.next();
			if ((cell.params == null)
				|| (cell.kind != 2))
			{
				continue;
			}
			ByteSource key = PacketCodec.toText(iterator.key());
			Child child = Child.create();
			child.setName(key);
			child.ref = cell.params.ref.copy();
			childList.put(key.copy(), child);
			key.delete();
			child.x = (int) cell.position.x.longValue();
			child.y = (int) cell.position.y.longValue();
			if ((cell.params.rotatable)
				|| (cell.params.hasOffset))
			{
				child.angle = (int) cell.angle.longValue();
				child.scaleX = cell.scaleX.floatValue();
				child.scaleY = cell.scaleY.floatValue();
			}
			else
			{
				child.angle = 0;
				child.scaleX = 1.0F;
				child.scaleY = 1.0F;
			}
			cell.child = child;
		}
		iterator.delete();
	}


	/*
	 * Re-renders the scene into the board view when something changed.
	 */
	private void rebuildScene()
	{
		if (sceneRoot == null)
		{
			return;
		}
		if (!dirty)
		{
			return;
		}
		dirty = false;
		writeBackCells();
		if (boardLayout != null)
		{
			boardLayout.delete();
			boardLayout = null;
		}
		boardLayout = getPages().createNode(sceneRoot);
		if (boardLayout == null)
		{
			return;
		}
		if (boardView instanceof AnimatedSprite)
		{
			((AnimatedSprite) boardView).setImage(boardLayout);
		}
		else if (boardView instanceof SteerableTarget)
		{
			SteerableTarget target = (SteerableTarget) boardView;
			int index = insertIndex;
			if (index < 0)
			{
				index = SLOT_0;
			}
			target.setImage(index, boardLayout);
		}
	}


	/*
	 * Returns the cell stored at a list index, or null.
	 */
	private CellData cellAt(int index)
	{
		if (cellList == null)
		{
			return null;
		}
		if ((index < 0)
			|| (index >= cellList.size()))
		{
			return null;
		}
		return (CellData) cellList.get(index);
	}


	/*
	 * Returns the list index of a cell or -1 when it is absent.
	 */
	private int indexOfCell(CellData cell)
	{
		if (cellList == null)
		{
			return -1;
		}
		if (cell == null)
		{
			return -1;
		}
		return cellList.indexOf(cell);
	}


	/*
	 * Serializes the board, the sprite cells, the layout cells and the shape cells into a text report.
	 */
	private ByteSource buildReport()
	{
		ReportBuilder builder = ReportBuilder.obtain();
		builder.append(messages[115]);
		builder.append(messages[117]);
		if (boardView != null)
		{
			builder.append(messages[70]);
			builder.append(messages[96]);
			builder.append(messages[93]);
			builder.append(messages[72]);
			builder.append(messages[83]);
			builder.append(messages[105]);
			builder.append(messages[110]);
			builder.append(messages[83]);
			builder.append(messages[101]);
		}
		if (cellList != null)
		{
			int number = 1;
			ObjectIterator iterator = cellList.iterator();
			while (iterator.hasNext())
			{
				CellData cell = (CellData) iterator.next();
				if ((cell.kind != 1)
					|| (cell.params == null)
					|| (cell.params.shapeRef != null))
				{
					continue;
				}
				builder.append(messages[92]);
				builder.appendInt(number++);
				builder.append("=");
				builder.append(messages[96]);
				if (cell.params.ref.group != null)
				{
					builder.append(messages[94]);
					builder.appendText(cell.params.ref.group);
					builder.append(messages[108]);
				}
				builder.append(messages[107]);
				builder.appendText(cell.params.ref.name);
				builder.append(messages[108]);
				builder.append(messages[83]);
				if (cell.params.frame != null)
				{
					builder.append(messages[89]);
					builder.appendText(cell.params.frame);
					builder.append(messages[108]);
				}
				if (cell.params.frameIndex > 0)
				{
					builder.append(messages[77]);
					builder.appendInt(cell.params.frameIndex);
					builder.append(messages[108]);
				}
				builder.append(messages[76]);
				builder.append(messages[74]);
				builder.appendNumber(cell.position.x.longValue());
				builder.append("]");
				builder.append(messages[81]);
				builder.appendNumber(cell.position.y.longValue());
				builder.append("]");
				builder.append(messages[95]);
				builder.appendNumber(cell.position.z.longValue());
				builder.append("]");
				builder.append(messages[83]);
				boolean transformable = (cell.params.rotatable) || (cell.params.hasOffset);
				if (transformable
					&& (!cell.angle.isZero()))
				{
					builder.append(messages[97]);
					builder.appendNumber(cell.angle.longValue());
					builder.append("]]");
				}
				if (transformable
					&& (!cell.scaleX.isEqual(1L)))
				{
					builder.append(messages[71]);
					builder.appendFixed(cell.scaleX);
					builder.append("]]");
				}
				if (transformable
					&& (!cell.scaleY.isEqual(1L)))
				{
					builder.append(messages[84]);
					builder.appendFixed(cell.scaleY);
					builder.append("]]");
				}
				if (cell.params.link != null)
				{
					builder.append(messages[98]);
					builder.appendText(cell.params.link);
					builder.append("\"]");
				}
				builder.append(messages[101]);
			}
			iterator.delete();
		}
		builder.append(messages[73]);
		builder.append("\n");
		builder.append(messages[75]);
		builder.append(messages[90]);
		builder.append(messages[114]);
		builder.append(messages[85]);
		builder.append(messages[86]);
		builder.append(messages[91]);
		if (cellList != null)
		{
			builder.append(messages[100]);
			int number = 1;
			ObjectIterator iterator = cellList.iterator();
			while (iterator.hasNext())
			{
				CellData cell = (CellData) iterator.next();
				if ((cell.kind != 2)
					|| (cell.params == null))
				{
					continue;
				}
				builder.append(messages[88]);
				builder.appendInt(number++);
				builder.append("=");
				builder.append(messages[112]);
				if (cell.params.ref.group != null)
				{
					builder.append(messages[116]);
					builder.appendText(cell.params.ref.group);
					builder.append(messages[108]);
				}
				builder.append(messages[113]);
				builder.appendText(cell.params.ref.name);
				builder.append(messages[108]);
				builder.append(messages[109]);
				builder.append(messages[104]);
				builder.appendNumber(cell.position.x.longValue());
				builder.append("]");
				builder.append(messages[102]);
				builder.appendNumber(cell.position.y.longValue());
				builder.append("]");
				if (!cell.angle.isZero())
				{
					builder.append(messages[103]);
					builder.appendNumber(cell.angle.longValue());
					builder.append("]");
				}
				if (!cell.scaleX.isEqual(1L))
				{
					builder.append(messages[80]);
					builder.appendFixed(cell.scaleX);
					builder.append("]");
				}
				if (!cell.scaleY.isEqual(1L))
				{
					builder.append(messages[106]);
					builder.appendFixed(cell.scaleY);
					builder.append("]");
				}
				if (cell.params.link != null)
				{
					builder.append(messages[82]);
					builder.appendText(cell.params.link);
					builder.append("\"]");
				}
				builder.append(messages[111]);
			}
			iterator.delete();
			builder.append(messages[83]);
		}
		builder.append(messages[101]);
		builder.append(messages[73]);
		builder.append(messages[87]);
		builder.append(messages[99]);
		if (cellList != null)
		{
			int number = 0;
			ObjectIterator iterator = cellList.iterator();
			while (iterator.hasNext())
			{
				CellData cell = (CellData) iterator.next();
				if ((cell.kind != 1)
					|| (cell.params == null)
					|| (cell.params.shapeRef == null))
				{
					continue;
				}
				builder.append(messages[92]);
				builder.appendInt(number++);
				builder.append("=");
				builder.append(messages[79]);
				if (cell.params.shapeRef.group != null)
				{
					builder.append(messages[94]);
					builder.appendText(cell.params.shapeRef.group);
					builder.append(messages[108]);
				}
				builder.append(messages[107]);
				builder.appendText(cell.params.shapeRef.name);
				builder.append(messages[108]);
				builder.append(messages[83]);
				Shape shape = (Shape) cell.params.shapeRef.load();
				Vector3 position = Vector3.create();
				position.assign(cell.position);
				if (shape.offset != null)
				{
					Vector3 offset = shape.offset.toVector();
					position.subtract(offset);
					offset.delete();
				}
				builder.append(messages[78]);
				builder.append(messages[74]);
				builder.appendNumber(position.x.longValue());
				builder.append("]");
				builder.append(messages[81]);
				builder.appendNumber(position.y.longValue());
				builder.append("]");
				builder.append(messages[95]);
				builder.appendNumber(position.z.longValue());
				builder.append("]");
				builder.append(messages[83]);
				position.delete();
				shape.delete();
				builder.append(messages[101]);
			}
			iterator.delete();
		}
		builder.append(messages[73]);
		return builder.build();
	}


	/*
	 * Loads the slot list and the marker list from a document text and rebuilds the cells.
	 */
	private void showPath(ByteSource documentText)
	{
		System.err.println(
			new StringBuffer(messages[60])
				.append(documentText)
				.toString()
		);
		ByteSource slotsName = ByteSource.of(messages[59]);
		ByteSource markersName = ByteSource.of(messages[63]);
		ResourceLoader loader = ResourceLoader.create();
		ByteSource userPath = Engine.getInstance().getUserPath();
		if (userPath != null)
		{
			loader.addPath(userPath);
		}
		loader.addPath(Engine.getInstance().getBasePath());
		ByteSource documentName = ByteSource.of(messages[58]);
		ResourceLoader.flush(documentName);
		Shadow slots = loader.load(documentName, documentText, slotsName);
		Shadow markers = loader.load(documentName, documentText, markersName);
		ResourceLoader.flush(documentName);
		loader.delete();
		documentName.delete();
		slotsName.delete();
		markersName.delete();
		if (!(slots instanceof SlotList))
		{
			throw new RuntimeException(messages[62]);
		}
		if (!(markers instanceof PooledSource))
		{
			throw new RuntimeException(messages[61]);
		}
		syncFromDocument((SlotList) slots, (PooledSource) markers);
	}


	/*
	 * Creates the title, footer and cursor layers and resets the editing state.
	 */
	private void setupCells(PooledFrameA frame)
	{
		releaseViews();
		selected = null;
		highlightActive = false;
		dragMode = 2;
		editMode = 0;
		helpPage = 0;
		if (frame.titleRef != null)
		{
			titleLayer = getPages().createLayer(frame.titleRef);
			titleLayer.setEnabled(false);
			if (titleLayer instanceof AnimatedSprite)
			{
				((AnimatedSprite) titleLayer).setFade(0.7F, 0.3F);
			}
		}
		if (frame.footerRef != null)
		{
			footerLayer = getPages().createLayer(frame.footerRef);
			footerLayer.setEnabled(false);
		}
		if (frame.cursorRef != null)
		{
			cursorLayer = getPages().createLayer(frame.cursorRef);
			cursorLayer.setEnabled(false);
		}
		snapEnabled = true;
		undoStack = ObjectList.obtain();
		redoStack = ObjectList.obtain();
		saveCount = 0;
		menuRow = 0;
		menuCol = 0;
		statusText = ReportBuilder.obtain();
	}


	/*
	 * Frees the layers, the undo and redo stacks, the snapshot and the status text.
	 */
	private void releaseViews()
	{
		selected = null;
		if (titleLayer != null)
		{
			titleLayer.delete();
			titleLayer = null;
		}
		if (footerLayer != null)
		{
			footerLayer.delete();
			footerLayer = null;
		}
		if (cursorLayer != null)
		{
			cursorLayer.delete();
			cursorLayer = null;
		}
		if (undoStack != null)
		{
			undoStack.clear();
			undoStack.delete();
			undoStack = null;
		}
		if (redoStack != null)
		{
			redoStack.clear();
			redoStack.delete();
			redoStack = null;
		}
		if (clipboardPath != null)
		{
			clipboardPath.delete();
			clipboardPath = null;
		}
		if (statusText != null)
		{
			statusText.delete();
			statusText = null;
		}
	}


	/*
	 * Selects a cell, keeps the drag mode and starts the highlight.
	 */
	private void selectCell(CellData cell)
	{
		if (selected == cell)
		{
			return;
		}
		int previousDragMode = dragMode;
		if (selected != null)
		{
			selected = null;
			dragMode = 0;
			refreshStatus();
		}
		selected = cell;
		dragMode = previousDragMode;
		highlightActive = true;
		highlightTimer = 50;
		editMode = 0;
		logState();
		statusText.setLength(0);
		statusText.append(messages[56]);
		refreshStatus();
	}


	/*
	 * Moves a cell to a position and mirrors the change into its child or layer.
	 */
	private void moveCell(CellData cell, Vector3 target)
	{
		Vector3 position = Vector3.create();
		position.setFrom(target);
		cell.position.assign(position);
		if (cell.kind == 2)
		{
			if (cell.child != null)
			{
				cell.child.x = (int) cell.position.x.longValue();
				cell.child.y = (int) cell.position.y.longValue();
				dirty = true;
			}
		}
		else if ((cell.kind == 1)
			&& (cell.layer != null))
		{
			cell.layer.setPosition(cell.position);
		}
		position.delete();
		refreshStatus();
	}


	/*
	 * Swaps the selected layout cell with the previous or next layout cell in the list.
	 */
	private void shiftCell(int direction)
	{
		if (direction == 0)
		{
			return;
		}
		if (selected == null)
		{
			return;
		}
		if (selected.kind != 2)
		{
			return;
		}
		int from = indexOfCell(selected);
		int to = from;
		for (; ; )
		{
			if (direction < 0)
			{
				to -= 1;
			}
			else
			{
				to += 1;
			}
			CellData other = cellAt(to);
			if (other == null)
			{
				return;
			}
			if (other.kind != 2)
			{
				continue;
			}
			if ((other.params != null)
				&& (selected.params != null))
			{
				if ((selected.params.group == 0)
					&& (from == 0))
				{
					continue;
				}
				if ((other.params.group == 0)
					&& (to == 0))
				{
					continue;
				}
			}
			cellList.set(to, selected);
			cellList.set(from, other);
			dirty = true;
			refreshStatus();
			return;
		}
	}


	/*
	 * Pushes the current snapshot onto the undo stack and clears the redo stack.
	 */
	private void logState()
	{
		if ((redoStack != null) && (undoStack != null))
		{
			if (clipboardPath != null)
			{
				undoStack.add(clipboardPath);
				clipboardPath = null;
			}
			if (redoStack.size() > 0)
			{
				redoStack.clear();
			}
		}
		System.err.println(
			new StringBuffer().append(messages[67]).append(undoStack.size()).append(messages[48]).append(redoStack.size()).append(messages[49]).append((clipboardPath != null)).toString()
		);
	}


	/*
	 * Redraws the status text, the title and footer layers, and rebuilds the scene when allowed.
	 */
	private void refreshStatus()
	{
		if (cellList == null)
		{
			return;
		}
		ReportBuilder builder = ReportBuilder.obtain();
		if (selected != null)
		{
			builder.append(messages[141]);
			builder.appendText(selected.label);
		}
		builder.append(messages[142]);
		if (editMode == 0)
		{
			builder.append(messages[162]);
		}
		else if (editMode == 1)
		{
			builder.append(messages[123]);
		}
		else if (editMode == 2)
		{
			builder.append(messages[119]);
		}
		else if (editMode == 3)
		{
			builder.append(messages[165]);
		}
		else if (editMode == 4)
		{
			builder.append(messages[161]);
			switch (menuRow)
			{
				case 0:
				{
					builder.append(messages[148]);
					break;
				}
				case 1:
				{
					builder.append(messages[137]);
					break;
				}
				case 2:
				{
					builder.append(messages[155]);
					break;
				}
				case 3:
				{
					builder.append(messages[160]);
					break;
				}
				case 4:
				{
					builder.append(messages[166]);
					break;
				}
				case 5:
				{
					builder.append(messages[124]);
					break;
				}
				case 6:
				{
					builder.append(messages[120]);
					break;
				}
				case 7:
				{
					builder.append(messages[138]);
					break;
				}
				case 8:
				{
					builder.append(messages[154]);
					break;
				}
				case 9:
				{
					builder.append(messages[133]);
					break;
				}
				default:
					break;
			}
		}
		if (dragMode == 0)
		{
			builder.append(messages[144]);
		}
		if (statusText.length() > 0)
		{
			builder.append(messages[131]);
			builder.appendBuilder(statusText);
		}
		if (helpPage > 2)
		{
			helpPage = 0;
		}
		if (helpPage > 0)
		{
			builder.append(messages[151]);
			int page = helpPage;
			// the second help page depends on the edit mode
			if (page == 2)
			{
				if (editMode == 0)
				{
					page = 2;
				}
				else if (editMode == 1)
				{
					page = 3;
				}
				else if (editMode == 2)
				{
					page = 4;
				}
				else if (editMode == 4)
				{
					page = 5;
				}
			}
			if (page == 1)
			{
				builder.append(messages[121]);
				builder.append(messages[122]);
				builder.append(messages[126]);
				builder.append(messages[130]);
				builder.append(messages[128]);
				builder.append(messages[157]);
				builder.append(messages[135]);
				builder.append(messages[136]);
				builder.append(messages[158]);
			}
			else if (page == 2)
			{
				builder.append(messages[125]);
				builder.append(messages[156]);
				builder.append(messages[127]);
				builder.append(messages[163]);
				builder.append(messages[143]);
				builder.append(messages[118]);
			}
			else if (page == 3)
			{
				builder.append(messages[147]);
				builder.append(messages[150]);
				builder.append(messages[146]);
				builder.append(messages[163]);
			}
			else if (page == 4)
			{
				builder.append(messages[149]);
				builder.append(messages[152]);
				builder.append(messages[139]);
				builder.append(messages[164]);
			}
			else if (page == 5)
			{
				builder.append(messages[159]);
				builder.append(messages[140]);
				builder.append(messages[129]);
				builder.append(messages[145]);
			}
		}
		ByteSource text = builder.build();
		setPageTitle(text);
		text.delete();
		for (int j = 0; j < 2; j++)
		{
			LayerBase layer;
			if (j == 0)
			{
				layer = titleLayer;
			}
			else
			{
				layer = footerLayer;
			}
			if (layer == null)
			{
				continue;
			}
			boolean visible = false;
			if (selected != null)
			{
				if (j == 0)
				{
					if ((dragMode == 1)
						|| (highlightActive))
					{
						visible = true;
					}
				}
				else if (dragMode == 2)
				{
					visible = true;
				}
			}
			layer.setEnabled(visible);
			if (!visible)
			{
				continue;
			}
			if (j == 0)
			{
				Vector3 position = Vector3.create();
				position.assign(selected.position);
				position.z.set(5L);
				layer.setPosition(position);
				position.delete();
			}
			Fixed angle = Fixed.zero();
			angle.copyFrom(selected.angle);
			if (j == 0)
			{
				layer.setAngle(angle);
			}
			angle.delete();
			if (j == 0)
			{
				boolean useOutline = false;
				if (highlightActive)
				{
					useOutline = true;
				}
				else if ((dragMode == 1)
					&& (editMode != 0))
				{
					useOutline = true;
				}
				Animation image = null;
				boolean centered = false;
				if (selected.params != null)
				{
					if (useOutline)
					{
						image = selected.params.outline;
						if (image == null)
						{
							image = selected.params.image;
						}
					}
					else
					{
						image = selected.params.image;
						if (image == null)
						{
							image = selected.params.outline;
						}
					}
					centered = selected.params.centered;
				}
				if (layer instanceof AnimatedSprite)
				{
					if (image != null)
					{
						((AnimatedSprite) layer).setImage(image);
					}
					else
					{
						((AnimatedSprite) layer).clearState();
					}
				}
				if (image != null)
				{
					if (centered)
					{
						layer.moveBy(image.getWidth(), image.getHeight());
					}
					else
					{
						layer.resizeTo(image.getWidth(), image.getHeight());
					}
				}
			}
			else
			{
				ByteSource frame;
				if (editMode == 1)
				{
					frame = ByteSource.of(messages[134]);
				}
				else if (editMode == 2)
				{
					frame = ByteSource.of(messages[132]);
				}
				else if (editMode == 3)
				{
					frame = ByteSource.of(messages[134]);
				}
				else
				{
					frame = ByteSource.of(messages[153]);
				}
				if ((frame != null) && (layer instanceof AnimatedSprite))
				{
					((AnimatedSprite) layer).setFrame(frame);
				}
			}
		}
		if (cursorLayer != null)
		{
			cursorLayer.setEnabled(snapEnabled);
		}
		if ((dragMode == 1)
			&& (editMode != 0))
		{
			return;
		}
		rebuildScene();
	}


	/*
	 * Counts down the selection highlight.
	 */
	private void tickHighlight(int elapsed)
	{
		if (highlightActive)
		{
			highlightTimer -= 1;
			if (highlightTimer <= 0)
			{
				highlightActive = false;
				refreshStatus();
			}
		}
	}


	/*
	 * Handles the editor hotkeys: selection, palette menu, moving, rotating, saving, loading, undo and redo.
	 */
	private boolean handleKey(Object event)
	{
		if (cellList == null)
		{
			return false;
		}
		boolean pressed = false;
		boolean controlDown = false;
		boolean shiftDown = false;
		int keyCode = -1;
		if (event instanceof PooledKeyEvent)
		{
			PooledKeyEvent keyEvent = (PooledKeyEvent) event;
			keyCode = keyEvent.keyCode;
			pressed = true;
			shiftDown = (keyEvent.modifiers & 1) != 0;
			controlDown = (keyEvent.modifiers & 2) != 0;
		}
		else if (event instanceof PooledKeyEventB)
		{
			PooledKeyEventB keyEvent = (PooledKeyEventB) event;
			keyCode = keyEvent.keyCode;
			shiftDown = (keyEvent.modifiers & 1) != 0;
			controlDown = (keyEvent.modifiers & 2) != 0;
		}
		if (pressed)
		{
			if (editMode == 0)
			{
				if ((keyCode == 38)
					|| (keyCode == 40))
				{
					logState();
					if ((selected != null)
						&& (shiftDown)
						&& (selected.kind == 2))
					{
						shiftCell((keyCode == 38) ? 1 : -1);
					}
					else
					{
						int current = indexOfCell(selected);
						int next = -1;
						if ((selected != null)
							&& (current >= 0))
						{
							if (keyCode == 38)
							{
								next = current - 1;
								if (next < 0)
								{
									next = cellList.size() - 1;
								}
							}
							else if (keyCode == 40)
							{
								next = current + 1;
								if (next >= cellList.size())
								{
									next = 0;
								}
							}
						}
						else
						{
							if (cellList.size() == 0)
							{
								return true;
							}
							next = 0;
						}
						selectCell(cellAt(next));
					}
					return true;
				}
				if ((keyCode == 37)
					|| (keyCode == 39))
				{
					logState();
					if ((selected != null)
						&& (selected.params != null))
					{
						if ((shiftDown)
							&& (selected.kind == 2))
						{
							shiftCell((keyCode == 39) ? 1 : -1);
						}
						else
						{
							ObjectArray row = null;
							if ((selected.params.group >= 0)
								&& (selected.params.group < rowLists.size()))
							{
								row = (ObjectArray) rowLists.get(selected.params.group);
							}
							if (row != null)
							{
								int next = -1;
								if (selected.params.slot < 0)
								{
									if (row.size() == 0)
									{
										return true;
									}
									next = 0;
								}
								else if (keyCode == 37)
								{
									next = selected.params.slot - 1;
									if (next < 0)
									{
										next = row.size() - 1;
									}
								}
								else if (keyCode == 39)
								{
									next = selected.params.slot + 1;
									if (next >= row.size())
									{
										next = 0;
									}
								}
								if (next != selected.params.slot)
								{
									if (selected.params.hasOffset)
									{
										selected.angle.subtractLong(selected.params.offsetAngle);
										selected.scaleX.divideLong(selected.params.offsetScaleX);
										selected.scaleY.divideLong(selected.params.offsetScaleY);
									}
									RenderParams params = (RenderParams) row.get(next);
									if (params == null)
									{
										throw new RuntimeException(
											new StringBuffer(messages[12])
												.append(next)
												.toString()
										);
									}
									prepareParams(params);
									selected.params = params;
									if (selected.label != null)
									{
										selected.label.delete();
									}
									ReportBuilder labelBuilder = ReportBuilder.obtain();
									labelBuilder.appendInt(selected.id);
									labelBuilder.append(": ");
									labelBuilder.appendText(params.label);
									selected.label = labelBuilder.build();
									if ((selected.child != null)
										&& (selected.child.ref != null))
									{
										selected.child.ref.delete();
										selected.child.ref = null;
									}
									if (selected.layer != null)
									{
										selected.layer.delete();
										selected.layer = null;
									}
									if (selected.kind == 2)
									{
										dirty = true;
									}
									selected.kind = params.index;
									if (selected.params.hasOffset)
									{
										selected.angle.addLong(selected.params.offsetAngle);
										selected.scaleX.multiplyLong(selected.params.offsetScaleX);
										selected.scaleY.multiplyLong(selected.params.offsetScaleY);
									}
									if (selected.kind == 2)
									{
										if (selected.child != null)
										{
											selected.child.ref = params.ref.copy();
											if ((params.rotatable)
												|| (params.hasOffset))
											{
												selected.child.angle = (int) selected.angle.longValue();
												selected.child.scaleX = selected.scaleX.floatValue();
												selected.child.scaleY = selected.scaleY.floatValue();
											}
											else
											{
												selected.child.angle = 0;
												selected.child.scaleX = 1.0F;
												selected.child.scaleY = 1.0F;
											}
										}
										dirty = true;
									}
									else if (selected.kind == 1)
									{
										LayerBase layer = getPages().createLayer(params.ref);
										selected.layer = layer;
										if (params.frame != null)
										{
											if (layer instanceof AnimatedSprite)
											{
												((AnimatedSprite) layer).setFrame(params.frame);
											}
											if (layer instanceof SteerableTarget)
											{
												((SteerableTarget) layer).setFrame(params.frameIndex, params.frame);
											}
										}
										layer.setEnabled(true);
										layer.setPosition(selected.position);
										if ((params.rotatable)
											|| (params.hasOffset))
										{
											layer.setAngle(selected.angle);
											layer.setScale(selected.scaleX, selected.scaleY);
										}
									}
									statusText.setLength(0);
									statusText.append(messages[24]);
									refreshStatus();
								}
							}
						}
					}
					return true;
				}
			}
			else
			{
				if (editMode == 4)
				{
					if ((keyCode != 38)
						&& (keyCode != 40))
					{
						if ((keyCode == 10)
							|| (keyCode == 32))
						{
							CellData created = null;
							if ((menuRow >= 0)
								&& (menuRow < rowLists.size()))
							{
								ObjectArray row = (ObjectArray) rowLists.get(menuRow);
								if ((row != null)
									&& (menuCol >= 0)
									&& (menuCol < row.size()))
								{
									RenderParams params = (RenderParams) row.get(menuCol);
									if (params != null)
									{
										prepareParams(params);
										Vector3 position = Vector3.create();
										Fixed angle = Fixed.zero();
										Fixed scaleX = Fixed.of(1);
										Fixed scaleY = Fixed.of(1);
										int afterIndex = -1;
										if (selected != null)
										{
											afterIndex = indexOfCell(selected);
										}
										if ((params.group != 0)
											&& (params.group != 1))
										{
											if (selected != null)
											{
												position.assign(selected.position);
												if ((selected.params != null)
													&& ((selected.params.group == 0)
													|| (selected.params.group == 1)))
												{
													position.set(400L, 300L, 0L);
												}
											}
											else
											{
												position.set(400L, 300L, 0L);
											}
										}
										else
										{
											position.set(0L, 0L, 0L);
										}
										if (((params.rotatable)
											|| (params.hasOffset))
											&& (selected != null))
										{
											if (selected.params.rotatable)
											{
												if (selected.angle != null)
												{
													angle.copyFrom(selected.angle);
												}
												if (selected.scaleX != null)
												{
													scaleX.copyFrom(selected.scaleX);
												}
												if (selected.scaleY != null)
												{
													scaleY.copyFrom(selected.scaleY);
												}
											}
											if (selected.params.hasOffset)
											{
												angle.addLong(selected.params.offsetAngle);
												scaleX.multiplyLong(selected.params.offsetScaleX);
												scaleY.multiplyLong(selected.params.offsetScaleY);
											}
										}
										created = insertCell(params, position, angle, scaleX, scaleY, params.depth, afterIndex);
										position.delete();
										angle.delete();
										scaleX.delete();
										scaleY.delete();
									}
								}
							}
							if (created != null)
							{
								selected = created;
								editMode = 0;
								if ((created.params != null)
									&& (created.params.group != 0)
									&& (created.params.group != 1))
								{
									editMode = 1;
								}
								dirty = true;
								if (editMode == 1)
								{
									statusText.setLength(0);
									statusText.append(messages[45]);
								}
								else
								{
									statusText.setLength(0);
									statusText.append(messages[36]);
								}
								refreshStatus();
							}
						}
						else if (keyCode == 27)
						{
							editMode = 0;
							statusText.setLength(0);
							statusText.append(messages[43]);
							refreshStatus();
						}
						return true;
					}
					if (keyCode == 38)
					{
						menuRow -= 1;
						if (menuRow < 0)
						{
							menuRow = 9;
						}
					}
					else if (keyCode == 40)
					{
						menuRow += 1;
						if (menuRow >= 10)
						{
							menuRow = 0;
						}
					}
					menuCol = 0;
					statusText.setLength(0);
					statusText.append(messages[28]);
					refreshStatus();
					return true;
				}
				if ((editMode == 1)
					|| (editMode == 3))
				{
					if ((editMode == 1)
						&& ((keyCode == 77)
						|| (keyCode == 49)))
					{
						editMode = 0;
						statusText.setLength(0);
						statusText.append(messages[40]);
						refreshStatus();
						return true;
					}
					if ((editMode == 3)
						&& (keyCode == 68))
					{
						editMode = 0;
						statusText.setLength(0);
						statusText.append(messages[16]);
						refreshStatus();
						return true;
					}
					logState();
					if ((selected != null)
						&& (selected.params != null))
					{
						if (selected.params.group == 0)
						{
							statusText.setLength(0);
							statusText.append(messages[3]);
							refreshStatus();
						}
						else if (selected.params.group == 1)
						{
							statusText.setLength(0);
							statusText.append(messages[34]);
							refreshStatus();
						}
						else
						{
							int dx = 0;
							int dy = 0;
							if (keyCode == 37)
							{
								dx = -1;
							}
							else if (keyCode == 39)
							{
								dx = 1;
							}
							else if (keyCode == 38)
							{
								dy = -1;
							}
							else if (keyCode == 40)
							{
								dy = 1;
							}
							if ((shiftDown)
								&& (selected.kind == 2))
							{
								shiftCell(dx - dy);
							}
							else
							{
								Vector3 delta = Vector3.create();
								if (controlDown)
								{
									delta.set(dx * 10, dy * 10, 0L);
								}
								else if ((shiftDown)
									&& (selected.kind == 1))
								{
									delta.set(0L, 0L, dx + dy * 10);
								}
								else
								{
									delta.set(dx, dy, 0L);
								}
								delta.add((Vector3) selected.position);
								moveCell(selected, delta);
								delta.delete();
								if (selected.kind == 2)
								{
									if (selected.child != null)
									{
										selected.child.x = (int) selected.position.x.longValue();
										selected.child.y = (int) selected.position.y.longValue();
										dirty = true;
									}
								}
								else if ((selected.kind == 1)
									&& (selected.layer != null))
								{
									selected.layer.setPosition(selected.position);
								}
								statusText.setLength(0);
								statusText.append(messages[27]);
								statusText.appendFixed(selected.position.x);
								statusText.append(", ");
								statusText.appendFixed(selected.position.y);
								statusText.append(", ");
								statusText.appendFixed(selected.position.z);
								refreshStatus();
							}
						}
					}
				}
				else if (editMode == 2)
				{
					if ((keyCode == 70)
						|| (keyCode == 50))
					{
						editMode = 0;
						statusText.setLength(0);
						statusText.append(messages[11]);
						refreshStatus();
						return true;
					}
					logState();
					if ((selected != null)
						&& (selected.params != null))
					{
						if (selected.params.group == 0)
						{
							statusText.setLength(0);
							statusText.append(messages[6]);
							refreshStatus();
						}
						else if (selected.params.group == 1)
						{
							statusText.setLength(0);
							statusText.append(messages[50]);
							refreshStatus();
						}
						else if (!selected.params.rotatable)
						{
							statusText.setLength(0);
							statusText.append(messages[13]);
							refreshStatus();
						}
						else
						{
							int rotation = 0;
							int flipX = 0;
							int flipY = 0;
							if ((controlDown)
								&& (shiftDown))
							{
								if (keyCode == 37)
								{
									flipX = -1;
								}
								else if (keyCode == 39)
								{
									flipX = 1;
								}
								if (keyCode == 38)
								{
									flipY = -1;
								}
								else if (keyCode == 40)
								{
									flipY = 1;
								}
							}
							else
							{
								if (keyCode == 37)
								{
									rotation = -1;
								}
								else if (keyCode == 39)
								{
									rotation = 1;
								}
								if (keyCode == 38)
								{
									rotation = -1;
								}
								else if (keyCode == 40)
								{
									rotation = 1;
								}
								if (controlDown)
								{
									rotation *= 10;
								}
								else if (shiftDown)
								{
									rotation *= 90;
								}
							}
							if (rotation != 0)
							{
								Fixed step = Fixed.of(rotation);
								selected.angle.add(step);
								step.delete();
								statusText.setLength(0);
								statusText.append(messages[15]);
								statusText.appendFixed(selected.angle);
							}
							if ((flipX != 0)
								|| (flipY != 0))
							{
								if (flipX != 0)
								{
									selected.scaleX.multiplyLong(-1L);
								}
								if (flipY != 0)
								{
									selected.scaleY.multiplyLong(-1L);
								}
								statusText.setLength(0);
								statusText.append(messages[32]);
								if (flipX != 0)
								{
									statusText.append(messages[42]);
								}
								if (flipY != 0)
								{
									statusText.append(messages[23]);
								}
							}
							if (keyCode == 48)
							{
								selected.angle.set(0L);
								selected.scaleX.set(1L);
								selected.scaleY.set(1L);
								statusText.setLength(0);
								statusText.append(messages[9]);
							}
							if (selected.kind == 2)
							{
								if (selected.child != null)
								{
									selected.child.angle = (int) selected.angle.longValue();
									selected.child.scaleX = selected.scaleX.floatValue();
									selected.child.scaleY = selected.scaleY.floatValue();
									dirty = true;
								}
							}
							else if ((selected.kind == 1)
								&& (selected.layer != null))
							{
								selected.layer.setAngle(selected.angle);
								selected.layer.setScale(selected.scaleX, selected.scaleY);
							}
							refreshStatus();
						}
					}
				}
			}
			if (keyCode == 9)
			{
				if (selected != null)
				{
					if (dragMode == 0)
					{
						dragMode = 1;
					}
					else if (dragMode == 1)
					{
						dragMode = 2;
					}
					else if (dragMode == 2)
					{
						dragMode = 0;
					}
					statusText.setLength(0);
					if (dragMode == 0)
					{
						statusText.append(messages[38]);
					}
					else if (dragMode == 1)
					{
						statusText.append(messages[47]);
					}
					else if (dragMode == 2)
					{
						statusText.append(messages[33]);
					}
					refreshStatus();
				}
			}
			else if ((keyCode == 77)
				|| (keyCode == 49))
			{
				if (selected != null)
				{
					editMode = 1;
					statusText.setLength(0);
					statusText.append(messages[29]);
					refreshStatus();
				}
			}
			else if (keyCode == 68)
			{
				if (selected != null)
				{
					editMode = 3;
					statusText.setLength(0);
					statusText.append(messages[25]);
					refreshStatus();
				}
			}
			else if ((keyCode == 70)
				|| (keyCode == 50))
			{
				if (selected != null)
				{
					editMode = 2;
					statusText.setLength(0);
					statusText.append(messages[14]);
					refreshStatus();
				}
			}
			else if (keyCode == 32)
			{
				if (selected != null)
				{
					editMode = 0;
					statusText.setLength(0);
					statusText.append(messages[2]);
					refreshStatus();
				}
			}
			else if (keyCode == 78)
			{
				editMode = 4;
				menuRow = 4;
				menuCol = 0;
				if ((selected != null)
					&& (selected.params != null))
				{
					menuRow = selected.params.group;
					menuCol = selected.params.slot;
				}
				statusText.setLength(0);
				statusText.append(messages[30]);
				refreshStatus();
			}
			else if (keyCode == 127)
			{
				if (selected != null)
				{
					// a group 0 cell may only be removed while another one exists
					boolean removable = true;
					if ((selected.params != null)
						&& (selected.params.group == 0))
					{
						removable = false;
						ObjectIterator iterator = cellList.iterator();
						while (iterator.hasNext())
						{
							CellData cell = (CellData) iterator.next();
							if ((cell.params != null)
								&& (cell.params.group == 0)
								&& (cell != selected))
							{
								removable = true;
								break;
							}
						}
						iterator.delete();
					}
					if (removable)
					{
						statusText.setLength(0);
						statusText.append(messages[22]);
						statusText.appendText(selected.label);
						removeCell(selected);
						selected = null;
						editMode = 0;
						refreshStatus();
					}
					else
					{
						statusText.setLength(0);
						statusText.append(messages[10]);
						refreshStatus();
					}
				}
			}
			else if (keyCode == 72)
			{
				helpPage += 1;
				statusText.setLength(0);
				statusText.append(messages[17]);
				refreshStatus();
			}
			else if (keyCode == 84)
			{
				cycleZoom();
			}
			else if (keyCode == 83)
			{
				logState();
				statusText.setLength(0);
				ByteSource report = buildReport();
				ByteSource reportPath = ByteSource.of(messages[7]);
				if (!PacketCodec.writeFile(reportPath, report))
				{
					statusText.append(messages[1]);
					statusText.appendText(reportPath);
				}
				reportPath.delete();
				ReportBuilder nameBuilder = ReportBuilder.obtain();
				nameBuilder.append(messages[26]);
				ByteSource stamp = PacketCodec.timestamp();
				if ((controlDown)
					|| (shiftDown))
				{
					nameBuilder.append(messages[31]);
				}
				nameBuilder.appendText(stamp);
				stamp.delete();
				nameBuilder.append("-");
				nameBuilder.appendInt(saveCount++);
				nameBuilder.append(messages[51]);
				ByteSource backupPath = nameBuilder.build();
				if (!PacketCodec.writeFile(backupPath, report))
				{
					statusText.append(messages[1]);
					statusText.appendText(backupPath);
				}
				else
				{
					statusText.append(messages[41]);
					statusText.appendText(backupPath);
				}
				backupPath.delete();
				if (undoStack != null)
				{
					if (clipboardPath != null)
					{
						undoStack.add(clipboardPath);
						clipboardPath = null;
					}
					clipboardPath = report.copy();
					System.err.println(
						new StringBuffer().append(messages[46]).append(undoStack.size()).append(messages[48]).append(redoStack.size()).append(messages[49]).append((clipboardPath != null)).toString()
					);
				}
				refreshStatus();
			}
			else if ((keyCode == 76)
				|| ((keyCode == 73)
				&& (shiftDown))
				|| (keyCode == 85)
				|| (keyCode == 82))
			{
				ByteSource documentText = null;
				if ((keyCode == 76)
					|| ((keyCode == 73)
					&& (shiftDown)))
				{
					ByteSource report = buildReport();
					if ((undoStack != null)
						&& (report != null))
					{
						if (clipboardPath != null)
						{
							undoStack.add(clipboardPath);
							clipboardPath = null;
						}
						clipboardPath = report.copy();
					}
					report.delete();
					logState();
					ByteSource loadPath;
					if ((keyCode == 73)
						&& (shiftDown))
					{
						loadPath = ByteSource.of(messages[44]);
					}
					else
					{
						loadPath = ByteSource.of(messages[7]);
					}
					documentText = PacketCodec.readFile(loadPath);
					if (documentText == null)
					{
						statusText.setLength(0);
						statusText.append(messages[19]);
						statusText.appendText(loadPath);
					}
					else
					{
						statusText.setLength(0);
						statusText.append(messages[4]);
						statusText.appendText(loadPath);
						loadPath.delete();
					}
				}
				else if (keyCode == 85)
				{
					if ((undoStack != null)
						&& (redoStack != null))
					{
						if (undoStack.size() == 0)
						{
							statusText.setLength(0);
							statusText.append(messages[5]);
						}
						else
						{
							if (clipboardPath != null)
							{
								redoStack.add(clipboardPath);
							}
							clipboardPath = (ByteSource) undoStack.pop();
							documentText = clipboardPath.copy();
							statusText.setLength(0);
							statusText.append(messages[39]);
							System.err.println(
								new StringBuffer().append(messages[18]).append(undoStack.size()).append(messages[48]).append(redoStack.size()).append(messages[49]).append((clipboardPath != null)).toString()
							);
						}
					}
				}
				else if ((keyCode == 82)
					&& (undoStack != null)
					&& (redoStack != null))
				{
					if (redoStack.size() == 0)
					{
						statusText.setLength(0);
						statusText.append(messages[21]);
					}
					else
					{
						if (clipboardPath != null)
						{
							undoStack.add(clipboardPath);
						}
						clipboardPath = (ByteSource) redoStack.pop();
						documentText = clipboardPath.copy();
						statusText.setLength(0);
						statusText.append(messages[35]);
						System.err.println(
							new StringBuffer().append(messages[0]).append(undoStack.size()).append(messages[48]).append(redoStack.size()).append(messages[49]).append((clipboardPath != null)).toString()
						);
					}
				}
				if (documentText != null)
				{
					showPath(documentText);
					editMode = 0;
					selected = null;
					if ((keyCode == 76) && (undoStack != null) && (clipboardPath == null))
					{
						clipboardPath = documentText.copy();
					}
					documentText.delete();
				}
				refreshStatus();
			}
			else if (keyCode == 81)
			{
				snapEnabled = !snapEnabled;
				statusText.setLength(0);
				statusText.append(messages[8]);
				if (snapEnabled)
				{
					statusText.append(messages[37]);
				}
				else
				{
					statusText.append(messages[20]);
				}
				refreshStatus();
			}
		}
		return true;
	}


	/*
	 * Moves the footer layer to the pointer and drags the selected cell in move mode.
	 */
	private boolean dragTo(int x, int y)
	{
		if (cellList == null)
		{
			return false;
		}
		if (footerLayer != null)
		{
			Vector3 position = Vector3.create();
			position.x.set(x);
			position.y.set(y);
			position.z.set(1000L);
			footerLayer.setPosition(position);
			position.delete();
		}
		if ((editMode != 1)
			&& (editMode != 3))
		{
			return false;
		}
		if (selected == null)
		{
			return false;
		}
		if (selected.params.group == 0)
		{
			statusText.setLength(0);
			statusText.append(messages[3]);
			refreshStatus();
			return false;
		}
		if (selected.params.group == 1)
		{
			statusText.setLength(0);
			statusText.append(messages[34]);
			refreshStatus();
			return false;
		}
		if ((selected.dragX >= 0)
			&& ((selected.dragX != x)
			|| (selected.dragY != y)))
		{
			Vector3 delta = Vector3.create();
			delta.x.set(x - selected.dragX);
			delta.y.set(y - selected.dragY);
			delta.add((Vector3) selected.position);
			moveCell(selected, delta);
			delta.delete();
			selected.dragX = x;
			selected.dragY = y;
		}
		return true;
	}


	/*
	 * Selects the cell under the pointer, cycling past the current selection on overlaps.
	 */
	private boolean pickAt(int x, int y)
	{
		if (cellList == null)
		{
			return false;
		}
		if (footerLayer != null)
		{
			Vector3 position = Vector3.create();
			position.x.set(x);
			position.y.set(y);
			position.z.set(1000L);
			footerLayer.setPosition(position);
			position.delete();
		}
		if ((editMode != 0)
			&& (editMode != 3))
		{
			return false;
		}
		boolean picked = false;
		CellData topHit = null;
		boolean passedSelected = false;
		CellData nextHit = null;
		for (int i = cellList.size() - 1; i >= 0; i--)
		{
			CellData cell = (CellData) cellList.get(i);
			if (cell.params == null)
			{
				continue;
			}
			int left;
			int top;
			int right;
			int bottom;
			if (cell.layer != null)
			{
				if (!cell.layer.isVisible())
				{
					continue;
				}
				Prism bounds = cell.layer.getState();
				left = (int) bounds.start.x.longValue();
				top = (int) bounds.start.y.longValue();
				right = (int) bounds.end.x.longValue();
				bottom = (int) bounds.end.y.longValue();
			}
			else
			{
				if (cell.params.outline == null)
				{
					continue;
				}
				left = (int) cell.position.x.longValue();
				top = (int) cell.position.y.longValue();
				int width = cell.params.outline.getWidth();
				int height = cell.params.outline.getHeight();
				if (cell.params.centered)
				{
					left -= width / 2;
					top -= height / 2;
				}
				right = left + width;
				bottom = top + height;
			}
			if ((x >= left)
				&& (y >= top)
				&& (x < right)
				&& (y < bottom)
				&& ((editMode != 3)
				|| (cell.params.group != 1)))
			{
				if (topHit == null)
				{
					topHit = cell;
				}
				if (selected == cell)
				{
					passedSelected = true;
				}
				else if ((passedSelected)
					&& (nextHit == null))
				{
					nextHit = cell;
				}
			}
		}
		CellData target = null;
		if (nextHit != null)
		{
			target = nextHit;
		}
		if ((target == null)
			&& (topHit != null))
		{
			target = topHit;
		}
		if (target != null)
		{
			int keptMode = editMode;
			selectCell(target);
			editMode = keptMode;
			picked = true;
		}
		return picked;
	}


	/*
	 * Remembers the drag start point when the button goes down in move mode.
	 */
	private boolean beginDrag(boolean buttonDown, boolean secondButton, int x, int y)
	{
		if (cellList == null)
		{
			return false;
		}
		if (footerLayer != null)
		{
			Vector3 position = Vector3.create();
			position.x.set(x);
			position.y.set(y);
			position.z.set(1000L);
			footerLayer.setPosition(position);
			position.delete();
		}
		if ((editMode != 1)
			&& (editMode != 3))
		{
			return false;
		}
		if (!buttonDown)
		{
			return false;
		}
		if (selected == null)
		{
			return false;
		}
		if (selected.params.group == 0)
		{
			statusText.setLength(0);
			statusText.append(messages[52]);
			refreshStatus();
			return false;
		}
		if (selected.params.group == 1)
		{
			statusText.setLength(0);
			statusText.append(messages[53]);
			refreshStatus();
			return false;
		}
		selected.dragX = x;
		selected.dragY = y;
		return false;
	}


	/*
	 * Ends dragging of the selected cell.
	 */
	private boolean endDrag(boolean buttonDown, boolean secondButton, int x, int y)
	{
		if (cellList == null)
		{
			return false;
		}
		if (footerLayer != null)
		{
			Vector3 position = Vector3.create();
			position.x.set(x);
			position.y.set(y);
			position.z.set(1000L);
			footerLayer.setPosition(position);
			position.delete();
		}
		if ((editMode != 1)
			&& (editMode != 3))
		{
			return false;
		}
		if (!buttonDown)
		{
			return false;
		}
		if (selected == null)
		{
			return false;
		}
		if (selected.params.group == 0)
		{
			statusText.setLength(0);
			statusText.append(messages[52]);
			refreshStatus();
			return false;
		}
		if (selected.params.group == 1)
		{
			statusText.setLength(0);
			statusText.append(messages[53]);
			refreshStatus();
			return false;
		}
		selected.dragX = -1;
		selected.dragY = -1;
		return true;
	}


	/*
	 * Sets up the page, the cells and the editor views from the load message.
	 */
	protected void onConfigure(Message message)
	{
		super.onConfigure(message);
		if (!(message instanceof PooledFrameA))
		{
			throw new RuntimeException(
				new StringBuffer(messages[167])
					.append(message)
					.toString()
			);
		}
		PooledFrameA frame = (PooledFrameA) message;
		getPages().getCache().clear();
		setSource(frame);
		loadCells(frame);
		setupCells(frame);
	}


	/*
	 * Frees the editor views, the cells and the source path.
	 */
	protected void onDetach()
	{
		releaseViews();
		clearCells();
		releaseSource();
		super.onDetach();
	}


	/*
	 * Re-renders the page and status block when the actor becomes active again.
	 */
	protected void onUpdate()
	{
		super.onUpdate();
		refreshPage();
		refreshStatus();
	}


	/*
	 * Ticks the selection highlight timeout.
	 */
	protected void onTick(int elapsed)
	{
		super.onTick(elapsed);
		tickHighlight(elapsed);
	}


	/*
	 * Forwards pause handling.
	 */
	protected void onReset()
	{
		super.onReset();
	}


	protected boolean onPointerMove(int x, int y)
	{
		if (super.onPointerMove(x, y))
		{
			return true;
		}
		if (dragTo(x, y))
		{
			return true;
		}
		return false;
	}


	protected boolean onPointerPress(int x, int y)
	{
		if (super.onPointerPress(x, y))
		{
			return true;
		}
		if (pickAt(x, y))
		{
			return true;
		}
		return false;
	}


	protected boolean onPointerDown(boolean buttonDown, boolean secondButton, int x, int y)
	{
		if (beginDrag(buttonDown, secondButton, x, y))
		{
			return true;
		}
		return false;
	}


	protected boolean onPointerUp(boolean buttonDown, boolean secondButton, int x, int y)
	{
		if (endDrag(buttonDown, secondButton, x, y))
		{
			return true;
		}
		return false;
	}


	protected boolean onKeyDown(PooledKeyEvent keyEvent)
	{
		if (super.onKeyDown(keyEvent))
		{
			return true;
		}
		if (handleKey(keyEvent))
		{
			return true;
		}
		return false;
	}


	protected boolean onKeyUp(PooledKeyEventB keyEvent)
	{
		if (super.onKeyUp(keyEvent))
		{
			return true;
		}
		return false;
	}


	public static TableEditor create(Config config)
	{
		TableEditor editor = (TableEditor) pool.obtain();
		editor.init(config);
		return editor;
	}


	public void delete()
	{
		pool.release(this);
	}


	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException exception)
		{
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}


	private static char[] decodeLookup(String text)
	{
		char[] chars = text.toCharArray();
		char[] current = chars;
		int length;
		char[] result;
		do
		{
			length = current.length;
			result = chars;
			if (length >= 2)
			{
				return result;
			}
			chars = result;
			current = result;
		}
		while (length == 0);
		result = chars;
		current[0] ^= 0x11;
		return result;
	}


	private static String xorChars(char[] chars)
	{
		int length = chars.length;
		int index = 0;
		int limit = length;
		char[] buffer = chars;
		boolean checkEnd = length > 1;
		while (true)
		{
			if (checkEnd)
			{
				if (limit <= index)
				{
					return new String(buffer).intern();
				}
				checkEnd = false;
				continue;
			}
			char[] target = buffer;
			int position = index;
			while (true)
			{
				char value = target[position];
				int key;
				switch (index % 5)
				{
					case 0:
						key = 31;
						break;
					case 1:
						key = 93;
						break;
					case 2:
						key = 16;
						break;
					case 3:
						key = 110;
						break;
					default:
						key = 17;
						break;
				}
				target[position] = (char) (value ^ key);
				index++;
				if (limit != 0)
				{
					checkEnd = true;
					break;
				}
				target = buffer;
				position = limit;
			}
		}
	}


	static
	{
		messages = new String[]
			{xorChars(decodeLookup("M8t\u0001+?(~\n~?")), xorChars(decodeLookup("\\<~\u0000~k}g\u001Cxk80")),
					xorChars(decodeLookup("L8|\u000Brk}}\u0001uz")), xorChars(decodeLookup("K5uNsp<b\n1|<~\u0000~k}r\u000B1r2f\u000Bu")),
					xorChars(decodeLookup("S2q\nt{}")), xorChars(decodeLookup("Q2d\u0006xq:0\u001A~?(~\n~")),
					xorChars(decodeLookup("K5uNsp<b\n1|<~\u0000~k}r\u000B1k(b\u0000t{")), xorChars(decodeLookup("s<i\u0001dksd\u0016e")),
					xorChars(decodeLookup("\\(b\u001D~m}")), xorChars(decodeLookup("K(b\u00001~3tNws4`Ncz.u\u001A")),
					xorChars(decodeLookup("K5uN}~.dNsp<b\n1|<~\u0000~k}r\u000B1{8|\u000Bez9")), xorChars(decodeLookup("K(b\u00001r2t\u000B1p;v")),
					xorChars(decodeLookup("Q20\u001Eps8d\u001At?8~\u001Acf}")),
					xorChars(decodeLookup("K5y\u001D1v)u\u00031{2u\u001D1q2dNej/~")), xorChars(decodeLookup("K(b\u00001r2t\u000B+?<b\u001C~h.0\u001Adm3<NRk/|EBw4v\u001A:~/b\u0001fl}v\u0002xoq0^1m8c\u000Bel")),
					xorChars(decodeLookup("^3w\u0002t?")), xorChars(decodeLookup("[/q\u00091r2t\u000B1p;v")), xorChars(decodeLookup("W8|\u001E")),
					xorChars(decodeLookup("J3t\u0001+?(~\n~?")), xorChars(decodeLookup("Q20\u0008xs80")), xorChars(decodeLookup("p;v")), xorChars(decodeLookup("Q2d\u0006xq:0\u001A~?/u\n~")),
					xorChars(decodeLookup("[8|\u000Bez90")), xorChars(decodeLookup("?+u\u001Cev>q\u0002}f")), xorChars(decodeLookup("Q8h\u001A1i<b\u0007pq)")),
					xorChars(decodeLookup("[/q\u00091r2t\u000B+?9b\u000Fv?)x\u000B1v)u\u00031h4d\u00061k5uN|p(c\u000B")), xorChars(decodeLookup("s<i\u0001dkp")), xorChars(decodeLookup("R2f\u000Bu?)\u007FN")),
					xorChars(decodeLookup("O<|\u000Bek80\u0009cp(`Nrw2c\u000B\u007F")), xorChars(decodeLookup("R2f\u000B1r2t\u000B+?<b\u001C~h.0\u0003~i8<NRk/|Epm/\u007F\u0019b?0\u007F\u0018t??iN /")),
					xorChars(decodeLookup("O<|\u000Bek8*NDorT\u0001fq}s\u0006~p.uNp?:b\u0001doq0+\u007Fk8bN~m}C\u001Ep|80\u0007\u007Fl8b\u001Ab3}U\u001Dr?>|\u0001bz.")), xorChars(decodeLookup("t8`\u001A<")), xorChars(decodeLookup("Y1y\u001Eaz9")), xorChars(decodeLookup("\\(b\u001D~m}f\u0007th")),
					xorChars(decodeLookup("K5uNs~>{\u0009cp(~\n1|<~\u0000~k}r\u000B1r2f\u000Bu")), xorChars(decodeLookup("M8t\u0001\u007Fz")), xorChars(decodeLookup("V3c\u000Bck8t")), xorChars(decodeLookup("p3")),
					xorChars(decodeLookup("P(d\u0002xq80\u0006x{9u\u0000")), xorChars(decodeLookup("J3t\u0001\u007Fz")), xorChars(decodeLookup("R2f\u000B1r2t\u000B1p;v")),
					xorChars(decodeLookup("L<f\u000Bu?")), xorChars(decodeLookup("?5\u007F\u001Cxe2~\u001Aps1i")), xorChars(decodeLookup("O<|\u000Bek80\r}p.u\n")),
					xorChars(decodeLookup("s<i\u0001dkpc\u001Apm)>\u001Aik")), xorChars(decodeLookup("V3c\u000Bck8tB1r2f\u000B1r2t\u000B")),
					xorChars(decodeLookup("L<f\u000B+?(~\n~?")), xorChars(decodeLookup("P(d\u0002xq80\u0018xz*")), xorChars(decodeLookup("3}b\u000Bup}")), xorChars(decodeLookup("3}s\u001Bcm8~\u001A1")),
					xorChars(decodeLookup("K5uNs~>{\u0009cp(~\n1|<~\u0000~k}r\u000B1k(b\u0000t{")), xorChars(decodeLookup("1)h\u001A")), xorChars(decodeLookup("K5uNsp<b\n1|<~\u0000~k}r\u000B1{/q\u0009vz9")),
					xorChars(decodeLookup("K5uNs~>{\u0009cp(~\n1|<~\u0000~k}r\u000B1{/q\u0009vz9")), xorChars(decodeLookup("Q20\u001Eps8d\u001At?8~\u001Acf}v\u0001c?")),
					xorChars(decodeLookup("Q2dNp?.x\u000Fazg0")), xorChars(decodeLookup("L8|\u000Brk8t")),
					xorChars(decodeLookup("%}")), xorChars(decodeLookup("s<i\u0001dk")), xorChars(decodeLookup("l1\u007F\u001Ab")), xorChars(decodeLookup("S2q\nxq:0\u0002pf2e\u001A\u001B")),
					xorChars(decodeLookup("K5uN}~$\u007F\u001Be?5q\u001D1q20\u0003pm6u\u001C1s4c\u001A")),
					xorChars(decodeLookup("K5uN}~$\u007F\u001Be?5q\u001D1q20\u001D}p)0\u0002xl)")),
					xorChars(decodeLookup("r<b\u0005tm.")), xorChars(decodeLookup("\\<~\u0000~k}|\u0001p{}")),
					xorChars(decodeLookup("Q20\u001Cty8b\u000B\u007F|80\u0008~m}")),
					xorChars(decodeLookup("Q2dNp?-q\u0002tk)uNvm2e\u001E+?")), xorChars(decodeLookup("L)u\u001E+?(~\n~?")),
					xorChars(decodeLookup("Q20\u001Atg)0\u000C}p>{N")), xorChars(decodeLookup("o/u\u0018xz**")), xorChars(decodeLookup("\u0016\u0006r\u0001pm9-")),
					xorChars(decodeLookup("D.s\u000F}z\u0005-5g~1e\u000B,")), xorChars(decodeLookup("D3q\u0003t\"\u007Fr\u0001pm923")),
					xorChars(decodeLookup("BW")), xorChars(decodeLookup("D%-")), xorChars(decodeLookup("D.s\u000B\u007Fz`\u001A")),
					xorChars(decodeLookup("D-\u007F\u001Dxk4\u007F\u0000,")), xorChars(decodeLookup("D4~\ntg`2")),
					xorChars(decodeLookup("D-\u007F\u001Dxk4\u007F\u0000,")), xorChars(decodeLookup("D>|\u000Fbl`q\u001Ea19\u007F\r?r2t\u000B}1\u0010q\u001Czz/M5cz;-")),
					xorChars(decodeLookup("D.s\u000F}z\u0005-")), xorChars(decodeLookup("D$-")),
					xorChars(decodeLookup("D1y\u0000z\"\u007F")), xorChars(decodeLookup("S")),
					xorChars(decodeLookup("D.s\u000F}z\u0004-5g~1e\u000B,")),
					xorChars(decodeLookup("\u0004")), xorChars(decodeLookup("\u0016T")),
					xorChars(decodeLookup("D0q\u001Czz/cS\u001B")), xorChars(decodeLookup("\u0016T\u00195")), xorChars(decodeLookup("D;b\u000F|z`2")),
					xorChars(decodeLookup("\u0016\u0006s\u0002pl.-\u000Faosc\rtq8>\u001Daz>> ~{8C\u001Et|\u0000\u001A")),
					xorChars(decodeLookup(".")), xorChars(decodeLookup("\u0016\u0006")),
					xorChars(decodeLookup("D:b\u0001do`2\u000Buv)\u007F\u001C3B")),
					xorChars(decodeLookup("D:b\u0001do`2")), xorChars(decodeLookup("D'-")), xorChars(decodeLookup("D/u\u0008,")),
					xorChars(decodeLookup("D<~\u0009}z`K\u0018ps(uS")), xorChars(decodeLookup("D1y\u0000z\"\u007F")),
					xorChars(decodeLookup("\u0016\u0006s\u0002pl.-\u000Faosw\u001Cpo5y\rb1\r\u007F\u0001}z9C\u0001dm>u3\u001B")),
					xorChars(decodeLookup("D>x\u0007}{/u\u0000,\u0015")), xorChars(decodeLookup("BW")), xorChars(decodeLookup("D$-")),
					xorChars(decodeLookup("D<~\u0009}z`")), xorChars(decodeLookup("D%-")),
					xorChars(decodeLookup("D.s\u000B\u007Fz`")), xorChars(decodeLookup("D.s\u000F}z\u0004-")),
					xorChars(decodeLookup("D3q\u0003t\"\u007F")), xorChars(decodeLookup("=\u0000")), xorChars(decodeLookup("S")),
					xorChars(decodeLookup("D3q\u0003t\"\u007Fc\rtq823")), xorChars(decodeLookup("BW")),
					xorChars(decodeLookup("D>|\u000Fbl`q\u001Ea1.s\u000B\u007Fzsc\u001Et|sS\u0006xs9M5cz;-")), xorChars(decodeLookup("D3q\u0003t\"\u007F")),
					xorChars(decodeLookup("\u0016\u0006b\u0001~k`")), xorChars(decodeLookup("D.|\u0001el`\u001A")),
					xorChars(decodeLookup("D:b\u0001do`2")),
					xorChars(decodeLookup("\u0016\u0006s\u0002pl.-\u000Faost\u0001r10\u007F\ntssC\u0002~k\u0011y\u001DeBW")),
					xorChars(decodeLookup("Wg0\r}p.uNyz1`d")), xorChars(decodeLookup("k(b\u0000")), xorChars(decodeLookup("r<b\u0005tm.")),
					xorChars(decodeLookup("T8i\u001D+\u0015")), xorChars(decodeLookup("J-?*~h3*Nbz1u\re?<~Nxk8}B1S8v\u001A>M4w\u0006e%}y\u001Ab?+q\u001Cx~3dd")), xorChars(decodeLookup("r2f\u000B")),
					xorChars(decodeLookup("l5q\u001Etl")), xorChars(decodeLookup("L8|\u000Brk}}\u0001uzg\u001A")), xorChars(decodeLookup("R}\u007F\u001C1.g0\u0003~i8<NW?2bN#%}d\u001Bcq}q\u0000u?;|\u0007a3}TT1{/q\u0009\u001B")),
					xorChars(decodeLookup("J-?*~h3*New80\u001Ecz+y\u0001dl}\u007F\u001C1q8h\u001A1v)u\u0003\u001B")), xorChars(decodeLookup("K<rT1p(d\u0002xq80\u000F\u007F{}s\u001Bcl2bNgv8gB1Ng0\rdm.\u007F\u001C1p30\u0001c?2v\u0008\u001B")),
					xorChars(decodeLookup("Z3d\u000Bc?2bNBo<s\u000B+?4~\u001Dtm)0\u001Ayz}w\u001C~j-7\u001D1v)u\u0003\u001B")), xorChars(decodeLookup("Qg0\u001Eps8d\u001At3}T\u000B}%}t\u000B}z)uNew80\u0007ez0<NBo<s\u000B+?.u\u0002t|)0\u0003~{8\u001A")), xorChars(decodeLookup("\u0004")),
					xorChars(decodeLookup("k(b\u0000")), xorChars(decodeLookup("z%d\u001Cpl")), xorChars(decodeLookup("r2f\u000B")), xorChars(decodeLookup("Sg0\u0002~~9<NBw4v\u001A:Vg0\u0002~~90\u001Ayz}c\u001Apm)0\u0002pf2e\u001A\u001B")),
					xorChars(decodeLookup("Jg0\u001B\u007F{2<NC%}b\u000Bupq0:+?0\u007F\u0018t?)x\u0007b?)u\u0016e\u0015")), xorChars(decodeLookup("}<s\u0005vm2e\u0000ul")), xorChars(decodeLookup("{8s\u0001c")),
					xorChars(decodeLookup("\\)b\u0002:L5y\u0008e4<b\u001C~h.*Nws4`d")), xorChars(decodeLookup("J-?*~h3*Nrw2\u007F\u001Dt?<0\u0009cp(`d")),
					xorChars(decodeLookup("V)u\u00031")), xorChars(decodeLookup("\u0015\u0010\u007F\nt%}")), xorChars(decodeLookup("S8v\u001A>M4w\u0006e%}d\u0006t?-b\u000Bgv2e\u001D1p/0\u0000tg)0\u0018pm4q\u0000e\u0015")),
					xorChars(decodeLookup("3}\u007F\u001Bes4~\u000B1w4t\ntq")), xorChars(decodeLookup("Z.sT1|1\u007F\u001Dt?)x\u000B1o<|\u000Bek8\u001A")),
					xorChars(decodeLookup("L5y\u0008e4<b\u001C~h.*Nrw<~\u0009t?)x\u000B1{8`\u001Ay?2vNpq}y\u001AtrW")), xorChars(decodeLookup("R2f\u000B1r2t\u000B+\u0015")), xorChars(decodeLookup("}2q\u001Cul")),
					xorChars(decodeLookup("K(b\u00001r2t\u000B+\u0015")), xorChars(decodeLookup("^/b\u0001flg0\u0003~i80\u000Ch?l<NRk/|Epm/\u007F\u0019b%}r\u00171.m\u001A")),
					xorChars(decodeLookup("\u0015W")), xorChars(decodeLookup("^/b\u0001flg0\u001Adm30\u000Ch?l<NRk/|T1}$0_!3}C\u0006xy)*Nsf})^\u001B")),
					xorChars(decodeLookup("l8|\u000Brk")), xorChars(decodeLookup("z;v\u000Brk.")), xorChars(decodeLookup("s<i\u0001dk.")),
					xorChars(decodeLookup("\\1y\rz?<~Nxk8}Nep}c\u000B}z>dNxkq0\r}v>{Npx<y\u00001y2bNew80\u0001\u007Fz}r\u000B}p*\u001A")), xorChars(decodeLookup("Lg0\u001Dpi8<NRk/|EB?2bNBw4v\u001A:Lg0\u001Dpi80\u000F\u007F{}{\u000Bto}qNs~>{\u001Ba\u0015")),
					xorChars(decodeLookup("Wg0\u0003~m80\u0006ts-\u001A")), xorChars(decodeLookup("O<|\u000Bek8*d")), xorChars(decodeLookup("k4|\u000Bb")),
					xorChars(decodeLookup("o<|\u000Bek8<N")), xorChars(decodeLookup("l8|\u000Brk")),
					xorChars(decodeLookup("L5y\u0008e4<b\u001C~h.*N|p+uNp?1q\u0017~j)0\u0007ez00\u0007\u007F?)x\u000B1s4c\u001A\u001B")), xorChars(decodeLookup("/g0\u001Ctl8dNej/~Npq90\u0008}v-\u001A")),
					xorChars(decodeLookup("{/q\u0009")), xorChars(decodeLookup("v)u\u0003b")), xorChars(decodeLookup("Q2dNp?1q\u0017~j)0\u000Buv)\u007F\u001C1m8s\u0001c{g0")), xorChars(decodeLookup("~-`@t{4d\u0001c1\u0009q\u000C}z\u0018t\u0007ep/"))};
		pool = new ObjectPool(
			(loaderClass != null) ? loaderClass : (loaderClass = loadClass(messages[168]))
		);
	}
}
