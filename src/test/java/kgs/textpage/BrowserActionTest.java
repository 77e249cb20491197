/*
 * Tests, driven through AppDriver in browser mode, that keys pressed at the caret act on the
 * page's links, iframe groups, form fields and forms, that a download and an upload go through the
 * native file dialogs, and that a meta refresh loads its target. Each test queues steps and then
 * calls runBrowser, which loads a page written under target/pages or served by TestServer and
 * plays the steps. Steps only record into one-element arrays, since lambdas cannot assign locals,
 * and the asserts run after the program has exited. The form tests then look in the page for what
 * the /echo address sent back, such as "GET q=typed&c=on".
 */
package kgs.textpage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import kgs.sdk.LinkInfo;

/** B4 act on the element at the caret, B5 forms, B6 element keys, B12 form list, B35, B36. */
class BrowserActionTest {
	/**
	 * One link, then a form with an empty text field q, a checkbox c with value on and a submit
	 * go, then a closing paragraph. Several tests reuse it, and one turns it into a POST form by
	 * rewriting the opening tag.
	 */
	static final String FORM = "<title>Form</title><p>Intro <a href='next.html'>next</a></p>"
			+ "<form action='/echo'><input name=q value=''> <input type=checkbox name=c value=on>"
			+ "<input type=submit name=go value=Go></form><p id=end>Last words</p>";

	/**
	 * Offset of the first occurrence of s in the shown page text, or -1 when it is absent, so a
	 * step can put the caret on a piece of text without knowing the layout.
	 */
	int at(AppDriver d, String s) {
		return d.app.text.getText().indexOf(s);
	}

	@Test
	void enterFollowsALink() throws Exception {
		// The second link points at the id end in the same page, so following it should move the
		// caret rather than load a page.
		String url = AppDriver.page("links.html", "<p><a href='next.html'>next</a> <a href='#end'>down</a></p><p id=end>Last words</p>");
		AppDriver.page("next.html", "<title>Next</title><p>Next page</p>");
		AppDriver d = new AppDriver();
		String[] shown = new String[1];
		int[] caret = new int[1];
		int[] end = new int[1];
		// Recorded while the first page is still shown, so the later caret can be compared with
		// where the target paragraph begins.
		d.step(() -> end[0] = at(d, "Last words"));
		// linkList index 1 is the in-page #end link. Enter at its start offset is expected to
		// leave the caret at end[0], and index 0 then loads next.html.
		d.step(() -> d.press(d.app.nv.linkList.get(1).from, SWT.CR, '\r', 0));
		d.step(() -> caret[0] = d.app.text.getSelection().x);
		d.step(() -> d.press(d.app.nv.linkList.get(0).from, SWT.CR, '\r', 0));
		d.step(() -> shown[0] = d.app.text.getText());
		d.runBrowser(url);
		assertTrue(shown[0].contains("Next page"), shown[0]);
		assertEquals(end[0], caret[0]);
	}

	@Test
	void minusClosesAndPlusOpensAnIframeGroup() throws Exception {
		String url = AppDriver.page("group.html", "<p>Top</p><iframe src='inner.html'></iframe>");
		AppDriver.page("inner.html", "<p>Inner words</p>");
		AppDriver d = new AppDriver();
		String[] shown = new String[2];
		// With the caret inside the iframe's text, '-' must collapse the group so that its words
		// leave the page text.
		d.step(() -> d.press(at(d, "Inner words"), '-', '-', 0));
		d.step(() -> shown[0] = d.app.text.getText());
		// at(d, "Top") + 5 lands two characters past the end of the three-letter word Top. There
		// '+' must reopen the group, as the second assert checks.
		d.step(() -> d.press(at(d, "Top") + 5, '+', '+', 0));
		d.step(() -> shown[1] = d.app.text.getText());
		d.runBrowser(url);
		assertFalse(shown[0].contains("Inner words"), shown[0]);
		assertTrue(shown[1].contains("Inner words"), shown[1]);
	}

