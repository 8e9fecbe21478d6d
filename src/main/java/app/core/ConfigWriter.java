package app.core;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Base64;

/**
 * Writes a config file in the format IniConfig reads (UTF-8): "[section]" lines,
 * "key=value" lines and "#" comments. A list is written as "key.0", "key.1"...,
 * bytes in Base64.
 */
public class ConfigWriter {

	private final Writer out;

	public ConfigWriter(File file) throws IOException {
		this(new FileOutputStream(file));
	}

	public ConfigWriter(OutputStream stream) throws IOException {
		out = new BufferedWriter(new OutputStreamWriter(stream, "UTF8"));
	}

	public void writeComment(String text) throws IOException {
		out.write("# ");
		out.write(text);
		out.write('\n');
	}

	/** Starts a section; several sections may have the same name. */
	public void beginSection(String name) throws IOException {
		out.write('[');
		out.write(name);
		out.write("]\n");
	}

	/** Writes a value; null is written empty and reads back as missing. */
	public void write(String key, String value) throws IOException {
		out.write(key);
		out.write('=');
		if (value != null)
			out.write(value);
		out.write('\n');
	}

	public void write(String key, int value) throws IOException {
		write(key, String.valueOf(value));
	}

	public void write(String key, long value) throws IOException {
		write(key, String.valueOf(value));
	}

	public void write(String key, boolean value) throws IOException {
		write(key, String.valueOf(value));
	}

	public void write(String key, String[] values) throws IOException {
		for (int i = 0, size = values != null ? values.length : 0; i < size; i++)
			write(key + '.' + i, values[i]);
	}

	public void write(String key, byte[] value) throws IOException {
		write(key, value != null ? Base64.getEncoder().encodeToString(value) : null);
	}

	public void close() throws IOException {
		out.close();
	}
}
