package app.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;

import org.junit.Test;

/**
 * The language, as the README starts the program, after `mvn package`: the jar, copied with its lib/ into a folder
 * of its own, runs in that folder with only itself and the test classes that drive it on -cp, so that the rest of the
 * classpath comes from the jar's manifest, as with `java -jar`. A translation in the folder's bundles/ is offered
 * by Tools › Language and its texts are used after a restart.
 */
public class TranslationFolderIT {

	@Test
	public void aTranslationInTheProgramsFolderIsOfferedAndUsed() throws Exception {
		// The test-classes folder; its parent is the build output folder holding the packaged jar
		// and lib/.
		File testClasses = new File(TranslationFolderIT.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File target = testClasses.getParentFile();
		File dir = ZenreroFixture.tempDir();
		Files.copy(new File(target, "zenrero-2.0.0.jar").toPath(), new File(dir, "zenrero-2.0.0.jar").toPath());
		// lib is linked next to the jar so the manifest's relative classpath entries resolve from
		// the new folder.
		Files.createSymbolicLink(new File(dir, "lib").toPath(), new File(target, "lib").getAbsoluteFile().toPath());
		new File(dir, "bundles").mkdir();
		// Only the Tools menu key is translated, so every other menu keeps its English name.
		Files.write(new File(dir, "bundles/zenrero_de.properties").toPath(), "main.menu.tools.name=Extras\n".getBytes("UTF-8"));

		File home = ZenreroFixture.tempDir();
		// The jar is named relative to the working folder; the child runs in dir.
		String cp = "zenrero-2.0.0.jar" + File.pathSeparator + testClasses;
		// Both children share home, so the language chosen by the first must persist into the
		// second start.
		assertEquals("Deutsch English", NextStartSettingsTest.start(cp, home, dir, TranslationFolderIT.class, "choose"));
		// Extras in place of Tools shows the translated text was loaded from the folder's bundles.
		assertEquals("File Server Newsgroup Article Extras Tabs Help", NextStartSettingsTest.start(cp, home, dir, TranslationFolderIT.class, "show"));
	}

	/** The child: "choose" writes the languages offered and picks German; "show" writes the names of the menus. */
	public static void main(String[] args) {
		try {
			// user.home is set on the child's command line by the parent.
			final ZenreroFixture z = ZenreroFixture.start(new File(System.getProperty("user.home")));
			String result;
			if (args[0].equals("choose")) {
				z.click(z.waitForDialog("Evaluation"), "Continue Evaluation");
				z.clickMenu("Tools", "Language...");
				JDialog language = z.waitForDialog("Language");
				final LanguageSettingsPanel languages = ZenreroFixture.find(language, LanguageSettingsPanel.class);
				result = ZenreroFixture.onEdt(() -> {
					String offered = "";
					for (int i = 0; i < languages.localeBox.getItemCount(); i++)
						offered += (i > 0 ? " " : "") + languages.localeBox.getItemAt(i);
					// Selected by the text shown in the box.
					languages.localeBox.setSelectedItem("Deutsch");
					return offered;
				});
				z.click(language, "OK");
				// The new language only applies after a restart, which the second child provides.
				z.click(z.waitForDialog("Restart Needed"), "OK");
			} else
				result = ZenreroFixture.onEdt(() -> {
					String menus = "";
					for (int i = 0; i < z.frame.getJMenuBar().getMenuCount(); i++)
						menus += (i > 0 ? " " : "") + z.frame.getJMenuBar().getMenu(i).getText();
					return menus;
				});
			// Written to the working folder, where the parent reads it.
			Files.write(new File("result.txt").toPath(), result.getBytes("UTF-8"));
			// Exit explicitly; the event thread would otherwise keep the child running.
			System.exit(0);
		}
		catch (Throwable e) {
			e.printStackTrace();
			// A nonzero code makes the parent fail and print the stack trace the child wrote.
			System.exit(1);
		}
	}
}
