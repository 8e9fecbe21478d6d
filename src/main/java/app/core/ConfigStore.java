/*
 * Persists application configuration to files in the data directory and in per-server directories,
 * and batches save requests. Callers mark files dirty with bit codes through requestSave or
 * queueServerSave, and the first mark starts a one-shot ten-second timer whose firing calls
 * flushPending. flushPending then writes each dirty file and each queued server. Every write goes
 * to a temp file that replaces the real one only after the write completes, and loadConfig and
 * loadServerConfig reconcile any leftover temp file before reading. Only data.dat (code 16) is
 * encrypted, using a key built from the user's home directory.
 */
package app.core;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Timer;

public class ConfigStore implements ActionListener, Icons {

	/**
	 * These are the bits flushPending checks, each also a whichFile code; 4 is absent because
	 * server files are written from pendingServers instead.
	 */
	protected static final int[] flags = {
		1,
		2,
		8,
		16,
		32,
		64,
	};

	/**
	 * Only the length of this padding string, 40, is used here, and it fixes the key length.
	 */
	private static final int keyLength = "4441654165544354522524321624324553355243".length();

	protected final AppContext settings;

	protected final BundleLoader resources;

	protected final LocaleProperties bundle;

	/**
	 * collectEntries and saveServer both reuse this list, so a returned list is only valid until
	 * the next such call.
	 */
	private final ArrayList pendingEntries = new ArrayList(8);

	private final ArrayList pendingServers = new ArrayList(4);

	/**
	 * Holds the OR of the whichFile codes awaiting save; zero means no save is scheduled and the
	 * timer is idle.
	 */
	private int dirtyFlags = 0;

	protected final Timer saveTimer;

	private String userKey = null;

	public ConfigStore(AppContext appContext) {
		settings = appContext;
		resources = appContext.getBundles();
		bundle = resources.getBundle("/bundles/zenrero");

		// The timer is one-shot and fires ten seconds after the first request in a batch; later
		// requests do not push it back.
		saveTimer = new Timer(10000, this);
		saveTimer.setRepeats(false);
	}

	/**
	 * Codes must be single bits, so a combined mask such as 3 throws here.
	 */
	protected String fileName(int whichFile) {
		switch(whichFile) {
			case 1:
				return "zenrero.ini";
			case 2:
				return "servers.ini";
			case 4:
				return "server.ini";
			case 8:
				return "newsgroups.ini";
			case 16:
				return "data.dat";
			case 32:
				return "filters.ini";
			case 64:
				return "filetypes.ini";
			default:
				throw new IllegalArgumentException(Integer.toString(whichFile));
		}
	}


	protected String tempFileName(int whichFile) {
		switch(whichFile) {
			case 1:
				return "zenrero.tmp";
			case 2:
				return "servers.tmp";
			case 4:
				return "server.tmp";
			case 8:
				return "newsgroups.tmp";
			case 16:
				return "data.tmp";
			case 32:
				return "filters.tmp";
			case 64:
				return "filetypes.tmp";
			default:
				throw new IllegalArgumentException(Integer.toString(whichFile));
		}
	}

	protected File configFile(int whichFile) {
		String name = fileName(whichFile);

		return new File(settings.getDataDir(), name);
	}

	protected File tempFile(int whichFile) {
		String name = tempFileName(whichFile);

		return new File(settings.getDataDir(), name);

	}

	/**
	 * The server id selects a directory through getArticleFile, and each server keeps its own
	 * server.ini there.
	 */
	protected File serverFile(int whichFile) {
		return new File(settings.getArticleFile(whichFile), "server.ini");
	}

	protected File serverTempFile(int whichFile) {
		return new File(settings.getArticleFile(whichFile), "server.tmp");
	}

	/**
	 * Gathers the objects that write themselves into the given file; a code without a case, such
	 * as 4, yields an empty list.
	 */
	private ArrayList collectEntries(int whichFile) {
		pendingEntries.clear();
		switch (whichFile) {
			case 1: {
				Settings2 mainConfig = settings.getFilterManager();
				pendingEntries.add(mainConfig);
				pendingEntries.addAll(mainConfig.getNewsgroups());
				break;
			}

			case 2: {
				pendingEntries.add(settings.getConfigStore());

				break;
			}

			case 16: {
				pendingEntries.add(settings.getUiState());
				break;
			}

			case 32: {
				pendingEntries.add(settings.getSerializer());
				break;
			}

			case 8: {
				pendingEntries.add(settings.getExecutor());
				break;
			}

			case 64: {
				pendingEntries.add(settings.getNavigator());
				break;
			}
		}

		return pendingEntries;
	}

	// The key is the user's home directory, padded up to keyLength with fixed characters.
	private String encryptionKey() {
		if (userKey == null) {
			TextBuffer buf = new TextBuffer(keyLength);

			buf.append(System.getProperty("user.home"));

			// For example, a 10-character home directory gets 30 characters appended, taken from
			// padding indexes 29 down to 0, for 40 in all. A home path of 40 or more characters
			// gets nothing appended.
			for (int image = keyLength - buf.length() - 1; image>= 0; image=image-1) {
				buf.appendChar("4441654165544354522524321624324553355243".charAt(image));
			}

			userKey = buf.toString();
		}

		return userKey;
	}

	private boolean isEncrypted(int whichFile) {
		return whichFile == 16;
	}

	// Recovers from an interrupted save: a committed file wins, otherwise the temp file is promoted.
	protected File commitFile(File serverFile, File serverTemp) {
		if (serverTemp.exists()) {
			// If both files exist, writing stopped before the old file was deleted, so the temp
			// may be partial. A lone temp means writeEntries had finished writing and deleted the
			// old file.
			if (serverFile.exists()) {
				serverTemp.delete();
				return serverFile;
			} else {
				serverTemp.renameTo(serverFile);
				return serverFile;
			}
		} else {
			return serverFile;
		}
	}

