package app.effect2;

import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.calc.VectorMath;
import neat.geom.vector.Vector2;
import neat.geom.linear.Vector3;
import neat.geom.linear.Vector3;
import neat.geom.linear.Vector3;
import neat.geom.transform.Transform;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.ReportBuilder;

public class SplinePath implements Poolable {
	public static final int MAX_POINTS	= 5000;
	public static final int UNSET_VALUE	= -1000000000;

	private static ObjectPool POOL = null;

	private SplinePathListener listener = null;
	private boolean active = false;
	private Vector3 startState = null;
	private ByteSource symbols = null;
	private ByteSource originalSymbols = null;
	private int index;
	private int prefixCount;
	private int suffixCount;
	private boolean smooth;
	private Fixed stepLength = null;
	private int pointCount;

	private long positionX[] = null;
	private long positionY[] = null;
	private long positionZ[] = null;
	private long slopeX[] = null;
	private long slopeY[] = null;
	private long slopeZ[] = null;
	private long angles[] = null;
	private long sines[] = null;
	private long cosines[] = null;
	private char kinds[] = null;

	private Fixed headIndex = null;
	private Fixed tailIndex = null;
	private Fixed boundaryIndex = null;
	private Fixed rangeStart = null;
	private Fixed rangeEnd = null;

	private ObjectList segments = null;

	private Fixed scratchPoint = null;
	private Vector3 leftState = null;
	private Vector3 rightState = null;
	private Fixed scratchSine = null;
	private Fixed scratchNext = null;
	private Fixed scratchDistance = null;

	public void configure(int index, int x, int y, ByteSource symbols, int prefixCount, int suffixCount, boolean smooth, int stepLength) {
		release();

		if (symbols == null) {
			return;
		}

		active = true;

		this.index = index;

		startState = Vector3.obtain();
		startState.set(x, y, 0L);

		this.symbols = symbols.copy();
		this.prefixCount = prefixCount;
		this.suffixCount = suffixCount;
		this.smooth = smooth;

		this.stepLength = Fixed.obtain();
		this.stepLength.set((long) stepLength);

		rebuild();
	}

	public void release() {
		if (!active) {
			return;
		}

		active = false;

		if (startState != null) {
			startState.delete();
			startState = null;
		}

		if (stepLength != null) {
			stepLength.delete();
			stepLength = null;
		}

		if (symbols != null) {
			symbols.delete();
			symbols = null;
		}

		if (originalSymbols != null) {
			originalSymbols.delete();
			originalSymbols = null;
		}

		rebuild();
	}

	public int getIndex() {
		return index;
	}

