package kgs.textpage;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GDK;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Runs TextPage as main joins it, under Xvfb, and plays a script of steps on its event loop:
 * each step is a timer that schedules the next one before it runs, so a step that opens a modal
 * dialog is answered by the steps after it, inside the dialog's loop.
 */
class AppDriver {
	final Display display = Display.getDefault();
	final TextPage app = new TextPage();
	final List<Runnable> steps = new ArrayList<Runnable>();
	final List<Throwable> failures = new ArrayList<Throwable>();
	int delay = 400;
	final Map<Integer, BooleanSupplier> waits = new HashMap<Integer, BooleanSupplier>();
	/** Set when the program has ended: steps still on the clock then do nothing. */
	boolean finished = false;
	/** Whether the script had to close the main window itself at its end. */
	boolean closedByScript = false;

	AppDriver step(Runnable step) {
		steps.add(step);
		return this;
	}

	/** Starts browser mode on startUrl (empty: no start page) and runs the steps, then exits. */
	void runBrowser(String startUrl) {
		app.InitProgram(new String[] { "/browser" });
		app.settingsUI.startpageUrl = startUrl;
		play(() -> app.RunMain());
	}

	void runSapie() {
		app.InitProgram(new String[0]);
		play(() -> app.RunSapieMode());
	}

	void play(Runnable main) {
		step(() -> closeAll());
		schedule(0);
		Runnable watchdog = () -> {
			failures.add(new AssertionError("the script did not finish"));
			for (int i = 0; i < 5; i++)
				post(SWT.ESC, (char) 27);
			closeAll();
		};
		display.timerExec(90000, watchdog);
		try {
			main.run();
			while (display.readAndDispatch())
				;
		} finally {
			finished = true;
			display.timerExec(-1, watchdog);
		}
		if (!failures.isEmpty())
			fail(failures.get(0));
	}

	/** A step that waits, for at most the watchdog's time, until the condition holds. */
	AppDriver until(BooleanSupplier condition) {
		waits.put(steps.size(), condition);
		return step(() -> {
		});
	}

	void schedule(final int index) {
		display.timerExec(index == 0 ? 800 : delay, () -> {
			if (finished || index >= steps.size())
				return;
			if (waits.containsKey(index) && !waits.get(index).getAsBoolean()) {
				schedule(index);
				return;
			}
			if (index + 1 < steps.size())
				schedule(index + 1);
			try {
				steps.get(index).run();
			} catch (Throwable t) {
				failures.add(t);
				boolean last = index + 1 >= steps.size();
				steps.subList(index + 1, steps.size()).clear();
				steps.add(() -> closeAll());
				if (last)
					schedule(index + 1);
			}
		});
	}

	void closeAll() {
		Shell[] shells = display.getShells();
		for (int i = shells.length - 1; i >= 0; i--)
			if (!shells[i].isDisposed() && shells[i] != app.mainFrame && shells[i].getParent() != null)
				shells[i].dispose();
		app.textModified = false;
		if (app.mainFrame != null && !app.mainFrame.isDisposed()) {
			closedByScript = true;
			app.mainFrame.close();
		}
	}

	/** The innermost shell that is open: the dialog a step opened. */
	Shell top() {
		Shell found = null;
		for (boolean deeper = true; deeper;) {
			deeper = false;
			for (Shell s : display.getShells())
				if (!s.isDisposed() && s.isVisible() && s != found && (found == null ? s.getParent() == null
						: s.getParent() != null && s.getParent().getShell() == found)) {
					found = s;
					deeper = true;
					break;
				}
		}
		return found;
	}

	/** The index-th widget of a kind below parent, in creation order. */
	static <T extends Widget> T find(Composite parent, Class<T> kind, int index) {
		List<T> all = new ArrayList<T>();
		collect(parent, kind, all);
		return index < all.size() ? all.get(index) : null;
	}

	static <T extends Widget> void collect(Composite parent, Class<T> kind, List<T> all) {
		for (Control c : parent.getChildren()) {
			if (kind.isInstance(c))
				all.add(kind.cast(c));
			if (c instanceof Composite)
				collect((Composite) c, kind, all);
		}
	}

	/** Presses the button of a dialog that carries this text. */
	static void click(Composite parent, String text) {
		List<Button> buttons = new ArrayList<Button>();
		collect(parent, Button.class, buttons);
		for (Button b : buttons)
			if (b.getText().equals(text)) {
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new AssertionError("no button " + text);
	}

	/** Presses and releases a key on a widget, as the keyboard would. */
	static void key(Widget w, int keyCode, char character, int stateMask) {
		for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
			if (w.isDisposed())
				return;
			Event e = new Event();
			e.keyCode = keyCode;
			e.character = character;
			e.stateMask = stateMask;
			e.doit = true;
			w.notifyListeners(type, e);
		}
	}

