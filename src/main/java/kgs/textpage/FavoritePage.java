/*
 * Keeps a user's favorite pages as an XML document whose root is favorite_pages and whose nested
 * node elements carry title, url and short_name attributes plus bookmark marks. The document is
 * parsed once and cached in xmlDoc and xmlRoot, and every lookup, append and bookmark operation
 * reads that cache. ShowFavoritePage mirrors the document into a modal SWT tree, where each item
 * holds a PageInfo. Edits, inserts, deletes, cuts and pastes only change the tree and set
 * treeModified; on closing, SaveUpdates rebuilds a fresh document from the tree and writes it to
 * the file. The fields strTitle, strUrl and strShortName carry values into each dialog and its
 * results back out.
 */
package kgs.textpage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//
// お気に入りページ（Favorite Page）
//
public class FavoritePage
{
	// メッセージＵＩ識別リソース
	ResourceBundle rc = ResourceBundle.getBundle("kgs.textpage.Resources");

	// 現在の表示ページ（お気に入りページ本体とは無関係）
	public String currentPageTitle = "";	// 表示ページタイトル
	/**
	 * Filled in by the caller before use: LoadXmlDoc selects the tree item whose URL equals
	 * currentPageURL, and InsertCurrentPageInfo and SaveTempPageInfo use both fields as the page
	 * to register.
	 */
	public String currentPageURL = "";		// 表示ページＵＲＬ

	// その他の設定情報
	public SettingsUI settingsUI = null;

	// 「ページ情報の挿入」－挿入位置
	public static final int INSERT_BEFORE = 0;
	/**
	 * The three position codes 0, 1 and 2 are compared only against insertPos in InsertNode and in
	 * the radio buttons of the insert dialog.
	 */
	public static final int INSERT_AFTER = 1;
	public final int APPEND_CHILD = 2;
	/**
	 * Kept across dialog openings, so the insert dialog reopens with the last chosen radio button
	 * already selected.
	 */
	int insertPos = INSERT_BEFORE;


// 編集項目
	String strTitle;		// 編集用ページタイトル
	/**
	 * The three edit fields pass values both ways: callers fill them before opening a dialog, the
	 * dialog overwrites them on OK, and the caller reads them back only when the dialog returns
	 * true. strUrl also carries the URL chosen in the favorites window back to the caller.
	 */
	String strUrl;			// 編集用ページＵＲＬ
	String strShortName;	// 編集用ページ短縮名

// ミニビューワーウィンドウ
	Display display;		// このディスプレイ
	Shell shell;			// このウィンドウ
	/**
	 * Only Enter or OK with a selected entry that has a non-empty URL sets this true, so
	 * ShowFavoritePage returns false for Escape, Cancel or closing the window.
	 */
	boolean modalResult;	// このモーダルウィンドウからの返値

// 「ページ情報の編集／追加」ウィンドウ
	boolean modalEditResult;		// 「ページ情報の編集／追加」ウィンドウからの返値

// 「ページ情報の挿入」ウィンドウ
	boolean modalInsertResult;		// 「ページ情報の挿入」ウィンドウからの返値

// お気に入り情報ツリービュー
	Tree tree;
	/**
	 * Set by every tree edit (edit, insert, delete, paste, cut). SaveUpdates rewrites the file
	 * only while this is true, and it is reset only when the favorites window or the bookmark list
	 * is opened.
	 */
	boolean treeModified = false;			// ページ情報を編集したとき true

// お気に入りXMLファイル
	String xmlFilePath;

	/**
	 * When non-null, AddChildNode appends the BookmarkInfo objects of each loaded page to it. Only
	 * EditBookmarkList assigns it a list.
	 */
	ArrayList<BookmarkInfo> activeMarkList = null;		// 表示ベース用

// 読み込まれたＸＭＬドキュメント
	Document xmlDoc = null;
	/**
	 * ReadFromXmlFile returns at once while xmlDoc is set, so the file is parsed at most once per
	 * instance; SaveToXmlDoc and NewXmlDocument replace both fields together.
	 */
	Element xmlRoot = null;

	//
	// ＸＭＬファイルからドキュメントを読み込む
	//
	public boolean ReadFromXmlFile(String xmlFilePath)
	{
		// Returns early without looking at the argument, so the recorded xmlFilePath stays the one
		// from the first successful load even if a different path is passed later.
		if (xmlDoc != null) return true;	// 既に読み込まれているならばOKで戻す
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		factory = DocumentBuilderFactory.newInstance();
		Document document;
		Element root;
		try {
			builder = factory.newDocumentBuilder();
			// Any parse or I/O failure, including a missing file, ends up in the catch below and
			// gives false with nothing cached.
			document = builder.parse(xmlFilePath);	// エラーならIOException をスロー
			root = document.getDocumentElement();
		} catch(Exception e) {
			// -- デバック用 --
			e.printStackTrace();
			return false;
		}

		// A well-formed file with a different root element is rejected and not cached, so the next
		// call parses the file again.
		if (! root.getNodeName().equals("favorite_pages")) {
			return false;
		}
		xmlDoc = document;
		xmlRoot = root;

		// The path is recorded only on success; SaveUpdates and DeleteBookmarkNodeSub write back
		// to this path.
		this.xmlFilePath = xmlFilePath;
		return true;
	}

	//
	// ＸＭＬファイルからドキュメントを読み込む
	//	（読み込めない場合は 新規作成を問い合わせる）
	//
	public boolean ReadFromXmlFile_ConfirmIfNew(Shell parent, String xmlFilePath)
	{
		// 既にファイルから読み込まれれいるとき成功
		if (ReadFromXmlFile(xmlFilePath)) return true;
		
		// ファイルから読み込めない場合は 新規作成を問い合わせる
		MessageBox msg = new MessageBox(parent, SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
		msg.setText(rc.getString("textPage_title"));
		msg.setMessage(rc.getString("favoritePage_isFirstTry_prompt"));
		// Cancel leaves nothing loaded and returns false; OK creates an empty in-memory document,
		// which reaches disk only on the first later write.
		if (msg.open() != SWT.OK) return false;
		if (! NewXmlDocument()) return false;
		// Recording the path lets the first save create the file at the location that could not be
		// read.
		this.xmlFilePath = xmlFilePath;

		return true;
	}

	//
	// ＸＭＬドキュメントを整形ＵＴＦ−８でファイル出力する
	//
	public boolean WriteToXmlFile(Document document, String path)
	{
		OutputStream stream = null;
		StreamResult result = null;
		try {
			File file = new File(path);
			stream= new FileOutputStream(file);
			result = new StreamResult(stream);

			// The identity transformer serializes the DOM as is; CopyDocToClipboard uses the same
			// settings, so saved files and clipboard text have the same layout.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");	// ＵＴＦ−８コード
			transformer.setOutputProperty(OutputKeys.INDENT,"yes");	// ＸＭＬ階層スペース挿入
			transformer.transform(new DOMSource(document), result);
			
			// On success the stream is closed here; the catch path closes it quietly and reports
			// false, and callers such as SaveUpdates ignore that result.
			stream.close();
		} catch(Exception e) {
			// -- デバック用 --
			e.printStackTrace();
			if (stream != null) {
				try {
					stream.close();
				} catch(Exception e2) {
				}
			}
			return false;
		}
		return true;
	}

	//
	// 新しいＸＭＬドキュメントを設定する
	//
	boolean NewXmlDocument()
	{
		Document document;
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.newDocument();
			// An empty document holding only the favorite_pages root is enough for LoadXmlDoc,
			// which then produces an empty tree.
			root = document.createElement("favorite_pages");
			document.appendChild(root);
		} catch(Exception e) {
			// -- デバック用 --
			e.printStackTrace();
			return false;
		}
		// The cache is replaced only after the document is fully built, so a failure leaves the
		// previous xmlDoc and xmlRoot untouched.
		xmlDoc = document;
		xmlRoot = root;
		return true;
	}

