/*
 * Writes the bounds of a shell and of its direct children, one line each, to a fresh LogOut; it
 * does not descend into grandchildren.
 */
package kgs.textpage;

import kgs.misctextpage.LogOut;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DumpSwtLayout {
	LogOut log;
	/**
	 * Each call creates a new log before walking the shell.
	 */
	public boolean WinTree(Shell shell)
	{
		//出力ログの作成
		log = new LogOut();
		return WinTreeSub(shell);
	}
	boolean WinTreeSub(Composite parent)
	{
		Rectangle rec = parent.getBounds();
		log.Output(String.format("(%d, %d, %d, %d)", rec.x, rec.y, rec.width, rec.height));
		Control[] children = parent.getChildren();
		for(int i = 0; i < children.length; i++)
		{
			Rectangle recChild = children[i].getBounds();
			log.Output(String.format("(%d, %d, %d, %d)", recChild.x, recChild.y, recChild.width, recChild.height));
			// 親子関係を変更できるか
			if(children[i].isReparentable())
			{
			}
		}
		return true;
	}
}
