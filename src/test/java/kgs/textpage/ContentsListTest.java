/*
 * Tests of the Contents menu lists, access keys and the position info dialog, all on one rich page
 * with headings, a div, a list, a table, an image map and an iframe. driver writes the pages the
 * links point at and sets the function set, which is 2 for the frame, div and image map tests and
 * 1 for the access key tests. caretAfter and titleAfter add the final steps and run the browser.
 * List dialogs are opened by menu accelerator, and their items are chosen with pick or pickRow on
 * the newest shell.
 */
package kgs.textpage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

/** B7-B16: the lists of the Contents menu, access keys and the current position info. */
class ContentsListTest {
	/**
	 * Link next has accesskey n and tabindex 2, and link other has tabindex 1, so the tab order
	 * list must put other first. The map's two areas and the named iframe feed the image map and
	 * frame lists.
	 */
	static final String RICH = "<title>Rich</title><h1>Alpha</h1>"
			+ "<p>Intro <a href='next.html' accesskey='n' tabindex='2'>next</a> <a href='other.html' tabindex='1'>other</a></p>"
			+ "<h2>Beta</h2><div id=d1><p>Div one text</p></div><ul><li>item one</li><li>item two</li></ul>"
			+ "<table><tr><th>H</th><th>I</th></tr><tr><td>c1</td><td>c2</td></tr></table>"
			+ "<img src=x.png usemap='#m' alt='Map'><map name=m><area href='next.html' alt='Go next'>"
			+ "<area href='other.html' alt='Go other'></map><iframe src='inner.html' name=fr></iframe>";

	/** Runs the rich page with the function set given; gives the caret after the steps. */
	static AppDriver driver(int functionSet) throws Exception {
		AppDriver.page("next.html", "<title>Next</title><p>Next page</p>");
		AppDriver.page("other.html", "<title>Other</title><p>Other page</p>");
		AppDriver.page("inner.html", "<p>Inner frame words</p>");
		AppDriver d = new AppDriver();
		// Set after the TextPage is built but before runBrowser initializes it.
		d.app.settingsUI.functionSet = functionSet;
		return d;
	}

	/** Opens a list, presses Space on the item that contains part; the caret's distance from where part begins. */
	int caretAfter(int functionSet, int accelerator, String part) throws Exception {
		AppDriver d = driver(functionSet);
		int[] caret = { -1, 0 };
		d.step(() -> d.menu(accelerator));
		d.step(() -> d.pick(part, ' ', ' '));
		d.step(() -> {
			caret[0] = d.app.text.getSelection().x;
			caret[1] = d.app.text.getText().indexOf(part);
		});
		d.runBrowser(AppDriver.page("rich.html", RICH));
		// The text must be on the page, because indexOf's -1 would make the distance meaningless.
		assertTrue(caret[1] >= 0);
		// 0 means the caret sits where part begins. For example, a caret at 120 with part found at
		// 120 gives 0.
		return caret[1] - caret[0];
	}

	@Test
	void sectionListMovesToTheHeading() throws Exception {
		assertEquals(0, caretAfter(0, SWT.CTRL + SWT.SHIFT + 's', "Beta"));
	}

	@Test
	void frameListMovesToTheFrame() throws Exception {
		// The frame's text follows a decoration line, iframeGroupDeco[1] plus CRLF, so the caret
		// lands exactly that many characters before the words.
		String start = new TextDecorationSettings().GetSettings().iframeGroupDeco[1] + "\r\n";
		assertEquals(start.length(), caretAfter(2, SWT.CTRL + SWT.SHIFT + 'r', "Inner frame words"));
	}

	@Test
	void divListMovesToTheDiv() throws Exception {
		assertEquals(0, caretAfter(2, SWT.CTRL + SWT.SHIFT + 'd', "Div one text"));
	}

	@Test
	void listTagListMovesToTheItem() throws Exception {
		assertEquals(0, caretAfter(0, SWT.CTRL + SWT.SHIFT + 'l', "item two"));
	}

	String titleAfter(AppDriver d) throws Exception {
		String[] title = new String[1];
		d.step(() -> title[0] = d.app.pageTitle);
		d.runBrowser(AppDriver.page("rich.html", RICH));
		return title[0];
	}