	////////////////////////////////////////////////
	//
	//
	//　　「お気に入りページ」ウィンドウの表示処理
	//
	//
	////////////////////////////////////////////////
	public boolean ShowFavoritePage(Shell parent, String xmlFilePath)
	{
		// ＸＭＬファイルから読み込み／新規作成可能な場合のみ進行する
		if (! ReadFromXmlFile_ConfirmIfNew(parent, xmlFilePath)) return false;

		///////////////////////////////
		// 初期値設定
		///////////////////////////////

		// ミニビューワーウィンドウ
		treeModified = false;
		// Reset on each opening, because the same instance can show the window several times.
		modalResult = false;				// このモーダルウィンドウからの返値


// ウィンドウ表示部分####################

//
// ウィンドウ表示
//
		display = Display.getDefault();

// メインウィンドウ
		WinSize winSize;
		winSize = new WinSize(60, 70);

		// APPLICATION_MODAL blocks input to the application's other windows while this shell is
		// open; the loop further down waits for it to close.
		int shellStyle = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL;
		shell = new Shell(parent, shellStyle);

		shell.setLocation(winSize.left, winSize.top);
		shell.setSize(winSize.width, winSize.height);
		shell.setText(rc.getString("favoritePage_title"));

	// レイアウト設定
		shell.setLayout(new GridLayout(1, true));

	// メニューバーの設定
		FavoritePageMenu favoriteMenu = new FavoritePageMenu(this, shell);
		// The menu bar receives this instance, so its commands act on the same tree, document and
		// shared fields as the keys and buttons below.
		favoriteMenu.SetMenuBar(shell);

		Composite composite;

//
// ツリービュー
//
		composite = new Composite(shell, SWT.NO_FOCUS);
		composite.setLayout(new RowLayout(SWT.HORIZONTAL));

		// The tree is created without SWT.MULTI, so at most one item is selected, and the methods
		// below use only the first entry of getSelection.
		tree = new Tree(composite, SWT.BORDER);
		tree.setLayoutData(new RowData(winSize.width, winSize.height));

		// Commands run only on key release, but both the press and the release of a handled key
		// are cancelled, so the tree never also reacts to Space, Insert, Delete, Enter or Escape.
		KeyAdapter keyAdapter = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (isKeyCommands(e, false)) {
					e.doit = false;	// 重大（ＬｉｓｔＢｏｘ自体の反応を封じ込める）
				};
			}
			public void keyReleased(KeyEvent e) {
				if (isKeyCommands(e, true)) {
					e.doit = false;	// 重大（ＬｉｓｔＢｏｘ自体の反応を封じ込める）
				};
			}
			public boolean isKeyCommands(KeyEvent e, boolean isKeyUp)
			{
				if (e.keyCode == SWT.SPACE) {
					// Space opens the edit dialog for the selected entry, Insert opens the insert
					// dialog, and Delete asks before removing the selected entry.
					if (isKeyUp) EditPageInfo(shell);
				}
				else if (e.keyCode == SWT.INSERT) {
					if (isKeyUp) InsertPageInfo(shell);
				}
				else if (e.keyCode == SWT.DEL) {
					if (isKeyUp) DeletePageInfo(shell);
				}
				else if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					// Enter first saves pending tree edits, then returns the selected URL; if the
					// selection has no URL the window stays open and the key is still consumed.
					if (isKeyUp) {
						SaveUpdates(tree);
						if (! SetResultUrl()) return true;	// 選択ＵＲＬなしなら移動しない
						modalResult = true;
						shell.close();
					}
				}
				else if (e.keyCode == SWT.ESC) {
					// Escape also saves edits, so leaving the window never discards changes; it
					// only keeps modalResult false.
					if (isKeyUp) {
						SaveUpdates(tree);
						shell.close();
					}
				}
				else return false;
				return true;
			}
		};
		tree.addKeyListener(keyAdapter);

		// リターン／エスケープキーによる既定の動作を封じ込める（キー処理は上のKeyAdapterで行う）
		tree.addTraverseListener(new TraverseListener() {
			// Return and Escape would otherwise be taken by the shell's default traversal before
			// the key listener runs; vetoing them routes both keys to keyReleased above.
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN ||
					e.detail == SWT.TRAVERSE_ESCAPE) {
					e.doit = false;
				}
			}
		} );

		//
		// ＵＲＬ設定なら表示ＵＲＬに相当するノードを選択する
		//
		LoadXmlDoc(tree, currentPageURL);

// 「スタートページURL」ボタン

		final Button startpageButton;
		// The start-page row exists only when settingsUI is supplied, since both the label and the
		// update go through it.
		if (settingsUI != null) {
			composite = new Composite(shell, SWT.NO_FOCUS);
			composite.setLayout(new RowLayout(SWT.HORIZONTAL));

			startpageButton = new Button(composite, SWT.NONE);
			startpageButton.setText(String.format(rc.getString("startpage_button_param_str"), settingsUI.startpageUrl));
			startpageButton.addListener(SWT.Selection,
				new Listener() {
					public void handleEvent(Event e) {
						// Entries with no URL give null and leave the start page unchanged.
						String url = GetSelectedUrl();
						if (url == null) return; //選択ＵＲＬが無い場合処理しない

						settingsUI.SetStartpageUrl(url);
						// The button label is rebuilt from the same format string, so it always
						// shows the URL just stored.
						startpageButton.setText(String.format(rc.getString("startpage_button_param_str"),url));
					}
				}
			);
		}

// ＯＫ，Ｃａｎｃｅｌボタン
		composite = new Composite(shell, SWT.NO_FOCUS);
		composite.setLayout(new RowLayout(SWT.HORIZONTAL));

		Button okButton = new Button(composite, SWT.NONE);
		okButton.setText(rc.getString("ok_button"));
		okButton.addListener(SWT.Selection,
			new Listener() {
				public void handleEvent(Event e) {
					// Same sequence as Enter in the tree: save first, then close only when the
					// selection has a URL.
					SaveUpdates(tree);
					if (! SetResultUrl()) return; // 選択ＵＲＬ無しなら移動しない
					modalResult = true;
					shell.close();
				}
			}
		);

		Button cancelButton = new Button(composite, SWT.NONE);
		cancelButton.setText(rc.getString("cancel_button"));
		cancelButton.addListener(SWT.Selection,
			new Listener() {
				public void handleEvent(Event e) {
					// Cancel still writes pending edits; it differs from OK only in leaving
					// modalResult false.
					SaveUpdates(tree);
					shell.close();
				}
			}
		);

