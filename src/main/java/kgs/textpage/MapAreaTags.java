/*
 * Holds the browser's map and area entries as a flat two-level tree. Each method derives a level
 * from tagKind, 1 for area and 0 for anything else, so the areas that follow a map or img entry
 * read as its children. The scans work the same way as those used for list tags: forward until an
 * entry is not deeper, and backward until one is shallower.
 */
package kgs.textpage;

import java.util.ArrayList;

import kgs.sdk.JavaBrowser;
import kgs.sdk.MapAreaInfo;

	@SuppressWarnings("serial")
	public class MapAreaTags extends ArrayList<MapAreaInfo> {
		public static MapAreaTags Create(JavaBrowser browser){
			ArrayList<MapAreaInfo> wmaps = browser.getMapAreaInfo();
			MapAreaTags tags = new MapAreaTags();
			if(wmaps == null) return tags;
			for(MapAreaInfo tag : wmaps){
				tags.add(tag);
			}
			return tags;
		}
		
		/** 指定範囲内のmap,areaタグ情報のリストのインデクス個数をカウントする */
		public int CountMapAreaTagTree(int[] range){
			// Uses the same front trim and stop rule as the list version, so entries must be
			// ordered by position.
			int count_from = 0;
			int count_to = this.size();
			for(int i = 0; i < this.size(); i++){
				MapAreaInfo info = this.get(i);
				if(info.from < range[0]){
					count_from = i + 1;
					continue;
				}else if(info.to > range[1]){
					count_to = i;
					break;
				}
			}
			return count_to - count_from;
		}

		/** 指定範囲内のmap,imgタグの数をカウントする */
		int CountMapTag(int index, int to){
			if(this.size() <= index) return 0;
			final String[] MapTag = {"map", "img"};

			int count = 0;
			int level = this.get(index).tagKind.equals("area") ? 1 : 0;
			
			for(int i = index; i < to; i++){
				MapAreaInfo info = this.get(i);
				if((info.tagKind.equals("area") ? 1 : 0) < level) break;
				
				for(String tag : MapTag){
					if(info.tagKind.equals(tag)){
						count++;
						break;
					}
				}
			}
			return count;
		}

		/** map内のareaタグの個数をカウントする */
		int CountMapAreaTag(int index){
			// From a non-area entry this counts the run of area entries after it; from an area it
			// returns 0, since no later entry can be deeper.
			if(this.size() <= index) return 0;
			
			int count = 0;
			int level = this.get(index).tagKind.equals("area") ? 1 : 0;
			for(int i = index + 1; i < this.size(); i++){
				int levelTag = this.get(i).tagKind.equals("area") ? 1 : 0;
				if(levelTag <= level) break;
				if(levelTag == level + 1) count++;
			}
			return count;
		}

		
		/** 同じ深さのタグのインデクスをカウントする */
		int IndexOfMapAreaTag(int index){
			if(this.size() <= index) return 0;
			
			int count = 0;
			// For a non-area entry no level is lower, so the walk reaches the start and counts
			// every non-area entry up to index.
			int level = this.get(index).tagKind.equals("area") ? 1 : 0;
			for(int i = index; i >= 0; i--){
				int levelTag = this.get(i).tagKind.equals("area") ? 1 : 0;
				if(levelTag < level) break;
				if(levelTag == level) count++;
				
			}
			return count;
		}

		/** 親タグのインデクスを返す（無い場合は-1） */
		int ParentIndexOfMapAreaTag(int index){
			// From an area this returns the index of the nearest preceding non-area entry; from a
			// non-area entry no lower level exists, so -1.
			if(this.size() <= index) return 0;
			
			int level = this.get(index).tagKind.equals("area") ? 1 : 0;
			for(int i = index; i >= 0; i--){
				int levelTag = this.get(i).tagKind.equals("area") ? 1 : 0;
				if(levelTag < level) return i;
			}
			return -1;
		}

	}