	public IniConfig loadConfig(int whichFile) {
		File temp = commitFile(configFile(whichFile), tempFile(whichFile));

		return readEntries(temp, isEncrypted(whichFile));

	}

	public IniConfig loadServerConfig(int serverID) {
		File temp = commitFile(serverFile(serverID), serverTempFile(serverID));
		// Server files are read unencrypted, since isEncrypted is true only for code 16.
		return readEntries(temp, isEncrypted(4));

	}

	private IniConfig readEntries(File file, boolean isEncrypted) {
		IniConfig config = new IniConfig();

		// A missing file yields an empty configuration rather than an error.
		if (!file.exists()) {
			return config;
		}

		try {
			if (isEncrypted) {
				config.load(new DecryptingInputStream(new FileInputStream(file), encryptionKey()));
			} else {
				config.load(new FileInputStream(file));

			}
		} catch (KeyException e) {
			// an unreadable file leaves the configuration as loaded so far
		} catch (IOException e1) {
			// an unreadable file leaves the configuration as loaded so far
		}

		return config;
	}

	public void saveServer(NewsServer server) {
		pendingEntries.clear();
		pendingEntries.add(server);

		File serverFile = serverFile(server.getId());

		File serverTemp = serverTempFile(server.getId());

		writeEntries(serverFile, serverTemp, pendingEntries, false);

	}

	public void saveFile(int whichFile) {
		File file = configFile(whichFile);

		File temp = tempFile(whichFile);

		ArrayList entries = collectEntries(whichFile);

		writeEntries(file, temp, entries, isEncrypted(whichFile));
	}

	private void writeEntries(File f, File temp, ArrayList entries,
			boolean isEncrypted) {

		ConfigWriter writer = null;
		boolean success = false;

		try {
			if (isEncrypted) {
				writer = new ConfigWriter(new EncryptingOutputStream(new FileOutputStream(temp), encryptionKey()));
			} else {
				writer = new ConfigWriter(temp);
			}

			// Every file starts with a localized header comment, followed by the entries in list
			// order.
			writer.writeComment(bundle.lookup("main.message.config_hdr"));
			for (Iterator it = entries.iterator(); it.hasNext(); ) {
				ItemConsumer item = (ItemConsumer) it.next();
				item.handle(writer);
			}

			success = true;
		} catch (IOException e) {
			// the existing file is kept when writing fails
		} catch (Throwable t) {
			// the existing file is kept when writing fails
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}

		// Delete-then-rename leaves a moment where only the temp exists, and commitFile promotes
		// it on the next load.
		if (success) {
			f.delete();
			temp.renameTo(f);
		}
	}

	public void requestSave(int whichFile) {
		// scheduleSave asserts it runs on the event thread, so other threads hand the request over
		// through invokeLater.
		if (EventQueue.isDispatchThread()) {
			scheduleSave(whichFile);
		} else {
			EventQueue.invokeLater(new ScheduleRunnable(this, whichFile));
		}
	}

	final void scheduleSave(int whichFile) {
		assert EventQueue.isDispatchThread() : Thread.currentThread();

		// Starting the timer only on the first mark keeps the delay measured from the earliest
		// pending change.
		if (dirtyFlags == 0) {
			saveTimer.start();
		}

		dirtyFlags |= whichFile;
	}

	public void queueServerSave(NewsServer server) {
		// A server is queued unless a server save is already pending and an equal server is in the
		// list, so duplicates are avoided only within one batch.
		if ((dirtyFlags & 4) == 0 || pendingServers.indexOf(server) == -1) {
			pendingServers.add(server);

			if (dirtyFlags == 0) {
				saveTimer.start();
			}

			dirtyFlags |= 4;
		}
	}

	public void flushAll() {
		// Files 1 and 16 are written whether or not they are dirty; stopping the timer keeps it
		// from triggering another flush later.
		saveFile(1);
		saveFile(16);

		saveTimer.stop();

		flushPending();
	}

	public void flushPending() {

		// Walks the bits from 64 down to 1, so for a mask of 9, newsgroups.ini (8) is written
		// before zenrero.ini (1).
		for (int i=flags.length-1; i>=0; i=i-1) {
			if ((dirtyFlags & flags[i]) != 0) {
				saveFile(flags[i]);
			}
		}

		if ((dirtyFlags & 4) != 0) {
			ArrayList myServers = this.pendingServers;

			// Servers are written in reverse queue order.
			for (int server = myServers.size()-1; server >= 0; server=server-1) {
				saveServer((NewsServer) myServers.get(server));
			}
		}

		// Resetting the mask lets the next request start the timer again.
		dirtyFlags = 0;

		pendingServers.clear();
	}

	public static String[] getAllFileNames() {
		ArrayList names = new ArrayList(16);

		names.add("data.dat");
		names.add("data.tmp");

		names.add("zenrero.ini");
		names.add("zenrero.tmp");

		names.add("newsgroups.ini");
		names.add("newsgroups.tmp");

		names.add("servers.ini");
		names.add("servers.tmp");

		names.add("filters.ini");
		names.add("filters.tmp");

		names.add("filetypes.ini");
		names.add("filetypes.tmp");

		// Adds the filetypes1 to filetypes3 ini and tmp pairs, giving 18 names in total.
		for (int i=1; i<=3; i=i+1) {
			String base = "filetypes" + i;

			names.add(base + ".ini");
			names.add(base + ".tmp");
		}

		String[] rv = new String[names.size()];
		names.toArray(rv);

		return rv;
	}


	/**
	 * Runs on the event thread when saveTimer fires.
	 */
	public void actionPerformed(ActionEvent e) {
		flushPending();
	}
}
