/*
 * Builds an application-modal dialog sized from width and height percentages through WinSize, and
 * lets the caller stack widgets in it. Each Add method puts its widget in a new horizontal row
 * Composite, and the shell's one-column grid stacks those rows in call order. Show packs and
 * centres the shell, so widgets must be added before it is called. It then loops until the shell
 * is disposed and returns modalResult, which the close handler fills. SetHelpText routes help
 * requests to OnHelp.
 */
package kgs.textpage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class PageDlg
{
	public Display display;
	public WinSize winSize;
	public boolean modalResult = false;
	public Shell shell;
	protected String title;
	protected String[] helpText = null;
	public CloseHandler closeHandler = null;

	public PageDlg(Shell parentShell, 
		String winTitle, int widthPercent, int heightPercent,
		CloseHandler closeEvent)
	{
		display = Display.getDefault();
		winSize = new WinSize(widthPercent, heightPercent);
		int style = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL;
		shell = new Shell(parentShell, style);
		shell.setLocation(winSize.left, winSize.top);
		shell.setSize(winSize.width, winSize.height);
		title = winTitle;
		if (title != null) shell.setText(title);
		closeHandler = closeEvent;
		shell.setLayout(new GridLayout(1, true));
		shell.setImeInputMode(SWT.NONE);
		// The listener uses the constructor argument, not the closeHandler field, so assigning
		// that field later does not change what runs on close. With no handler, doit is set to
		// false and the close is refused, so the shell stays open.
		shell.addShellListener(new ShellAdapter()
			{
				@Override
				public void shellClosed(ShellEvent event)
				{
					if (closeEvent != null)
						modalResult = closeEvent.processEvent(event);
					else event.doit = false;
				}
			});
	}

	public Button AddButton(String text)
	{
		Composite group = new Composite(shell, SWT.NO_FOCUS);
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		group.setLayout(rowLayout);
		String disp = text;
		// A one-character "(X)" part becomes the mnemonic "(&X)"
		int left = disp.indexOf("(");
		int right = disp.indexOf(")");
		// Example: "Save(S)" has ( at 4 and ) at 6, which gives "Save(" and "S)", so the label
		// becomes "Save(&S)". A label such as "Open(Ctrl)" fails the right == left + 2 test and
		// stays as it is.
		if (left >= 0 && right == left + 2)
		{
			String s1 = disp.substring(0, left + 1);
			String s2 = disp.substring(left + 1, text.length());
			disp = String.format("%s&%s", s1, s2);
		}
		Button result = new Button(group, SWT.NONE);
		result.setText(disp);
		// The data keeps the label without the &, so a handler can tell buttons apart by the text
		// it passed in.
		result.setData(text);
		return result;
	}
	
	public boolean AddMessage(String text, int style)
	{
		Composite group = new Composite(shell, SWT.NO_FOCUS);
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		group.setLayout(rowLayout);
		// The caller's style is combined with a border and the box is read-only; the method always
		// returns true.
		Text msgText = new Text(group, style | SWT.BORDER);
		msgText.setText(text);
		msgText.setEditable(false);
		msgText.setSize(300, 24);
		return true;
	}
	
	public Button[] AddButton(String[] buttonList)
	{
		Composite group = new Composite(shell, SWT.NO_FOCUS);
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		group.setLayout(rowLayout);
		Button result[] = new Button[buttonList.length];
		for (int i = 0; i < buttonList.length; ++i)
		{
			String disp = buttonList[i];
			// A one-character "(X)" part becomes the mnemonic "(&X)"
			int left = disp.indexOf("(");
			int right = disp.indexOf(")");
			if (left >= 0 && right == left + 2)
			{
				String s1 = disp.substring(0, left + 1);
				String s2 = disp.substring(left + 1, disp.length());
				disp = String.format("%s&%s", s1, s2);
			}
			result[i] = new Button(group, SWT.NONE);
			result[i].setText(disp);
			// All these buttons share one row Composite, so they sit side by side, while each
			// single AddButton call starts a new row.
			result[i].setData(buttonList[i]);
		}
		return result;
	}

	public Text AddMultiText()
	{
		Composite group = new Composite(shell, SWT.NO_FOCUS);
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		group.setLayout(rowLayout);
		int style = SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL;
		Text result = new Text(group, style);
		result.setLayoutData(new RowData(winSize.width, winSize.height));
		return result;
	}

	public List AddList()
	{
		Composite group = new Composite(shell, SWT.NO_FOCUS);
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		group.setLayout(rowLayout);
		int style = SWT.BORDER;
		List result = new List(group, style);
		result.setLayoutData(new RowData(winSize.width, winSize.height));
		return result;
	}

	public Table AddTable()
	{
		Composite group = new Composite(shell, SWT.NO_FOCUS);
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		group.setLayout(rowLayout);
		int style = SWT.BORDER | SWT.FULL_SELECTION;
		Table result = new Table(group, style);
		result.setSize(winSize.width, winSize.height);
		result.setLayoutData(new RowData(winSize.width, winSize.height));
		return result;
	}

	public boolean Show()
	{
		modalResult = false;
		shell.pack();
		shell.layout();
		winSize.Centering(shell);
		shell.open();
		// Brw auto refresh is held off while the dialog is open. The loop below blocks the caller
		// until the shell is disposed, and only then does refresh resume.
		Brw.SuspendAutoRefresh();

		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		Brw.ResumeAutoRefresh();
		return modalResult;
	}

	void SetHelpText(String[] text)
	{
		helpText = text;
		shell.addHelpListener(new HelpListener()
			{
				@Override
				public void helpRequested(HelpEvent event)
				{
					OnHelp();
				}
			});
	}

	void OnHelp()
	{
		// Help is shown only when this dialog is the active shell and help text has been set.
		if (display.getActiveShell() != shell) return;
		if (helpText == null) return;
		HelpTree dlg = new HelpTree();
		dlg.ShowHelpTree(shell, title, helpText);
	}

}