	private void rebuild() {
		pointCount = 0;

		headIndex.set(-1);
		tailIndex.set(-1);
		boundaryIndex.set(-1);
		rangeStart.set(-1);
		rangeEnd.set(-1);

		segments.clear();
		segments.clear();

		if (symbols == null) {
			return;
		}

		int symbolCount = symbols.length();
		if (symbolCount == 0) {
			return;
		}

		if (smooth && (originalSymbols == null)) {
			ReportBuilder builder = ReportBuilder.obtain();

			long diagonalStep = Fixed.toRaw(1, 412);
			long straightStep = Fixed.toRaw(1, 0);
			long halfStep = Fixed.toRaw(0, 5);

			Fixed distance = Fixed.obtain();

			for (int index = 0; index < symbolCount; ++index) {
				char symbol = symbols.charAt(index);

				if ((symbol < '0') || (symbol > '8')) {
					builder.append(symbol);
					continue;
				}

				boolean increase = false;

				switch (symbol) {
				case '0':
				case '2':
				case '5':
				case '7':
					distance.add(diagonalStep);
					increase = true;
					break;
				case '1':
				case '3':
				case '4':
				case '6':
					distance.add(straightStep);
					break;
				}

				distance.subtract(straightStep);
				boolean skip = distance.isAtMost(0);

				if (skip || !increase) {
					builder.append(symbol);
				} else {
					if ((builder.length() % 3) != 0) {
						builder.append(symbol);
					} else {
						distance.subtract(straightStep);
						builder.append(symbol);
						builder.append('8');
					}
				}
			}

			distance.delete();

			originalSymbols = symbols;
			symbols = builder.build();

			symbolCount = symbols.length();
		}

		++pointCount; // Starting symbol

		for (int index = 0; index < symbolCount; ++index) {
			char symbol = symbols.charAt(index);
			if ((symbol >= '0') && (symbol <= '8')) {
				++pointCount; // Segment symbols
			}
		}

		pointCount += (prefixCount + suffixCount); // Padding symbols

		if (positionX.length < pointCount) {
			throw new RuntimeException(messages[1] + pointCount);
		}

		int pointIndex = prefixCount;
		int symbolIndex = 0;
		char kind = 'p';

		Vector3 point = Vector3.obtain();
		Vector3 delta = Vector3.obtain();

		point.set(startState);

		for (;;) {
			positionX[pointIndex] = point.x.getRaw();
			positionY[pointIndex] = point.y.getRaw();
			positionZ[pointIndex] = point.z.getRaw();

			slopeX[pointIndex] = 0;
			slopeY[pointIndex] = 0;
			slopeZ[pointIndex] = 0;

			kinds[pointIndex] = kind;

			if (kind == 'd') {
				if (headIndex.isEqual(-1)) {
					headIndex.set(pointIndex);
				}

				kind = 'p';
			} else if (kind == 'e') {
				if (tailIndex.isEqual(-1)) {
					tailIndex.set(pointIndex);
				}

				kind = 'p';
			}

			if (symbolIndex >= symbolCount) {
				if (tailIndex.isEqual(-1)) {
					kind = 'e';
					continue;
				}
				break;
			}

			char tempSymbol = symbols.charAt(symbolIndex);

			boolean segment = (tempSymbol >= '0') && (tempSymbol <= '8');

			if (!segment) {
				kind = tempSymbol;
				++symbolIndex;
				continue;
			}

			delta.clear();

			switch (tempSymbol) {
			case '0':
				delta.x.set(-1);
				delta.y.set(-1);
				break;
			case '1':
				delta.y.set(-1);
				break;
			case '2':
				delta.x.set(1);
				delta.y.set(-1);
				break;
			case '3':
				delta.x.set(-1);
				break;
			case '4':
				delta.x.set(1);
				break;
			case '5':
				delta.x.set(-1);
				delta.y.set(1);
				break;
			case '6':
				delta.y.set(1);
				break;
			case '7':
				delta.x.set(1);
				delta.y.set(1);
				break;
			case '8':
				delta.x.set(0);
				delta.y.set(0);
				break;
			}

			slopeX[pointIndex] = delta.x.getRaw();
			slopeY[pointIndex] = delta.y.getRaw();
			slopeZ[pointIndex] = delta.z.getRaw();

			point.add(delta);

			++pointIndex;
			++symbolIndex;
		}

		boundaryIndex.set(pointIndex);

		point.delete();
		delta.delete();

		Vector3 p = Vector3.obtain();
		Vector3 d = Vector3.obtain();

		if (prefixCount > 0) {
			pointIndex = prefixCount - 1;

			do {
				int sourceIndex = pointIndex + 1;

				kinds[pointIndex] = 'p';

				slopeX[pointIndex] = slopeX[sourceIndex];
				slopeY[pointIndex] = slopeY[sourceIndex];
				slopeZ[pointIndex] = slopeZ[sourceIndex];

				p.x.setRaw(positionX[pointIndex + 1]);
				p.y.setRaw(positionY[pointIndex + 1]);
				p.z.setRaw(positionZ[pointIndex + 1]);

				d.x.setRaw(slopeX[pointIndex]);
				d.y.setRaw(slopeY[pointIndex]);
				d.z.setRaw(slopeZ[pointIndex]);

				p.subtract(d);

				positionX[pointIndex] = p.x.getRaw();
				positionY[pointIndex] = p.y.getRaw();
				positionZ[pointIndex] = p.z.getRaw();
			} while (--pointIndex >= 0);
		}

		if (suffixCount > 0) {
			boundaryIndex.set(pointCount - 1);

			pointIndex = pointCount - suffixCount - 1;

			do {
				int sourceIndex = pointIndex - 1;

				kinds[pointIndex] = 'p';

				slopeX[pointIndex] = slopeX[sourceIndex];
				slopeY[pointIndex] = slopeY[sourceIndex];
				slopeZ[pointIndex] = slopeZ[sourceIndex];

				p.x.setRaw(positionX[pointIndex - 1]);
				p.y.setRaw(positionY[pointIndex - 1]);
				p.z.setRaw(positionZ[pointIndex - 1]);

				d.x.setRaw(slopeX[pointIndex - 1]);
				d.y.setRaw(slopeY[pointIndex - 1]);
				d.z.setRaw(slopeZ[pointIndex - 1]);

				p.add(d);

				positionX[pointIndex] = p.x.getRaw();
				positionY[pointIndex] = p.y.getRaw();
				positionZ[pointIndex] = p.z.getRaw();

				++pointIndex;
			} while (pointIndex < pointCount);
		}

		p.delete();
		d.delete();

		if (headIndex.isEqual(-1)) {
			headIndex.set(0);
		}

		if (tailIndex.isEqual(-1)) {
			tailIndex.set(pointCount - 1);
		}

		if (smooth) {
			int step = 32;
			int lastPointIndex = -1;
			int index = 0;
			do {
				copyPointState(index);
				computeTangent(index, step);

				if (lastPointIndex >= 0) {
					subdivide(lastPointIndex, index);
				}

				lastPointIndex = index;

				// halve the step until the next sample still lies on the path
				for (;;) {
					index += step;
					if ((index < pointCount) || (step == 1)) {
						break;
					}
					index -= step;
					step /= 2;
				}
			} while (index < pointCount);
		} else {
			for (int index = 0; index < pointCount; ++index) {
				copyPointState(index);
				computeTangent(index, 8);
			}
		}

		for (int index = 0; index < pointCount; ++index) {
			computeSinCos(index);
		}

		for (int index = 0; index < pointCount; ++index) {
			if (kinds[index] != 'm') {
				continue;
			}

			Fixed segmentIndex = Fixed.obtain();
			segmentIndex.set(index);

			segments.add(segmentIndex);
		}

		Vector3 s = Vector3.obtain();

		for (int index = 0; index < pointCount; ++index) {
			s.x.setRaw(slopeX[index]);
			s.y.setRaw(slopeY[index]);
			s.z.setRaw(slopeZ[index]);

			if (listener.accepts(this, s)) {
				rangeStart.set(index);
				break;
			}
		}

		s.delete();

		if (rangeStart.isEqual(-1)) {
			rangeStart.set(0);
		}

		s = Vector3.obtain();

		for (int index = pointCount - 1; index >= 0; --index) {
			s.x.setRaw(slopeX[index]);
			s.y.setRaw(slopeY[index]);
			s.z.setRaw(slopeZ[index]);

			if (listener.accepts(this, s)) {
				rangeEnd.set(index);
				break;
			}
		}

		s.delete();

		if (rangeEnd.isEqual(-1)) {
			rangeEnd.set(pointCount - 1);
		} else if (rangeEnd.isLessThan(rangeStart)) {
			rangeEnd.copy(rangeStart);
		}
	}

