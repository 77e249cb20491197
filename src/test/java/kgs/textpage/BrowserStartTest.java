/*
 * Tests of browser-mode start, Open URL and reload, each run through AppDriver.runBrowser with a
 * start page written under target/pages. They check the page text and title, and the Contents menu
 * captions, built by formatting resource strings with a count. They also check the cookie file
 * read at start, the Open URL history, and that a missing file or a closed port fails without
 * replacing the page. Further cases cover a favorites short name and pages in Shift_JIS and
 * EUC-JP.
 */
package kgs.textpage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** B1 start, B2 open a URL, B3 reload. */
class BrowserStartTest {
	/**
	 * One h1, one link and one form, so the section, link and form menu captions are each
	 * formatted with the count 1.
	 */
	static final String PAGE = "<html><head><title>Start</title></head><body><h1>Welcome</h1>"
			+ "<p>First <a href='other.html'>other page</a></p><ul><li>one</li></ul>"
			+ "<form><input name=q value=x><input type=submit value=Go></form></body></html>";

	@Test
	void startShowsTheStartPageAndReadsTheCookieFile() throws Exception {
		String url = AppDriver.page("start.html", PAGE);
		File cookies = new File("target/home/cookies-b1.txt");
		cookies.getParentFile().mkdirs();
		// One hour ahead in milliseconds, so the cookie has not expired when it is read.
		long expiry = System.currentTimeMillis() + 3600_000;
		// One tab-separated line, and the cookie table read back must begin with the same name and
		// value.
		Files.write(cookies.toPath(), Arrays.asList("sid\tabc\tlocalhost\t/\t" + expiry + "\tfalse"));
		AppDriver d = new AppDriver();
		// Set on the settings before runBrowser starts the program, so that this file is the one
		// read.
		d.app.settingsUI.cookieInfoFilePath = cookies.getPath();
		String[] shown = new String[1];
		ArrayList<String> table = new ArrayList<String>();
		String[] menus = new String[3];
		d.step(() -> {
			shown[0] = d.app.text.getText();
			menus[0] = d.app.sectionListItem.getText();
			menus[1] = d.app.linkListItem.getText();
			menus[2] = d.app.formListItem.getText();
			table.addAll(d.app.brw.getCookieTable());
		});
		d.runBrowser(url);
		assertTrue(shown[0].contains("Welcome"), shown[0]);
		assertTrue(shown[0].contains("other page"), shown[0]);
		assertEquals("Start", d.app.pageTitle);
		assertEquals(String.format(d.app.rc.getString("contents_sectionList_menu_param_int"), 1), menus[0]);
		assertEquals(String.format(d.app.rc.getString("contents_linkList_menu_param_int"), 1), menus[1]);
		assertEquals(String.format(d.app.rc.getString("contents_formList_menu_param_int"), 1), menus[2]);
		assertTrue(table.get(0).startsWith("sid\tabc\t"), table.toString());
		// After exit the cookie file must still begin with the cookie.
		assertTrue(Files.readAllLines(cookies.toPath()).get(0).startsWith("sid\tabc"));
	}

	@Test
	void startWithoutStartPageAsksForAUrlAndElseSaysNothingLoaded() {
		AppDriver d = new AppDriver();
		String[] shown = new String[1];
		// With an empty start URL, a dialog with a Combo asks for one. Escape on the Combo
		// declines, which leaves the not-loaded text.
		d.step(() -> AppDriver.key(AppDriver.find(d.top(), Combo.class, 0), SWT.ESC, (char) 27, 0));
		d.step(() -> {
			shown[0] = d.app.text.getText();
			// An access key and Ctrl+Space with no page: nothing to act on, and no failure.
			AppDriver.key(d.app.text, 'a', 'A', SWT.ALT | SWT.SHIFT);
			AppDriver.key(d.app.text, ' ', ' ', SWT.CTRL);
		});
		d.runBrowser("");
		// The expected text is each line of the pageNotLoaded resource ended by CRLF, including
		// the last.
		assertEquals(String.join("\r\n", d.app.rc.getStringArray("pageNotLoaded")) + "\r\n", shown[0]);
	}

