package neat.diag;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.crypt.PacketCodec;
import neat.crypt.ObjectMap;
import neat.crypt.ReportBuilder;
import neat.diag.Config.Settings;
import neat.system.ObjectPool;

public class Diagnostics {

	private static String[] strings = {decodeString(toXorChars("lTwKU=\u0011\u007F\u000E")),
			decodeString(toXorChars("$\u0011wKU%\u0011\u007F\u000EG?\u001AxK\u0014\"\u0006zM_?\u001A|\u0014\u0014")),
			decodeString(toXorChars("$\u0011wKU%\u0011\u007F\u000E\u0017")),
			decodeString(toXorChars("v/")),
			decodeString(toXorChars("\u000BT")),
			decodeString(toXorChars("8\u0001wB")),
			decodeString(toXorChars("4\u0015\u007F\u000EQ8\u0000iW\u0014\"\rkKGlTpKMv")),
			decodeString(toXorChars("zTmOX#\u0011;")),
			decodeString(toXorChars("vT8")),
			decodeString(toXorChars("zToA@7\u0018;")),
			decodeString(toXorChars("0\u0006~K\u0014%\u0018tZGlT")),
			decodeString(toXorChars(";\u001BiK\u00149\u0016qKW\"\u0007;GZv")),
			decodeString(toXorChars("4\u0015\u007F\u000ED7\u0006zCQ\"\u0011i\u000EU\"T")),
			decodeString(toXorChars("zTkA[:Tn]Q2N;")),
			decodeString(toXorChars(";\u0011vAF/Tn]Q2N;")),
			decodeString(toXorChars("zTkA[:T}\\Q3N;")),
			decodeString(toXorChars("\"\u0006zM_?\u001A|\u000E[4\u001E~M@%N;")),
			decodeString(toXorChars("\u001E<!CYl\u0007h\u0000g\u0005'")),
			decodeString(toXorChars("/\rbW\u0019\u001B96JP")),
			decodeString(toXorChars("\r<S\u0014Y;Nh]iv")),
			decodeString(toXorChars("/\rbW\u0019\u001B96JPv<S\u0014Y;Nh]"))};
	private static Date now = new Date();
	private static SimpleDateFormat timeFormat = new SimpleDateFormat(strings[20]);
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(strings[18]);
	private static SimpleDateFormat threadTimeFormat = new SimpleDateFormat(strings[17]);
	private static Date stamp = new Date();
	private static SimpleDateFormat logFormat = new SimpleDateFormat(strings[19]);
	private static final ByteSource allowedChars = ByteSource.of(Diagnostics.decodeString(Diagnostics.toXorChars("7\u0016xJQ0\u0013sG^=\u0018v@[&\u0005i]@#\u0002lVM,5Ymp\u00132\\f}\u001C?Wcz\u0019$J|g\u0002!Myl\u000F.+\u001F\u0006e@.\u0018\u0003nM5\u0003k}4")));
	private static final ByteSource badPatternOne = ByteSource.of(Diagnostics.decodeString(Diagnostics.toXorChars("xZ")));
	private static final ByteSource badPatternTwo = ByteSource.of(Diagnostics.decodeString(Diagnostics.toXorChars("xY")));
	private static final ByteSource badPatternThree = ByteSource.of(Diagnostics.decodeString(Diagnostics.toXorChars("{Z")));
	private static Vector trackedObjects = null;


	public static String describeRequest(HttpServletRequest req) {
		if (req == null) {
			return "";
		}

		String out = "";

		try {
			out += req.getRemoteAddr();
		}catch(Exception x) {
			x.printStackTrace();
		}

		out += " ";

		try {
			out += req.getMethod();
		}catch(Exception x) {
			x.printStackTrace();
		}

		out += " ";

		try {
			out += req.getRequestURI();
		}catch(Exception x) {
			x.printStackTrace();
		}

		return out;
	}

