/*
 * Runs a guided browsing session over the library website shown in an embedded browser. Each page
 * is recognised by its title and shown as an accessible PageDlg with help text, text boxes and
 * buttons built from the page's links and forms. Each pass of the loop handles one page and
 * continues when the dialog or a fallback link or form leads to another page; anything else leaves
 * the loop. The session state is the exitSession flag, which the shared close handler sets, plus
 * inherited page data such as pageText, divTags and clickResult. An all-blank text decoration is
 * applied while the session runs and is replaced with the defaults from TextDecorationSettings on
 * each exit after that point.
 */
package kgs.textpage;

import kgs.sdk.DivTagInfo;
import kgs.sdk.JavaBrowser;
import kgs.sdk.SectionTagInfo;
import kgs.sdk.TextDecoration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Adds only the exitSession field to its base class. Page reading, dialog building and navigation
 * helpers such as IsTitle, ClickLink, AddLinkButton and OpenForm all come from BrwSession.
 */
public class SapieSession extends BrwSession {
	
	public SapieSession(Shell shell, JavaBrowser brw, SapieUtil util) {
		super(shell, brw, util);
	}

	/**
	 * Written only by the close handler in DoSession and read by the loop condition. Nothing in
	 * this class sets it back to false, so a second DoSession call on the same object stops after
	 * its first page pass once it has been set.
	 */
	boolean exitSession = false;
	