// ヘルプ処理
		shell.addHelpListener(new HelpListener() {
          	// The active-shell check keeps this handler from showing the favorites help while one
          	// of the dialogs opened from this window is the active shell.
          	public void helpRequested(HelpEvent ev) {
          		// アクティブウィンドウが自ウィンドウでないなら処理を抜ける
          		if (display.getActiveShell() != shell) return;

				String helpTitle;
				String[] helpText;

				helpTitle = rc.getString("helpText_favoritePage_title");
				helpText = rc.getStringArray("helpText_favoritePage");

	    		HelpTree helpTree = new HelpTree();
				helpTree.ShowHelpTree(shell, helpTitle, helpText);
          	}
        });
		// pack() sizes the shell from its children's preferred sizes, chiefly the tree's RowData,
		// so the earlier setSize only matters until this point.
		shell.pack();
		shell.layout();

		winSize.Centering(shell);

		shell.open();

		// ■バックグラウンド処理の停止
		Brw.SuspendAutoRefresh();

		// Local modal event loop: the method blocks here until some handler closes the shell, and
		// the Brw calls around it bracket exactly the time the window is open.
		while(! shell.isDisposed())
		{
			if (! display.readAndDispatch()) {
				display.sleep();
			}
		}

		// ■バックグラウンド処理の再開
		Brw.ResumeAutoRefresh();

		// The selected URL itself is not returned; on true the caller reads it from strUrl.
		return modalResult;
	}

	/////////////////////////////////////////////////////////
	//
	//
	//　　各種「検索」メニューコマンド処理
	//
	//
	/////////////////////////////////////////////////////////
	public boolean OnSearchCommand(int imenu)
	{
		// Any index other than the SearchParams.CMD_Search* codes returns false. The search works on
		// the current tree field.
		FavoriteTreeSearch search = new FavoriteTreeSearch(tree);
		// A new FavoriteTreeSearch is built per call over the current tree field; each case
		// returns true only when the search reports success, and any other menu code falls through
		// to false.
		switch (imenu) {
			case SearchParams.CMD_SearchNew:
				if (search.OnSearchNewCommand(shell)) return true;
				break;
			case SearchParams.CMD_SearchBefore:
				if (search.OnSearchBeforeCommand(shell)) return true;
				break;
			case SearchParams.CMD_SearchAfter:
				if (search.OnSearchAfterCommand(shell)) return true;
				break;
			case SearchParams.CMD_SearchFromStart:
				if (search.OnSearchFromStartCommand(shell)) return true;
				break;
		}
		return false;
	}
	
	//
	// ＸＭＬファイルからツリーに読み込み
	//
	boolean LoadXmlDoc(Tree tree, String currentUrl)
	{
		// Only element children are passed on; whitespace text nodes, such as those produced by
		// indented output, are skipped.
		NodeList nodeList = xmlRoot.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			switch(node.getNodeType()) {
			case Node.ELEMENT_NODE:
				AddChildNode(tree, null, node, currentUrl);
			default:
				break;
			}
		}
		// Always true; a malformed child is ignored by AddChildNode rather than reported.
		return true;
	}

	//
	// クリップボードから貼り付け挿入
	//	戻り値－貼り付け成功したときはtrue
	//
	boolean PasteFromClipboard()
	{
		// 挿入位置となる選択ノードを得る（選択なしなら処理しない）
		TreeItem[] selItems = tree.getSelection();
		// Pasted entries become children of the first selected item, after its existing children,
		// so pasting needs a selection and cannot add top-level items.
		if (selItems.length == 0) return false;
		TreeItem selItem = selItems[0];

		String xmlText = null;
		Clipboard clipboard = new Clipboard(display);
		TextTransfer transfer = TextTransfer.getInstance();
		try {
			// With TextTransfer the result is null when the clipboard holds no text, which ends
			// the paste quietly.
			xmlText = (String) clipboard.getContents(transfer);
		} finally {
			clipboard.dispose();
		}
		if (xmlText == null) return false;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		try {
			// クリップボードの内容は外部由来なのでＤＯＣＴＹＰＥ（外部エンティティ）を受け付けない
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			builder = factory.newDocumentBuilder();
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}

		Element root;
		try {
			// The text is turned into UTF-8 bytes; text made by CopyDocToClipboard declares UTF-8,
			// so the bytes and the declaration agree.
			ByteArrayInputStream inStream = new ByteArrayInputStream(xmlText.getBytes("UTF-8"));
			Document document = builder.parse(inStream);	// エラーならIOException をスロー
			root = document.getDocumentElement();
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}

		// Only the favorite_page_item wrapper written by CopySelectedItemToClipboard is accepted;
		// a whole favorites file (root favorite_pages) is rejected.
		if (! root.getNodeName().equals("favorite_page_item")) {
			return false;
		}

		NodeList nodeList = root.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			switch(node.getNodeType()) {
			case Node.ELEMENT_NODE:
				// A null URL means no pasted item is selected while being added.
				AddChildNode(tree, selItem, node, null);
			default:
				break;
			}
		}
		// Set even when the wrapper held no node elements, so the next close rewrites the file
		// anyway.
		treeModified = true;

		return true;

	}

	//
	// ＸＭＬファイルからツリーに読み込み
	//
	void AddChildNode(Tree tree, TreeItem parentItem, Node node, String currentUrl)
	{
		// The cast relies on every caller passing only ELEMENT_NODE children; elements with other
		// names are skipped together with their whole subtree.
		Element element = (Element) node;
		if (! element.getNodeName().equals("node")) return;
		if (element.getAttribute("title") == null) return;

		TreeItem item;

		if (parentItem == null)
			item = new TreeItem(tree, SWT.NONE);
		else
			item = new TreeItem(parentItem, SWT.NONE);

		String url = element.getAttribute("url");

		// The PageInfo is built from the element, and the item's text is taken from it rather than
		// from the raw attributes.
		PageInfo pageInfo = new PageInfo(element);

		this.SetItemText(item, pageInfo);
		// The key "PageInfo" is the only link between an item and its data; AddToXml,
		// GetSelectedUrl, EditPageInfo and DeletePageInfo all read it back.
		item.setData("PageInfo", pageInfo);

		// 表示ＵＲＬに相当するノードを選択する
		if (url != null && currentUrl != null && url.equals(currentUrl)) tree.setSelection(item);

		// 全マークリストへの登録
		if (activeMarkList != null) {
			// The same BookmarkInfo objects held by the item's PageInfo are added, not copies, so
			// changes made through activeMarkList also change what the tree later saves.
			for (BookmarkInfo bi : pageInfo.markList) activeMarkList.add(bi);
		}

		// Children are handled depth first, in document order, so the tree keeps both the order
		// and the nesting of the file.
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			switch(node.getNodeType()) {
			case Node.ELEMENT_NODE:
				AddChildNode(tree, item, node, currentUrl);
			}
		}
	}

	//
	// ツリー項目にＰａｇｅＩｎｆｏを設定
	//
	void SetItemText(TreeItem item, PageInfo pageInfo)
	{
		// With title "Top" and url "a.html" the item shows "Top - a.html"; with an empty url it
		// shows just "Top".
		if (pageInfo.url.equals("")) {
			item.setText(pageInfo.title);
		}
		else {
			item.setText(String.format("%s - %s", pageInfo.title, pageInfo.url));
		}
	}

	//
	// 編集項目のＸＭＬファイルへの保存
	//
	void SaveUpdates(Tree tree)
	{
		// A failed rebuild or write is not reported, and treeModified stays true, so the next call
		// tries again.
		if (! treeModified) return;
		if (SaveToXmlDoc(tree)) WriteToXmlFile(xmlDoc, xmlFilePath);
	}

	//
	// 選択ＵＲＬの取得
	//
	String GetSelectedUrl()
	{
		TreeItem[] items = tree.getSelection();
		if (items.length == 0) return null;

		// Items made by AddChildNode and InsertNode always carry a PageInfo; the null check covers
		// any other item.
		PageInfo pageInfo = (PageInfo) items[0].getData("PageInfo");
		if (pageInfo == null) return null;

		// Entries with an empty URL give null, so they can be neither returned from the window nor
		// set as the start page.
		if (pageInfo.url.equals("")) return null;

		return pageInfo.url;
	}

	//
	// 選択ＵＲＬの設定
	//
	boolean SetResultUrl()
	{
		// strUrl is left unchanged when nothing usable is selected.
		String url = GetSelectedUrl();
		if (url == null) return false;

		strUrl = url;			// 選択ＵＲＬを返値に設定
		return true;
	}

	//
	// 全ツリーをＸＭＬに保存
	//
	boolean SaveToXmlDoc(Tree tree)
	{
		Document document;
		Element root;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		document = builder.newDocument();		// 新しいＸＭＬを生成（既存のものに上書追加してはならない）
		root = document.createElement("favorite_pages");
		document.appendChild(root);

		// Each top-level item is written with its whole subtree, so the new document follows the
		// tree order exactly.
		TreeItem[] items = tree.getItems();
		if (items != null) {
			for(int i = 0; i < items.length; i++) {	// 要素ノード列挙
				AddToXml(items[i], document, root);
			}
		}

		// From here on the cache holds only what the tree held; elements that AddChildNode skipped
		// when loading are not carried over.
		xmlDoc = document;	// 新しいＸＭＬドキュメントを設定する
		xmlRoot = root;
		
		return true;
	}

	//
	// 選択ツリーをクリップボードにコピー
	//
	public boolean CopySelectedItemToClipboard(boolean bCut)
	{
		Document document;
		Element root;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}

		document = builder.newDocument();		// 新しいＸＭＬを生成（既存のものに上書追加してはならない）
		// This wrapper name is the one PasteFromClipboard checks for.
		root = document.createElement("favorite_page_item");
		document.appendChild(root);

		TreeItem[] items = tree.getSelection();
		if (items != null) {
			for (TreeItem item: items) {        // 全選択項目について
				// Each selected item is written with all its descendants, so a copied entry takes
				// its whole subtree with it.
				AddToXml(item, document, root);
			}
		}

		boolean bSuccess = CopyDocToClipboard(display, document);
		
		// Items are removed only after the clipboard was set, so a failed copy never loses
		// entries; disposing an item also removes its children.
		if (bSuccess && bCut) {		// クリップボードにコピーに成功してカットのときはツリーから選択項目を削除する
			for (TreeItem item: items) {        // 全選択項目について
				item.dispose();
			}
			// 変更されたツリーはＸＭＬドキュメントに保存される
			treeModified = true;
		}

		return bSuccess;
	}

	//
	// ツリー項目をＸＭＬに変換
	//
	void AddToXml(TreeItem item, Document document, Element root)
	{
		// The element is created even without a PageInfo, giving a node with no attributes apart
		// from its children.
		Element node = document.createElement("node");
		root.appendChild(node);

		PageInfo pageInfo = (PageInfo) item.getData("PageInfo");
		if (pageInfo != null) {
			node.setAttribute("title", pageInfo.title);
			// Empty URL and short name are left out rather than written as empty attributes.
			if (! pageInfo.url.equals("")) node.setAttribute("url", pageInfo.url);
			if (! pageInfo.shortName.equals("")) node.setAttribute("short_name", pageInfo.shortName);

			pageInfo.SaveMarks(document, node);		// マーク列をＸＭＬに変換
		}

		TreeItem[] children = item.getItems();
		if (children == null) return;
		// Recursion nests each child under its parent's new element, so the subtree keeps its
		// shape.
		for(int i = 0; i < children.length; i++) {
			AddToXml(children[i], document, node);
		}
	}

	//
	// ＸＭＬドキュメントをクリップボードに設定
	//
	boolean CopyDocToClipboard(Display display, Document document)
	{
		String xmlText = null;
		try {
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);

			// Same transformer settings as WriteToXmlFile, but written to a String for the
			// clipboard.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");	// ＵＴＦ−８コード
			transformer.setOutputProperty(OutputKeys.INDENT,"yes");	// ＸＭＬ階層スペース挿入
			transformer.transform(new DOMSource(document), result);

			xmlText = writer.toString();
		}
			catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// クリップボードへのコピー
		Object[] data = new Object[] { xmlText };
		// Plain text transfer, so the clipboard holds the XML as ordinary text that
		// PasteFromClipboard can read back.
		Transfer[] transfers = new Transfer[] { TextTransfer.getInstance() };
		Clipboard clipboard = new Clipboard(display);
		try {
			clipboard.setContents(data, transfers);
		} finally {
			clipboard.dispose();
		}
		
		return true;
	}

	//
	// 新規ノードの挿入
	//
	boolean InsertNode(PageInfo pageInfo, int insertPos)
	{
		TreeItem subItem = null;

		// 挿入位置となる選択ノードを得る
		TreeItem[] selItems = tree.getSelection();
		// With no selection an item can be added only to an empty tree, where it becomes the first
		// top-level entry.
		if (selItems.length == 0) {
			// 選択が無いときは 既にルートノードが存在するときは挿入を中止
			if (tree.getItemCount() > 0) return false;

			subItem = new TreeItem(tree, SWT.NONE);	// ＴＲＥＥルートに挿入する
			SetItemText(subItem, pageInfo);
			subItem.setData("PageInfo", pageInfo);
			tree.setSelection(subItem);				// 挿入項目を選択状態にする
			return true;
		}

		// APPEND_CHILD adds the new item as the last child of the selection.
		if (insertPos == APPEND_CHILD) {
			// 子要素に挿入
			subItem = new TreeItem(selItems[0], SWT.NONE);
			SetItemText(subItem, pageInfo);
			subItem.setData("PageInfo", pageInfo);
			tree.setSelection(subItem);
			return true;
		}

		// 兄弟要素間に挿入

		TreeItem parentItem = selItems[0].getParentItem();
		// Sibling case: with the selection at index 2 under its parent, INSERT_BEFORE creates the
		// item at 2 and pushes the selection to 3, while INSERT_AFTER creates it at 3.
		if (parentItem == null) {	// ＴＲＥＥルートに挿入する
			int index = tree.indexOf(selItems[0]);
			if (insertPos == INSERT_AFTER) index += 1;
			subItem = new TreeItem(tree, SWT.NONE, index);
		}
		else {						// 指定位置に挿入
			int index = parentItem.indexOf(selItems[0]);
			if (insertPos == INSERT_AFTER) index += 1;
			subItem = new TreeItem(parentItem, SWT.NONE, index);
		}

		SetItemText(subItem, pageInfo);
		subItem.setData("PageInfo", pageInfo);
		// Selecting the new item makes the next insert or edit act on it.
		tree.setSelection(subItem);				// 挿入項目を選択状態にする

		return true;
	}

	//
	// ノードの削除
	//
	boolean DeleteNode(TreeItem item)
	{
		item.getParentItem();
		// Disposing removes the item, its whole subtree and their attached PageInfo; the file
		// changes only at the next SaveUpdates.
		item.dispose();

		return true;
	}

	///////////////////////////////////////////////////////
	//
	//
	//　　「ページ情報の編集／追加」ウィンドウ表示
	//
	//
	///////////////////////////////////////////////////////
	public boolean ShowEditPageInfoDialog(Shell shellParent, final boolean addNew)
	{
		// ＊＊ このウィンドウからのＯＫ返値
		modalEditResult = false;

// ウィンドウ表示部分####################
//
// ウィンドウ表示
//
		Display display = Display.getDefault();

// メインウィンドウ
		WinSize winSize;
		// The dialog bounds come from WinSize and its maximum settings; this dialog is not packed,
		// so these bounds are its final size.
		winSize = new WinSize(60, 60);
		winSize.SetMaxWidth(600);
		winSize.SetMaxHeight(193);

		int shellStyle = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL;
		final Shell shell = new Shell(shellParent, shellStyle);

		// レイアウト設定
		shell.setLayout(new GridLayout(1, false));

		shell.setLocation(winSize.left, winSize.top);
		shell.setSize(winSize.width, winSize.height);

		if (addNew) shell.setText(rc.getString("favoritePage_addNew_title"));
		else		shell.setText(rc.getString("favoritePage_edit_title"));

		Label label;
		Composite composite;
		final Text titleText;
		final Text urlText;
		final Text shortNameText;

		GridData gridData;

// タイトル入力／変更
		composite = new Composite(shell, SWT.NO_FOCUS);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gridData);
		composite.setLayout(new GridLayout(2, false));
			label = new Label(composite, SWT.NONE);
			label.setText(rc.getString("favoritePage_title_label"));
			titleText = new Text(composite, SWT.SINGLE | SWT.BORDER);
			// strTitle, strUrl and strShortName must be non-null here, since the Text widget does
			// not accept null.
			titleText.setText(strTitle);
			titleText.setSelection(0, -1);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			titleText.setLayoutData(gridData);

