/*
 * Drives a JavaBrowser page by page. Each navigation method passes its result code to SapieUtil
 * and, when the code is accepted, calls GetPageInfo. GetPageInfo snapshots the text, title, URL
 * and the list-item, form, link and div collections into fields. Lookups and dialog builders read
 * only that snapshot, matching links and forms by slicing pageText with each item's offsets, so a
 * page must have been loaded first. The Add* methods put buttons, lists or a table on a PageDlg;
 * their handlers navigate, store success in dlg.modalResult and dispose the dialog shell.
 */
package kgs.textpage;

import java.util.ArrayList;

import kgs.sdk.DivTagInfo;
import kgs.sdk.FormTagInfo;
import kgs.sdk.JavaBrowser;
import kgs.sdk.LinkInfo;
import kgs.sdk.ListItemTagInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

//
// JavaBrowserを用いてブラウジング作業を行うクラス
// ページ情報はbrowseの結果からすべて取得して内部に保持しておく
// 抽象化しているわけではないが、sapieから間接的に操作できるようなコマンドを用意するためのベースとしても使える
//
public class BrwSession {
    JavaBrowser brw;
    Shell mainFrame;

    /**
     * The bodyFrom/bodyTo values of link, form and list items are used as substring bounds into
     * this text.
     */
    String pageText;
    String pageURL;
    String pageTitle;
    /**
     * Last code returned by loadPage or clickForm; it stays set after the call.
     */
    int clickResult;
    /**
     * These four collections and the three strings above are replaced together by GetPageInfo and
     * are null until it first runs.
     */
    ListItemTags listItemTags;
    FormTags formTags;
    LinkTags linkTags;
    DivTags divTags;

    SapieUtil sapieUtil;

    public BrwSession(Shell mainFrame, JavaBrowser brw, SapieUtil sapieUtil) {
        this.mainFrame = mainFrame;
        this.brw = brw;
        this.sapieUtil = sapieUtil;
    }

    /**
     * Accepts codes 2, 3, 4, 6 and 8; on any other code it returns false and keeps the previous
     * page snapshot. Code 4 is accepted only here, not by the click and form methods.
     */
    protected boolean Goto(String url) {
        clickResult = brw.loadPage(mainFrame, url);
        // SapieUtil is told every code, including rejected ones, before acceptance is checked.
        sapieUtil.OnResult(clickResult);
        switch (clickResult) {
        case 2:
        case 4:
        case 3:
        case 6:
        case 8:
            break;
        default:
            return false;
        }
        return GetPageInfo();
    }

    /**
     * Always returns true, so the navigation methods' results come down to whether the code was
     * accepted.
     */
    protected boolean GetPageInfo() {
        pageText = brw.getPageText();
        pageTitle = brw.getPageTitle();
        pageURL = brw.getURL();
        listItemTags = ListItemTags.Create(brw);
        formTags = FormTags.Create(brw);
        linkTags = LinkTags.Create(brw);
        divTags = DivTags.Create(brw);
        return true;
    }

    protected String GetTitle() {
        return pageTitle;
    }

    /**
     * Needs a loaded page, since pageTitle is null before the first GetPageInfo.
     */
    protected boolean IsTitle(String s) {
        return pageTitle.equals(s);
    }

    protected boolean IsTitleStartsWith(String s) {
        return pageTitle.startsWith(s);
    }

    /**
     * True when s occurs anywhere in the snapshot text; an empty s always matches.
     */
    protected boolean SearchBodyString(String s) {
        return pageText.indexOf(s) >= 0;
    }

    /**
     * Checks at most indices 0 to 255 and stops at the first missing index; returns true as soon
     * as one tag's inner text contains s.
     */
    protected boolean SearchTagText(String tagName, String s) {
        int index = 0;
        while (index < 256) {
            Object o = brw.getTag(tagName, null, null, index);
            if (o == null) {
                break;
            }
            String text = brw.getInnerText(o);
            if (text.indexOf(s) >= 0) {
                return true;
            }
            index++;
        }
        return false;
    }

    /**
     * Returns "" when no tag exists at that index, which callers cannot tell apart from a tag with
     * empty text.
     */
    public String GetTagText(String tagName, int index) {
        Object o = brw.getTag(tagName, null, null, index);
        if (o != null) {
            return brw.getInnerText(o);
        }
        return "";
    }

