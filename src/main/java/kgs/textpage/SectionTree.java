/*
 * Shows a modal tree of the heading lines, those starting with '#', in a Text control and moves
 * that control's selection to the chosen heading. ShowSectionTree splits the text into lines with
 * GetLineList and nests each heading by its count of leading '#' from GetSectionLevel. It also
 * preselects the heading nearest before the caret. Enter, keypad Enter, Space or OK call
 * SetTextPosition, which selects the line in the text and records its range in selectedArea.
 * endingKey and endingModKeys keep the key and modifiers of the accepting event.
 */
package kgs.textpage;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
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
import org.eclipse.swt.widgets.TreeItem;

// *** セクションツリーダイアログ

public class SectionTree {
	ResourceBundle rc = ResourceBundle.getBundle("kgs.textpage.Resources");
	boolean    modalResult;
	
	protected class LineInfo {
		/**
		 * Zero-based index of the line in the text, counting every line, not only headings.
		 */
		int m_lineNo;
		int m_from;
		int m_to;		// [m_from, m_to) : 改行を含まない範囲
		String m_str;	// 行テキスト、改行なし
		public LineInfo( int lineNo, int from, int to, String str ) {
			m_lineNo = lineNo;
			m_from   = from;
			m_to     = to;
			m_str    = str;
		}
	};
	
	/**
	 * Set on accept from the accepting event's keyCode and stateMask; endingModKeys is public so
	 * the caller can act on the modifiers used.
	 */
	int endingKey = 0;
	public int endingModKeys = 0;
	/**
	 * [start, end] of the text selection: taken from the caret when the dialog opens, then
	 * replaced by SetTextPosition with the chosen line's range.
	 */
	int[] selectedArea = null;
	Tree tree;
	Text textCtrl;
	
