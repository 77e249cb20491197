/*
 * Shows a modal dialog with a read-only combo of the given options and returns the chosen index.
 * Show preselects defSelection and runs a local event loop until the shell closes. Enter or OK
 * store the combo's current index in selection, Esc or Cancel store -1, and Show returns that
 * field.
 */
package kgs.textpage;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

// *** 選択ダイアログ

public class SelectBox {
	ResourceBundle rc = ResourceBundle.getBundle("kgs.textpage.Resources");
	
	/**
	 * Index preselected in the combo, so set it before calling Show.
	 */
	public int defSelection = 0;
	/**
	 * Closing by the title bar writes nothing, so Show then returns whatever this held before, -1
	 * on a fresh instance.
	 */
	public int selection = -1; // キャンセルされたら -1

	public int Show(Shell parent, String title, String[] options) {
		Display display = Display.getDefault();
		final WinSize size = new WinSize(40, 30);
		final Shell shell = new Shell(parent,
							  SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		shell.setLocation(size.left, size.top);
		shell.setSize(size.width, size.height);
		shell.setText(title);
		shell.setLayout(new GridLayout(1, true));
		
		// 行選択
		Composite rowLayout = new Composite(shell, SWT.NO_FOCUS);
		rowLayout.setLayout(new RowLayout(SWT.HORIZONTAL));
		// Read-only, so the user can only pick among the options and cannot type other text.
		final Combo optionCombo = new Combo(rowLayout, SWT.READ_ONLY);
		for ( String option : options ) {
			optionCombo.add(option);
		}
		// If defSelection is outside the options, the combo has no selection and getSelectionIndex
		// yields -1.
		optionCombo.select(defSelection);
		optionCombo.setSize(300, 24);
		
		// コンボボックスのキー選択関連
		optionCombo.addKeyListener(new KeyAdapter() { 
			public void keyPressed(KeyEvent event) {
                if (isKeyCommands(event, false)) event.doit = false;
            }
            public void keyReleased(KeyEvent event) {
                if (isKeyCommands(event, true)) event.doit = false;
            }
			public boolean isKeyCommands(KeyEvent event, boolean commit) {
                // Enter and Esc are suppressed on press and handled only on release, the call with
                // commit true, so the combo never acts on them itself.
                if (event.character == '\r' || event.character == SWT.KEYPAD_CR) {
                    if (commit) {
                    	selection = optionCombo.getSelectionIndex();
                    	shell.close();
                    }
                    return true;
                } else if (event.keyCode == SWT.ESC) {
                    if (commit) {
                    	selection = -1;
                    	shell.close();
                    }
                    return true;
                }
                return false;
            }
		});

		Composite buttonRow = new Composite(shell, SWT.NO_FOCUS);
		buttonRow.setLayout(new RowLayout(SWT.HORIZONTAL));
		Button okButton = new Button(buttonRow, SWT.NONE);
		okButton.setText(rc.getString("ok_button"));
		okButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				event.doit = false;
            	selection = optionCombo.getSelectionIndex();
                shell.close();
			}
		});
		Button cancelButton = new Button(buttonRow, SWT.NONE);
		cancelButton.setText(rc.getString("cancel_button"));
		cancelButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
            	// Same result as Esc: -1 tells the caller that no option was chosen.
            	selection = -1;
                shell.close();
			}
		});

		shell.pack();
		shell.layout();
		size.Centering(shell);
		shell.open();
		// The loop runs until close disposes the shell, so selection has been set by a handler
		// before it is returned.
		Brw.SuspendAutoRefresh();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		Brw.ResumeAutoRefresh();
		return selection;
	}
}