	private void copyPointState(int pointIndex) {
		slopeX[pointIndex] = positionX[pointIndex];
		slopeY[pointIndex] = positionY[pointIndex];
		slopeZ[pointIndex] = positionZ[pointIndex];
	}

	private void computeTangent(int pointIndex, int step) {
		int start = pointIndex - (step / 2);
		if (start < 0) {
			start = 0;
		}

		int end = start + step;
		if (end >= pointCount) {
			end = pointCount - 1;
			start = end - step;
			if (start < 0) {
				start = 0;
			}
		}

		Vector2 startVector = Vector2.obtain();
		startVector.x.setRaw(positionX[start]);
		startVector.y.setRaw(positionY[start]);

		Vector2 endVector = Vector2.obtain();
		endVector.x.setRaw(positionX[end]);
		endVector.y.setRaw(positionY[end]);

		endVector.subtract(startVector);

		Fixed angle = VectorMath.angleOf(endVector.x, endVector.y);

		startVector.delete();
		endVector.delete();

		angles[pointIndex] = angle.getRaw();
		angle.delete();
	}

	private void subdivide(int firstPointIndex, int secondPointIndex) {
		int pointIndex = (firstPointIndex + secondPointIndex) / 2;

		if ((pointIndex <= firstPointIndex) || (pointIndex >= secondPointIndex)) {
			return;
		}

		Vector2 p1 = Vector2.obtain();
		p1.x.setRaw(slopeX[firstPointIndex]);
		p1.y.setRaw(slopeY[firstPointIndex]);

		Vector2 p2 = Vector2.obtain();
		p2.x.setRaw(slopeX[secondPointIndex]);
		p2.y.setRaw(slopeY[secondPointIndex]);

		p1.add(p2);
		p1.scale(Fixed.toRaw(0, 5));

		slopeX[pointIndex] = p1.x.getRaw();
		slopeY[pointIndex] = p1.y.getRaw();

		p1.delete();
		p2.delete();

		Fixed firstSlopeZ = Fixed.obtain();
		firstSlopeZ.setRaw(slopeZ[firstPointIndex]);

		Fixed secondSlopeZ = Fixed.obtain();
		secondSlopeZ.setRaw(slopeZ[secondPointIndex]);

		firstSlopeZ.add(secondSlopeZ);

		firstSlopeZ.divide(2);

		slopeZ[pointIndex] = firstSlopeZ.getRaw();

		firstSlopeZ.delete();
		secondSlopeZ.delete();

		Fixed a1 = Fixed.obtain();
		a1.setRaw(angles[firstPointIndex]);

		Fixed a2 = Fixed.obtain();
		a2.setRaw(angles[secondPointIndex]);

		Fixed ad = Fixed.obtain();
		ad.copy(a2).subtract(a1);

		if (ad.isNegative()) {
			ad.negate();
			if (ad.isGreaterThan(180)) {
				a2.add(360);
			}
		} else {
			if (ad.isGreaterThan(180)) {
				a1.add(360);
			}
		}

		ad.copy(a2).subtract(a1);

		ad.divide(2);

		a1.add(ad);

		a1.mod(360);
		if (a1.isNegative()) {
			a1.add(360);
		}

		angles[pointIndex] = a1.getRaw();

		a1.delete();
		a2.delete();
		ad.delete();

		subdivide(firstPointIndex, pointIndex);
		subdivide(pointIndex, secondPointIndex);
	}

