package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;

import org.junit.BeforeClass;
import org.junit.Test;

/** Archives given to the Unpack tab (File › Unpack) are extracted next to themselves. */
public class UnpackTest {

	/**
	 * One running program shared by all tests of the class, since each test class gets its own
	 * JVM.
	 */
	private static ZenreroFixture z;

	@BeforeClass
	public static void start() throws Exception {
		z = ZenreroFixture.start();
	}

	@Test
	public void rarVolumesAndZipAreExtracted() throws Exception {
		final File dir = ZenreroFixture.tempDir();
		writeRar(new File[] { new File(dir, "one.rar") }, "one.txt", "single volume\n");
		writeRar(new File[] { new File(dir, "two.rar"), new File(dir, "two.r00") }, "two.txt", "first half, ", "second half\n");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "three.zip")))) {
			zip.putNextEntry(new ZipEntry("three.txt"));
			zip.write("zipped\n".getBytes("UTF-8"));
		}
		// a longer file of the same name is replaced whole
		Files.write(new File(dir, "three.txt").toPath(), "stale and much longer text\n".getBytes("UTF-8"));
		// File › Unpack, choosing the first volumes and the zip
		z.clickMenu("File", "Unpack Files...");
		final JFileChooser chooser = ZenreroFixture.find(z.waitForDialog("Open Unpacked Files"), JFileChooser.class);
		ZenreroFixture.onEdt(() -> {
			chooser.setCurrentDirectory(dir);
			chooser.setSelectedFiles(new File[] { new File(dir, "one.rar"), new File(dir, "two.rar"), new File(dir, "three.zip") });
			chooser.approveSelection();
			return null;
		});
		// The tasks are registered by events queued from approveSelection; task() would miss them
		// without this flush.
		ZenreroFixture.flushEdt();

		waitFor(task("one.rar", dir), UnpackState.DONE);
		waitFor(task("two.rar", dir), UnpackState.DONE);
		waitFor(task("three.zip", dir), UnpackState.DONE);
		assertEquals("single volume\n", read(new File(dir, "one.txt")));
		assertEquals("first half, second half\n", read(new File(dir, "two.txt")));
		// Exact equality proves the old file was truncated, not overwritten in place.
		assertEquals("zipped\n", read(new File(dir, "three.txt")));

		// the tab's toolbar holds its buttons
		UnpackPanel tab = z.app.getTabbedPane().unpackTab;
		assertTrue(ZenreroFixture.onEdt(() -> Arrays.asList(tab.toolbar.getComponents()).containsAll(Arrays.asList(tab.firstButton, tab.secondButton, tab.thirdButton))));
	}

	@Test
	public void setWithAMissingVolumeWaitsForIt() throws Exception {
		File dir = ZenreroFixture.tempDir();
		File part2 = new File(dir, "set.part2.rar");
		writeRar(new File[] { new File(dir, "set.part1.rar"), part2 }, "set.txt", "part one, ", "part two\n");
		// Moved out of dir under a name not matching the set, so the set is incomplete but the
		// bytes are kept.
		File away = new File(dir.getParentFile(), dir.getName() + ".part2");
		Files.move(part2.toPath(), away.toPath());

		unpack(new File(dir, "set.part1.rar"));
		// A multi-volume set appears as one task named by the pattern of its volumes.
		final FileTask set = task("set.part*.rar", dir);
		long end = System.currentTimeMillis() + 30000;
		// Waits until the task names the missing second volume, so WAITING below is for that
		// volume.
		while (!"set.part2.rar".equals(set.getOutputName()) && System.currentTimeMillis() < end)
			Thread.sleep(50);
		waitFor(set, UnpackState.WAITING);
		// Still WAITING half a second later shows it stays waiting rather than erroring or
		// finishing.
		Thread.sleep(500);
		assertEquals(UnpackState.WAITING, set.getState());
		ZenreroFixture.flushEdt();
		// Column 2 of the task's row is the status text, which must name the missing volume.
		String status = ZenreroFixture.onEdt(() -> (String) ((FlaggedValue) z.app.getTabbedPane().unpackTab.taskRows.get(set)).getValues()[2]);
		assertTrue(status, status.contains("set.part2.rar"));

		// the volume arrives, as a finished download hands its files to the Unpack tab
		Files.move(away.toPath(), part2.toPath());
		// Handing over the missing volume alone must resume the waiting set.
		unpack(part2);
		waitFor(set, UnpackState.DONE);
		assertEquals("part one, part two\n", read(new File(dir, "set.txt")));
	}

	@Test
	public void damagedArchiveEndsInError() throws Exception {
		File dir = ZenreroFixture.tempDir();
		File rar = new File(dir, "damaged.rar");
		writeRar(new File[] { rar }, "damaged.txt", "some damaged data\n");
		byte[] bytes = Files.readAllBytes(rar.toPath());
		// The closing block is 7 bytes, so 12 from the end is the 5th-last stored data byte; XOR
		// with 0x55 always changes it, so the headers stay intact and only the data check fails.
		bytes[bytes.length - 12] ^= 0x55;
		Files.write(rar.toPath(), bytes);

		unpack(rar);
		waitFor(task("damaged.rar", dir), UnpackState.ERROR);
	}

	/** Hands the files to the Unpack tab, as File › Unpack and finished downloads do. */
	private static void unpack(final File... files) throws Exception {
		ZenreroFixture.onEdt(() -> {
			z.app.getTabbedPane().openNzbFiles(files, true);
			return null;
		});
	}

	/** The Unpack tab's task of the name for the folder. */
	private static FileTask task(final String name, final File dir) throws Exception {
		return ZenreroFixture.onEdt(() -> {
			for (Object task : z.app.getTabbedPane().unpackTab.taskRows.keySet())
				if (((FileTask) task).getName().equals(name) && ((FileTask) task).getDirectory().equals(dir))
					return (FileTask) task;
			// Thrown inside onEdt, this reaches the test as the AssertionError itself.
			throw new AssertionError("no task " + name);
		});
	}

	/**
	 * Gives up after 30 s; the assertion message then carries the task's status text.
	 */
	private static void waitFor(FileTask task, UnpackState state) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (task.getState() != state && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(task.getStatusText(), state, task.getState());
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/** Writes a stored RAR 2.9 volume set: vols[i] holds parts[i] of the one file. */
	static void writeRar(File[] vols, String name, String... parts) throws IOException {
		CRC32 whole = new CRC32();
		int total = 0;
		for (String p : parts) {
			whole.update(p.getBytes("UTF-8"));
			// Sum of the parts' lengths, e.g. 12 + 12 = 24 for the two halves in the first test.
			total += p.length();
		}
		for (int v = 0; v < vols.length; v++) {
			byte[] data = parts[v].getBytes("UTF-8");
			boolean last = v == vols.length - 1;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { 0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00 });
			// Every volume's flags depend on whether the first volume's name uses the .part
			// scheme.
			boolean parted = vols[0].getName().contains(".part");
			// Flags differ for a multi-volume set, for .part naming and for the first volume.
			out.write(block(0x73, (vols.length > 1 ? 0x0001 : 0) | (parted ? 0x0010 : 0) | (v == 0 ? 0x0100 : 0), new byte[6]));
			CRC32 crc = new CRC32();
			crc.update(data);
			ByteArrayOutputStream h = new ByteArrayOutputStream();
			le(h, data.length, 4);
			le(h, total, 4);
			h.write(3);
			// Only the last volume carries the CRC of the whole file; earlier ones carry the CRC
			// of their own part.
			le(h, last ? whole.getValue() : crc.getValue(), 4);
			le(h, 0x5a8e0000L, 4);
			h.write(29);
			h.write(0x30);
			le(h, name.length(), 2);
			le(h, 0x81a4, 4);
			h.write(name.getBytes("ISO-8859-1"));
			// Flags mark a continuation from the previous volume when v > 0 and a continuation
			// into the next when not last.
			out.write(block(0x74, 0x8000 | (v > 0 ? 0x01 : 0) | (last ? 0 : 0x02), h.toByteArray()));
			out.write(data);
			// The closing block's flag is set on every volume except the last.
			out.write(block(0x7b, last ? 0 : 0x0001, new byte[0]));
			try (FileOutputStream f = new FileOutputStream(vols[v])) {
				out.writeTo(f);
			}
		}
	}

	/**
	 * Header layout: 2-byte CRC, type, 2-byte flags, 2-byte size counting its own 7 bytes plus the
	 * body, all little-endian.
	 */
	private static byte[] block(int type, int flags, byte[] body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		le(out, 0, 2);
		out.write(type);
		le(out, flags, 2);
		le(out, 7 + body.length, 2);
		out.write(body, 0, body.length);
		byte[] b = out.toByteArray();
		CRC32 crc = new CRC32();
		// The CRC covers everything after the CRC field; only its low 16 bits are stored.
		crc.update(b, 2, b.length - 2);
		b[0] = (byte) crc.getValue();
		b[1] = (byte) (crc.getValue() >> 8);
		return b;
	}

	/**
	 * Writes the low n bytes of value, lowest first; higher bytes are dropped.
	 */
	private static void le(ByteArrayOutputStream out, long value, int n) {
		for (int i = 0; i < n; i++)
			out.write((int) (value >>> (8 * i)));
	}
}