// ペイジＵＲＬ入力／変更
		composite = new Composite(shell, SWT.NO_FOCUS);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gridData);
		composite.setLayout(new GridLayout(2, false));
			label = new Label(composite, SWT.NONE);
			label.setText(rc.getString("favoritePage_url_label"));
			urlText = new Text(composite, SWT.SINGLE | SWT.BORDER);
			urlText.setText(strUrl);
			// In add mode the URL field is read-only, so the URL passed in strUrl stays as it is.
			if (addNew) {
				urlText.setEditable(false);
			}
			else {
				urlText.setSelection(0, -1);
			}
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			urlText.setLayoutData(gridData);

// 短縮名入力／変更
		composite = new Composite(shell, SWT.NO_FOCUS);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gridData);
		composite.setLayout(new GridLayout(2, false));
			label = new Label(composite, SWT.NONE);
			label.setText(rc.getString("favoritePage_shortName_label"));
			shortNameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			shortNameText.setLayoutData(gridData);
			shortNameText.setText(strShortName);
			shortNameText.setSelection(0, -1);

		// Enter in any of the three fields does the same as OK, and Escape the same as Cancel;
		// Enter is matched by character and Escape by key code.
		KeyAdapter keyAdapter = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (isKeyCommands(e, false)) {
					e.doit = false;	// 重大（ＬｉｓｔＢｏｘ自体の反応を封じ込める）
				};
			}
			public void keyReleased(KeyEvent e) {
				if (isKeyCommands(e, true)) {
					e.doit = false;	// 重大（ＬｉｓｔＢｏｘ自体の反応を封じ込める）
				};
			}
			public boolean isKeyCommands(KeyEvent e, boolean isKeyUp)
			{
				if (e.character == SWT.CR || e.character == SWT.KEYPAD_CR) {
					if (isKeyUp) {
						// 各テキストからのＫＥＹコマンドはＯＫボタン処理と全く同じ
		          		strTitle = titleText.getText();
		          		strUrl = urlText.getText();
		          		// The title is required; strTitle and strUrl are already overwritten
		          		// before this check, which matters only to callers that ignore a false
		          		// result.
		          		if (strTitle.length() == 0) {
		          			MessageBox msg = new MessageBox(shellParent, SWT.OK | SWT.ICON_INFORMATION);
		          			if (addNew) msg.setText(rc.getString("favoritePage_addNew_title"));
		          			else		msg.setText(rc.getString("favoritePage_edit_title"));
		          			msg.setMessage(rc.getString("favoritePage_titleText_required"));
		          			msg.open();
							titleText.setFocus();
		          			// Returning false lets the rejected key event go on to the text field,
		          			// and the dialog stays open.
		          			return false;
		          		}
		          		strShortName = shortNameText.getText();
		          		// modalEditResult is set before closing, so the loop below ends and
		          		// returns true.
		          		modalEditResult = true;
						shell.close();
					}
				}
				else if (e.keyCode == SWT.ESC) {
					if (isKeyUp) shell.close();
				}
				else return false;
				return true;
			}
		};
		titleText.addKeyListener(keyAdapter);
		urlText.addKeyListener(keyAdapter);
		shortNameText.addKeyListener(keyAdapter);

// ＯＫ，Ｃａｎｃｅｌボタン
		composite = new Composite(shell, SWT.NO_FOCUS);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gridData);
		composite.setLayout(new GridLayout(2, false));

		Button okButton = new Button(composite, SWT.NONE);
		okButton.setText(rc.getString("ok_button"));
		okButton.addListener(SWT.Selection,
			new Listener() {
				public void handleEvent(Event e) {
		          	// Same checks and order as Enter, so the button and the key always give the
		          	// same results.
		          	strTitle = titleText.getText();
		          	strUrl = urlText.getText();
		          	if (strTitle.length() == 0) {
		          		MessageBox msg = new MessageBox(shellParent, SWT.OK | SWT.ICON_INFORMATION);
		          		if (addNew) msg.setText(rc.getString("favoritePage_addNew_title"));
		          		else		msg.setText(rc.getString("favoritePage_edit_title"));
		          		msg.setMessage(rc.getString("favoritePage_titleText_required"));
		          		msg.open();
						titleText.setFocus();
		          		return;
		          	}
		          	strShortName = shortNameText.getText();
					modalEditResult = true;
					shell.close();
				}
			}
		);

		Button cancelButton = new Button(composite, SWT.NONE);
		cancelButton.setText(rc.getString("cancel_button"));
		cancelButton.addListener(SWT.Selection,
			new Listener() {
				public void handleEvent(Event e) {
					// Closing without setting modalEditResult makes the method return false; the
					// edit fields then may still hold the caller's values.
					shell.close();
				}
			}
		);

