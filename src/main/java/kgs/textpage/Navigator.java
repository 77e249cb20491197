/*
 * Holds the tag lists taken from the page shown in a JavaBrowser and drives keyboard navigation
 * over them. RefreshList rebuilds the seven lists, IsNaviKey vets a navigation key and records it
 * in pending_ch, and ShowNaviUI hands that key to one of the list views. A view returns a
 * character range; ExecOnSelectedArea gathers the links, image map areas and form inputs inside
 * it, puts the caret on the chosen one and posts a synthetic key to the main window. The Show
 * loops read pending_ch after a failed step: 0 reopens the current list, any other value makes
 * them return false so ShowNaviUI switches to that key.
 */
package kgs.textpage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.ResourceBundle;

import kgs.sdk.FormTagInfo;
import kgs.sdk.JavaBrowser;
import kgs.sdk.LinkInfo;
import kgs.sdk.MapAreaInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class Navigator {
	/**
	 * Supplies dialog titles, messages and the tag-kind labels used in the clickable-item rows.
	 */
	ResourceBundle rc = ResourceBundle.getBundle("kgs.textpage.Resources");

	/**
	 * Both widgets stay null until SetUI runs, and every Show, Exec and PostKey path reads them,
	 * so SetUI must come first.
	 */
	Shell mainFrame = null;
	Text text = null;
	
	public String pageTitle;
	/**
	 * True only after a RefreshList in which all seven Create calls returned non-null lists.
	 */
	public boolean prepared = false;
	public SectionTags sectionTagList = null;
	public DivTags divTagList = null;
	public FrameTags frameTagList = null;
	public ListItemTags listItemTagList = null;
	public LinkTags linkList = null;
	public FormTags formTagList = null;
	public MapAreaTags mapAreaList = null;
	
	/**
	 * Navigation key recorded by IsNaviKey. ShowNaviUI resets it to 0 before each attempt, so a
	 * non-zero value means a key was accepted during that attempt.
	 */
	int pending_ch;
	
	/**
	 * Read for functionSet and listViewSound; PlaySound dereferences it on every view, so it must
	 * be set through SetUI.
	 */
	SettingsUI settingsUI = null;
	
	public void SetUI(Shell mainFrame, Text text, SettingsUI settingsUI) {
		this.mainFrame = mainFrame;
		this.text = text;
		
		this.settingsUI = settingsUI;
	}
	
	/**
	 * 表示されているのWebページの重要なタグのリストを更新する
	 * 
	 * @param browser ホームページを表示しているブラウザ
	 */
	public void RefreshList(JavaBrowser browser) {
		pageTitle = browser.getPageTitle();
		// Cleared before the rebuild so readers see false while the lists are being replaced.
		prepared = false;
		
		sectionTagList = SectionTags.Create(browser);
		divTagList = DivTags.Create(browser);
		frameTagList = FrameTags.Create(browser);
		listItemTagList = ListItemTags.Create(browser);
		linkList = LinkTags.Create(browser);
		formTagList = FormTags.Create(browser);
		mapAreaList = MapAreaTags.Create(browser);
		
		// Any failed Create leaves its field null; the null guards in the count and Show methods
		// turn that into 0 or false.
		prepared = (sectionTagList != null && divTagList != null && frameTagList != null
					&& listItemTagList != null && linkList != null && formTagList != null
					&& mapAreaList != null);
	}
	
	/**
	 * area に含まれる節タグの数をカウントする
	 * 
	 * @param area カウント対象の領域
	 * @return 節タグの数
	 */
	int SectionListCount(int area[]) {
		// Before any RefreshList, or after a failed SectionTags.Create, the count is 0.
		if (sectionTagList != null)
			return sectionTagList.CountSectionTagTree(area);
		else
			return 0;
	}
	
	/**
	 * 節タグのGUIによる選択をおこない、選択された部分ページ、またはリンクをオープンする
	 * 
	 * @param area (I) GUIによる選択処理の対象範囲
	 * @param isReader (I) このアプリが専用リーダーであるか否か
	 * @return 成功すれば true, 失敗すれば false.
	 */
	boolean SectionListShow(int area[], boolean isReader) {
		if (sectionTagList == null)
			return false;

		// Each pass reopens the section view. A failed nested step with nothing pending loops back
		// here, so the user returns to the same list instead of leaving navigation.
		for ( ; ; ) {
			PlaySound("Note_Eoct");
			
			NvSectionTagView sectionListView = new NvSectionTagView();
			// A false Show aborts without a pending key check; ShowNaviUI then decides from
			// pending_ch.
			if (!sectionListView.Show(this, area, isReader))
				return false;
			
			// Any ending key other than Enter is a cancel: the closing tone plays and true is
			// returned, so ShowNaviUI does not retry or restore the caret.
			if (sectionListView.endingKey != SWT.CR) {
				PlaySound("Note_C");
				return true;
			}
			
			// Ctrl+Enter drills into the list items of the chosen section, but only if it holds at
			// least one; otherwise it falls through to the item choice below.
			if ((sectionListView.endingModKeys & SWT.CTRL) != 0 && ListTagListCount(sectionListView.selectedArea) > 0) {
				if (ListTagListShow(sectionListView.selectedArea, isReader))
					return true;
				else if (pending_ch == 0)
					continue;
				else
					return false;
			}

			// Ctrl always offers a choice. Without it, exactly one executable item in the view's
			// tagArea means a direct jump to the first (only) item, and any other count, including
			// 0, offers a choice.
			int action;
			if ((sectionListView.endingModKeys & SWT.CTRL) != 0)
				action = OUT_TO_ONESON_SELECT;
			else if (CountExecutableItemsSelectedArea(sectionListView.tagArea) == 1)
				action = OUT_TO_ONESON_FIRST;
			else
				action = OUT_TO_ONESON_SELECT;
			if (ExecOnSelectedArea(sectionListView.selectedArea, action))
				return true;
			else if (pending_ch == 0)
				continue;
			else
				return false;
		}
	}
	
	/**
	 * 領域タグのGUIによる選択をおこない、選択された部分ページ、またはリンクをオープンする
	 * 
	 * @param area (I) GUIによる選択処理の対象範囲
	 * @param isReader (I) このアプリが専用リーダーであるか否か
	 * @return 成功すれば true, 失敗すれば false.
	 */
	boolean DivListShow(int area[], boolean isReader) {
		if (divTagList == null)
			return false;
		
		for ( ; ; ) {
			PlaySound("Note_Doct");
			
			NvDivTagView divListView = new NvDivTagView();
			if (!divListView.Show(this, area, isReader))
				return false;
			
			if (divListView.endingKey != SWT.CR) {
				PlaySound("Note_C");
				return true;
			}
			
			// Ctrl+Enter tries the section view first, then the list-item view, and only if the
			// range holds neither does it fall through to the item choice.
			boolean ctrlIsDown = ((divListView.endingModKeys & SWT.CTRL) != 0);
			if (ctrlIsDown) {
				if (SectionListCount(divListView.selectedArea) > 0) {
					if (SectionListShow(divListView.selectedArea, isReader))
						return true;
					else if (pending_ch == 0)
						continue;
					else
						return false;
				}
				if (ListTagListCount(divListView.selectedArea) > 0) {
					if (ListTagListShow(divListView.selectedArea, isReader))
						return true;
					else if (pending_ch == 0)
						continue;
					else
						return false;
				}
			}
			
			// Plain Enter uses DIRECT: one clickable item is jumped to, two or more are offered in
			// a list.
			if (ExecOnSelectedArea(divListView.selectedArea, ctrlIsDown ? OUT_TO_ONESON_SELECT : OUT_TO_ONESON_DIRECT))
				return true;
			else if (pending_ch == 0)
				continue;
			else
				return false;
		}
	}
	
	/**
	 * フレームタグのGUIによる選択をおこない、選択された部分ページ、またはリンクをオープンする
	 * 
	 * @param area (I) GUIによる選択処理の対象範囲
	 * @param isReader (I) このアプリが専用リーダーであるか否か
	 * @return 成功すれば true, 失敗すれば false.
	 */
	boolean FrameListShow(int area[], boolean isReader) {
		if (frameTagList == null)
			return false;
		
		for ( ; ; ) {
			PlaySound("Note_Doct");

			NvFrameTagView frameListView = new NvFrameTagView();
			if (!frameListView.Show(this, area, isReader))
				return false;
			
			if (frameListView.endingKey != SWT.CR) {
				PlaySound("Note_C");
				return true;
			}
			
			// Same drill-down order as the div list: sections, then list items, then clickable
			// items.
			boolean ctrlIsDown = ((frameListView.endingModKeys & SWT.CTRL) != 0);
			if (ctrlIsDown) {
				if (SectionListCount(frameListView.selectedArea) > 0) {
					if (SectionListShow(frameListView.selectedArea, isReader))
						return true;
					else if (pending_ch == 0)
						continue;
					else
						return false;
				}
				if (ListTagListCount(frameListView.selectedArea) > 0) {
					if (ListTagListShow(frameListView.selectedArea, isReader))
						return true;
					else if (pending_ch == 0)
						continue;
					else
						return false;
				}
			}
			
			if (ExecOnSelectedArea(frameListView.selectedArea, ctrlIsDown ? OUT_TO_ONESON_SELECT : OUT_TO_ONESON_DIRECT))
				return true;
			else if (pending_ch == 0)
				continue;
			else
				return false;
		}
	}

	/**
	 * area に含まれる箇条項目タグの数をカウントする
	 * 
	 * @param area カウント対象の領域
	 * @return 箇条項目タグの数
	 */
	int ListTagListCount(int area[]) {
		if (listItemTagList != null)
			return listItemTagList.CountListItemTagTree(area);
		else
			return 0;
	}
	
	/**
	 * 箇条項目タグのGUIによる選択をおこない、選択された部分ページ、またはリンクをオープンする
	 * 
	 * @param area (I) GUIによる選択処理の対象範囲
	 * @param isReader (I) このアプリが専用リーダーであるか否か
	 * @return 成功すれば true, 失敗すれば false.
	 */
	boolean ListTagListShow(int area[], boolean isReader) {
		if (listItemTagList == null)
			return false;
		
		for ( ; ; ) {
			PlaySound("Note_Foct");

			NvListItemTagView listTagListView = new NvListItemTagView();
			if (!listTagListView.Show(this, area, isReader))
				return false;
			
			if (listTagListView.endingKey != SWT.CR) {
				PlaySound("Note_C");
				return true;
			}
			
			// Plain Enter jumps straight to the first clickable item of the chosen list item;
			// Ctrl+Enter offers the full choice instead.
			boolean ctrlIsDown = ((listTagListView.endingModKeys & SWT.CTRL) != 0);
			if (ExecOnSelectedArea(listTagListView.selectedArea, ctrlIsDown ? OUT_TO_ONESON_SELECT : OUT_TO_ONESON_FIRST))
				return true;
			else if (pending_ch == 0)
				continue;
			else
				return false;
		}
	}
	
	/**
	 * 画像マップ領域タグのGUIによる選択をおこない、選択された部分ページ、またはリンクをオープンする
	 * 
	 * @param area (I) GUIによる選択処理の対象範囲
	 * @param isReader (I) このアプリが専用リーダーであるか否か
	 * @return 成功すれば true, 失敗すれば false.
	 */
	boolean MapListShow(int area[], boolean isReader) {
		if (mapAreaList == null)
			return false;
		
		PlaySound("Note_F");
		
		NvMapItemTagView mapListView = new NvMapItemTagView();
		// Enter posts Enter to the main window and any other ending key is a cancel; both count as
		// success. Only a false Show returns false.
		if (mapListView.Show(this, area, isReader)) {
			if (mapListView.endingKey == SWT.CR) {
				/* キー入力をポストする */
				PostKey(0, SWT.CR, (char) 0);
			} else
				PlaySound("Note_C");
			return true;
		} else
			return false;
	}
	
	/* 項目が1個だけならば直接移動し、それ以外は選択させる */
	private static final int OUT_TO_ONESON_DIRECT	= 0;
	/* 常にGUIで選択させる */
	private static final int OUT_TO_ONESON_SELECT	= 1;
	/* 常に先頭の項目へ直接移動する */
	private static final int OUT_TO_ONESON_FIRST		= 2;
	
	/**
	 * area に含まれる実行可能項目の数をカウントする
	 * 
	 * @param area カウント対象の領域
	 * @return 実行可能項目の数
	 */
	int CountExecutableItemsSelectedArea(int area[]) {
		// Counts links, image map areas and form inputs lying wholly inside the half-open range
		// area[0]..area[1]. The breaks rely on each list being ordered by from. Example with area
		// {10, 50}: a link 12..20 counts, one 45..55 does not because its end passes 50, and one
		// starting at 50 ends the scan. The three lists are used without null checks.
		int linkCount = 0;
		
		/* リンクタグの整理 */
		for (int i = 0; i < linkList.size(); i++) {
			LinkInfo linkInfo = linkList.get(i);
			if (linkInfo.from >= area[1])
				break;
			
			if (area[0] <= linkInfo.from && linkInfo.to <= area[1])
				linkCount++;
		}

		/* 画像マップ領域の整理 */
		for (int i = 0; i < mapAreaList.size(); i++) {
			MapAreaInfo mapAreaInfo = mapAreaList.get(i);
			if (mapAreaInfo.from >= area[1])
				break;
			
			// Only entries whose tagKind is "area" are clickable; any other map entry is skipped
			// without ending the scan.
			if (!mapAreaInfo.tagKind.equals("area"))
				continue;

			if (area[0] <= mapAreaInfo.from && mapAreaInfo.to <= area[1])
				linkCount++;
		}

		/* 入力タグの整理 */
		for (int i = 0; i < formTagList.size(); i++) {
			FormTagInfo formTagInfo = formTagList.get(i);
			if (formTagInfo.from >= area[1])
				break;
			
			if (area[0] <= formTagInfo.from && formTagInfo.to <= area[1])
				linkCount++;
		}
		
		return linkCount;
	}
	
	/**
	 * 部分ページ、もしくはリンク（可能ならば）をオープンする。GUIにより選択する場合があります。
	 * 
	 * @param area (I) リンクを選択する領域
	 * @param action (I) 直接移動するか、GUIにより選択するかの指定
	 * @return 成功すれば true, 失敗すれば false.
	 */
	boolean ExecOnSelectedArea(int area[], int action) {
		// The body offsets of every entry index this text, so the lists must come from the page
		// now shown in the widget.
		String pageContents = text.getText();
		
		ArrayList<ClickableArea> clickableItems = new ArrayList<ClickableArea>();
		String []itemValues;
		
		/* リンクタグの整理 */
		for (int i = 0; i < linkList.size(); i++) {
			LinkInfo linkInfo = linkList.get(i);
			if (linkInfo.from >= area[1])
				break;
			
			if (area[0] <= linkInfo.from && linkInfo.to <= area[1]) {
				String tagName = rc.getString("tagKind_link");
				String tagKindString = null;
				// Kinds 1 to 4 add a suffix label; any other kind leaves the plain label. Example:
				// kind 2 gives "<link label> (<anchor label>)".
				switch (linkInfo.kind) {
				case 1:
					tagKindString = rc.getString("tagKind_link_visited");
					break;
				case 2:
					tagKindString = rc.getString("tagKind_link_anchor");
					break;
				case 3:
					tagKindString = rc.getString("tagKind_link_dummy");
					break;
				case 4:
					tagKindString = rc.getString("tagKind_link_visiting");
					break;
				default:
					break;
				}
				if (tagKindString != null)
					tagName = String.format("%s (%s)", tagName, tagKindString);

				// Link and area rows hold body text, label and href; form rows hold only body text
				// and label.
				itemValues = new String[3];
				itemValues[0] = pageContents.substring(linkInfo.bodyFrom, linkInfo.bodyTo);
				itemValues[1] = tagName;
				itemValues[2] = linkInfo.href;
				// Links and areas are never single-button forms; only form rows carry that flag.
				clickableItems.add(new ClickableArea("link", false, itemValues, linkInfo.from, linkInfo.to));
			}
		}

		/* 画像マップ領域の整理 */
		for (int i = 0; i < mapAreaList.size(); i++) {
			MapAreaInfo mapAreaInfo = mapAreaList.get(i);
			if (mapAreaInfo.from >= area[1])
				break;
			
			if (!mapAreaInfo.tagKind.equals("area"))
				continue;

			if (area[0] <= mapAreaInfo.from && mapAreaInfo.to <= area[1]) {
				String tagName = rc.getString("tagKind_area");
				String tagKindString = null;
				switch (mapAreaInfo.kind) {
				case 1:
					tagKindString = rc.getString("tagKind_link_visited");
					break;
				case 2:
					tagKindString = rc.getString("tagKind_link_anchor");
					break;
				case 3:
					tagKindString = rc.getString("tagKind_link_dummy");
					break;
				case 4:
					tagKindString = rc.getString("tagKind_link_visiting");
					break;
				default:
					break;
				}
				if (tagKindString != null)
					tagName = String.format("%s (%s)", tagName, tagKindString);

				itemValues = new String[3];
				itemValues[0] = pageContents.substring(mapAreaInfo.bodyFrom, mapAreaInfo.bodyTo);
				itemValues[1] = tagName;
				itemValues[2] = mapAreaInfo.href;
				clickableItems.add(new ClickableArea("area", false, itemValues, mapAreaInfo.from, mapAreaInfo.to));
			}
		}

		/* 入力タグの整理 */
		for (int i = 0; i < formTagList.size(); i++) {
			FormTagInfo formTagInfo = formTagList.get(i);
			if (formTagInfo.from >= area[1])
				break;
			
			if (area[0] <= formTagInfo.from && formTagInfo.to <= area[1]) {
				String tagName = rc.getString("tagKind_form");

				itemValues = new String[2];
				itemValues[0] = pageContents.substring(formTagInfo.bodyFrom, formTagInfo.bodyTo);
				itemValues[1] = tagName;
				clickableItems.add(new ClickableArea("form", formTagInfo.isSingleButtonForm, itemValues, formTagInfo.from, formTagInfo.to));
			}
		}
		
		// With nothing clickable in the range the user is told and false is returned, so a Show
		// loop reopens its list when no key is pending.
		if (clickableItems.size() == 0) {
			MessageBox msgbox = new MessageBox(mainFrame, SWT.ICON_INFORMATION | SWT.OK);
			msgbox.setText(rc.getString("clickableAreaList_title"));
			msgbox.setMessage(rc.getString("no_clickableItems"));
			msgbox.open();
			return false;
		}

		int itemIndex = 0;
		
		/* 解析した箇所を取りだす */
		Collections.sort(clickableItems, new ClickableAreaComparator());
		
		// FIRST always jumps to item 0; DIRECT jumps only when exactly one item exists. Example:
		// DIRECT with three items goes to the selection view.
		if ((clickableItems.size() == 1 && action == OUT_TO_ONESON_DIRECT) || action == OUT_TO_ONESON_FIRST) {
			int selectionStart = clickableItems.get(0).from;
			// An empty selection at the item's start, so the key posted below is received with the
			// caret on that item.
			text.setSelection(selectionStart, selectionStart);
		} else {
			PlaySound("Note_Aoct");
			
			TvClickableListView selectView = new TvClickableListView();
			if (selectView.Show(this, clickableItems)) {
				// Only Enter goes on to post a key; any other ending key is a cancel that still
				// returns true.
				if (selectView.endingKey == SWT.CR)
					itemIndex = selectView.selectedItem;
				else {
					PlaySound("Note_C");
					return true;
				}
			} else
				return false;
		}
		
		ClickableArea selectedClickableItem = clickableItems.get(itemIndex);
		// Forms get F12 when they are a single-button form and a space otherwise; links and map
		// areas get Enter.
		if (selectedClickableItem.tagName.equals("form")) {
			if (selectedClickableItem.isSingleButtonForm) {
				/* キー入力をポストする */
				PostKey(0, SWT.F12, (char) 0);
			} else {
				/* キー入力をポストする */
				PostKey(0, ' ', ' ');
			}
		} else {
			/* キー入力をポストする */
			PostKey(0, SWT.CR, (char) 0);
		}
		
		return true;
	}
	
	/**
	 * ナビゲーション補助キーか否かを判断する
	 * 
	 * @param mainFrame Shell のインスタンス
	 * @param ch キー文字コード
	 * @return ナビゲーション補助キーなら true, 否なら false.
	 */
	public boolean IsNaviKey(Shell mainFrame, int ch) {
		// With a null mainFrame only the key itself is checked: no dialog is shown and pending_ch
		// is left untouched. With a shell, an accepted key is stored in pending_ch and an empty
		// list gives an information box and false.
		switch (ch) {
		case 's':
			if (mainFrame == null)
				return true;
			else if (sectionTagList.size() <= 0) {
				MessageBox msgbox = new MessageBox(mainFrame, SWT.ICON_INFORMATION | SWT.OK);
				msgbox.setText(rc.getString("sectionList_title"));
				msgbox.setMessage(rc.getString("no_sectionTag"));
				msgbox.open();
				return false;
			} else
				pending_ch = ch;
			return true;
		case 'r':
			if (mainFrame == null)
				return true;
			// Frames, divs and map areas need functionSet 2 or higher; below that the key is
			// refused silently.
			if (settingsUI.functionSet < 2)
				return false;
			if (frameTagList.size() <= 0) {
				MessageBox msgbox = new MessageBox(mainFrame, SWT.ICON_INFORMATION | SWT.OK);
				msgbox.setText(rc.getString("frameTagList_title"));
				msgbox.setMessage(rc.getString("no_frameTag"));
				msgbox.open();
				return false;
			} else
				pending_ch = ch;
			return true;
		case 'd':
			if (mainFrame == null)
				return true;
			if (settingsUI.functionSet < 2)
				return false;
			if (divTagList.size() <= 0) {
				MessageBox msgbox = new MessageBox(mainFrame, SWT.ICON_INFORMATION | SWT.OK);
				msgbox.setText(rc.getString("divTagList_title"));
				msgbox.setMessage(rc.getString("no_divTag"));
				msgbox.open();
				return false;
			} else
				pending_ch = ch;
			return true;
		case 'l':
			if (mainFrame == null)
				return true;
			if (listItemTagList.size() <= 0){
				MessageBox msgbox = new MessageBox(mainFrame, SWT.ICON_INFORMATION | SWT.OK);
				msgbox.setText(rc.getString("listTagList_title"));
				msgbox.setMessage(rc.getString("no_listTag"));
				msgbox.open();
				return false;
			} else
				pending_ch = ch;
			return true;
		case 'k':
			if (mainFrame == null)
				return true;
			if (linkList.size() <= 0) {
				MessageBox msgbox = new MessageBox(mainFrame, SWT.ICON_INFORMATION | SWT.OK);
				msgbox.setText(rc.getString("linkList_title"));
				msgbox.setMessage(rc.getString("no_linkTag"));
				msgbox.open();
				return false;
			} else
				pending_ch = ch;
			return true;
		case 'p':
			if (mainFrame == null)
				return true;
			if (settingsUI.functionSet < 2)
				return false;
			if (mapAreaList.size() <= 0) {
				MessageBox msgbox = new MessageBox(mainFrame, SWT.ICON_INFORMATION | SWT.OK);
				msgbox.setText(rc.getString("mapAreaList_title"));
				msgbox.setMessage(rc.getString("no_mapTag"));
				msgbox.open();
				return false;
			} else
				pending_ch = ch;
			return true;
		case 'f':
			if (mainFrame == null)
				return true;
			if (formTagList.size() <= 0) {
				MessageBox msgbox = new MessageBox(mainFrame, SWT.ICON_INFORMATION | SWT.OK);
				msgbox.setText(rc.getString("formTagList_title"));
				msgbox.setMessage(rc.getString("no_formTag"));
				msgbox.open();
				return false;
			} else
				pending_ch = ch;
			return true;
		case 'x':
			// 'x' is accepted even when no list holds anything; ExecOnSelectedArea reports an
			// empty range itself.
			pending_ch = ch;
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * キーコードを解析して、ナビゲーションのUIを表示する
	 * 
	 * @param ch キーコード
	 * @param area 対象領域
	 * @return 成功すれば true, 失敗すれば false.
	 */
	public boolean ShowNaviUI(int ch, int area[], boolean isReader) {
		// Saved so the caret can be put back if every attempt fails.
		Point currentSelection = text.getSelection();

		for ( ; ; ) {
			// Cleared on each pass so a non-zero value afterwards can only come from a key
			// accepted during that attempt.
			pending_ch = 0;
			if (ShowNaviUISub(ch, area, isReader))
				return true;
			
			// Nothing pending after a failure restores the caret and plays the failure tone;
			// otherwise the loop runs again with the recorded key.
			if (pending_ch == 0) {
				text.setSelection(currentSelection.x, currentSelection.y);
				PlaySound("Note_G");
				return false;
			}
			
			/* 途中で押されたナビゲーションキーの処理へ移る */
			ch = pending_ch;
		}
	}
	
	/**
	 * キーコードを解析して、ナビゲーションのUIを表示する
	 * 
	 * @param ch キーコード
	 * @param area 対象領域
	 * @return 成功すれば true, 失敗すれば false.
	 */
	public boolean ShowNaviUISub(int ch, int area[], boolean isReader) {
		switch (ch) {
		case 's':
			if (SectionListShow(area, isReader))
				return true;
			else
				return false;
		case 'r':
			if (FrameListShow(area, isReader))
				return true;
			else
				return false;
		case 'd':
			if (DivListShow(area, isReader))
				return true;
			else
				return false;
		case 'l':
			if (ListTagListShow(area, isReader))
				return true;
			else
				return false;
		case 'k':
		{
			// Link and form views take no area; they are shown over the whole page.
			PlaySound("Note_D");
			
			TvLinkListView linkListView = new TvLinkListView();
			if (linkListView.Show(this, isReader)) {
				if (linkListView.endingKey == SWT.CR) {
					/* キー入力をポストする */
					PostKey(0, SWT.CR, (char) 0);
				} else
					PlaySound("Note_C");
				return true;
			} else
				return false;
		}
		case 'p':
			PlaySound("Note_F");
			if (MapListShow(area, isReader))
				return true;
			else
				return false;
		case 'f':
		{
			PlaySound("Note_E");
			
			TvFormListView formListView = new TvFormListView();
			if (formListView.Show(this, isReader)) {
				if (formListView.endingKey == SWT.CR) {
					// The caret position after the view closes decides the key: F12 inside a
					// single-button form, a space otherwise.
					if (IsInSingleButtonForm()) {
						/* キー入力をポストする */
						PostKey(0, SWT.F12, (char) 0);
					} else {
						/* キー入力をポストする */
						PostKey(0, ' ', ' ');
					}
				} else
					PlaySound("Note_C");
				return true;
			} else
				return false;
		}
		case 'x':
			// 'x' always offers the choice of every clickable item in the range, even when there
			// is only one.
			if (ExecOnSelectedArea(area, OUT_TO_ONESON_SELECT))
				return true;
			else
				return false;
		default:
			return false;
		}
	}
	
	/**
	 * 現在フォーカスのある位置が1個ボタンの入力タグ内にあるか否かを判定する
	 * 
	 * @return 結果。あれば true, なければ false.
	 */
	boolean IsInSingleButtonForm() {
		// The first form whose from..to range holds the caret start decides. The end is exclusive:
		// with from 100 and to 120, caret 119 is inside and caret 120 is not.
		if (formTagList.size() <= 0)
			return false;
		
		Point p = text.getSelection();

		Iterator<FormTagInfo> it = formTagList.iterator();
		while (it.hasNext()) {
			FormTagInfo formTagInfo = it.next();
			if (formTagInfo.from <= p.x && p.x < formTagInfo.to)
				return formTagInfo.isSingleButtonForm;
		}
		
		return false;
	}
	
	/**
	 * キーイベントを発行する
	 * 
	 * @param stateMask キーの拡張情報
	 * @param keyCode デバイス非依存キー情報
	 * @param character キー文字
	 */
	void PostKey(int stateMask, int keyCode, char character) {
		// KeyDown and KeyUp are posted with identical fields through Display.post, which queues
		// them as platform input events.
		Display display = Display.getDefault();
		// A list may just have closed: the key must reach the main window.
		mainFrame.forceActive();
		Event event = new Event();
		event.stateMask = stateMask;
		event.keyCode = keyCode;
		event.character = character;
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
	 * 設定で有効になっていれば効果音を鳴らす
	 * 
	 * @param soundName 効果音の名前
	 */
	void PlaySound(String soundName) {
		// MidiSound runs on a new thread per call, so the UI thread does not wait for the tone to
		// finish.
		if (settingsUI.listViewSound) {
			MidiSound midiSound = new MidiSound(soundName);
			new Thread(midiSound).start();
		}
	}
}
