/*
 * Turns a JavaBrowser into a keyboard-driven text browser and plain-text editor on SWT. Pages are
 * rendered as plain text into one multi-line Text widget, and keys, menus and dialogs drive
 * navigation, bookmarks, search and replace, file open and save, and sessions with an external
 * bridge object. main picks one of two run modes from the arguments; each mode starts the bridge,
 * builds the window, runs the event loop and tears everything down in a fixed order. Every browser
 * action returns an int code: OnResult turns it into a text refresh and a sound, then callers
 * branch on the same code. The widget's editable flag separates browse mode from edit mode, and
 * page URL, title, history, modified flag and file path are shared by all commands.
 */
package kgs.textpage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

import kgs.misctextpage.CallVBC;
import kgs.misctextpage.CallVBC32;
import kgs.misctextpage.CallVBC64;
import kgs.misctextpage.LogOut;
import kgs.sdk.AccessKeyInfo;
import kgs.sdk.ActionCallback;
import kgs.sdk.DivTagInfo;
import kgs.sdk.FormTagInfo;
import kgs.sdk.GroupFunction;
import kgs.sdk.GroupSetting;
import kgs.sdk.InputFilePathInfo;
import kgs.sdk.JavaBrowser;
import kgs.sdk.LinkInfo;
import kgs.sdk.MapAreaInfo;
import kgs.sdk.TabOrderInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Owns the window, the text widget, the browser instance and all page and file state; every SWT
 * listener and browser callback in the class runs on the UI thread and changes these fields
 * directly.
 */
public class TextPage
{
	/**
	 * Supplies every title, menu label, message, help array and file filter used below; a missing
	 * key makes getString or getStringArray throw MissingResourceException.
	 */
	ResourceBundle rc = ResourceBundle.getBundle("kgs.textpage.Resources");
	/**
	 * Bridge object created at the start of RunMain or RunSapieMode, so OnSettingsBrlConvCommand
	 * can use it only after one of those has run.
	 */
	static CallVBC vbc = null;
	/**
	 * Starts true and is cleared by InitProgram when browser mode is requested; while true,
	 * SetTitleBar, ResetContentsMenu and ResetMenus return at once.
	 */
	boolean fSapieMode = true;
	/**
	 * True only while a SapieSession.DoSession call runs; the download callback reads it to take
	 * the file name from sapieUtil instead of showing a save dialog.
	 */
	boolean fInSapieSession =  false;
	SapieModeUI sapieModeUI;
	SapieUtil sapieUtil;
	
