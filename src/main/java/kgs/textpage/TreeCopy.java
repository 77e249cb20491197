/*
 * Copies tree item text to the system clipboard as plain text, one line per item ending in CRLF
 * and indented by one tab per depth level. Both public methods walk the items depth-first through
 * CopyTreeNodeSub, which appends to a shared buffer and counts the nodes written. Each returns
 * that count, or 0 when there is nothing to copy.
 */
package kgs.textpage;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TreeCopy {
	SearchParams searchParams = SearchParams.GetUniqueInstance();
	Tree tree;
	TreeCopy( Tree tree ){
		this.tree = tree;
	}

	public int CopyCurNode(){
		Display display = Display.getDefault();
		// Only the first selected item and its descendants are copied, even when several items are
		// selected.
		TreeItem[] items = tree.getSelection();
		if( items == null || items.length == 0 ){
			return( 0 );
		}
		StringBuffer buf = new StringBuffer();
		int l = CopyTreeNodeSub( 0, items[0], buf );

		Object[] clipText = new Object[1];
		clipText[0] = buf.toString();
		Transfer[] transfers = new Transfer[1];
		transfers[0] = TextTransfer.getInstance();
		// The clipboard is disposed in finally, so it is released even if setContents throws.
		Clipboard clipboard = new Clipboard( display );
		try {
			clipboard.setContents( clipText, transfers );
		} finally {
			clipboard.dispose();
		}
		return( l );
	}

	public int CopyAllNode(){
		Display display = Display.getDefault();
		TreeItem[] items = tree.getItems();
		if( items == null || items.length == 0 ){
			return( 0 );
		}
		StringBuffer buf = new StringBuffer();
		int l = 0;
		for( int i = 0; i < items.length; i++ ){
			l += CopyTreeNodeSub( 0, items[i], buf );
		}

		Object[] clipText = new Object[1];
		clipText[0] = buf.toString();
		Transfer[] transfers = new Transfer[1];
		transfers[0] = TextTransfer.getInstance();
		Clipboard clipboard = new Clipboard( display );
		try {
			clipboard.setContents( clipText, transfers );
		} finally {
			clipboard.dispose();
		}
		return( l );
	}

	/**
	 * Appends the item, then each of its children one level deeper. For example, A with child B,
	 * which has child C, gives A, tab B, two tabs C, and returns 3.
	 */
	int CopyTreeNodeSub( int level, TreeItem item, StringBuffer buf ){
		String text = item.getText();
		int nCount = 1;
		for( int i = 0; i < level; i++ ){
			buf.append( "\t" );
		}
		buf.append( text );
		buf.append( "\r\n" );
		TreeItem[] items = item.getItems();
		int l = items.length;
		for( int i = 0; i < l; i++ ){
			nCount += CopyTreeNodeSub( level + 1, items[i], buf );
		}
		return( nCount );
	}

}
