/*
 * Stores a position that reads back as 0 once the static masterState changes after it was set.
 */
package kgs.textpage;

public class HelpContext {
	public static int masterState = 0;
	int state = masterState;
	int pos = 0;

	public int GetPos() {
		if (state != masterState) {
			state = masterState;
			pos = 0;
		}
		return pos;
	}

	public int SetPos(int pos) {
		state = masterState;
		this.pos = pos;
		return pos;
	}
}