	@Test
	void openUrlShowsThePageAndKeepsTheUrl() throws Exception {
		String start = AppDriver.page("start.html", PAGE);
		String other = AppDriver.page("other.html", "<title>Other</title><p>The other page</p>");
		AppDriver d = new AppDriver();
		String[] shown = new String[1];
		int[] counts = new int[4];
		d.step(() -> d.menu(SWT.CTRL + 'o'));
		d.step(() -> {
			Shell dialog = d.top();
			Combo combo = AppDriver.find(dialog, Combo.class, 0);
			// Enter in the Combo opens the typed URL, which must then be in openUrl.urlList.
			combo.setText(other);
			AppDriver.key(combo, SWT.CR, '\r', 0);
		});
		d.step(() -> shown[0] = d.app.text.getText());
		d.runBrowser(start);
		assertTrue(shown[0].contains("The other page"), shown[0]);
		assertEquals("Other", d.app.pageTitle);
		assertTrue(d.app.openUrl.urlList.contains(other), d.app.openUrl.urlList.toString());
	}

	@Test
	void reloadFetchesThePageAgain() throws Exception {
		String url = AppDriver.page("reload.html", "<p>before</p>");
		AppDriver d = new AppDriver();
		String[] shown = new String[1];
		d.step(() -> {
			try {
				// The file is rewritten after the first load, so "after" can only appear if F5
				// fetches the page again.
				AppDriver.page("reload.html", "<p>after</p>");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			AppDriver.key(d.app.text, SWT.F5, '\0', 0);
		});
		d.step(() -> shown[0] = d.app.text.getText());
		d.runBrowser(url);
		assertTrue(shown[0].contains("after"), shown[0]);
	}

	@Test
	void openUrlReportsAFailedAndAnUnreachablePage() throws Exception {
		String start = AppDriver.page("start.html", PAGE);
		AppDriver d = new AppDriver();
		boolean[] opened = { true, true };
		int[] port = new int[1];
		// Closing the socket opened on port 0 leaves a port with nothing listening, so the second
		// URL cannot connect.
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			port[0] = closed.getLocalPort();
		}
		// A missing file beside the start page, and the closed port.
		String[] urls = { start.replace("start.html", "missing.html"), "http://127.0.0.1:" + port[0] + "/" };
		boolean[] returned = new boolean[2];
		for (int i = 0; i < 2; i++) {
			int index = i;
			d.step(() -> {
				// OpenUrlKeyword reports a failure in a native message box. answer(0)'s steps,
				// scheduled before this one ran, press the first button inside the box's loop, and
				// returned then shows the call came back.
				opened[index] = d.app.OpenUrlKeyword(urls[index]);
				returned[index] = true;
			});
			d.answer(0);
		}
		d.runBrowser(start);
		assertTrue(returned[0] && returned[1]);
		assertEquals(false, opened[0]);
		assertEquals(false, opened[1]);
		// A failed open keeps the page shown before it.
		assertEquals("Start", d.app.pageTitle);
	}

	@Test
	void openUrlTakesAFavoritesShortNameAndReadsJapaneseCharsets() throws Exception {
		try (TestServer server = new TestServer()) {
			// The Shift_JIS page has no charset declaration, while the EUC-JP page declares its
			// charset in a meta tag. Both must come out as the original Japanese text.
			server.pages.put("/sjis.html", "<title>S</title><p>シフトJISの頁</p>".getBytes("Shift_JIS"));
			server.types.put("/sjis.html", "text/html");
			server.pages.put("/euc.html", "<meta charset=EUC-JP><title>E</title><p>日本語の頁</p>".getBytes("EUC-JP"));
			server.types.put("/euc.html", "text/html");
			AppDriver d = new AppDriver();
			File favorites = new File("target/home/favorites-b2.xml").getAbsoluteFile();
			// The favorites file links the short name jis to the Shift_JIS page, so
			// OpenUrlKeyword("jis") opens that page.
			Files.write(favorites.toPath(), ("<favorite_pages><node title=\"Jis\" url=\"" + server.url("/sjis.html")
					+ "\" short_name=\"jis\"/></favorite_pages>").getBytes("UTF-8"));
			d.app.settingsUI.favoriteInfoFilePath = favorites.getPath();
			String[] shown = new String[2];
			d.step(() -> {
				d.app.OpenUrlKeyword("jis");
				shown[0] = d.app.text.getText();
				d.app.OpenUrlKeyword(server.url("/euc.html"));
				shown[1] = d.app.text.getText();
			});
			d.runBrowser(AppDriver.page("start.html", PAGE));
			// The title is not part of the page text, so each page shows only its paragraph
			// followed by CRLF.
			assertEquals("シフトJISの頁\r\n", shown[0]);
			assertEquals("日本語の頁\r\n", shown[1]);
		}
	}
}