	private void computeSinCos(int pointIndex) {
		Fixed radians = Fixed.obtain();

		radians.setRaw(angles[pointIndex]);

		radians.toRadians();

		Fixed sine = Fixed.obtain();
		sine.copy(radians).sin();

		sines[pointIndex] = sine.getRaw();

		sine.delete();

		Fixed cosine = Fixed.obtain();
		cosine.copy(radians).cos();

		cosines[pointIndex] = cosine.getRaw();

		cosine.delete();

		radians.delete();
	}

	public void setTail(Point structure) {
		if (structure == null) {
			return;
		}

		if (tailIndex.isEqual(structure)) {
			return;
		}

		tailIndex.set(structure);
	}

	private int locate(Point structure) {
		if (!active) {
			throw new RuntimeException(messages[0]);
		}

		int index;

		scratchPoint.set(structure);

		scratchPoint.floor();

		index = (int) scratchPoint.longValue();

		if (index < 0) {
			index = 0;
		} else if (index >= pointCount) {
			index = pointCount - 1;
		}

		return index;
	}

	private void storeIndex(Fixed structure, int index) {
		if (!active) {
			throw new RuntimeException(messages[0]);
		}

		if (index < 0) {
			index = 0;
		} else if (index >= pointCount) {
			index = pointCount - 1;
		}

		structure.set(index);
	}

	public boolean isInRange(Point structure) {
		if (!active) {
			throw new RuntimeException(messages[0]);
		}

		scratchPoint.set(structure);

		if (scratchPoint.isLessThan(0) || scratchPoint.isAtLeast(boundaryIndex)) {
			return false;
		}

		return true;
	}

	public boolean project(Fixed structure) {
		if (!active) {
			throw new RuntimeException(messages[0]);
		}

		if (structure.isLessThan(0)) {
			structure.set(0);
			return false;
		}

		if (structure.isAtLeast(boundaryIndex)) {
			structure.copy(boundaryIndex);
			return false;
		}

		return true;
	}

	private long timeToTick(Point structure) {
		if (!isInRange(structure)) {
			return Fixed.ZERO.getRaw();
		}

		scratchPoint.set(structure);

		if (scratchPoint.reaches(pointCount - 1)) {
			return Fixed.ZERO.getRaw();
		}

		scratchPoint.setWholePart(0);

		return scratchPoint.getRaw();
	}

