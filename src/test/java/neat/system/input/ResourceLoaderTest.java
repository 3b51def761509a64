/*
 * Builds zip packs in memory and loads them through ResourceLoader: from a base URL after
 * decryption, from a plain file path, and from a path that does not exist. The encrypted case also
 * checks that patch entries are applied and nested packs are unpacked. CachedResource is checked
 * to unpack on acquire, to count the unpacked entries in its size, and to unpack again after
 * release.
 */
package neat.system.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import neat.crypt.ByteSource;
import neat.crypt.ObjectMap;
import neat.crypt.PaddedCipher;

public class ResourceLoaderTest {

	/** @return a zip of the given entries: name, content, name, content... */
	static byte[] zip(Object... entries) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		for (int i = 0; i < entries.length; i += 2) {
			zip.putNextEntry(new ZipEntry((String) entries[i]));
			zip.write(entries[i + 1] instanceof String ? ((String) entries[i + 1]).getBytes() : (byte[]) entries[i + 1]);
			zip.closeEntry();
		}
		zip.close();
		return out.toByteArray();
	}

	private static String text(ObjectMap entries, String name) {
		DataBuffer data = (DataBuffer) entries.get(ByteSource.of(name));
		// Returns null when the entry is missing, and otherwise only the first length() bytes of
		// the buffer.
		return data == null ? null : new String(data.bytes(), 0, data.length());
	}

	@Test
	public void encryptedPackFromAUrlIsUnzippedPatchedAndCached() throws Exception {
		// the patch makes b.txt from a.txt, writing "HELLO" over its first five bytes
		byte[] patch = { 'a', '.', 't', 'x', 't', 0, 1, 0, 0, 0, 0, 0, 5, 'H', 'E', 'L', 'L', 'O', 0 };
		// The "dir/" entry is a directory, and the nested pack sits under "sub/".
		byte[] pack = zip("dir/", "", "a.txt", "hello world", "b.txt.patch", patch,
				"sub/inner.pack", zip("c.txt", "nested"));
		PaddedCipher cipher = PaddedCipher.obtain(500);
		byte[] sealed = new byte[cipher.paddedLength(pack, pack.length)];
		cipher.encrypt(ByteSource.of("packkey"), pack, pack.length, sealed);
		cipher.delete();
		File dir = Files.createTempDirectory("packs").toFile();
		Files.write(new File(dir, "game.dat").toPath(), sealed);

		ResourceLoader loader = ResourceLoader.getInstance();
		// The pack is found as "game.dat" under the directory URL and decrypted with the same key
		// used to seal it.
		loader.start(ByteSource.of("game.dat"), true, true, false, ByteSource.of("packkey"), dir.toURI().toURL(), null);
		// Loading is already finished when start returns.
		assertTrue(loader.isFinished());
		ObjectMap entries = loader.takeResources();
		// The three entries are a.txt, b.txt made from the patch, and c.txt taken from the nested
		// pack with the "sub/" prefix. The directory, the patch file and the nested pack itself
		// are not kept.
		assertEquals(3, entries.size());
		assertEquals("hello world", text(entries, "a.txt"));
		assertEquals("HELLO world", text(entries, "b.txt"));
		assertEquals("nested", text(entries, "sub/c.txt"));
		loader.delete();

		CachedResource cached = CachedResource.obtain(ByteSource.of("game.zip"), DataBuffer.copyOf(pack, 0, pack.length));
		assertEquals(pack.length, cached.sizeInBytes());
		assertTrue(cached.acquire());
		// The size after acquire must exceed the pack plus the contents of the three entries, 11,
		// 11 and 6 bytes.
		assertTrue("the unpacked entries count", cached.sizeInBytes() > pack.length + 11 + 11 + 6);
		cached.release();
		assertFalse(cached.isLoaded());
		assertTrue("it unpacks again on the next acquire", cached.acquire());
		cached.delete();
	}

	@Test
	public void packThatIsNoZipFailsWithoutAKey() throws Exception {
		File file = File.createTempFile("pack", ".dat");
		Files.write(file.toPath(), "not a zip".getBytes());
		ResourceLoader loader = ResourceLoader.getInstance();
		// Without a key, the bytes are read as a zip as they are, and "not a zip" makes the load
		// fail.
		loader.start(ByteSource.of(file.getPath()), true, true, false, null, null, null);
		assertTrue(loader.isFailed());
		loader.delete();
	}

	@Test
	public void packFoundNowhereFails() throws Exception {
		File file = File.createTempFile("pack", ".dat");
		// Deleting the new temp file leaves a path that surely does not exist.
		file.delete();
		ResourceLoader loader = ResourceLoader.getInstance();
		loader.start(ByteSource.of(file.getPath()), true, false, false, null, null, null);
		assertTrue(loader.isFailed());
		// Failed and finished are separate states, and a failed load is not also finished.
		assertFalse(loader.isFinished());
		loader.delete();
	}
}