    /**
     * Returns the id of the button pressed; open blocks until the box is closed, and a null title
     * or message keeps the box's default.
     */
    protected int MsgBox(String title, String msg, int style) {
        MessageBox mb = new MessageBox(mainFrame, style);

        if (title != null) {
            mb.setText(title);
        }
        if (msg != null) {
            mb.setMessage(msg);
        }

        return mb.open();
    }

    /**
     * Only an exact match of the link's visible text counts, and the first match in linkTags order
     * wins.
     */
    protected boolean ClickLink(String buttonText) {
        LinkInfo matchLi = null;

        for (LinkInfo li : linkTags) {
            if (pageText.substring(li.bodyFrom, li.bodyTo).equals(buttonText)) {
                matchLi = li;
                break;
            }
        }
        if (matchLi == null) {
            return false;
        }
        return DoClick(mainFrame, matchLi.link);
    }

    /**
     * Passes 1 as clickForm's third argument, where DoSubmitForm passes 2 and DoShowForm and
     * OpenForm pass 3; accepted codes are 2, 3, 6 and 8.
     */
    protected boolean DoClick(Shell parentShell, Object o) {
        clickResult = brw.clickForm(parentShell, o, 1, null);
        sapieUtil.OnResult(clickResult);
        switch (clickResult) {
        case 2:
        case 3:
        case 6:
        case 8:
            break;
        default:
            return false;
        }
        return GetPageInfo();
    }

