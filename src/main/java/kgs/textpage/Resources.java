package kgs.textpage;

import java.io.File;
import java.util.ListResourceBundle;

/**
 * 『Sapie多重言語リソースのリスト』 <br><br>
 *
 * <code>ListResourceBundle</code>クラスを継承した多重言語対応リソースです。<br><br>
 */
public class Resources extends ListResourceBundle {

	/**
	 * リソースの内容です。
	* 'Key', 'Value'の組み合わせ(リソースリスト)を列挙します。
	 */
	private static final Object[][] resources = {
		// 『以降には各国語版の文字列を設定します』
		// ---------------------------------------------------------------
		// タイトルなど
		//
		{"textPage_title", "Text Page"},
		{"textPage_title_param_str", "%s - Text Page"},
		{"sapieToolVersionTitle", "About TextPage"},
		{"sapieToolVersionBody", new String[]{"TextPage Ver1.00", "Copyright (C) 2015, Acme Labs.", "All rights reserved."}},
		{"editable_textPage_title_param_str", "Editing %s - Text Page"},
		{"pageNotLoaded", new String[]{"No page is loaded.", "Please open the start page by using the 'Open URL' command.", "Then set it as start page by using the 'Set to startpage' command."}},
		// ---------------------------------------------------------------
		// メインウィンドウのメニュー項目
		//
		// 「ファイル」メニュー
		{"file_menu", "&File"},
			{"file_openUrl_menu", "&Open URL, Ctrl+O"},
			{"file_favoritePage_menu", "Favorite &page, Ctrl+J"},
			{"file_newFile_menu", "&New file, Ctrl+N"},
			{"file_openFile_menu", "Open &file, Ctrl+Shift+O"},
			{"file_save_menu", "&Save, Ctrl+S"},
			{"file_saveas_menu", "Save &as"},
			{"file_openDownloadFolder_menu", "Open &download folder"},
			{"file_exit_menu", "E&xit, Alt+F4"},
		// 「内容」メニュー
		{"contents_menu", "&Contents"},
			{"contents_sectionList_menu", "&Section list, Ctrl+Shift+S"},
			{"contents_sectionList_menu_param_int", "&Section list: %d items, Ctrl+Shift+S"},
			{"contents_frameList_menu", "F&rame area list, Ctrl+Shift+R"},
			{"contents_frameList_menu_param_int", "F&rame area list: %d items, Ctrl+Shift+R"},
			{"contents_divList_menu", "&Div area list, Ctrl+Shift+D"},
			{"contents_divList_menu_param_int", "&Div area list: %d items, Ctrl+Shift+D"},
			{"contents_listTagList_menu", "&Lists and Tables, Ctrl+Shift+L"},
			{"contents_listTagList_menu_param_int", "&Lists and Tables: %d items, Ctrl+Shift+L"},
			{"contents_linkList_menu", "Lin&k list, Ctrl+Shift+K"},
			{"contents_linkList_menu_param_int", "Lin&k list: %d items, Ctrl+Shift+K"},
			{"contents_formList_menu", "&Form list, Ctrl+Shift+F"},
			{"contents_formList_menu_param_int", "&Form list: %d items, Ctrl+Shift+F"},
			{"contents_mapList_menu", "Ma&p list, Ctrl+Shift+P"},
			{"contents_mapList_menu_param_int", "Ma&p list: %d items, Ctrl+Shift+P"},
			{"contents_accessKeyList_menu", "&Access keys"},
			{"contents_accessKeyList_menu_param_int", "&Access keys: %d items"},
			{"contents_tabOrderList_menu", "Tab &orders"},
			{"contents_tabOrderList_menu_param_int", "Tab &orders: %d items"},
			{"contents_curposInfo_menu", "&Current position info, Alt+Enter"},
		// 「編集」メニュー
		{"edit_menu", "&Edit"},
			{"edit_copy_menu", "&Copy, Ctrl+C"},
			{"edit_cut_menu", "Cu&t, Ctrl+X"},
			{"edit_paste_menu", "&Paste, Ctrl+V"},
			{"edit_selectAll_menu", "Select &all, Ctrl+A"},
			{"edit_copyUrl_menu", "Copy &URL, Ctrl+U"},
			{"edit_editMode_menu", "Can &edit, Ctrl+E"},
			{"edit_gotoLine_menu", "&Goto line, Ctrl+G"},
			{"edit_showHtml_menu", "Show &HTML source"},
		// 「検索」メニュー
		{"search_menu", "&Search"},
			{"search_new_menu", "Search &new, Ctrl+F"},
			{"search_before_menu", "Search &before, Shift+F3"},
			{"search_after_menu", "Search &after, F3"},
			{"search_fromStart_menu", "Search from &start, Ctrl+F3"},
			{"search_substTo_menu", "Subst &to, Ctrl+H"},
		// 「ナビ」メニュー
		{"navi_menu", "&Navi"},
			{"navi_gotoStartpage_menu", "Goto startpage, Alt+Home"},
			{"navi_setToStartpage_menu", "Set to startpage, Ctrl+Shift+H"},
			{"navi_addToFavoritePage_menu", "&Add to favorite page, Ctrl+Shift+J"},
			{"navi_back_menu", "&Back, Alt+Left"},
			{"navi_forward_menu", "&Forward, Alt+Right"},
			{"navi_history_menu", "&History, Ctrl+R"},
			{"navi_setBookmark_menu", "&Set bookmark, Ctrl+Shift+B"},
			{"navi_showBookmarkList_menu", "Show bookmark &list, Ctrl+B"},
			{"navi_previous_menu", "&Previous control, Shift+(jump char)"},
			{"navi_next_menu", "&Next control, (jump char)"},
			{"navi_button_menu", "&Button"},
			{"navi_combo_menu", "&Combo"},
			{"navi_edit_menu", "&Edit"},
			{"navi_header_menu", "&Header"},
			{"navi_item_menu", "&Item"},
			{"navi_link_menu", "Lin&k"},
			{"navi_list_menu", "&List"},
			{"navi_frame_menu", "Fra&me"},
			{"navi_radio_menu", "&Radio"},
			{"navi_table_menu", "&Table"},
			{"navi_check_menu", "Check (&X)"},
		// 「プログラム」メニュー
		{"program_menu", "&Program"},
			{"program_sapieAccess_menu", "Search Sapie library"},
		// 「設定」メニュー
		{"settings_menu", "&Settings"},
			{"settings_general_menu", "&General settings"},
			{"settings_textDecoration_menu", "Text &decoration settings"},
			{"settings_brlConv_menu", "&Braille conversion settings"},
		// 「ヘルプ」メニュー
		{"help_menu", "&Help"},
			{"help_version_menu", "&Version information"},
			{"help_usage_menu", "&Usage"},
		// ---------------------------------------------------------------
		// ボタンの名前
		//
		{"ok_button", "OK"},
		{"cancel_button", "Cancel"},
		{"close_button", "Close"},
		{"standardSettings_button", "Standard settings"},
		{"clear_button", "Clear"},
		{"copy_button", "&Copy"},
		{"delete_button", "&Delete, Del"},
		{"edit_button", "&Edit, Space"},
		// ---------------------------------------------------------------
		// スペースキー、エンターキーのボタン名
		//
		{"spaceButton_name", "Goto position on text, Space-key"},
		{"enterButton_name_openClickableList", "Open clickable item list, Enter-key"},
		{"enterButton_name_clickLink", "Click link, Enter-key"},
		{"enterButton_name_openFormDialog", "Open form dialog, Enter-key"},
		// ---------------------------------------------------------------
		// ナビゲーションのアナウンス
		//
		{"editMode_editor_prompt", "Switch to Editor mode?"},
		{"editMode_selectionOnly_prompt", "Edit selected text?"},
		{"editMode_browser_prompt", "Back to Browser mode?"},
		{"setToStartpage_prompt_param_str", "Set %s to startpage?"},
		{"setToStartpage_already_set_param_str", "%s is already set as startpage."},
		{"openURL_failed", "URL couldn't open."},
		{"openURL_failed_noConnection", "No internet connections."},
		{"downloadFile_not_specified", "Download path is not specified in General Settings."},
		{"downloadFile_invalid_path", "Specified path is invalid."},
		{"new_file_prompt", "Edit new?"},
		{"openFile_withBrowser_prompt", "Open the file with browser mode?"},
		{"openFile_failed", "File couldn't open."},
		{"tooLargeHtml_prompt", "HTML source is too long to show. Save to file?"},
		// ---------------------------------------------------------------
		// ファイルダイアログ
		//
		// 「ファイル入力」ダイアログ(先頭の'*.*'は共通)
		{"open_file_filter_extensions", new String[]{"*.*", "*.html;*.htm", "*.txt"}},
		{"open_file_filter_names", new String[]{"All files (*.*)", "HTML files (*.html)", "Text files (*.txt)"}},
		// 「ファイル書出」ダイアログ(全ファイルと、テキストファイルだけ、の2種類)
		{"save_file_filter_extensions", new String[]{"*.*", "*.txt"}},
		{"save_file_filter_names", new String[]{"All files (*.*)", "Text files (*.txt)"}},
		// 「HTMLファイルを*.*以外に変更」ダイアログ
		{"allFile_filter_extensions", new String[]{"*.*"}},
		{"allFile_filter_names", new String[]{"All files (*.*)"}},
		// ---------------------------------------------------------------
		// デフォルトのファイル名
		//
		{"untitled_filename", "Untitle.txt"},
		// ---------------------------------------------------------------
		// ファイル選択ダイアログ他のファイルタイトル
		//
		{"input_multiFile_title", "Append the File"},
		{"input_singleFile_title", "File Selection"},
		{"save_file_prompt_param_str", "Save changes on file %s?"},
		// ---------------------------------------------------------------
		// ファイルダイアログ
		//
		// 「ファイル書出」ダイアログ(全ファイルと、HTMLファイルだけ、の2種類)
		{"save_htmlFile_filter_extensions", new String[]{"*.*", "*.html;*.htm"}},
		{"save_htmlFile_filter_names", new String[]{"All files (*.*)", "HTML files (*.html)"}},
		// ---------------------------------------------------------------
		// 検索メッセージの共通(検索新規ダイアログ、チェックしたテキスト、リスト上の項目、など)
		//
		{"no_search_area", "No search area."},
		{"keyword_not_detected_prompt_param_str", "Keyword %s not detected."},
		{"query_substitute_prompt_param_int", "Substitute %d times?"},
		{"copyUrlToText_prompt_param_str", "Paste the URL of %s to text?"},
		{"copyUrlToClipboard_done_param_str", "URL of %s copyed."},
		{"copyHelpTextToClipboard", "Showing help messages were copyed to clipboard."},
		// ---------------------------------------------------------------
		// メインウィンドウの「検索新規」ダイアログ
		//
		{"search_newKeyword_title", "Search New"},
		{"keyword_label", "Keyword:"},
		{"caseSensitive_button", "&Case sensitive"},
		{"before_button", "&Before"},
		{"after_button", "&After"},
		{"fromStart_button", "From &start"},
		{"listUp_button", "&List up"},
		// ---------------------------------------------------------------
		// メインウィンドウの「置換新規」ダイアログ
		//
		{"subst_text_title", "Subst Keyword"},
		{"substFrom_label", "Subst from:"},
		{"substTo_label", "Subst to:"},
		// ---------------------------------------------------------------
		// メインウィンドウの「章リスト」ダイアログ
		//
		{"sectionList_title", "Section List - %s"},
		{"sectionList_title_param_int", "Section List (%d items) - %s"},
		{"sectionList_title_param_area_int", "Section List [line %d - line %d] (%d items) - %s"},
		{"no_sectionTag", "No sections in the page."},
		{"sectionList_item_format_params_int_str", "Header%d: %s"},
		{"sectionList_item_format_params_int_str_int", "Header%d: %s (line %d)"},
		{"sectionList_copyed_param_int", "%d section headers are copied."},
		// ---------------------------------------------------------------
		// メインウィンドウの「ヘルプ情報」ダイアログ
		//
		{"helpInfo_title", "Help Information"},
		{"helpInfo_title_param_str", "%s - Help Information"},
		// ---------------------------------------------------------------
		// メインウィンドウの「Divリスト」ダイアログ
		//
		{"divTagList_title", "Div Area List - %s"},
		{"divTagList_title_param_int", "Div Area List (%d items) - %s"},
		{"divTagList_title_param_area_int", "Div Area List [line %d - line %d] (%d items) - %s"},
		{"no_divTag", "Div tag is not used in the page."},
		{"divList_item_format_params_int_str", "Line %d: %s"},
		{"divList_item_format_params_int_str_str", "Line %d: %s %s"},
		{"divList_item_format_param_str", "%s"},
		{"divList_item_format_param_str_str", "%s %s"},
		// ---------------------------------------------------------------
		// メインウィンドウの「Frameリスト」ダイアログ
		//
		{"frameTagList_title", "Frame Area List - %s"},
		{"frameTagList_title_param_int", "Frame Area List (%d frames) - %s"},
		{"frameTagList_title_param_area_int", "Frame Area List [line %d - line %d] (%d frames) - %s"},
		{"no_frameTag", "Frame is not used in the page."},
		{"frameList_item_format_params_int_str", "Line %d: %s"},
		{"frameList_item_format_params_int_str_str", "Line %d: %s %s"},
		{"frameList_item_format_param_str", "%s"},
		{"frameList_item_format_param_str_str", "%s %s"},
		// ---------------------------------------------------------------
		// メインウィンドウの「リスト」ダイアログ
		//
		{"listTagList_title", "Lists and Tables - %s"},
		{"listTagList_title_param_int", "Lists and Tables (%d items) - %s"},
		{"listTagList_title_param_area_int", "Lists and Tables [line %d - line %d] (%d items) - %s"},
		{"no_listTag", "No lists and tables in the page."},
		{"listTagList_item_format_params_str_str", "%s %s"},
		{"listTagList_item_format_params_int_str_str", "Line %d: %s %s"},
		{"tagKind_ul", "List"},
		{"tagKind_ul_param_int", "List(%d)"},
		{"tagKind_ol", "Ordered"},
		{"tagKind_ol_param_int", "Ordered(%d)"},
		{"tagKind_li", "Item"},
		{"tagKind_li_param_int", "Item%d"},
		{"tagKind_dl", "Definition"},
		{"tagKind_dl_param_int", "Definition(%d)"},
		{"tagKind_dt", "Item"},
		{"tagKind_dt_param_int", "Item%d"},
		{"tagKind_dd", "Disc"},
		{"tagKind_dd_param_int", "Disc of item%d"},
		{"tagKind_table", "Table"},
		{"tagKind_table_param_int", "Table(%d)"},
		{"tagKind_table_param_int_int", "Table(%d, %d)"},
		{"tagKind_tr", "Line"},
		{"tagKind_tr_param_int", "Line%d"},
		{"tagKind_th", "Head"},
		{"tagKind_th_param_int", "Head%d"},
		{"tagKind_th_param_int_int", "Head %d,%d"},
		{"tagKind_th_param_int_int_int_int", "Head %d,%d - %d,%d"},
		{"tagKind_td", "Column"},
		{"tagKind_td_param_int", "Column%d"},
		{"tagKind_td_param_int_int", "Item %d,%d"},
		{"tagKind_td_param_int_int_int_int", "Item %d,%d - %d,%d"},
		{"tagKind_form", "Form"},
		{"tagKind_link", "Link"},
		{"tagKind_link_visited", "Visited"},
		{"tagKind_link_anchor", "Inside"},
		{"tagKind_link_dummy", "Dummy"},
		{"tagKind_link_visiting", "This page"},
		{"tagKind_map", "Map"},
		{"tagKind_map_param_int", "Map(%d items)"},
		{"tagKind_area", "Area"},
		{"tagKind_area_param_int", "Area%d"},
		{"tagKind_area_param_int_str", "Area%d (%s)"},
		{"tagKind_img", "Img"},
		// ---------------------------------------------------------------
		// メインウィンドウのリスト上にあるテキスト
		//
		{"clickableAreaList_title", "Clickable Area List - %s"},
		{"clickableAreaList_title_param_int", "Clickable Area List (%d items) - %s"},
		{"clickableAreaList_target_field", "Area Text"},
		{"clickableAreaList_tagName_field", "Tag"},
		{"clickableAreaList_URL_field", "URL"},
		{"no_clickableItems", "No clickable items."},
		// ---------------------------------------------------------------
		// メインウィンドウの「一致行タブ」ダイアログ
		//
		{"grepView_title", "Detected Lines"},
		{"grepView_lineString_field", "String"},
		{"grepView_lineNumber_field", "Line"},
		{"grepView_lineNumber_param_int", "L%d"},
		// ---------------------------------------------------------------
		// ブラウザウィンドウの「URLを開く」ダイアログ
		//
		{"openUrl_title", "Open URL"},
		{"url_label", "URL:"},
		{"startpage_button_param_str", "Set Startpage(now: %s)"},
		{"openUrl_clear_prompt", "Clear all histories?"},
		// ---------------------------------------------------------------
		// ブラウザウィンドウの「履歴リスト」ダイアログ
		//
		{"historyList_title", "Visited Pages"},
		{"historyList_title_field", "Title"},
		{"historyList_time_field", "Time"},
		{"historyList_url_field", "URL"},
		// ---------------------------------------------------------------
		// ブラウザウィンドウの「マークリスト」ダイアログ
		//
		{"bookmarkList_title", "Bookmark List"},
		{"bookmarkList_markName_field", "Mark"},
		{"bookmarkList_dateTime_field", "Date/Time"},
		{"bookmarkList_posName_field", "Name"},
		{"bookmarkList_no_entry", "No bookmark registered."},
		{"bookmarkList_deleted_param_str", "Delete the bookmark %s?"},
		{"bookmarkList_deleted_param_int", "Delete %d bookmarks?"},
		{"bookmarkList_duplicate_param_str", "Mark name %s is already used."},
		{"bookmarkList_delete_duplicate_param_str", "Mark name %s is already used. Delete older one?"},
		// ---------------------------------------------------------------
		// ブラウザウィンドウの「リンクリスト」ダイアログ
		//
		{"linkList_title", "Link List"},
		{"no_linkTag", "No links in the page."},
		{"linkList_title_param_int_str", "Links of the Page (%d items) - %s"},
		{"linkList_reference_field", "Refer to"},
		{"linkList_target_field", "Link text"},
		{"linkList_lineNumber_field", "Line"},
		{"linkList_lineNumber_param_int", "L%d"},
		{"linkList_copyed_param_int", "Copy %d items."},
		// ---------------------------------------------------------------
		// ブラウザウィンドウの「マップリスト」ダイアログ
		//
		{"mapAreaList_title", "Image Map List - %s"},
		{"no_mapTag", "No image / map tags."},
		{"mapAreaList_title_param_int", "Image Map List (%d items) - %s"},
		{"mapAreaList_title_param_area_int", "Image Map List [line %d - line %d] (%d items) - %s"},
		{"mapAreaList_item_format_params_str_str", "%s %s"},
		{"mapAreaList_item_format_params_int_str_str", "Line %d: %s %s"},
		// ---------------------------------------------------------------
		// ブラウザウィンドウの「フォームリスト」ダイアログ
		//
		{"formTagList_title", "Form List - %s"},
		{"no_formTag", "No forms in the page."},
		{"formTagList_title_param_int", "Forms of the Page (%d items) - %s"},
		{"formTagList_target_field", "Form text"},
		{"formTagList_lineNumber_field", "Line"},
		{"formTagList_lineNumber_param_int", "L%d"},
		// ---------------------------------------------------------------
		// ブラウザウィンドウの「アクセスキーリスト」ダイアログ
		//
		{"accessKeyList_title", "Access Key List - %s"},
		{"no_accessKey", "No access key in this page."},
		{"accessKeyList_title_param_int", "Access Keys of the Page (%d items) - %s"},
		{"accessKey_char_field", "Access key"},
		{"accessKey_target_field", "Target area"},
		// ---------------------------------------------------------------
		// ブラウザウィンドウの「タブ順リスト」ダイアログ
		//
		{"tabOrderList_title", "Tab Order List - %s"},
		{"no_tabOrder", "No tab order in this page."},
		{"tabOrderList_title_param_int", "Tab orders of the Page (%d items) - %s"},
		{"tabOrder_index_field", "Tab order"},
		{"tabOrder_target_field", "Target area"},
		// ---------------------------------------------------------------
		// ブラウザウィンドウの「お気に入りページ」ダイアログ
		//
		{"favoritePage_title", "Favorite Page List"},
		{"favoritePage_addNew_title", "Register title and URL:"},
		{"favoritePage_edit_title", "Edit title and URL:"},
		{"favoritePage_insert_title", "Page title and URL to Register:"},
		{"favoritePage_addNewMark_title", "Register new bookmark"},
		{"favoritePage_editMark_title", "Edit mark name"},
		{"favoritePage_bookmarkName_required", "Bookmark name required."},
		{"favoritePage_titleText_required", "Title required."},
		{"favoritePage_title_label", "Title:"},
		{"favoritePage_url_label", "URL:"},
		{"favoritePage_shortName_label", "ShortName:"},
		{"favoritePage_insertBefore_button", "&Before"},
		{"favoritePage_insertAfter_button", "&After"},
		{"favoritePage_appendChild_button", "&Child"},
		{"favoritePage_name_label", "Desc:"},
		{"favoritePage_mark_label", "Mark:"},
		{"favoritePage_autoClick_button", "Auto click"},
		{"favoritePage_isFirstTry_prompt", "Could not load the information. Create new?"},
		{"favoritePage_delete_prompt_param_str", "Delete %s entry?"},
		{"favoritePage_alreadyRegistered_prompt", "This page is already registered. Edit?"},
		{"favoritePage_etcNode" , "ETC"},
		{"edit_insertPage_menu" , "&Insert item, Ctrl+I"},
		{"edit_insertCurrentPage_menu" , "Insert c&urrent page, Ctrl+U"},
		{"edit_deletePage_menu" , "&Delete item, Ctrl+D"},
		{"edit_editPage_menu" , "&Edit item, Ctrl+E"},
		// ---------------------------------------------------------------
		// 共通の設定ダイアログ&コントロール
		//
		{"settings_general_title", "General Settings"},
		{"functionSet_label", "Functions:"},
		{"functionSet_names", new String[]{"basic", "standard", "extended"}},
		{"functionSet_features", new String[]{"standard browsing functions", "standard functions", "all functions"}},
		{"startpageUrl_label", "Startpage URL:"},
		{"favoriteInfo_label", "Favorite info path:"},
		{"cookieInfo_label", "Cookie info path:"},
		{"fileSavePath_label", "File Saving path:"},
		{"referFileSavePath_button", "Reference"},
		{"downloadPath_label", "Download path:"},
		{"referDownloadPath_button", "Reference"},
		{"downloadPath_folderName", File.separator + "TextPage_DownloadFiles"},
		{"sapieDownloadPath_label", "Sapie download path:"},
		{"referSapieDownloadPath_button", "Reference"},
		{"sapieDownloadPath_folderName", File.separator + "SapieData(TextPage)"},
		{"sapieDownloadPath_daisyFolderName", File.separator + "SapieData(TextPage)" + File.separator + "DaisyData"},
		{"sapieDownloadPath_brlFolderName", File.separator + "SapieData(TextPage)" + File.separator + "BrlData"},
		{"defaultFileEncoding_label", "Standard text encoding:"},
		// ここからアクセシビリティ設定
		{"sound_group", "Notification Sounds"},
		{"pageChangingSound_button", "Page changing sound"},
		{"brwDlgSound_button", "Browser dialog sound"},
		{"progressSound_button", "Progress sound"},
		{"listViewSound_button", "Use list view sound"},
		{"clearImeOnNewPage_button", "Clear IME on new page."},
		{"userAgent_label", "User agent:"},
		{"extEditor_label", "External editor:"},
		// ここから開発者用
		{"debugOutput_button", "Enable debug output (use after next launching)"},
		// ---------------------------------------------------------------
		// 「行ジャンプダイアログ」
		//
		{"gotoLine_title", "Goto Line"},
		{"spin_label", "LineNo:"},
		{"linePos_label", "LinePos:"},
		{"gotoLine_linePos_format_params_int_int", "%d%%, total %d lines."},
		{"gotoLine_selLines_format_params_int", "selecting %d lines."},
		{"lineLen_label", "LineLen:"},
		{"gotoLine_lineLen_format_params_int", "%d characters."},
		// ---------------------------------------------------------------
		// お気に入り関係
		//
		{"default_markName", "<mark name>"},
		{"dateFormat_ymd_hm", "%d/%02d/%02d %02d:%02d"},
		{"dateFormat_md_hm", "%d/%02d %02d:%02d"},
		{"dateFormat_today_hm", "Today %02d:%02d"},
		{"dateFormat_yesterday_hm", "Yesterday %02d:%02d"},
		{"dateFormat_hm", "%02d:%02d"},
		// ---------------------------------------------------------------
		// カーソル情報リストダイアログ
		//
		{"infoList_title", "Current Position Information"},
		{"infoList_name_field", "Name"},
		{"infoList_value_field", "Text"},
		{"infoList_attrib_field", "URL"},
		{"infoList_item_title", "Title"},
		{"infoList_item_section_param_int_int_int", "Section%d %d - %d"},
		{"infoList_item_link_int_int", "Link %d - %d"},
		{"infoList_item_form_param_int_int", "Form %d - %d"},
		{"infoList_item_map_param_int_int", "Map %d - %d"},
		{"infoList_item_area_param_int_int", "Area %d - %d"},
		// ---------------------------------------------------------------
		// テキスト装飾設定ダイアログ
		//
		{"textDecoration_settings_title", "Text Decoration Settings"},
		{"sectionAreaDeco_label", "Section:"},
		{"sectionTagDeco_label", "Section text:"},
		{"editAreaDeco_label", "Edit:"},
		{"editTagDeco_label", "Edit text:"},
		{"passwordAreaDeco_label", "Password:"},
		{"passwordTagDeco_label", "Password text:"},
		{"fileAreaDeco_label", "File:"},
		{"fileTagDeco_label", "File text:"},
		{"linkAreaDeco_label", "Link:"},
		{"linkTagDeco_label", "Link text:"},
		{"linkSurfix0_label", "Unvisited link:"},
		{"linkSurfix1_label", "Visited link:"},
		{"linkSurfix2_label", "Inner page link:"},
		{"linkSurfix3_label", "Empty link:"},
		{"linkSurfix4_label", "Visiting link:"},
		{"buttonAreaDeco_label", "Button:"},
		{"buttonTagDeco_label", "Button text:"},
		{"checkAreaDeco_label", "Check box:"},
		{"checkTagDeco_label", "Check text:"},
		{"checkSignDeco_label", "Sign:"},
		{"radioAreaDeco_label", "Radio button:"},
		{"radioTagDeco_label", "Radio text:"},
		{"radioSelectSignDeco_label", "Sign:"},
		{"selectAreaDeco_label", "Select:"},
		{"selectTagDeco_label", "Select text:"},
		{"itemSelectSignDeco_label", "Item sign:"},
		{"multiSelectAreaDeco_label", "Multi select:"},
		{"multiSelectTagDeco_label", "Multi select text:"},
		{"multiItemSelectSignDeco_label", "Multi item sign:"},
		{"imageAreaDeco_label", "Image:"},
		{"imageTagDeco_label", "Image text:"},
		{"tagName_empty", "None"},
		{"sectionTagName_defaultName", "Sect(level):"},
		{"sectionTagName_default", "Sect%d:"},
		{"editTagName_default", "Ed:"},
		{"editTagName_defaultValue", "Ed%s:"},
		{"passwordTagName_default", "Passwd:"},
		{"passwordTagName_defaultValue", "Passwd%s:"},
		{"fileTagName_default", "File:"},
		{"fileTagName_defaultValue", "File%s:"},
		{"linkTagName_default", "Lnk:"},
		{"linkSurfix0Name_default", "(unvisited)"},
		{"linkSurfix0Name_default2", "(unvisited link)"},
		{"linkSurfix1Name_default", "(visited)"},
		{"linkSurfix1Name_default2", "(visited link)"},
		{"linkSurfix2Name_default", "(inner-page)"},
		{"linkSurfix2Name_default2", "(inner-page link)"},
		{"linkSurfix3Name_default", "(empty)"},
		{"linkSurfix3Name_default2", "(empty link)"},
		{"linkSurfix4Name_default", "(visiting)"},
		{"linkSurfix4Name_default2", "(visiting page)"},
		{"buttonTagName_default", "Btn:"},
		{"buttonTagName_defaultValue", "Btn%s:"},
		{"checkTagName_default", "Check:"},
		{"radioTagName_default", "Radio:"},
		{"selectTagName_default", "Select:"},
		{"selectTagName_defaultValue", "Select%s:"},
		{"multiSelectTagName_default", "MultiSel:"},
		{"multiSelectTagName_defaultValue", "MultiSel%s:"},
		{"imageTagName_default", "Image:"},
		{"multiEditStartDeco_label", "Start of multi edit:"},
		{"multiEditEndDeco_label", "End of multi edit:"},
		{"multiFileStartDeco_label", "Start of multi file:"},
		{"multiFileEndDeco_label", "End of multi file:"},
		{"formStartDeco_label", "Start of form:"},
		{"formEndDeco_label", "End of form:"},
		{"unorderedListStartDeco_label", "Start of unordered list:"},
		{"unorderedListEndDeco_label", "End of unordered list:"},
		{"orderedListStartDeco_label", "Start of ordered list:"},
		{"orderedListEndDeco_label", "End of ordered list:"},
		{"definitionListStartDeco_label", "Start of definition list:"},
		{"definitionListEndDeco_label", "End of definition list:"},
		{"tableStartDeco_label", "Start of table:"},
		{"tableEndDeco_label", "End of table:"},
		{"mapStartDeco_label", "Start of map:"},
		{"mapEndDeco_label", "End of map:"},
		{"mapItemAreaDeco_label", "Area:"},
		{"mapItemTagDeco_label", "Area text:"},
		{"mapItemTagName_defaultName", "Area(num):"},
		{"mapItemTagName_default", "Area%d:"},
		{"iFrameStartDeco_label", "Start of iframe:"},
		{"iFrameEndDeco_label", "End of iframe:"},
		{"rubyAreaDeco_label", "Ruby:"},
		{"rubyTagDeco_label", "Ruby text:"},
		{"rubyTagName_default", "Ruby:"},
		{"rubyInfo_label", "Ruby selection:"},
		{"rubyInfoDescs", new String[]{"text and read", "text", "read"}},
		{"defRpAreaDeco_label", "Ruby kana:"},
		{"tagName_none","Not used"},
		{"multiEditStartTagName_default", "---- Start of multi line ----"},
		{"multiEditStartTagName_defaultValue", "---- Start of multi line%s----"},
		{"multiEditEndTagName_default", "---- End of multi line ----"},
		{"multiFileStartTagName_default", "---- Start of multi file ----"},
		{"multiFileStartTagName_defaultValue", "---- Start of multi file%s ----"},
		{"multiFileEndTagName_default", "---- End of multi file ----"},
		{"formStartTagName_default", "---- Start of form ----"},
		{"formEndTagName_default", "---- End of form ----"},
		{"unorderedListStartTagName_default", "---- Start of unordered list ----"},
		{"unorderedListEndTagName_default", "---- End of unordered list ----"},
		{"orderedListStartTagName_default", "---- Start of ordered list ----"},
		{"orderedListEndTagName_default", "---- End of ordered list ----"},
		{"definitionListStartTagName_default", "---- Start of definition list ----"},
		{"definitionListEndTagName_default", "---- End of definition list ----"},
		{"tableStartTagName_default", "---- Start of table ----"},
		{"tableEndTagName_default", "---- End of table ----"},
		{"mapStartTagName_default", "---- Start of map ----"},
		{"mapEndTagName_default", "---- End of map ----"},
		{"iFrameStartTagName_default", "---- Start of iframe ----"},
		{"iFrameEndTagName_default", "---- End of iframe ----"},
		{"iFrameGroupDecoStrings", new String[]{"+ ---- iframe closed ----", "- ---- Start of iframe ----", "- ---- End of iframe ----"}},
		{"link_format_selection_title", "Link Format Selection"},
		{"link_format_selection", new String[]{"title: URL", "<a href=\"URL\">title</a>"}},
		// ---------------------------------------------------------------
		// ヘルプテキスト
		//
		{"helpText_mainWindow_title", "Main Window"},
		{"helpText_browseMode_title", "Main Window (Browse mode)"},
		{"functionSet_expression_param_str_str", "Current function level is '%s' and you can use %s. You can change it from 'General Settings' command."},
		{"helpText_browseMode", new String[]{"Select a founction level in genelal settings command.", "Help text lines here."}},
		{"helpText_editorMode_title", "Main Window (Editor mode)"},
		{"helpText_editorMode", new String[]{"Help text lines here."}},
		{"helpText_sectionList_title", "Section List"},
		{"helpText_sectionList", new String[]{"Help text lines here."}},
		{"helpText_listTagList_title", "Lists and Tables"},
		{"helpText_listTagList", new String[]{"Help text lines here."}},
		{"helpText_linkList_title", "Link List"},
		{"helpText_linkList", new String[]{"Help text lines here."}},
		{"helpText_mapAreaList_title", "Image Map List"},
		{"helpText_mapAreaList", new String[]{"Help text lines here."}},
		{"helpText_formTagList_title", "Form List"},
		{"helpText_formTagList", new String[]{"Help text lines here."}},
		{"helpText_frameTagList_title", "Frame Area List"},
		{"helpText_frameTagList", new String[]{"Help text lines here."}},
		{"helpText_divTagList_title", "Div Area List"},
		{"helpText_divTagList", new String[]{"Help text lines here."}},
		{"helpText_clickableAreaList_title", "Clickable Area List"},
		{"helpText_clickableAreaList", new String[]{"Help text lines here."}},
		{"helpText_accessKeyList_title", "Access Key List"},
		{"helpText_accessKeyList", new String[]{"Help text lines here."}},
		{"helpText_tabOrderList_title", "Tab Order List"},
		{"helpText_tabOrderList", new String[]{"Help text lines here."}},
		{"helpText_infoList_title", "Current Position Information"},
		{"helpText_infoList", new String[]{"Help text lines here."}},
		{"helpText_favoritePage_title", "Favorite Page List"},
		{"helpText_favoritePage", new String[]{"Help text lines here."}},
		{"helpText_insertPageInfo_title", "Page title and URL to Register"},
		{"helpText_insertPageInfo", new String[]{"Help text lines here."}},
		{"helpText_addNewPageInfo_title", "Register to Favorite Page"},
		{"helpText_addNewPageInfo", new String[]{"Help text lines here."}},
		{"helpText_editPageInfo_title", "Edit title and URL"},
		{"helpText_editPageInfo", new String[]{"Help text lines here."}},
		{"helpText_bookmarkList_title", "Bookmark List"},
		{"helpText_bookmarkList", new String[]{"Help text lines here."}},
		{"helpText_addNewMark_title", "Register Bookmark"},
		{"helpText_addNewMark", new String[]{"Help text lines here."}},
		{"helpText_editMark_title", "Edit mark name"},
		{"helpText_editMark", new String[]{"Help text lines here."}},
		{"helpText_openURL_title" , "Open URL"},
		{"helpText_openURL" , new String[]{"Help text lines here."}},
		{"helpText_historyList_title" , "Visited Pages"},
		{"helpText_historyList" , new String[]{"Help text lines here."}},
		{"helpText_generalSettings_title" , "General Settings"},
		{"helpText_generalSettings" , new String[]{"Help text lines here."}},
		{"helpText_textDecorationSettings_title" , "Text Decoration Settings"},
		{"helpText_textDecorationSettings" , new String[]{"Help text lines here."}},
		{"helpText_conversionSettings_title" , "Braille Conversion Settings"},
		{"helpText_conversionSettings" , new String[]{"Help text lines here."}},
		{"helpText_gotoLine_title" , "Goto Line"},
		{"helpText_gotoLine" , new String[]{"Help text lines here."}},
		{"helpText_searchNewKeyword_title" , "Search New"},
		{"helpText_searchNewKeyword" , new String[]{"Help text lines here."}},
		{"helpText_grepView_title" , "Detected Lines"},
		{"helpText_grepView" , new String[]{"Help text lines here."}},
		{"helpText_substText_title" , "Subst Keyword"},
		{"helpText_substText" , new String[]{"Help text lines here."}},
		{"helpText_standardSingleFileDialog_title" , "Single File Selection"},
		{"helpText_standardSingleFileDialog" , new String[]{"Help text lines here."}},
		{"helpText_standardMultiFileDialog_title" , "Multi File Selection"},
		{"helpText_standardMultiFileDialog" , new String[]{"Help text lines here."}},
		{"helpText_standardSingleEditDialog_title" , "Single Edit Dialog"},
		{"helpText_standardSingleEditDialog" , new String[]{"Help text lines here."}},
		{"helpText_standardPasswordDialog_title" , "Password Dialog"},
		{"helpText_standardPasswordDialog" , new String[]{"Help text lines here."}},
		{"helpText_standardMultiEditDialog_title" , "Multi Edit Dialog"},
		{"helpText_standardMultiEditDialog" , new String[]{"Help text lines here."}},
		{"helpText_standardFormDialog_title" , "Form Dialog"},
		{"helpText_standardFormDialog" , new String[]{"Help text lines here."}},
		{"helpText_usage_title" , "Usage"},
		{"helpText_usage" , new String[]{"Select a founction level in genelal settings command.", "Help text lines here."}},
		// ---------------------------------------------------------------
		// バージョン情報
		//
		{"textPage_version_title" , "TextPage Version Information"},
		{"textPage_version_description" , new String[]{"Text browser 'TextPage'", "Version 1.00", "Released: 2015/6/12", "Copyrights (C): 2015, Acme Labs.", "All rights reserved."}},

	};//リソースの内容　終わり

	/**
	 * リソースの内容を返します。
	 * @return  リソースの内容
	 */
	@Override
	protected Object[][] getContents() {
		// Returns the shared static table itself, not a copy. ListResourceBundle calls this method
		// when the first key is looked up and builds its own key-to-value map from the result.
		// Each row must therefore be a two-element pair: a String key first, then a value that is
		// not null. Changing this array after that first lookup does not change the values the
		// bundle returns.
		return resources;
	}
}