	public void getPosition(Vector3 result, Point structure) {
		int index = locate(structure);
		long tick = timeToTick(structure);

		scratchPoint.setRaw(tick);

		leftState.x.setRaw(slopeX[index]);
		leftState.y.setRaw(slopeY[index]);
		leftState.z.setRaw(slopeZ[index]);

		if (index == (pointCount - 1)) {
			result.set(leftState);
			return;
		}

		rightState.x.setRaw(slopeX[index + 1]);
		rightState.y.setRaw(slopeY[index + 1]);
		rightState.z.setRaw(slopeZ[index + 1]);

		result.set(rightState);
		result.subtract(leftState);
		result.scale(scratchPoint);
		result.add(leftState);
	}

	public void getSineAt(Fixed result, Point structure) {
		int index = locate(structure);
		long tick = timeToTick(structure);

		scratchPoint.setRaw(tick);

		scratchSine.setRaw(sines[index]);

		if (index == (pointCount - 1)) {
			result.copy(scratchSine);
			return;
		}

		scratchNext.setRaw(sines[index + 1]);

		result.copy(scratchNext);
		result.subtract(scratchSine);
		result.multiply(scratchPoint);
		result.add(scratchSine);
	}

	public void getCosineAt(Fixed result, Point structure) {
		int index = locate(structure);
		long tick = timeToTick(structure);

		scratchPoint.setRaw(tick);

		scratchSine.setRaw(cosines[index]);

		if (index == (pointCount - 1)) {
			result.copy(scratchSine);
			return;
		}

		scratchNext.setRaw(cosines[index + 1]);

		result.copy(scratchNext);
		result.subtract(scratchSine);
		result.multiply(scratchPoint);
		result.add(scratchSine);
	}

	public void getAngleAt(Fixed result, Point structure) {
		int index = locate(structure);

		scratchSine.setRaw(angles[index]);

		if (index == (pointCount - 1)) {
			result.copy(scratchSine);
			return;
		}

		scratchNext.setRaw(angles[index + 1]);

		long tick = timeToTick(structure);

		scratchPoint.setRaw(tick);

		result.copy(scratchNext).subtract(scratchSine);

		if (result.isNegative()) {
			result.negate();

			if (result.isGreaterThan(180)) {
				scratchNext.add(360);
			}
		} else {
			if (result.isGreaterThan(180)) {
				scratchSine.add(360);
			}
		}

		result.copy(scratchNext).subtract(scratchSine);
		result.multiply(scratchPoint);
		result.add(scratchSine);

		result.mod(360);
		if (result.isNegative()) {
			result.add(360);
		}
	}

	public void applyFrame(Vector3 result, Vector3 interval, Point structure, boolean horizontal) {
		Vector3 position;

		if (!horizontal) {
			position = rightState;
			getSineAt(position.x, structure);
			getCosineAt(position.y, structure);

			Vector3 destination = leftState;
			destination.x.copy(position.x).negate();
			destination.y.copy(position.y);
			destination.z.set(0);
			destination.scale(interval.getY());
			result.set(destination);

			Vector3 destination2 = leftState;
			destination2.x.copy(position.y);
			destination2.y.copy(position.x);
			destination2.z.set(0);
			destination2.scale(interval.getX());
			result.add(destination2);
			result.z.copy(interval.getZ());
		} else {
			Fixed angle = scratchDistance;
			getAngleAt(angle, structure);
			angle.toRadians();

			Vector3 destination = leftState;
			destination.x.copy(angle).sin().negate();
			destination.y.copy(angle).cos();
			destination.z.set(0);
			destination.scale(interval.getY());
			result.set(destination);

			Vector3 destination2 = leftState;
			destination2.x.copy(angle).cos();
			destination2.y.copy(angle).sin();
			destination2.z.set(0);
			destination2.scale(interval.getX());
			result.add(destination2);
			result.z.copy(interval.getZ());
		}
	}

	public Point getHead() {
		return headIndex;
	}

	public Point getTail() {
		return tailIndex;
	}

	public Point getBoundary() {
		return boundaryIndex;
	}

