package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Base64;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Buying a licence: a key made up here is refused; the evaluation dialog at start shows the days used
 * and left, and only lets the user exit once the trial has expired. The tests write the trial state themselves.
 */
public class LicenceTest {

	/**
	 * 86,400,000 ms.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	private static ZenreroFixture z;
	private static String evaluation;

	/**
	 * One app for the class; its evaluation dialog is read and closed once, before either test.
	 */
	@BeforeClass
	public static void startTenDaysIntoTheTrial() throws Exception {
		File home = ZenreroFixture.tempDir();
		long now = System.currentTimeMillis();
		// One hour inside each bound: 9 days 23 hours have passed and 19 days 23 hours remain,
		// which the dialog must show as 10 and 20.
		writeTrialState(home, now - 10 * DAY + 3600000, now + 20 * DAY - 3600000);
		z = ZenreroFixture.start(home);
		JDialog dialog = z.waitForDialog("Evaluation");
		evaluation = z.texts(dialog);
		z.click(dialog, "Continue Evaluation");
	}

	@Test
	public void theEvaluationDialogShowsTheDaysUsedAndLeft() {
		assertTrue(evaluation, evaluation.contains("Days used: 10\n"));
		assertTrue(evaluation, evaluation.contains("Days left: 20\n"));
	}

	@Test
	public void aMadeUpKeyIsRefusedAndTheLicenceStateStaysUnchanged() throws Exception {
		z.clickMenu("Tools", "Buy License...");
		final JDialog dialog = z.waitForDialog("Buy License");
		String pasted = ZenreroFixture.onEdt(new Callable<String>() {
			public String call() throws Exception {
				JTextArea keyArea = ZenreroFixture.find(dialog, JTextArea.class);
				keyArea.setText(madeUpKey());
				return keyArea.getText();
			}
		});
		// What the area holds must be only Base64 characters and line breaks, at least 100 of
		// them, so the BEGIN and END lines are not kept.
		assertTrue(pasted, pasted.matches("[A-Za-z0-9+/=\\n]{100,}"));
		z.click(dialog, "OK");
		// The refusal comes in a second dialog with the same title.
		JDialog refusal = z.waitForDialog("Buy License");
		assertTrue(z.texts(refusal).contains("This license key is not valid."));
		z.click(refusal, "OK");
		assertNull(z.app.getUiState().getLicenseKey());
		// After a refusal the Buy License item is still the first item of the Tools menu.
		assertSame(((MainMenuBar) z.frame.getJMenuBar()).buyLicenseItem,
				((MainMenuBar) z.frame.getJMenuBar()).toolsMenu.getItem(0));
	}

	@Test
	public void whenTheTrialHasExpiredTheOnlyWayOnIsExit() throws Exception {
		File home = ZenreroFixture.tempDir();
		long now = System.currentTimeMillis();
		writeTrialState(home, now - 40 * DAY, now - 10 * DAY);
		// A child JVM with a home of its own, since the class's app already runs on another home.
		String printed = ZenreroFixture.runChild(0, home, null, LicenceTest.class);
		assertTrue(printed, printed.contains("Your evaluation period has expired."));
		// Exit must be a whole line of the dialog, and Continue Evaluation must be absent.
		assertTrue(printed, printed.contains("Exit\n"));
		assertFalse(printed, printed.contains("Continue Evaluation"));
	}

	/** Starts on the expired trial: prints the evaluation dialog, then clicks its Exit. */
	public static void main(String[] args) throws Exception {
		PrintStream out = System.out;
		ZenreroFixture.start(new File(System.getProperty("user.home")));
		JDialog dialog = ZenreroFixture.waitForDialog("Evaluation");
		out.println(ZenreroFixture.texts(dialog));
		ZenreroFixture.click(dialog, "Exit");
	}

	// Writes data.dat as ConfigStore does: the trial state of SessionConfig, encrypted with the user.home key
	private static void writeTrialState(File home, long start, long end) throws Exception {
		SessionConfig state = new SessionConfig(null);
		state.setRestrictionMode(2);
		state.setStartTime(start);
		state.setEndTime(end);
		String key = home.getPath();
		String pad = "4441654165544354522524321624324553355243";
		// Appends pad from index pad.length() - key.length() - 1 down to 0, bringing the key to
		// pad's 40 characters: a 30-character path gets pad's characters 9 to 0, a path of 40 or
		// more none.
		for (int i = pad.length() - key.length() - 1; i >= 0; i--)
			key += pad.charAt(i);
		File dir = new File(home, ".zenrero");
		dir.mkdirs();
		ConfigWriter writer = new ConfigWriter(new EncryptingOutputStream(new FileOutputStream(new File(dir, "data.dat")), key));
		state.handle(writer);
		writer.close();
	}

	// A key in the licence key format, level 1, whose signature is made of random bytes
	private static String madeUpKey() throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DerOutputStream out = new DerOutputStream(raw);
		byte[] signature = new byte[64];
		// Random bytes, so the key has the format but cannot carry a valid signature.
		new Random().nextBytes(signature);
		out.writeOid(new byte[] { 'L', 'K', 'E', 'Y' }, 1);
		out.writeLong(1, 0x1234567890abcdefL);
		out.writeBytes(2, signature);
		out.writeInteger(3, 1);
		out.writeEndOfContents();
		out.close();
		String text = Base64.getEncoder().encodeToString(raw.toByteArray());
		StringBuilder b = new StringBuilder("-----BEGIN ZENRERO LICENSE KEY-----\n");
		// 48 Base64 characters per line; Math.min keeps the shorter last line in range.
		for (int i = 0; i < text.length(); i += 48)
			b.append(text, i, Math.min(text.length(), i + 48)).append('\n');
		return b.append("-----END ZENRERO LICENSE KEY-----\n").toString();
	}
}
