/*
 * Holds the application's general settings in public fields. They are loaded from a Java
 * Preferences node when the object is built, and dispose writes them back and flushes. ShowUI
 * opens a modal SWT dialog filled from those fields and copies the widget values back only when OK
 * or Enter is used. The path getters replace an empty path with a default under the user's home
 * directory and keep it in the field, so a later dispose stores that default. Several int fields
 * are positions into arrays filled from literals or from the resource bundle, and the getters at
 * the end read those arrays by index.
 */
package kgs.textpage;

import java.io.File;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * GetUniqueInstance hands out one shared object, but the constructor is public, so other code can
 * still build further instances. Each instance copies the stored values into its own fields.
 */
public class SettingsUI {
	//================================================================================================================
	ResourceBundle	rc = ResourceBundle.getBundle("kgs.textpage.Resources");
	
	//================================================================================================================
	//シングルトン
	static SettingsUI	uniqueInstance = null;
	
	//----------------------------------------------------------------------------------------------------------------
	//唯一のインスタンスを取得する
	public static SettingsUI GetUniqueInstance() {
		// Created lazily on the first call; later calls return the same object, so field values
		// and the last dialog outcome carry over between uses.
		if (uniqueInstance == null ) {
			uniqueInstance = new SettingsUI();
		}
		return uniqueInstance;
	}

	//================================================================================================================
	//インスタンス変数
	boolean			modalResult = false;		//ＯＫで閉じたかキャンセルで閉じたかを示す。true:ＯＫ、false:キャンセル
	//----------------------------------------------------------------------------------------------------------------
    public String	startpageUrl= "";
    public String	favoriteInfoFilePath = "";			//お気に入り情報を保存するファイルのパス。設定をここに保存し、それを元にして実際の保存パスを算出する
    public String	cookieInfoFilePath = "";			//Cookie情報を保存するファイルのパス。設定をここに保存し、それを元にして実際の保存パスを算出する
    public String 	fileSavePath="";			//ファイルの保存パスを保持する
    public String 	downloadPath= "";		//一般ダウンロードフォルダのパスを保持する
    public String 	sapieDownloadPath= "";		//SAPIE関連ダウンロードフォルダのパスを保持する
    /**
     * The four sound flags are true here, and they are also true when the store has no entry for
     * them.
     */
    public boolean	pageChangingSound = true;
    public boolean	brwDlgSound = true;
    public boolean	progressSound = true;
    public boolean	listViewSound = true;
	/**
	 * defaultFileEncodingIndex is stored as a position in this array and GetDefaultFileEncoding
	 * reads it back by index, so 0 means the first entry and 1 the second.
	 */
	String	encodings[]= {"Shift_JIS", "UTF8"}	;
    int		defaultFileEncodingIndex;
    //----------------------------------------------------------------------------------------------------------------
    public int		functionSet;			//機能セットの番号
    /**
     * getStringArray casts the bundle value, so these keys must hold String[] objects. functionSet
     * is used as a position in both arrays, by the combo in ShowUI and by the two getters at the
     * end.
     */
    String[]	functionSetNames = rc.getStringArray("functionSet_names");
    String[]	functionSetFeatures = rc.getStringArray("functionSet_features");
    //----------------------------------------------------------------------------------------------------------------
    public boolean	clearImeOnNewPage;
    /**
     * The combo in ShowUI lists userAgentNames in order, so this is a position in that array;
     * userAgentValues has the same three entries in the same order.
     */
    public int		userAgentIndex;
    public String 	userAgentNames[] = {
    		"MSIE11", "MSIE9", "Android OS 4.x"
		};
    public String 	userAgentValues[] = {
    		"Mozilla/5.0 (Windows NT 6.3; WOW64; Trident/7.0; Touch; rv:11.0) like Gecko", 
    		"Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.0; Trident/5.0)",
    		"Mozilla/5.0 (Linux; Android 5.1.1; Nexus 6 Build/LMY47Z) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.93 Mobile Safari/537.36"
        };
    /**
     * Neither read from nor written to the store, so it stays false unless other code sets it.
     * ShowUI builds, reads and wires the external editor field only while it is true.
     */
    public boolean privateTools = false;
    public String  extEditorPath = "";  //外部テキストエディタのパス
    public boolean debugOutput = false; //デバッグ用出力の有無
    