// ヘルプ処理
		shell.addHelpListener(new HelpListener() {
          	public void helpRequested(HelpEvent ev) {
          		// アクティブウィンドウが自ウィンドウでないなら処理を抜ける
          		if (display.getActiveShell() != shell) return;

				String helpTitle;
				String[] helpText;

				// The help text depends on add or edit mode, like the window title.
				if (addNew) {
					helpTitle = rc.getString("helpText_addNewPageInfo_title");
					helpText = rc.getStringArray("helpText_addNewPageInfo");
				}
				else {
					helpTitle = rc.getString("helpText_editPageInfo_title");
					helpText = rc.getStringArray("helpText_editPageInfo");
				}

	    		HelpTree helpTree = new HelpTree();
				helpTree.ShowHelpTree(shell, helpTitle, helpText);
          	}
        });

		shell.open();

		// ■バックグラウンド処理の停止
		Brw.SuspendAutoRefresh();

		// Modal loop: returns once one of the handlers has closed the shell.
		while(! shell.isDisposed())
		{
			if (! display.readAndDispatch()) {
				display.sleep();
			}
		}

		// ■バックグラウンド処理の再開
		Brw.ResumeAutoRefresh();

		return modalEditResult;
	}

	///////////////////////////////////////////////////////////
	//
	//
	//　　「ページ情報の挿入」ウィンドウ表示
	//
	//
	///////////////////////////////////////////////////////////
	public boolean ShowInsertPageInfoDialog(Shell shellParent)
	{
		// ＊＊ このウィンドウからのＯＫ返値
		modalInsertResult = false;

// ウィンドウ表示部分####################
//
// ウィンドウ表示
//
		Display display = Display.getDefault();

// メインウィンドウ
		WinSize winSize;
		// Like the edit dialog, but taller to fit the row of radio buttons.
		winSize = new WinSize(60, 60);
		winSize.SetMaxWidth(600);
		winSize.SetMaxHeight(226);

		int shellStyle = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL;
		final Shell shell = new Shell(shellParent, shellStyle);

		// レイアウト設定
		shell.setLayout(new GridLayout(1, false));

		shell.setLocation(winSize.left, winSize.top);
		shell.setSize(winSize.width, winSize.height);

		shell.setText(rc.getString("favoritePage_insert_title"));

		Label label;
		Composite composite;
		final Text titleText;
		final Text urlText;
		final Text shortNameText;

		GridData gridData;

// タイトル入力／変更
		composite = new Composite(shell, SWT.NO_FOCUS);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gridData);
		composite.setLayout(new GridLayout(2, false));
			label = new Label(composite, SWT.NONE);
			label.setText(rc.getString("favoritePage_title_label"));
			titleText = new Text(composite, SWT.SINGLE | SWT.BORDER);
			titleText.setText(strTitle);
			titleText.setSelection(0, -1);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			titleText.setLayoutData(gridData);

// ペイジＵＲＬ入力／変更
		composite = new Composite(shell, SWT.NO_FOCUS);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gridData);
		composite.setLayout(new GridLayout(2, false));
			label = new Label(composite, SWT.NONE);
			label.setText(rc.getString("favoritePage_url_label"));
			urlText = new Text(composite, SWT.SINGLE | SWT.BORDER);
			urlText.setText(strUrl);
			// Unlike the edit dialog in add mode, the URL is always editable here.
			urlText.setSelection(0, -1);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			urlText.setLayoutData(gridData);

// 短縮名入力／変更
		composite = new Composite(shell, SWT.NO_FOCUS);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gridData);
		composite.setLayout(new GridLayout(2, false));
			label = new Label(composite, SWT.NONE);
			label.setText(rc.getString("favoritePage_shortName_label"));
			shortNameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			shortNameText.setLayoutData(gridData);
			shortNameText.setText(strShortName);
			shortNameText.setSelection(0, -1);

		KeyAdapter keyAdapter = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (isKeyCommands(e, false)) {
					e.doit = false;	// 重大（ＬｉｓｔＢｏｘ自体の反応を封じ込める）
				};
			}
			public void keyReleased(KeyEvent e) {
				if (isKeyCommands(e, true)) {
					e.doit = false;	// 重大（ＬｉｓｔＢｏｘ自体の反応を封じ込める）
				};
			}
			public boolean isKeyCommands(KeyEvent e, boolean isKeyUp)
			{
				if (e.character == SWT.CR || e.character == SWT.KEYPAD_CR) {
					if (isKeyUp) {
						// The title is checked before the URL and short name are read, so a
						// rejected entry changes only strTitle.
						strTitle = titleText.getText();
						if (strTitle.length() == 0) {
							MessageBox msg = new MessageBox(shellParent, SWT.OK | SWT.ICON_INFORMATION);
							msg.setText(rc.getString("favoritePage_insert_title"));
							msg.setMessage(rc.getString("favoritePage_titleText_required"));
							msg.open();
							titleText.setFocus();
							return false;
						}
						strUrl = urlText.getText();
						strShortName = shortNameText.getText();
						modalInsertResult = true;
						shell.close();
					}
				}
				else if (e.keyCode == SWT.ESC) {
					if (isKeyUp) shell.close();
				}
				else return false;
				return true;
			}
		};
		titleText.addKeyListener(keyAdapter);
		urlText.addKeyListener(keyAdapter);
		shortNameText.addKeyListener(keyAdapter);

// ラジオボタン（挿入位置）
		composite = new Composite(shell, SWT.NO_FOCUS);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gridData);
		composite.setLayout(new GridLayout(3, false));
		final Button radioBefore = new Button(composite, SWT.RADIO);
		radioBefore.setText(rc.getString("favoritePage_insertBefore_button"));
		// Each radio button starts selected from insertPos, which keeps the last choice between
		// openings.
		radioBefore.setSelection(insertPos == INSERT_BEFORE);
		radioBefore.addListener(SWT.Selection,
			new Listener() {
				public void handleEvent(Event e) {
					// insertPos changes as soon as a radio button is chosen, so the choice stays
					// even if the dialog is then cancelled.
					insertPos = INSERT_BEFORE;
				}
			}
		);
		// The radio buttons also get the key adapter, so Enter confirms and Escape closes while
		// one of them has focus.
		radioBefore.addKeyListener(keyAdapter);

		final Button radioAfter = new Button(composite, SWT.RADIO);
		radioAfter.setText(rc.getString("favoritePage_insertAfter_button"));
		radioAfter.setSelection(insertPos == INSERT_AFTER);
		radioAfter.addListener(SWT.Selection,
			new Listener() {
				public void handleEvent(Event e) {
					insertPos = INSERT_AFTER;
				}
			}
		);
		radioAfter.addKeyListener(keyAdapter);

		final Button radioChild = new Button(composite, SWT.RADIO);
		radioChild.setText(rc.getString("favoritePage_appendChild_button"));
		radioChild.setSelection(insertPos == APPEND_CHILD);
		radioChild.addListener(SWT.Selection,
			new Listener() {
				public void handleEvent(Event e) {
					insertPos = APPEND_CHILD;
				}
			}
		);
		radioChild.addKeyListener(keyAdapter);

// ＯＫ，Ｃａｎｃｅｌボタン
		composite = new Composite(shell, SWT.NO_FOCUS);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gridData);
		composite.setLayout(new GridLayout(2, false));

		Button okButton = new Button(composite, SWT.NONE);
		okButton.setText(rc.getString("ok_button"));
		okButton.addListener(SWT.Selection,
			new Listener() {
				public void handleEvent(Event e) {
		          	strTitle = titleText.getText();
		          	if (strTitle.length() == 0) {
		          		MessageBox msg = new MessageBox(shellParent, SWT.OK | SWT.ICON_INFORMATION);
		          		msg.setText(rc.getString("favoritePage_insert_title"));
		          		msg.setMessage(rc.getString("favoritePage_titleText_required"));
		          		msg.open();
						titleText.setFocus();
		          		return;
		          	}
		          	strUrl = urlText.getText();
		          	strShortName = shortNameText.getText();
					modalInsertResult = true;
					shell.close();
				}
			}
		);

		Button cancelButton = new Button(composite, SWT.NONE);
		cancelButton.setText(rc.getString("cancel_button"));
		cancelButton.addListener(SWT.Selection,
			new Listener() {
				public void handleEvent(Event e) {
					shell.close();
				}
			}
		);

