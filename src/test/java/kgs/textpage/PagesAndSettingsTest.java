/*
 * Drives the running application through its menus and dialogs to check page history, favorites,
 * bookmarks, the start page, general and text decoration settings, help, the external div editor
 * and exit. Each test builds an AppDriver, passes lambdas to step and prompt choices to answer,
 * and then runs the browser on a local page. Values seen inside the lambdas go into one-element
 * arrays, because a lambda may only capture effectively final locals, and are asserted after
 * runBrowser returns. pageA writes two linked pages, favorites points the settings at a fresh file
 * under target/home, and item and menuText reach menu entries by their visible text.
 */
package kgs.textpage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

/** B26-B32, B34, B38, B39: history, favorites, bookmarks, settings, help, div editor, exit. */
class PagesAndSettingsTest {
	/**
	 * Page A has a title, two headings and one link to b.html; the history, bookmark and text
	 * decoration tests all check against this text.
	 */
	static final String A = "<title>Page A</title><h1>Alpha</h1><p><a href='b.html'>to b</a></p><h2>Beta</h2>";

	/**
	 * b.html is written first so the link in A already has a target; the returned URL is a.html's,
	 * and callers reach b.html by replacing the file name in it.
	 */
	static String pageA() throws Exception {
		AppDriver.page("b.html", "<title>Page B</title><p>Bee</p>");
		return AppDriver.page("a.html", A);
	}

	/** A fresh favorites file path (the file itself does not exist yet). */
	static File favorites(AppDriver d, String name) {
		// Deleting the file makes every test that uses this start with no favorites, and mkdirs
		// lets the later write succeed on a clean build.
		File file = new File("target/home/" + name).getAbsoluteFile();
		file.getParentFile().mkdirs();
		file.delete();
		// From here the app's favorites setting names this test's own file.
		d.app.settingsUI.favoriteInfoFilePath = file.getPath();
		return file;
	}

	/**
	 * Searches depth-first through a menu and its cascades by exact item text and returns the
	 * first match, or null. An item whose own text matches is returned even if it has a submenu,
	 * and a hit inside a submenu is searched for twice, once to test it and once to return it.
	 */
	static MenuItem item(Menu menu, String text) {
		for (MenuItem item : menu.getItems()) {
			if (item.getText().equals(text))
				return item;
			if (item.getMenu() != null && item(item.getMenu(), text) != null)
				return item(item.getMenu(), text);
		}
		return null;
	}