	@Test
	void linkListFollowsTheChosenLink() throws Exception {
		AppDriver d = driver(0);
		d.step(() -> d.menu(SWT.CTRL + SWT.SHIFT + 'k'));
		// Enter on the first row containing "other" follows that link, so the final title must be
		// Other.
		d.step(() -> d.pickRow("other", SWT.CR, '\r'));
		assertEquals("Other", titleAfter(d));
	}

	@Test
	void imageMapListFollowsTheArea() throws Exception {
		AppDriver d = driver(2);
		d.step(() -> d.menu(SWT.CTRL + SWT.SHIFT + 'p'));
		d.step(() -> d.pick("Go other", SWT.CR, '\r'));
		assertEquals("Other", titleAfter(d));
	}

	@Test
	void anAccessKeyActivatesItsElement() throws Exception {
		AppDriver d = driver(1);
		// Alt+Shift+N activates the element with accesskey n, which is the next link.
		d.step(() -> AppDriver.key(d.app.text, 'n', 'N', SWT.ALT | SWT.SHIFT));
		assertEquals("Next", titleAfter(d));
	}

	@Test
	void accessKeyAndTabOrderListsShowTheirElements() throws Exception {
		AppDriver d = driver(1);
		String[] rows = new String[2];
		d.step(() -> d.app.accessKeyListItem.notifyListeners(SWT.Selection, new Event()));
		d.step(() -> {
			// Column 1 of the first row must name the next link, the only one with an access key.
			rows[0] = AppDriver.find(d.top(), Table.class, 0).getItem(0).getText(1);
			d.top().close();
		});
		d.step(() -> d.app.tabOrderListItem.notifyListeners(SWT.Selection, new Event()));
		d.step(() -> {
			Table table = AppDriver.find(d.top(), Table.class, 0);
			// The first row's columns 0 and 1 and the second row's column 1 are joined with "|".
			// The pattern wants other before next, matching tabindex 1 then 2.
			rows[1] = table.getItem(0).getText(0) + "|" + table.getItem(0).getText(1) + "|" + table.getItem(1).getText(1);
			d.top().close();
		});
		d.runBrowser(AppDriver.page("rich.html", RICH));
		assertTrue(rows[0].contains("next"), rows[0]);
		assertTrue(rows[1].matches(".*other.*\\|.*next.*"), rows[1]);
	}

	@Test
	void positionInfoListsTheLinkAtTheCaret() throws Exception {
		AppDriver d = driver(0);
		StringBuilder rows = new StringBuilder();
		// Alt+Enter on the next link opens the position info table, whose cells must include the
		// page title and the link target.
		d.step(() -> d.press(d.app.text.getText().indexOf("next"), SWT.CR, '\r', SWT.ALT));
		d.step(() -> {
			Table table = AppDriver.find(d.top(), Table.class, 0);
			for (int i = 0; i < table.getItemCount(); i++)
				for (int c = 0; c < table.getColumnCount(); c++)
					rows.append(table.getItem(i).getText(c)).append('|');
			d.top().close();
		});
		d.runBrowser(AppDriver.page("rich.html", RICH));
		assertTrue(rows.toString().contains("Rich"), rows.toString());
		assertTrue(rows.toString().contains("next.html"), rows.toString());
	}

	/** Chooses the command of the newest list dialog's menu that has this accelerator. */
	static void viewMenu(AppDriver d, int accelerator) {
		// findItem gives null when no item has this accelerator, and the call on it then throws
		// inside the step, which is recorded as a failure.
		AppDriver.findItem(d.top().getMenuBar(), accelerator).notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void theFormListOpensFromAViewThatAPageMessageOpened() throws Exception {
		AppDriver d = driver(0);
		int[] rows = new int[1];
		d.step(() -> viewMenu(d, SWT.CTRL + SWT.SHIFT + 'f'));
		d.step(() -> {
			rows[0] = AppDriver.find(d.top(), Table.class, 0).getItemCount();
			d.top().close();
		});
		// The leading TextPage:View comment makes the page open in a view whose menu bar viewMenu
		// searches. Its form list must count both forms.
		d.runBrowser(AppDriver.page("forms.html", "<!--TextPage:View:ListItemView--><ul><li>x</li></ul>"
				+ "<form><input name=a></form><form><input name=b></form>"));
		assertEquals(2, rows[0]);
	}
}
