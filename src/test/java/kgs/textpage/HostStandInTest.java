/*
 * Tests of the braille conversion settings, the open-download-folder command, and Sapie mode's
 * DAISY and braille data lists. The programs the application starts write lines such as
 * "explorer.exe: show folder" to target/stub.log. waitForLog polls that file because those
 * programs run apart from the event loop. book builds a data folder under target/home and points
 * the Sapie download path at it before runSapie. The braille preference is read back from the user
 * preferences after exit.
 */
package kgs.textpage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.List;
import org.junit.jupiter.api.Test;

import kgs.misctextpage.CallVBC;

/** B33 braille conversion, B35 the download folder, S4 and S5 the Sapie data lists. */
class HostStandInTest {
	static final File LOG = new File("target/stub.log");

	/** The stand-ins' report lines, once one that contains part has come (they run on their own). */
	static String waitForLog(String part) throws Exception {
		// Up to 50 tries 100 ms apart, about five seconds. After that it gives the log as it
		// stands, or an empty string, so the assert message shows what did arrive.
		for (int i = 0; i < 50; i++) {
			if (LOG.exists()) {
				String log = new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8);
				if (log.contains(part))
					return log;
			}
			Thread.sleep(100);
		}
		return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8) : "";
	}

	@Test
	void brailleConversionSettingsReachTheLibraryAndAreSavedAtExit() throws Exception {
		Preferences prefs = Preferences.userNodeForPackage(CallVBC.class);
		// Starting from false means only the dialog's change can make the final value true.
		prefs.putBoolean("useKantenji", false);
		prefs.flush();
		AppDriver d = new AppDriver();
		d.step(() -> PagesAndSettingsTest.menuText(d, "settings_brlConv_menu"));
		d.step(() -> {
			// Button index 1 is selected and OK is pressed, and the preference must then read true
			// after exit.
			AppDriver.find(d.top(), Button.class, 1).setSelection(true);
			AppDriver.click(d.top(), java.util.ResourceBundle.getBundle("kgs.misctextpage.Resources").getString("ok_button"));
		});
		d.runBrowser(AppDriver.page("plain.html", "<p>plain</p>"));
		// sync picks up the value stored while the program ran before it is read.
		prefs.sync();
		assertTrue(prefs.getBoolean("useKantenji", false));
	}

	@Test
	void openDownloadFolderShowsTheFolder() throws Exception {
		AppDriver d = new AppDriver();
		// The folder the command is expected to show, read before the program runs.
		String folder = d.app.settingsUI.GetDownloadPath(false);
		d.step(() -> PagesAndSettingsTest.menuText(d, "file_openDownloadFolder_menu"));
		d.runBrowser(AppDriver.page("plain.html", "<p>plain</p>"));
		assertTrue(waitForLog("explorer.exe: show folder " + folder).contains("explorer.exe: show folder " + folder));
	}

	/** A data folder of the kind given (1 DAISY, 2 braille) for Sapie mode, with one book in it. */
	static File book(AppDriver d, String root, int kind, String name) throws Exception {
		File base = new File("target/home/" + root).getAbsoluteFile();
		d.app.settingsUI.sapieDownloadPath = base.getPath();
		// kind 1 gets an ncc.html and kind 2 a book.bes, each in a folder named after the book
		// under the kind's data path.
		File dir = new File(d.app.settingsUI.GetSapieDownloadPath(true, kind), name);
		dir.mkdirs();
		Files.write(new File(dir, kind == 1 ? "ncc.html" : "book.bes").toPath(), new byte[] { 1, 2, 3 });
		return dir;
	}

	@Test
	void theDaisyDataListShowsTheBooksCopiesAndDeletesOne() throws Exception {
		AppDriver d = new AppDriver();
		File dir = book(d, "sapie-s4", 1, "Daisy Book");
		// A drive whose application folder has a folder where the book's file should go.
		File drive = new File("target/home/drive-s4").getAbsoluteFile();
		new File(drive, "BMS_DaisyData/Daisy Book/ncc.html").mkdirs();
		String[] items = new String[1];
		d.step(() -> AppDriver.click(d.top(), "デイジーデータ一覧(&D)"));
		d.step(() -> {
			items[0] = String.join("|", AppDriver.find(d.top(), List.class, 0).getItems());
			AppDriver.click(d.top(), "選択したドライブのアプリフォルダにコピーする(&A)");
		});
		d.step(() -> {
			Combo drives = AppDriver.find(d.top(), Combo.class, 0);
			drives.add("test drive");
			// The item's data is the drive folder with a trailing separator, and selecting the
			// last item chooses this test drive.
			drives.setData("test drive", drive.getPath() + File.separator);
			drives.select(drives.getItemCount() - 1);
			AppDriver.click(d.top(), "コピー(&C)");
		});
		// Closing the progress dialog from its title bar cancels the copy, which then ends.
		d.step(() -> d.top().close());
		// Holds the next step until the copy thread has ended, for at most the watchdog's 90
		// seconds.
		d.until(() -> d.app.sapieModeUI.copyTools.theThread == null);
		d.step(() -> AppDriver.click(d.top(), "データを削除する(&D)"));
		// One Tab moves from the first button to the second in the delete confirmation.
		d.answer(1);
		d.runSapie();
		// The list must show this one book and no other.
		assertEquals("Daisy Book", items[0]);
		assertFalse(dir.exists());
	}

	@Test
	void theBrailleDataListSendsABookWithBmTerm() throws Exception {
		File beside = new File("target/bmterm-test").getAbsoluteFile();
		beside.mkdirs();
		File jar = new File(beside, "textpage.jar");
		Files.write(jar.toPath(), new byte[0]);
		File bmterm = new File(beside, "bmterm.exe");
		Files.copy(new File("stubs/bin/bmterm.exe").toPath(), bmterm.toPath(), StandardCopyOption.REPLACE_EXISTING);
		bmterm.setExecutable(true);
		AppDriver d = new AppDriver();
		File dir = book(d, "sapie-s5", 2, "Braille Book");
		String classPath = System.getProperty("java.class.path");
		d.step(() -> AppDriver.click(d.top(), "点字データ一覧(&B)"));
		d.step(() -> {
			// While the button is pressed, java.class.path names textpage.jar in the folder
			// holding bmterm.exe. The previous value is restored in finally even if the click
			// throws.
			System.setProperty("java.class.path", jar.getPath());
			try {
				AppDriver.click(d.top(), "BMTermで送信する(&B)");
			} finally {
				System.setProperty("java.class.path", classPath);
			}
		});
		d.runSapie();
		// The log line must name the book's folder after the two switches.
		String expected = "bmterm.exe: send /VBC /NaiivData " + dir.getPath();
		assertTrue(waitForLog(expected).contains(expected), waitForLog(expected));
	}
}