    /**
     * Adds a button only if a link with exactly this text exists now. The handler does not capture
     * buttonText; it reads the text from the button's data and repeats the lookup through
     * ClickLink.
     */
    protected boolean AddLinkButton(final PageDlg dlg, String buttonText) {
        LinkInfo matchLi = null;

        for (LinkInfo li : linkTags) {
            if (pageText.substring(li.bodyFrom, li.bodyTo).equals(buttonText)) {
                matchLi = li;
                break;
            }
        }
        if (matchLi == null) {
            return false;
        }

        Button btn = dlg.AddButton(buttonText);
        btn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                String s = (String) ((Button) event.getSource()).getData();
                // False when the text no longer matches or the code is rejected; the dialog is
                // disposed either way.
                dlg.modalResult = ClickLink(s);
                dlg.shell.dispose();
            }
        });
        return true;
    }

    /**
     * Keeps the texts that exactly match a link, in the order given, and adds them as one group;
     * returns false and adds nothing when none match.
     */
    protected boolean AddLinkButton(final PageDlg dlg, String[] buttonTexts) {
        ArrayList<String> btexts = new ArrayList<String>();

        for (String buttonText : buttonTexts) {
            LinkInfo matchLi = null;

            for (LinkInfo li : linkTags) {
                if (pageText.substring(li.bodyFrom, li.bodyTo).equals(buttonText)) {
                    matchLi = li;
                    break;
                }
            }
            if (matchLi != null) {
                btexts.add(buttonText);
            }
        }
        if (btexts.size() <= 0) {
            return false;
        }

        Button[] btn = dlg.AddButton(btexts.toArray(new String[btexts.size()]));
        for (int n = 0; n < btn.length; n++) {
            btn[n].addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    String s = (String) ((Button) event.getSource()).getData();
                    dlg.modalResult = ClickLink(s);
                    dlg.shell.dispose();
                }
            });
        }
        return true;
    }

    /**
     * formIndex is a zero-based position in formTags, and buttonText is passed on to clickForm.
     * Returns false when the index is past the end.
     */
    protected boolean OpenForm(Shell parentShell, String buttonText, int formIndex) {
        if (formIndex >= formTags.size()) {
            return false;
        }
        FormTagInfo fti = formTags.get(formIndex);
        clickResult = brw.clickForm(parentShell, fti.form, 3, buttonText);
        sapieUtil.OnResult(clickResult);
        switch (clickResult) {
        case 2:
        case 3:
        case 6:
        case 8:
            break;
        default:
            return false;
        }
        return GetPageInfo();
    }

    /**
     * Submits the first matching form with the main frame as parent; false when no form's text
     * contains strMatchText. An empty strMatchText matches the first form, since indexOf("") is 0.
     */
    protected boolean SubmitForm(String strMatchText) {
        FormTagInfo matchFti = null;

        for (FormTagInfo fti : formTags) {
            // Picks the first form whose body text contains strMatchText; an exact match is not
            // required.
            if (pageText.substring(fti.bodyFrom, fti.bodyTo).indexOf(strMatchText) >= 0) {
                matchFti = fti;
                break;
            }
        }
        if (matchFti == null) {
            return false;
        }
        return DoSubmitForm(mainFrame, matchFti.form);
    }

    protected boolean DoSubmitForm(Shell parentShell, Object o) {
        clickResult = brw.clickForm(parentShell, o, 2, null);
        sapieUtil.OnResult(clickResult);
        switch (clickResult) {
        case 2:
        case 3:
        case 6:
        case 8:
            break;
        default:
            return false;
        }
        return GetPageInfo();
    }

    /**
     * Like DoSubmitForm but passes 3 and the button text to clickForm; the form button handler
     * calls it with the dialog shell as parent.
     */
    protected boolean DoShowForm(Shell parentShell, Object o, String buttonText) {
        clickResult = brw.clickForm(parentShell, o, 3, buttonText);
        sapieUtil.OnResult(clickResult);
        switch (clickResult) {
        case 2:
        case 3:
        case 6:
        case 8:
            break;
        default:
            return false;
        }
        return GetPageInfo();
    }

    /**
     * The FormTagInfo is stored as button data, so the handler uses the form picked now even if a
     * later GetPageInfo replaces formTags.
     */
    protected boolean AddFormButton(final PageDlg dlg, String submitButtonText, final int formIndex, final String[] helpTexts) {
        if (formTags.size() <= formIndex) {
            return false;
        }
        FormTagInfo fti = formTags.get(formIndex);

        Button btn = dlg.AddButton(submitButtonText);
        btn.setData(fti);
        btn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                FormTagInfo fti = (FormTagInfo) ((Button) event.getSource()).getData();
                if (fti.form == null) {
                    return;
                }
                // ヘルプを設定
                Brw.SetHelpText("form", submitButtonText, helpTexts);
                // フォーム表示処理
                dlg.modalResult = DoShowForm(dlg.shell, fti.form, submitButtonText);
                dlg.shell.dispose();
            }
        });
        return true;
    }

    /**
     * The button label is strFormText itself. The form is the first one whose body text contains
     * it.
     */
    protected boolean AddSubmitButton(final PageDlg dlg, String strFormText) {
        FormTagInfo matchFti = null;

        for (FormTagInfo fti : formTags) {
            if (pageText.substring(fti.bodyFrom, fti.bodyTo).indexOf(strFormText) >= 0) {
                matchFti = fti;
                break;
            }
        }
        if (matchFti == null) {
            return false;
        }

        Button btn = dlg.AddButton(strFormText);
        btn.setData(matchFti);
        btn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                FormTagInfo fti = (FormTagInfo) ((Button) event.getSource()).getData();
                if (fti.form == null) {
                    return;
                }
                dlg.modalResult = DoSubmitForm(dlg.shell, fti.form);
                dlg.shell.dispose();
            }
        });
        return true;
    }

    /**
     * Always returns true; isReadOnly turns editing off.
     */
    protected boolean AddMultilineTextBox(final PageDlg dlg, String s, boolean isReadOnly) {
        Text text = dlg.AddMultiText();
        text.setText(s);
        text.setEditable(!isReadOnly);
        return true;
    }

    /**
     * Shared field read by the key handler below; a later AddLinkList call repoints it for the
     * handlers added before.
     */
    List linkList = null;

    /**
     * Returns false when SetLinkList adds no items; the empty list still stays on the dialog.
     */
    protected boolean AddLinkList(final PageDlg dlg, int listIndex, String denoter) {
        linkList = dlg.AddList();
        if (listItemTags.SetLinkList(linkList, pageText, listIndex, denoter) <= 0) {
            return false;
        }
        // Selecting the first item gives Enter a target right away.
        linkList.select(0);
        linkList.addKeyListener(new KeyAdapter() {
            // コマンドの実行はkeyReleasedでのみ行う
            public void keyPressed(KeyEvent event) {
                // Plain arrow keys beep at the top or bottom edge; Alt+arrow never beeps.
                if (event.keyCode == SWT.ARROW_UP) {
                    if ((event.stateMask & SWT.ALT) == 0 && linkList.getSelectionIndex() == 0) {
                        dlg.display.beep();
                    }
                } else if (event.keyCode == SWT.ARROW_DOWN) {
                    if ((event.stateMask & SWT.ALT) == 0 && linkList.getSelectionIndex() >= linkList.getItemCount() - 1) {
                        dlg.display.beep();
                    }
                }
                // Recognised keys have doit cleared on both press and release, so the list does
                // not also act on them.
                if (isKeyCommands(event, false)) {
                    event.doit = false;
                }
            }

            public void keyReleased(KeyEvent event) {
                if (isKeyCommands(event, true)) {
                    event.doit = false;
                }
            }

            public boolean isKeyCommands(KeyEvent event, boolean eventRelease) {
                // Enter clicks the first link inside the selected item's text range. If any lookup
                // comes back empty it returns false, so the dialog stays open and the release is
                // not consumed.
                if ((event.keyCode == SWT.CR) || (event.keyCode == SWT.KEYPAD_CR)) {
                    if (eventRelease) {
                        int index = linkList.getSelectionIndex();
                        if (index < 0) {
                            return false;
                        }
                        String item = linkList.getItem(index);
                        ListItemTagInfo itemInfo = (ListItemTagInfo) linkList.getData(item);
                        if (itemInfo == null) {
                            return false;
                        }
                        Object o = linkTags.GetFirstItem(itemInfo.bodyFrom, itemInfo.bodyTo);
                        if (o == null) {
                            return false;
                        }
                        dlg.modalResult = DoClick(dlg.shell, o);
                        dlg.shell.dispose();
                    }
                    return true;
                } else if (event.keyCode == SWT.SPACE) {
                    return true;
                }

                // Esc closes the dialog without setting modalResult.
                if (event.keyCode == SWT.ESC) {
                    if (eventRelease) {
                        dlg.shell.dispose();
                    }
                    return true;
                }

                return false;
            }
        });
        return true;
    }

    /**
     * isSearchAfter selects SetLinkListAfter instead of SetLinkList. Otherwise it works like
     * AddLinkList, but the list is a final local, so each call's handler keeps its own list.
     */
    protected boolean AddDivList(final PageDlg dlg, int divIndex, boolean isSearchAfter) {
        final List divList = dlg.AddList();
        int n = 0;

        if (isSearchAfter) {
            n = divTags.SetLinkListAfter(divList, pageText, divIndex);
        } else {
            n = divTags.SetLinkList(divList, pageText, divIndex);
        }
        if (n <= 0) {
            return false;
        }
        divList.select(0);
        divList.addKeyListener(new KeyAdapter() {
            // コマンドの実行はkeyReleasedでのみ行う
            public void keyPressed(KeyEvent event) {
                if (event.keyCode == SWT.ARROW_UP) {
                    if ((event.stateMask & SWT.ALT) == 0 && divList.getSelectionIndex() == 0) {
                        dlg.display.beep();
                    }
                } else if (event.keyCode == SWT.ARROW_DOWN) {
                    if ((event.stateMask & SWT.ALT) == 0 && divList.getSelectionIndex() >= divList.getItemCount() - 1) {
                        dlg.display.beep();
                    }
                }
                if (isKeyCommands(event, false)) {
                    event.doit = false;
                }
            }

            public void keyReleased(KeyEvent event) {
                if (isKeyCommands(event, true)) {
                    event.doit = false;
                }
            }

            public boolean isKeyCommands(KeyEvent event, boolean eventRelease) {
                if ((event.keyCode == SWT.CR) || (event.keyCode == SWT.KEYPAD_CR)) {
                    if (eventRelease) {
                        int index = divList.getSelectionIndex();
                        if (index < 0) {
                            return false;
                        }
                        String item = divList.getItem(index);
                        DivTagInfo dti = (DivTagInfo) divList.getData(item);
                        if (dti == null) {
                            return false;
                        }
                        // Div items give their range as from/to, not bodyFrom/bodyTo.
                        Object o = linkTags.GetFirstItem(dti.from, dti.to);
                        if (o == null) {
                            return false;
                        }
                        dlg.modalResult = DoClick(dlg.shell, o);
                        dlg.shell.dispose();
                    }
                    return true;
                } else if (event.keyCode == SWT.SPACE) {
                    return true;
                }

                if (event.keyCode == SWT.ESC) {
                    if (eventRelease) {
                        dlg.shell.dispose();
                    }
                    return true;
                }

                return false;
            }
        });
        return true;
    }

    /**
     * Shared field read by the handler below; each AddFormTable call repoints it.
     */
    protected Table formTable = null;

    /**
     * Rows come from the list-item tags at listIndex. Enter submits the first form inside the
     * selected row, and Space clicks the first link inside it.
     */
    protected boolean AddFormTable(final PageDlg dlg, int listIndex) {
        formTable = dlg.AddTable();
        if (listItemTags.SetFormTable(formTable, pageText, listIndex) <= 0) {
            return false;
        }
        formTable.select(0);
        formTable.addKeyListener(new KeyAdapter() {
            // コマンドの実行はkeyReleasedでのみ行う
            public void keyPressed(KeyEvent event) {
                if (event.keyCode == SWT.ARROW_UP) {
                    if ((event.stateMask & SWT.ALT) == 0 && formTable.getSelectionIndex() == 0) {
                        dlg.display.beep();
                    }
                } else if (event.keyCode == SWT.ARROW_DOWN) {
                    if ((event.stateMask & SWT.ALT) == 0 && formTable.getSelectionIndex() >= formTable.getItemCount() - 1) {
                        dlg.display.beep();
                    }
                }
                if (isKeyCommands(event, false)) {
                    event.doit = false;
                }
            }

            public void keyReleased(KeyEvent event) {
                if (isKeyCommands(event, true)) {
                    event.doit = false;
                }
            }

            public boolean isKeyCommands(KeyEvent event, boolean eventRelease) {
                if ((event.keyCode == SWT.CR) || (event.keyCode == SWT.KEYPAD_CR)) {
                    if (eventRelease) {
                        int index = formTable.getSelectionIndex();
                        if (index < 0) {
                            return false;
                        }
                        TableItem tableItem = formTable.getItem(index);
                        ListItemTagInfo rowInfo = (ListItemTagInfo) tableItem.getData();
                        if (rowInfo == null) {
                            return false;
                        }
                        // Enter looks in formTags, while Space below looks in linkTags over the
                        // same row range.
                        Object o = formTags.GetFirstItem(rowInfo.bodyFrom, rowInfo.bodyTo);
                        if (o == null) {
                            return false;
                        }
                        dlg.modalResult = DoSubmitForm(dlg.shell, o);
                        dlg.shell.dispose();
                    }
                    return true;
                } else if (event.keyCode == SWT.SPACE) {
                    if (eventRelease) {
                        int index = formTable.getSelectionIndex();
                        if (index < 0) {
                            return false;
                        }
                        TableItem tableItem = formTable.getItem(index);
                        ListItemTagInfo rowInfo = (ListItemTagInfo) tableItem.getData();
                        if (rowInfo == null) {
                            return false;
                        }
                        Object o = linkTags.GetFirstItem(rowInfo.bodyFrom, rowInfo.bodyTo);
                        if (o == null) {
                            return false;
                        }
                        dlg.modalResult = DoClick(dlg.shell, o);
                        dlg.shell.dispose();
                    }
                    return true;
                }

                if (event.keyCode == SWT.ESC) {
                    if (eventRelease) {
                        dlg.shell.dispose();
                    }
                    return true;
                }
                return false;
            }
        });
        return true;
    }

    // フォーム情報のないFormTableの項目に文字を追加
    protected void InsertNoFormMark(Table table, String mark) {
        TableItem[] tableItems = table.getItems();
        for (TableItem tableItem : tableItems) {
            ListItemTagInfo rowInfo = (ListItemTagInfo) tableItem.getData();
            if (rowInfo == null) {
                continue;
            }
            Object o = formTags.GetFirstItem(rowInfo.bodyFrom, rowInfo.bodyTo);
            if (o == null) {
                tableItem.setText(mark + tableItem.getText());
            }
        }
    }
}
