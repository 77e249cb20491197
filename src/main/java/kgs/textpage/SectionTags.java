/*
 * Copies the section tags a JavaBrowser reports into a list, empty when the browser returns null,
 * and counts the tags inside a selected range.
 */
package kgs.textpage;

import java.util.ArrayList;

import kgs.sdk.JavaBrowser;
import kgs.sdk.SectionTagInfo;

// ==========================================================
// 1ブラウザ画面に表示されている部分のセクション構造を保持する

public class SectionTags extends ArrayList<SectionTagInfo> {

	public static SectionTags Create(JavaBrowser browser) {
		ArrayList<SectionTagInfo> stArray = browser.getSectionTagInfo();
		SectionTags sectionTags = new SectionTags();

		if (stArray == null) {
			return sectionTags;
		}

		for (SectionTagInfo stInfo : stArray) {
			sectionTags.add(stInfo);
		}
		return sectionTags;
	}

	// カウントセクションタグツリー
	public int CountSectionTagTree(int[] selectedArea) {
		// selectedArea is [start, end]. Tags starting before start push fromIdx past them, and the
		// first later tag ending past end stops the scan. Tags (0,10),(20,30),(40,50),(60,70) with
		// [15,55] give fromIdx 1, toIdx 3, count 2.
		int fromIdx = 0;
		int toIdx = this.size();

		for (int i = 0; i < this.size(); i++) {
			SectionTagInfo sectionTag = this.get(i);
			if (sectionTag.from < selectedArea[0]) {
				fromIdx = i+1;
			} else if (sectionTag.to > selectedArea[1]) {
				toIdx = i;
				break;
			}
		}
		return toIdx - fromIdx;
	}

}
