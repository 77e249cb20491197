/*
 * Sizes a dialog as percentages of the default screen's resolution and centres it. Callers can
 * shrink that size and scale column widths to the final width, and a created shell is recentred
 * from its real size.
 */
package kgs.textpage;

import java.awt.DisplayMode;
import java.awt.GraphicsEnvironment;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class WinSize {
	public int left;
	public int top;
	public int width;
	public int height;
	int maxWidth;
	int maxHeight;

	WinSize(int pw, int ph) {

		// 画面解像度を取得
		DisplayMode dm =
			GraphicsEnvironment.getLocalGraphicsEnvironment().
			getDefaultScreenDevice().getDisplayMode();
		maxWidth = dm.getWidth();
		maxHeight = dm.getHeight();

		// ウィンドウサイズと位置を計算
		width =  maxWidth  * pw / 100;
		// On a 1920-wide screen, pw 80 gives width 1536 and left 192.
		height = maxHeight * ph / 100;
		left = (maxWidth - width) / 2;
		top = (maxHeight - height) / 2;
	}

	// 利用可能な幅を変更する
	public boolean SetMaxWidth(int width) {
		// Only a smaller value is applied; the window never grows here.
		if (width < this.width) {
			this.width = width;
			this.left = (this.maxWidth - this.width) / 2;
			return true;
		} else {
			return false;
		}
	}

	// 利用可能な高さを変更する
	public boolean SetMaxHeight(int height) {
		if (height < this.height) {
			this.height = height;
			this.top = (this.maxHeight - this.height) / 2;
			return true;
		} else {
			return false;
		}
	}

	// ウィンドウに合わせるようにフィールド幅を拡張する
	int [] ExpandFields(int [] fields) {
		int current = 0;
		for (int i = 0; i < fields.length; i ++) {
			current += fields[i];
		}
		if (current <= 0) {
			return fields;
		}

		int [] expand = new int[fields.length];
		for (int i = 0; i < fields.length; i ++) {
			// Widths keep their proportions: {170,50,180}, which sums to 400, becomes
			// {340,100,360} at width 800; integer division can leave a few pixels unused.
			expand[i] = fields[i] * width / current;
		}
		return expand;
	}

	// ダイアログ作成後に、実行時サイズを参照して、センタリングする
	void Centering(Shell shell) {
		Point p = shell.getSize();

		width = p.x;
		height = p.y;
		left = (maxWidth - width) / 2;
		top = (maxHeight - height) / 2;

		// 小さすぎる場合は矯正
		if (left < 0) left = 0;
		if (top < 0) top = 0;

		shell.setLocation(left, top);
	}
}