// ヘルプ処理
		shell.addHelpListener(new HelpListener() {
          	public void helpRequested(HelpEvent ev) {
          		// アクティブウィンドウが自ウィンドウでないなら処理を抜ける
          		if (display.getActiveShell() != shell) return;

				String helpTitle;
				String[] helpText;

				helpTitle = rc.getString("helpText_insertPageInfo_title");
				helpText = rc.getStringArray("helpText_insertPageInfo");

	    		HelpTree helpTree = new HelpTree();
				helpTree.ShowHelpTree(shell, helpTitle, helpText);
          	}
        });

		shell.open();

		// ■バックグラウンド処理の停止
		Brw.SuspendAutoRefresh();

		while(! shell.isDisposed())
		{
			if (! display.readAndDispatch()) {
				display.sleep();
			}
		}

		// ■バックグラウンド処理の再開
		Brw.ResumeAutoRefresh();

		return modalInsertResult;
	}

	///////////////////////////////////////////////////////////
	//
	//
	//　　「ブックマークの編集／追加」ウィンドウ表示
	//
	//
	///////////////////////////////////////////////////////////
	public boolean ShowEditMarkDialog(Shell shellParent, final BookmarkInfo bi, final boolean addNew)
	{
		// ＊＊ このウィンドウからのＯＫ返値
		modalEditResult = false;

// ウィンドウ表示部分####################
//
// ウィンドウ表示
//
		Display display = Display.getDefault();

// メインウィンドウ
		WinSize winSize;
		// This dialog reuses modalEditResult, so it must not be open at the same time as the page
		// edit dialog.
		winSize = new WinSize(60, 60);
		winSize.SetMaxWidth(600);
		winSize.SetMaxHeight(187);

		int shellStyle = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL;
		final Shell shell = new Shell(shellParent, shellStyle);

		// レイアウト設定
		shell.setLayout(new GridLayout(1, false));

		shell.setLocation(winSize.left, winSize.top);
		shell.setSize(winSize.width, winSize.height);

		if (addNew) shell.setText(rc.getString("favoritePage_addNewMark_title"));
		else		shell.setText(rc.getString("favoritePage_editMark_title"));

		Label label;
		Composite composite;
		final Text markText;
		final Text nameText;
		final Button autoClickCheck;

		GridData gridData;

// マーク入力／変更
		composite = new Composite(shell, SWT.NO_FOCUS);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gridData);
		composite.setLayout(new GridLayout(2, false));
			label = new Label(composite, SWT.NONE);
			label.setText(rc.getString("favoritePage_mark_label"));
			markText = new Text(composite, SWT.SINGLE | SWT.BORDER);
			// markName and posName must be non-null, since the Text widgets do not accept null.
			markText.setText(bi.markName);
			markText.setSelection(0, -1);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			markText.setLayoutData(gridData);

// 名前入力／変更
		composite = new Composite(shell, SWT.NO_FOCUS);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gridData);
		composite.setLayout(new GridLayout(2, false));
			label = new Label(composite, SWT.NONE);
			label.setText(rc.getString("favoritePage_name_label"));
			nameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
			nameText.setText(bi.posName);
			nameText.setSelection(0, -1);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			nameText.setLayoutData(gridData);

// チェックボタン（自動クリック）
		composite = new Composite(shell, SWT.NO_FOCUS);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gridData);
		composite.setLayout(new GridLayout(1, false));

		autoClickCheck = new Button(composite, SWT.CHECK);
		autoClickCheck.setText(rc.getString("favoritePage_autoClick_button"));
		autoClickCheck.setSelection(bi.autoClick);

		KeyAdapter keyAdapter = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (isKeyCommands(e, false)) {
					e.doit = false;	// 重大（ＬｉｓｔＢｏｘ自体の反応を封じ込める）
				};
			}
			public void keyReleased(KeyEvent e) {
				if (isKeyCommands(e, true)) {
					e.doit = false;	// 重大（ＬｉｓｔＢｏｘ自体の反応を封じ込める）
				};
			}
			public boolean isKeyCommands(KeyEvent e, boolean isKeyUp)
			{
				if (e.character == SWT.CR || e.character == SWT.KEYPAD_CR) {
					if (isKeyUp) {
						// Only the name is required; an empty mark is allowed, and callers skip
						// their duplicate-mark check for it.
						if (nameText.getText().length() == 0) {
					        MessageBox msg = new MessageBox(shellParent, SWT.OK | SWT.ICON_INFORMATION);
					        if (addNew) msg.setText(rc.getString("favoritePage_addNewMark_title"));
		          			else		msg.setText(rc.getString("favoritePage_editMark_title"));
					        msg.setMessage(rc.getString("favoritePage_bookmarkName_required"));
					        msg.open();
					        nameText.setFocus(); nameText.setFocus();	// 同じ操作を２回行う
					        return false;
						}
						// bi is changed only after validation passes, so Cancel or Escape leaves
						// the caller's object exactly as it was.
						bi.posName = nameText.getText();
						bi.markName = markText.getText();
						bi.autoClick = autoClickCheck.getSelection();

						modalEditResult = true;
						shell.close();
					}
				}
				else if (e.keyCode == SWT.ESC) {
					if (isKeyUp) shell.close();
				}
				else return false;
				return true;
			}
		};
		nameText.addKeyListener(keyAdapter);
		markText.addKeyListener(keyAdapter);
		autoClickCheck.addKeyListener(keyAdapter);