    //================================================================================================================
	//コンストラクタ
	Preferences	prefs;
	//----------------------------------------------------------------------------------------------------------------
	public SettingsUI() {
		// userNodeForPackage picks the node from this class's package, so every instance reads the
		// same node. Each get names the value used when the key is absent: on a first run the
		// paths are empty, the sounds are on, both indexes are 0, clearImeOnNewPage is true and
		// debugOutput is false. The keys, including "startpage_url", must match those used in
		// dispose and SetStartpageUrl.
		prefs = Preferences.userNodeForPackage(getClass());

        startpageUrl    = prefs.get("startpage_url", "");
        favoriteInfoFilePath   = prefs.get("favoriteInfoFilePath", "");
        cookieInfoFilePath   = prefs.get("cookieInfoFilePath", "");
        fileSavePath   = prefs.get("fileSavePath", "");
        downloadPath   = prefs.get("downloadPath", "");
        sapieDownloadPath   = prefs.get("sapieDownloadPath", "");
        pageChangingSound = prefs.getBoolean("pageChangingSound", true);
        brwDlgSound = prefs.getBoolean("brwDlgSound", true);
        progressSound = prefs.getBoolean("progressSound", true);
        listViewSound = prefs.getBoolean("listViewSound", true);
        defaultFileEncodingIndex	= prefs.getInt("defaultFileEncoding", 0);
        functionSet    = prefs.getInt("functionSet", 0);
        clearImeOnNewPage = prefs.getBoolean("clearImeOnNewPage", true);
        userAgentIndex = prefs.getInt("userAgentIndex", 0);
        extEditorPath = prefs.get("extEditorPath", "");
        debugOutput = prefs.getBoolean("debugOutput", false);
	}
	
	//================================================================================================================
	//設定を保存する
	public void dispose() {
		// Writes each saved field under the same key the constructor reads, then flush pushes the
		// node to the backing store. A BackingStoreException is caught with nothing done, so the
		// method returns normally either way. privateTools is not among the saved values.
		try {
			prefs.put("startpage_url", startpageUrl);
			prefs.put("favoriteInfoFilePath", favoriteInfoFilePath);
			prefs.put("cookieInfoFilePath", cookieInfoFilePath);
			prefs.put("downloadPath", downloadPath);
			prefs.put("sapieDownloadPath", sapieDownloadPath);
			prefs.put("fileSavePath", fileSavePath);
			prefs.putBoolean("pageChangingSound", pageChangingSound);
			prefs.putBoolean("brwDlgSound", brwDlgSound);
			prefs.putBoolean("progressSound", progressSound);
			prefs.putBoolean("listViewSound", listViewSound);
			prefs.putInt("defaultFileEncoding", defaultFileEncodingIndex);
			prefs.putInt("functionSet", functionSet);
			prefs.putBoolean("clearImeOnNewPage", clearImeOnNewPage);
			prefs.putInt("userAgentIndex", userAgentIndex);
			prefs.putBoolean("debugOutput", debugOutput);
			prefs.put("extEditorPath", extEditorPath);
			prefs.flush();
		} catch (BackingStoreException e) {
		}
	}
	
