/*
 * Shows a modal dialog where the user picks a line number of a multi-line Text widget, and moves
 * the caret to the start of that line. Before building any widgets it scans the text once for
 * '\n', storing each line's start offset in lines and finding the lines where the selection starts
 * and ends. The spinner, the two read-only info fields, and the key, modify and button handlers
 * all read and write the shared fields lines, curLine and lineCount. The method blocks in its own
 * event loop until the shell is disposed, and returns true only after a jump made through Enter or
 * OK.
 */
package kgs.textpage;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class GotoLine {
	ResourceBundle	rc	= ResourceBundle.getBundle("kgs.textpage.Resources");
	/**
	 * Reset to false on each call; only the Enter and OK handlers set it to true before closing.
	 */
	boolean			modalResult;
	ArrayList<Integer> lines;
	/**
	 * Zero-based line index; the spinner shows it plus one.
	 */
	int curLine;
	/**
	 * Number of '\n' characters plus one, so an empty text still counts as one line.
	 */
	int lineCount;

	public boolean ShowGotoLineDialog(Shell parent, final Text text) {
		modalResult = false;
		final Display display = Display.getDefault();
		final Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(450, 160);
		shell.setText(rc.getString("gotoLine_title"));
		shell.setLayout(new GridLayout(1, true));

		{
			char[] text_string = text.getText().toCharArray();
			int begin_pos = text.getSelection().x;
			int end_pos = text.getSelection().y;
			curLine = 0;
			int end_line = 0;
			lines = new ArrayList<Integer>();
			lines.add(0);
			lineCount = 1;

			for (int i = 0; i < text_string.length; i++) {
				if (text_string[i] == '\n') {
					lines.add(i + 1);
					// The selection starts after this newline, so it lies on the following line or
					// later; the last newline that passes this test fixes curLine. For "ab\ncd"
					// with the caret at 4, i = 2 passes, so curLine = 1.
					if (begin_pos > i) curLine = lineCount;
					if (end_pos > i) end_line = lineCount;
					lineCount++;
				}
			}
			// Sentinel entry, so the last line also has a next offset to subtract from.
			lines.add(text_string.length);

			Composite spin_line = new Composite(shell, SWT.NO_FOCUS);
			spin_line.setLayout(new RowLayout(SWT.HORIZONTAL));
			Label spin_label = new Label(spin_line, SWT.NONE);
			spin_label.setText(rc.getString("spin_label"));

			final Spinner spin;
			spin = new Spinner(spin_line, SWT.NONE);
			spin.setSize(300, 24);
			spin.setMinimum(1);
			spin.setMaximum(lineCount);
			spin.setSelection(1 + curLine);

			Composite linePosComp = new Composite(shell, SWT.NO_FOCUS);
			linePosComp.setLayout(new RowLayout(SWT.HORIZONTAL));
			Label linePosLbl = new Label(linePosComp, SWT.NONE);
			linePosLbl.setText(rc.getString("linePos_label"));

			final Text linePosText = new Text(linePosComp, SWT.SINGLE | SWT.BORDER);
			linePosText.setSize(300, 24);
			linePosText.setEditable(false);
			// A selection that spans several lines shows how many lines are selected instead of a
			// position. For example, curLine 1 and end_line 3 show 3.
			if (end_line > curLine) {
				linePosText.setText(String.format(rc.getString("gotoLine_selLines_format_params_int"),
												  end_line - curLine + 1));
			} else {
				linePosText.setText(String.format(rc.getString("gotoLine_linePos_format_params_int_int"),
												  (curLine + 1) * 100 / lineCount, lineCount));
			}

			linePosText.setSelection(0, 0);

			linePosText.setSize(120, 24);

			Composite lineLenComp = new Composite(shell, SWT.NO_FOCUS);
			lineLenComp.setLayout(new RowLayout(SWT.HORIZONTAL));
			Label lineLenLbl = new Label(lineLenComp, SWT.NONE);
			lineLenLbl.setText(rc.getString("lineLen_label"));

			final Text lineLenText = new Text(lineLenComp, SWT.SINGLE | SWT.BORDER);
			lineLenText.setSize(300, 24);
			lineLenText.setEditable(false);
			lineLenText.setText(String.format(rc.getString("gotoLine_lineLen_format_params_int"),
											  lines.get(curLine + 1) - lines.get(curLine)));
			lineLenText.setSelection(0, 0);
			lineLenText.setSize(120, 24);

			// Shared by all three widgets. Enter and Escape are swallowed on both press and
			// release, but they act only on release, so each keystroke is handled once.
			KeyAdapter key = new KeyAdapter(){
				@Override public void keyPressed(KeyEvent ke) {
					if (isKeyCommands(ke, false)) ke.doit = false;
				}

				@Override public void keyReleased(KeyEvent ke) {
					if (isKeyCommands(ke, true)) ke.doit = false;
				}

				public boolean isKeyCommands(KeyEvent ke, boolean push) {
					if (ke.character == SWT.CR){
						if (push) {
							int lineNo = spin.getSelection();
							// Guards against a non-positive spinner value before it is used to
							// index lines.
							if (lineNo <= 0) return false;
							curLine = lineNo - 1;
							int seek = lines.get(curLine);
							text.setSelection(seek, seek);
							modalResult = true;
							shell.close();
						}
						return true;
					} else if (ke.keyCode == SWT.ESC) {
						if (push) shell.close();
						return true;
					}
					return false;
				}
			};

			spin.addKeyListener(key);
			linePosText.addKeyListener(key);
			lineLenText.addKeyListener(key);
			// Refreshes both info fields for the spinner's value. Values outside 1..lineCount are
			// ignored, and after any change the field shows the percentage even when the selection
			// spans several lines.
			spin.addModifyListener(new ModifyListener(){
				public void modifyText(ModifyEvent event) {
					int lineNo = spin.getSelection();
					if (1 <= lineNo && lineNo <= lineCount) {
						curLine = lineNo - 1;
						linePosText.setText(String.format(rc.getString("gotoLine_linePos_format_params_int_int"),
														  (curLine + 1) * 100 / lineCount, lineCount));

			linePosText.setSelection(0, 0);

			lineLenText.setText(String.format(rc.getString("gotoLine_lineLen_format_params_int"),
											  lines.get(curLine + 1) - lines.get(curLine)));
			lineLenText.setSelection(0, 0);
					}
				}
			});

            Composite CloseComp = new Composite(shell, SWT.NO_FOCUS);
            CloseComp.setLayout(new RowLayout(SWT.HORIZONTAL));
            Button okButton = new Button(CloseComp, SWT.NONE);
            okButton.setText(rc.getString("ok_button"));
            okButton.addListener(SWT.Selection, new Listener(){
                public void handleEvent(Event e){
					// Unlike the Enter path, this handler does not update curLine; it only moves
					// the caret to the chosen line's start offset.
					int lineNo = spin.getSelection();
					if (lineNo <= 0) return;
					int seek = lines.get(lineNo - 1);
					text.setSelection(seek, seek);
                    modalResult = true;
                    shell.close();
                }
            });
			Button cancelButton = new Button(CloseComp, SWT.NONE);
            cancelButton.setText(rc.getString("cancel_button"));
            cancelButton.addListener(SWT.Selection, new Listener(){
                public void handleEvent(Event e){
                    shell.close();
                }
            });
		}

		shell.addHelpListener(new HelpListener(){
			public void helpRequested(HelpEvent event) {
				// Help events are handled only while this dialog is the active shell.
				if (display.getActiveShell() != shell) return;
				String helpTitle = rc.getString("helpText_gotoLine_title");
				String[] helpText = rc.getStringArray("helpText_gotoLine");
				HelpTree helpTree = new HelpTree();
				helpTree.ShowHelpTree(shell, helpTitle, helpText);
			}
		});

		shell.pack();
		shell.open();
		shell.layout();

		// Auto-refresh stays suspended for as long as the dialog's event loop runs, and is resumed
		// after it ends.
		Brw.SuspendAutoRefresh();

		// Keeps the caller blocked until a handler or the window trim closes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		Brw.ResumeAutoRefresh();

		return modalResult;
	}
}
