package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Settings written through ConfigWriter read back through IniConfig. */
public class ConfigWriterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void valuesReadBackThroughIniConfig() throws Exception {
		File file = folder.newFile("test.ini");
		ConfigWriter writer = new ConfigWriter(file);
		writer.writeComment("test");
		writer.beginSection("Server");
		writer.write("name", "news.example.test");
		writer.write("port", 119);
		// This is beyond int range, so it must read back as a long.
		writer.write("lastUpdate", 1234567890123L);
		writer.write("ssl", true);
		// A null value reads back as null, not as empty or "null".
		writer.write("password", (String) null);
		writer.write("groups", new String[] {"alt.test", "alt.binaries.test"});
		// Zero, line feed, carriage return, '=' and -1 would end or split a raw key=value line;
		// all must return intact.
		writer.write("key", new byte[] {0, 10, 13, 61, -1});
		writer.beginSection("FileType");
		writer.write("extension", "avi");
		// A repeated section name opens a second section; getSectionList keeps both, in order.
		writer.beginSection("FileType");
		writer.write("extension", "zip");
		writer.close();

		IniConfig config = new IniConfig();
		config.load(file);
		SettingsStore server = config.getSection("Server");
		assertEquals("news.example.test", server.getString("name", null));
		assertEquals(119, server.getInt("port", 0));
		assertEquals(1234567890123L, server.getLong("lastUpdate", 0));
		assertEquals(true, server.getBoolean("ssl", false));
		assertNull(server.getString("password", null));
		assertEquals(Arrays.asList("alt.test", "alt.binaries.test"), server.getList("groups", null));
		assertArrayEquals(new byte[] {0, 10, 13, 61, -1}, server.getBytes("key", null));
		ArrayList types = config.getSectionList("FileType");
		assertEquals(2, types.size());
		assertEquals("zip", ((SettingsStore) types.get(1)).getString("extension", null));
	}

	@Test
	public void runtimeConfigReadsBackWhatItSaved() {
		RuntimeConfig saved = new RuntimeConfig(folder.getRoot());
		saved.getTempFile().setLocale("de_CH");
		saved.getIniFile().setUseSystem(false);
		saved.getIniFile().setClassName("javax.swing.plaf.metal.MetalLookAndFeel");
		// A fresh RuntimeConfig loads these values, so they must be on disk and not merely held by
		// this object.
		saved.saveSafely();

		RuntimeConfig loaded = new RuntimeConfig(folder.getRoot());
		loaded.load();
		assertEquals("de_CH", loaded.getTempFile().getLocale());
		assertFalse(loaded.getIniFile().isUseSystem());
		assertEquals("javax.swing.plaf.metal.MetalLookAndFeel", loaded.getIniFile().getClassName());
	}
}
