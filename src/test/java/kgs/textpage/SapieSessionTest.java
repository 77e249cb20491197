/*
 * Runs the Sapie mode against a local SapieSite server: login, braille search, the download of a
 * result, help on the login form, the version and exit buttons, and Sapie access from browser
 * mode. Each test gets a new site whose URL mapping reaches the app through the textpage.urlMap
 * system property, which is cleared after the test. driver gives each test its own cookie file and
 * download folder under target/home, named by a tag. searchBraille chains the dialog steps from
 * the main dialog through login to the search results.
 */
package kgs.textpage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sapiesite.SapieSite;

/** S2, S3, S6, S7, S8 and B37: the Sapie session against the site stand-in. */
class SapieSessionTest {
	/**
	 * Created in startSite and stopped in stopSite, so every test has its own server.
	 */
	SapieSite site;

	@BeforeEach
	void startSite() throws Exception {
		site = new SapieSite(0);
		// Set before the test body builds its AppDriver, and cleared afterwards so later tests see
		// no mapping.
		System.setProperty("textpage.urlMap", site.mapping());
	}

	@AfterEach
	void stopSite() {
		site.stop();
		System.clearProperty("textpage.urlMap");
	}

	static AppDriver driver(String name) {
		AppDriver d = new AppDriver();
		d.delay = 600;
		// Per-test cookie file and download folder, so one test's cookies or downloaded data
		// cannot change another's result.
		d.app.settingsUI.cookieInfoFilePath = new File("target/home/cookies-" + name + ".txt").getAbsolutePath();
		d.app.settingsUI.sapieDownloadPath = new File("target/home/sapie-" + name).getAbsolutePath();
		return d;
	}