	public static ObjectMap parseParams(ByteSource in) {
		ByteSource input = null;

		try {
			input = PacketCodec.decodeUrl(in);
			ObjectMap map = ObjectMap.create();
			int paramBegins = 0;
			int i = 0;
			ByteSource name = null;
			// 0 = before a name, 1 = inside a name, 2 = inside a value
			int consumeState = 0;

			while (i < input.length()) {
				char c = input.charAt(i);

				if (c == '=') {
					if (consumeState != 1) {
						if (Settings.enabled == true) {
							DebugConsole.log(new StringBuffer(strings[12]).append(i).toString());
						}
						return null;
					}else {
						name = input.substring(paramBegins, i++);
						paramBegins = i;
						consumeState = 2;
					}
				}else if (c == '&') {
					if (consumeState != 2) {
						if (Settings.enabled == true) {
							DebugConsole.log(new StringBuffer(strings[12]).append(i).toString());
						}
						return null;
					}else {
						map.put(name, input.substring(paramBegins, i++));
						paramBegins = i;
						consumeState = 0;
					}
				}else {
					if (consumeState == 0) {
						consumeState = 1;
					}
					++i;
				}
			}

			if (consumeState == 1) {
				if (paramBegins < i) {
					map.put(input.substring(paramBegins, i), ByteSource.empty());
				}
			}else if (consumeState == 2) {
				ByteSource value;

				if (paramBegins < i) {
					value = input.substring(paramBegins, i);
				}else {
					value = ByteSource.empty();
				}

				map.put(name, value);
				name = null;
			}

			return map;
		}finally {
			if (input != null) {
				input.delete();
				input = null;
			}
		}
	}

	public static ByteSource timestamp() {
		synchronized (now) {
			now.setTime(System.currentTimeMillis());
			String s = timeFormat.format(now);
			return ByteSource.of(s);
		}
	}

	public static ByteSource dateStamp() {
		synchronized (now) {
			now.setTime(System.currentTimeMillis());
			String s = dateFormat.format(now);
			return ByteSource.of(s);
		}
	}

	public static ByteSource formatTimestamp(long t) {
		synchronized (now) {
			now.setTime(t);
			String s = timeFormat.format(now);
			return ByteSource.of(s);
		}
	}

	public static String threadPrefix() {
		synchronized (now) {
			now.setTime(System.currentTimeMillis());
			String s = threadTimeFormat.format(now);
			return new StringBuffer("").append(s).append(strings[3]).append(Thread.currentThread().getName()).append(strings[4]).toString();
		}
	}

	public static ByteSource prefixWithTime(ByteSource input) {
		if (input == null) {
			return null;
		}

		if (logFormat == null) {
			return input;
		}

		synchronized (logFormat) {
			try {
				stamp.setTime(System.currentTimeMillis());
				String s = logFormat.format(stamp);
				ReportBuilder b = ReportBuilder.create();
				b.append(s);
				b.append(input);
				return b.build();
			} catch (Exception x) {
				return input;
			}
		}
	}

	public static ByteSource prefixWithThread(ByteSource input) {
		if (input == null) {
			return null;
		}

		try {
			String pref = new StringBuffer("").append(Thread.currentThread().getName()).append(strings[4]).toString();
			ReportBuilder b = ReportBuilder.create();
			b.append(pref);
			b.append(input);
			return b.build();
		} catch (Exception x) {
			return input;
		}
	}

	public static boolean isValidEmail(ByteSource input) {
		if (hasValidChars(input) == false) {
			return false;
		}

		if (hasValidAtSign(input) == false) {
			return false;
		}

		if (hasValidDomain(input) == false) {
			return false;
		}

		return true;
	}

	private static boolean hasValidChars(ByteSource input) {
		for (int i = 0; i < input.length(); ++i) {
			if (allowedChars.indexOf(input.charAt(i)) < 0) {
				return false;
			}
		}

		return true;
	}

	private static boolean hasValidAtSign(ByteSource input) {
		int first = input.indexOf('@');
		int last = input.lastIndexOf('@');

		if (first <= 0) {
			return false;
		}

		if (first != last) {
			return false;
		}

		if (last >= (input.length() - 3)) {
			return false;
		}

		return true;
	}