// ＯＫ，Ｃａｎｃｅｌボタン
		composite = new Composite(shell, SWT.NO_FOCUS);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gridData);
		composite.setLayout(new GridLayout(2, false));

		Button okButton = new Button(composite, SWT.NONE);
		okButton.setText(rc.getString("ok_button"));
		okButton.addListener(SWT.Selection,
			new Listener() {
				public void handleEvent(Event e) {
					if (nameText.getText().length() == 0) {
						MessageBox msg = new MessageBox(shellParent, SWT.OK | SWT.ICON_INFORMATION);
						if (addNew) msg.setText(rc.getString("favoritePage_addNewMark_title"));
						else		msg.setText(rc.getString("favoritePage_editMark_title"));
						msg.setMessage(rc.getString("favoritePage_bookmarkName_required"));
						msg.open();
						nameText.setFocus(); nameText.setFocus();	// 同じ操作を２回行う
						return;
					}
					bi.posName = nameText.getText();
					bi.markName = markText.getText();
					bi.autoClick = autoClickCheck.getSelection();

					// Same sequence as Enter, so both ways of confirming write the three values
					// and return true.
					modalEditResult = true;
					shell.close();
				}
			}
		);

		Button cancelButton = new Button(composite, SWT.NONE);
		cancelButton.setText(rc.getString("cancel_button"));
		cancelButton.addListener(SWT.Selection,
			new Listener() {
				public void handleEvent(Event e) {
					shell.close();
				}
			}
		);

		// ヘルプ処理
		shell.addHelpListener(new HelpListener() {
          	public void helpRequested(HelpEvent ev) {
          		// アクティブウィンドウが自ウィンドウでないなら処理を抜ける
          		if (display.getActiveShell() != shell) return;

				String helpTitle;
				String[] helpText;

				if (addNew) {
					helpTitle = rc.getString("helpText_addNewMark_title");
					helpText = rc.getStringArray("helpText_addNewMark");
				}
				else {
					helpTitle = rc.getString("helpText_editMark_title");
					helpText = rc.getStringArray("helpText_editMark");
				}

	    		HelpTree helpTree = new HelpTree();
				helpTree.ShowHelpTree(shell, helpTitle, helpText);
          	}
        });

		shell.open();

		// ■バックグラウンド処理の停止
		Brw.SuspendAutoRefresh();

		while(! shell.isDisposed())
		{
			if (! display.readAndDispatch()) {
				display.sleep();
			}
		}

		// ■バックグラウンド処理の再開
		Brw.ResumeAutoRefresh();

		return modalEditResult;
	}

	//
	// ＯＫ時選択ノードのページ情報を編集する（ＵＩ処理）
	//	戻り値―ＯＫの編集処理が無事完了したときtrue
	//
	boolean EditPageInfo(Shell parent)
	{
		TreeItem[] items = tree.getSelection();
		if (items.length == 0) return false;

		TreeItem item = items[0];

		// The PageInfo is the same object stored on the item, so the assignments below update the
		// tree data directly.
		PageInfo pageInfo = (PageInfo) item.getData("PageInfo");
		strTitle = pageInfo.title;
		strUrl = pageInfo.url;
		strShortName = pageInfo.shortName;

		// Edit mode keeps the URL editable; Cancel leaves both the item and treeModified
		// unchanged.
		if (! ShowEditPageInfoDialog(parent, false)) return false;

		pageInfo.title = strTitle;
		pageInfo.url = strUrl;
		pageInfo.shortName = strShortName;
		// The label is rebuilt because the title or URL may have changed.
		SetItemText(item, pageInfo);
		treeModified = true;
		return true;
	}

	//
	// ＯＫ時選択ノードにページ情報を挿入する（ＵＩ処理）
	//	戻り値―ＯＫの編集処理が無事完了したときtrue
	//
	boolean InsertPageInfo(Shell parent)
	{
		// 選択が無くルートノードが既に存在するなら 挿入を中止
		if (tree.getSelection().length == 0 && tree.getItemCount() > 0) return false;

		// Fields are cleared so the insert dialog opens blank.
		strTitle = "";
		strUrl = "";
		strShortName = "";

		if (! ShowInsertPageInfoDialog(parent)) return false;

		// InsertNode fails only when there is no selection and the tree is not empty, which the
		// check above already rules out, so its result is not needed.
		InsertNode(new PageInfo(strTitle, strUrl, strShortName), insertPos);

		treeModified = true;
		return true;
	}

	//
	// ＯＫ時選択ノードに表示ページ情報を挿入する（ＵＩ処理）
	//	戻り値―ＯＫの編集処理が無事完了したときtrue
	//
	boolean InsertCurrentPageInfo(Shell parent)
	{
		// 選択が無くルートノードが既に存在するなら 挿入を中止
		if (tree.getSelection().length == 0 && tree.getItemCount() > 0) return false;

		// Same as InsertPageInfo, but the dialog opens with the page being shown.
		strTitle = currentPageTitle;
		strUrl = currentPageURL;		// 表示ページＵＲＬを入力値に設定
		strShortName = "";				// デフォルト短縮名なし

		if (! ShowInsertPageInfoDialog(parent)) return false;

		InsertNode(new PageInfo(strTitle, strUrl, strShortName), insertPos);

		treeModified = true;
		return true;
	}

	//
	// ＯＫ時選択ノードのページ情報を削除する（ＵＩ処理）
	//	戻り値―ＯＫの編集処理が無事完了したときtrue
	//
	boolean DeletePageInfo(Shell parent)
	{
		TreeItem[] items = tree.getSelection();
		if (items.length == 0) return false;

		TreeItem item = items[0];

		// The stored PageInfo supplies the title shown in the confirmation.
		PageInfo pageInfo = (PageInfo) item.getData("PageInfo");

		MessageBox msg = new MessageBox(parent, SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
        msg.setText(rc.getString("textPage_title"));
        msg.setMessage(String.format(rc.getString("favoritePage_delete_prompt_param_str"), pageInfo.title));
        if (msg.open() != SWT.OK) return false;

		// Only the first selected item is removed, together with its subtree.
		DeleteNode(item);		//削除

		treeModified = true;
		return true;
	}

	//
	// 重複ＵＲＬ短縮名のＵＲＬを返す
	//
	// 戻り値－重複が有れば そのＵＲＬ、無ければ null を返す
	//
	String CheckPageShortName(String shortName)
	{
		// The file path comes from settingsUI, so with no settings there is nothing to search.
		if (settingsUI == null) return null;
// ＸＭＬファイルから全リストを読み込む（読み込めない場合はエラー）
		if (! ReadFromXmlFile(settingsUI.getFavoriteInfoFilePath())) return null;

		String url;
		NodeList nodeList = xmlRoot.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			switch(node.getNodeType()) {
			case Node.ELEMENT_NODE:
				// The search runs on the cached document, not the tree, and returns the first
				// match in document order.
				if ((url = CheckShortNameSub(shortName, node)) != null) return url;
			default:
				break;
			}
		}
		return null;
	}


	//
	// 重複ＵＲＬ短縮名のＵＲＬを返す（再帰処理）
	//
	// 戻り値－重複が有れば そのＵＲＬ、無ければ null を返す
	//
	String CheckShortNameSub(String shortName, Node node)
	{
		Element element = (Element) node;
		if (! element.getNodeName().equals("node")) return null;
		if (element.getAttribute("title") == null) return null;

		String url = element.getAttribute("url");
		String shortName2 = element.getAttribute("short_name");

		// Example: searching for "n" finds a node with short_name "n" and url "a.html" and returns
		// "a.html".
		if (url != null && shortName2 != null) {
			if (shortName2.equals(shortName)) return url;
		}

		// Children are searched whether or not their parent matched, so short names anywhere in
		// the hierarchy count.
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			switch(node.getNodeType()) {
			case Node.ELEMENT_NODE:
				if ((url = CheckShortNameSub(shortName, node)) != null) return url;
			}
		}
		return null;
	}


	//
	// 現在表示のＵＲＬと表示名、マーク情報をＸＭＬファイル末尾に書き出す（ＵＩ処理）
	//	戻り値―登録成功したときtrue
	//
	public boolean SaveTempPageInfo(Shell parent, String xmlFilePath, BookmarkInfo bi)
	{
		// A page is registered only when both its title and URL are known.
		if (currentPageTitle == null || currentPageURL == null) return false;	// 表示ＵＲＬ／表示タイトルが無効なら処理しない
		if (currentPageTitle.equals("") || currentPageURL.equals("")) return false;	// 表示ＵＲＬ／表示タイトルが無効なら処理しない

		// 重複ＵＲＬはマスターファイルへの追加登録しない（ＯＫ）
		if (SearchPageInfo(parent, xmlFilePath, currentPageURL, bi)) return true;

		// The page dialog starts from the shown page with no short name; the mark dialog leaves
		// these fields as they are, so they also build the PageInfo in the bookmark branch.
		strTitle = currentPageTitle;
		strUrl = currentPageURL;
		strShortName = "";

		PageInfo pageInfo;

		// Without a bookmark, the page dialog in add mode lets the user change the title and short
		// name; with one, the mark dialog is shown instead.
		if (bi == null) {
			if (! ShowEditPageInfoDialog(parent, true)) return false;
			pageInfo = new PageInfo(strTitle, strUrl, strShortName);
		}
		else {
			while (true) {
				if (! ShowEditMarkDialog(parent, bi, true)) return false;

				// A mark name already used by another page gives a choice: Yes removes the
				// existing mark from the file and keeps the new one, and No reopens the dialog to
				// change it.
				if (bi.markName.length() > 0) {
					BookmarkInfo bi2 = SearchBookmark(bi.markName);
					if (bi2 != null) {
						MessageBox msg = new MessageBox(parent, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
						msg.setText(rc.getString("bookmarkList_title"));
						msg.setMessage(String.format(rc.getString("bookmarkList_delete_duplicate_param_str"), bi2.markName));
						if (SWT.YES == msg.open()) DeleteBookmarkNode(bi.markName);	// 重複されたブックマークは既存を削除する
						else continue; 	// 削除しないときは入力し直す
					}
				}
				break;
			}
			// The new page holds only the new mark.
			pageInfo = new PageInfo(strTitle, strUrl, strShortName);
			pageInfo.AddMark(bi);
		}

		// The page is added under a shared top-level node rather than at the tree position of any
		// selection.
		return AppendToXmlFile(parent, xmlFilePath, pageInfo);
	}
	

	//
	// ＵＲＬ、マークをＸＭＬファイル末尾に書き出す
	//	戻り値－登録無事完了したときtrue
	//
	boolean AppendToXmlFile(Shell parent, String xmlFilePath, PageInfo pageInfo)
	{
		// The title of the shared node that collects added pages comes from the resource bundle.
		final String xmlNodeName = rc.getString("favoritePage_etcNode");

// ＸＭＬファイルからドキュメントを読み込む
		// 事前にＸＭＬファイルが存在する・無しの場合新規作成を問い合わせする（無事完了したときのみ続行する）
		if (! ReadFromXmlFile_ConfirmIfNew(parent, xmlFilePath)) return false;

		Element element = null;

		// 追加専用ノードを検索する
		NodeList nodeList = xmlRoot.getChildNodes();
		// Only direct children of the root are searched, and the first node with that title is
		// used.
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element e = (Element) node;
				if (e.getNodeName().equals("node") && e.getAttribute("title").equals(xmlNodeName)) {
					element = e;
					break;
				}
			}
		}
		
		// まだ追加専用ノードが作られて無ければ新設する
		if (element == null) {
			// Created at the end of the root the first time a page is appended.
			element = xmlDoc.createElement("node");
			xmlRoot.appendChild(element);
			element.setAttribute("title", xmlNodeName);
		}

		if (element != null) {
			// Each new page becomes the last child of the shared node.
			Element subElement = xmlDoc.createElement("node");
				element.appendChild(subElement);
				subElement.setAttribute("title", pageInfo.title);
				if (! pageInfo.url.equals("")) subElement.setAttribute("url", pageInfo.url);
				if (! pageInfo.shortName.equals("")) subElement.setAttribute("short_name", pageInfo.shortName);

				pageInfo.SaveMarks(xmlDoc, subElement);
		}

		// The whole cached document is written, including changes from earlier operations still in
		// memory.
		return WriteToXmlFile(xmlDoc, xmlFilePath);
	}

	//
	// ＵＲＬに相当するページ情報を検索して編集する
	//	戻り値－ＵＲＬが登録済みのときtrue
	//
	boolean SearchPageInfo(Shell parent, String xmlFilePath, String url, BookmarkInfo bi)
	{
// ＸＭＬファイルからドキュメントを読み込む（読み込めない場合は false）
		if (! ReadFromXmlFile(xmlFilePath)) return false;

		// ＵＲＬに相当するノードを検索する
		NodeList nodeList = xmlRoot.getChildNodes();
		// Each top-level subtree is searched in turn, and the first matching element found is the
		// one edited.
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			switch(node.getNodeType()) {
			case Node.ELEMENT_NODE:
				Element element = SearchPageInfoSub(url, node);
				if (element != null) {
					// Without a bookmark the user is asked whether to edit the existing entry;
					// declining still returns true, so the caller adds nothing.
					if (bi ==null) {
						MessageBox msg = new MessageBox(parent, SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
						msg.setText(rc.getString("textPage_title"));
						msg.setMessage(rc.getString("favoritePage_alreadyRegistered_prompt"));
						if (msg.open() != SWT.OK) return true;
					}

					PageInfo pageInfo = new PageInfo(element);

					if (bi == null) {
						strTitle = pageInfo.title;
						strUrl = pageInfo.url;
						strShortName = pageInfo.shortName;

						// Cancelling the edit also returns true without writing anything.
						if (! ShowEditPageInfoDialog(parent, false)) return true;

						pageInfo.title = strTitle;
						// The URL is kept as searched, so any change to the URL field in the
						// dialog is discarded.
						pageInfo.url = url;
						pageInfo.shortName = strShortName;
					}
					else {
						while (true) {
							if (! ShowEditMarkDialog(parent, bi, true)) return true;

							// A mark with the same name on this page is dropped here and replaced
							// below by bi; only when it is not on this page are the other pages
							// checked for a clash.
							if (bi.markName.length() > 0 && ! pageInfo.DeleteMark(bi.markName)) {
								BookmarkInfo bi2 = SearchBookmark(bi.markName);
								if (bi2 != null && bi2.id != bi.id) {
									MessageBox msg = new MessageBox(parent, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
									msg.setText(rc.getString("bookmarkList_title"));
									msg.setMessage(String.format(rc.getString("bookmarkList_delete_duplicate_param_str"), bi2.markName));
									if (SWT.YES != msg.open()) continue; 	// 削除しないときは入力し直す
									// DeleteBookmarkNode removes the clashing mark from the other
									// page and writes the file before this page is saved.
									DeleteBookmarkNode(bi2.markName);
								}
							}
							break;
						}
						pageInfo.AddMark(bi);
					}

					// The changed page data goes back into the same element before the whole
					// document is written.
					pageInfo.Save(xmlDoc, element);
					WriteToXmlFile(xmlDoc, xmlFilePath);
					return true;
				}
			default:
				break;
			}
		}
		return false;
	}

	//
	// ＵＲＬに相当するページ情報を検索する（再帰処理）
	//	戻り値－見つかった要素、無ければ null
	//
	Element SearchPageInfoSub(String url, Node node)
	{
		// The cast relies on callers passing only element nodes.
		Element element = (Element) node;
		if (! element.getNodeName().equals("node")) return null;
		if (element.getAttribute("title") == null) return null;

		String url2 = element.getAttribute("url");
		if (url2 != null) {
			// URLs must match exactly as strings; the check is preorder, so a parent is matched
			// before its children.
			if (url2.equals(url)) return element;
		}

		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			switch(node.getNodeType()) {
			case Node.ELEMENT_NODE:
				Element element2 = SearchPageInfoSub(url, node);
				if (element2 != null) return element2;
			default:
				break;
			}
		}
		return null;
	}


	//
	// 全ペイジ情報からブックマークマークの（情報の）リストを返す
	//
	public ArrayList<BookmarkInfo> GetBookmarkList()
	{
		// Builds a new list on each call from the cached document, not from the tree.
		if (settingsUI == null) return null;
// ＸＭＬファイルから全リストを読み込む（読み込めない場合はエラー）
		if (! ReadFromXmlFile(settingsUI.getFavoriteInfoFilePath())) return null;

		// Marks are collected page by page in document order.
		ArrayList<BookmarkInfo> list = new ArrayList<BookmarkInfo>();

		NodeList nodeList = xmlRoot.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			switch(node.getNodeType()) {
			case Node.ELEMENT_NODE:
				GetBookmarkListSub(node, list);
			default:
				break;
			}
		}
		return list;
	}

	//
	// ページ情報のブックマークをリストに集める（再帰処理）
	//
	void GetBookmarkListSub(Node node, ArrayList<BookmarkInfo> list)
	{
		Element element = (Element) node;
		if (! element.getNodeName().equals("node")) return;
		if (element.getAttribute("title") == null) return;

		String url = element.getAttribute("url");
		if (url != null) {
			PageInfo pageInfo = new PageInfo(element);
			if (pageInfo != null) {
				// Pages with several marks add them all, in their stored order.
				if (pageInfo.markList != null) list.addAll(pageInfo.markList);
			}
		}

		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			switch(node.getNodeType()) {
			case Node.ELEMENT_NODE:
				GetBookmarkListSub(node, list);
			default:
				break;
			}
		}
	}

	//
	// 指定マーク名のブックマークを削除する処理
	//	戻り値－存在する指定マーク名のブックマークを削除したときtrue
	//
	boolean DeleteBookmarkNode(String markName)
	{
		// Stops at the first page from which the mark was removed, so a name used on two pages
		// loses only its first occurrence.
		NodeList nodeList = xmlRoot.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			switch(node.getNodeType()) {
			case Node.ELEMENT_NODE:
				if (DeleteBookmarkNodeSub(node, markName)) return true;
			default:
				break;
			}
		}
		return false;
	}

	//
	// 指定マーク名のブックマークを削除する処理（再帰処理）
	//	戻り値－存在する指定マーク名のブックマークを削除したときtrue
	//
	boolean DeleteBookmarkNodeSub(Node node, String markName)
	{
		Element element = (Element) node;
		if (! element.getNodeName().equals("node")) return false;
		if (element.getAttribute("title") == null) return false;

		String url = element.getAttribute("url");
		if (url != null) {
			PageInfo pageInfo = new PageInfo(element);

			if (pageInfo != null) {
				// The page's marks are written back to its element, and the file is saved at once,
				// before this method returns.
				if (pageInfo.DeleteMark(markName)) {	// マーク削除に成功したら
					// ＸＭＬファイルに保存する
					pageInfo.SaveMarks(xmlDoc, element);
					WriteToXmlFile(xmlDoc, xmlFilePath);
					return true;
				}
			}
		}

		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			switch(node.getNodeType()) {
			case Node.ELEMENT_NODE:
				if (DeleteBookmarkNodeSub(node, markName)) return true;
			default:
				break;
			}
		}
		return false;
	}

	//
	// ブックマークマーク名の既存ブックマーク情報を返す
	//	戻り値－見つかったブックマーク情報、無ければ null
	//
	public BookmarkInfo SearchBookmark(String markName)
	{
		if (settingsUI == null) return null;
// ＸＭＬファイルからドキュメントを読み込む（読み込めない場合は null）
		if (! ReadFromXmlFile(settingsUI.getFavoriteInfoFilePath())) return null;

		xmlRoot.getChildNodes();

		// A fresh list is built on each call, so the first mark with an exactly equal name, in
		// document order, is returned.
		ArrayList<BookmarkInfo> list = GetBookmarkList();
		if (list == null) return null;
		for (BookmarkInfo bi: list) {
			if (bi.markName.equals(markName)) {
				return bi;
			}
		}

		return null;
	}

	//
	// ブックマークマークのリストを編集する（ＵＩ処理）
	//	　戻り値―選択されたブックマーク情報、無ければ null
	//
	public BookmarkInfo EditBookmarkList(Shell shellParent)
	{
		if (settingsUI == null) return null;
		// A missing file can be created here after the user agrees, just as when opening the
		// favorites window.
		if (! ReadFromXmlFile_ConfirmIfNew(shellParent, settingsUI.getFavoriteInfoFilePath())) return null;

		// Must be set before LoadXmlDoc so that AddChildNode fills it while building the tree.
		activeMarkList = new ArrayList<BookmarkInfo>();

		treeModified = false;
		// A shell that is never opened holds a tree that is never shown; it exists so SaveToXmlDoc
		// can rebuild the document from PageInfo objects that share BookmarkInfo objects with the
		// list.
		final Shell shell = new Shell();		// 一時的な影のＴＲＥＥ
		tree = new Tree(shell, SWT.BORDER);
		LoadXmlDoc(tree, currentPageURL);

		BookmarkInfo selectedMark = null;

		// When no page has marks, the user gets a message and null is returned.
		if (activeMarkList.size() <= 0) {
	        MessageBox msg = new MessageBox(shellParent, SWT.OK | SWT.ICON_INFORMATION);
	        msg.setText(rc.getString("bookmarkList_title"));
	        msg.setMessage(rc.getString("bookmarkList_no_entry"));
	        msg.open();
		}
		else {
			// The list is sorted with BookmarkInfoComparator before display, which changes only
			// its order, not the pages the marks belong to.
			Collections.sort(activeMarkList, new BookmarkInfoComparator());

			TvBookmarkListView bv = new TvBookmarkListView();
			selectedMark = bv.Show(shellParent, activeMarkList, -1);

			// ブックマークリストが修正された場合保存する
			if (bv.tableModified) {
				if (SaveToXmlDoc(tree)) WriteToXmlFile(xmlDoc, xmlFilePath);
			}
		}

		// The tree field still refers to this tree after it is disposed, until ShowFavoritePage or
		// another call here creates a new one.
		tree.dispose();
		shell.dispose();

		return selectedMark;
	}


}