	/** Presses the button of a page dialog that stands for this link or form text. */
	static void press(AppDriver d, String text) {
		// A button matches if its data equals the text, or if its label equals it once mnemonic
		// ampersands are removed. Selection is fired on the first match only, and if nothing
		// matches the test fails with the dialog's title.
		List<Button> buttons = new ArrayList<Button>();
		AppDriver.collect(d.top(), Button.class, buttons);
		for (Button b : buttons)
			if (text.equals(b.getData()) || b.getText().replace("&", "").equals(text)) {
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new AssertionError("no button " + text + " in " + d.top().getText());
	}

	/** Fills in the newest form dialog's edit boxes and submits it with Enter. */
	static void fill(AppDriver d, String... values) {
		// Fields are filled by index, so values must follow the form's field order; a
		// DefaultSelection on the first box acts as Enter.
		for (int i = 0; i < values.length; i++)
			AppDriver.find(d.top(), Text.class, i).setText(values[i]);
		AppDriver.find(d.top(), Text.class, 0).notifyListeners(SWT.DefaultSelection, new Event());
	}

	/** Steps from the Sapie main dialog through login to the braille search results for keyword. */
	static void searchBraille(AppDriver d, String keyword, List<String> titles) {
		// The login dialog's title is recorded before logging in as user1, and the results
		// dialog's title is recorded after the keyword is sent; callers compare these two.
		d.step(() -> AppDriver.click(d.top(), "サピエ図書館を検索(&S)"));
		d.step(() -> {
			titles.add(d.top().getText());
			fill(d, "user1", "secret");
		});
		d.step(() -> press(d, "点字データ検索(1)"));
		d.step(() -> press(d, "点字データ検索フォーム入力"));
		d.step(() -> fill(d, keyword));
		d.step(() -> titles.add(d.top().getText()));
	}

	/**
	 * Column 0 of each row, in table order.
	 */
	static List<String> rows(Table table) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < table.getItemCount(); i++)
			rows.add(table.getItem(i).getText(0));
		return rows;
	}

	/**
	 * The results table must list five titles in exactly the server's order; closing the results
	 * dialog raises a prompt, answered 0.
	 */
	@Test
	void loginAndATitleSearchReachTheResults() {
		AppDriver d = driver("s2");
		List<String> titles = new ArrayList<String>();
		List<String> rows = new ArrayList<String>();
		searchBraille(d, "猫", titles);
		d.step(() -> {
			rows.addAll(rows(AppDriver.find(d.top(), Table.class, 0)));
			d.top().close();
		});
		d.answer(0);
		d.runSapie();
		assertEquals(Arrays.asList("ゲスト:Web会員ログイン:会員情報管理", "サピエ図書館　検索結果一覧"), titles);
		assertEquals(Arrays.asList("吾輩は猫である", "（ダウンロード不可）猫の事務所", "猫と暮らす", "猫の手帳", "猫の町"), rows);
	}

	@Test
	void enterOnAResultDownloadsSortsAndListsTheData() {
		AppDriver d = driver("s3");
		List<String> titles = new ArrayList<String>();
		String[] items = new String[1];
		searchBraille(d, "吾輩", titles);
		d.step(() -> AppDriver.key(AppDriver.find(d.top(), Table.class, 0), SWT.CR, '\r', 0));
		// Enter on the first result starts a download; the wait ends once newBrlDataCount has
		// risen and the results dialog is on top again.
		d.until(() -> d.app.sapieUtil.newBrlDataCount > 0 && d.top().getText().equals("サピエ図書館　検索結果一覧"));
		d.step(() -> d.top().close());
		d.answer(0);
		d.until(() -> d.top().getText().equals("点字データ一覧"));
		d.step(() -> {
			items[0] = String.join("|", AppDriver.find(d.top(), org.eclipse.swt.widgets.List.class, 0).getItems());
			d.top().close();
		});
		d.runSapie();
		assertTrue(items[0].startsWith("吾輩は猫である "), items[0]);
		// The download subfolder of GetSapieDownloadPath(false, 0) must be gone once the data has
		// been listed.
		assertFalse(new File(d.app.settingsUI.GetSapieDownloadPath(false, 0), "download").exists());
	}

	@Test
	void aBookThatCannotBeMovedIntoTheDataFolderIsNotCounted() throws Exception {
		AppDriver d = driver("s3-blocked");
		// A file where the braille data folder should be: the book can't be moved there.
		File brl = new File(d.app.settingsUI.GetSapieDownloadPath(true, 2));
		brl.delete();
		Files.write(brl.toPath(), new byte[0]);
		List<String> titles = new ArrayList<String>();
		boolean[] unzipping = new boolean[1];
		// It starts at -1, so a count that was never read fails the assertion.
		int[] count = { -1 };
		searchBraille(d, "吾輩", titles);
		d.step(() -> AppDriver.key(AppDriver.find(d.top(), Table.class, 0), SWT.CR, '\r', 0));
		// The |= keeps the flag once the unzip dialog's title has been seen, because that dialog
		// has closed by the time the results dialog returns; the wait ends only when both have
		// happened.
		d.until(() -> (unzipping[0] |= d.top().getText().equals("データの解凍中"))
				&& d.top().getText().equals("サピエ図書館　検索結果一覧"));
		d.step(() -> {
			count[0] = d.app.sapieUtil.newBrlDataCount;
			d.top().close();
		});
		d.answer(0);
		d.runSapie();
		assertEquals(0, count[0]);
	}

	/**
	 * The login form is kept and activated before the Help event, so the help belongs to it. The
	 * help's title must start with the form's title and its tree's first item must be the help
	 * text the session set; help closes first, then the form, then the prompt is answered 0.
	 */
	@Test
	void f1InTheLoginFormShowsTheHelpTheSessionSet() {
		AppDriver d = driver("s7");
		String[] help = new String[2];
		Shell[] form = new Shell[1];
		d.step(() -> AppDriver.click(d.top(), "サピエ図書館を検索(&S)"));
		d.step(() -> {
			form[0] = d.top();
			form[0].forceActive();
		});
		d.step(() -> form[0].notifyListeners(SWT.Help, new Event()));
		d.step(() -> {
			help[0] = d.top().getText();
			help[1] = AppDriver.find(d.top(), Tree.class, 0).getItem(0).getText();
			d.top().close();
		});
		d.step(() -> form[0].close());
		d.answer(0);
		d.runSapie();
		assertTrue(help[0].startsWith("ゲスト:Web会員ログイン:会員情報管理"), help[0]);
		assertEquals("サピエにログインします。", help[1]);
	}

	/**
	 * Only a non-empty version tree is checked.
	 */
	@Test
	void theVersionButtonShowsTheVersionTree() {
		AppDriver d = driver("s6");
		int[] items = new int[1];
		d.step(() -> AppDriver.click(d.top(), "バージョン情報(&A)"));
		d.step(() -> {
			items[0] = AppDriver.find(d.top(), Tree.class, 0).getItemCount();
			d.top().close();
		});
		d.runSapie();
		assertTrue(items[0] > 0);
	}

	/**
	 * The exit button must end the program by itself, not through the driver's script close, and
	 * must write the cookie file deleted just before.
	 */
	@Test
	void theExitButtonEndsTheProgramAndSavesTheCookies() {
		AppDriver d = driver("s8");
		File cookies = new File(d.app.settingsUI.cookieInfoFilePath);
		cookies.delete();
		d.step(() -> AppDriver.click(d.top(), "プログラムの終了(&X)"));
		d.runSapie();
		assertFalse(d.closedByScript);
		assertTrue(cookies.exists());
	}

	/**
	 * From browser mode the Sapie access menu logs in through the form. Closing the dialog and
	 * answering 0 must leave the browser on the last Sapie page, whose title and search link are
	 * checked.
	 */
	@Test
	void sapieAccessInBrowserModeEndsOnTheLastPage() throws Exception {
		AppDriver d = driver("b37");
		d.delay = 600;
		d.step(() -> PagesAndSettingsTest.menuText(d, "program_sapieAccess_menu"));
		d.step(() -> fill(d, "user1", "secret"));
		d.step(() -> d.top().close());
		d.answer(0);
		String[] shown = new String[2];
		d.step(() -> {
			shown[0] = d.app.pageTitle;
			shown[1] = d.app.text.getText();
		});
		d.runBrowser(AppDriver.page("plain.html", "<p>plain</p>"));
		assertEquals("サピエ図書館　", shown[0]);
		assertTrue(shown[1].contains("点字データ検索(1)"), shown[1]);
	}
}