	public void findRange(Fixed outStart, Fixed outEnd, Fixed origin, Fixed structure, boolean useFilter) {
		int index;

		index = (int) structure.longValue();

		outStart.set(0);

		Vector3 s = Vector3.obtain();

		for (int os = 0; os < pointCount; ++os) {
			int is = os + index;

			if (is < 0) {
				continue;
			}

			if (is >= pointCount) {
				break;
			}

			s.x.setRaw(slopeX[is]);
			s.y.setRaw(slopeY[is]);
			s.z.setRaw(slopeZ[is]);

			boolean outside;

			if (useFilter) {
				outside = listener.acceptsFiltered(this, s, origin);
			} else {
				outside = listener.acceptsRelative(this, s, origin);
			}

			if (outside) {
				outStart.set(os);
				break;
			}
		}

		s.delete();

		outEnd.set(pointCount - 1);

		s = Vector3.obtain();

		for (int oe = pointCount - 1; oe >= 0; --oe) {
			int ie = oe + index;

			if (ie < 0) {
				break;
			}

			if (ie >= pointCount) {
				continue;
			}

			s.x.setRaw(slopeX[ie]);
			s.y.setRaw(slopeY[ie]);
			s.z.setRaw(slopeZ[ie]);

			boolean outside;

			if (useFilter) {
				outside = listener.acceptsFiltered(this, s, origin);
			} else {
				outside = listener.acceptsRelative(this, s, origin);
			}

			if (outside) {
				outEnd.set(oe);
				break;
			}
		}

		s.delete();

		if (outEnd.isLessThan(outStart)) {
			outEnd.copy(outStart);
		}
	}

	public Point getRangeStart() {
		return rangeStart;
	}

	public Point getRangeEnd() {
		return rangeEnd;
	}

	public char getKindAt(Point structure) {
		return kinds[locate(structure)];
	}

	public ObjectIterator getSegments() {
		return segments.iterator();
	}

	public void collectTicks(Fixed structure, Vector3 offset) {
		structure.set(-1);

		Vector3 delta = Vector3.obtain();

		Fixed lastTime = Fixed.obtain();
		lastTime.set(-1);

		int startIndex = locate(getHead());
		int endIndex = locate(getBoundary());

		for (int index = startIndex + 1; index < endIndex; ++index) {
			delta.x.setRaw(slopeX[index]);
			delta.y.setRaw(slopeY[index]);
			delta.z.setRaw(slopeZ[index]);

			delta.subtract(offset);

			Fixed ticks = delta.length();
			if (ticks.isGreaterThan(lastTime) || lastTime.isNegative()) {
				lastTime.copy(ticks);
				storeIndex(structure, index);
			}

			ticks.delete();
		}

		lastTime.delete();

		delta.delete();
	}

	public boolean intersects(Point sourceHead, Point sourceTail, Point limitHead, Point limitTail) {
		if (!isInRange(sourceHead) || !isInRange(limitHead)) {
			return false;
		}

		Fixed first = Fixed.obtain();
		first.set(limitHead).subtract(sourceHead);

		if (first.isNegative()) {
			first.negate();
		}

		Fixed second = Fixed.obtain();
		second.set(sourceTail).add(limitTail);

		boolean retVal = first.isGreaterThan(second);

		first.delete();
		second.delete();

		return retVal;
	}

	public boolean intersectsAbove(Point sourceHead, Point sourceTail, Point limitHead, Point limitTail) {
		if (!isInRange(sourceHead) || !isInRange(limitHead)) {
			return false;
		}

		Fixed first = Fixed.obtain();
		first.set(limitHead).subtract(sourceHead);

		if (first.isNegative()) {
			first.negate();
		}

		Fixed second = Fixed.obtain();
		second.set(limitTail).subtract(sourceTail);

		boolean retVal;

		if (second.isNegative()) {
			retVal = false;
		} else {
			retVal = first.isGreaterThan(second);
		}

		first.delete();
		second.delete();

		return retVal;
	}