	/** Types a key through the X server, for native dialogs such as MessageBox. */
	void post(int keyCode, char character) {
		for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
			Event e = new Event();
			e.type = type;
			e.keyCode = keyCode;
			e.character = character;
			display.post(e);
		}
	}

	/** Types a key through the X server with a modifier key held down. */
	void chord(int modifier, int keyCode, char character) {
		Event e = new Event();
		e.type = SWT.KeyDown;
		e.keyCode = modifier;
		display.post(e);
		post(keyCode, character);
		e.type = SWT.KeyUp;
		display.post(e);
	}

	/** Steps that type a file's path into the native file dialog (Ctrl+L opens its location entry). */
	AppDriver typePath(String path) {
		step(() -> chord(SWT.CTRL, 0, 'l'));
		step(() -> type(path));
		return step(() -> post(SWT.CR, '\r'));
	}

	/**
	 * Steps that answer a native message box: with no window manager it gets no keyboard focus of
	 * its own, so the first step gives it the focus, the second presses Tab tabs times (from the
	 * first button) and then Space, which presses the button only when the key comes up again, so
	 * that no key comes up in the window that takes over.
	 */
	AppDriver answer(int tabs) {
		step(() -> focusMessageBox());
		return step(() -> {
			focusMessageBox();
			for (int i = 0; i < tabs; i++)
				post(SWT.TAB, '\t');
			post(0, ' ');
		});
	}

	void focusMessageBox() {
		long list = GTK.gtk_window_list_toplevels();
		for (int i = 0; i < OS.g_list_length(list); i++) {
			long w = OS.g_list_nth_data(list, i);
			if (GTK.gtk_widget_get_mapped(w)
					&& Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(w), false).equals("GtkMessageDialog"))
				GDK.gdk_window_focus(GTK3.gtk_widget_get_window(w), 0);
		}
		OS.g_list_free(list);
	}

	/** Types text through the X server. */
	void type(String text) {
		for (char c : text.toCharArray())
			post(0, c);
	}

	/** Puts the caret at offset in the page and presses a key there. */
	void press(int offset, int keyCode, char character, int stateMask) {
		app.text.setSelection(offset, offset);
		key(app.text, keyCode, character, stateMask);
	}

	/** Chooses the main window's menu command that has this accelerator. */
	void menu(int accelerator) {
		MenuItem item = findItem(app.mainFrame.getMenuBar(), accelerator);
		if (item == null)
			throw new AssertionError("no menu item for accelerator " + accelerator);
		item.notifyListeners(SWT.Selection, new Event());
	}

	static MenuItem findItem(Menu menu, int accelerator) {
		for (MenuItem item : menu.getItems()) {
			if (item.getAccelerator() == accelerator)
				return item;
			if (item.getMenu() != null) {
				MenuItem found = findItem(item.getMenu(), accelerator);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The deepest tree item whose text contains part, the first one in tree order. */
	static org.eclipse.swt.widgets.TreeItem item(org.eclipse.swt.widgets.TreeItem[] items, String part) {
		for (org.eclipse.swt.widgets.TreeItem item : items) {
			org.eclipse.swt.widgets.TreeItem found = item(item.getItems(), part);
			if (found != null)
				return found;
			if (item.getText().contains(part))
				return item;
		}
		return null;
	}

	/** Selects the tree item of the newest dialog that contains part, and presses a key on it. */
	void pick(String part, int keyCode, char character) {
		org.eclipse.swt.widgets.Tree tree = find(top(), org.eclipse.swt.widgets.Tree.class, 0);
		org.eclipse.swt.widgets.TreeItem item = item(tree.getItems(), part);
		if (item == null)
			throw new AssertionError("no tree item " + part);
		tree.setSelection(item);
		key(tree, keyCode, character, 0);
	}

	/** Selects the table row of the newest dialog that contains part, and presses a key on it. */
	void pickRow(String part, int keyCode, char character) {
		org.eclipse.swt.widgets.Table table = find(top(), org.eclipse.swt.widgets.Table.class, 0);
		for (int i = 0; i < table.getItemCount(); i++)
			for (int c = 0; c < Math.max(1, table.getColumnCount()); c++)
				if (table.getItem(i).getText(c).contains(part)) {
					table.setSelection(i);
					key(table, keyCode, character, 0);
					return;
				}
		throw new AssertionError("no table row " + part);
	}

	/** Writes a page under the test folder and gives its file URL. */
	static String page(String name, String html) throws IOException {
		File dir = new File("target/pages");
		dir.mkdirs();
		File file = new File(dir, name);
		Files.write(file.toPath(), html.getBytes(StandardCharsets.UTF_8));
		return file.toURI().toString();
	}
}
