/*
 * Holds the browser's LinkInfo entries as a list, which is empty when the browser returns null. It
 * answers region queries: how many non-empty links fall inside a range, and the first link target
 * inside a range.
 */
package kgs.textpage;

import java.util.ArrayList;

import kgs.sdk.JavaBrowser;
import kgs.sdk.LinkInfo;

public class LinkTags extends ArrayList<LinkInfo> {
	public static LinkTags Create(JavaBrowser browser) {
		ArrayList<LinkInfo> info = browser.getLinkInfo();
		LinkTags linkTags = new LinkTags();
		if (info == null) return linkTags;
		for (LinkInfo link: info) {
			linkTags.add(link);
		}
		return linkTags;
	}

	/**
	 * Skips links that start before region[0] and stops at the first link ending after region[1],
	 * so the count is right only when links are ordered by position.
	 */
	public int CountLinkTagTree(int[] region) {

		int count = 0;
		int i = 0;

		for (i = 0; i < size(); i++) {
			LinkInfo link = get(i);
			if (link.from < region[0]) continue;
			if (link.to > region[1]) break;
			if (link.to != link.from) count++;
		}

		return count;
	}

	/**
	 * Uses the same scan as CountLinkTagTree, but returns the first matching link's target, or
	 * null.
	 */
	public Object GetFirstItem(int from, int to) {
		for (int i = 0; i < size(); i++) {
			LinkInfo link = get(i);
			if (link.from < from) continue;
			if (link.to > to) break;
			return link.link;
		}
		return null;
	}
}