	public boolean  ShowSectionTree(Shell parent, Text textCtrl) {
		this.textCtrl = textCtrl;
		
		modalResult = false;

		Display display = Display.getDefault();

		final WinSize size = new WinSize(80, 60);
		final Shell shell = new Shell(parent,
							  SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setLocation(size.left, size.top);
		shell.setSize(size.width, size.height);
		shell.setText(rc.getString("sectionList_title"));

		shell.setLayout(new GridLayout(1, true));

		// セクションリスト表示
		Composite listLayout = new Composite(shell, SWT.NO_FOCUS);
		listLayout.setLayout(new RowLayout(SWT.HORIZONTAL));

		tree = new Tree(listLayout, SWT.BORDER);
		tree.setLayoutData(new RowData(size.width, size.height));
		
		KeyAdapter keyAdapter = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
                if (isKeyCommands(event, false)) event.doit = false;
            }
            public void keyReleased(KeyEvent event) {
                if (isKeyCommands(event, true)) event.doit = false;
            }
			public boolean isKeyCommands(KeyEvent event, boolean commit) {
                // Checks keyCode rather than character, so Space accepts as well as Enter; both
                // are suppressed on press and acted on at release.
                if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR || event.keyCode == SWT.SPACE ) {
                    if (commit) {
                    	// With nothing selected, false leaves the key unconsumed and the dialog
                    	// open.
                    	if(!SetTextPosition()) {
                    		return false;
                    	}
                    	endingKey = event.keyCode;
                    	endingModKeys = event.stateMask;
                    	modalResult = true;
                    	shell.close();
                    }
                    return true;
                } else if (event.keyCode == SWT.ESC) {
                    if (commit) shell.close();
                    return true;
                }
                return false;
            }
        };
        tree.addKeyListener(keyAdapter);

        // hierarchy[k] is the latest item at depth k and levels[k] its '#' count. maxLevel is the
        // depth of the last added item, and only 16 depths are tracked.
        TreeItem[] hierarchy = new TreeItem[16];
        int[] levels = new int[16];
        int maxLevel = 0;
        hierarchy[maxLevel] = null;
        levels[maxLevel] = 1;

		ArrayList<LineInfo> lineList = GetLineList(textCtrl.getText());
		Point selection = textCtrl.getSelection();
		selectedArea = new int[]{selection.x, selection.y};
		int count = 0;
		TreeItem selectedItem = null;
		for ( int lineIdx = 0; lineIdx < lineList.size(); ++ lineIdx ) {
			LineInfo lineInfo = lineList.get(lineIdx);
			String sectionTitle = lineInfo.m_str;
			int parentIdx = maxLevel;
			int sectionLevel = GetSectionLevel(sectionTitle);
			if ( sectionLevel <= 0 ) continue;
			// For '# A', '### B', '## C', '# D': A is a root. B's 3 exceeds A's 1, so B goes one
			// deeper, under A. For C, 2 is not above 3 and is above levels[0]=1, so C replaces B
			// at depth 1 under A. For D, 1 <= levels[0] walks back to depth 0, so D is a root.
			if ( hierarchy[parentIdx] != null && sectionLevel > levels[parentIdx] ) {
				++ parentIdx;
			} else {
				while (parentIdx > 0 && sectionLevel <= levels[parentIdx-1]) {
					-- parentIdx;
				}
			}
			TreeItem item;
			if ( parentIdx != 0 && hierarchy[parentIdx-1] != null ) {
				item = new TreeItem(hierarchy[parentIdx-1], SWT.NONE);
			} else {
				item = new TreeItem(tree, SWT.NONE);
			}
			// At depth 16 the item is added under hierarchy[15] but not recorded, so any deeper
			// headings all become children of that depth-15 item.
			if ( parentIdx < hierarchy.length ) {
				hierarchy[parentIdx] = item;
				levels[parentIdx] = sectionLevel;
				maxLevel = parentIdx;
			}
			final int MAX_TITLE_LENGTH = 250;
			// Only the displayed label is shortened; the attached LineInfo still covers the whole
			// line.
			if ( sectionTitle.length() > MAX_TITLE_LENGTH ) sectionTitle = sectionTitle.substring(0, MAX_TITLE_LENGTH) + " ...";
			item.setText(sectionTitle);
			item.setData("line", lineInfo);
			++ count;
			// Lines arrive in text order, so this ends on the last heading starting at or before
			// the selection start, or on the first heading if the caret precedes them all.
			if ( selectedItem == null || selectedArea[0] >= lineInfo.m_from ) selectedItem = item;
        }
        // The title reports how many headings were added to the tree.
        shell.setText(String.format(rc.getString("sectionList_title_param_int"), count));
        if ( selectedItem != null ) {
	        tree.setSelection(selectedItem);
	        tree.showItem(selectedItem);
        }

		Composite buttonRow = new Composite(shell, SWT.NO_FOCUS);
		buttonRow.setLayout(new RowLayout(SWT.HORIZONTAL));
		Button okButton = new Button(buttonRow, SWT.NONE);
		okButton.setText(rc.getString("ok_button"));
		okButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if(!SetTextPosition()) {
					return;
				}
	        	endingKey = event.keyCode;
	        	endingModKeys = event.stateMask;
				modalResult = true;
                shell.close();
			}
		});
		Button cancelButton = new Button(buttonRow, SWT.NONE);
		cancelButton.setText(rc.getString("cancel_button"));
		cancelButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
                shell.close();
			}
		});

		shell.pack();
		shell.layout();
		size.Centering(shell);
		shell.open();
		Brw.SuspendAutoRefresh();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		Brw.ResumeAutoRefresh();
		
		return modalResult;
	}
	
	boolean SetTextPosition() {
		TreeItem[] items = tree.getSelection();
		// Returns false when no item is selected or the item lacks line data, leaving the text
		// untouched so that the callers keep the dialog open.
		if(items.length <= 0) return false;
		LineInfo lineInfo = (LineInfo) items[0].getData("line");
		if(lineInfo == null) return false;
		textCtrl.setSelection(lineInfo.m_from, lineInfo.m_to);
		selectedArea[0] = lineInfo.m_from;
		selectedArea[1] = lineInfo.m_to;
		return true;
	}
	
	/**
	 * Splits only on CRLF, so a lone LF stays inside a line. 'ab\r\n#c' gives (0, 0, 2, 'ab') and
	 * (1, 4, 6, '#c'); text with no CRLF, even empty text, gives a single line.
	 */
	ArrayList<LineInfo> GetLineList( String text ) {
		ArrayList<LineInfo> list = new ArrayList<LineInfo>();
		int lineNo = 0;
		int lineBegin = 0;
		boolean end = false;
		
		while ( !end ) {
			int lineEnd = text.indexOf("\r\n", lineBegin);
			// indexOf returns -1 once no CRLF remains; that is below lineBegin, so the rest of the
			// text becomes the last line.
			if ( lineEnd < lineBegin ) {
				lineEnd = text.length();
				end = true;
			}
			String str = text.substring(lineBegin, lineEnd);
			list.add(new LineInfo(lineNo, lineBegin, lineEnd, str));
			++ lineNo;
			lineBegin = lineEnd + 2;
		}
		return list;
	}
	
	/**
	 * Counts leading '#' characters: '## Intro' gives 2, and a line without a leading '#' gives 0,
	 * which the tree builder skips as a non-heading.
	 */
	int GetSectionLevel( String str ) {
		char[] chars = str.toCharArray();
		int  i = 0;
		while ( i < chars.length && chars[i] == '#' ) {
			++ i;
		}
		return i;
	}
}