	@Test
	void anEditBoxTakesTextAndCtrlEnterSubmits() throws Exception {
		try (TestServer server = new TestServer()) {
			String url = server.put("/form.html", FORM);
			AppDriver d = new AppDriver();
			String[] shown = new String[2];
			// Enter at the body start of the first form opens an edit dialog. Because the next
			// step was scheduled before this one ran, it executes inside that dialog's loop, fills
			// the Text and presses the first Button.
			d.step(() -> d.press(d.app.nv.formTagList.get(0).bodyFrom, SWT.CR, '\r', 0));
			d.step(() -> {
				Shell dialog = d.top();
				AppDriver.find(dialog, Text.class, 0).setText("typed");
				AppDriver.find(dialog, Button.class, 0).notifyListeners(SWT.Selection, null);
			});
			// The full-width underscore is where Enter is pressed next, and shown[0] must then
			// contain the typed value.
			d.step(() -> d.press(at(d, "＿"), SWT.CR, '\r', 0));
			d.step(() -> shown[0] = d.app.text.getText());
			// Ctrl+Enter on the field's text submits the form, and the echoed query must read
			// q=typed&c=on.
			d.step(() -> d.press(at(d, "typed"), SWT.CR, '\r', SWT.CTRL));
			d.step(() -> shown[1] = d.app.text.getText());
			d.runBrowser(url);
			assertTrue(shown[0].contains("typed"), shown[0]);
			assertTrue(shown[1].contains("GET q=typed&c=on"), shown[1]);
		}
	}

	@Test
	void spaceOpensTheFormDialogAndEnterSubmitsIt() throws Exception {
		try (TestServer server = new TestServer()) {
			// method=post is inserted into the form tag, so the echoed line must begin with POST.
			String url = server.put("/form.html", FORM.replace("<form ", "<form method=post "));
			AppDriver d = new AppDriver();
			String[] shown = new String[2];
			// Space on plain text, where there is no form, must not fail the script. Space at the
			// form's start then opens its dialog, titled after the page.
			d.step(() -> d.press(at(d, "Last words"), ' ', ' ', 0));
			d.step(() -> d.press(d.app.nv.formTagList.get(0).from, ' ', ' ', 0));
			d.step(() -> {
				Shell dialog = d.top();
				shown[0] = dialog.getText();
				Text q = AppDriver.find(dialog, Text.class, 0);
				q.setText("spaced");
				// DefaultSelection on the field submits from inside the dialog, and the echo must
				// include the submit button's go=Go.
				q.notifyListeners(SWT.DefaultSelection, null);
			});
			d.step(() -> shown[1] = d.app.text.getText());
			d.runBrowser(url);
			assertEquals("Form", shown[0]);
			assertTrue(shown[1].contains("POST null q=spaced&go=Go"), shown[1]);
		}
	}

	@Test
	void formListOpensTheOnlyFormsDialogWithItsHelp() throws Exception {
		String url = AppDriver.page("form.html", FORM);
		AppDriver d = new AppDriver();
		String[] title = new String[1];
		boolean[] help = new boolean[1];
		Shell[] dialog = new Shell[1];
		// Ctrl+Shift+F is the form list accelerator. With only one form on the page, the dialog
		// that opens must carry the page title.
		d.step(() -> d.menu(SWT.CTRL + SWT.SHIFT + 'f'));
		d.step(() -> {
			dialog[0] = d.top();
			title[0] = dialog[0].getText();
			// The dialog is made active before SWT.Help is sent to it. help[0] then records
			// whether a newer shell than the dialog is on top, which means a help window opened.
			dialog[0].forceActive();
		});
		d.step(() -> dialog[0].notifyListeners(SWT.Help, new org.eclipse.swt.widgets.Event()));
		d.step(() -> {
			help[0] = d.top() != dialog[0];
			d.top().close();
		});
		// Closing the form dialog leaves only the main window for the closing step.
		d.step(() -> dialog[0].close());
		d.runBrowser(url);
		assertEquals("Form", title[0]);
		assertTrue(help[0]);
	}