	private static boolean hasValidDomain(ByteSource input) {
		int firstDot = input.indexOf('.');
		int lastDot = input.lastIndexOf('.');

		if (firstDot <= 0) {
			return false;
		}

		if (lastDot >= (input.length() - 1)) {
			return false;
		}

		int at = input.indexOf('@');

		if (input.charAt(at - 1) == '.') {
			return false;
		}

		if (input.charAt(at + 1) == '.') {
			return false;
		}

		if (input.indexOf(badPatternOne) >= 0) {
			return false;
		}

		if (input.indexOf(badPatternTwo) >= 0) {
			return false;
		}

		if (input.indexOf(badPatternThree) >= 0) {
			return false;
		}

		return true;
	}

	public static String formatDigits(long value) {
		ByteSource s = groupDigits(value);

		if (s != null) {
			String text = s.toString();
			s.delete();
			return text;
		}

		return "";
	}

	public static ByteSource groupDigits(long value) {
		ReportBuilder b = null;
		ByteSource last = null;

		try {
			b = ReportBuilder.create();
			boolean first = true;

			do {
				long groupValue = value % 1000;

				if (first == false) {
					last = b.toByteSource();
				}

				b.setLength(0);
				value /= 1000;

				if (value > 0) {
					if (groupValue < 100) {
						b.append('0');
					}

					if (groupValue < 10) {
						b.append('0');
					}
				}

				b.append(groupValue);

				if (first == false) {
					b.append(',');
					b.append(last);
					last.delete();
					last = null;
				}

				first = false;
			} while (value > 0);

			return b.toByteSource();
		} finally {
			if (last != null) {
				last.delete();
				last = null;
			}

			if (b != null) {
				b.delete();
				b = null;
			}
		}
	}

	public static ByteSource formatDuration(long time) {
		boolean negative;

		if (time < 0) {
			negative = true;
		}else {
			negative = false;
		}

		time = Math.abs(time);
		long hours = time / (60 * 60 * 1000);
		long remHours = time % (60 * 60 * 1000);
		long minutes = remHours / (60 * 1000);
		long remMins = remHours % (60 * 1000);
		long seconds = remMins / 1000;
		long msec = remMins % 1000;
		ReportBuilder out = ReportBuilder.create();

		if (negative == true) {
			out.append('-');
		}

		out.append(hours);
		out.append(':');

		if (minutes < 10) {
			out.append('0');
		}

		out.append(minutes);
		out.append(':');

		if (seconds < 10) {
			out.append('0');
		}

		out.append(seconds);
		out.append('.');

		if (msec < 100) {
			out.append('0');
		}

		if (msec < 10) {
			out.append('0');
		}

		out.append(msec);
		return out.build();
	}

	public static String memoryReport() {
		try {
			long total = Runtime.getRuntime().totalMemory();
			long free = Runtime.getRuntime().freeMemory();
			long used = total - free;
			String usedText = formatDigits(used);
			String poolUsed = formatDigits(ObjectPool.bytesInUse());
			String poolFree = formatDigits(ObjectPool.bytesFree());
			return strings[14] + usedText + strings[13] + poolUsed + strings[15] + poolFree + "";
		}catch(RuntimeException x) {
			return "";
		}
	}

	public static void dumpModules(int limit) {
		ObjectList registry = ObjectPool.registry();

		for (int i = 0; i < registry.size(); ++i) {
			ObjectPool pool = (ObjectPool)registry.get(i);
			System.out.println(new StringBuffer().append(i).append(": ").append(pool.name()).toString());
			int count = pool.count();
			int nulls = 0;

			for (int j = 0; j < count; ++j) {
				if (limit > 0 && j > limit) {
					System.out.println(new StringBuffer().append(strings[11]).append(pool.name()).append(strings[9]).append(count).toString());
					break;
				}

				String label = pool.labelAt(j);

				if (label != null) {
					System.out.println(new StringBuffer().append(strings[8]).append(j).append(": ").append(label).toString());
				}else {
					++nulls;
				}
			}

			if (nulls > 0) {
				System.out.println(new StringBuffer(strings[10]).append(nulls).toString());
			}
		}
	}

