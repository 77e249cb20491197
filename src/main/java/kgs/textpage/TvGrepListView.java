/*
 * Finds the lines of a text widget that contain a search keyword and lists them in a table so the
 * user can jump to one. ListupLines must run before Show. It splits the text into CRLF-delimited
 * lines and stores the indexes of matching lines in foundLines, which Show turns into rows before
 * placing the caret on the chosen line.
 */
package kgs.textpage;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TvGrepListView extends TableView {
	/**
	 * One line of the text: its zero-based number, its start offset, its end offset just before
	 * the CRLF, and its content without the break.
	 */
	protected class LineInfo {
		int m_lineNo;
		int m_from;
		int m_to;
		String m_str;
		public LineInfo(int lineNo, int from, int to, String str) {
			m_lineNo = lineNo;
			m_from = from;
			m_to = to;
			m_str = str;
		}
	}		
	ArrayList<LineInfo> lines = null;
	ArrayList<Integer> foundLines = null;

	public int ListupLines(Text text, SearchParams searchParams) {
		lines = GetLineList(text.getText());
		
		if (lines.size() <= 0)
			return -1;
		String str = searchParams.searchKeyword;
		// Case-insensitive search lowercases both the keyword and each line. An empty keyword
		// matches every line because indexOf returns 0.
		if (!searchParams.caseSensitive)
			str = str.toLowerCase();
		
		foundLines = new ArrayList<Integer>();
		for (int i = 0; i < lines.size(); i++) {
			String s = lines.get(i).m_str;
			if (!searchParams.caseSensitive)
				s = s.toLowerCase();
			if (s.indexOf(str) >= 0) 
				foundLines.add(i);
		}
		return foundLines.size();
	}
	
	public boolean Show(Shell shell, Text text, SearchParams searchParams) {
		helpTextTitle = rc.getString("helpText_grepView_title");
		helpText = rc.getStringArray("helpText_grepView");
		selectedItem = -1;
		
		title = rc.getString("grepView_title");

		headers = new String[2];
		headers[0] = rc.getString("grepView_lineString_field"); 
		headers[1] = rc.getString("grepView_lineNumber_field");
		headerWidth = new int[]{350, 50};
		headerOrder = new int[]{0, 1};
		items = new ArrayList<String[]>();
		
		int lineNo = text.getCaretLineNumber();
		for (int i = 0; i < foundLines.size(); i++) {
			int no = foundLines.get(i);
			if ((selectedItem == -1) && (no >= lineNo))
				selectedItem = items.size();
			LineInfo info = lines.get(no);
			String[] strs = new String[2];
			strs[0] = info.m_str;
			strs[1] = String.format(rc.getString("grepView_lineNumber_param_int"), no + 1);
			items.add(strs);
		}

		if (selectedItem < 0)
			selectedItem = items.size() - 1;
		
		if (!ShowTableView(shell))
			return false;
		
		int no = foundLines.get(selectedItem);
		LineInfo info = lines.get(no);
		text.setSelection(info.m_from, info.m_from);
		return true;
	}

	ArrayList<LineInfo> GetLineList(String str) {
		ArrayList<LineInfo> lines = new ArrayList<LineInfo>();
		
		int nLine = 0;
		int lineFrom = 0;
		boolean isLastLine = false;
		while (!isLastLine) {
			// Lines break only on CRLF, so a lone LF stays inside a line. Once no further CRLF
			// exists, the rest becomes the last line: "a\r\nb" gives ranges [0,1) and [3,4).
			int lineTo = str.indexOf("\r\n", lineFrom);
			if (lineTo < lineFrom) {
				lineTo = str.length(); 
				isLastLine = true;
			}
			String s = str.substring(lineFrom, lineTo);
			lines.add(new LineInfo(nLine++, lineFrom, lineTo, s));
			lineFrom = lineTo + 2;
		}
		return lines;
	}

}
