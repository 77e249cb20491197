package kgs.sdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.FormElement;

/*
 * Part of the stand-in for the maker's browser SDK (kgs.sdk): the dialogs of a page's controls
 * ("single_edit", "password", "multi_edit", "single_file", "multi_file", "select") and of a
 * whole form ("form"). Each is an SWT shell, a child of the shell the browser was handed, asked
 * for with queryOpenUI and reported with onOpenUI before and after its modal loop. A value the
 * user confirms is written into the page's document.
 */
class FormDialogs {
	final JavaBrowser browser;

	FormDialogs(JavaBrowser browser) {
		this.browser = browser;
	}

	Shell create(String name, String title) {
		if (browser.callback != null && !browser.callback.queryOpenUI(name))
			return null;
		Shell dialog = new Shell(browser.shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		dialog.setText(title == null ? "" : title);
		dialog.setLayout(new GridLayout(2, false));
		return dialog;
	}

	/** Runs the dialog until it closes; true when it was confirmed. */
	boolean loop(String name, Shell dialog, boolean[] ok) {
		dialog.pack();
		dialog.setSize(Math.max(dialog.getSize().x, 420), dialog.getSize().y);
		browser.suspendAutoRefresh();
		if (browser.callback != null)
			browser.callback.onOpenUI(name, dialog);
		dialog.open();
		Display display = dialog.getDisplay();
		while (!dialog.isDisposed())
			if (!display.readAndDispatch())
				display.sleep();
		if (browser.callback != null)
			browser.callback.onOpenUI(name, null);
		browser.resumeAutoRefresh();
		return ok[0];
	}

	/** OK and Cancel; OK runs apply and closes the dialog as confirmed. */
	Button buttons(Shell dialog, boolean[] ok, Runnable apply) {
		Composite row = new Composite(dialog, SWT.NONE);
		row.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
		row.setLayout(new GridLayout(2, true));
		Button okButton = new Button(row, SWT.PUSH);
		okButton.setText("OK");
		Button cancel = new Button(row, SWT.PUSH);
		cancel.setText("Cancel");
		okButton.addListener(SWT.Selection, e -> {
			apply.run();
			ok[0] = true;
			dialog.dispose();
		});
		cancel.addListener(SWT.Selection, e -> dialog.dispose());
		dialog.setDefaultButton(okButton);
		return okButton;
	}

	static void label(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
	}

	static GridData fill() {
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 320;
		return data;
	}

	/** The label of a control: its label element, else its title, else its name. */
	static String labelOf(Element control) {
		Element doc = control.ownerDocument();
		if (doc != null && control.id().length() > 0) {
			Element label = doc.selectFirst("label[for=" + control.id() + "]");
			if (label != null)
				return label.text();
		}
		Element parent = control.closest("label");
		if (parent != null && parent.text().length() > 0)
			return parent.text();
		if (control.hasAttr("title"))
			return control.attr("title");
		return control.attr("name");
	}

	/** The dialog of one control; true when its value changed. */
	boolean control(Element e) {
		String tag = e.normalName();
		String type = e.attr("type").toLowerCase();
		if (tag.equals("select"))
			return select(e);
		if (tag.equals("input") && type.equals("file"))
			return file(e, e.hasAttr("multiple") ? "multi_file" : "single_file");
		String name = tag.equals("textarea") ? "multi_edit" : type.equals("password") ? "password" : "single_edit";
		Shell dialog = create(name, labelOf(e));
		if (dialog == null)
			return false;
		boolean[] ok = { false };
		label(dialog, labelOf(e));
		Text text = edit(dialog, name, e.val());
		buttons(dialog, ok, () -> e.val(text.getText()));
		return loop(name, dialog, ok);
	}

	Text edit(Composite parent, String name, String value) {
		int style = SWT.BORDER | (name.equals("multi_edit") ? SWT.MULTI | SWT.V_SCROLL | SWT.WRAP : SWT.SINGLE)
				| (name.equals("password") ? SWT.PASSWORD : 0);
		Text text = new Text(parent, style);
		GridData data = fill();
		if (name.equals("multi_edit"))
			data.heightHint = 120;
		text.setLayoutData(data);
		text.setText(value);
		return text;
	}

	boolean select(Element e) {
		Shell dialog = create("select", labelOf(e));
		if (dialog == null)
			return false;
		boolean[] ok = { false };
		label(dialog, labelOf(e));
		org.eclipse.swt.widgets.List list = selectList(dialog, e);
		buttons(dialog, ok, () -> applySelect(e, list));
		return loop("select", dialog, ok);
	}

	static org.eclipse.swt.widgets.List selectList(Composite parent, Element select) {
		org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent,
				SWT.BORDER | SWT.V_SCROLL | (select.hasAttr("multiple") ? SWT.MULTI : SWT.SINGLE));
		List<Element> options = select.select("option");
		for (int i = 0; i < options.size(); i++) {
			list.add(options.get(i).text());
			if (options.get(i).hasAttr("selected"))
				list.select(i);
		}
		if (list.getSelectionCount() == 0 && options.size() > 0 && !select.hasAttr("multiple"))
			list.select(0);
		GridData data = fill();
		data.heightHint = Math.min(options.size(), 8) * 20 + 8;
		list.setLayoutData(data);
		return list;
	}