	public static void trackObjects() {
		try {
			Thread.sleep(1000);
		}catch(InterruptedException x) {

		}

		if (trackedObjects != null) {
			trackedObjects.removeAllElements();
			trackedObjects = null;
		}

		trackedObjects = new Vector();
		ObjectList registry = ObjectPool.registry();

		for (int i = 0; i < registry.size(); ++i) {
			ObjectPool pool = (ObjectPool)registry.get(i);
			int count = pool.count();

			for (int j = 0; j < count; ++j) {
				Object o = pool.objectAt(j);

				if (o != null) {
					trackedObjects.addElement(o);
				}
			}
		}

		System.err.println(new StringBuffer(strings[16]).append(trackedObjects.size()).toString());
	}

	public static void reportLeaks() {
		try {
			Thread.sleep(1000);
		}catch(InterruptedException x) {

		}

		int counter = 0;
		ObjectList registry = ObjectPool.registry();

		for (int i = 0; i < registry.size(); ++i) {
			ObjectPool pool = (ObjectPool)registry.get(i);
			int count = pool.count();

			for (int j = 0; j < count; ++j) {
				Object o = pool.objectAt(j);

				if (o == null) {
					continue;
				}

				for (int k = 0; k < trackedObjects.size(); ++k) {
					if (trackedObjects.elementAt(k) == o) {
						trackedObjects.removeElementAt(k);
						o = null;
						break;
					}
				}

				if (o == null) {
					continue;
				}

				String s = pool.labelAt(j);
				System.err.println(new StringBuffer().append(counter++).append(strings[0]).append(pool.name()).append(" ").append(s).append(" ").append(o.toString()).toString());
			}
		}

		System.err.println(new StringBuffer(strings[1]).append(trackedObjects.size()).toString());

		for (int i = 0; i < trackedObjects.size(); ++i) {
			Object o = trackedObjects.elementAt(i);
			System.err.println(new StringBuffer().append(strings[2]).append(counter++).append(" ").append(o.getClass().getName()).append(" ").append(o).toString());
		}

		if (trackedObjects != null) {
			trackedObjects.removeAllElements();
			trackedObjects = null;
		}
	}

	public static ObjectMap copyEntries(ObjectMap map) {
		ObjectMap out = ObjectMap.create();

		for (int i = 0; i < map.size(); ++i) {
			if (map.keyAt(i) instanceof ByteSource && map.valueAt(i) instanceof ByteSource) {
				ByteSource name = (ByteSource)map.keyAt(i);
				ByteSource value = (ByteSource)map.valueAt(i);
				out.put(name.copy(), value.copy());
			}else {
				if (Settings.enabled == true) {
					throw new RuntimeException(new StringBuffer(strings[6]).append(map.keyAt(i) != null ? map.keyAt(i).getClass().getName() : strings[5]).append(strings[7]).append(map.valueAt(i) != null ? map.valueAt(i).getClass().getName() : strings[5]).toString());
				}
			}
		}

		return out;
	}

	/** First step of decoding a string constant: flips a single-character string. */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();

		for (int i = chars.length >= 2 ? 0 : chars.length; i > 0; --i) {
			chars[i - 1] ^= 52;
		}

		return chars;
	}

	/** Decodes a string constant with a repeating five-value XOR key. */
	private static String decodeString(char[] chars) {
		int count = chars.length;

		for (int i = 0; i < count; ++i) {
			int t = (i % 5 == 0 ? 86 : (i % 5 == 1 ? 116 : (i % 5 == 2 ? 27 : (i % 5 == 3 ? 46 : 52))));
			chars[i] ^= t;
		}

		return new String(chars).intern();
	}

}