	//================================================================================================================
	//アプリケーション全般の設定を行うUIを表示する。
	//戻り値:ＯＫがクリックされて閉じられた場合はtrue,キャンセルがクリックされるなどで閉じられた場合はfalse
	protected Text extEditorText = null;
	/**
	 * Blocks in its own event loop until the dialog shell is disposed, then returns modalResult. A
	 * dialog closed by the window frame ends the same way as Cancel.
	 */
	public boolean ShowUI(Shell	parentShell) {
		//----------------------------------------------------------------
		//変数の初期化
		modalResult = false;
		
		//----------------------------------------------------------------
		//ＵＩの表示
		final Display	display=Display.getDefault();
	
		// modalResult was reset just above because the shared instance still holds the previous
		// dialog's outcome. APPLICATION_MODAL blocks input to the application's other shells while
		// this one is open.
		final Shell	shell = new Shell(parentShell, 
				SWT.APPLICATION_MODAL|SWT.DIALOG_TRIM);
		int width = 450;
		// This fixed size is replaced when shell.pack() computes the preferred size before the
		// shell opens.
		shell.setSize(width, 160);
		shell.setText(rc.getString("settings_general_title"));
		
		// A single column, so the row composites, the sound group and the button row stack top to
		// bottom in the order they are created.
		shell.setLayout(new GridLayout(1, true));
	//------------
    //使用形態
		Composite		row1=new Composite(shell, SWT.NO_FOCUS);
		row1.setLayout(new RowLayout(SWT.HORIZONTAL));
		Label			l1=new Label(row1, SWT.NONE);
		l1.setText(rc.getString("functionSet_label"));
		final Combo		functionSetCombo=new Combo(row1, SWT.READ_ONLY);
		for( String name : functionSetNames) {
			functionSetCombo.add(name);
		}
		// select takes the stored position; an index outside the list leaves the combo without a
		// selection.
		functionSetCombo.select(functionSet);
		functionSetCombo.setSize(300, 24);
    //startpageURL
		Composite		row2=new Composite(shell, SWT.NO_FOCUS);
		row2.setLayout(new RowLayout(SWT.HORIZONTAL));
		Label			l2=new Label(row2, SWT.NONE);
		l2.setText(rc.getString("startpageUrl_label"));
		final Text		startpageUrlText=new Text(row2, SWT.BORDER|SWT.SINGLE);
		startpageUrlText.setText(startpageUrl);
		startpageUrlText.setSize(300, 24);
	//------------
    //お気に入り情報ファイルのパスを保持するコントロール
		Composite		row3=new Composite(shell, SWT.NO_FOCUS);
		row3.setLayout(new RowLayout(SWT.HORIZONTAL));
		Label			l3=new Label(row3, SWT.NONE);
		l3.setText(rc.getString("favoriteInfo_label"));
		final Text		favoriteInfoText=new Text(row3, SWT.BORDER|SWT.SINGLE);
		favoriteInfoText.setText(favoriteInfoFilePath);
		favoriteInfoText.setSize(300, 24);
    //Cookie情報ファイルのパスを保持するコントロール
		Composite		row4=new Composite(shell, SWT.NO_FOCUS);
		row4.setLayout(new RowLayout(SWT.HORIZONTAL));
		Label			l4=new Label(row4, SWT.NONE);
		l4.setText(rc.getString("cookieInfo_label"));
		final Text		cookieInfoText=new Text(row4, SWT.BORDER|SWT.SINGLE);
		cookieInfoText.setText(cookieInfoFilePath);
		cookieInfoText.setSize(300, 24);
	//------------
    //ファイル保存場所コントロール
		Composite		row5=new Composite(shell, SWT.NO_FOCUS);
		row5.setLayout(new RowLayout(SWT.HORIZONTAL));
		Label			l5=new Label(row5, SWT.NONE);
		l5.setText(rc.getString("fileSavePath_label"));
		final Text		fileSavePathText=new Text(row5, SWT.BORDER|SWT.SINGLE);
		fileSavePathText.setText(fileSavePath);
		fileSavePathText.setSize(300, 24);
		//実ファイルダイアログ呼び出しボタン
		Button			button1=new Button(row5, SWT.NONE);
		button1.setText(rc.getString("referFileSavePath_button"));
		// Opens a directory chooser at the typed path. An empty field passes null, so the dialog
		// starts at its own default location. open returns null on cancel, and then the text is
		// left unchanged. Focus goes back to the text field in both cases.
		button1.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e) {
				//初期値の設定
				String filterPath =fileSavePathText.getText();
				if( filterPath.length()==0) {
					filterPath=null;
				}
				//ディレクトリーダイアログの表示
				DirectoryDialog dialog = new DirectoryDialog(shell);
				dialog.setFilterPath(filterPath);
				String dir=dialog.open();
				//実ファイルが設定された場合には、実ファイル名を更新する。
				if(dir!=null) {
					fileSavePathText.setText(dir);
				}
				fileSavePathText.setFocus();
			}
		});
	//------------
    //ファイルエンコーディング指定コントロール
		Composite		row6=new Composite(shell, SWT.NO_FOCUS);
		row6.setLayout(new RowLayout(SWT.HORIZONTAL));
		Label			l6=new Label(row6, SWT.NONE);
		l6.setText(rc.getString("defaultFileEncoding_label"));
		final Combo		defaultFileEncodingCombo=new Combo(row6, SWT.READ_ONLY);
		for( String encoding : encodings) {
			defaultFileEncodingCombo.add(encoding);
		}
		defaultFileEncodingCombo.select(defaultFileEncodingIndex);
		defaultFileEncodingCombo.setSize(300, 24);
	//------------
    //一般ダウンロード場所コントロール
		Composite		row7=new Composite(shell, SWT.NO_FOCUS);
		row7.setLayout(new RowLayout(SWT.HORIZONTAL));
		Label			l7=new Label(row7, SWT.NONE);
		l7.setText(rc.getString("downloadPath_label"));
		final Text		downloadPathText=new Text(row7, SWT.BORDER|SWT.SINGLE);
		downloadPathText.setText(downloadPath);
		downloadPathText.setSize(300, 24);
		//実ファイルダイアログ呼び出しボタン
		Button			button2=new Button(row7, SWT.NONE);
		button2.setText(rc.getString("referDownloadPath_button"));
		// Same chooser pattern as the file save button, applied to the general download path text.
		button2.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e) {
				//初期値の設定
				String filterPath =downloadPathText.getText();
				if( filterPath.length()==0) {
					filterPath=null;
				}
				//ディレクトリーダイアログの表示
				DirectoryDialog dialog = new DirectoryDialog(shell);
				dialog.setFilterPath(filterPath);
				String dir=dialog.open();
				//実ファイルが設定された場合には、実ファイル名を更新する。
				if(dir!=null) {
					downloadPathText.setText(dir);
				}
				downloadPathText.setFocus();
			}
		});
		//--------------------
        //SAPIE関連ダウンロード場所コントロール
		l7=new Label(row7, SWT.NONE);
		l7.setText(rc.getString("sapieDownloadPath_label"));
		final Text		sapieDownloadPathText = new Text(row7, SWT.BORDER|SWT.SINGLE);
		sapieDownloadPathText.setText(sapieDownloadPath);
		sapieDownloadPathText.setSize(300, 24);
		//実ファイルダイアログ呼び出しボタン
		Button			button3 = new Button(row7, SWT.NONE);
		button3.setText(rc.getString("referSapieDownloadPath_button"));
		// Same chooser pattern again, applied to the SAPIE download path text.
		button3.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e) {
				//初期値の設定
				String filterPath = sapieDownloadPathText.getText();
				if( filterPath.length()==0) {
					filterPath=null;
				}
				//ディレクトリーダイアログの表示
				DirectoryDialog dialog = new DirectoryDialog(shell);
				dialog.setFilterPath(filterPath);
				String dir=dialog.open();
				//実ファイルが設定された場合には、実ファイル名を更新する。
				if(dir!=null) {
					sapieDownloadPathText.setText(dir);
				}
				sapieDownloadPathText.setFocus();
			}
		});
	//------------
    //音声管理グループ
		Group			group1=new Group(shell, SWT.NO_FOCUS);
		group1.setLayout(new RowLayout(SWT.VERTICAL));
		group1.setText(rc.getString("sound_group"));
		// Each check box starts from its field; nothing is written back until OK or Enter.
		final Button	pageChangingSoundCheck=new Button(group1, SWT.CHECK);
		pageChangingSoundCheck.setText(rc.getString("pageChangingSound_button"));
		pageChangingSoundCheck.setSelection(pageChangingSound);
		final Button	brwDlgSoundCheck=new Button(group1, SWT.CHECK);
		brwDlgSoundCheck.setText(rc.getString("brwDlgSound_button"));
		brwDlgSoundCheck.setSelection(brwDlgSound);
		final Button	progressSoundCheck=new Button(group1, SWT.CHECK);
		progressSoundCheck.setText(rc.getString("progressSound_button"));
		progressSoundCheck.setSelection(progressSound);
		final Button	listViewSoundCheck=new Button(group1, SWT.CHECK);
		listViewSoundCheck.setText(rc.getString("listViewSound_button"));
		listViewSoundCheck.setSelection(listViewSound);
	//------------
		//「新しいページに切り替わった場合は必ずＩＭＥ状態をクリアする」
		Composite		row8=new Composite(shell, SWT.NO_FOCUS);
		row8.setLayout(new RowLayout(SWT.HORIZONTAL));
		final Button	clearImeCheck=new Button(row8, SWT.CHECK);
		clearImeCheck.setText(rc.getString("clearImeOnNewPage_button"));
		clearImeCheck.setSelection(clearImeOnNewPage);
    //UserAgent指定コントロール
		Composite		row9=new Composite(shell, SWT.NO_FOCUS);
		row9.setLayout(new RowLayout(SWT.HORIZONTAL));
		Label			l9=new Label(row9, SWT.NONE);
		l9.setText(rc.getString("userAgent_label"));
		final Combo		userAgentCombo=new Combo(row9, SWT.READ_ONLY);
		for( String userAgentName : userAgentNames) {
			userAgentCombo.add(userAgentName);
		}
		userAgentCombo.select(userAgentIndex);
		userAgentCombo.setSize(300, 24);
		//「デバッグ出力をする」
		Composite		row10=new Composite(shell, SWT.NO_FOCUS);
		row10.setLayout(new RowLayout(SWT.HORIZONTAL));
		final Button	debugOutputCheck = new Button(row10, SWT.CHECK);
		debugOutputCheck.setText(rc.getString("debugOutput_button"));
		debugOutputCheck.setSelection(debugOutput);
		// extEditorText is assigned only here, so every later read and listener hookup repeats the
		// privateTools test.
		if( privateTools ) {
			//外部テキストエディタのパス
			Label			l10=new Label(row10, SWT.NONE);
			l10.setText(rc.getString("extEditor_label"));
			extEditorText = new Text(row10, SWT.BORDER|SWT.SINGLE);
			extEditorText.setText(extEditorPath);
			extEditorText.setSize(300, 24);
		}
	/*******
<1>        実際に入力された時の処理
	 *******/
		KeyAdapter	keyListener=new KeyAdapter(){
			// Both the press and the release of Enter or Escape are consumed, but the dialog acts
			// only on the release.
			public void keyPressed(KeyEvent	e) {
				//キーコマンドを処理した場合
				if( isKeyCommands(e, false)) {
					e.doit=false;		//このコマンドが編集系コマンド等の目的に流用されないようにする
				}
			}
			public void keyReleased(KeyEvent e) {
				//キーコマンドを処理した場合
				if( isKeyCommands(e, true)) {
					e.doit=false;		//このコマンドが編集系コマンド等の目的に流用されないようにする
				}
			}
			// Returns true for Enter and Escape whatever isKeyUp is, so both key events get doit
			// cleared; isKeyUp only decides whether to act. On release, Enter copies every widget
			// into the fields just as the OK handler does, so a new setting has to be added to
			// both copies. On release, Escape closes the shell with modalResult still false.
			public boolean isKeyCommands(KeyEvent	e, boolean isKeyUp ) {
/*********
<2>			キー押下時の共通処理
 *********/
				//Enterキーが押された場合は設定を確定して閉じる。
				if(e.character=='\r' || e.character==SWT.KEYPAD_CR) {
					if( isKeyUp ) {
						functionSet	= functionSetCombo.getSelectionIndex();
						startpageUrl = startpageUrlText.getText();
						favoriteInfoFilePath = favoriteInfoText.getText();
						cookieInfoFilePath = cookieInfoText.getText();
						fileSavePath = fileSavePathText.getText();
						downloadPath = downloadPathText.getText();
						sapieDownloadPath = sapieDownloadPathText.getText();
						defaultFileEncodingIndex = defaultFileEncodingCombo.getSelectionIndex();
						pageChangingSound = pageChangingSoundCheck.getSelection();
						brwDlgSound = brwDlgSoundCheck.getSelection();
						progressSound = progressSoundCheck.getSelection();
						listViewSound = listViewSoundCheck.getSelection();
						clearImeOnNewPage = clearImeCheck.getSelection();
						userAgentIndex = userAgentCombo.getSelectionIndex();
						if( privateTools ) {
							extEditorPath = extEditorText.getText();
						}
						debugOutput = debugOutputCheck.getSelection();
						modalResult = true;

						shell.close();
					}
					return true;					
				}
				//ESCキーのみ処理する
				if(e.keyCode==SWT.ESC) {
					if( isKeyUp ) {
						shell.close();
					}
					return true;
				}
				return false;
			}
		};
		// The same listener goes on each input widget and on the OK button, so Enter or Escape
		// works wherever focus sits. The three browse buttons and Cancel do not get it.
		functionSetCombo.addKeyListener(keyListener);
		startpageUrlText.addKeyListener(keyListener);
		favoriteInfoText.addKeyListener(keyListener);
		cookieInfoText.addKeyListener(keyListener);
    	defaultFileEncodingCombo.addKeyListener(keyListener);
		fileSavePathText.addKeyListener(keyListener);
		downloadPathText.addKeyListener(keyListener);
		sapieDownloadPathText.addKeyListener(keyListener);
		pageChangingSoundCheck.addKeyListener(keyListener);
		brwDlgSoundCheck.addKeyListener(keyListener);
		progressSoundCheck.addKeyListener(keyListener);
		listViewSoundCheck.addKeyListener(keyListener);
		clearImeCheck.addKeyListener(keyListener);
		userAgentCombo.addKeyListener(keyListener);
		if( privateTools) {
			extEditorText.addKeyListener(keyListener);
		}
		debugOutputCheck.addKeyListener(keyListener);
	//------------
		//ＯＫキャンセルボタンコントロール
		Composite		eachRow=new Composite(shell, SWT.NO_FOCUS);
		eachRow.setLayout(new RowLayout(SWT.HORIZONTAL));
		Button okButton=new Button(eachRow, SWT.NONE);
		okButton.setText(rc.getString("ok_button"));
		// Matches the Enter branch field for field, then sets modalResult before close, so ShowUI
		// returns true after its loop ends.
		okButton.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e) {
				functionSet = functionSetCombo.getSelectionIndex();
				startpageUrl = startpageUrlText.getText();
				favoriteInfoFilePath = favoriteInfoText.getText();
				cookieInfoFilePath = cookieInfoText.getText();
				fileSavePath = fileSavePathText.getText();
				downloadPath = downloadPathText.getText();
				sapieDownloadPath = sapieDownloadPathText.getText();
				defaultFileEncodingIndex = defaultFileEncodingCombo.getSelectionIndex();
				pageChangingSound = pageChangingSoundCheck.getSelection();
				brwDlgSound = brwDlgSoundCheck.getSelection();
				progressSound = progressSoundCheck.getSelection();
				listViewSound = listViewSoundCheck.getSelection();
				clearImeOnNewPage = clearImeCheck.getSelection();
				userAgentIndex = userAgentCombo.getSelectionIndex();
				if( privateTools) {
					extEditorPath = extEditorText.getText();
				}
				debugOutput = debugOutputCheck.getSelection();
				modalResult = true;

				shell.close();
			}
		});
    	okButton.addKeyListener(keyListener);
		Button cancelButton=new Button(eachRow, SWT.NONE);
		cancelButton.setText(rc.getString("cancel_button"));
		// Closes without copying anything, so the fields keep their earlier values and ShowUI
		// returns false.
		cancelButton.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e) {
				shell.close();
			}
		});
	//------------
		//ＨＥＬＰキーが押下された時の処理
		shell.addHelpListener(new HelpListener() {
			// Does nothing unless this dialog's shell is the active one. Otherwise it loads the
			// general-settings help title and text array from the bundle and passes them, with
			// this shell as parent, to a new HelpTree.
			public void helpRequested(final HelpEvent e) {
				//他のシェルが動作している時は何もしない
				if( display.getActiveShell()!=shell) {
					return;
				}
				//ヘルプの表示。ヘルプウィンドウを表示していくのではなく、ヘルプツリーだけを表示させる。
				String helpTitle= rc.getString("helpText_generalSettings_title");
				String[] helpText = rc.getStringArray("helpText_generalSettings");
				HelpTree		helpTree=new HelpTree();
				helpTree.ShowHelpTree( shell, helpTitle, helpText);
			}
		});

		//----------------------------------------------------------------
		//モーダル実行
		shell.pack();
		// pack sizes the shell to its contents before open shows it.
		shell.open();
		shell.layout();
		// Brw.SuspendAutoRefresh and Brw.ResumeAutoRefresh bracket the modal loop. The loop
		// dispatches events and sleeps when none are waiting, until close disposes the shell.
		Brw.SuspendAutoRefresh();
		while(!shell.isDisposed()) {
		    if( !display.readAndDispatch() ) display.sleep();
		}
		Brw.ResumeAutoRefresh();
		
		return modalResult;
	}
	
	//================================================================================================================
	//お気に入り情報を保存するファイルのパスを作成する
	public String getFavoriteInfoFilePath() {
		//指定がない場合はデフォルトを作成する。
		if( favoriteInfoFilePath.equals("")) {
			// The field itself is overwritten, so later calls skip this branch and dispose saves
			// the computed path. Example: with user.home /home/u and separator /, the result is
			// /home/u/TextPageFavoritePages.xml.
			String userHome=System.getProperty("user.home");
			favoriteInfoFilePath= userHome+File.separator+"TextPageFavoritePages.xml";
		}

		return favoriteInfoFilePath;
	}
	
	//================================================================================================================
	//Cookie情報を保存するファイルのパスを作成する
	public String getCookieInfoFilePath() {
		//指定がない場合はデフォルトを作成する。
		if( cookieInfoFilePath.equals("")) {
			// Same pattern as the favorites path: the default file name in the home directory is
			// kept in the field and saved by dispose.
			String userHome=System.getProperty("user.home");
			cookieInfoFilePath= userHome+File.separator+"TextPageCookieInfo.xml";
		}
		
		return cookieInfoFilePath;
	}
	
	//================================================================================================================
	//一般情報のダウンロードフォルダを作成する。
	public String GetDownloadPath(boolean createFolders) {
		//指定がない場合はデフォルトを作成する。
		if (createFolders) {
			// The default is filled in, and its folder created, only when createFolders is true.
			// With false, an empty setting comes back as an empty string. The resource folder name
			// is appended straight to the home path, with no separator added here.
			if( downloadPath.equals("")) {
				String userHome=System.getProperty("user.home");
				String dirName= userHome+rc.getString("downloadPath_folderName");
				File dir=new File(dirName);
				if(!dir.exists()) {
					dir.mkdirs();
				}
				downloadPath= dirName;
			}
		}
		
		return downloadPath;
	}
	
	//================================================================================================================
	//SAPIE関連のダウンロードフォルダを作成する。
	public String GetSapieDownloadPath(boolean createFolders, int pathKind) {
		// Unlike GetDownloadPath, the default is applied whether or not createFolders is set, so
		// the field is non-empty after any call.
		String userHome = System.getProperty("user.home");

		//指定がない場合はデフォルトを作成する。
		if( sapieDownloadPath.equals("")) {
			sapieDownloadPath = userHome+ rc.getString("sapieDownloadPath_folderName");
		}

		if (createFolders) {
			//../SAPIEフォルダー
			String dirName = sapieDownloadPath;
			File dir=new File(dirName);
			if(!dir.exists()) {
				dir.mkdirs();
			}
            //../SAPIE/DAISYフォルダー
			dirName = sapieDownloadPath + rc.getString("sapieDownloadPath_daisyFolderName");
			dir = new File(dirName);
			if(!dir.exists()) {
				dir.mkdirs();
			}
			//../SAPIE/ＢＲＬフォルダー
			dirName = sapieDownloadPath + rc.getString("sapieDownloadPath_brlFolderName");
			dir = new File(dirName);
			if(!dir.exists()) {
				dir.mkdirs();
			}
		}
		// default falls through to case 0, so any pathKind other than 1 or 2 gives the base
		// folder. Example: pathKind 2 returns the base path followed by the brl folder resource
		// string.
		switch (pathKind) {
		default:
		case 0:
			return sapieDownloadPath;
		case 1:
			return sapieDownloadPath + rc.getString("sapieDownloadPath_daisyFolderName");
		case 2:
			return sapieDownloadPath + rc.getString("sapieDownloadPath_brlFolderName");
		}
	}
	
	//================================================================================================================
	//スタートアップページのＵＲＬを設定する
	void SetStartpageUrl(String 	url) {
		// Writes to the node without calling flush; the value reaches the backing store on a later
		// flush, such as the one in dispose.
		startpageUrl=url;
		prefs.put("startpage_url", startpageUrl );
	}
	
	//================================================================================================================
	//デフォルトのファイルのエンコーディングを取得する
	public String GetDefaultFileEncoding() {
		// Expects defaultFileEncodingIndex to be 0 or 1, the positions in encodings.
		return encodings[defaultFileEncodingIndex];
	}
	
	/**
	 * Both this getter and the next index the resource arrays with functionSet, so it must be a
	 * valid position in each of them.
	 */
	public String GetFunctionSetName() {
		return functionSetNames[functionSet];
	}
	public String GetFunctionSetFeature() {
		return functionSetFeatures[functionSet];
	}
}