	public boolean DoSession(boolean fSapieMode) {

		// One handler is shared by every PageDlg. Closing any of them sets the flag, so the loop
		// ends at its next condition check even when the dialog's action continues the loop.
		CloseHandler closeHandler = new CloseHandler() {
			public boolean processEvent(ShellEvent e) {
				exitSession = true;
				return true;
			}
		};
		
		// If the start page cannot be loaded, the method returns before the decoration is changed,
		// so there is nothing to restore.
		if (!Goto("https://www.sapie.or.jp/"))return false;
		brw.setTextDecoration(GetTextDecorationForSapie());

		String errorMsg = null;
		while (!this.exitSession) {
			// Every branch that sets errorMsg then leaves the loop, so the value seen after the
			// loop always comes from the last page handled.
			errorMsg = null;
			if (IsTitle("サピエ")) {
				if (SearchBodyString("データバックアップのための使用停止のお知らせ")) {
					errorMsg = "サピエサイトは現在使用できません。";
					break;
				} else if (SearchBodyString("ここはゲストページです。")) {
					if (ClickLink("ログイン")) continue;
					// When clickResult is 1, no message is set and the session ends through the
					// break at the loop's end. Any other value reports that the login page could
					// not be reached.
					errorMsg = (this.clickResult != 1) ? "ログインページに移動できませんでした。" : null;
				} else {
					// If this link cannot be clicked, control falls to the final break with no
					// error, and the session ends normally.
					if (ClickLink("サピエ図書館(1)")) continue;
				}
			} else
			if (IsTitle("ゲスト:Web会員ログイン:会員情報管理")) {
				// Help lines are registered under the "form" key and the page title before form 0
				// is opened as a dialog.
				Brw.SetHelpText("form", GetTitle(), 
					new String[] {
						"サピエにログインします。",
						"タブキーを押すと、ダイアログボックス内の操作項目に順番に移動できます。",
						"あなたの個人会員サピエＩＤとパスワードを入力してください。",
						"「サピエＩＤとパスワードを保存する」をチェックしておくと、次回からログインの操作をスキップできます。",
						"エンターキーを押すと、ログイン要求が送信されます。",
						"説明の終わりです。エスケープキーを押すと、この表示を閉じます。"
					}
				);
				if (OpenForm(mainFrame, GetTitle(), 0)) continue;
				// This handles clickResult the same way as the guest branch, but it breaks
				// explicitly instead of falling through.
				errorMsg = (this.clickResult != 1) ? "ログインに失敗しました。" : null;
				break;
			} else
			if (IsTitle("ゲスト:Web会員ログインエラー:会員情報管理")) {
				// The login error page opens the same form again with retry help, and its result
				// is handled exactly as on the login page.
				Brw.SetHelpText("form", GetTitle(), 
					new String[] {
						"指定したサピエＩＤかパスワードが違っていたようです。もう一度入力して見てください。",
						"タブキーを押すと、ダイアログボックス内の操作項目に順番に移動できます。",
						"エンターキーを押すと、ログイン要求が再送信されます。",
						"説明の終わりです。エスケープキーを押すと、この表示を閉じます。"
					}
				);
				if (OpenForm(mainFrame, GetTitle(), 0)) continue;
				errorMsg = (clickResult != 1) ? "ログインに失敗しました。" : null;
				break;
			} else
			if (IsTitle("サピエ図書館　")) {
				// After the notice for an unsupported ID, control falls through to the final
				// break, so the session ends without an error message.
				if (SearchTagText("h2", "登録処理")) {
					MsgBox(GetTitle(), "サポートしていない種類のIDでログインしています。", SWT.OK | SWT.ICON_INFORMATION);
				} else {
					String[] helpMessages = {
						"このプログラムから利用可能なサピエ図書館の機能を表示しています。",
						"タブキーを押すと、選択可能な操作のボタンに順番に移動します。",
						"ボタンの操作を実行するには、エンターキーを押してください。",
						"説明の終わりです。エスケープキーを押すと、この表示を閉じます。"
					};
					PageDlg pdlg = new PageDlg(mainFrame, GetTitle(), 40, 30, closeHandler);
					pdlg.SetHelpText(helpMessages);

					String msg = "";
					SectionTags sections = SectionTags.Create(this.brw);
					if (sections.size() >= 3) {
						SectionTagInfo ti = sections.get(1);
						msg = this.pageText.substring(ti.from, ti.to);
					}
					if (msg.length() > 0) this.AddMultilineTextBox(pdlg, msg, true);

					this.AddLinkButton(pdlg, "点字データ検索(1)");
					this.AddLinkButton(pdlg, "デイジーデータ検索(2)");
					this.AddLinkButton(pdlg, "ジャンル検索(4)");
					this.AddLinkButton(pdlg, "新着完成情報(6)");

					this.AddLinkButton(pdlg, "人気のある本");
					this.AddLinkButton(pdlg, "事務局・施設会員からのお知らせ");
					if (pdlg.Show()) continue;
				}
			} else
			if (IsTitle("サピエ図書館　点字データ検索・ダウンロード")) {
				String[] msgRoot = {
					"サピエ図書館の点字データを検索します。",
					"タブキーを押すと、ダイアログボックス内の操作項目に順番に移動できます。",
					"検索フォームを開くには、［点字データ検索フォーム入力］の所でエンターキーを押してください。",
					"説明の終わりです。エスケープキーを押すと、この表示を閉じます。"
				};
				String[] msgForm = {
					"サピエ図書館の点字データを検索します。",
					"タブキーを押すと、ダイアログボックス内の操作項目に順番に移動できます。",
					"検索したいデータのタイトルや著者名を指定してください。",
					"エンターキーを押すと、資料の検索が始まり、検索結果のページが表示されます。",
					"説明の終わりです。エスケープキーを押すと、この表示を閉じます。"
				}; 
				String linkText;
				PageDlg pdlg = new PageDlg(mainFrame, GetTitle(), 80, 60, closeHandler);
				pdlg.SetHelpText(msgRoot);
				linkText = "点字データ新着案内（１週間以内）";
				this.AddLinkButton(pdlg, linkText);

				linkText = "点字データ検索フォーム入力";
				// Adds a button for form index 0 with its own help lines, msgForm, separate from
				// the page help in msgRoot.
				this.AddFormButton(pdlg, linkText, 0, msgForm);

				this.AddLinkButton(pdlg, "サピエ図書館(8)");

				// The || chain stops at the first success. If Show returns false, the new-arrivals
				// link is tried first, then the library top link. If all three fail, the loop
				// ends.
				if (pdlg.Show() || this.ClickLink("点字データ新着案内（１週間以内）") || this.ClickLink("サピエ図書館(8)")) continue;
			} else
			if (IsTitle("サピエ図書館　デイジーデータ検索・ダウンロード")) {
				String[] msgRoot = {
					"サピエ図書館のデイジーデータを検索します。",
					"タブキーを押すと、ダイアログボックス内の操作項目に順番に移動できます。",
					"検索フォームを開くには、［デイジーデータ検索フォーム入力］の所でエンターキーを押してください。",
					"説明の終わりです。エスケープキーを押すと、この表示を閉じます。"
				};
				String[] msgForm = {
					"サピエ図書館のデイジーデータを検索します。",
					"タブキーを押すと、ダイアログボックス内の操作項目に順番に移動できます。",
					"検索したいデータのタイトルや著者名を指定してください。",
					"エンターキーを押すと、資料の検索が始まり、検索結果のページが表示されます。",
					"説明の終わりです。エスケープキーを押すと、この表示を閉じます。"
				}; 
				String linkText;
				PageDlg pdlg = new PageDlg(mainFrame, GetTitle(), 80, 60, closeHandler);
				pdlg.SetHelpText(msgRoot);

				linkText = "１．音声デイジーデータ新着案内（１週間以内）";
				this.AddLinkButton(pdlg, linkText);

				linkText = "２．テキストデイジーデータ新着案内（１週間以内）";
				this.AddLinkButton(pdlg, linkText);

				linkText = "デイジーデータ検索フォーム入力";
				this.AddFormButton(pdlg, linkText, 0, msgForm);

				this.AddLinkButton(pdlg, "サピエ図書館(8)");

				// This follows the same fallback order as the braille page, with the audio and
				// text arrival links tried before the library top link.
				if (pdlg.Show() || this.ClickLink("１．音声デイジーデータ新着案内（１週間以内）") || this.ClickLink("２．テキストデイジーデータ新着案内（１週間以内）") || this.ClickLink("サピエ図書館(8)")) continue;
			} else
			if (IsTitle("サピエ図書館　検索結果一覧")) {
				// A results page falls into one of four cases, checked in this order by body text:
				// missing search key, no matches, more than 5,000 matches, or a normal list.
				if (SearchBodyString("検索キーを入力してください。")) {
					MsgBox (GetTitle(), "検索キーを入力してください。", SWT.OK | SWT.ICON_INFORMATION);
					// After the message box, the page goes back through the search-condition form
					// submit. If that fails, it clicks the library top link.
					if (this.SubmitForm("検索条件指定へ戻る") || this.ClickLink("サピエ図書館(8)")) continue;
				} else if (SearchBodyString("該当データが見つかりませんでした。")) {
					MsgBox (GetTitle(), "該当データが見つかりませんでした。", SWT.OK | SWT.ICON_INFORMATION);
					if (this.SubmitForm("検索条件指定へ戻る") || this.ClickLink("ジャンル検索・トップメニューへ戻る") || this.ClickLink("サピエ図書館(8)")) continue;
				} else if (SearchBodyString("該当資料が、5,000件を越えているため、")) {
					String[] msgRoot = {
						"検索結果の資料件数がサピエ図書館の上限値を越えている時に表示されるメッセージです。",
						"該当データの内の一部を表示するか、検索をやりなおすかを選択します。",
						"タブキーを押すと、選択可能な操作のボタンに順番に移動します。",
						"ボタンの操作を実行するには、エンターキーを押してください。",
						"説明の終わりです。エスケープキーを押すと、この表示を閉じます。"
					};
					PageDlg pdlg = new PageDlg(mainFrame, GetTitle(), 80, 60, closeHandler);
					pdlg.SetHelpText(msgRoot);
					pdlg.AddMessage(
						"該当資料が、5,000件を越えているため、そのままでは表示できません。\r\n"+
						"原本出版年で絞り込んで、5,000件までなら表示可能です。",
						SWT.MULTI | SWT.WRAP
					);
					this.AddLinkButton(pdlg, "出版年の新しい順に、\r\n5,000件だけを表示させる。");
					this.AddLinkButton(pdlg, "出版年の古い順に、\r\n5,000件だけを表示させる。");
					this.AddLinkButton(pdlg, "検索条件指定へ戻る");
					this.AddSubmitButton(pdlg, "検索条件指定へ戻る");
					this.AddLinkButton(pdlg, "ジャンル検索・トップメニューへ戻る");
					this.AddLinkButton(pdlg, "サピエ図書館(8)");

					// For the fallback, the submit version of the back-to-conditions action is
					// tried before the link versions.
					if (pdlg.Show() || this.SubmitForm("検索条件指定へ戻る") || this.ClickLink("ジャンル検索・トップメニューへ戻る") || this.ClickLink("サピエ図書館(8)")) continue;
				} else {
					String[] msgRoot = {
						"サピエ図書館の検索結果を表示しています。",
						"資料一覧から目的の項目を選択してエンターキーを押すと、資料をダウンロードします。",
						"資料一覧から目的の項目を選択してスペースキーを押すと、資料の詳細情報を表示します。",
						"タブキーを押すと、選択可能な操作のボタンに順番に移動します。",
						"ボタンの操作を実行するには、エンターキーを押してください。",
						"「前へ」や「次へ」のボタンがあれば、表示中のページの前後にまだ検索結果のページがあることを示しています。",
						"説明の終わりです。エスケープキーを押すと、この表示を閉じます。"
					};
					PageDlg pdlg = new PageDlg(mainFrame, GetTitle(), 80, 60, closeHandler);
					pdlg.SetHelpText(msgRoot);

					Object ti;
					// Only the strong tag at index 0 is read. If its inner text is empty, no
					// message line is added.
					ti = brw.getTag("strong", null, null, 0);
					if (ti != null) {	// 複数は未サポート
						String msg = brw.getInnerText(ti);
						if (msg.length() > 0) pdlg.AddMessage(msg, SWT.SINGLE);
					}
					
					// InsertNoFormMark runs only when AddFormTable reports success. It works on
					// the inherited formTable.
					if (this.AddFormTable(pdlg, 0)) InsertNoFormMark(this.formTable, "（ダウンロード不可）");
					this.AddLinkButton(pdlg, new String[]{"前へ(7)", "次へ(9)"});
					this.AddLinkButton(pdlg, "検索条件指定へ戻る");
					this.AddSubmitButton(pdlg, "検索条件指定へ戻る");
					this.AddLinkButton(pdlg, "ジャンル検索・トップメニューへ戻る");
					this.AddLinkButton(pdlg, "サピエ図書館(8)");

					if (pdlg.Show() || this.SubmitForm("検索条件指定へ戻る") || this.ClickLink("ジャンル検索・トップメニューへ戻る") || this.ClickLink("サピエ図書館(8)")) continue;
				}
			} else
			if (IsTitle("サピエ図書館　資料詳細")) {
				String[] helpMsgs = {
					"サピエ図書館で見つかった資料の詳細情報を表示しています。",
					"雑誌のバックナンバーがある資料では、その一覧もここに表示されます。",
					"タブキーを押すと、選択可能な操作のボタンに順番に移動します。",
					"ボタンの操作を実行するには、エンターキーを押してください。",
					"説明の終わりです。エスケープキーを押すと、この表示を閉じます。"
				};
				PageDlg pdlg = new PageDlg(mainFrame, GetTitle(), 80, 40, closeHandler);
				pdlg.SetHelpText(helpMsgs);

				String msg = "";
				// Up to the first three div tags are joined, each followed by CRLF. For example,
				// with two divs msg becomes div0 text, CRLF, div1 text, CRLF. Unlike the top page,
				// the text box is added even when msg is empty.
				if (this.divTags.size() > 0) {
					DivTagInfo ti = this.divTags.get(0);
					msg += this.pageText.substring(ti.from, ti.to)+"\r\n";
				}
				if (this.divTags.size() > 1) {
					DivTagInfo ti = this.divTags.get(1);
					msg += this.pageText.substring(ti.from, ti.to)+"\r\n";
				}
				if (this.divTags.size() > 2) {
					DivTagInfo ti = this.divTags.get(2);
					msg += this.pageText.substring(ti.from, ti.to)+"\r\n";
				}
				this.AddMultilineTextBox(pdlg, msg, true);

				// The back-number list is added only when the heading exists and list 0 of type ul
				// is present. Both checks are needed before AddLinkList is called.
				if (SearchTagText("h2", "バックナンバー")) {
					if (this.listItemTags.GetListTag(0, "ul") != null) this.AddLinkList(pdlg, 0, "ul");
				}

				this.AddSubmitButton(pdlg, "デイジーデータをダウンロードする");
				this.AddSubmitButton(pdlg, "点字データをダウンロードする");
				this.AddSubmitButton(pdlg, "検索結果一覧へ戻る");
				this.AddLinkButton(pdlg, "検索結果一覧へ戻る");
				this.AddSubmitButton(pdlg, "検索条件指定へ戻る");
				this.AddLinkButton(pdlg, "検索条件指定へ戻る");
				this.AddLinkButton(pdlg, "サピエ図書館(8)");

				// The fallback tries the results-list submit, then the results-list link, then the
				// library top link.
				if (pdlg.Show() || this.SubmitForm("検索結果一覧へ戻る") || this.ClickLink("検索結果一覧へ戻る") || this.ClickLink("サピエ図書館(8)")) continue;
			} else
			if (IsTitle("サピエ図書館　ジャンル検索・トップメニュー")) {
				String[] msgRoot = {
					"サピエ図書館のジャンル検索で、資料を絞り込んでいます。",
					"目的の分類を選択して、エンターキーを押してください。",
					"タブキーを押すと、選択可能な操作のボタンに順番に移動します。",
					"ボタンの操作を実行するには、エンターキーを押してください。",
					"説明の終わりです。エスケープキーを押すと、この表示を閉じます。"
				};
				PageDlg pdlg = new PageDlg(mainFrame, GetTitle(), 80, 60, closeHandler);
				pdlg.SetHelpText(msgRoot);

				this.AddLinkList(pdlg, 0, "ul");
				this.AddLinkButton(pdlg, "サピエ図書館(8)");
				if (pdlg.Show() || this.ClickLink("サピエ図書館(8)")) continue;
			} else
			if (IsTitleStartsWith("サピエ図書館　ジャンル検索・簡易区分")) {
				String[] msgRoot = {
					"サピエ図書館のジャンル検索で、資料を絞り込んでいます。",
					"目的の分類を選択して、エンターキーを押してください。",
					"タブキーを押すと、選択可能な操作のボタンに順番に移動します。",
					"ボタンの操作を実行するには、エンターキーを押してください。",
					"説明の終わりです。エスケープキーを押すと、この表示を閉じます。"
				};
				PageDlg pdlg = new PageDlg(mainFrame, GetTitle(), 80, 60, closeHandler);
				pdlg.SetHelpText(msgRoot);

				this.AddLinkList(pdlg, 0, "ul");
				this.AddLinkButton(pdlg, "ジャンル検索・トップメニューへ戻る");
				this.AddLinkButton(pdlg, "サピエ図書館(8)");
				// The dialog offers a button back to the genre top, but the fallback after a false
				// Show tries only the library top link.
				if (pdlg.Show() || this.ClickLink("サピエ図書館(8)")) continue;
			} else
			if (IsTitleStartsWith("サピエ図書館　ジャンル検索・詳細区分")) {
				String[] msgRoot = {
					"サピエ図書館のジャンル検索で、資料を絞り込んでいます。",
					"目的の分類を選択して、エンターキーを押してください。",
					"タブキーを押すと、選択可能な操作のボタンに順番に移動します。",
					"ボタンの操作を実行するには、エンターキーを押してください。",
					"説明の終わりです。エスケープキーを押すと、この表示を閉じます。"
				};
				PageDlg pdlg = new PageDlg(mainFrame, GetTitle(), 80, 60, closeHandler);
				pdlg.SetHelpText(msgRoot);

				this.AddLinkList(pdlg, 0, "ul");
				this.AddLinkButton(pdlg, "ジャンル検索・トップメニューへ戻る");
				this.AddLinkButton(pdlg, "サピエ図書館(8)");
				if (pdlg.Show() || this.ClickLink("サピエ図書館(8)")) continue;
			} else
			if (IsTitle("サピエ図書館　ジャンル検索・資料種別の指定")) {
				String[] msgRoot = {
					"サピエ図書館のジャンル検索で、表示する資料種別を選択します。",
					"目的の資料種別を選択して、エンターキーを押してください。",
					"タブキーを押すと、選択可能な操作のボタンに順番に移動します。",
					"ボタンの操作を実行するには、エンターキーを押してください。",
					"説明の終わりです。エスケープキーを押すと、この表示を閉じます。"
				};
				PageDlg pdlg = new PageDlg(mainFrame, GetTitle(), 80, 60, closeHandler);
				pdlg.SetHelpText(msgRoot);

				this.AddLinkList(pdlg, 0, "ul");
				this.AddLinkButton(pdlg, "ジャンル検索・トップメニューへ戻る");
				this.AddLinkButton(pdlg, "サピエ図書館(8)");
				if (pdlg.Show() || this.ClickLink("サピエ図書館(8)")) continue;
			} else
			if (IsTitle("サピエ図書館　点字・録音図書新着情報")) {
				String[] msgRoot = {
					"サピエ図書館の新着情報で、表示したい資料種別を選択します。",
					"目的の資料種別を選択して、エンターキーを押してください。",
					"タブキーを押すと、選択可能な操作のボタンに順番に移動します。",
					"ボタンの操作を実行するには、エンターキーを押してください。",
					"説明の終わりです。エスケープキーを押すと、この表示を閉じます。"
				};
				PageDlg pdlg = new PageDlg(mainFrame, GetTitle(), 80, 60, closeHandler);
				pdlg.SetHelpText(msgRoot);

				this.AddLinkList(pdlg, 0, "ul");
				this.AddLinkButton(pdlg, "サピエ図書館(8)");
				if (pdlg.Show() || this.ClickLink("サピエ図書館(8)")) continue;
			} else
			if (IsTitle("サピエ図書館　人気のある本")) {
				String[] msgRoot = {
					"サピエ図書館の人気のある本で、表示したい資料種別を選択します。",
					"目的の資料種別を選択して、エンターキーを押してください。",
					"タブキーを押すと、選択可能な操作のボタンに順番に移動します。",
					"「ランキングの種類と集計する期間」のボタンを押すと、集計条件を指定するフォームダイアログが開きます。",
					"ボタンの操作を実行するには、エンターキーを押してください。",
					"説明の終わりです。エスケープキーを押すと、この表示を閉じます。"
				};
				PageDlg pdlg = new PageDlg(mainFrame, GetTitle(), 80, 60, closeHandler);
				pdlg.SetHelpText(msgRoot);

				this.AddLinkList(pdlg, 0, "ul");

				msgRoot = new String[] {
					"人気のある本の集計条件を設定します。",
					"タブキーを押すと、ダイアログボックス内の操作項目に順番に移動できます。",
					"エンターキーを押すと、集計が始まり、集計結果のページが表示されます。",
					"説明の終わりです。エスケープキーを押すと、この表示を閉じます。"
				};
				this.AddFormButton(pdlg, "ランキングの種類と、集計する期間", 0, msgRoot);

				this.AddLinkButton(pdlg, "サピエ図書館(8)");
				if (pdlg.Show() || this.ClickLink("サピエ図書館(8)")) continue;
			} else
			if (IsTitle("サピエ図書館　事務局・施設会員からのお知らせ")) {
				String[] msgRoot = {
					"事務局・施設会員からのお知らせを表示しています。",
					"読みたい項目を選択して、エンターキーを押してください。",
					"タブキーを押すと、選択可能な操作のボタンに順番に移動します。",
					"ボタンの操作を実行するには、エンターキーを押してください。",
					"「前へ」や「次へ」のボタンがあれば、表示中のページの前後にまだお知らせのページがあることを示しています。",
					"説明の終わりです。エスケープキーを押すと、この表示を閉じます。"
				};
				PageDlg pdlg = new PageDlg(mainFrame, GetTitle(), 80, 60, closeHandler);
				pdlg.SetHelpText(msgRoot);

				this.AddLinkButton(pdlg, new String[] {"未読表示"});
				this.AddDivList(pdlg, 0, true);
				this.AddLinkButton(pdlg, new String[] {"前へ(7)", "次へ(9)"});
				this.AddLinkButton(pdlg, "サピエ図書館(8)");

				// The fallback tries the unread-view link before the library top link.
				if (pdlg.Show() || this.ClickLink("未読表示") || this.ClickLink("サピエ図書館(8)")) continue;
			} else
			if (IsTitle("サピエ図書館　事務局・施設会員からのお知らせ　記事詳細")) {
				String[] msgRoot = {
					"事務局・施設会員からのお知らせの記事詳細を表示しています。",
					"エスケープキーを押すと、記事の一覧に戻ります。",
					"タブキーを押すと、選択可能な操作のボタンに順番に移動します。",
					"ボタンの操作を実行するには、エンターキーを押してください。",
					"説明の終わりです。エスケープキーを押すと、この表示を閉じます。"
				};
				PageDlg pdlg = new PageDlg(mainFrame, GetTitle(), 80, 40, closeHandler);
				pdlg.SetHelpText(msgRoot);

				String msg = "";
				SectionTagInfo section = null;
				SectionTags sections = SectionTags.Create(this.brw);
				// Here only two sections are required before index 1 is read, while the top page
				// requires three. With fewer, an empty text box is still added.
				if (sections.size() > 1) {
					section = sections.get(1);
					msg = this.pageText.substring(section.from, section.to);
				}
				this.AddMultilineTextBox(pdlg, msg, true);

				this.AddLinkButton(pdlg, "一覧表示へ戻る");
				this.AddLinkButton(pdlg, "サピエ図書館(8)");
				if (pdlg.Show() || this.ClickLink("一覧表示へ戻る") || this.ClickLink("サピエ図書館(8)")) continue;
			} else
			{
				// Only the unread-articles page reaches the code below. Any other unknown title
				// restores the default decoration and returns false at once. That skips the
				// closing message after the loop and ignores fSapieMode.
				if (!IsTitle("サピエ図書館　事務局・施設会員からのお知らせ　未読表示")) {
					TextDecorationSettings decset = new TextDecorationSettings();
					brw.setTextDecoration(decset.GetSettings());
					MsgBox (GetTitle(), "想定外のページが表示されました。", SWT.OK | SWT.ICON_INFORMATION);
					return false;
				}
				String[] msgRoot = {
					"事務局・施設会員からのお知らせの未読記事を表示しています。",
					"エスケープキーを押すと、記事の一覧に戻ります。",
					"タブキーを押すと、選択可能な操作のボタンに順番に移動します。",
					"ボタンの操作を実行するには、エンターキーを押してください。",
					"説明の終わりです。エスケープキーを押すと、この表示を閉じます。"
				};
				PageDlg pdlg = new PageDlg(mainFrame, GetTitle(), 80, 40, closeHandler);
				pdlg.SetHelpText(msgRoot);

				String msg = "";
				SectionTags sections = SectionTags.Create(this.brw);
				// The no-data paragraph takes priority. Otherwise, sections from index 1 on are
				// joined with no separator, keeping only those whose tagName is "section". For
				// example, sections at 1 and 3 with a div at 2 give text1 + text3.
				if (SearchTagText("p", "該当データが見つかりませんでした。")) {
					msg += "該当データが見つかりませんでした。";
				} else 
				if (sections.size() > 1) {
					for (int i = 1; i < sections.size(); i++) {
						SectionTagInfo section = sections.get(i);
						if (section.tagName.equals("section")) msg += this.pageText.substring(section.from, section.to);
					}
					// The truncation notice is appended only when there are more than one section
					// and the no-data paragraph is absent.
					if (SearchTagText("p", "記事が多いので100件で打ち切りました。")) {
						msg += "\r\n--------------------\r\n記事が多いので100件で打ち切りました。\r\n続きを表示するには、もう一度未読表示を実行してください。";
					}
				}
				this.AddMultilineTextBox(pdlg, msg, true);

				this.AddLinkButton(pdlg, "一覧表示へ戻る");
				this.AddLinkButton(pdlg, "サピエ図書館(8)");
				if (pdlg.Show() || this.ClickLink("一覧表示へ戻る") || this.ClickLink("サピエ図書館(8)")) continue;
			} 
			// Reached by every branch that did not continue. That includes a false Show with all
			// fallbacks failing, an unsupported-ID notice, and a failed top-page link.
			break;
		}
		// Restores the default decoration replaced at the start, on every path that leaves the
		// loop through break.
		TextDecorationSettings decset = new TextDecorationSettings();
		brw.setTextDecoration(decset.GetSettings());
		// The method returns true only when there is no error message and fSapieMode is false.
		// An error, or a clean end in Sapie mode, both return false.
		if (errorMsg != null) MsgBox (GetTitle(), errorMsg, SWT.OK | SWT.ICON_INFORMATION);
		else if (!fSapieMode) {
			// The closing message appears only on a clean end outside Sapie mode. In Sapie mode, a
			// clean end shows nothing.
			MsgBox (GetTitle(), "プログラムによるブラウズを終了します。", SWT.OK | SWT.ICON_INFORMATION);
			return true;
		}
		return false;
	}
	/**
	 * Builds a new TextDecoration on each call. Each listed field gets an array of empty strings
	 * or of nulls, and any field not listed keeps the value set by TextDecoration's constructor.
	 */
	public TextDecoration GetTextDecorationForSapie() {
		TextDecoration td = new TextDecoration();
		td.sectionAreaDeco = new String[] {"", "", ""};
		td.editAreaDeco = new String[] {"", "", ""};
		td.passwordDeco = new String[] {"", "", ""};
		td.fileAreaDeco = new String[] {"", "", ""};
		td.linkAreaDeco = new String[] {"", "", ""};
		// linkSurfix is the only array here with five entries. Most others have three.
		td.linkSurfix = new String[] {"", "", "", "", ""};
		td.buttonAreaDeco = new String[] {"", "", ""};
		td.checkAreaDeco = new String[] {"", "", ""};
		td.checkSignDeco = new String[] {"", "", ""};
		td.radioAreaDeco = new String[] {"", "", ""};
		td.radioSelectSignDeco = new String[] {"", "", ""};
		td.selectAreaDeco = new String[] {"", "", ""};
		td.itemSelectSignDeco = new String[] {"", "", ""};
		td.multiSelectAreaDeco = new String[] {"", "", ""};
		td.multiItemSelectSignDeco = new String[] {"", "", ""};
		td.imageAreaDeco = new String[] {"", "", ""};
		// From here, several fields take two-entry arrays of nulls instead of empty strings.
		// mapItemAreaDeco and rubyAreaDeco take three empty strings, and iframeGroupDeco takes
		// three nulls.
		td.multiEditAreaDeco = new String[] {null, null};
		td.multiFileAreaDeco = new String[] {null, null};
		td.formAreaDeco = new String[] {null, null};
		td.unorderedListAreaDeco = new String[] {null, null};
		td.orderedListAreaDeco = new String[] {null, null};
		td.definitionListAreaDeco = new String[] {null, null};
		td.tableAreaDeco = new String[] {null, null};
		td.mapAreaDeco = new String[] {null, null};
		td.mapItemAreaDeco = new String[] {"", "", ""};
		td.frameAreaDeco = new String[] {null, null};
		td.iframeGroupDeco = new String[] {null, null, null};
		td.rubyAreaDeco = new String[] {"", "", ""};
		// defRpAreaDeco is the only field with two empty strings. rubyInfo below is set directly
		// to 1, not taken from the defaults.
		td.defRpAreaDeco = new String[] {"", ""};

		td.rubyInfo = 1;
		return td;
	}
}
