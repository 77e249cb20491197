package kgs.textpage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** S1: Sapie mode starts with its main dialog. */
class SapieStartTest {
	@Test
	void sapieModeOpensTheMainDialog() {
		AppDriver d = new AppDriver();
		String[] title = new String[1];
		d.step(() -> title[0] = d.top().getText());
		d.runSapie();
		assertEquals("サピエ図書館検索ツール メインウィンドウ", title[0]);
	}
}
