/*
 * Builds and shows modal help dialogs. ShowHelpTree turns an array of tab-indented lines into an
 * SWT tree, dropping or keeping lines according to their functionSet prefixes. It restores and
 * saves the selected line through a HelpContext keyed by the help title and held in a static map
 * shared by all instances. Key handlers on the tree cover Escape, Ctrl+C copy, and Ctrl+F or F3
 * search. ShowVersionInfomation shows resource text in a read-only box. Both dialogs start open
 * and close sounds on separate threads and run their own event loop while auto-refresh is
 * suspended.
 */
package kgs.textpage;

import java.util.HashMap;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class HelpTree {
	ResourceBundle rc = ResourceBundle.getBundle("kgs.textpage.Resources");
	/**
	 * Created by the first constructor call and kept for the life of the class, so reopening help
	 * with the same title restores the line selected last time.
	 */
	static HashMap<String, HelpContext> contextDict = null;
	HelpContext helpContext;
	boolean  modalResult;
	Tree	 tree;

	public HelpTree() {
		if (contextDict == null) {
			contextDict = new HashMap<String, HelpContext>();
		}
	}

	public boolean ShowHelpTree(final Shell parent, String helpInfoTitle, final String[] infoList) {
		// One HelpContext per title. A null title is a valid HashMap key, so all untitled help
		// shares one context.
		helpContext = contextDict.get(helpInfoTitle);
		if (helpContext == null) {
			helpContext = new HelpContext();
			contextDict.put(helpInfoTitle, helpContext);
		}

		modalResult = false;

		final Display display = Display.getDefault();
		WinSize size = new WinSize(95, 60);

		final Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		shell.setLocation(size.left, size.top);
		shell.setSize(size.width, size.height);

		// Decides below which prefixed lines of infoList are shown.
		int functionSet = SettingsUI.GetUniqueInstance().functionSet;

		if (helpInfoTitle == null) {
			shell.setText(rc.getString("helpInfo_title"));
		} else {
			shell.setText(String.format(rc.getString("helpInfo_title_param_str"), helpInfoTitle));
		}

		shell.setLayout(new GridLayout(1, true));

		Composite treeComp = new Composite(shell, SWT.NO_FOCUS);
		treeComp.setLayout(new RowLayout(SWT.HORIZONTAL));
		tree = new Tree(treeComp, SWT.BORDER);
		tree.setLayoutData(new RowData(size.width, size.height));

		// Enter, keypad Enter and Space are swallowed on both press and release, so they do
		// nothing in the tree. The other commands act only on key release.
		KeyAdapter key = new KeyAdapter(){
				@Override public void keyPressed(KeyEvent ke) {
					if (isKeyCommands(ke, false)) ke.doit = false;
				}

				@Override public void keyReleased(KeyEvent ke) {
					if (isKeyCommands(ke, true)) ke.doit = false;
				}

				public boolean isKeyCommands(KeyEvent ke, boolean push) {
					if (ke.keyCode == SWT.CR || ke.keyCode == SWT.KEYPAD_CR || ke.keyCode == SWT.SPACE) {
						return true;
					} else if (ke.keyCode == SWT.ESC) {
						if (push) {
							// Before closing, Escape saves the selected item's source index, just
							// as the Close button does.
							if (helpContext != null) {
								TreeItem current = null;
								TreeItem[] selected = tree.getSelection();
								if (selected.length > 0) current = selected[0];
								if (current != null) {
									// Every item receives "pos" when it is built, so this cast
									// always finds an Integer.
									int pos = (Integer) current.getData("pos");
									helpContext.SetPos(pos);
								}
							}
							shell.close();
						}
						return true;
					} else if ((ke.stateMask & SWT.CONTROL) != 0 && ke.keyCode == 'c') {
						if (push) {
							TreeCopy treeCopy = new TreeCopy(tree);
							// The message box appears only when at least one node was copied.
							if (treeCopy.CopyAllNode() > 0) {
								MessageBox messageBox = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
								messageBox.setText(rc.getString("textPage_title"));
								messageBox.setMessage(rc.getString("copyHelpTextToClipboard"));
								messageBox.open();
							}
						}
						return true;
					} else if ((ke.stateMask & SWT.CONTROL) != 0 && ke.keyCode == 'f') {
						if (push) {
							TreeSearch treeSearch = new TreeSearch(tree);
							treeSearch.OnSearchNewCommand(shell);
						}
						return true;
					} else if (ke.keyCode == SWT.F3) {
						if (push) {
							TreeSearch treeSearch = new TreeSearch(tree);
							if ((ke.stateMask & SWT.CONTROL) != 0) {
								treeSearch.OnSearchFromStartCommand(shell);
							} else if ((ke.stateMask & SWT.SHIFT) != 0) {
								treeSearch.OnSearchBeforeCommand(shell);
							} else {
								treeSearch.OnSearchAfterCommand(shell);
							}
						}
						return true;
					}
					return false;
				}
			};

		// Cancelling escape traversal stops SWT from closing the shell on its own, so Escape
		// reaches the key listener, which saves the position first.
		TraverseListener trav = new TraverseListener(){
				@Override public void keyTraversed(TraverseEvent e) {
					switch (e.detail) {
					case SWT.TRAVERSE_ESCAPE:
						e.doit = false;
						break;
					}
				}
			};

		tree.addKeyListener(key);
		tree.addTraverseListener(trav);

		// branch[d] holds the latest item at nesting level d and indent[d] holds its tab count.
		// Nesting is tracked for at most 16 levels.
		int depth = 16;
		TreeItem[] branch = new TreeItem[depth];
		int[] indent = new int[depth];
		int current_depth = 0;
		TreeItem firstItem = null;
		TreeItem current = null;
		int new_indent = 0;
		int current_indent = 0;
		int current_pos = 0;
		if (helpContext != null) current_pos = helpContext.GetPos();
		// Items at a depth below openDepth are revealed with showItem; a flagged line lowers
		// openDepth so that its deeper items stay collapsed.
		int openDepth = depth;

		branch[0] = null;
		indent[current_depth] = 0;

		for (int text_pos = 0; text_pos < infoList.length; text_pos++) {
			boolean boldFont = false;
			String root = infoList[text_pos];
			// A "+n" line is kept only when functionSet >= n, and a "-n" line only when
			// functionSet < n; kept lines lose the two prefix characters. With functionSet 1,
			// "+2x" is skipped and "-2x" shows as "x".
			if (root.startsWith("+1")) {
				if (functionSet >= 1) root = root.substring(2,root.length());
				else continue;
			} else if (root.startsWith("-1")) {
				if (functionSet < 1) root = root.substring(2,root.length());
				else continue;
			} else if (root.startsWith("+2")) {
				if (functionSet >= 2) root = root.substring(2,root.length());
				else continue;
			} else if (root.startsWith("-2")) {
				if (functionSet < 2) root = root.substring(2,root.length());
				else continue;
			}
			// A leading '.' sets the flag. The flag only changes how far the following items are
			// expanded, not the font.
			if (root.startsWith(".")) {
				boldFont = true;
				root = root.substring(1,root.length());
			}
			current_indent = current_depth;
			new_indent = GetIndentLevel(root);
			if (new_indent>=0) {
				if (new_indent>0) root = root.substring(new_indent,root.length());
				// A line indented more deeply than the latest item at the current level becomes
				// its child, so nesting goes down at most one level per line. Otherwise the level
				// climbs while the indent is no deeper than the parent's. With tab counts 0, 1, 1,
				// 0, the second line nests under the first, the third stays beside the second, and
				// the fourth goes back to the top.
				if (branch[current_indent]!=null && new_indent>indent[current_indent]) {
					current_indent++;
				} else {
					while (current_indent>0 && new_indent<=indent[current_indent-1]) {
						current_indent--;
					}
				}
				if (current_indent!=0 && branch[current_indent-1]!=null) {
					current = new TreeItem (branch[current_indent-1],SWT.NONE);
				} else {
					current = new TreeItem (tree,SWT.NONE);
				}
				// An item that would sit at level 16 is added under its level-15 parent but is not
				// recorded, so later lines cannot nest under it.
				if (current_indent<depth) {
					branch[current_indent] = current;
					indent[current_indent] = new_indent;
					current_depth = current_indent;
				}
				// Text longer than 250 characters is cut to 250 and marked with " ...".
				if (root.length() > 250) root = root.substring(0,250) + " ...";
				current.setText(root);
				// The index into infoList, counting skipped lines, is what HelpContext stores and
				// matches on later.
				current.setData("pos", text_pos);
				if (boldFont) {
					// A flagged item at depth d sets openDepth to d + 1, so its children are not
					// shown. For example, after a flagged top-level line, its depth-1 children
					// stay collapsed until a later unflagged line at a depth below openDepth
					// resets openDepth to 16.
					if (openDepth > current_depth) openDepth = current_depth + 1;
				} else {
					if (openDepth > current_depth) openDepth = depth;
				}
				if (current_depth < openDepth) {
					tree.showItem(current);
				}
				// If the saved position points at a line that was filtered out, nothing is
				// preselected.
				if (text_pos == current_pos) {
					firstItem = current;
				}
			}
		}

		if (firstItem != null) {
			tree.setSelection(firstItem);
			tree.showItem(firstItem);
		}

		{
            Composite CloseComp = new Composite(shell, SWT.NO_FOCUS);
            CloseComp.setLayout(new RowLayout(SWT.HORIZONTAL));
            Button closeButton = new Button(CloseComp, SWT.NONE);
            closeButton.setText(rc.getString("close_button"));
            closeButton.addListener(SWT.Selection, new Listener(){
                public void handleEvent(Event e){
					if (helpContext != null) {
						TreeItem current = null;
						TreeItem[] selected = tree.getSelection();
						if (selected.length > 0) current = selected[0];
						if (current != null) {
							int pos = (Integer) current.getData("pos");
							helpContext.SetPos(pos);
						}
					}
                    modalResult = true;
                    shell.close();
                }
            });
        }

		shell.pack();
		shell.layout();

		size.Centering(shell);

		// Playback runs on its own thread, so opening the dialog does not wait for the sound.
		MidiSound sound = new MidiSound("Open_ea");
		Thread soundThread = new Thread(sound);
		soundThread.start();

		shell.open();

		Brw.SuspendAutoRefresh();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		sound = new MidiSound("Close_ea");
		soundThread = new Thread(sound);
		soundThread.start();

		Brw.ResumeAutoRefresh();

		return modalResult;
	}

	/**
	 * Counts the leading tab characters: "\t\tx" gives 2, and an empty string gives 0.
	 */
	int GetIndentLevel(String string) {
		char[] word = string.toCharArray();
		int i;
		for(i = 0; i < word.length && word[i] == '\t'; i++) {
		}
		return i;
	}

	public void ShowVersionInfomation(final Shell parent) {
		final Display display = Display.getDefault();
		WinSize size = new WinSize(60, 40);

		final Shell shell = new Shell(parent, SWT.TITLE | SWT.CLOSE);

		shell.setLocation(size.left, size.top);
		shell.setSize(size.width, size.height);
		shell.setText(rc.getString("textPage_version_title"));
		shell.setLayout(new GridLayout(1, true));

		final Text text = new Text(shell, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
								   | SWT.BORDER);
		text.setEditable(false);
		text.setText("");
		// The box accepts at most 32768 characters.
		text.setTextLimit(1024 * 32);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		text.setLayoutData(data);
		StringBuffer sb = new StringBuffer();
		// Joins the resource lines with CRLF, one line per array entry.
		for (String line: rc.getStringArray("textPage_version_description")) {
			sb.append(line);
			sb.append("\r\n");
		}
		text.setText(sb.toString());

		{
            Composite CloseComp = new Composite(shell, SWT.NO_FOCUS);
            CloseComp.setLayout(new RowLayout(SWT.HORIZONTAL));
            Button closeButton = new Button(CloseComp, SWT.NONE);
            closeButton.setText(rc.getString("close_button"));
            closeButton.addListener(SWT.Selection, new Listener(){
                public void handleEvent(Event e){
                    modalResult = true;
                    shell.close();
                }
            });
        }

		shell.pack();
		shell.layout();

		size.Centering(shell);

		MidiSound sound = new MidiSound("Open_ea");
		Thread soundThread = new Thread(sound);
		soundThread.start();

		shell.open();

		Brw.SuspendAutoRefresh();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		sound = new MidiSound("Close_ea");
		soundThread = new Thread(sound);
		soundThread.start();

		Brw.ResumeAutoRefresh();
	}
}
