/*
 * Japanese labels for the same five keys as Resources, chosen by ResourceBundle.getBundle when the
 * default locale is Japanese.
 */
package kgs.misctextpage;

import java.util.ListResourceBundle;

public class Resources_ja extends ListResourceBundle {
	static private final Object resources[][] = {
	{ "settings_conversion_title", "点字表示の設定" },
	{ "selfBraille_button", "独自に点字表示する" },
	{ "useKantenji_button", "漢点字を使用する" },
	{ "ok_button", "ＯＫ" },
	{ "cancel_button", "キャンセル" }
	};

	@Override
	protected Object[][] getContents() {
		return resources;
	}
}
