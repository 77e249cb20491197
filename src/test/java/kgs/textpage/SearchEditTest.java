/*
 * Checks find and find-next, search in the image-map list, replace, go to line, select all with
 * copy, cut and paste, copy URL, editor mode, opening and saving a Shift_JIS text file, and the
 * HTML source view. Every test runs the browser on PAGE, written to a local file, and asserts the
 * values that its step lambdas put into one-element arrays. searchCmd and functionSet are set on
 * the app before each run to the values the test expects. clipboard reads the system clipboard as
 * text, and answerSearch fills in the newest search or replace dialog.
 */
package kgs.textpage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

/** B17-B25: find, search in a list, replace, go to line, clipboard, editor mode, files, source. */
class SearchEditTest {
	/**
	 * The rendered text starts with the lines "one apple", "two apple" and "three pear", which the
	 * find, replace and go-to-line expectations count on; the map gives the image-map list two
	 * entries, both starting with Go.
	 */
	static final String PAGE = "<title>Words</title><p>one apple</p><p>two apple</p><p>three pear</p>"
			+ "<img src=x.png usemap='#m' alt='Map'><map name=m><area href='a.html' alt='Go alpha'>"
			+ "<area href='b.html' alt='Go beta'></map>";

	/**
	 * The Clipboard is disposed in finally even if getContents throws; with no text on the
	 * clipboard, getContents gives null.
	 */
	static String clipboard(AppDriver d) {
		Clipboard cb = new Clipboard(d.display);
		try {
			return (String) cb.getContents(TextTransfer.getInstance());
		} finally {
			cb.dispose();
		}
	}

	/** Types a keyword (and a substitute) into the newest search or replace dialog and confirms it. */
	static void answerSearch(AppDriver d, String keyword, String subst) {
		// Combo 0 takes the keyword and combo 1 the substitute, which is filled only when subst is
		// not null; Enter on the keyword combo confirms the dialog.
		Combo combo = AppDriver.find(d.top(), Combo.class, 0);
		combo.setText(keyword);
		if (subst != null)
			AppDriver.find(d.top(), Combo.class, 1).setText(subst);
		AppDriver.key(combo, SWT.CR, '\r', 0);
	}

	/**
	 * With searchCmd 2, searching for apple selects the first match at offset 4, after "one ". F3
	 * moves to offset 15: "one apple" is 9 characters, CR LF makes 11, and "two " makes 15. A
	 * third F3 finds nothing, and its message is answered 0.
	 */
	@Test
	void findSelectsTheNextMatchAndSaysWhenThereIsNone() throws Exception {
		AppDriver d = new AppDriver();
		d.app.searchParams.searchCmd = 2;
		String[] found = new String[2];
		d.step(() -> d.menu(SWT.CTRL + 'f'));
		d.step(() -> answerSearch(d, "apple", null));
		d.step(() -> {
			found[0] = d.app.text.getSelectionText() + "@" + d.app.text.getSelection().x;
			d.menu(SWT.F3);
		});
		d.step(() -> found[1] = d.app.text.getSelectionText() + "@" + d.app.text.getSelection().x);
		d.step(() -> d.menu(SWT.F3));
		d.answer(0);
		d.runBrowser(AppDriver.page("words.html", PAGE));
		assertEquals("apple@4", found[0]);
		assertEquals("apple@15", found[1]);
	}

	/** Ctrl+F and F3 typed in the image-map list search once each: F3 goes to the next match. */
	@Test
	void searchInTheImageMapListSelectsTheMatch() throws Exception {
		// With function set 2, Ctrl+Shift+P opens the image-map list, and Ctrl+F is typed there as
		// a chord. The selected tree item must contain Go alpha.
		AppDriver d = new AppDriver();
		d.app.settingsUI.functionSet = 2;
		d.app.searchParams.searchCmd = 3;
		String[] selected = new String[1];
		d.step(() -> d.menu(SWT.CTRL + SWT.SHIFT + 'p'));
		d.step(() -> d.chord(SWT.CTRL, 0, 'f'));
		d.step(() -> answerSearch(d, "Go", null));
		d.step(() -> {
			d.top().forceActive();
			// The list window is activated first so that the posted F3 lands there.
			d.post(SWT.F3, '\0');
		});
		d.step(() -> {
			selected[0] = AppDriver.find(d.top(), Tree.class, 0).getSelection()[0].getText();
			d.top().close();
		});
		d.runBrowser(AppDriver.page("words.html", PAGE));
		assertTrue(selected[0].contains("Go alpha"), selected[0]);
	}

