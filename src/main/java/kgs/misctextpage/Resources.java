/*
 * English labels for the conversion settings dialog; this is the fallback bundle that CallVBC32
 * and CallVBC64 load by base name.
 */
package kgs.misctextpage;

import java.util.ListResourceBundle;

public class Resources extends ListResourceBundle {
	static private final Object resources[][] = {
	{ "settings_conversion_title", "Braille Conversion Settings" },
	{ "selfBraille_button", "Self Braille translation" },
	{ "useKantenji_button", "Use kantenji" },
	{ "ok_button", "OK" },
	{ "cancel_button", "Cancel" }
	};

	@Override
	protected Object[][] getContents() {
		return resources;
	}
}