	/**
	 * The resource key is turned into its label and a Selection is fired on the item with that
	 * text; if no item has that label, item returns null and this throws a NullPointerException.
	 */
	static void menuText(AppDriver d, String key) {
		item(d.app.mainFrame.getMenuBar(), d.app.rc.getString(key)).notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Follows A's link to B, then goes back, forward and back again, opens the history with Ctrl+R
	 * and picks the Page B row. The expected titles are B after the link, A after back, B after
	 * forward and B from the history pick.
	 */
	@Test
	void backForwardAndHistoryKeepOneEntryAPage() throws Exception {
		AppDriver d = new AppDriver();
		String[] titles = new String[4];
		int[] entries = new int[1];
		// Presses Enter at the start offset of the first entry in the link list, which is the link
		// to b.html.
		d.step(() -> d.press(d.app.nv.linkList.get(0).from, SWT.CR, '\r', 0));
		d.step(() -> {
			titles[0] = d.app.pageTitle;
			d.menu(SWT.ALT + SWT.ARROW_LEFT);
			titles[1] = d.app.pageTitle;
			d.menu(SWT.ALT + SWT.ARROW_RIGHT);
			titles[2] = d.app.pageTitle;
			d.menu(SWT.ALT + SWT.ARROW_LEFT);
			// This is read after back, forward, back; with only A and B visited, the list must
			// hold 2, so moving through the history adds no entries.
			entries[0] = d.app.pagePosList.size();
			d.menu(SWT.CTRL + 'r');
		});
		d.step(() -> d.pickRow("Page B", SWT.CR, '\r'));
		d.step(() -> titles[3] = d.app.pageTitle);
		d.runBrowser(pageA());
		assertEquals("Page B|Page A|Page B|Page B", String.join("|", titles));
		assertEquals(2, entries[0]);
	}

	@Test
	void theFavoritePageListOpensTheChosenPage() throws Exception {
		String a = pageA();
		AppDriver d = new AppDriver();
		File file = favorites(d, "favorites-b27.xml");
		// The file is written by hand with one node titled Bees whose url is b.html's. Ctrl+J
		// opens the list and picking Bees must load Page B.
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><favorite_pages><node title=\"Bees\" url=\""
				+ a.replace("a.html", "b.html") + "\"/></favorite_pages>").getBytes(StandardCharsets.UTF_8));
		String[] title = new String[1];
		d.step(() -> d.menu(SWT.CTRL + 'J'));
		d.step(() -> d.pick("Bees", SWT.CR, '\r'));
		d.step(() -> title[0] = d.app.pageTitle);
		d.runBrowser(a);
		assertEquals("Page B", title[0]);
	}

	/**
	 * Starts with no favorites file, so the prompt after Ctrl+J is answered with 1. The file
	 * written when the window closes with Escape must hold the new node's attributes in
	 * title-then-url order.
	 */
	@Test
	void aNewFavoritesFileKeepsThePagesAddedInTheWindow() throws Exception {
		AppDriver d = new AppDriver();
		File file = favorites(d, "favorites-b27-new.xml");
		d.step(() -> d.menu(SWT.CTRL + 'J'));
		d.answer(1);
		// Insert in the tree opens the entry form; its first two Text fields take the title and
		// the URL, and Enter in the title field adds the entry.
		d.step(() -> AppDriver.key(AppDriver.find(d.top(), Tree.class, 0), SWT.INSERT, '\0', 0));
		d.step(() -> {
			AppDriver.find(d.top(), Text.class, 0).setText("Added");
			AppDriver.find(d.top(), Text.class, 1).setText("http://example.com/");
			AppDriver.key(AppDriver.find(d.top(), Text.class, 0), SWT.CR, '\r', 0);
		});
		d.step(() -> AppDriver.key(AppDriver.find(d.top(), Tree.class, 0), SWT.ESC, (char) 27, 0));
		d.runBrowser(pageA());
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml.contains("title=\"Added\" url=\"http://example.com/\""), xml);
	}

	/**
	 * The empty title is submitted first and the prompt that follows is answered 0; then a real
	 * title is entered and its prompt answered 1. The saved file must hold that title and the
	 * page's exact URL.
	 */
	@Test
	void addingThePageAsksForATitleAndSavesTheFavoritesFile() throws Exception {
		String a = pageA();
		AppDriver d = new AppDriver();
		File file = favorites(d, "favorites-b28.xml");
		d.step(() -> d.menu(SWT.CTRL + SWT.SHIFT + 'j'));
		d.step(() -> {
			Text title = AppDriver.find(d.top(), Text.class, 0);
			title.setText("");
			AppDriver.key(title, SWT.CR, '\r', 0);
		});
		d.answer(0);
		d.step(() -> {
			Text title = AppDriver.find(d.top(), Text.class, 0);
			title.setText("My page");
			AppDriver.key(title, SWT.CR, '\r', 0);
		});
		d.answer(1);
		d.runBrowser(a);
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml.contains("title=\"My page\""), xml);
		assertTrue(xml.contains("url=\"" + a + "\""), xml);
	}

	/**
	 * The caret is put on the link text "to b", a bookmark named mymark is saved with the dialog's
	 * first check box ticked, and the name is then typed into the Open URL combo. Opening it must
	 * go to A at the mark and click the link there, so the title ends up as Page B.
	 */
	@Test
	void aBookmarkNameInOpenUrlOpensThePageAtTheMarkAndClicksIt() throws Exception {
		String a = pageA();
		AppDriver d = new AppDriver();
		favorites(d, "favorites-b29.xml");
		String[] title = new String[1];
		d.step(() -> {
			d.app.text.setSelection(d.app.text.getText().indexOf("to b"));
			d.menu(SWT.CTRL + SWT.SHIFT + 'b');
		});
		d.step(() -> {
			Text mark = AppDriver.find(d.top(), Text.class, 0);
			mark.setText("mymark");
			AppDriver.find(d.top(), Button.class, 0).setSelection(true);
			AppDriver.key(mark, SWT.CR, '\r', 0);
		});
		d.answer(1);
		d.step(() -> d.menu(SWT.CTRL + 'o'));
		d.step(() -> {
			Combo url = AppDriver.find(d.top(), Combo.class, 0);
			url.setText("mymark");
			AppDriver.key(url, SWT.CR, '\r', 0);
		});
		d.step(() -> title[0] = d.app.pageTitle);
		d.runBrowser(a);
		assertEquals("Page B", title[0]);
	}

	/**
	 * B is opened through OpenUrlKeyword and made the start page with Ctrl+Shift+H. Its URL is
	 * read back from the user Preferences node for SettingsUI's package; the empty default makes a
	 * missing key fail the compare.
	 */
	@Test
	void setToStartPageKeepsThePageInThePreferences() throws Exception {
		String a = pageA();
		String b = a.replace("a.html", "b.html");
		AppDriver d = new AppDriver();
		d.step(() -> {
			d.app.OpenUrlKeyword(b);
			d.menu(SWT.CTRL + SWT.SHIFT + 'H');
		});
		d.answer(1);
		d.runBrowser(a);
		assertEquals(b, Preferences.userNodeForPackage(SettingsUI.class).get("startpage_url", ""));
	}

	/**
	 * Both settings are reset to index 0 first. Then the dialog's first combo is set to index 2
	 * and its third combo to index 1. The page comes from the server's /echo, which prints the
	 * User-Agent header, so the text must show userAgentValues[1], and frameListItem must now
	 * exist.
	 */
	@Test
	void generalSettingsChangeTheUserAgentAndTheFunctionSet() throws Exception {
		// try-with-resources stops the server even when an assertion fails.
		try (TestServer server = new TestServer()) {
			AppDriver d = new AppDriver();
			d.app.settingsUI.functionSet = 0;
			d.app.settingsUI.userAgentIndex = 0;
			String[] shown = new String[1];
			boolean[] frameList = new boolean[1];
			d.step(() -> menuText(d, "settings_general_menu"));
			d.step(() -> {
				AppDriver.find(d.top(), Combo.class, 0).select(2);
				AppDriver.find(d.top(), Combo.class, 2).select(1);
				AppDriver.click(d.top(), d.app.rc.getString("ok_button"));
			});
			d.step(() -> {
				shown[0] = d.app.text.getText();
				frameList[0] = d.app.frameListItem != null;
			});
			d.runBrowser(server.url("/echo"));
			assertTrue(shown[0].contains("agent: " + d.app.settingsUI.userAgentValues[1]), shown[0]);
			assertTrue(frameList[0]);
		}
	}

	/**
	 * Picks the second entry of the first combo and confirms, then reads the re-rendered text
	 * before reopening the dialog and restoring the standard settings. The captured text must show
	 * the h2 heading Beta inside full-width parentheses.
	 */
	@Test
	void textDecorationSettingsRenderThePageAgain() throws Exception {
		AppDriver d = new AppDriver();
		String[] shown = new String[1];
		d.step(() -> menuText(d, "settings_textDecoration_menu"));
		d.step(() -> {
			AppDriver.find(d.top(), Combo.class, 0).select(1);
			AppDriver.click(d.top(), d.app.rc.getString("ok_button"));
		});
		d.step(() -> {
			shown[0] = d.app.text.getText();
			menuText(d, "settings_textDecoration_menu");
		});
		d.step(() -> {
			AppDriver.click(d.top(), d.app.rc.getString("standardSettings_button"));
			AppDriver.click(d.top(), d.app.rc.getString("ok_button"));
		});
		d.runBrowser(pageA());
		assertTrue(shown[0].contains("（Beta）"), shown[0]);
	}

	/**
	 * Function set 1 is chosen before the run. The main window is activated before the Help event
	 * is sent, and the shell that opens must have a title starting with the browse-mode help title
	 * from the resources.
	 */
	@Test
	void f1InTheMainWindowShowsItsHelp() throws Exception {
		AppDriver d = new AppDriver();
		d.app.settingsUI.functionSet = 1;
		String[] title = new String[1];
		d.step(() -> d.app.mainFrame.forceActive());
		d.step(() -> d.app.mainFrame.notifyListeners(SWT.Help, new Event()));
		d.step(() -> {
			title[0] = d.top().getText();
			d.top().close();
		});
		d.runBrowser(pageA());
		assertTrue(title[0].startsWith(d.app.rc.getString("helpText_browseMode_title")), title[0]);
	}

	/**
	 * The script writes its arguments to args. Ctrl+Space inside the div that holds Notes must
	 * start it with the names listed in that div's TextPage:Edit comment, so the file reads "first
	 * second" plus echo's newline.
	 */
	@Test
	void ctrlSpaceInAnEditDivStartsTheEditorWithTheMessagesArguments() throws Exception {
		File args = new File("target/editor-args.txt").getAbsoluteFile();
		// A file left from an earlier run must not be able to satisfy the assertion.
		args.delete();
		File editor = new File("target/editor.sh").getAbsoluteFile();
		Files.write(editor.toPath(), ("#!/bin/sh\necho \"$@\" > " + args.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
		editor.setExecutable(true);
		AppDriver d = new AppDriver();
		d.app.settingsUI.extEditorPath = editor.getPath();
		d.step(() -> d.press(d.app.text.getText().indexOf("Notes"), ' ', ' ', SWT.CTRL));
		d.step(() -> {
		});
		// Two divs keep the edit comment's div apart from the next one, so only the first div's
		// arguments should reach the editor.
		d.runBrowser(AppDriver.page("edit.html", "<p>Top</p><div><p>Notes here</p><!--TextPage:Edit:first,second--></div><div><p>Next</p></div>"));
		assertEquals("first second\n", new String(Files.readAllBytes(args.toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * The cookie file is deleted first. After editor mode is entered and text appended, Alt+F4
	 * must ask about the unsaved text, which is answered 1. closedByScript must stay false and the
	 * cookie file must exist again.
	 */
	@Test
	void exitAsksAboutUnsavedTextAndSavesTheCookies() throws Exception {
		File cookies = new File("target/home/cookies-b39.txt").getAbsoluteFile();
		cookies.delete();
		AppDriver d = new AppDriver();
		d.app.settingsUI.cookieInfoFilePath = cookies.getPath();
		d.app.settingsUI.functionSet = 1;
		d.step(() -> d.menu(SWT.CTRL + 'e'));
		d.answer(1);
		d.step(() -> {
			d.app.text.append("changed");
			d.menu(SWT.ALT + SWT.F4);
		});
		boolean[] asked = new boolean[1];
		// Still being open right after Alt+F4 shows that a question stopped the exit.
		d.step(() -> asked[0] = !d.app.mainFrame.isDisposed());
		d.answer(1);
		d.runBrowser(pageA());
		assertTrue(asked[0]);
		assertTrue(!d.closedByScript);
		assertTrue(cookies.exists());
	}
}