	/**
	 * Editor mode is entered and confirmed first. Replacing apple with banana, confirmed with 1,
	 * must change both lines and leave the substitute selected.
	 */
	@Test
	void replaceInTheEditorSelectsTheSubstitute() throws Exception {
		AppDriver d = new AppDriver();
		d.app.settingsUI.functionSet = 1;
		d.app.searchParams.searchCmd = 3;
		String[] result = new String[2];
		d.step(() -> d.menu(SWT.CTRL + 'e'));
		d.answer(1);
		d.step(() -> d.menu(SWT.CTRL + 'h'));
		d.step(() -> answerSearch(d, "apple", "banana"));
		d.answer(1);
		d.step(() -> {
			result[0] = d.app.text.getText();
			result[1] = d.app.text.getSelectionText();
		});
		d.runBrowser(AppDriver.page("words.html", PAGE));
		assertTrue(result[0].startsWith("one banana\r\ntwo banana\r\n"), result[0]);
		assertEquals("banana", result[1]);
	}

	/**
	 * The spinner takes a 1-based line number: 3 must put the caret at the offset where "three"
	 * begins.
	 */
	@Test
	void goToLinePutsTheCaretOnThatLine() throws Exception {
		AppDriver d = new AppDriver();
		int[] caret = new int[2];
		d.step(() -> d.menu(SWT.CTRL + 'g'));
		d.step(() -> {
			Spinner spin = AppDriver.find(d.top(), Spinner.class, 0);
			spin.setSelection(3);
			AppDriver.key(spin, SWT.CR, '\r', 0);
		});
		d.step(() -> {
			caret[0] = d.app.text.getSelection().x;
			caret[1] = d.app.text.getText().indexOf("three");
		});
		d.runBrowser(AppDriver.page("words.html", PAGE));
		assertEquals(caret[1], caret[0]);
	}

	/**
	 * Ctrl+A and Ctrl+C copy the whole text. In editor mode the first four characters, "one ", are
	 * cut and then pasted at the end, so the text becomes everything from offset 4 followed by
	 * "one ".
	 */
	@Test
	void selectAllCopyCutAndPaste() throws Exception {
		AppDriver d = new AppDriver();
		d.app.settingsUI.functionSet = 1;
		String[] seen = new String[4];
		d.step(() -> {
			d.menu(SWT.CTRL + 'a');
			d.menu(SWT.CTRL + 'c');
			seen[0] = d.app.text.getText();
			seen[1] = clipboard(d);
			d.app.text.setSelection(0, 0);
			d.menu(SWT.CTRL + 'e');
		});
		d.answer(1);
		d.step(() -> {
			d.app.text.setSelection(0, 4);
			d.menu(SWT.CTRL + 'x');
			seen[2] = d.app.text.getText();
			d.app.text.setSelection(d.app.text.getCharCount());
			d.menu(SWT.CTRL + 'v');
			seen[3] = d.app.text.getText();
		});
		d.runBrowser(AppDriver.page("words.html", PAGE));
		assertEquals(seen[0], seen[1]);
		assertEquals(seen[0].substring(4), seen[2]);
		assertEquals(seen[0].substring(4) + "one ", seen[3]);
	}

	/**
	 * Copy URL opens a format choice, and mouse events are posted at the page while it is open.
	 * Choosing format 1 must put an HTML anchor with the URL and the page title on the clipboard,
	 * and the page's MouseDown listener must never fire.
	 */
	@Test
	void copyUrlPutsThePagesLinkOnTheClipboard() throws Exception {
		String url = AppDriver.page("words.html", PAGE);
		AppDriver d = new AppDriver();
		String[] copied = new String[1];
		boolean[] clicked = new boolean[1];
		d.step(() -> d.menu(SWT.CTRL + 'u'));
		d.step(() -> {
			// The format choice is modal: a click on the page meanwhile does not reach it.
			d.app.text.addListener(SWT.MouseDown, e -> clicked[0] = true);
			// Display.post expects mouse positions in display coordinates, so the widget point
			// (10,10) is converted first.
			Point at = d.app.text.toDisplay(10, 10);
			for (int type : new int[] { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp }) {
				Event e = new Event();
				e.type = type;
				e.x = at.x;
				e.y = at.y;
				e.button = 1;
				d.display.post(e);
			}
		});
		d.step(() -> {
			Combo combo = AppDriver.find(d.top(), Combo.class, 0);
			combo.select(1);
			AppDriver.key(combo, SWT.CR, '\r', 0);
		});
		d.answer(0);
		d.step(() -> copied[0] = clipboard(d));
		d.runBrowser(url);
		assertEquals("<a href=\"" + url + "\">Words</a>", copied[0]);
		assertFalse(clicked[0]);
	}