	@Test
	void letterKeysMoveToTheNextAndPreviousElement() throws Exception {
		String url = AppDriver.page("form.html", FORM);
		AppDriver d = new AppDriver();
		int[] caret = new int[3];
		LinkInfo[] link = new LinkInfo[1];
		// All three presses share one step because key() delivers events synchronously through
		// notifyListeners, so the caret can be read right after each press.
		d.step(() -> {
			link[0] = d.app.nv.linkList.get(0);
			// 'k' from offset 0 moves forward to the first link, and Shift+K from the last
			// paragraph moves back to it. 'k' from the last paragraph, with no element after it,
			// leaves the caret where it was, so caret[2] is 0.
			d.press(0, 'k', 'k', 0);
			caret[0] = d.app.text.getSelection().x;
			d.press(at(d, "Last words"), 'k', 'K', SWT.SHIFT);
			caret[1] = d.app.text.getSelection().x;
			d.press(at(d, "Last words"), 'k', 'k', 0);
			caret[2] = d.app.text.getSelection().x - at(d, "Last words");
		});
		d.runBrowser(url);
		assertEquals(link[0].from, caret[0]);
		assertEquals(link[0].from, caret[1]);
		assertEquals(0, caret[2]);
	}

	@Test
	void aLinkToAZipSavesTheFileWhereTheSaveDialogSays() throws Exception {
		// The absolute path is typed into the native save dialog, so it cannot depend on the
		// working folder. Deleting the file first means the byte comparison can only pass if this
		// run wrote it.
		File target = new File("target/downloads/saved.zip").getAbsoluteFile();
		target.getParentFile().mkdirs();
		target.delete();
		// These bytes are served as data.zip and compared byte for byte with the saved file.
		byte[] zip = { 'P', 'K', 3, 4, 1, 2, 3 };
		Files.write(new File("target/pages/data.zip").toPath(), zip);
		String url = AppDriver.page("dl.html", "<p><a href='data.zip'>data</a></p>");
		AppDriver d = new AppDriver();
		// 1500 ms between steps gives the native dialog time to appear before keys are posted to
		// it.
		d.delay = 1500;
		d.step(() -> d.press(d.app.nv.linkList.get(0).from, SWT.CR, '\r', 0));
		d.step(() -> {
			// Home, End and 20 backspaces clear the name the dialog offers, and then the target
			// path is typed and confirmed with Enter.
			d.post(SWT.HOME, '\0');
			d.post(SWT.END, '\0');
			for (int i = 0; i < 20; i++)
				d.post(SWT.BS, '\b');
			d.type(target.getPath());
			d.post(SWT.CR, '\r');
		});
		d.runBrowser(url);
		assertTrue(java.util.Arrays.equals(zip, Files.readAllBytes(target.toPath())));
	}

	@Test
	void aFileInputSendsTheChosenFile() throws Exception {
		File upload = new File("target/pages/upload.txt").getAbsoluteFile();
		Files.write(upload.toPath(), "uploaded words".getBytes(StandardCharsets.UTF_8));
		try (TestServer server = new TestServer()) {
			String url = server.put("/up.html", "<form method=post action='/echo'><input type=file name=f>"
					+ "<input type=submit value=Send></form>");
			AppDriver d = new AppDriver();
			d.delay = 1500;
			String[] shown = new String[2];
			// Enter on the file input opens the native file chooser, and typePath queues three
			// steps that type the upload path through its location entry.
			d.step(() -> d.press(d.app.nv.formTagList.get(0).bodyFrom, SWT.CR, '\r', 0));
			d.typePath(upload.getPath());
			// The chosen path must appear in the page before Send is pressed.
			d.step(() -> shown[0] = d.app.text.getText());
			d.step(() -> d.press(at(d, "Send"), SWT.CR, '\r', 0));
			d.step(() -> shown[1] = d.app.text.getText());
			d.runBrowser(url);
			assertTrue(shown[0].contains(upload.getPath()), shown[0]);
			// The echoed POST body must carry the file part's name and contents.
			assertTrue(shown[1].contains("filename=\"upload.txt\""), shown[1]);
			assertTrue(shown[1].contains("uploaded words"), shown[1]);
		}
	}

	@Test
	void aMetaRefreshLoadsItsTarget() throws Exception {
		// The refresh fires after one second. The empty step below spends one 2500 ms delay before
		// the text is read, which is longer than the refresh wait.
		String url = AppDriver.page("refresh.html", "<meta http-equiv=refresh content='1; url=next.html'><p>Wait</p>");
		AppDriver.page("next.html", "<title>Next</title><p>Next page</p>");
		AppDriver d = new AppDriver();
		d.delay = 2500;
		String[] shown = new String[1];
		d.step(() -> {
		});
		d.step(() -> shown[0] = d.app.text.getText());
		d.runBrowser(url);
		assertTrue(shown[0].contains("Next page"), shown[0]);
	}
}
