package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.UIManager;

import org.junit.Test;

/**
 * The look and feel (Tools › Settings › Appearance) and the language (Tools › Language) are written to
 * runtime.ini and taken at the next start. Each start runs in a JVM of its own, in a folder whose bundles/
 * holds a German bundle (the language list reads ./bundles; the classpath gets the folder too).
 */
public class NextStartSettingsTest {

	@Test
	public void lookAndFeelAndLanguageAreTakenAtTheNextStart() throws Exception {
		File home = ZenreroFixture.tempDir();
		File dir = ZenreroFixture.tempDir();
		new File(dir, "bundles").mkdir();
		Files.write(new File(dir, "bundles/zenrero_de.properties").toPath(), "main.menu.tools.name=Extras\n".getBytes("UTF-8"));

		// The folder leads the classpath so the German bundle is found there as well as in
		// ./bundles.
		start(dir + File.pathSeparator + System.getProperty("java.class.path"), home, dir, NextStartSettingsTest.class, "choose");
		String ini = new String(Files.readAllBytes(new File(home, ".zenrero/runtime.ini").toPath()), "UTF-8");
		assertTrue(ini, ini.contains("className=com.sun.java.swing.plaf.motif.MotifLookAndFeel") && ini.contains("locale=de"));

		// The second start reads runtime.ini: CDE/Motif, and German makes the Tools menu read
		// Extras.
		assertEquals("CDE/Motif Extras", start(dir + File.pathSeparator + System.getProperty("java.class.path"), home, dir, NextStartSettingsTest.class, "show"));
	}

	/** Starts main(what) of the class in a new JVM in the folder, on the classpath; returns what it wrote to result.txt. */
	static String start(String cp, File home, File dir, Class<?> main, String what) throws Exception {
		File result = new File(dir, "result.txt");
		// A result left by an earlier run must not pass for this one.
		result.delete();
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp,
				"-Duser.home=" + home, main.getName(), what).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, what + ".log")).start();
		// After 120 seconds the child is killed; its exit value is then not 0, and the assert
		// names the folders that hold its log.
		if (!p.waitFor(120, TimeUnit.SECONDS))
			p.destroyForcibly().waitFor();
		assertEquals(what + ": see " + dir + " and " + home, 0, p.exitValue());
		return new String(Files.readAllBytes(result.toPath()), "UTF-8");
	}

	/** The child: "choose" picks CDE/Motif and German in the dialogs; "show" writes the look and feel and the Tools menu. */
	public static void main(String[] args) {
		// Any failure exits with 1 so the parent's assert fails; the explicit exits also end a JVM
		// the open windows would keep alive.
		try {
			run(args[0]);
			System.exit(0);
		}
		catch (Throwable e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	private static void run(String what) throws Exception {
		final ZenreroFixture z = ZenreroFixture.start(new File(System.getProperty("user.home")));
		String result = "";
		if (what.equals("choose")) {
			z.click(z.waitForDialog("Evaluation"), "Continue Evaluation");
			// the folders as the first downloads leave them: Settings › OK asks to make none
			new File(z.app.getFilterManager().getCacheDir()).mkdirs();
			new File(z.app.getFilterManager().getDownloadDir()).mkdirs();
			z.clickMenu("Tools", "Settings...");
			JDialog settings = z.waitForDialog("Settings");
			final SettingsPanel panel = ZenreroFixture.find(settings, SettingsPanel.class);
			ZenreroFixture.onEdt(() -> {
				panel.lafInstalledButton.setSelected(true);
				panel.lafCombo.setSelectedItem("CDE/Motif");
				return null;
			});
			z.click(settings, "OK");
			z.click(z.waitForDialog("Restart Needed"), "OK");

			z.clickMenu("Tools", "Language...");
			JDialog language = z.waitForDialog("Language");
			final LanguageSettingsPanel languages = ZenreroFixture.find(language, LanguageSettingsPanel.class);
			ZenreroFixture.onEdt(() -> {
				languages.localeBox.setSelectedItem("Deutsch");
				return null;
			});
			z.click(language, "OK");
			z.click(z.waitForDialog("Restart Needed"), "OK");
		} else {
			result = ZenreroFixture.onEdt(() -> {
				String shown = UIManager.getLookAndFeel().getName();
				// Adds " Extras" for the menu labelled Extras, which only the German bundle gives.
				for (int i = 0; i < z.frame.getJMenuBar().getMenuCount(); i++)
					if (z.frame.getJMenuBar().getMenu(i).getText().equals("Extras"))
						shown += " Extras";
				return shown;
			});
		}
		// Relative path: the child's working folder is dir, where start reads result.txt; "choose"
		// writes an empty one.
		Files.write(new File("result.txt").toPath(), result.getBytes("UTF-8"));
	}
}