	/**
	 * Ctrl+E twice switches editing on and then off again, each switch confirmed with 1. After
	 * going back the text must be read-only and must show the page again from its start.
	 */
	@Test
	void editorModeMakesThePageEditableAndGoesBack() throws Exception {
		AppDriver d = new AppDriver();
		d.app.settingsUI.functionSet = 1;
		boolean[] editable = new boolean[2];
		String[] shown = new String[1];
		d.step(() -> d.menu(SWT.CTRL + 'e'));
		d.answer(1);
		d.step(() -> {
			editable[0] = d.app.text.getEditable();
			d.menu(SWT.CTRL + 'e');
		});
		d.answer(1);
		d.step(() -> {
			editable[1] = d.app.text.getEditable();
			shown[0] = d.app.text.getText();
		});
		d.runBrowser(AppDriver.page("words.html", PAGE));
		assertTrue(editable[0]);
		assertFalse(editable[1]);
		assertTrue(shown[0].startsWith("one apple"), shown[0]);
	}

	/**
	 * The file is written in Shift_JIS with CR LF, opened through Ctrl+Shift+O with its path typed
	 * in, and saved with Ctrl+S after text is appended. Reading it back as Shift_JIS must give the
	 * original line followed by the appended text, so the encoding survives the save.
	 */
	@Test
	void aShiftJisTextFileOpensAndSaves() throws Exception {
		File file = new File("target/pages/note.txt").getAbsoluteFile();
		Files.write(file.toPath(), "日本語のメモ\r\n".getBytes(Charset.forName("Shift_JIS")));
		AppDriver d = new AppDriver();
		d.app.settingsUI.functionSet = 1;
		d.delay = 1000;
		String[] shown = new String[1];
		d.step(() -> d.menu(SWT.CTRL + SWT.SHIFT + 'o'));
		d.typePath(file.getPath());
		d.answer(0);
		d.step(() -> {
			shown[0] = d.app.text.getText();
			d.app.text.append("追記");
			d.menu(SWT.CTRL + 's');
		});
		d.runBrowser(AppDriver.page("words.html", PAGE));
		assertTrue(shown[0].startsWith("日本語のメモ"), shown[0]);
		assertEquals("日本語のメモ\r\n追記", new String(Files.readAllBytes(file.toPath()), Charset.forName("Shift_JIS")));
	}

	/**
	 * The first selection of showHtmlItem must show PAGE exactly, and the second goes back to the
	 * page. After editing in editor mode, a third selection asks first, and answering 0 must leave
	 * the edited text in place.
	 */
	@Test
	void showHtmlShowsThePageSourceAndAsksBeforeItReplacesEditedText() throws Exception {
		AppDriver d = new AppDriver();
		d.app.settingsUI.functionSet = 2;
		String[] shown = new String[2];
		d.step(() -> d.app.showHtmlItem.notifyListeners(SWT.Selection, new Event()));
		d.step(() -> {
			shown[0] = d.app.text.getText();
			d.app.showHtmlItem.notifyListeners(SWT.Selection, new Event());
			d.menu(SWT.CTRL + 'e');
		});
		d.answer(1);
		d.step(() -> {
			d.app.text.append("edited");
			d.app.showHtmlItem.notifyListeners(SWT.Selection, new Event());
		});
		d.answer(0);
		d.step(() -> shown[1] = d.app.text.getText());
		d.runBrowser(AppDriver.page("words.html", PAGE));
		assertEquals(PAGE, shown[0]);
		assertTrue(shown[1].endsWith("edited"), shown[1]);
	}
}