    /**
     * Any exception escaping InitProgram or either run mode is printed and main returns, which
     * ends the program.
     */
    public static void main( String[] args )
    {
    	try {
    		TextPage textPage = new TextPage();
	    	textPage.InitProgram(args);
    		if (textPage.fSapieMode)
    			textPage.RunSapieMode();
    		else
    		    textPage.RunMain();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

	/**
	 * Runs with the window and loop supplied by SapieModeUI. Order matters: Init's result decides
	 * whether Start and OnInitDlg get the shell; text must be copied from sapieModeUI before
	 * InitBrw hooks the browser to it; after the loop, End runs only if Start succeeded, close
	 * saves cookies and disposes helpers, and Term runs last only if Init succeeded.
	 */
	public void RunSapieMode() {
		// Used as a flag: set to 1 only when Start reports success, so End is paired with a
		// successful Start.
		int hSapieThread=0;
		// Picks one of the two bridge implementations from the os.arch system property; the rest
		// of the code uses either one through the same CallVBC calls.
		if (System.getProperty("os.arch").equals(""))
			vbc = new CallVBC32();
		else
			vbc = new CallVBC64();
		boolean exists = vbc.Init();
		mainFrame = sapieModeUI.OpenMainDialog(null);
		text=sapieModeUI.text;
		InitBrw();
		if (exists)
		{
			// One-element arrays act as out-parameters for Start, both preset to -1.
			int[] pIdentify = {-1};
			int[] pSapieVersion = {-1};
			if (vbc.Start(mainFrame, pIdentify, pSapieVersion))
				hSapieThread = 1;
			vbc.OnInitDlg(mainFrame);
		}
        sapieModeUI.MessageLoop(mainFrame);
		if (hSapieThread!=0)
			vbc.End();
		close();
		if (exists)
			vbc.Term();
	}
	
	/**
	 * Runs a bridge session over the current window and browser while fInSapieSession is set, so
	 * downloads during the session are named by sapieUtil; the text widget is left as it is
	 * afterwards.
	 */
	public void SapieModeSearch() {
		SapieSession sapieSession = new SapieSession(mainFrame, brw, sapieUtil);
		fInSapieSession = true;
		sapieSession.DoSession(fSapieMode);
		fInSapieSession = false;
	}
	
	Display display;
    Shell mainFrame = null;
    Text text = null;
    /**
     * Set by the modify listener on every change, including programmatic setText calls, so each
     * path that loads text into the widget clears it again afterwards; SaveUpdates reads it.
     */
    boolean textModified = false;
    /**
     * True while the editable widget holds page source from OnShowHtmlEditCommand, so the next use
     * of that command returns to the rendered page instead.
     */
    boolean showingHtmlSource = false;
    /**
     * Null while a browser page is shown; NewFile stores the untitled resource name, open and save
     * store the chosen path. OnSaveFileCommand uses it to decide whether to ask for a name.
     */
    String currentFilePath = null;
    /**
     * Charset found by ReadTextFromFile or reported with the page source; null makes
     * WriteFileWithEncoding fall back to the settings default.
     */
    String currentFileEncoding = null;
    FavoritePage favorite;
    SearchParams searchParams;
    OpenUrl openUrl;
    SettingsUI settingsUI;
    /**
     * Title and URL start as empty strings, not null, so OnPageUpdated can call pageURL.equals on
     * the first load.
     */
    String pageTitle = "";
    String pageURL = "";
    /**
     * True when the page just shown was not in the history list yet; OnResult uses it to choose
     * between two page sounds.
     */
    boolean fIsNew = false;
    /**
     * True when the latest full refresh changed the URL; callers run CheckPageAction only in that
     * case.
     */
    boolean fPageChanged = false;
    /**
     * History cursor: pagePosIndex points at the current entry in pagePosList, SetPagePosInfo
     * inserts new pages right after it, and back, forward and history commands move it.
     */
    int pagePosIndex;
	ArrayList<PagePosInfo> pagePosList;
    /**
     * Null until the first page refresh; while null, ResetContentsMenu stops before updating
     * counts and the access key and tab order commands do nothing.
     */
    ArrayList<AccessKeyInfo> accessKeyList = null;
    ArrayList<TabOrderInfo> tabOrderList = null;
    Navigator nv = null;
    JavaBrowser brw;

    /**
     * Wires the shared helpers before any widget exists: openUrl and favorite share the settings
     * object, openUrl also gets favorite, and the browser is created with the settings' debug
     * flag. display stays null until open or the other run mode sets up the window.
     */
    public TextPage()
    {
    	display = null;
    	favorite = new FavoritePage();
    	searchParams = SearchParams.GetUniqueInstance();
    	openUrl = new OpenUrl();
    	settingsUI = SettingsUI.GetUniqueInstance(); 
    	openUrl.settingsUI = settingsUI;
    	favorite.settingsUI = settingsUI;
    	openUrl.favorite = favorite;
    	brw = Brw.UniqueInstance(settingsUI.debugOutput);
    	nv = new Navigator();
		sapieUtil = new SapieUtil();
		sapieModeUI = new SapieModeUI(this, sapieUtil);
    }
    
    /**
     * Resets history and connects the browser to this window through an ActionCallback, then loads
     * cookies and applies text decoration, user agent and iframe grouping. It must run after
     * mainFrame and text are assigned, because the callbacks and OnResult use both.
     */
    public void InitBrw()
    {
        pagePosIndex = 0;
		pagePosList = new ArrayList<PagePosInfo>();
    	
    	brw.initialize(new ActionCallback() {
    		// Plays a dialog sound, a different one for "form", and always lets the browser open
    		// its UI.
    		public boolean queryOpenUI(String name)
    		{
    			String windowsSoundName = "Open_Dm7";
    			if (name.equals("form"))
    				windowsSoundName = "Open_Dsus4";
    			PlayBrwDlgSound(windowsSoundName);
    			return true;
    		}
    		public void onOpenUI(String name, Shell uiShell) {
    			Brw.onOpenUI(name, uiShell);
    		}
    		// Refreshes the text from an automatic browser refresh through the same OnResult path
    		// as a user load; for codes 2, 3, 4 and 10 it then runs page actions when the URL
    		// changed.
    		public void onAutoRefresh(int code) {
    			OnResult(code);
    			switch (code) {
    				case 2:
    				case 3:
    				case 4:
    				case 10:
    					if (fPageChanged)
    						CheckPageAction();
    					break;
    			}
    		}
    		// Returns the download path, or null to cancel. During a session sapieUtil picks the
    		// name; otherwise a save dialog is shown until the user cancels or picks a writable
    		// path.
    		public String getSaveFilePath(String proposedFileName, long contentLength) {
    			PlaySound("Open_Dm7");
    			if (fInSapieSession)
    				return sapieUtil.GetDownloadFileName(proposedFileName);
    			else {
	    			String fileName = null;
	    			String folderPath = settingsUI.GetDownloadPath(true);
	    			String filterExtensions[] = rc.getStringArray("allFile_filter_extensions");
	    			String filterNames[] = rc.getStringArray("allFile_filter_names");
	    			FileDialog fd = new FileDialog(mainFrame, SWT.SAVE);
	    			// An empty proposed name is replaced with a fixed default so the dialog never
	    			// opens with a blank name.
	    			if (proposedFileName.equals(""))
	    				proposedFileName = "Untitle.bin";
	    			fd.setFileName(proposedFileName);
	    			fd.setFilterExtensions(filterExtensions);
	    			fd.setFilterNames(filterNames);
	    			// Only a non-empty download folder that does not start with a dot is preset;
	    			// otherwise the dialog opens in its own default folder.
	    			if (folderPath.length()>0 && !folderPath.startsWith("."))
	    				fd.setFilterPath(folderPath);
	    			fd.setOverwrite(true);
	    			// Each chosen path is tested by writing a short placeholder text to it through
	    			// WriteFile; on failure a message is shown and the dialog reopens, and
	    			// cancelling breaks out with fileName still null.
	    			while (true) {
		    			fileName = fd.open();
		    			if (null==fileName)
		    				break;
		    			if (WriteFile("Download file", fileName))
		    				break;
		    			MessageBox msgBox = new MessageBox(mainFrame, SWT.OK+SWT.ICON_INFORMATION);
		    			msgBox.setText(rc.getString("textPage_title"));
		    			msgBox.setMessage(rc.getString("downloadFile_invalid_path"));
		    			msgBox.open();
	    			}
	    			return fileName;
    			}
    		}
    		// Fills info with the chosen folder and file names and returns true; on cancel it
    		// returns false and leaves info unchanged.
    		public boolean getFilePath(InputFilePathInfo info) {
    			PlaySound("Open_Dm7");
    			String filterExtensions[] = rc.getStringArray("allFile_filter_extensions");
    			String filterNames[] = rc.getStringArray("allFile_filter_names");
    			FileDialog fd;
    			if (info.multiple) {
    				fd = new FileDialog(info.parent, SWT.OPEN+SWT.MULTI);
    				fd.setText(rc.getString("input_multiFile_title"));
    			} else {
    				fd = new FileDialog(info.parent, SWT.OPEN);
    				fd.setText(rc.getString("input_singleFile_title"));
    			}
    			fd.setFilterExtensions(filterExtensions);
    			fd.setFilterNames(filterNames);
    			// Presets the dialog with the first earlier file name and the earlier folder, when
    			// present.
    			if (null!=info.fileNames && info.fileNames.length>0)
    				fd.setFileName(info.fileNames[0]);
    			if (null!=info.folderPath && info.folderPath.length()>0)
    				fd.setFilterPath(info.folderPath);
    			String fileName = fd.open();
    			if (null==fileName)
    				return false;
    			info.folderPath = fd.getFilterPath();
				// Guarantees a trailing separator so callers can append a name directly; for
				// example "docs" becomes "docs" followed by File.separator.
				if (!info.folderPath.endsWith(File.separator))
					info.folderPath += File.separator;
    			// getFileNames and getFileName return bare names without the folder, which is why
    			// the folder is stored separately above.
    			if (info.multiple)
    				info.fileNames = fd.getFileNames();
    			else
    				info.fileNames = new String[] {fd.getFileName()};
                return true;
    		}
    		// Plays a tick on every even percentage above zero, a different one for loading and
    		// downloading; 1 and 3 are silent, 2 and 4 tick, so a run from 0 to 100 gives at most
    		// 50 ticks.
    		public void onProcessing(String action, int percentage) {
    			if (action.equals("loading") && percentage>0 && (percentage%2)==0)
    				PlayProgressSound("Note_eg");
    			else if (action.equals("downloading") && percentage>0 && (percentage%2)==0)
        			PlayProgressSound("Note_ec");
    		}
    	});

    	// Cookies are loaded only after initialize has attached the callback, and before any page
    	// is requested.
    	LoadCookieInfo();
    	TextDecorationSettings tds = new TextDecorationSettings();
    	brw.setTextDecoration(tds.GetSettings());
    	// userAgentIndex selects the string from userAgentValues; OnSettingsGeneralCommand updates
    	// the browser from the same pair when the index changes.
    	brw.setUserAgent(settingsUI.userAgentValues[settingsUI.userAgentIndex]);
    	GroupFunction gf = new GroupFunction();
    	gf.iframe = new GroupSetting(true, -1);
    	brw.setGroupFunction(gf);
    }

    /**
     * Browser mode: builds its own window with open, loads the start page, runs the loop, then
     * tears down in the same order as RunSapieMode.
     */
    public void RunMain()
    {
        int hSapieThread=0;
		if (System.getProperty("os.arch").equals(""))
			vbc = new CallVBC32();
		else
			vbc = new CallVBC64();
		boolean exists = vbc.Init();
		open();
		if (exists)
		{
			int[] pIdentify = {-1};
			int[] pSapieVersion = { -1 };
			if (vbc.Start(mainFrame, pIdentify, pSapieVersion))
				hSapieThread = 1;
			vbc.OnInitDlg(mainFrame);
		}
		// If the start page does not load and nothing else filled the widget, a resource message
		// is shown read-only so the window is not blank.
		if (!GotoStartpage())
	    {
	    	if (IsTextEmpty())
	    		SetTextMessage("pageNotLoaded");
	    }
		messageLoop();
		if (hSapieThread!=0)
			vbc.End();
		
		close();
		if (exists)
			vbc.Term();
    }
    
	/**
	 * Builds the shell and text widget, then adds listeners, browser hooks and menus. InitBrw must
	 * follow the text widget's creation, SetMenuBar reads settingsUI.functionSet to decide which
	 * items exist, and the shell is opened last.
	 */
	public void open()
	{
		display = Display.getDefault();
		WinSize winSize = new WinSize(80, 80);
		Shell dlg = new Shell(SWT.CLOSE | SWT.TITLE);
		dlg.setLocation(winSize.left, winSize.top);
		dlg.setSize(winSize.width, winSize.height);
		dlg.setText(rc.getString("textPage_title"));
		GridLayout layout = new GridLayout(1, true);
		dlg.setLayout(layout);
		// Closing the shell, which File > Exit also does through close, first runs SaveUpdates;
		// cancelling that prompt keeps the window open.
		dlg.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				if (!SaveUpdates())
					e.doit = false;
			}
		});
		dlg.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent e) {
				OnHelp();
			}
		});
		mainFrame = dlg;
		text = new Text(dlg, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		text.setText("");
		// Caps the widget at 65536 characters; OnShowHtmlEditCommand uses the same bound to send
		// larger page source to a file instead.
		text.setTextLimit(65536);
		// FILL and grab in both directions make the text widget take the whole client area of the
		// one-column grid.
		GridData data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.verticalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		text.setLayoutData(data);
		SetTextTraverseListener();
		SetTextKeyListener();
		SetTextModifyListener();
		InitBrw();
		SetMenuBar();
		nv.SetUI(mainFrame, text, settingsUI);
		dlg.open();
		dlg.layout();
	}

	/**
	 * Shows help only when the main shell is active. Editable and read-only text get different
	 * title and help arrays, a function set below 1 switches to the main-window title, and in
	 * browse mode the first help line is replaced by the function set description.
	 */
	void OnHelp() {
		if (display.getActiveShell()!=mainFrame)
			return;
		HelpTree helpTree = new HelpTree();
		if (text.getEditable()) {
			String title = rc.getString("helpText_editorMode_title");
			String[] help = rc.getStringArray("helpText_editorMode");
			if (settingsUI.functionSet<1)
				title = rc.getString("helpText_mainWindow_title");
			helpTree.ShowHelpTree(mainFrame, title, help);
		} else {
			String title = rc.getString("helpText_browseMode_title");
			String[] help = rc.getStringArray("helpText_browseMode");
			if (settingsUI.functionSet<1)
				title = rc.getString("helpText_mainWindow_title");
			help[0] = String.format(rc.getString("functionSet_expression_param_str_str"), settingsUI.GetFunctionSetName(), settingsUI.GetFunctionSetFeature());
			helpTree.ShowHelpTree(mainFrame, title, help);
		}
	}
	
	/**
	 * Any argument containing "/browser" anywhere selects browser mode; with no such argument
	 * fSapieMode stays true.
	 */
	boolean InitProgram(String[] args) {
		for (String arg : args) {
			if (arg.indexOf("/browser")>=0) {
				fSapieMode = false;
			}
		}
		return false;
	}
	
	/**
	 * Menu items are kept as fields so the Reset methods and OnNaviControlCommand can reach them;
	 * items that exist only for a higher function set are null otherwise, and code touching those
	 * items checks for null first.
	 */
	MenuItem contentsItem;
	MenuItem sectionListItem;
	MenuItem frameListItem;
	MenuItem divListItem;
	MenuItem listTagListItem;
	MenuItem linkListItem;
	MenuItem mapListItem;
	MenuItem formListItem;
	MenuItem accessKeyListItem;
	MenuItem tabOrderListItem;
	MenuItem cutItem;
	MenuItem pasteItem;
	MenuItem editModeItem;
	MenuItem showHtmlItem;
	MenuItem substToItem;
	MenuItem naviItem;
	MenuItem naviPrevButtonItem;
	MenuItem naviPrevComboItem;
	MenuItem naviPrevEditItem;
	MenuItem naviPrevHeaderItem;
	MenuItem naviPrevItemItem;
	MenuItem naviPrevLinkItem;
	MenuItem naviPrevListItem;
	MenuItem naviPrevFrameItem;
	MenuItem naviPrevRadioItem;
	MenuItem naviPrevTableItem;
	MenuItem naviPrevCheckItem;
	MenuItem naviNextButtonItem;
	MenuItem naviNextComboItem;
	MenuItem naviNextEditItem;
	MenuItem naviNextHeaderItem;
	MenuItem naviNextItemItem;
	MenuItem naviNextLinkItem;
	MenuItem naviNextListItem;
	MenuItem naviNextFrameItem;
	MenuItem naviNextRadioItem;
	MenuItem naviNextTableItem;
	MenuItem naviNextCheckItem;
	MenuItem sapieAccessItem;
	MenuItem settingsSetToStartpageItem;
	
	String testMainResult = null;
	
	/**
	 * Logs each argument and tries to open it, stopping at the first that opens. Arguments
	 * matching the first test are read through LogOut as a list of further arguments and parsed
	 * recursively, and a true result from that pass ends the scan; arguments naming an existing
	 * file are turned into a file URL first.
	 */
	boolean TestParseArgs(String[] args) {
		for (String arg : args) {
			LogOut log = new LogOut();
			log.Output("arg:" + arg);
			if (arg.indexOf("")>=0) {
				LogOut _log = new LogOut();
				ArrayList<String> alist = _log.ReadFile(arg);
				if (null!=alist) {
					String[] _args = alist.toArray(new String[alist.size()]);
					if (TestParseArgs(_args))
						return true;
				}
				continue;
			}
			try {
				File file = new File(arg);
				if (file.isFile()) {
					arg = file.toURL().toString();
					log.Output("url:" + arg);
				}
			} catch (Exception e) {
				continue;
			}
			if (OpenUrlKeyword(arg))
				return true;
		}
		return false;
	}
	
	boolean IsTextEmpty() {
		String text_text = text.getText();
		if (text_text.equals(""))
			return true;
		return false;
	}

	/**
	 * Joins the resource lines with CR LF and shows them read-only; textModified is cleared
	 * because setText has just set it through the modify listener.
	 */
	void SetTextMessage(String rsname) {
		StringBuffer sbuff = new StringBuffer();
		String[] messageArray = rc.getStringArray(rsname);
		for (String message : messageArray) {
			sbuff.append(message);
			sbuff.append("\r\n");
		}
		text.setText(sbuff.toString());
		text.setEditable(false);
		textModified = false;
	}
	
    /**
     * Standard SWT loop: dispatch pending events, sleep when none are queued, and stop once the
     * main shell is disposed.
     */
    public void messageLoop() {
        while (!mainFrame.isDisposed())
        {
        	if (!display.readAndDispatch())
        		display.sleep();
        }
    }

    /**
     * Cookies are saved first because SaveCookieInfo reads the table from brw, which is disposed
     * two lines later.
     */
    public void close() {
    	SaveCookieInfo();
    	searchParams.dispose();
    	openUrl.dispose();
    	brw.dispose();
    	settingsUI.dispose();
    }
    
	/**
	 * Cancelling Tab and Shift+Tab traversal keeps these keys in the text widget instead of moving
	 * focus to another control.
	 */
	void SetTextTraverseListener()
	{
		text.addTraverseListener(new TraverseListener(){
			public void keyTraversed(TraverseEvent e) {
				switch (e.detail)
				{
				case SWT.TRAVERSE_TAB_PREVIOUS:
				case SWT.TRAVERSE_TAB_NEXT:
					e.doit = false;
					break;
				}
			}
		});
	}
	
	/**
	 * Beeps when Up is pressed on the first line or Down on the last. In read-only mode the keys
	 * listed in isKeyCommands become browser commands, and consumed keys have doit cleared on both
	 * press and release.
	 */
	void SetTextKeyListener()
	{
		text.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) 
			{
				if (e.keyCode==SWT.ARROW_UP)
				{
					if (text.getCaretLineNumber()==0)
						display.beep();
				}
				else if (e.keyCode==SWT.ARROW_DOWN)
				{
					if (text.getCaretLineNumber()>=text.getLineCount()-1)
						display.beep();
				}
				if (!text.getEditable())
				{
					if (isKeyCommands(e, false))
					{
						e.doit = false;
					}
				}
			}
			public void keyReleased(KeyEvent e)
			{
				if (!text.getEditable())
				{
					if (isKeyCommands(e, true))
					{
						e.doit = false;
					}
				}
			}
			
			// Returns true for keys this listener consumes; fKeyUp says whether to act, so both
			// halves of a key are swallowed but the action runs once, on release. Click types
			// passed to CallClickPos: Enter 1, Ctrl+Enter and F12 2, Space 3, Esc 4, '+' 5, '-' 6.
			public boolean isKeyCommands(KeyEvent e, boolean fKeyUp)
			{
				// Alt+Enter shows position info; Alt+Shift with a key code below 128 looks up an
				// access key only on release and is consumed only when a key matches, so the press
				// half is not consumed.
				if ((e.stateMask & SWT.ALT)!=0)
				{
					if (e.keyCode==SWT.CR)
					{
						if (fKeyUp)
							ShowPositionInfo();
						return true;
					}
					else if ((e.stateMask & SWT.SHIFT)!=0)
					{
						if (e.keyCode<128 && fKeyUp)
						{
							if (IsAccessKey((char)e.keyCode))
								return true;
						}
					}
				}
				else if (e.keyCode==SWT.CR || e.keyCode==SWT.KEYPAD_CR)
				{
					if (fKeyUp)
					{
						SavePagePos();
						Point sel = text.getSelection();
						int clickType=1;
						if ((e.stateMask & SWT.CTRL)!=0)
							clickType=2;
						CallClickPos(sel.x, clickType);
					}
					return true;
				}
				else if (e.keyCode==SWT.F5)
				{
					if (fKeyUp)
						Reload();
					return true;
				}
				else if (e.keyCode==SWT.F12)
				{
					if (fKeyUp)
					{
						SavePagePos();
						Point sel = text.getSelection();
						CallClickPos(sel.x, 2);
					}
					return true;
				}
				else if (e.keyCode==' ')
				{
					if (fKeyUp)
					{
						if ((e.stateMask & SWT.CTRL)!=0)
							CheckDivAction();
						else
						{
							int clickType=3;
							Point sel = text.getSelection();
							CallClickPos(sel.x, clickType);
						}
					}
					return true;
				}
				else if (e.keyCode==SWT.ESC)
				{
					if (fKeyUp)
					{
						SavePagePos();
						Point sel = text.getSelection();
						CallClickPos(sel.x, 4);
					}
					return true;
				}
				else if (e.character=='+')
				{
					if (fKeyUp)
					{
						SavePagePos();
						Point sel = text.getSelection();
						CallClickPos(sel.x, 5);
					}
					return true;
				}
				else if (e.character=='-')
				{
					if (fKeyUp)
					{
						SavePagePos();
						Point sel = text.getSelection();
						CallClickPos(sel.x, 6);
					}
					return true;
				}
				else if (brw.isNavigationEvent(e))
				{
					if (fKeyUp)
					{
						int[] selection = new int[2];
						Point sel = text.getSelection();
						selection[0] = sel.x;
						selection[1] = sel.y;
						if (brw.onNavigationEvent(e, selection))
						{
							MidiSound midiSoundThread = new MidiSound("");
							new Thread(midiSoundThread).start();
							text.setSelection(selection[0], selection[1]);
							SetPagePosInfo();
						}
						else
						{
							MidiSound midiSoundThread = new MidiSound("Down_ec");
							new Thread(midiSoundThread).start();
						}
					}
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * Fires on every change, including setText from page loads, which is why those paths clear
	 * textModified afterwards.
	 */
	void SetTextModifyListener()
	{
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				textModified = true;
			}
		});
	}
	
	/**
	 * Does nothing in sapie mode. In edit mode the title shows the file path, else the page title,
	 * else the untitled name; since pageTitle starts as an empty string, the untitled name appears
	 * only when pageTitle is null.
	 */
	void SetTitleBar() {
		if (fSapieMode)
			return;
		if (text.getEditable()) {
			String title = null;
			String filePath = null;
			if (null!=currentFilePath)
				filePath = currentFilePath;
			else if (null!=pageTitle)
				filePath = pageTitle;
			else
				filePath = rc.getString("untitled_filename");
			title = String.format(rc.getString("editable_textPage_title_param_str"), filePath);
			mainFrame.setText(title);
		} else {
			mainFrame.setText(String.format(rc.getString("textPage_title_param_str"), pageTitle));
		}
	}
	
	/**
	 * Builds the menus left to right in this order; OnSettingsGeneralCommand disposes the bar and
	 * calls this again when the function set changes.
	 */
	void SetMenuBar() {
		Menu menu = new Menu(mainFrame, SWT.BAR);
		mainFrame.setMenuBar(menu);
		SetFileMenu(menu);
		SetContentsMenu(menu);
		SetEditMenu(menu);
		SetSearchMenu(menu);
		SetNaviMenu(menu);
		SetProgramMenu(menu);
		SetSettingsMenu(menu);
		SetHelpMenu(menu);
	}
	
	/**
	 * Asks the browser for a bookmark at the offset, passing range as [offset, offset] to be
	 * widened in place. A widened range names the bookmark by the covered text, e.g. [10, 18]
	 * gives characters 10 to 17; otherwise the whole line around the offset is used.
	 */
	BookmarkInfo GetBookmark(int lineOffset) {
		int[] range = new int[] {lineOffset, lineOffset};
		BookmarkInfo bi = new BookmarkInfo();
		bi.bookmark = brw.getBookmark(lineOffset, range);
		if (range[1]>range[0])
		{
			bi.posName = text.getText().substring(range[0], range[1]);
		}
		else
		{
			bi.posName = getLineText(lineOffset);
		}
		bi.url = pageURL;
		return bi;
	}
	
	/**
	 * Grows left and right from the offset while characters are at least a space, so CR, LF and
	 * tab end the line. For "ab\r\ncd" and offset 5, from stops at 4 and to at 6, giving "cd".
	 */
	String getLineText(int lineOffset)
	{
		String text_text = text.getText();
		char[] text_text_array = text_text.toCharArray();
		int from = lineOffset;
		while(from>0 && text_text_array[from-1]>=' ')
			from--;
		int to = lineOffset;
		while (to<text_text_array.length && text_text_array[to]>=' ')
			to++;
		return text_text.substring(from, to);
	}
	
	/**
	 * Returns false without loading when the URL is empty. Codes 2, 3 and 10 move the caret to the
	 * browser's active position and may auto-click there, code 4 loads without positioning, and
	 * any other code returns false.
	 */
	boolean GotoBookmark(BookmarkInfo bi)
	{
		if (bi.url.equals(""))
			return false;
		boolean hasPosition = false;
		int[] range = new int[] {0, 0};
		switch (OnResult(brw.loadPage(mainFrame, bi.url, bi.bookmark)))
		{
		case 2:
		case 3:
		case 10:
			hasPosition = true;
			break;
		case 4:
			break;
		default:
			return false;
		}
		if (hasPosition)
		{
			brw.getActivePosition(range);
			text.setSelection(range[0], range[1]);
			// With autoClick, IsOnClickableTag posts Enter or Space when the new caret lies on a
			// link, map area or form.
			if (bi.autoClick)
				IsOnClickableTag(range[0]);
		}
		return true;
	}
	
	/**
	 * New and Open file items exist only when the function set is at least 1; Save, Save As,
	 * download folder and Exit are always present.
	 */
	void SetFileMenu(Menu menu) {
		MenuItem cascade = new MenuItem(menu, SWT.CASCADE);
		cascade.setText(rc.getString("file_menu"));
		Menu mParent = new Menu(cascade);
		cascade.setMenu(mParent);
		MenuItem openUrlItem = new MenuItem(mParent, SWT.PUSH);
		openUrlItem.setText(rc.getString("file_openUrl_menu"));
		openUrlItem.setAccelerator(SWT.CTRL + 'o');
		openUrlItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnOpenUrlCommand();
			}
		});
		MenuItem favoritePageItem = new MenuItem(mParent, SWT.PUSH);
		favoritePageItem.setText(rc.getString("file_favoritePage_menu"));
		favoritePageItem.setAccelerator(SWT.CTRL + 'J');
		favoritePageItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnFavoritePageCommand();
			}
		});
		MenuItem newFileItem;
		MenuItem openFileItem;
		new MenuItem(mParent, SWT.SEPARATOR);
		if (settingsUI.functionSet<1) {
			newFileItem = null;
			openFileItem = null;
		} else {
			newFileItem = new MenuItem(mParent, SWT.PUSH);
			newFileItem.setText(rc.getString("file_newFile_menu"));
			newFileItem.setAccelerator(SWT.CTRL + 'N');
			newFileItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					OnNewFileCommand();
				}
			});
			openFileItem = new MenuItem(mParent, SWT.PUSH);
			openFileItem.setText(rc.getString("file_openFile_menu"));
			openFileItem.setAccelerator(SWT.CTRL + SWT.SHIFT + 'o');
			openFileItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					OnOpenFileCommand();
				}
			});
		}
		MenuItem saveItem = new MenuItem(mParent, SWT.PUSH);
		saveItem.setText(rc.getString("file_save_menu"));
		saveItem.setAccelerator(SWT.CTRL + 's');
		saveItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnSaveFileCommand();
			}
		});
		MenuItem saveAsItem = new MenuItem(mParent, SWT.PUSH);
		saveAsItem.setText(rc.getString("file_saveas_menu"));
		saveAsItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnSaveAsFileCommand();
			}
		});
		new MenuItem(mParent, SWT.SEPARATOR);
		MenuItem openDownloadFolderItem = new MenuItem(mParent, SWT.PUSH);
		openDownloadFolderItem.setText(rc.getString("file_openDownloadFolder_menu"));
		openDownloadFolderItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// OpenTheFolder returns false only for a null or empty path, which is when the
				// not-specified message appears.
				if (!OpenTheFolder(settingsUI.GetDownloadPath(false))) {
					MessageBox msgBox = new MessageBox(mainFrame, SWT.OK+SWT.ICON_INFORMATION);
					msgBox.setText(rc.getString("textPage_title"));
					msgBox.setMessage(rc.getString("downloadFile_not_specified"));
					msgBox.open();
				}
			}
		});
		new MenuItem(mParent, SWT.SEPARATOR);
		MenuItem exitItem = new MenuItem(mParent, SWT.PUSH);
		exitItem.setText(rc.getString("file_exit_menu"));
		exitItem.setAccelerator(SWT.ALT + SWT.F4);
		exitItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnExitAppCommand();
			}
		});
	}

	/**
	 * Asks to save edits, records the caret, then loads whatever the open-URL dialog stored in
	 * lastUrl; returns false on cancel or a failing load.
	 */
	boolean OnOpenUrlCommand() {
		if (!SaveUpdates())
			return false;
		SavePagePos();
		if (!openUrl.ShowOpenUrlDialog(mainFrame))
			return false;
		return OpenUrlKeyword(openUrl.lastUrl);
	}

	boolean OpenUrlKeyword(String keyword) {
		BookmarkInfo bookmark = favorite.SearchBookmark(keyword);
		if (null!=bookmark)
			return GotoBookmark(bookmark);
		String url = favorite.CheckPageShortName(keyword);
		if (null!=url)
			keyword = url;
		else {
			try {
				if (keyword.indexOf(":/")<0)
					keyword = "http://"+keyword;
			} catch (Exception e) {}
		}
		// Codes 2, 3, 4 and 10 store lastUrl in the URL list and may run page actions; 5 and 7
		// show the load-failed message and 9 the no-connection message, all three returning false;
		// any other code, such as 1 or 6, returns true.
		switch (OnResult(brw.loadPage(mainFrame, keyword))) {
		case 2:
		case 3:
		case 4:
		case 10:
			openUrl.add(openUrl.lastUrl);
			if (fPageChanged)
				CheckPageAction();
			break;
		case 5:
		case 7:
			{
				MessageBox msgBox = new MessageBox(mainFrame, SWT.OK+SWT.ICON_INFORMATION);
				msgBox.setText(rc.getString("textPage_title"));
				msgBox.setMessage(rc.getString("openURL_failed"));
				msgBox.open();
			}
			return false;
		case 9:
			{
				MessageBox msgBox = new MessageBox(mainFrame, SWT.OK+SWT.ICON_INFORMATION);
				msgBox.setText(rc.getString("textPage_title"));
				msgBox.setMessage(rc.getString("openURL_failed_noConnection"));
				msgBox.open();
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Gives the favorites dialog the current page, then loads the URL it returns with the same
	 * code handling as OpenUrlKeyword, minus the URL list update.
	 */
	void OnFavoritePageCommand() {
		favorite.currentPageTitle = pageTitle;
		favorite.currentPageURL = pageURL;
		String infoFilePath = settingsUI.getFavoriteInfoFilePath();
		
		if (favorite.ShowFavoritePage(mainFrame, infoFilePath))
		{
			switch (OnResult(brw.loadPage(mainFrame, favorite.strUrl)))
			{
			case 2:
			case 3:
			case 4:
			case 10:
				if (fPageChanged)
					CheckPageAction();
				break;
			case 5:
			case 7:
				{
					MessageBox msgBox = new MessageBox(mainFrame, SWT.OK+SWT.ICON_INFORMATION);
					msgBox.setText(rc.getString("textPage_title"));
					msgBox.setMessage(rc.getString("openURL_failed"));
					msgBox.open();
				}
				break;
			case 9:
				{
					MessageBox msgBox = new MessageBox(mainFrame, SWT.OK+SWT.ICON_INFORMATION);
					msgBox.setText(rc.getString("textPage_title"));
					msgBox.setMessage(rc.getString("openURL_failed_noConnection"));
					msgBox.open();
				}
				break;
			}
		}
	}

	/**
	 * Order: confirm a new file, let SaveUpdates handle unsaved edits, record the caret, then
	 * clear the editor.
	 */
	void OnNewFileCommand() {
		MessageBox msgBox = new MessageBox(mainFrame, SWT.OK + SWT.CANCEL + SWT.ICON_QUESTION);
		msgBox.setText(rc.getString("textPage_title"));
		msgBox.setMessage(rc.getString("new_file_prompt"));
		if (SWT.OK != msgBox.open())
			return;
		if (!SaveUpdates())
			return;
		SavePagePos();
		NewFile();
	}

	/**
	 * OpenFileSelection also returns true when the dialog is cancelled, so the failure message
	 * appears only when the chosen file could not be read.
	 */
	void OnOpenFileCommand() {
		if (!SaveUpdates())
			return;
		SavePagePos();
		if (!OpenFileSelection()) {
			MessageBox msgBox = new MessageBox(mainFrame, SWT.OK + SWT.ICON_INFORMATION);
			msgBox.setText(rc.getString("textPage_title"));
			msgBox.setMessage(rc.getString("openFile_failed"));
			msgBox.open();
		}
	}

	/**
	 * NewFile stores the untitled resource name as the path, so that name, like null, forces the
	 * save dialog instead of writing to it.
	 */
	void OnSaveFileCommand() {
		if ((null==currentFilePath) || (currentFilePath.equals(rc.getString("untitled_filename")))) {
			SaveFileSelection();
		} else {
			SaveFile();
		}
	}

	void OnSaveAsFileCommand() {
		SaveFileSelection();
	}

	/**
	 * Closing the shell rather than disposing it lets the shellClosed listener ask about unsaved
	 * edits.
	 */
	void OnExitAppCommand() {
		mainFrame.close();
	}
	
	/**
	 * Starts explorer.exe on the folder; returns false only for a null or empty path.
	 */
	boolean OpenTheFolder(String folderPath)
	{
		if (folderPath==null || folderPath.length()==0)
			return false;
		String[] commandLine= {"explorer.exe", folderPath};
		try {
			Runtime.getRuntime().exec(commandLine);
		} catch (IOException e) {
		}
		return true;
	}

	/**
	 * Section, list, link and form items always exist; map, frame and div items need function set
	 * 2 or more, access key and tab order items need 1 or more. Arming the menu refreshes the
	 * counts shown in the labels.
	 */
	void SetContentsMenu(Menu menu)
	{
		contentsItem = new MenuItem(menu, SWT.CASCADE);
		contentsItem.setText(rc.getString("contents_menu"));
		Menu mParent = new Menu(contentsItem);
		contentsItem.setMenu(mParent);
		sectionListItem = new MenuItem(mParent, SWT.PUSH);
		sectionListItem.setText(rc.getString("contents_sectionList_menu"));
		sectionListItem.setAccelerator(SWT.CTRL + SWT.SHIFT + 's');
		sectionListItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnSectionListCommand(true);
			}
		});
		listTagListItem = new MenuItem(mParent, SWT.PUSH);
		listTagListItem.setText(rc.getString("contents_listTagList_menu"));
		listTagListItem.setAccelerator(SWT.CTRL + SWT.SHIFT + 'l');
		listTagListItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnListTagListCommand();
			}
		});
		linkListItem = new MenuItem(mParent, SWT.PUSH);
		linkListItem.setText(rc.getString("contents_linkList_menu"));
		linkListItem.setAccelerator(SWT.CTRL + SWT.SHIFT + 'k');
		linkListItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnLinkListCommand();
			}
		});
		formListItem = new MenuItem(mParent, SWT.PUSH);
		formListItem.setText(rc.getString("contents_formList_menu"));
		formListItem.setAccelerator(SWT.CTRL + SWT.SHIFT + 'f');
		formListItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnFormListCommand();
			}
		});
		if (settingsUI.functionSet<2) {
			mapListItem = null;
			frameListItem = null;
			divListItem = null;
		} else {
			mapListItem = new MenuItem(mParent, SWT.PUSH);
			mapListItem.setText(rc.getString("contents_mapList_menu"));
			mapListItem.setAccelerator(SWT.CTRL + SWT.SHIFT + 'p');
			mapListItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					OnMapListCommand();
				}
			});
			frameListItem = new MenuItem(mParent, SWT.PUSH);
			frameListItem.setText(rc.getString("contents_frameList_menu"));
			frameListItem.setAccelerator(SWT.CTRL + SWT.SHIFT + 'r');
			frameListItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					OnFrameListCommand();
				}
			});
			divListItem = new MenuItem(mParent, SWT.PUSH);
			divListItem.setText(rc.getString("contents_divList_menu"));
			divListItem.setAccelerator(SWT.CTRL + SWT.SHIFT + 'd');
			divListItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					OnDivListCommand();
				}
			});
		}
		if (settingsUI.functionSet<1) {
			accessKeyListItem = null;
			tabOrderListItem = null;
		} else {
			accessKeyListItem = new MenuItem(mParent, SWT.PUSH);
			accessKeyListItem.setText(rc.getString("contents_accessKeyList_menu"));
			accessKeyListItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					OnAccessKeyListCommand();
				}
			});
			tabOrderListItem = new MenuItem(mParent, SWT.PUSH);
			tabOrderListItem.setText(rc.getString("contents_tabOrderList_menu"));
			tabOrderListItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					OnTabOrderListCommand();
				}
			});
		}
		MenuItem curposInfoItem = new MenuItem(mParent, SWT.PUSH);
		curposInfoItem.setText(rc.getString("contents_curposInfo_menu"));
		curposInfoItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnCurposInfoCommand();
			}
		});
		contentsItem.addListener(SWT.Arm, new Listener() {
			public void handleEvent(Event e) {
				ResetContentsMenu();
			}
		});

	}

	/**
	 * Disables the whole menu in edit mode and rewrites labels with counts, e.g. a format resource
	 * with 12 links. Counts are filled only after nv reports prepared and both key lists exist,
	 * which happens after the first page refresh.
	 */
	void ResetContentsMenu()
	{
		if (fSapieMode)
			return;
		boolean enable = !(text.getEditable());
		contentsItem.setEnabled(enable);
		if (!nv.prepared)
			return;
		if (accessKeyList==null)
			return;
		if (tabOrderList==null)
			return;
		// The client range covers the whole text, from 0 to the character count.
		int[] clientRange = new int[] {0, text.getCharCount()};
		sectionListItem.setText(String.format(rc.getString("contents_sectionList_menu_param_int"), nv.sectionTagList.size()));
		listTagListItem.setText(String.format(rc.getString("contents_listTagList_menu_param_int"), nv.listItemTagList.CountListTag(0, nv.listItemTagList.size())));
		linkListItem.setText(String.format(rc.getString("contents_linkList_menu_param_int"), nv.linkList.size()));
		formListItem.setText(String.format(rc.getString("contents_formList_menu_param_int"), nv.formTagList.size()));
		if (null!=frameListItem) {
			int count = nv.frameTagList.CountFrameTagTree(clientRange);
			frameListItem.setText(String.format(rc.getString("contents_frameList_menu_param_int"), count));
		}
		if (null!=divListItem) {
			int count = nv.divTagList.CountDivTagTree(clientRange);
			divListItem.setText(String.format(rc.getString("contents_divList_menu_param_int"), count));
		}
		if (null!=mapListItem) {
			int count = nv.mapAreaList.CountMapAreaTagTree(clientRange);
			mapListItem.setText(String.format(rc.getString("contents_mapList_menu_param_int"), count));
		}
		if (null!=accessKeyListItem)
			accessKeyListItem.setText(String.format(rc.getString("contents_accessKeyList_menu_param_int"), accessKeyList.size()));
		if (null!=tabOrderListItem)
			tabOrderListItem.setText(String.format(rc.getString("contents_tabOrderList_menu_param_int"), tabOrderList.size()));
	}

	/**
	 * Ignored in edit mode or while the list is null; an empty list shows an information box,
	 * otherwise nv.ShowNaviUI opens with 's'. The other list commands follow the same steps with
	 * their own list, messages and letter.
	 */
	void OnSectionListCommand(boolean fSelectFirstEntry)
	{
		if (text.getEditable())
			return;
		if (nv.sectionTagList!=null)
		{
			if (nv.sectionTagList.size()<=0)
			{
				MessageBox msgBox = new MessageBox(mainFrame, SWT.OK+SWT.ICON_INFORMATION);
				msgBox.setText(rc.getString("sectionList_title"));
				msgBox.setMessage(rc.getString("no_sectionTag"));
				msgBox.open();
				return;
			}
			int[] clientRange = new int[] {0, text.getCharCount()};
			nv.ShowNaviUI('s', clientRange, true);
		}
	}

	void OnFrameListCommand()
	{
		if (text.getEditable())
			return;
		if (nv.frameTagList!=null)
		{
			if (nv.frameTagList.size()<=0)
			{
				MessageBox msgBox = new MessageBox(mainFrame, SWT.OK+SWT.ICON_INFORMATION);
				msgBox.setText(rc.getString("frameTagList_title"));
				msgBox.setMessage(rc.getString("no_frameTag"));
				msgBox.open();
				return;
			}
			int[] clientRange = new int[] {0, text.getCharCount()};
			nv.ShowNaviUI('r', clientRange, true);
		}
	}

	void OnDivListCommand()
	{
		if (text.getEditable())
			return;
		if (nv.divTagList!=null)
		{
			if (nv.divTagList.size()<=0)
			{
				MessageBox msgBox = new MessageBox(mainFrame, SWT.OK+SWT.ICON_INFORMATION);
				msgBox.setText(rc.getString("divTagList_title"));
				msgBox.setMessage(rc.getString("no_divTag"));
				msgBox.open();
				return;
			}
			int[] clientRange = new int[] {0, text.getCharCount()};
			nv.ShowNaviUI('d', clientRange, true);
		}
	}

	void OnListTagListCommand()
	{
		if (text.getEditable())
			return;
		if (nv.listItemTagList!=null)
		{
			if (nv.listItemTagList.size()<=0)
			{
				MessageBox msgBox = new MessageBox(mainFrame, SWT.OK+SWT.ICON_INFORMATION);
				msgBox.setText(rc.getString("listTagList_title"));
				msgBox.setMessage(rc.getString("no_listTag"));
				msgBox.open();
				return;
			}
			int[] clientRange = new int[] {0, text.getCharCount()};
			nv.ShowNaviUI('l', clientRange, true);
		}
	}

	void OnLinkListCommand()
	{
		if (text.getEditable())
			return;
		if (nv.linkList!=null)
		{
			if (nv.linkList.size()<=0)
			{
				MessageBox msgBox = new MessageBox(mainFrame, SWT.OK+SWT.ICON_INFORMATION);
				msgBox.setText(rc.getString("linkList_title"));
				msgBox.setMessage(rc.getString("no_linkTag"));
				msgBox.open();
				return;
			}
			int[] clientRange = new int[] {0, text.getCharCount()};
			nv.ShowNaviUI('k', clientRange, true);
		}
	}

	void OnMapListCommand()
	{
		if (text.getEditable())
			return;
		if (nv.mapAreaList!=null)
		{
			if (nv.mapAreaList.size()<=0)
			{
				MessageBox msgBox = new MessageBox(mainFrame, SWT.OK+SWT.ICON_INFORMATION);
				msgBox.setText(rc.getString("mapAreaList_title"));
				msgBox.setMessage(rc.getString("no_mapTag"));
				msgBox.open();
				return;
			}
			int[] clientRange = new int[] {0, text.getCharCount()};
			nv.ShowNaviUI('p', clientRange, true);
		}
	}

	/**
	 * With exactly one form, the caret moves to its start and a Space is posted; the key listener
	 * then clicks there with type 3, so no list is shown.
	 */
	void OnFormListCommand()
	{
		if (text.getEditable())
			return;
		if (nv.formTagList!=null)
		{
			if (nv.formTagList.size()<=0)
			{
				MessageBox msgBox = new MessageBox(mainFrame, SWT.OK+SWT.ICON_INFORMATION);
				msgBox.setText(rc.getString("formTagList_title"));
				msgBox.setMessage(rc.getString("no_formTag"));
				msgBox.open();
				return;
			}
			if (nv.formTagList.size()==1)
			{
				int sel = nv.formTagList.get(0).from;
				text.setSelection(sel, sel);
				PostKey(0, ' ', ' ');
				return;
			}
			int[] clientRange = new int[] {0, text.getCharCount()};
			nv.ShowNaviUI('f', clientRange, true);
		}
	}

	/**
	 * When the list view closes with Enter, a posted Enter reaches the key listener, which clicks
	 * with type 1 at the selection the view left in the text.
	 */
	void OnAccessKeyListCommand()
	{
		if (text.getEditable())
			return;
		if (this.accessKeyList!=null)
		{
			if (accessKeyList.size()<=0)
			{
				MessageBox msgBox = new MessageBox(mainFrame, SWT.OK+SWT.ICON_INFORMATION);
				msgBox.setText(rc.getString("accessKeyList_title"));
				msgBox.setMessage(rc.getString("no_accessKey"));
				msgBox.open();
				return;
			}
			TvAccessKeyListView tvAccessKeyListView = new TvAccessKeyListView();
			if (tvAccessKeyListView.Show(mainFrame, text, accessKeyList))
			{
				if (tvAccessKeyListView.endingKey==SWT.CR)
					PostKey(0, SWT.CR, '\0');
			}
		}
	}

	void OnTabOrderListCommand()
	{
		if (text.getEditable())
			return;
		if (this.tabOrderList!=null)
		{
			if (tabOrderList.size()<=0)
			{
				MessageBox msgBox = new MessageBox(mainFrame, SWT.OK+SWT.ICON_INFORMATION);
				msgBox.setText(rc.getString("tabOrderList_title"));
				msgBox.setMessage(rc.getString("no_tabOrder"));
				msgBox.open();
				return;
			}
			TvTabOrderListView tvTabOrderListView = new TvTabOrderListView();
			if (tvTabOrderListView.Show(mainFrame, text, tabOrderList))
			{
				if (tvTabOrderListView.endingKey==SWT.CR)
					PostKey(0, SWT.CR, '\0');
			}
		}
	}

	void OnCurposInfoCommand()
	{
		ShowPositionInfo();
	}

	/**
	 * Returns false only in edit mode. The list starts with a whole-page entry holding title and
	 * URL, adds section, list, link, form and map entries, and sorts them; Ctrl+Enter opens the
	 * matching list view, plain Enter posts a key to act on a form, link or area, and cancelling
	 * restores the earlier selection.
	 */
	boolean ShowPositionInfo() {
		if (text.getEditable())
			return false;
		TvInfoListView infoListView = new TvInfoListView();
		ArrayList<ClickableArea> alist = new ArrayList<ClickableArea>();
		// Null title or URL is replaced with an empty string before being placed in the first
		// entry.
		if (pageTitle==null)
			pageTitle = "";
		if (pageURL==null)
			pageURL = "";
		alist.add(new ClickableArea("", false, 
				new String[] {rc.getString("infoList_item_title"), pageTitle, pageURL}, 0, text.getCharCount()));
		infoListView.AddSectionInfo(alist, nv);
		infoListView.AddListInfo(alist, nv);
		infoListView.AddLinkInfo(alist, nv);
		infoListView.AddFormInfo(alist, nv);
		infoListView.AddMapInfo(alist, nv);
		Collections.sort(alist, new ClickableAreaComparator());
		Point sel = text.getSelection();
		if (infoListView.Show(mainFrame, text, alist))
		{
			if (infoListView.endingKey==SWT.CR)
			{
				ClickableArea entry = alist.get(infoListView.selectedItem);
				if ((infoListView.endingModKeys & SWT.CTRL)!=0)
				{
					int[] clientRange = new int[] {0, text.getCharCount()};
					// List, map and area entries all open the 'l' view; if a view closes without a
					// choice, the earlier selection comes back.
					if (entry.tagName.equals("list") || entry.tagName.equals("map") || entry.tagName.equals("area"))
					{
						if (!nv.ShowNaviUI('l', clientRange, true))
							text.setSelection(sel.x, sel.y);
					}
					else if (entry.tagName.equals("section"))
					{
						if (!nv.ShowNaviUI('s', clientRange, true))
							text.setSelection(sel.x, sel.y);
					}
					else if (entry.tagName.equals("link"))
					{
						if (!nv.ShowNaviUI('k', clientRange, true))
							text.setSelection(sel.x, sel.y);
					}
					return true;
				}
				else if (entry.tagName.equals("form"))
				{
					// A single-button form gets F12, which clicks with type 2; other forms get
					// Space, which clicks with type 3.
					if (entry.isSingleButtonForm)
						PostKey(0, SWT.F12, '\0');
					else
						PostKey(0, ' ', ' ');
				}
				else if (entry.tagName.equals("link"))
				{
					PostKey(0, SWT.CR, '\0');
				}
				else if (entry.tagName.equals("area"))
				{
					PostKey(0, SWT.CR, '\0');
				}
			}
		}
		else
		{
			text.setSelection(sel.x, sel.y);
		}
		return true;
	}

	/**
	 * The edit-mode toggle, Cut and Paste need function set 1 or more, Show HTML needs 2 or more;
	 * arming the menu syncs checks and enablement through ResetEditMenu.
	 */
	void SetEditMenu(Menu menu) {
		MenuItem cascade = new MenuItem(menu, SWT.CASCADE);
		cascade.setText(rc.getString("edit_menu"));
		Menu mParent = new Menu(cascade);
		cascade.setMenu(mParent);
		if (settingsUI.functionSet<1) {
			editModeItem = null;
		} else {
			editModeItem = new MenuItem(mParent, SWT.CHECK);
			editModeItem.setText(rc.getString("edit_editMode_menu"));
			editModeItem.setAccelerator(SWT.CTRL + 'e');
			editModeItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					OnEditModeEditCommand();
				}
			});
		}
		MenuItem copyItem = new MenuItem(mParent, SWT.PUSH);
		copyItem.setText(rc.getString("edit_copy_menu"));
		copyItem.setAccelerator(SWT.CTRL + 'c');
		copyItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnCopyEditCommand();
			}
		});
		if (settingsUI.functionSet<1) {
			cutItem = null;
			pasteItem = null;
		} else {
			cutItem = new MenuItem(mParent, SWT.PUSH);
			cutItem.setText(rc.getString("edit_cut_menu"));
			cutItem.setAccelerator(SWT.CTRL + 'x');
			cutItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					OnCutEditCommand();
				}
			});
			pasteItem = new MenuItem(mParent, SWT.PUSH);
			pasteItem.setText(rc.getString("edit_paste_menu"));
			pasteItem.setAccelerator(SWT.CTRL + 'v');
			pasteItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					OnPasteEditCommand();
				}
			});
		}
		MenuItem selectAllItem = new MenuItem(mParent, SWT.PUSH);
		selectAllItem.setText(rc.getString("edit_selectAll_menu"));
		selectAllItem.setAccelerator(SWT.CTRL + 'a');
		selectAllItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnSelectAllEditCommand();
			}
		});
		MenuItem copyUrlItem = new MenuItem(mParent, SWT.PUSH);
		copyUrlItem.setText(rc.getString("edit_copyUrl_menu"));
		copyUrlItem.setAccelerator(SWT.CTRL + 'u');
		copyUrlItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnCopyUrlEditCommand();
			}
		});
		MenuItem gotoLineItem = new MenuItem(mParent, SWT.PUSH);
		gotoLineItem.setText(rc.getString("edit_gotoLine_menu"));
		gotoLineItem.setAccelerator(SWT.CTRL + 'g');
		gotoLineItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnGotoLineEditCommand();
			}
		});
		if (settingsUI.functionSet<2) {
			showHtmlItem = null;
		} else {
			showHtmlItem = new MenuItem(mParent, SWT.CHECK);
			showHtmlItem.setText(rc.getString("edit_showHtml_menu"));
			showHtmlItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					OnShowHtmlEditCommand();
				}
			});
		}
		cascade.addListener(SWT.Arm, new Listener() {
			public void handleEvent(Event e) {
				ResetEditMenu();
			}
		});
	}
	
	/**
	 * enable is true in browse mode, so the edit-mode check shows editing, Cut and Paste work only
	 * while editing, and Show HTML is checked only while editing page source.
	 */
	void ResetEditMenu()
	{
		boolean enable = !(text.getEditable());
		if (null!=editModeItem)
			editModeItem.setSelection(!enable);
		if (null!=cutItem)
			cutItem.setEnabled(!enable);
		if (null!=pasteItem)
			pasteItem.setEnabled(!enable);
		if (null!=showHtmlItem)
			showHtmlItem.setSelection(!enable && showingHtmlSource);
	}

	void OnCopyEditCommand() {
		text.copy();
	}

	void OnCutEditCommand() {
		text.cut();
	}

	void OnPasteEditCommand() {
		text.paste();
	}

	void OnSelectAllEditCommand() {
		text.selectAll();
	}

	/**
	 * In edit mode, after a confirmation, the chosen format is inserted at the caret with a
	 * trailing CR LF; in browse mode it goes to the clipboard and a notice follows. Format 1 is an
	 * anchor element, e.g. URL U and title T give <a href="U">T</a>.
	 */
	void OnCopyUrlEditCommand() {
		if (text.getEditable()) {
			MessageBox msgBox = new MessageBox(mainFrame, SWT.OK + SWT.CANCEL + SWT.ICON_QUESTION);
			msgBox.setText(rc.getString("textPage_title"));
			msgBox.setMessage(String.format(rc.getString("copyUrlToText_prompt_param_str"), pageTitle));
			if (SWT.OK != msgBox.open())
				return;
			SelectBox selectBox = new SelectBox();
			int iType = selectBox.Show(mainFrame, rc.getString("link_format_selection_title"), rc.getStringArray("link_format_selection"));
			// A negative index means the format choice was cancelled.
			if (iType<0)
				return;
			if (iType==1) {
				String linkString = String.format("<a href=\"%s\">%s</a>\r\n", pageURL, pageTitle);
				text.insert(linkString);
			} else {
				String linkString = String.format("", pageTitle, pageURL);
				text.insert(linkString);
			}
		} else {
			SelectBox selectBox = new SelectBox();
			int iType = selectBox.Show(mainFrame, rc.getString("link_format_selection_title"), rc.getStringArray("link_format_selection"));
			if (iType<0)
				return;
			Object[] data;
			if (iType==1) {
				String linkString = String.format("<a href=\"%s\">%s</a>", pageURL, pageTitle);
				data = new Object[] {linkString};
			} else {
				String linkString = String.format("", pageTitle, pageURL);
				data = new Object[] {linkString};
			}
			Transfer[] transfers = new Transfer[] {TextTransfer.getInstance()};
			Clipboard cb = new Clipboard(display);
			try {
				// The clipboard is disposed in finally so it is released even if setContents
				// throws.
				cb.setContents(data, transfers);
			} finally {
				cb.dispose();
			}
			MessageBox msgBox = new MessageBox(mainFrame, SWT.OK + SWT.ICON_INFORMATION);
			msgBox.setText(rc.getString("textPage_title"));
			msgBox.setMessage(String.format(rc.getString("copyUrlToClipboard_done_param_str"), pageTitle));
			msgBox.open();
		}
	}

	/**
	 * Leaving edit mode: confirm, handle unsaved edits, then rebuild the rendered page from the
	 * browser, which replaces the edited text. Entering edit mode with a selection offers three
	 * choices: Yes keeps only the selected text, No keeps everything, Cancel aborts; without a
	 * selection a single confirmation is asked.
	 */
	void OnEditModeEditCommand() {
		if (text.getEditable()) {
			MessageBox msgBox = new MessageBox(mainFrame, SWT.OK + SWT.CANCEL + SWT.ICON_QUESTION);
			msgBox.setText(rc.getString("textPage_title"));
			msgBox.setMessage(rc.getString("editMode_browser_prompt"));
			if (SWT.OK != msgBox.open())
				return;
			if (!SaveUpdates())
				return;
			OnPageUpdated();
			PlaySound(fIsNew ? "Open_long_C" : "Open_long_Am");
		} else {
			Point sel = text.getSelection();
			if (sel.y>sel.x) {
				MessageBox msgBox = new MessageBox(mainFrame, SWT.YES + SWT.NO + SWT.CANCEL + SWT.ICON_QUESTION);
				msgBox.setText(rc.getString("textPage_title"));
				msgBox.setMessage(rc.getString("editMode_selectionOnly_prompt"));
				switch (msgBox.open()) {
				case SWT.YES:
					text.setEditable(true);
					ResetMenus();
					// The substring is taken from the still-unchanged text, then textModified is
					// cleared because setText has just set it.
					String selectionText = text.getText().substring(sel.x, sel.y);
					text.setText(selectionText);
					textModified = false;
					break;
				case SWT.NO:
					text.setEditable(true);
					ResetMenus();
					break;
				default:
					return;
				}
			} else {
				MessageBox msgBox = new MessageBox(mainFrame, SWT.OK + SWT.CANCEL + SWT.ICON_QUESTION);
				msgBox.setText(rc.getString("textPage_title"));
				msgBox.setMessage(rc.getString("editMode_editor_prompt"));
				if (SWT.OK != msgBox.open())
					return;
				text.setEditable(true);
				ResetMenus();
			}
			SetTitleBar();
		}
	}

	void OnGotoLineEditCommand() {
		GotoLine gotoLine = new GotoLine();
		gotoLine.ShowGotoLineDialog(mainFrame, text);
	}

	/**
	 * Editing page source already: save check, then back to the rendered page. Otherwise the
	 * source and its encoding come from the browser; source of 65536 characters or more cannot fit
	 * the widget limit and is offered as a file, and shorter source replaces the widget text with
	 * its encoding kept for saving.
	 */
	void OnShowHtmlEditCommand() {
		boolean bHtmlSource = text.getEditable();
		if (bHtmlSource && showingHtmlSource) {
			if (!SaveUpdates())
				return;
			OnPageUpdated();
			PlaySound(fIsNew ? "Open_long_C" : "Open_long_Am");
		} else {
			String[] textData = brw.getPageSrc();
			String text_text = textData[0];
			String encoding = textData[1];
			if (text_text.length() >= 65536) {
				MessageBox msgBox = new MessageBox(mainFrame, SWT.OK + SWT.CANCEL + SWT.ICON_QUESTION);
				msgBox.setText(rc.getString("textPage_title"));
				msgBox.setMessage(rc.getString("tooLargeHtml_prompt"));
				if (SWT.OK != msgBox.open())
					return;
				SaveHtmlFileSelection(text_text, encoding);
			} else {
				if (!SaveUpdates())
					return;
				// The widget switches to editable only when coming from browse mode; text already
				// being edited is replaced after the save check.
				if (!bHtmlSource) {
					text.setEditable(true);
					ResetMenus();
				}
				showingHtmlSource = true;
				text.setText(text_text);
				currentFileEncoding = encoding;
				textModified = false;
				SetTitleBar();
			}
		}
	}

	/**
	 * Proposes the page title plus ".html" in the configured save folder; a null encoding falls
	 * back to the settings default. Returns false on cancel or a failed write.
	 */
	boolean SaveHtmlFileSelection(String text_text, String encoding) {
		String filterExtensions[] = rc.getStringArray("save_htmlFile_filter_extensions");
		String filterNames[] = rc.getStringArray("save_htmlFile_filter_names");
		FileDialog fd = new FileDialog(mainFrame, SWT.SAVE);
		fd.setFileName(pageTitle + ".html");
		fd.setFilterExtensions(filterExtensions);
		fd.setFilterNames(filterNames);
		fd.setOverwrite(true);
		if (settingsUI.fileSavePath.length() > 0)
			fd.setFilterPath(settingsUI.fileSavePath);
		String fileName = fd.open();
		if (null == fileName)
			return false;
		if (null==encoding)
			encoding = settingsUI.GetDefaultFileEncoding();
		if (WriteFileWithEncoding(text_text, fileName, encoding))
			return true;
		return false;
	}

	/**
	 * Search items always exist; Replace needs function set 1 or more and is enabled only in edit
	 * mode.
	 */
	void SetSearchMenu(Menu menu) {
		MenuItem cascade = new MenuItem(menu, SWT.CASCADE);
		cascade.setText(rc.getString("search_menu"));
		Menu mParent = new Menu(cascade);
		cascade.setMenu(mParent);
		MenuItem searchNewItem = new MenuItem(mParent, SWT.PUSH);
		searchNewItem.setText(rc.getString("search_new_menu"));
		searchNewItem.setAccelerator(SWT.CTRL + 'f');
		searchNewItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnSearchNewCommand();
			}
		});
		MenuItem searchBeforeItem = new MenuItem(mParent, SWT.PUSH);
		searchBeforeItem.setText(rc.getString("search_before_menu"));
		searchBeforeItem.setAccelerator(SWT.SHIFT + SWT.F3);
		searchBeforeItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnSearchBeforeCommand();
			}
		});
		MenuItem searchAfterItem = new MenuItem(mParent, SWT.PUSH);
		searchAfterItem.setText(rc.getString("search_after_menu"));
		searchAfterItem.setAccelerator(SWT.F3);
		searchAfterItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnSearchAfterCommand();
			}
		});
		MenuItem searchFromStartItem = new MenuItem(mParent, SWT.PUSH);
		searchFromStartItem.setText(rc.getString("search_fromStart_menu"));
		searchFromStartItem.setAccelerator(SWT.CTRL + SWT.F3);
		searchFromStartItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnSearchFromStartCommand();
			}
		});
		if (settingsUI.functionSet<1) {
			substToItem = null;
		} else {
			substToItem = new MenuItem(mParent, SWT.PUSH);
			substToItem.setText(rc.getString("search_substTo_menu"));
			substToItem.setAccelerator(SWT.CTRL + 'h');
			substToItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					OnSubstToCommand();
				}
			});
		}
		cascade.addListener(SWT.Arm, new Listener() {
			public void handleEvent(Event e) {
				ResetSearchMenu();
			}
		});
	}

	void ResetSearchMenu() {
		boolean enable = !(text.getEditable());
		if (null!=substToItem)
			substToItem.setEnabled(!enable);
	}

	/**
	 * In list-up mode ListupLines returns -1 for no text to search, 0 for no match, or a count of
	 * matching lines shown in a list view; otherwise searchCmd picks backward, forward or
	 * whole-text search.
	 */
	boolean OnSearchNewCommand() {
		if (!searchParams.ShowSearchDialog(mainFrame, true))
			return false;
		if (searchParams.listUpLines) {
			TvGrepListView searchView = new TvGrepListView();
			switch (searchView.ListupLines(text, searchParams)) {
			case -1:
				OnEmptySearch();
				return false;
			case 0:
				OnSearchFailed();
				return false;
			default:
				return searchView.Show(mainFrame, text, searchParams);
			}
		}
		switch (searchParams.searchCmd) {
		case SearchParams.CMD_SearchBefore:
			return SearchBefore();
		case SearchParams.CMD_SearchAfter:
			return SearchAfter();
		case SearchParams.CMD_SearchFromStart:
			return SearchFromStart();
		}
		return false;
	}

	boolean OnSearchBeforeCommand() {
		return SearchBefore();
	}

	boolean OnSearchAfterCommand() {
		return SearchAfter();
	}

	boolean OnSearchFromStartCommand() {
		return SearchFromStart();
	}

	/**
	 * Works only in edit mode; the search command chosen in the dialog maps to replacement before
	 * the selection, after it, or over the whole text.
	 */
	boolean OnSubstToCommand() {
		if (!text.getEditable())
			return false;
		if (!searchParams.ShowSubstDialog(mainFrame))
			return false;
		switch (searchParams.searchCmd) {
		case SearchParams.CMD_SearchBefore:
			return SubstBefore();
		case SearchParams.CMD_SearchAfter:
			return SubstAfter();
		case SearchParams.CMD_SearchFromStart:
			return SubstAll();
		}
		return false;
	}

	/**
	 * Besides the page commands, builds Previous and Next submenus with the same 11 element kinds
	 * each, all 22 items sharing one selection listener.
	 */
	void SetNaviMenu(Menu menu) {
		naviItem = new MenuItem(menu, SWT.CASCADE);
		naviItem.setText(rc.getString("navi_menu"));
		Menu mParent = new Menu(naviItem);
		naviItem.setMenu(mParent);
		MenuItem gotoStartpageItem = new MenuItem(mParent, SWT.PUSH);
		gotoStartpageItem.setText(rc.getString("navi_gotoStartpage_menu"));
		gotoStartpageItem.setAccelerator(SWT.ALT + SWT.HOME);
		gotoStartpageItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnNaviStartpageCommand();
			}
		});
		MenuItem backItem = new MenuItem(mParent, SWT.PUSH);
		backItem.setText(rc.getString("navi_back_menu"));
		backItem.setAccelerator(SWT.ALT + SWT.ARROW_LEFT);
		backItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnNaviBackCommand();
			}
		});
		MenuItem forwardItem = new MenuItem(mParent, SWT.PUSH);
		forwardItem.setText(rc.getString("navi_forward_menu"));
		forwardItem.setAccelerator(SWT.ALT + SWT.ARROW_RIGHT);
		forwardItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnNaviForwardCommand();
			}
		});
		MenuItem historyPageItem = new MenuItem(mParent, SWT.PUSH);
		historyPageItem.setText(rc.getString("navi_history_menu"));
		historyPageItem.setAccelerator(SWT.CTRL + 'r');
		historyPageItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnNaviHistoryCommand();
			}
		});
		MenuItem addToFavoritePageItem = new MenuItem(mParent, SWT.PUSH);
		addToFavoritePageItem.setText(rc.getString("navi_addToFavoritePage_menu"));
		addToFavoritePageItem.setAccelerator(SWT.CTRL + SWT.SHIFT + 'j');
		addToFavoritePageItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnNaviAddToFavoritePageCommand();
			}
		});
		MenuItem setBookmarkItem = new MenuItem(mParent, SWT.PUSH);
		setBookmarkItem.setText(rc.getString("navi_setBookmark_menu"));
		setBookmarkItem.setAccelerator(SWT.CTRL + SWT.SHIFT + 'b');
		setBookmarkItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnNaviSetBookmarkCommand();
			}
		});
		MenuItem showBookmarkListItem = new MenuItem(mParent, SWT.PUSH);
		showBookmarkListItem.setText(rc.getString("navi_showBookmarkList_menu"));
		showBookmarkListItem.setAccelerator(SWT.CTRL + 'b');
		showBookmarkListItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnNaviShowBookmarkListCommand();
			}
		});
		
		// One listener serves all 22 items; OnNaviControlCommand tells them apart by event source.
		SelectionAdapter naviSelectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				OnNaviControlCommand(e);
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
		MenuItem naviPreviousItem = new MenuItem(mParent, SWT.CASCADE);
		naviPreviousItem.setText(rc.getString("navi_previous_menu"));
		Menu mParentPrev = new Menu(naviPreviousItem);
		naviPreviousItem.setMenu(mParentPrev);
		naviPrevButtonItem = new MenuItem(mParentPrev, SWT.PUSH);
		naviPrevButtonItem.setText(rc.getString("navi_button_menu"));
		naviPrevButtonItem.addSelectionListener(naviSelectionListener);
		naviPrevComboItem = new MenuItem(mParentPrev, SWT.PUSH);
		naviPrevComboItem.setText(rc.getString("navi_combo_menu"));
		naviPrevComboItem.addSelectionListener(naviSelectionListener);
		naviPrevEditItem = new MenuItem(mParentPrev, SWT.PUSH);
		naviPrevEditItem.setText(rc.getString("navi_edit_menu"));
		naviPrevEditItem.addSelectionListener(naviSelectionListener);
		naviPrevHeaderItem = new MenuItem(mParentPrev, SWT.PUSH);
		naviPrevHeaderItem.setText(rc.getString("navi_header_menu"));
		naviPrevHeaderItem.addSelectionListener(naviSelectionListener);
		naviPrevItemItem = new MenuItem(mParentPrev, SWT.PUSH);
		naviPrevItemItem.setText(rc.getString("navi_item_menu"));
		naviPrevItemItem.addSelectionListener(naviSelectionListener);
		naviPrevLinkItem = new MenuItem(mParentPrev, SWT.PUSH);
		naviPrevLinkItem.setText(rc.getString("navi_link_menu"));
		naviPrevLinkItem.addSelectionListener(naviSelectionListener);
		naviPrevListItem = new MenuItem(mParentPrev, SWT.PUSH);
		naviPrevListItem.setText(rc.getString("navi_list_menu"));
		naviPrevListItem.addSelectionListener(naviSelectionListener);
		naviPrevFrameItem = new MenuItem(mParentPrev, SWT.PUSH);
		naviPrevFrameItem.setText(rc.getString("navi_frame_menu"));
		naviPrevFrameItem.addSelectionListener(naviSelectionListener);
		naviPrevRadioItem = new MenuItem(mParentPrev, SWT.PUSH);
		naviPrevRadioItem.setText(rc.getString("navi_radio_menu"));
		naviPrevRadioItem.addSelectionListener(naviSelectionListener);
		naviPrevTableItem = new MenuItem(mParentPrev, SWT.PUSH);
		naviPrevTableItem.setText(rc.getString("navi_table_menu"));
		naviPrevTableItem.addSelectionListener(naviSelectionListener);
		naviPrevCheckItem = new MenuItem(mParentPrev, SWT.PUSH);
		naviPrevCheckItem.setText(rc.getString("navi_check_menu"));
		naviPrevCheckItem.addSelectionListener(naviSelectionListener);
		
		MenuItem naviNextItem = new MenuItem(mParent, SWT.CASCADE);
		naviNextItem.setText(rc.getString("navi_next_menu"));
		Menu mParentNext = new Menu(naviNextItem);
		naviNextItem.setMenu(mParentNext);
		naviNextButtonItem = new MenuItem(mParentNext, SWT.PUSH);
		naviNextButtonItem.setText(rc.getString("navi_button_menu"));
		naviNextButtonItem.addSelectionListener(naviSelectionListener);
		naviNextComboItem = new MenuItem(mParentNext, SWT.PUSH);
		naviNextComboItem.setText(rc.getString("navi_combo_menu"));
		naviNextComboItem.addSelectionListener(naviSelectionListener);
		naviNextEditItem = new MenuItem(mParentNext, SWT.PUSH);
		naviNextEditItem.setText(rc.getString("navi_edit_menu"));
		naviNextEditItem.addSelectionListener(naviSelectionListener);
		naviNextHeaderItem = new MenuItem(mParentNext, SWT.PUSH);
		naviNextHeaderItem.setText(rc.getString("navi_header_menu"));
		naviNextHeaderItem.addSelectionListener(naviSelectionListener);
		naviNextItemItem = new MenuItem(mParentNext, SWT.PUSH);
		naviNextItemItem.setText(rc.getString("navi_item_menu"));
		naviNextItemItem.addSelectionListener(naviSelectionListener);
		naviNextLinkItem = new MenuItem(mParentNext, SWT.PUSH);
		naviNextLinkItem.setText(rc.getString("navi_link_menu"));
		naviNextLinkItem.addSelectionListener(naviSelectionListener);
		naviNextListItem = new MenuItem(mParentNext, SWT.PUSH);
		naviNextListItem.setText(rc.getString("navi_list_menu"));
		naviNextListItem.addSelectionListener(naviSelectionListener);
		naviNextFrameItem = new MenuItem(mParentNext, SWT.PUSH);
		naviNextFrameItem.setText(rc.getString("navi_frame_menu"));
		naviNextFrameItem.addSelectionListener(naviSelectionListener);
		naviNextRadioItem = new MenuItem(mParentNext, SWT.PUSH);
		naviNextRadioItem.setText(rc.getString("navi_radio_menu"));
		naviNextRadioItem.addSelectionListener(naviSelectionListener);
		naviNextTableItem = new MenuItem(mParentNext, SWT.PUSH);
		naviNextTableItem.setText(rc.getString("navi_table_menu"));
		naviNextTableItem.addSelectionListener(naviSelectionListener);
		naviNextCheckItem = new MenuItem(mParentNext, SWT.PUSH);
		naviNextCheckItem.setText(rc.getString("navi_check_menu"));
		naviNextCheckItem.addSelectionListener(naviSelectionListener);
		
		naviItem.addListener(SWT.Arm, new Listener() {
			public void handleEvent(Event e) {
				ResetNaviMenu();
			}
		});
	}
	
	/**
	 * The whole navigation menu is disabled while the text is editable.
	 */
	void ResetNaviMenu() {
		boolean enable = !(text.getEditable());
		naviItem.setEnabled(enable);
	}

	void OnNaviStartpageCommand() {
		if (!SaveUpdates())
			return;
		SavePagePos();
		GotoStartpage();
	}
	
	/**
	 * With no start page set, the open-URL dialog is shown instead. Codes 5, 7 and 9 show a
	 * message and return false; any other code returns true.
	 */
	boolean GotoStartpage() {
		if (settingsUI.startpageUrl.equals("")) {
			return OnOpenUrlCommand();
		} else {
			switch (OnResult(brw.loadPage(mainFrame, settingsUI.startpageUrl))) {
			case 2:
			case 3:
			case 4:
			case 10:
				if (fPageChanged)
					CheckPageAction();
				break;
			case 5:
			case 7:
				{
					MessageBox msgBox = new MessageBox(mainFrame, SWT.OK+SWT.ICON_INFORMATION);
					msgBox.setText(rc.getString("textPage_title"));
					msgBox.setMessage(rc.getString("openURL_failed"));
					msgBox.open();
				}
				return false;
			case 9:
				{
					MessageBox msgBox = new MessageBox(mainFrame, SWT.OK+SWT.ICON_INFORMATION);
					msgBox.setText(rc.getString("textPage_title"));
					msgBox.setMessage(rc.getString("openURL_failed_noConnection"));
					msgBox.open();
				}
				return false;
			}
			return true;
		}
	}

	/**
	 * Walks back from the entry before the current one until a load returns 2, 3, 4 or 10.
	 * pagePosIndex is set before each load, so the refresh updates that entry instead of
	 * inserting. With history A, B, C at index 2, B is tried, then A; if both fail the index
	 * returns to 2 and the display beeps.
	 */
	void OnNaviBackCommand() {
		if (pagePosList.size()<=0)
			return;
		if (!SaveUpdates())
			return;
		SavePagePos();
		int last = pagePosIndex;
		for (int i=pagePosIndex-1; i>=0; --i)
		{
			PagePosInfo ppi = pagePosList.get(i);
			pagePosIndex = i;
			switch (OnResult(brw.loadPage(mainFrame, ppi.url), ppi.pos))
			{
			case 2:
			case 3:
			case 4:
			case 10:
				if (fPageChanged)
					CheckPageAction();
				return;
			}
		}
		pagePosIndex = last;
		display.beep();
	}

	/**
	 * Same walk as back, toward the end of the list; an empty list or last-entry position just
	 * restores the index and beeps.
	 */
	void OnNaviForwardCommand() {
		if (!SaveUpdates())
			return;
		SavePagePos();
		int last = pagePosIndex;
		for (int i=pagePosIndex+1; i<pagePosList.size(); i++)
		{
			PagePosInfo ppi = pagePosList.get(i);
			pagePosIndex = i;
			switch (OnResult(brw.loadPage(mainFrame, ppi.url), ppi.pos))
			{
			case 2:
			case 3:
			case 4:
			case 10:
				if (fPageChanged)
					CheckPageAction();
				return;
			}
		}
		pagePosIndex = last;
		display.beep();
	}

	/**
	 * The list view returns an index, or a negative value on cancel; the index is set before
	 * loading so the entry is updated, and restored when the load returns any other code.
	 */
	void OnNaviHistoryCommand() {
		if (!SaveUpdates())
			return;
		SavePagePos();
		TvHistoryListView view = new TvHistoryListView();
		int selected = view.Show(mainFrame, pagePosList, pagePosIndex);
		if (selected<0)
			return;
		PagePosInfo ppi = pagePosList.get(selected);
		int last = pagePosIndex;
		pagePosIndex = selected;
		switch (OnResult(brw.loadPage(mainFrame, ppi.url), ppi.pos))
		{
		case 2:
		case 3:
		case 4:
		case 10:
			if (fPageChanged)
				CheckPageAction();
			break;
		default:
			pagePosIndex = last;
		}
	}

	/**
	 * Passes a null bookmark, so only the page itself is offered for the favorites list;
	 * OnNaviSetBookmarkCommand passes a bookmark at the caret instead.
	 */
	void OnNaviAddToFavoritePageCommand() {
		favorite.currentPageTitle = pageTitle;
		favorite.currentPageURL = pageURL;
		String infoFilePath = settingsUI.getFavoriteInfoFilePath();
		favorite.SaveTempPageInfo(mainFrame, infoFilePath, null);
	}

	/**
	 * Turns each menu item into the key event the browser's navigation handler expects: a letter
	 * key code, with Shift and an upper-case character for Previous and no modifier and lower case
	 * for Next. For example Next Link gives keyCode 'k', character 'k', state 0.
	 */
	void OnNaviControlCommand(SelectionEvent e)
	{
		Event event = new Event();
			
		if (e.getSource()==naviPrevButtonItem)        { event.stateMask=SWT.SHIFT; event.keyCode='b'; event.character='B'; }
		else if (e.getSource()==naviPrevComboItem)    { event.stateMask=SWT.SHIFT; event.keyCode='c'; event.character='C'; }
		else if (e.getSource()==naviPrevEditItem)     { event.stateMask=SWT.SHIFT; event.keyCode='e'; event.character='E'; }
		else if (e.getSource()==naviPrevHeaderItem)   { event.stateMask=SWT.SHIFT; event.keyCode='h'; event.character='H'; }
		else if (e.getSource()==naviPrevItemItem)     { event.stateMask=SWT.SHIFT; event.keyCode='i'; event.character='I'; }
		else if (e.getSource()==naviPrevLinkItem)     { event.stateMask=SWT.SHIFT; event.keyCode='k'; event.character='K'; }
		else if (e.getSource()==naviPrevListItem)     { event.stateMask=SWT.SHIFT; event.keyCode='l'; event.character='L'; }
		else if (e.getSource()==naviPrevFrameItem)    { event.stateMask=SWT.SHIFT; event.keyCode='m'; event.character='M'; }
		else if (e.getSource()==naviPrevRadioItem)    { event.stateMask=SWT.SHIFT; event.keyCode='r'; event.character='R'; }
		else if (e.getSource()==naviPrevTableItem)    { event.stateMask=SWT.SHIFT; event.keyCode='t'; event.character='T'; }
		else if (e.getSource()==naviPrevCheckItem)    { event.stateMask=SWT.SHIFT; event.keyCode='x'; event.character='X'; }
		else if (e.getSource()==naviNextButtonItem)        { event.stateMask=0; event.keyCode='b'; event.character='b'; }
		else if (e.getSource()==naviNextComboItem)    { event.stateMask=0; event.keyCode='c'; event.character='c'; }
		else if (e.getSource()==naviNextEditItem)     { event.stateMask=0; event.keyCode='e'; event.character='e'; }
		else if (e.getSource()==naviNextHeaderItem)   { event.stateMask=0; event.keyCode='h'; event.character='h'; }
		else if (e.getSource()==naviNextItemItem)     { event.stateMask=0; event.keyCode='i'; event.character='i'; }
		else if (e.getSource()==naviNextLinkItem)     { event.stateMask=0; event.keyCode='k'; event.character='k'; }
		else if (e.getSource()==naviNextListItem)     { event.stateMask=0; event.keyCode='l'; event.character='l'; }
		else if (e.getSource()==naviNextFrameItem)    { event.stateMask=0; event.keyCode='m'; event.character='m'; }
		else if (e.getSource()==naviNextRadioItem)    { event.stateMask=0; event.keyCode='r'; event.character='r'; }
		else if (e.getSource()==naviNextTableItem)    { event.stateMask=0; event.keyCode='t'; event.character='t'; }
		else if (e.getSource()==naviNextCheckItem)    { event.stateMask=0; event.keyCode='x'; event.character='x'; }
		else
			return;
		
		
		// The selection array goes in with the current range and comes back with the new one on
		// success; failure beeps instead of playing a sound.
		Point sel = text.getSelection();
		int[] selection = new int[] { sel.x, sel.y };
		if (brw.onNavigationEvent(event.keyCode, event.character, event.stateMask, selection))
		{
			text.setSelection(selection[0], selection[1]);
			SetPagePosInfo();
		}
		else
		{
			display.beep();
		}
	}

	void OnNaviSetBookmarkCommand() {
		favorite.currentPageTitle = pageTitle;
		favorite.currentPageURL = pageURL;
		String infoFilePath = settingsUI.getFavoriteInfoFilePath();
		BookmarkInfo bi = GetBookmark(text.getSelection().x);
		favorite.SaveTempPageInfo(mainFrame, infoFilePath, bi);
	}

	/**
	 * After the save check and recording the caret, shows the bookmark editor and opens the
	 * bookmark it returns, if any.
	 */
	void OnNaviShowBookmarkListCommand() {
		if (!SaveUpdates())
			return;
		SavePagePos();
		favorite.currentPageTitle = pageTitle;
		favorite.currentPageURL = pageURL;
		settingsUI.getFavoriteInfoFilePath();
		BookmarkInfo bi = favorite.EditBookmarkList(mainFrame);
		if (bi!=null)
		{
			GotoBookmark(bi);
		}
	}

	/**
	 * The program menu holds one item, enabled only in browse mode.
	 */
	void SetProgramMenu(Menu menu) {
		MenuItem cascade = new MenuItem(menu, SWT.CASCADE);
		cascade.setText(rc.getString("program_menu"));
		Menu mParent = new Menu(cascade);
		cascade.setMenu(mParent);
		sapieAccessItem = new MenuItem(mParent, SWT.PUSH);
		sapieAccessItem.setText(rc.getString("program_sapieAccess_menu"));
		sapieAccessItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnSapieAccessCommand(mainFrame);
			}
		});
		cascade.addListener(SWT.Arm, new Listener() {
			public void handleEvent(Event e) {
				ResetProgramMenu();
			}
		});
	}
	
	void ResetProgramMenu() {
		boolean enable = !(text.getEditable());
		sapieAccessItem.setEnabled(enable);
	}

	/**
	 * Ignored in edit mode; runs a session with fInSapieSession set, then rebuilds the text from
	 * the browser's current page.
	 */
	void OnSapieAccessCommand(Shell parent) {
		if (text.getEditable())
			return;
		SapieSession sapieSession = new SapieSession(parent, brw, sapieUtil);
		fInSapieSession = true;
		sapieSession.DoSession(fSapieMode);
		fInSapieSession = false;
		OnPageUpdated();
	}

	void SetSettingsMenu(Menu menu) {
		MenuItem cascade = new MenuItem(menu, SWT.CASCADE);
		cascade.setText(rc.getString("settings_menu"));
		Menu mParent = new Menu(cascade);
		cascade.setMenu(mParent);
		settingsSetToStartpageItem = new MenuItem(mParent, SWT.PUSH);
		settingsSetToStartpageItem.setText(rc.getString("navi_setToStartpage_menu"));
		settingsSetToStartpageItem.setAccelerator(SWT.CTRL + SWT.SHIFT + 'H');
		settingsSetToStartpageItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnSettingsSetToStartpageCommand();
			}
		});
		MenuItem generalItem = new MenuItem(mParent, SWT.PUSH);
		generalItem.setText(rc.getString("settings_general_menu"));
		generalItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnSettingsGeneralCommand();
			}
		});
		MenuItem textDecorationItem = new MenuItem(mParent, SWT.PUSH);
		textDecorationItem.setText(rc.getString("settings_textDecoration_menu"));
		textDecorationItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnSettingsTextDecorationCommand();
			}
		});
		MenuItem brlConvItem = new MenuItem(mParent, SWT.PUSH);
		brlConvItem.setText(rc.getString("settings_brlConv_menu"));
		brlConvItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnSettingsBrlConvCommand();
			}
		});
		cascade.addListener(SWT.Arm, new Listener() {
			public void handleEvent(Event e) {
				ResetSettingsMenu();
			}
		});
	}
	
	void ResetSettingsMenu() {
		boolean enable = !(text.getEditable());
		settingsSetToStartpageItem.setEnabled(enable);
	}

	/**
	 * Needs browse mode and a non-empty URL. If the page already is the start page, only a notice
	 * is shown; otherwise the change is stored after a confirmation.
	 */
	void OnSettingsSetToStartpageCommand() {
		if (text.getEditable())
			return;
		if (null==pageTitle || null==pageURL || pageURL.length()==0)
			return;
		if (settingsUI.startpageUrl.equals(pageURL)) {
			MessageBox msgBox = new MessageBox(mainFrame, SWT.OK + SWT.CANCEL + SWT.ICON_QUESTION);
			msgBox.setText(rc.getString("textPage_title"));
			msgBox.setMessage(String.format(rc.getString("setToStartpage_already_set_param_str"), pageTitle));
			msgBox.open();
			return;
		}
		MessageBox msgBox = new MessageBox(mainFrame, SWT.OK + SWT.CANCEL + SWT.ICON_QUESTION);
		msgBox.setText(rc.getString("textPage_title"));
		msgBox.setMessage(String.format(rc.getString("setToStartpage_prompt_param_str"), pageTitle));
		if (SWT.OK != msgBox.open())
			return;
		settingsUI.SetStartpageUrl(pageURL);
	}

	/**
	 * Compares settings before and after the dialog. A new user agent is sent to the browser and
	 * the page reloaded; a new function set rebuilds the menu bar, because which items exist
	 * depends on it, then resets menu states and increments HelpContext.masterState.
	 */
	void OnSettingsGeneralCommand() {
		int iOldFunctionSet = settingsUI.functionSet;
		int iOldUserAgentIndex = settingsUI.userAgentIndex;
		settingsUI.ShowUI(mainFrame);
		if (iOldUserAgentIndex != settingsUI.userAgentIndex) {
			brw.setUserAgent(settingsUI.userAgentValues[settingsUI.userAgentIndex]);
			Reload();
		}
		if (iOldFunctionSet != settingsUI.functionSet) {
			mainFrame.getMenuBar().dispose();
			SetMenuBar();
			ResetMenus();
			HelpContext.masterState++;
		}
	}

	/**
	 * New decoration settings reach the browser, and the current page text is rebuilt so they take
	 * effect at once.
	 */
	void OnSettingsTextDecorationCommand() {
		boolean result;
		TextDecorationSettings tds = new TextDecorationSettings();
		result = tds.ShowDialog(mainFrame);
		if (result) {
			brw.setTextDecoration(tds.GetSettings());
			tds.dispose();
			OnPageUpdated();
		}
	}

	void OnSettingsBrlConvCommand() {
		// Relies on vbc having been created by one of the run modes.
		vbc.ShowConversionSettingsUI(mainFrame);
	}

	void SetHelpMenu(Menu menu) {
		MenuItem cascade = new MenuItem(menu, SWT.CASCADE);
		cascade.setText(rc.getString("help_menu"));
		Menu mParent = new Menu(cascade);
		cascade.setMenu(mParent);
		MenuItem versionItem = new MenuItem(mParent, SWT.PUSH);
		versionItem.setText(rc.getString("help_version_menu"));
		versionItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnHelpVersionCommand();
			}
		});
		MenuItem usageItem = new MenuItem(mParent, SWT.PUSH);
		usageItem.setText(rc.getString("help_usage_menu"));
		usageItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				OnHelpUsageCommand();
			}
		});
	}

	void OnHelpVersionCommand() {
		HelpTree helpTree = new HelpTree();
		helpTree.ShowVersionInfomation(mainFrame);
	}

	void OnHelpUsageCommand() {
		HelpTree helpTree = new HelpTree();
		String title = rc.getString("helpText_usage_title");
		String[] help = rc.getStringArray("helpText_usage");
		help[0] = String.format(rc.getString("functionSet_expression_param_str_str"), settingsUI.GetFunctionSetName(), settingsUI.GetFunctionSetFeature());
		helpTree.ShowHelpTree(mainFrame, title, help);
	}

	/**
	 * Does nothing in sapie mode; otherwise reapplies enablement for every menu that has a Reset
	 * method (File and Help have none).
	 */
	void ResetMenus()
	{
		if (fSapieMode)
			return;
		ResetContentsMenu();
		ResetEditMenu();
		ResetSearchMenu();
		ResetNaviMenu();
		ResetProgramMenu();
		ResetSettingsMenu();
	}

	/**
	 * Empty editable text with the untitled name as path, so Save opens a dialog, and a null
	 * encoding, so saving uses the settings default.
	 */
	void NewFile() {
		showingHtmlSource = false;
		text.setText("");
		text.setEditable(true);
		ResetMenus();
		textModified = false;
		currentFilePath = rc.getString("untitled_filename");
		currentFileEncoding = null;
		SetTitleBar();
	}

	/**
	 * Cancelling returns true, since it is not an error. The file is read before the HTML
	 * question, so an unreadable file returns false either way; a readable one is either loaded in
	 * the browser by LoadAsHtmlFile or placed in the editor as text.
	 */
	boolean OpenFileSelection() {
		String filterExtensions[] = rc.getStringArray("open_file_filter_extensions");
		String filterNames[] = rc.getStringArray("open_file_filter_names");
		FileDialog fd = new FileDialog(mainFrame, SWT.OPEN);
		if (null != currentFilePath)
			fd.setFileName(currentFilePath);
		fd.setFilterExtensions(filterExtensions);
		fd.setFilterNames(filterNames);

		String fileName = fd.open();
		if (null == fileName)
			return true;
		String text_text = ReadTextFromFile(fileName);
		if (null != text_text) {
			if (!LoadAsHtmlFile(fileName)) {
				showingHtmlSource = false;
				text.setText(text_text);
				text.setEditable(true);
				ResetMenus();
				textModified = false;
				currentFilePath = fileName;
			}
			SetTitleBar();
			return true;
		}
		return false;
	}

	/**
	 * Files that pass the extension test are offered to the browser after a confirmation: the path
	 * becomes a file URL and is loaded. Returns true only for codes 2, 3, 4 and 10; false makes
	 * the caller show the file as text.
	 */
	boolean LoadAsHtmlFile(String fileName) {
		if (!fileName.endsWith(".html") && !fileName.endsWith("")) {
			return false;
		}
		MessageBox msgBox = new MessageBox(mainFrame, SWT.OK + SWT.CANCEL + SWT.ICON_QUESTION);
		msgBox.setText(rc.getString("textPage_title"));
		msgBox.setMessage(rc.getString("openFile_withBrowser_prompt"));
		if (SWT.OK != msgBox.open())
			return false;
		String text_text = "";
		try {
			text_text = new File(fileName).toURL().toString();
		} catch (Exception e) {
			return false;
		}
		switch (OnResult(brw.loadPage(mainFrame, text_text))) {
		case 2:
		case 3:
		case 4:
		case 10:
			openUrl.add(openUrl.lastUrl);
			if (fPageChanged)
				CheckPageAction();
			return true;
		}
		return false;
	}

	/**
	 * Writes to the current path in its encoding and clears textModified only when the write
	 * succeeds.
	 */
	boolean SaveFile() {
		if (null == currentFilePath)
			return false;
		if (WriteFileWithEncoding(text.getText(), currentFilePath, currentFileEncoding)) {
			textModified = false;
			return true;
		}
		return false;
	}

	/**
	 * Proposes the current path, or the page title plus ".txt"; after a successful write that path
	 * becomes current and the title bar updates.
	 */
	boolean SaveFileSelection() {
		String filterExtensions[] = rc.getStringArray("save_file_filter_extensions");
		String filterNames[] = rc.getStringArray("save_file_filter_names");
		FileDialog fd = new FileDialog(mainFrame, SWT.SAVE);
		String fileName = currentFilePath;
		if (null == fileName)
			fileName = pageTitle + ".txt";
		fd.setFileName(fileName);
		fd.setFilterExtensions(filterExtensions);
		fd.setFilterNames(filterNames);
		fd.setOverwrite(true);
		if (settingsUI.fileSavePath.length() > 0)
			fd.setFilterPath(settingsUI.fileSavePath);
		fileName = fd.open();
		if (null == fileName)
			return false;
		if (WriteFileWithEncoding(text.getText(), fileName, currentFileEncoding)) {
			textModified = false;
			currentFilePath = fileName;
			SetTitleBar();
			return true;
		}
		return false;
	}

	/**
	 * Gate before replacing text: unchanged text returns true; Yes returns the save result, with a
	 * dialog when no path is known; No returns true and drops the edits; Cancel returns false.
	 * Callers go on only when it returns true.
	 */
	boolean SaveUpdates() {
		if (textModified) {
			MessageBox msgBox = new MessageBox(mainFrame, SWT.YES + SWT.NO + SWT.CANCEL + SWT.ICON_QUESTION);
			String filePath = currentFilePath;
			if (null == filePath)
			{
				if (null != pageTitle && pageTitle!="")
					filePath = pageTitle + ".txt";
				else
					filePath = rc.getString("untitled_filename");
			}
			msgBox.setText(rc.getString("textPage_title"));
			msgBox.setMessage(String.format(rc.getString("save_file_prompt_param_str"), filePath));

			int nCode = msgBox.open();
			if (SWT.YES == nCode) {
				if (null == currentFilePath)
					return SaveFileSelection();
				else
					return SaveFile();
			}
			if (SWT.NO == nCode)
				return true;
			else
				return false;
		} else
			return true;
	}

	/**
	 * Returns null when the path is not a readable file or no charset fits. Sets
	 * currentFileEncoding as a side effect. Bytes starting with the three mark bytes are decoded
	 * as UTF8 from the fourth byte; otherwise Shift_JIS, then UTF8, is accepted when decoding and
	 * re-encoding gives back the same bytes, so plain ASCII letters pass the first test and are
	 * recorded as Shift_JIS.
	 */
	String ReadTextFromFile(String fileName) {
		File file = new File(fileName);
		if (!file.exists()) {
			return null;
		}
		if (!file.isFile()) {
			return null;
		}
		if (!file.canRead()) {
			return null;
		}
		FileInputStream in;
		try {
			in = new FileInputStream(fileName);
		} catch (FileNotFoundException e) {
			return null;
		}
		byte[] b_array;
		int r_l;
		try {
			// The buffer is sized from the file length and filled with one read call.
			int l = (int) file.length();
			b_array = new byte[l];
			r_l = in.read(b_array);
			in.close();
		} catch (IOException e) {
			try {
				in.close();
			} catch (IOException e2) {
			}
			return null;
		}
		// UTF-8 byte order mark
		if (r_l >= 3) {
			if (b_array[0] == (byte) 0xEF &&
					b_array[1] == (byte) 0xBB &&
					b_array[2] == (byte) 0xBF) {
				String encoding = "UTF8";
				String text_text = null;
				try {
					// Offset 3 skips the mark bytes, so the returned text does not start with
					// U+FEFF.
					text_text = new String(b_array, 3, b_array.length - 3, encoding);
				} catch (UnsupportedEncodingException e) {
				}
				if (null != text_text) {
					currentFileEncoding = encoding;
					return text_text;
				}
			}
		}
		String[] encodings = { "Shift_JIS", "UTF8"};
		for (int i = 0; i < encodings.length; ++i) {
			String text_text = null;
			byte[] _b_array = null;
			try {
				text_text = new String(b_array, encodings[i]);
				_b_array = text_text.getBytes(encodings[i]);
			} catch (UnsupportedEncodingException e) {
				continue;
			}
			// A length or byte difference after re-encoding means the bytes were not valid in that
			// charset, so the next one is tried.
			if (_b_array.length != b_array.length)
				continue;
			int i_b = 0;
			for (; i_b < _b_array.length && _b_array[i_b] == b_array[i_b]; ++i_b) ;
			if (i_b < _b_array.length) {
				continue;
			}
			currentFileEncoding = encodings[i];
			return text_text;
		}
		return null;
	}

	/**
	 * Writes through FileWriter in the platform default charset. An existing path that is not a
	 * file or not writable returns false before anything is opened.
	 */
	boolean WriteFile(String text_text, String fileName) {
		File file = new File(fileName);
		if (file.exists()) {
			if (!file.isFile()) {
				return false;
			}
			if (!file.canWrite()) {
				return false;
			}
		}
		BufferedWriter out;
		try {
			out = new BufferedWriter(new FileWriter(file));
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		try {
			out.write(text_text, 0, text_text.length());
			out.flush();
			out.close();
		} catch (IOException e) {
			try {
				out.close();
			} catch (IOException e2) {
			}
			return false;
		}
		return true;
	}

	/**
	 * A null encoding falls back to the settings default; an unknown charset name returns false,
	 * and write errors close the stream and return false.
	 */
	boolean WriteFileWithEncoding(String text_text, String fileName, String encoding) {
		if (null==encoding)
			encoding = settingsUI.GetDefaultFileEncoding();
		File file = new File(fileName);
		if (file.exists()) {
			if (!file.isFile()) {
				return false;
			}
			if (!file.canWrite()) {
				return false;
			}
		}
		BufferedWriter out;
		try {
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), encoding));
		} catch (FileNotFoundException e) {
			return false;
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		try {
			out.write(text_text, 0, text_text.length());
			out.flush();
			out.close();
		} catch (IOException e) {
			try {
				out.close();
			} catch (IOException e2) {
			}
			return false;
		}
		return true;
	}

	void OnEmptySearch() {
		searchParams.ShowNoSearchArea(mainFrame);
	}

	void OnSearchFailed() {
		searchParams.ShowSearchFailed(mainFrame);
	}

	/**
	 * Searches only the text before the selection start. Case-sensitive uses lastIndexOf;
	 * otherwise start positions are tried downward with regionMatches. For "abcabc", caret 4 and
	 * keyword "bc", the searched text is "abca" and the match at 1 selects 1 to 3.
	 */
	boolean SearchBefore() {
		String keyword = searchParams.searchKeyword;
		boolean fCaseSens = searchParams.caseSensitive;
		int sel_start = text.getSelection().x;
		if (sel_start <= 0) {
			OnEmptySearch();
			return false;
		}
		boolean found = false;
		int n = 0;
		String text_1 = text.getText(0, sel_start);
		if (fCaseSens) {
			n = text_1.lastIndexOf(keyword);
			if (n >= 0)
				found = true;
		} else {
			int l2 = keyword.length();
			for (n = sel_start - 1; n >= 0; --n) {
				if (text_1.regionMatches(true, n, keyword, 0, l2)) {
					found = true;
					break;
				}
			}
		}
		if (!found) {
			OnSearchFailed();
			return false;
		}
		MidiSound midiSoundThread = new MidiSound("");
		new Thread(midiSoundThread).start();
		text.setSelection(n, n + keyword.length());
		return true;
	}

	/**
	 * Searches only the text after the selection end and selects the match by adding sel_end back.
	 * For "abcabc" with "bc" selected at 1 to 3, the searched text is "abc" and the match at 1
	 * selects 4 to 6.
	 */
	boolean SearchAfter() {
		String keyword = searchParams.searchKeyword;
		boolean fCaseSens = searchParams.caseSensitive;
		int sel_end = text.getSelection().y;
		int text_l = text.getCharCount();
		if (sel_end >= text_l) {
			OnEmptySearch();
			return false;
		}
		boolean found = false;
		int n = 0;
		String text_1 = text.getText(sel_end, text_l);
		if (fCaseSens) {
			n = text_1.indexOf(keyword, 1);
			if (n >= 0)
				found = true;
		} else {
			int l2 = keyword.length();
			for (n = 1; n < text_l - sel_end; ++n) {
				if (text_1.regionMatches(true, n, keyword, 0, l2)) {
					found = true;
					break;
				}
			}
		}
		if (!found) {
			OnSearchFailed();
			return false;
		}
		MidiSound midiSoundThread = new MidiSound("");
		new Thread(midiSoundThread).start();
		text.setSelection(sel_end + n, sel_end + n + keyword.length());
		return true;
	}

	/**
	 * Searches the whole text from offset 0 regardless of the caret; empty text shows the
	 * no-search-area message.
	 */
	boolean SearchFromStart() {
		String keyword = searchParams.searchKeyword;
		boolean fCaseSens = searchParams.caseSensitive;
		boolean found = false;
		int n = 0;
		String text_1 = text.getText();
		if (text_1.length() == 0) {
			OnEmptySearch();
			return false;
		}
		if (fCaseSens) {
			n = text_1.indexOf(keyword);
			if (n >= 0)
				found = true;
		} else {
			int l1 = text_1.length();
			int l2 = keyword.length();
			for (n = 0; n < l1; ++n) {
				if (text_1.regionMatches(true, n, keyword, 0, l2)) {
					found = true;
					break;
				}
			}
		}
		if (!found) {
			OnSearchFailed();
			return false;
		}
		MidiSound midiSoundThread = new MidiSound("");
		new Thread(midiSoundThread).start();
		text.setSelection(n, n + keyword.length());
		return true;

	}

	boolean QuerySubstitute(int count) {
		MessageBox msgBox = new MessageBox(mainFrame, SWT.OK + SWT.CANCEL + SWT.ICON_QUESTION);
		msgBox.setText(rc.getString("textPage_title"));
		msgBox.setMessage(String.format(rc.getString("query_substitute_prompt_param_int"), count));
		int nCode = msgBox.open();
		return (SWT.OK == nCode);
	}

	/**
	 * Replaces every match in the text before the selection start by selecting that range and
	 * inserting the new text, then selects the first replacement; the count is confirmed first.
	 */
	boolean SubstBefore() {
		int sel_start = text.getSelection().x;
		if (sel_start <= 0) {
			OnEmptySearch();
			return false;
		}
		String text_1 = text.getText(0, sel_start);
		int count = CountKeyword(text_1);
		if (count == 0) {
			OnSearchFailed();
			return false;
		}
		if (!QuerySubstitute(count))
			return false;
		int[] rng = new int[2];
		text_1 = ReplaceKeywords(text_1, rng);

		text.setSelection(0, sel_start);
		text.insert(text_1);
		text.setSelection(rng[0], rng[1]);
		MidiSound midiSoundThread = new MidiSound("");
		new Thread(midiSoundThread).start();
		return true;
	}

	/**
	 * Same as SubstBefore for the text after the selection end; the returned range is shifted by
	 * sel_end to become a widget offset.
	 */
	boolean SubstAfter() {
		int sel_end = text.getSelection().y;
		int text_l = text.getCharCount();
		if (sel_end >= text_l) {
			OnEmptySearch();
			return false;
		}
		String text_1 = text.getText(sel_end, text_l);
		int count = CountKeyword(text_1);
		if (count == 0) {
			OnSearchFailed();
			return false;
		}
		if (!QuerySubstitute(count))
			return false;
		int[] rng = new int[2];
		text_1 = ReplaceKeywords(text_1, rng);

		text.setSelection(sel_end, text_l);
		text.insert(text_1);
		text.setSelection(rng[0] + sel_end, rng[1] + sel_end);
		MidiSound midiSoundThread = new MidiSound("");
		new Thread(midiSoundThread).start();
		return true;
	}

	/**
	 * Replaces matches over the whole text after confirming the count; empty text shows the
	 * no-search-area message.
	 */
	boolean SubstAll() {
		int text_l = text.getCharCount();
		if (text_l <= 0) {
			OnEmptySearch();
			return false;
		}
		String text_1 = text.getText(0, text_l);
		int count = CountKeyword(text_1);
		if (count == 0) {
			OnSearchFailed();
			return false;
		}
		if (!QuerySubstitute(count))
			return false;
		int[] rng = new int[2];
		text_1 = ReplaceKeywords(text_1, rng);

		text.setSelection(0, text_l);
		text.insert(text_1);
		text.setSelection(rng[0], rng[1]);
		MidiSound midiSoundThread = new MidiSound("");
		new Thread(midiSoundThread).start();
		return true;
	}

	/**
	 * Both branches try every start position, so overlapping matches count separately: "aaa" with
	 * keyword "aa" gives 2.
	 */
	int CountKeyword(String text_1) {
		String keyword = searchParams.searchKeyword;
		boolean fCaseSens = searchParams.caseSensitive;
		int count = 0;
		if (fCaseSens) {
			int n = 0;
			while (true) {
				n = text_1.indexOf(keyword, n);
				if (n < 0)
					break;
				++count;
				++n;
			}
		} else {
			int l1 = text_1.length();
			int l2 = keyword.length();
			for (int n = 0; n < l1; ++n) {
				if (text_1.regionMatches(true, n, keyword, 0, l2))
					++count;
			}
		}
		return count;
	}

	/**
	 * Returns the text with each match replaced and stores in rng the first replacement's start
	 * and end in the new text; the first match has nothing replaced before it, so its start is the
	 * same in both texts. For "a-b-", keyword "-" and replacement "+=", the result is "a+=b+=" and
	 * rng is [1, 3].
	 */
	String ReplaceKeywords(String text_1, int[] rng) {
		String keyword = searchParams.searchKeyword;
		boolean fCaseSens = searchParams.caseSensitive;
		String subst = searchParams.substKeyword;
		String text_2;
		if (!fCaseSens) {
			StringBuffer sb = new StringBuffer();
			int n_pre = 0;
			int l1 = text_1.length();
			int l2 = keyword.length();
			boolean fFirst = true;
			for (int n = 0; n < l1; ++n) {
				if (text_1.regionMatches(true, n, keyword, 0, l2)) {
					if (fFirst) {
						fFirst = false;
						rng[0] = n;
						rng[1] = n + subst.length();
					}
					sb.append(text_1.substring(n_pre, n));
					// Jumps past the matched characters so the next match is searched after this
					// one.
					n += l2 - 1;
					n_pre = n + 1;
					sb.append(subst);
				}
			}
			sb.append(text_1.substring(n_pre, l1));
			text_2 = sb.toString();
		} else {
			rng[0] = text_1.indexOf(keyword);
			rng[1] = rng[0] + subst.length();
			text_2 = text_1.replace(keyword, subst);
		}
		return text_2;
	}	
	
	/**
	 * Sends a click of the given type at the offset; OnResult refreshes the text and plays the
	 * sound, code 0 beeps, and codes 2 and 4 may run page actions.
	 */
	void CallClickPos(int lineOffset, int clickType)
	{
		int ret = brw.clickPos(mainFrame, lineOffset, clickType);
		OnResult(ret);
		switch (ret)
		{
		case 0:
			display.beep();
			break;
		case 2:
		case 4:
			if (fPageChanged)
				CheckPageAction();
			break;
		}
	}

	/**
	 * Posts Enter when the offset lies in a link or map area and Space when it lies in a form,
	 * using half-open ranges [from, to). Each scan stops at the first entry starting after the
	 * offset, so the lists must be in ascending start order.
	 */
	boolean IsOnClickableTag(int lineOffset)
	{
		for (int i=0; i<nv.linkList.size(); ++i)
		{
			LinkInfo link = nv.linkList.get(i);
			if (link.from>lineOffset)
				break;
			if (link.from<=lineOffset && lineOffset<link.to)
			{
				PostKey(0, SWT.CR, '\0');
				return true;
			}
		}
		for (int i=0; i<nv.mapAreaList.size(); ++i)
		{
			MapAreaInfo map = nv.mapAreaList.get(i);
			if (map.from>lineOffset)
				break;
			if (map.from<=lineOffset && lineOffset<map.to)
			{
				PostKey(0, SWT.CR, '\0');
				return true;
			}
		}
		for (int i=0; i<nv.formTagList.size(); ++i)
		{
			FormTagInfo form = nv.formTagList.get(i);
			if (form.from>lineOffset)
				break;
			if (form.from<=lineOffset && lineOffset<form.to)
			{
				PostKey(0, ' ', ' ');
				return true;
			}
		}
		return false;
	}

	/**
	 * Records the caret in history only in browse mode; in edit mode it returns false and leaves
	 * history alone.
	 */
	boolean SavePagePos()
	{
		if (text.getEditable())
			return false;
		SetPagePosInfo();
		return true;
	}

	/**
	 * Full refresh after a page change. fPageChanged compares the old URL, and fIsNew is checked
	 * before SetPagePosInfo adds the page, otherwise a new page would always look known. The
	 * widget is made read-only and textModified cleared after setText, and the file path and
	 * encoding are dropped.
	 */
	void OnPageUpdated()
	{
		if (settingsUI.clearImeOnNewPage)
			mainFrame.setImeInputMode(SWT.NONE);
		text.setText(brw.getPageText());
        int selection[] = {0, 0};
        brw.getActivePosition(selection);
        text.setSelection(selection[0], selection[1]);
        showingHtmlSource = false;
        pageTitle = brw.getPageTitle();
        String url = brw.getURL();
        fPageChanged = !(pageURL.equals(url));
        pageURL = url;
        fIsNew = IsNewPage(pageURL);
        SetPagePosInfo();
        accessKeyList = brw.getAccessKeyInfo();
        tabOrderList = brw.getTabOrderInfo();
		nv.RefreshList(brw);
		ResetContentsMenu();
		text.setEditable(false);
		ResetMenus();
		textModified = false;
		currentFilePath = null;
		currentFileEncoding = null;
		SetTitleBar();
	}
	
	/**
	 * Reloads the current URL with the same code handling as a normal load; returns false at once
	 * when no URL is known.
	 */
	boolean Reload() {
		if (pageURL!=null && pageURL.length()>0) {
			switch (OnResult(brw.loadPage(mainFrame, pageURL))) {
			case 2:
			case 3:
			case 4:
			case 10:
				openUrl.add(openUrl.lastUrl);
				if (fPageChanged)
					CheckPageAction();
				break;
			case 5:
			case 7:
				{
					MessageBox msgBox = new MessageBox(mainFrame, SWT.OK+SWT.ICON_INFORMATION);
					msgBox.setText(rc.getString("textPage_title"));
					msgBox.setMessage(rc.getString("openURL_failed"));
					msgBox.open();
				}
				return false;
			case 9:
				{
					MessageBox msgBox = new MessageBox(mainFrame, SWT.OK+SWT.ICON_INFORMATION);
					msgBox.setText(rc.getString("textPage_title"));
					msgBox.setMessage(rc.getString("openURL_failed_noConnection"));
					msgBox.open();
				}
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Variant used with a stored offset: the caret goes to that offset instead of the browser's
	 * active position. Null page text leaves everything unchanged, and the file path and encoding
	 * are kept.
	 */
	void OnPageUpdated(int lineOffset)
	{
		if (settingsUI.clearImeOnNewPage)
			mainFrame.setImeInputMode(SWT.NONE);
		String text_ = brw.getPageText();
		if (text_==null)
			return;
    	text.setText(text_);
        text.setSelection(lineOffset, lineOffset);
        showingHtmlSource = false;
        pageTitle = brw.getPageTitle();
        String url = brw.getURL();
        fPageChanged = !(pageURL.equals(url));
        pageURL = url;
        fIsNew = IsNewPage(pageURL);
        SetPagePosInfo();
        accessKeyList = brw.getAccessKeyInfo();
        tabOrderList = brw.getTabOrderInfo();
		nv.RefreshList(brw);
		ResetContentsMenu();
		text.setEditable(false);
		ResetMenus();
		textModified = false;
		SetTitleBar();
	}

	/**
	 * Rebuilds the text of the same page: the URL is not read again and fPageChanged and fIsNew
	 * are cleared, so no page actions run and no new-page sound plays.
	 */
	void OnViewTextUpdated()
	{
		int[] selection = {0, 0};
		text.setText(brw.getPageText());
		brw.getActivePosition(selection);
        text.setSelection(selection[0], selection[1]);
        showingHtmlSource = false;
        pageTitle = brw.getPageTitle();
        fPageChanged = false;
        fIsNew = false;
        SetPagePosInfo();
        accessKeyList = brw.getAccessKeyInfo();
        tabOrderList = brw.getTabOrderInfo();
		nv.RefreshList(brw);
		ResetContentsMenu();
		text.setEditable(false);
		ResetMenus();
		textModified = false;
		currentFilePath = null;
		currentFileEncoding = null;
		SetTitleBar();
	}
	
	/**
	 * Runs the first action message that ExecViewCommand recognizes, over the whole text, without
	 * auto-selecting an entry.
	 */
	void CheckPageAction() {
		ArrayList<String> actions = brw.getTextPageMessage();
		int[] clientRange = new int[] {0, text.getCharCount()};
		for (String action : actions)
			if (ExecViewCommand(action, clientRange, false))
				break;
	}
	
	/**
	 * Maps four action names to view letters. A recognized action returns true even when its list
	 * is null or empty, which still stops the caller's loop; if the view closes without a choice,
	 * the earlier selection comes back.
	 */
	boolean ExecViewCommand(String action, int[] clientRange, boolean autoSelect) {
		Point sel = text.getSelection();
		if (action.equals("View:FrameView")) {
			if (nv.frameTagList==null)
				return true;
			if (nv.frameTagList.size()<=0)
				return true;
			if (!nv.ShowNaviUI('r', clientRange, autoSelect))
				text.setSelection(sel.x, sel.y);
			return true;
		} else if (action.equals("View:DivView")) {
			if (nv.divTagList==null)
				return true;
			if (nv.divTagList.size()<=0)
				return true;
			if (!nv.ShowNaviUI('d', clientRange, autoSelect))
				text.setSelection(sel.x, sel.y);
			return true;
		} else if (action.equals("View:SectionView")) {
			if (nv.sectionTagList==null)
				return true;
			if (nv.sectionTagList.size()<=0)
				return true;
			if (!nv.ShowNaviUI('s', clientRange, autoSelect))
				text.setSelection(sel.x, sel.y);
			return true;
		} else if (action.equals("View:ListItemView")) {
			if (nv.listItemTagList==null)
				return true;
			if (nv.listItemTagList.size()<=0)
				return true;
			if (!nv.ShowNaviUI('l', clientRange, autoSelect))
				text.setSelection(sel.x, sel.y);
			return true;
		}
		return false;
	}
	
	/**
	 * Checks divs from the last list entry to the first; for each div containing the caret, the
	 * browser's messages for its range are tried until one runs, and an outer div is tried when
	 * the inner one gives nothing.
	 */
	boolean CheckDivAction() {
		if (nv.divTagList==null)
			return false;
		Point sel = text.getSelection();
		for (int i=nv.divTagList.size()-1; i>=0; --i) {
			DivTagInfo div = nv.divTagList.get(i);
			if ((sel.x>=div.from) && (sel.x<div.to)) {
				ArrayList<String> actions = brw.getTextPageMessage(div.from, div.to);
				if (actions.size() > 0) {
					for (int j=0; j<actions.size(); j++) {
						String action = actions.get(j);
						if (ExecDivCommand(action))
							return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Needs an "Edit:" prefix and a configured external editor. The command line is the editor
	 * path followed by the comma-separated parts after the 5-character prefix, so "Edit:a,b" gives
	 * [editor, "a", "b"]; returns true once exec has been called.
	 */
	boolean ExecDivCommand(String action) {
		if (action.startsWith("Edit:") && settingsUI.extEditorPath.length()>0) {
			PlaySound("Open_F");
			ArrayList<String> commands = new ArrayList<String>();
			commands.add(settingsUI.extEditorPath);
			String[] parts = action.substring(5, action.length()).split(",");
			for (String part : parts)
				commands.add(part);
			String[] commandLine = commands.toArray(new String[commands.size()]);
			try {
				Runtime.getRuntime().exec(commandLine);
			} catch (IOException e) {
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Moves the caret to the browser's active position only; text, title and history stay the
	 * same.
	 */
	void OnPositionUpdated()
	{
		int selection[] = {0, 0};
	    brw.getActivePosition(selection);
	    text.setSelection(selection[0], selection[1]);
	    fPageChanged = false;
	    fIsNew = false;
	}
	
	/**
	 * An empty list gets its first entry. If the current entry has the same URL, only its title
	 * and caret are updated; otherwise the page is inserted right after the current entry and
	 * becomes current. History A, B, C at index 0, visiting D, becomes A, D, B, C at index 1.
	 */
	public void SetPagePosInfo()
	{
		if (pagePosList.size()>0)
		{
			PagePosInfo last = pagePosList.get(pagePosIndex);
			if (last.url.compareTo(pageURL)==0)
			{
				last.title = pageTitle;
				last.pos = text.getSelection().x;
			}
			else
			{
				pagePosList.add(++pagePosIndex, new PagePosInfo(pageTitle, pageURL, text.getSelection().x));
			}
		}
		else
		{
			pagePosIndex=0;
			pagePosList.add(new PagePosInfo(pageTitle, pageURL, text.getSelection().x));
		}
	}
	
	/**
	 * Linear scan by exact URL comparison; an empty history makes every URL new.
	 */
	boolean IsNewPage(String url)
	{
		for (int i=0; i<pagePosList.size(); i++)
		{
			if (pagePosList.get(i).url.compareTo(url)==0)
				return false;
		}
		return true;
	}

	/**
	 * Finds the first access key whose first character equals the typed code, selects its range
	 * and posts Enter, which the key listener turns into a click of type 1.
	 */
	boolean IsAccessKey(char charCode)
	{
		if (accessKeyList==null)
			return false;
		for (int i=0; i<accessKeyList.size(); i++)
		{
			AccessKeyInfo access = accessKeyList.get(i);
			if (access.accesskey.toCharArray()[0]==charCode)
			{
				text.setSelection(access.from, access.to);
				PostKey(0, SWT.CR, '\0');
				return true;
			}
		}
		return false;
	}

	/**
	 * Produces a full press and release as platform input so it goes through the same key listener
	 * as typing; isKeyCommands acts on the release half.
	 */
	void PostKey(int stateMask, int keyCode, char character)
	{
		// A list or dialog may just have closed: the key must reach the main window.
		mainFrame.forceActive();
		Event event = new Event(); 
		event.stateMask = stateMask;
		event.keyCode = keyCode;
		event.character = character;
		// Down and up events are posted separately, and a new Event is built for the second one.
		event.type = SWT.KeyDown;
		display.post(event);
		event = new Event(); 
		event.stateMask = stateMask;
		event.keyCode = keyCode;
		event.character = character;
		event.type = SWT.KeyUp;
		display.post(event);
	}

	/**
	 * Applies a browser result code and returns it unchanged so callers can switch on it. Codes 2
	 * and 4 rebuild the whole page, 3 moves the caret, 10 rebuilds the view text, and 1, 5, 6, 7
	 * and 9 only play a sound; other codes do nothing. For code 2 with a new URL that is not the
	 * start page and not in history, "Open_long_C" is played.
	 */
	int OnResult(int result)
	{
		String soundName = null;
		switch (result)
		{
		case 1:
			soundName = "Note_G";
			break;
		case 2:
		case 4:
			OnPageUpdated();
			if (fPageChanged)
			{
				if (settingsUI.startpageUrl.equals(pageURL))
					soundName = "Open_long_C9";
				else
					soundName = fIsNew ? "Open_long_C" : "Open_long_Am";
			}
			else
			{
				soundName = "Open_Em7";
			}
			break;
		case 3:
			OnPositionUpdated();
			soundName = "Open_Em7";
			break;
		case 5:
		case 7:
		case 9:
			soundName = "Open_Ddim";
			break;
		case 6:
			soundName = "Close_Em7";
			break;
		case 10:
			OnViewTextUpdated();
			soundName = "";
			break;
		}
		if (null!=soundName)
			PlaySound(soundName);
		return result;
	}

	/**
	 * Same as OnResult(int), but codes 2 and 4 place the caret at the given offset through
	 * OnPageUpdated(int), as history navigation needs.
	 */
	int OnResult(int result, int lineOffset)
	{
		String soundName = null;
		switch (result)
		{
		case 1:
			soundName = "Note_G";
			break;
		case 2:
		case 4:
			OnPageUpdated(lineOffset);
			if (fPageChanged)
			{
				if (settingsUI.startpageUrl.equals(pageURL))
					soundName = "Open_long_C9";
				else
					soundName = fIsNew ? "Open_long_C" : "Open_long_Am";
			}
			else
			{
				soundName = "Open_Em7";
			}
			break;
		case 3:
			OnPositionUpdated();
			soundName = "Open_Em7";
			break;
		case 5:
		case 7:
		case 9:
			soundName = "Open_Ddim";
			break;
		case 6:
			soundName = "Close_Em7";
			break;
		case 10:
			OnViewTextUpdated();
			soundName = "";
			break;
		}
		if (null!=soundName)
			PlaySound(soundName);
		return result;
	}

	/**
	 * Each sound plays on its own thread so the UI thread does not wait; this one is gated by the
	 * page-changing sound setting, the next two by their own settings.
	 */
	void PlaySound(String resourceID)
	{
		if (settingsUI.pageChangingSound)
		{
			MidiSound midiSoundThread = new MidiSound(resourceID);
			new Thread(midiSoundThread).start();
		}
	}

	void PlayBrwDlgSound(String resourceID)
	{
		if (settingsUI.brwDlgSound)
		{
			MidiSound midiSoundThread = new MidiSound(resourceID);
			new Thread(midiSoundThread).start();
		}
	}

	void PlayProgressSound(String resourceID)
	{
		if (settingsUI.progressSound)
		{
			MidiSound midiSoundThread = new MidiSound(resourceID);
			new Thread(midiSoundThread).start();
		}
	}

	/**
	 * Reads saved cookie lines from the settings path; when nothing is read, the browser's cookie
	 * table is left unchanged.
	 */
	void LoadCookieInfo()
	{
		LogOut log = new LogOut();
		ArrayList<String> cookieInfos = log.ReadFile(settingsUI.getCookieInfoFilePath());
		if (null!=cookieInfos)
		{
			brw.setCookieTable(cookieInfos);
		}
	}

	/**
	 * Writes the browser's current cookie table to the same file LoadCookieInfo reads.
	 */
	void SaveCookieInfo()
	{
		LogOut log = new LogOut();
		ArrayList<String> cookieInfos = brw.getCookieTable();
		log.WriteFile(cookieInfos, settingsUI.getCookieInfoFilePath());
	}
	
}