	public Fixed solveCrossing(Point sourceHead, Point sourceTail, Point limitHead, Point limitTail, int polarity) {
		if (!isInRange(sourceHead) || !isInRange(limitHead)) {
			return null;
		}

		Fixed limitDelta = Fixed.obtain();
		limitDelta.set(limitHead).subtract(sourceHead);

		if (limitDelta.isNegative()) {
			limitDelta.negate();
			if (polarity == 0) {
				polarity = 1;
			}
		} else {
			if (polarity == 0) {
				polarity = -1;
			}
		}

		Fixed sourceMiddle = Fixed.obtain();
		sourceMiddle.set(sourceTail).add(limitTail);

		Fixed crossing = Fixed.obtain();

		if (limitDelta.isGreaterThan(sourceMiddle)) {
			crossing.add(limitHead);

			if (polarity >= 0) {
				crossing.add(sourceMiddle);
			} else {
				crossing.subtract(sourceMiddle);
			}

			if (!isInRange(crossing)) {
				crossing.delete();
				crossing = null;
			} else {
				crossing.subtract(sourceHead);
			}
		}

		limitDelta.delete();
		sourceMiddle.delete();

		return crossing;
	}

	public static SplinePath create(SplinePathListener listener) {
		SplinePath path = (SplinePath) POOL.obtain();
		path.listener = listener;
		return path;
	}

	public void delete() {
		POOL.free(this);
	}

	public void reuse() {
		active = false;
		index = -1;
		prefixCount = 0;
		suffixCount = 0;
		pointCount = 0;

		if (positionX == null) {
			positionX = new long[MAX_POINTS];
			positionY = new long[MAX_POINTS];
			positionZ = new long[MAX_POINTS];
			slopeX = new long[MAX_POINTS];
			slopeY = new long[MAX_POINTS];
			slopeZ = new long[MAX_POINTS];
			angles = new long[MAX_POINTS];
			sines = new long[MAX_POINTS];
			cosines = new long[MAX_POINTS];
			kinds = new char[MAX_POINTS];
		}

		headIndex = Fixed.valueOf(-1);
		tailIndex = Fixed.valueOf(-1);
		boundaryIndex = Fixed.valueOf(-1);
		rangeStart = Fixed.valueOf(-1);
		rangeEnd = Fixed.valueOf(-1);
		segments = ObjectList.obtain();
		scratchPoint = Fixed.obtain();
		leftState = Vector3.obtain();
		rightState = Vector3.obtain();
		scratchSine = Fixed.obtain();
		scratchNext = Fixed.obtain();
		scratchDistance = Fixed.obtain();
	}

	public void recycle() {
		release();

		headIndex.delete();
		headIndex = null;

		tailIndex.delete();
		tailIndex = null;

		boundaryIndex.delete();
		boundaryIndex = null;

		rangeStart.delete();
		rangeStart = null;

		rangeEnd.delete();
		rangeEnd = null;

		segments.clear();
		segments.delete();
		segments = null;

		scratchPoint.delete();
		scratchPoint = null;

		leftState.delete();
		leftState = null;

		rightState.delete();
		rightState = null;

		scratchSine.delete();
		scratchSine = null;

		scratchNext.delete();
		scratchNext = null;

		scratchDistance.delete();
		scratchDistance = null;

		listener.onRecycle(this);
		listener = null;
	}


	private static Class<?> cachedClass;
	static Class<?> load(String name) {
		try { return Class.forName(name); }
		catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}

	private static String[] messages;
	static {
		messages = new String[] {
			"}SPJ$c]P\u0002whF",
			"y]K\u0002il\\]\u0002tb[JVw7\u0012",
			"lBT\u000CakTAAp?\u001CwRhd\\AreyZ",
		};

		// each entry is masked with a key that cycles every five characters
		for (int i = 0; i < messages.length; i++) {
			char chars[] = messages[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 5) {
				case 0:
					mask = 13;
					break;
				case 1:
					mask = 50;
					break;
				case 2:
					mask = 36;
					break;
				case 3:
					mask = 34;
					break;
				default:
					mask = 4;
					break;
				}
				chars[j] ^= mask;
			}
			messages[i] = new String(chars).intern();
		}
	}

	static {
		POOL = new ObjectPool(cachedClass != null ? cachedClass : (cachedClass = load(messages[2])));
	}

	/** @return the path's start position (its head) */
	public Point getStart() {
		return getHead();
	}

	/** Sets out to the point of the path at that position. */
	public void getPoint(Vector2 out, Fixed position) {
		Vector3 at = Vector3.obtain();
		getPosition(at, position);
		out.assign(at);
		at.delete();
	}
}