	static void applySelect(Element select, org.eclipse.swt.widgets.List list) {
		List<Element> options = select.select("option");
		for (int i = 0; i < options.size(); i++)
			if (list.isSelected(i))
				options.get(i).attr("selected", true);
			else
				options.get(i).removeAttr("selected");
	}

	/** A file input: asks the program for the files at once; the dialog stays when it gets none. */
	boolean file(Element e, String name) {
		Shell dialog = create(name, labelOf(e));
		if (dialog == null)
			return false;
		boolean[] ok = { false };
		label(dialog, labelOf(e));
		Label files = new Label(dialog, SWT.NONE);
		files.setText(e.val());
		files.setLayoutData(fill());
		String[] chosen = { e.val() };
		Button browse = new Button(dialog, SWT.PUSH);
		browse.setText("Browse...");
		Button okButton = buttons(dialog, ok, () -> e.val(chosen[0]));
		browse.addListener(SWT.Selection, ev -> {
			String paths = choose(dialog, e, chosen[0]);
			if (paths != null) {
				chosen[0] = paths;
				okButton.notifyListeners(SWT.Selection, null);
			}
		});
		dialog.getDisplay().asyncExec(() -> {
			if (!browse.isDisposed())
				browse.notifyListeners(SWT.Selection, null);
		});
		return loop(name, dialog, ok);
	}

	/** Asks getFilePath for files; their paths, one a line, or null. */
	String choose(Shell parent, Element e, String current) {
		InputFilePathInfo info = new InputFilePathInfo();
		info.parent = parent;
		info.multiple = e.hasAttr("multiple");
		List<String> names = new ArrayList<String>();
		for (String path : current.split("\n"))
			if (path.length() > 0) {
				names.add(new File(path).getName());
				info.folderPath = new File(path).getParent();
			}
		info.fileNames = names.toArray(new String[0]);
		if (browser.callback == null || !browser.callback.getFilePath(info) || info.fileNames == null)
			return null;
		String folder = info.folderPath == null ? "" : info.folderPath;
		if (File.separatorChar != '\\' && folder.endsWith("\\"))
			folder = folder.substring(0, folder.length() - 1);
		StringBuilder paths = new StringBuilder();
		for (String fileName : info.fileNames)
			paths.append(paths.length() > 0 ? "\n" : "").append(new File(folder, fileName).getPath());
		return paths.toString();
	}

	/**
	 * The whole form: a row a control with its label and value. Enter, OK or a submit button
	 * submits; returns the pressed submit element (the form itself for OK), or null when cancelled.
	 */
	Element form(FormElement form, String title) {
		Shell dialog = create("form", title == null ? browser.getPageTitle() : title);
		if (dialog == null)
			return null;
		boolean[] ok = { false };
		Element[] pressed = { form };
		List<Runnable> apply = new ArrayList<Runnable>();
		for (Element c : form.elements()) {
			String tag = c.normalName();
			String type = c.attr("type").toLowerCase();
			if (type.equals("hidden") || tag.equals("fieldset") || tag.equals("object") || tag.equals("output"))
				continue;
			label(dialog, labelOf(c));
			if (tag.equals("select")) {
				org.eclipse.swt.widgets.List list = selectList(dialog, c);
				apply.add(() -> applySelect(c, list));
			} else if (tag.equals("textarea") || (tag.equals("input") && PageText.EDIT_TYPES.contains(type))
					|| type.equals("password")) {
				Text text = edit(dialog, tag.equals("textarea") ? "multi_edit"
						: type.equals("password") ? "password" : "single_edit", c.val());
				apply.add(() -> c.val(text.getText()));
			} else if (type.equals("checkbox") || type.equals("radio")) {
				Button check = new Button(dialog, SWT.CHECK);
				check.setText(c.val());
				check.setSelection(c.hasAttr("checked"));
				apply.add(() -> {
					if (check.getSelection())
						browser.check(c);
					else
						c.removeAttr("checked");
				});
			} else if (type.equals("file")) {
				Button browse = new Button(dialog, SWT.PUSH);
				String[] chosen = { c.val() };
				browse.setText(chosen[0].isEmpty() ? "Browse..." : chosen[0]);
				browse.addListener(SWT.Selection, ev -> {
					String paths = choose(dialog, c, chosen[0]);
					if (paths != null)
						browse.setText(chosen[0] = paths);
					dialog.layout();
				});
				apply.add(() -> c.val(chosen[0]));
			} else {
				Button button = new Button(dialog, SWT.PUSH);
				button.setText(tag.equals("button") ? c.text() : c.val().isEmpty() ? type : c.val());
				if (!type.equals("button") && !type.equals("reset"))
					button.addListener(SWT.Selection, ev -> {
						pressed[0] = c;
						apply.forEach(Runnable::run);
						ok[0] = true;
						dialog.dispose();
					});
			}
		}
		buttons(dialog, ok, () -> apply.forEach(Runnable::run));
		for (Control c : dialog.getChildren())
			if (c instanceof Text && (c.getStyle() & SWT.SINGLE) != 0)
				c.addListener(SWT.DefaultSelection, ev -> dialog.getDefaultButton().notifyListeners(SWT.Selection, null));
		return loop("form", dialog, ok) ? pressed[0] : null;
	}
}
