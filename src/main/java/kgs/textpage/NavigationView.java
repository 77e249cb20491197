/*
 * Base for modal tree-selection dialogs opened over a Navigator's main window. Show builds the
 * shell, menu bar, tree and button row, lets the subclass fill the tree through InitUI, and runs a
 * local event loop until the shell is disposed. Enter, space and the matching buttons call the
 * subclass's SetTagArea, which must leave selectedArea set, and close with modalResult true.
 * Escape, Cancel and navigation keys close without confirming. endingKey and endingModKeys tell
 * the caller which key ended the dialog.
 */
package kgs.textpage;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public abstract class NavigationView implements NavigatorShellInterface
{
	protected ResourceBundle rc = ResourceBundle.getBundle("kgs.textpage.Resources");
	/**
	 * True only when the dialog ended by confirming a selection; every Show resets it to false
	 * first.
	 */
	protected boolean modalResult;

	/**
	 * Action hook for Ctrl+C and the Copy button; subclasses override exec.
	 */
	protected class CmdHandler
	{
		public void exec()
		{
		}
	}

	/**
	 * Key code and modifier mask that confirmed the dialog; the buttons record space or CR with no
	 * modifiers.
	 */
	public int endingKey = 0;
	public int endingModKeys = 0;
	/**
	 * Show reads its end offset after a confirmed close, so SetTagArea has to fill it in before
	 * returning true.
	 */
	public int[] selectedArea = null;

	protected Shell parent;
	Display display;
	protected Shell shell;
	protected Tree tree;
	protected Text textCtrl;
	
	/**
	 * Called once by Show after the tree and key listener exist and before the button row is
	 * built. It may therefore set copyCmdHandler and helpText and still get their Copy button and
	 * help listener.
	 */
	abstract boolean InitUI(Navigator navigator, int[] selArea, boolean indexNumbered);
	/**
	 * Returning false keeps the dialog open.
	 */
	abstract boolean SetTagArea(Navigator navigator);
	
	protected String helpTextTitle=null;
	protected String[] helpText=null;

	protected CmdHandler copyCmdHandler = null;
	

	// フックするキー入力
	protected class KeyHooker
	{
		/**
		 * Returning true consumes the event before the built-in Enter, space, Escape and Ctrl+C
		 * handling runs.
		 */
		boolean OnKeyPress(KeyEvent e) {
			return false;
		}
		boolean OnKeyRelease(KeyEvent e) {
			return false;
		}
	}
	protected KeyHooker keyHooker = null;

	// 検索機能
	protected TreeSearch treeSearch = null;

	public boolean Show(Navigator navigator, int[] selArea, boolean indexNumbered)
	{
		parent = navigator.mainFrame;
		textCtrl = navigator.text;
		
		this.modalResult = false;
		
		display = Display.getDefault();
		WinSize winSize = new WinSize(80, 70);
		shell = new Shell(parent, SWT.DIALOG_TRIM|SWT.APPLICATION_MODAL);
		shell.setLocation(winSize.left,winSize.top);
		shell.setSize(winSize.width,winSize.height);
		GridLayout shellGridLayout = new GridLayout( 1, true );
		shell.setLayout(shellGridLayout);
		(new NavigatorMenu(this,navigator)).SetMenuBar(shell);


		
		
		Composite treeTool = new Composite(shell, SWT.NO_FOCUS);
		treeTool.setLayout(new RowLayout(SWT.HORIZONTAL));
		
		tree = new Tree(treeTool, SWT.BORDER);

		
		tree.setLayoutData(new RowData(winSize.width,winSize.height));

		KeyAdapter keyListener = new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent event)
			{
				// Each handled key is consumed on both press and release so the tree never sees
				// it; the action itself runs on release.
				if( isKeyCommands(event,false) ) event.doit = false;
			}

			@Override
			public void keyReleased(KeyEvent event)
			{
				if( isKeyCommands(event,true) ) event.doit = false;
			}

			public boolean isKeyCommands(KeyEvent e,boolean isRelease)
			{
				if( keyHooker != null )
				{
					if( !isRelease )
					{ if( keyHooker.OnKeyPress(e) ) return true; }
					else
					{ if( keyHooker.OnKeyRelease(e) ) return true; }
				}

				if( e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR || e.keyCode == ' ' )
				{
					if( isRelease )
					{
						endingKey = e.keyCode;
						endingModKeys = e.stateMask;
						// A refused selection returns false, which leaves the release unconsumed
						// and the dialog open.
						if( !SetTagArea(navigator) ) return false;
						
						modalResult = true;
						shell.close();
					}
					return true;
				}
				if( e.keyCode == SWT.ESC )
				{
					if( isRelease ) shell.close();
					return true;
				}

				// When no copy handler is set, Ctrl+C passes through to the tree.
				if( (e.stateMask&SWT.CTRL) != 0 && e.keyCode == 'c' )
				{
					if( copyCmdHandler != null )
					{
						if(isRelease) copyCmdHandler.exec();
						return true;
					}
					return false;
				}
				
				return false;
			}
		};
		tree.addKeyListener( keyListener );

		InitUI(navigator,selArea,indexNumbered);

		Composite buttonsComposite = new Composite(shell, SWT.NO_FOCUS);
		buttonsComposite.setLayout(new RowLayout(SWT.HORIZONTAL));
		
		Button spaceButton = new Button(buttonsComposite, SWT.NONE);
		spaceButton.setText(rc.getString("spaceButton_name"));
		spaceButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// The ending key is recorded before SetTagArea runs, while the Enter button
				// records it only afterwards.
				endingKey = ' ';
				endingModKeys = 0;
				if( !SetTagArea(navigator) ) return;

				modalResult = true;
				shell.close();
			}
		});
		
		Button enterButton = new Button(buttonsComposite,SWT.NONE);
		enterButton.setText(rc.getString("enterButton_name_openClickableList"));
		enterButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				if( !SetTagArea(navigator) ) return;
				endingKey = SWT.CR;
				endingModKeys = 0;
				
				modalResult = true;
				shell.close();
			}
		});
		
		Button cancelButton = new Button(buttonsComposite,SWT.NONE);
		cancelButton.setText(rc.getString("cancel_button"));
		cancelButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				shell.close();
			}
		});
		
		if( copyCmdHandler != null )
		{
			SelectionAdapter listener = new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					copyCmdHandler.exec();
				}
				
				public void widgetDefaultSelected(SelectionEvent e)
				{
				}
			};
			Button copyButton = new Button(buttonsComposite,SWT.NONE);
			copyButton.setText(rc.getString("copy_button"));
			copyButton.addSelectionListener(listener);
		}
		
		if( helpText != null )
		shell.addHelpListener(new HelpListener()
		{
			public void helpRequested(HelpEvent e) {
				
				// Ignores help requests while another shell is active, such as an already open
				// help window.
				if( display.getActiveShell() != shell ) return;
				new HelpTree().ShowHelpTree(shell,helpTextTitle,helpText);
			}
		});
		
		shell.pack();
		shell.layout();
		// Centering runs after pack so it works from the packed size.
		winSize.Centering(shell);
		shell.open();
		
		// Auto refresh stays suspended for the whole modal loop and resumes once the shell is
		// disposed.
		Brw.SuspendAutoRefresh();
		while(!shell.isDisposed()){
			if(!display.readAndDispatch()) display.sleep();
		}
		Brw.ResumeAutoRefresh();
		
		// Clamps the selected end so it never lies beyond the end of the area passed in. For
		// example, a selArea end of 120 and a selected end of 150 gives 120.
		if( modalResult ) if( selectedArea[1] > selArea[1] ) selectedArea[1] = selArea[1];    
		
		return modalResult;
	}
	

	
	@Override
	public boolean OnNavigationCommand(Navigator navigator,char navCh)
	{
		if( navigator.IsNaviKey(shell,navCh) )
		{
			// The SetTagArea result is ignored and modalResult is not set here, so Show returns
			// false after this close.
			SetTagArea(navigator);
			shell.close();
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean OnSearchCommand(int kind)
	{
		// Without a TreeSearch, every search command reports unhandled.
		if( treeSearch == null ) return false;
		// Any kind other than the SearchParams.CMD_Search* codes returns false.
		switch(kind)
		{
		case SearchParams.CMD_SearchNew:
			// A false result from a search breaks out to the final return false.
			if(treeSearch.OnSearchNewCommand(shell)) return true;
			break;
			
		case SearchParams.CMD_SearchBefore:
			if(treeSearch.OnSearchBeforeCommand(shell)) return true;
			break;

		case SearchParams.CMD_SearchAfter:
			if(treeSearch.OnSearchAfterCommand(shell)) return true;
			break;
			
		case SearchParams.CMD_SearchFromStart:
			if(treeSearch.OnSearchFromStartCommand(shell)) return true;
			break;
		}
		return false;
	}

	// Line numbers (counted by '\r') at the start and end of the given area
	int[] GetAreaLines(char[] s,int[] area)
	{
		// Uses one pass with a running count. Characters before area[0] give lines[0], then
		// counting continues up to area[1], and both bounds stop at the text length. For "a\rb\rc"
		// and area {2,5}, the result is {1,2}.
		int[] lines={0,0};
    
		int c=0,i;
		for(i=0; i<s.length && i<area[0]; i++)
		{
			if(s[i]=='\r') c++;
		}
		lines[0] = c;
    
		for(; i<s.length && i<area[1]; i++)
		{
			if(s[i]=='\r') c++;
		}
		lines[1] = c;
    
		return lines;
	}

}
