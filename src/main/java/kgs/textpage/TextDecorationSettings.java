/*
 * Holds the user's choices for the marker text put around and before each kind of page element,
 * and turns those choices into a TextDecoration. Each choice is stored in the shared TextDecoSet
 * only as an index into one of the option arrays. The constructor loads those indexes from user
 * Preferences and dispose writes them back. ShowDialog builds one read-only combo per index, and
 * only OK or Enter copies the combo selections back into the set. GetSettings then looks each
 * index up in its array to build the marker strings, so every stored index must stay within the
 * length of its array.
 */
package kgs.textpage;

import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import kgs.sdk.TextDecoration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * The state that matters between calls is the set field, the Preferences node and the combo
 * fields. The combos exist only while ShowDialog runs; the option arrays are built once per
 * instance and never changed after that.
 */
public class TextDecorationSettings {
	/**
	 * Field initializers run in declaration order, so the bundle must be declared above every
	 * TagName array that reads its labels in its own initializer. A missing key makes getString
	 * throw MissingResourceException during construction.
	 */
	ResourceBundle rc = ResourceBundle.getBundle ("kgs.textpage.Resources");
	
	/**
	 * One selectable mark option: name is the label shown in a combo, and GetSettings reads mark0,
	 * mark1 and, for the sign arrays, markDisabled.
	 */
	class MarkDef {
		public String name, mark0, mark1, markDisabled;
		/**
		 * The three-argument form sets markDisabled to the empty string. Only areaMarks uses this
		 * form, and GetSettings never reads markDisabled from areaMarks.
		 */
		MarkDef(String _name, String _mark0, String _mark1) { name = _name; mark0 = _mark0; mark1 = _mark1; markDisabled = ""; }
		MarkDef(String _name, String _mark0, String _mark1, String _markDisabled) { name = _name; mark0 = _mark0; mark1 = _mark1; markDisabled = _markDisabled; }
	}
	MarkDef[] selectionMarks = {
		new MarkDef ("＊ （アスタリスク）",  "　", "＊", "！"),
		new MarkDef ("／ （スラッシュ）", "　", "／", "！"),
		new MarkDef ("選択中 （文字で表示）", "　", "選択中", "選択不可"),
	};
	/**
	 * Same layout as selectionMarks but used only by the check sign combo; index 0 gives the array
	 * {"＿", "＊", "！"}.
	 */
	MarkDef[] checkMarks = {
		new MarkDef ("＊ （アスタリスク）",  "＿", "＊", "！"),
		new MarkDef ("／ （スラッシュ）", "＿", "／", "！"),
		new MarkDef ("チェック （文字で表示）", "＿", "チェック", "チェック不可"),
	};
	/**
	 * The bracket pairs shared by every "area" combo: mark0 is placed first and mark1 second in
	 * each three-element array built by GetSettings. Index 0 has empty marks for both, and index 1
	 * yields "（" and "）". Appending entries is safe for stored indexes, but inserting or
	 * reordering changes what an index saved in Preferences means.
	 */
	MarkDef[] areaMarks = {
		new MarkDef ("なし", "", ""),
		new MarkDef ("（） （丸括弧）", "（", "）"),
		new MarkDef ("｛｝ （中括弧）", "｛", "｝"),
		new MarkDef ("［］ （大括弧）", "［", "］"),
		new MarkDef ("〔〕 （亀甲括弧）", "〔", "〕"),
		new MarkDef ("【】 （墨付き括弧）", "【", "】"),
		new MarkDef ("〈〉 （山括弧）", "〈", "〉"),
		new MarkDef ("《》 （二重山括弧）", "《", "》"),
		new MarkDef ("「」 （かぎ括弧）", "「", "」"),
		new MarkDef ("『』 （二重かぎ括弧）", "『", "』"),
		new MarkDef ("“” （コーテーション）", "“", "”"),
		new MarkDef ("＜＞ （不等号）", "＜", "＞"),
	};
	/**
	 * One tag option: name is the combo label and mark is the string GetSettings copies into the
	 * decoration. Mark may be empty or null depending on the array.
	 */
	class TagName {
		public String name, mark;
		TagName(String _name, String _mark) { name = _name; mark = _mark; }
	}
	/**
	 * In this and the other single-tag arrays, index 0 has an empty-string mark. The start and end
	 * arrays further down use null at index 0 instead, so anything reading a TextDecoration must
	 * handle both kinds of value.
	 */
	TagName[] sectionTagNames = {
		new TagName (rc.getString ("tagName_empty"), ""),
		new TagName (rc.getString ("sectionTagName_defaultName"), rc.getString ("sectionTagName_default")),
	};
	TagName[] editTagNames = {
		new TagName (rc.getString ("tagName_empty"), ""),
		new TagName (rc.getString ("editTagName_default"), rc.getString ("editTagName_defaultValue")),
	};
	TagName[] passwordTagNames = {
		new TagName (rc.getString ("tagName_empty"), ""),
		new TagName (rc.getString ("passwordTagName_default"), rc.getString ("passwordTagName_defaultValue")),
	};
	TagName[] fileTagNames = {
		new TagName (rc.getString ("tagName_empty"), ""),
		new TagName (rc.getString ("fileTagName_default"), rc.getString ("fileTagName_defaultValue")),
	};
	/**
	 * Here the label and the mark come from the same resource key, so the shown text and the
	 * emitted mark are always identical. Other arrays read the mark from a separate
	 * "_defaultValue" key.
	 */
	TagName[] linkTagNames = {
		new TagName (rc.getString ("tagName_empty"), ""),
		new TagName (rc.getString ("linkTagName_default"), rc.getString ("linkTagName_default")),
	};
	/**
	 * The five link suffix arrays have three entries each, so their stored indexes may range from
	 * 0 to 2. The tag arrays have two entries each.
	 */
	TagName[] linkSurfix0Names = {
		new TagName (rc.getString ("tagName_empty"), ""),
		new TagName (rc.getString ("linkSurfix0Name_default"), rc.getString ("linkSurfix0Name_default")),
		new TagName (rc.getString ("linkSurfix0Name_default2"), rc.getString ("linkSurfix0Name_default2")),
	};
	TagName[] linkSurfix1Names = {
		new TagName (rc.getString ("tagName_empty"), ""),
		new TagName (rc.getString ("linkSurfix1Name_default"), rc.getString ("linkSurfix1Name_default")),
		new TagName (rc.getString ("linkSurfix1Name_default2"), rc.getString ("linkSurfix1Name_default2")),
	};
	TagName[] linkSurfix2Names = {
		new TagName (rc.getString ("tagName_empty"), ""),
		new TagName (rc.getString ("linkSurfix2Name_default"), rc.getString ("linkSurfix2Name_default")),
		new TagName (rc.getString ("linkSurfix2Name_default2"), rc.getString ("linkSurfix2Name_default2")),
	};
	TagName[] linkSurfix3Names = {
		new TagName (rc.getString ("tagName_empty"), ""),
		new TagName (rc.getString ("linkSurfix3Name_default"), rc.getString ("linkSurfix3Name_default")),
		new TagName (rc.getString ("linkSurfix3Name_default2"), rc.getString ("linkSurfix3Name_default2")),
	};
	TagName[] linkSurfix4Names = {
		new TagName (rc.getString ("tagName_empty"), ""),
		new TagName (rc.getString ("linkSurfix4Name_default"), rc.getString ("linkSurfix4Name_default")),
		new TagName (rc.getString ("linkSurfix4Name_default2"), rc.getString ("linkSurfix4Name_default2")),
	};
	TagName[] buttonTagNames = {
		new TagName (rc.getString ("tagName_empty"), ""),
		new TagName (rc.getString ("buttonTagName_default"), rc.getString ("buttonTagName_defaultValue")),
	};
	TagName[] checkTagNames = {
		new TagName (rc.getString ("tagName_empty"), ""),
		new TagName (rc.getString ("checkTagName_default"), rc.getString ("checkTagName_default")),
	};
	TagName[] radioTagNames = {
		new TagName (rc.getString ("tagName_empty"), ""),
		new TagName (rc.getString ("radioTagName_default"), rc.getString ("radioTagName_default")),
	};
	TagName[] selectTagNames = {
		new TagName (rc.getString ("tagName_empty"), ""),
		new TagName (rc.getString ("selectTagName_default"), rc.getString ("selectTagName_defaultValue")),
	};
	TagName[] multiSelectTagNames = {
		new TagName (rc.getString ("tagName_empty"), ""),
		new TagName (rc.getString ("multiSelectTagName_default"), rc.getString ("multiSelectTagName_defaultValue")),
	};
	TagName[] imageTagNames = {
		new TagName (rc.getString ("tagName_empty"), ""),
		new TagName (rc.getString ("imageTagName_default"), rc.getString ("imageTagName_default")),
	};
	/**
	 * Index 0 of this array and of every other start or end array has a null mark under the
	 * "tagName_none" label. GetSettings passes that null straight into the two-element arrays it
	 * builds.
	 */
	TagName[] formStartTagNames = {
		new TagName (rc.getString ("tagName_none"), null),
		new TagName (rc.getString ("formStartTagName_default"), rc.getString ("formStartTagName_default")),
	};
	TagName[] formEndTagNames = {
		new TagName (rc.getString ("tagName_none"), null),
		new TagName (rc.getString ("formEndTagName_default"), rc.getString ("formEndTagName_default")),
	};
	TagName[] multiEditStartTagNames = {
		new TagName (rc.getString ("tagName_none"), null),
		new TagName (rc.getString ("multiEditStartTagName_default"), rc.getString ("multiEditStartTagName_defaultValue")),
	};
	TagName[] multiEditEndTagNames = {
		new TagName (rc.getString ("tagName_none"), null),
		new TagName (rc.getString ("multiEditEndTagName_default"), rc.getString ("multiEditEndTagName_default")),
	};
	TagName[] multiFileStartTagNames = {
		new TagName (rc.getString ("tagName_none"), null),
		new TagName (rc.getString ("multiFileStartTagName_default"), rc.getString ("multiFileStartTagName_defaultValue")),
	};
	TagName[] multiFileEndTagNames = {
		new TagName (rc.getString ("tagName_none"), null),
		new TagName (rc.getString ("multiFileEndTagName_default"), rc.getString ("multiFileEndTagName_default")),
	};
	TagName[] unorderedListStartTagNames = {
		new TagName (rc.getString ("tagName_none"), null),
		new TagName (rc.getString ("unorderedListStartTagName_default"), rc.getString ("unorderedListStartTagName_default")),
	};
	TagName[] unorderedListEndTagNames = {
		new TagName (rc.getString ("tagName_none"), null),
		new TagName (rc.getString ("unorderedListEndTagName_default"), rc.getString ("unorderedListEndTagName_default")),
	};
	TagName[] orderedListStartTagNames = {
		new TagName (rc.getString ("tagName_none"), null),
		new TagName (rc.getString ("orderedListStartTagName_default"), rc.getString ("orderedListStartTagName_default")),
	};
	TagName[] orderedListEndTagNames = {
		new TagName (rc.getString ("tagName_none"), null),
		new TagName (rc.getString ("orderedListEndTagName_default"), rc.getString ("orderedListEndTagName_default")),
	};
	TagName[] definitionListStartTagNames = {
		new TagName (rc.getString ("tagName_none"), null),
		new TagName (rc.getString ("definitionListStartTagName_default"), rc.getString ("definitionListStartTagName_default")),
	};
	TagName[] definitionListEndTagNames = {
		new TagName (rc.getString ("tagName_none"), null),
		new TagName (rc.getString ("definitionListEndTagName_default"), rc.getString ("definitionListEndTagName_default")),
	};
	TagName[] tableStartTagNames = {
		new TagName (rc.getString ("tagName_none"), null),
		new TagName (rc.getString ("tableStartTagName_default"), rc.getString ("tableStartTagName_default")),
	};
	TagName[] tableEndTagNames = {
		new TagName (rc.getString ("tagName_none"), null),
		new TagName (rc.getString ("tableEndTagName_default"), rc.getString ("tableEndTagName_default")),
	};
	TagName[] mapStartTagNames = {
		new TagName (rc.getString ("tagName_none"), null),
		new TagName (rc.getString ("mapStartTagName_default"), rc.getString ("mapStartTagName_default")),
	};
	TagName[] mapEndTagNames = {
		new TagName (rc.getString ("tagName_none"), null),
		new TagName (rc.getString ("mapEndTagName_default"), rc.getString ("mapEndTagName_default")),
	};
	/**
	 * Unlike the map start and end arrays, the map item array uses the empty-string first entry,
	 * because it is combined with an areaMarks pair into a three-element array.
	 */
	TagName[] mapItemTagNames = {
		new TagName (rc.getString ("tagName_empty"), ""),
		new TagName (rc.getString ("mapItemTagName_defaultName"), rc.getString ("mapItemTagName_default")),
	};
	TagName[] iFrameStartTagNames = {
		new TagName (rc.getString ("tagName_none"), null),
		new TagName (rc.getString ("iFrameStartTagName_default"), rc.getString ("iFrameStartTagName_default")),
	};
	TagName[] iFrameEndTagNames = {
		new TagName (rc.getString ("tagName_none"), null),
		new TagName (rc.getString ("iFrameEndTagName_default"), rc.getString ("iFrameEndTagName_default")),
	};
	TagName[] rubyTagNames = {
		new TagName (rc.getString ("tagName_empty"), ""),
		new TagName (rc.getString ("rubyTagName_default"), rc.getString ("rubyTagName_default")),
	};
	/**
	 * The ruby option labels come straight from a string array in the bundle. The index chosen
	 * from it is stored as set.rubyInfo and handed on as a plain number, with no lookup in this
	 * class.
	 */
	String[] rubyInfoDescs = rc.getStringArray ("rubyInfoDescs");
	
	/**
	 * The current saved choice as a flat set of indexes. Its initial field values are the defaults
	 * that LoadSettings falls back to and that the standard-settings button restores.
	 */
	TextDecoSet set = new TextDecoSet();
		
	/**
	 * The node is derived from the runtime class's package, so a subclass in another package would
	 * read and write a different node.
	 */
	Preferences prefs = Preferences.userNodeForPackage (this.getClass());

	/**
	 * Field initializers have already built the option arrays, set and prefs by the time this body
	 * runs, so LoadSettings can overwrite the default indexes.
	 */
	public TextDecorationSettings() {
		LoadSettings();
	}
	/**
	 * Calling dispose persists the current set. If it is never called, choices accepted in the
	 * dialog stay only in memory.
	 */
	public void dispose() {
		SaveSettings();
	}
	/**
	 * Each getInt passes the set's current value as the default, so a key missing from the store
	 * leaves that field at its TextDecoSet default. Stored values are taken without a range check,
	 * and GetSettings later uses them as array indexes. Each key string equals its field name, and
	 * the same key must appear in SaveSettings.
	 */
	public void LoadSettings() {
		set.sectionAreaDecoIndex = prefs.getInt ("sectionAreaDecoIndex", set.sectionAreaDecoIndex);
		set.sectionTagDecoIndex = prefs.getInt ("sectionTagDecoIndex", set.sectionTagDecoIndex);

		set.editAreaDecoIndex = prefs.getInt ("editAreaDecoIndex", set.editAreaDecoIndex);
		set.editTagDecoIndex = prefs.getInt ("editTagDecoIndex", set.editTagDecoIndex);

		set.passwordAreaDecoIndex = prefs.getInt ("passwordAreaDecoIndex", set.passwordAreaDecoIndex);
		set.passwordTagDecoIndex = prefs.getInt ("passwordTagDecoIndex", set.passwordTagDecoIndex);

		set.fileAreaDecoIndex = prefs.getInt ("fileAreaDecoIndex", set.fileAreaDecoIndex);
		set.fileTagDecoIndex = prefs.getInt ("fileTagDecoIndex", set.fileTagDecoIndex);

		set.linkAreaDecoIndex = prefs.getInt ("linkAreaDecoIndex", set.linkAreaDecoIndex);
		set.linkTagDecoIndex = prefs.getInt ("linkTagDecoIndex", set.linkTagDecoIndex);
		set.linkSurfix0Index = prefs.getInt ("linkSurfix0Index", set.linkSurfix0Index);
		set.linkSurfix1Index = prefs.getInt ("linkSurfix1Index", set.linkSurfix1Index);
		set.linkSurfix2Index = prefs.getInt ("linkSurfix2Index", set.linkSurfix2Index);
		set.linkSurfix3Index = prefs.getInt ("linkSurfix3Index", set.linkSurfix3Index);
		set.linkSurfix4Index = prefs.getInt ("linkSurfix4Index", set.linkSurfix4Index);

		set.buttonAreaDecoIndex = prefs.getInt ("buttonAreaDecoIndex", set.buttonAreaDecoIndex);
		set.buttonTagDecoIndex = prefs.getInt ("buttonTagDecoIndex", set.buttonTagDecoIndex);

		set.checkAreaDecoIndex = prefs.getInt ("checkAreaDecoIndex", set.checkAreaDecoIndex);
		set.checkTagDecoIndex = prefs.getInt ("checkTagDecoIndex", set.checkTagDecoIndex);
		set.checkSignDecoIndex = prefs.getInt ("checkSignDecoIndex", set.checkSignDecoIndex);

		set.radioAreaDecoIndex = prefs.getInt ("radioAreaDecoIndex", set.radioAreaDecoIndex);
		set.radioTagDecoIndex = prefs.getInt ("radioTagDecoIndex", set.radioTagDecoIndex);
		set.radioSelectSignDecoIndex = prefs.getInt ("radioSelectSignDecoIndex", set.radioSelectSignDecoIndex);

		set.selectAreaDecoIndex = prefs.getInt ("selectAreaDecoIndex", set.selectAreaDecoIndex);
		set.selectTagDecoIndex = prefs.getInt ("selectTagDecoIndex", set.selectTagDecoIndex);
		set.itemSelectSignDecoIndex = prefs.getInt ("itemSelectSignDecoIndex", set.itemSelectSignDecoIndex);

		set.multiSelectAreaDecoIndex = prefs.getInt ("multiSelectAreaDecoIndex", set.multiSelectAreaDecoIndex);
		set.multiSelectTagDecoIndex = prefs.getInt ("multiSelectTagDecoIndex", set.multiSelectTagDecoIndex);
		set.multiItemSelectSignDecoIndex = prefs.getInt ("multiItemSelectSignDecoIndex", set.multiItemSelectSignDecoIndex);

		set.imageAreaDecoIndex = prefs.getInt ("imageAreaDecoIndex", set.imageAreaDecoIndex);
		set.imageTagDecoIndex = prefs.getInt ("imageTagDecoIndex", set.imageTagDecoIndex);

		set.formStartDecoIndex = prefs.getInt ("formStartDecoIndex", set.formStartDecoIndex);
		set.formEndDecoIndex = prefs.getInt ("formEndDecoIndex", set.formEndDecoIndex);

		set.multiEditStartDecoIndex = prefs.getInt ("multiEditStartDecoIndex", set.multiEditStartDecoIndex);
		set.multiEditEndDecoIndex = prefs.getInt ("multiEditEndDecoIndex", set.multiEditEndDecoIndex);
		set.multiFileStartDecoIndex = prefs.getInt ("multiFileStartDecoIndex", set.multiFileStartDecoIndex);
		set.multiFileEndDecoIndex = prefs.getInt ("multiFileEndDecoIndex", set.multiFileEndDecoIndex);

		set.unorderedListStartDecoIndex = prefs.getInt ("unorderedListStartDecoIndex", set.unorderedListStartDecoIndex);
		set.unorderedListEndDecoIndex = prefs.getInt ("unorderedListEndDecoIndex", set.unorderedListEndDecoIndex);

		set.orderedListStartDecoIndex = prefs.getInt ("orderedListStartDecoIndex", set.orderedListStartDecoIndex);
		set.orderedListEndDecoIndex = prefs.getInt ("orderedListEndDecoIndex", set.orderedListEndDecoIndex);

		set.definitionListStartDecoIndex = prefs.getInt ("definitionListStartDecoIndex", set.definitionListStartDecoIndex);
		set.definitionListEndDecoIndex = prefs.getInt ("definitionListEndDecoIndex", set.definitionListEndDecoIndex);

		set.tableStartDecoIndex = prefs.getInt ("tableStartDecoIndex", set.tableStartDecoIndex);
		set.tableEndDecoIndex = prefs.getInt ("tableEndDecoIndex", set.tableEndDecoIndex);

		set.mapStartDecoIndex = prefs.getInt ("mapStartDecoIndex", set.mapStartDecoIndex);
		set.mapEndDecoIndex = prefs.getInt ("mapEndDecoIndex", set.mapEndDecoIndex);
		set.mapItemAreaDecoIndex = prefs.getInt ("mapItemAreaDecoIndex", set.mapItemAreaDecoIndex);
		set.mapItemTagDecoIndex = prefs.getInt ("mapItemTagDecoIndex", set.mapItemTagDecoIndex);

		set.iFrameStartDecoIndex = prefs.getInt ("iFrameStartDecoIndex", set.iFrameStartDecoIndex);
		set.iFrameEndDecoIndex = prefs.getInt ("iFrameEndDecoIndex", set.iFrameEndDecoIndex);

		set.rubyAreaDecoIndex = prefs.getInt ("rubyAreaDecoIndex", set.rubyAreaDecoIndex);
		set.rubyTagDecoIndex = prefs.getInt ("rubyTagDecoIndex", set.rubyTagDecoIndex);
		set.defRpAreaDecoIndex = prefs.getInt ("defRpAreaDecoIndex", set.defRpAreaDecoIndex);
		// This key holds an index into rubyInfoDescs rather than into a mark array, but it is
		// loaded the same way.
		set.rubyInfo = prefs.getInt ("rubyInfo", set.rubyInfo);
		
	}
	/**
	 * Mirrors LoadSettings key for key. A new setting needs a matching line here, in LoadSettings,
	 * in ShowDialog, in GetComboValues, in SetComboValues and in GetSettings.
	 */
	public void SaveSettings() {
		try {
			prefs.putInt ("sectionAreaDecoIndex", set.sectionAreaDecoIndex);
			prefs.putInt ("sectionTagDecoIndex", set.sectionTagDecoIndex);

			prefs.putInt ("editAreaDecoIndex", set.editAreaDecoIndex);
			prefs.putInt ("editTagDecoIndex", set.editTagDecoIndex);

			prefs.putInt ("passwordAreaDecoIndex", set.passwordAreaDecoIndex);
			prefs.putInt ("passwordTagDecoIndex", set.passwordTagDecoIndex);

			prefs.putInt ("fileAreaDecoIndex", set.fileAreaDecoIndex);
			prefs.putInt ("fileTagDecoIndex", set.fileTagDecoIndex);

			prefs.putInt ("linkAreaDecoIndex", set.linkAreaDecoIndex);
			prefs.putInt ("linkTagDecoIndex", set.linkTagDecoIndex);
			prefs.putInt ("linkSurfix0Index", set.linkSurfix0Index);
			prefs.putInt ("linkSurfix1Index", set.linkSurfix1Index);
			prefs.putInt ("linkSurfix2Index", set.linkSurfix2Index);
			prefs.putInt ("linkSurfix3Index", set.linkSurfix3Index);
			prefs.putInt ("linkSurfix4Index", set.linkSurfix4Index);

			prefs.putInt ("buttonAreaDecoIndex", set.buttonAreaDecoIndex);
			prefs.putInt ("buttonTagDecoIndex", set.buttonTagDecoIndex);

			prefs.putInt ("checkAreaDecoIndex", set.checkAreaDecoIndex);
			prefs.putInt ("checkTagDecoIndex", set.checkTagDecoIndex);
			prefs.putInt ("checkSignDecoIndex", set.checkSignDecoIndex);

			prefs.putInt ("radioAreaDecoIndex", set.radioAreaDecoIndex);
			prefs.putInt ("radioTagDecoIndex", set.radioTagDecoIndex);
			prefs.putInt ("radioSelectSignDecoIndex", set.radioSelectSignDecoIndex);

			prefs.putInt ("selectAreaDecoIndex", set.selectAreaDecoIndex);
			prefs.putInt ("selectTagDecoIndex", set.selectTagDecoIndex);
			prefs.putInt ("itemSelectSignDecoIndex", set.itemSelectSignDecoIndex);

			prefs.putInt ("multiSelectAreaDecoIndex", set.multiSelectAreaDecoIndex);
			prefs.putInt ("multiSelectTagDecoIndex", set.multiSelectTagDecoIndex);
			prefs.putInt ("multiItemSelectSignDecoIndex", set.multiItemSelectSignDecoIndex);

			prefs.putInt ("imageAreaDecoIndex", set.imageAreaDecoIndex);
			prefs.putInt ("imageTagDecoIndex", set.imageTagDecoIndex);

			prefs.putInt ("formStartDecoIndex", set.formStartDecoIndex);
			prefs.putInt ("formEndDecoIndex", set.formEndDecoIndex);

			prefs.putInt ("multiEditStartDecoIndex", set.multiEditStartDecoIndex);
			prefs.putInt ("multiEditEndDecoIndex", set.multiEditEndDecoIndex);
			prefs.putInt ("multiFileStartDecoIndex", set.multiFileStartDecoIndex);
			prefs.putInt ("multiFileEndDecoIndex", set.multiFileEndDecoIndex);

			prefs.putInt ("unorderedListStartDecoIndex", set.unorderedListStartDecoIndex);
			prefs.putInt ("unorderedListEndDecoIndex", set.unorderedListEndDecoIndex);

			prefs.putInt ("orderedListStartDecoIndex", set.orderedListStartDecoIndex);
			prefs.putInt ("orderedListEndDecoIndex", set.orderedListEndDecoIndex);

			prefs.putInt ("definitionListStartDecoIndex", set.definitionListStartDecoIndex);
			prefs.putInt ("definitionListEndDecoIndex", set.definitionListEndDecoIndex);

			prefs.putInt ("tableStartDecoIndex", set.tableStartDecoIndex);
			prefs.putInt ("tableEndDecoIndex", set.tableEndDecoIndex);

			prefs.putInt ("mapStartDecoIndex", set.mapStartDecoIndex);
			prefs.putInt ("mapEndDecoIndex", set.mapEndDecoIndex);
			prefs.putInt ("mapItemAreaDecoIndex", set.mapItemAreaDecoIndex);
			prefs.putInt ("mapItemTagDecoIndex", set.mapItemTagDecoIndex);

			prefs.putInt ("iFrameStartDecoIndex", set.iFrameStartDecoIndex);
			prefs.putInt ("iFrameEndDecoIndex", set.iFrameEndDecoIndex);

			prefs.putInt ("rubyAreaDecoIndex", set.rubyAreaDecoIndex);
			prefs.putInt ("rubyTagDecoIndex", set.rubyTagDecoIndex);
			prefs.putInt ("defRpAreaDecoIndex", set.defRpAreaDecoIndex);

			prefs.putInt ("rubyInfo", set.rubyInfo);
			
			// flush pushes the puts to the backing store. A BackingStoreException from any call in
			// this block is caught and not reported, so the method returns normally either way.
			prefs.flush();
		} catch (BackingStoreException e) {}
	}
	
	/**
	 * Set to true only by the OK button or the Enter key, after the combo values are copied.
	 * ShowDialog returns this value.
	 */
	boolean modalResult = false;
	/**
	 * These fields are reassigned on every ShowDialog call and point at disposed widgets once the
	 * dialog closes. GetComboValues and SetComboValues may therefore only be called while the
	 * dialog is open.
	 */
	Combo
		sectionAreaDecoCombo, sectionTagDecoCombo,
		editAreaDecoCombo, editTagDecoCombo,
		passwordAreaDecoCombo, passwordTagDecoCombo,
		fileAreaDecoCombo, fileTagDecoCombo,
		linkAreaDecoCombo, linkTagDecoCombo,
		linkSurfix0Combo, linkSurfix1Combo, linkSurfix2Combo, linkSurfix3Combo, linkSurfix4Combo, 
		buttonAreaDecoCombo, buttonTagDecoCombo,
		checkAreaDecoCombo, checkTagDecoCombo, checkSignDecoCombo,
		radioAreaDecoCombo, radioTagDecoCombo, radioSelectSignDecoCombo,
		selectAreaDecoCombo, selectTagDecoCombo, itemSelectSignDecoCombo,
		multiSelectAreaDecoCombo, multiSelectTagDecoCombo, multiItemSelectSignDecoCombo,
		imageAreaDecoCombo, imageTagDecoCombo,
		multiEditStartDecoCombo, multiEditEndDecoCombo,
		multiFileStartDecoCombo, multiFileEndDecoCombo,
		formStartDecoCombo, formEndDecoCombo,
		unorderedListStartDecoCombo, unorderedListEndDecoCombo,
		orderedListStartDecoCombo, orderedListEndDecoCombo,
		definitionListStartDecoCombo, definitionListEndDecoCombo,
		tableStartDecoCombo, tableEndDecoCombo,
		mapStartDecoCombo, mapEndDecoCombo, mapItemAreaDecoCombo, mapItemTagDecoCombo,
		iFrameStartDecoCombo, iFrameEndDecoCombo,
		rubyAreaDecoCombo, rubyTagDecoCombo, defRpAreaDecoCombo, rubyInfoCombo
		;
	
	/**
	 * Builds a modal dialog with one row per element kind and blocks in its own event loop until
	 * the shell is disposed. It returns true only when OK or Enter copied the selections into set.
	 * On cancel, Escape or closing the window, set keeps its previous values.
	 */
	public boolean ShowDialog(Shell parent) {
		// Reset on every call, so an OK from an earlier showing of the dialog cannot make this one
		// report true.
		modalResult = false;
		final Display display = Display.getDefault();
		// WinSize supplies the first location and size. The same object is used again after
		// packing to size and centre the shell.
		WinSize size = new WinSize (80, 80);
		size.SetMaxWidth (980);
		// APPLICATION_MODAL blocks input to the other shells of the application while this one is
		// open.
		final Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		
		shell.setLocation (size.left, size.top);
		shell.setSize (size.width, size.height);
		
		shell.setText (rc.getString("textDecoration_settings_title"));
		shell.setLayout(new FillLayout());
		
		// The content is packed to its natural size and placed inside this scroller. When the
		// shell is smaller than the content, scroll bars appear instead of the rows being clipped.
		ScrolledComposite scrolled = new ScrolledComposite (shell, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		scrolled.setShowFocusedControl (true);
		
		// A one-column grid stacks the rows vertically. Each row is its own Composite with a
		// horizontal RowLayout holding label and combo pairs.
		final Composite content = new Composite (scrolled, SWT.NO_FOCUS);
		content.setLayout (new GridLayout (1, true));
		scrolled.setContent(content);
		
		Composite d;
		// Each pair in a row repeats the same steps: a label, a read-only combo, and
		// SetupDecoCombo with the option array and the index from set. The array passed here must
		// be the same one GetSettings indexes for that field.
		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("sectionAreaDeco_label"));
		// READ_ONLY limits the combo to its list items, so getSelectionIndex returns an array
		// position rather than typed text.
		sectionAreaDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (sectionAreaDecoCombo, areaMarks, set.sectionAreaDecoIndex);
		sectionAreaDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("sectionTagDeco_label"));
		sectionTagDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (sectionTagDecoCombo, sectionTagNames, set.sectionTagDecoIndex);
		sectionTagDecoCombo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("editAreaDeco_label"));
		editAreaDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (editAreaDecoCombo, areaMarks, set.editAreaDecoIndex);
		editAreaDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("editTagDeco_label"));
		editTagDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (editTagDecoCombo, editTagNames, set.editTagDecoIndex);
		editTagDecoCombo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("passwordAreaDeco_label"));
		passwordAreaDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (passwordAreaDecoCombo, areaMarks, set.passwordAreaDecoIndex);
		passwordAreaDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("passwordTagDeco_label"));
		passwordTagDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (passwordTagDecoCombo, passwordTagNames, set.passwordTagDecoIndex);
		passwordTagDecoCombo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("fileAreaDeco_label"));
		fileAreaDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (fileAreaDecoCombo, areaMarks, set.fileAreaDecoIndex);
		fileAreaDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("fileTagDeco_label"));
		fileTagDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (fileTagDecoCombo, fileTagNames, set.fileTagDecoIndex);
		fileTagDecoCombo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("linkAreaDeco_label"));
		linkAreaDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (linkAreaDecoCombo, areaMarks, set.linkAreaDecoIndex);
		linkAreaDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("linkTagDeco_label"));
		linkTagDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (linkTagDecoCombo, linkTagNames, set.linkTagDecoIndex);
		linkTagDecoCombo.setSize (300, 24);

		// Each link suffix row has a single combo and no label-and-area pair. These five combos
		// feed the five-element linkSurfix array in GetSettings.
		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("linkSurfix0_label"));
		linkSurfix0Combo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (linkSurfix0Combo, linkSurfix0Names, set.linkSurfix0Index);
		linkSurfix0Combo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("linkSurfix1_label"));
		linkSurfix1Combo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (linkSurfix1Combo, linkSurfix1Names, set.linkSurfix1Index);
		linkSurfix1Combo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("linkSurfix2_label"));
		linkSurfix2Combo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (linkSurfix2Combo, linkSurfix2Names, set.linkSurfix2Index);
		linkSurfix2Combo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("linkSurfix3_label"));
		linkSurfix3Combo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (linkSurfix3Combo, linkSurfix3Names, set.linkSurfix3Index);
		linkSurfix3Combo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("linkSurfix4_label"));
		linkSurfix4Combo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (linkSurfix4Combo, linkSurfix4Names, set.linkSurfix4Index);
		linkSurfix4Combo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("buttonAreaDeco_label"));
		buttonAreaDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (buttonAreaDecoCombo, areaMarks, set.buttonAreaDecoIndex);
		buttonAreaDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("buttonTagDeco_label"));
		buttonTagDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (buttonTagDecoCombo, buttonTagNames, set.buttonTagDecoIndex);
		buttonTagDecoCombo.setSize (300, 24);

		// The check row adds a third combo backed by checkMarks. Radio, select and multi select
		// rows do the same with selectionMarks.
		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("checkAreaDeco_label"));
		checkAreaDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (checkAreaDecoCombo, areaMarks, set.checkAreaDecoIndex);
		checkAreaDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("checkTagDeco_label"));
		checkTagDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (checkTagDecoCombo, checkTagNames, set.checkTagDecoIndex);
		checkTagDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("checkSignDeco_label"));
		checkSignDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (checkSignDecoCombo, checkMarks, set.checkSignDecoIndex);
		checkSignDecoCombo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("radioAreaDeco_label"));
		radioAreaDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (radioAreaDecoCombo, areaMarks, set.radioAreaDecoIndex);
		radioAreaDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("radioTagDeco_label"));
		radioTagDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (radioTagDecoCombo, radioTagNames, set.radioTagDecoIndex);
		radioTagDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("radioSelectSignDeco_label"));
		radioSelectSignDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (radioSelectSignDecoCombo, selectionMarks, set.radioSelectSignDecoIndex);
		radioSelectSignDecoCombo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("selectAreaDeco_label"));
		selectAreaDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (selectAreaDecoCombo, areaMarks, set.selectAreaDecoIndex);
		selectAreaDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("selectTagDeco_label"));
		selectTagDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (selectTagDecoCombo, selectTagNames, set.selectTagDecoIndex);
		selectTagDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("itemSelectSignDeco_label"));
		itemSelectSignDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (itemSelectSignDecoCombo, selectionMarks, set.itemSelectSignDecoIndex);
		itemSelectSignDecoCombo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("multiSelectAreaDeco_label"));
		multiSelectAreaDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (multiSelectAreaDecoCombo, areaMarks, set.multiSelectAreaDecoIndex);
		multiSelectAreaDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("multiSelectTagDeco_label"));
		multiSelectTagDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (multiSelectTagDecoCombo, multiSelectTagNames, set.multiSelectTagDecoIndex);
		multiSelectTagDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("multiItemSelectSignDeco_label"));
		multiItemSelectSignDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (multiItemSelectSignDecoCombo, selectionMarks, set.multiItemSelectSignDecoIndex);
		multiItemSelectSignDecoCombo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("imageAreaDeco_label"));
		imageAreaDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (imageAreaDecoCombo, areaMarks, set.imageAreaDecoIndex);
		imageAreaDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("imageTagDeco_label"));
		imageTagDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (imageTagDecoCombo, imageTagNames, set.imageTagDecoIndex);
		imageTagDecoCombo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("multiEditStartDeco_label"));
		multiEditStartDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (multiEditStartDecoCombo, multiEditStartTagNames, set.multiEditStartDecoIndex);
		multiEditStartDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("multiEditEndDeco_label"));
		multiEditEndDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (multiEditEndDecoCombo, multiEditEndTagNames, set.multiEditEndDecoIndex);
		multiEditEndDecoCombo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("multiFileStartDeco_label"));
		multiFileStartDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (multiFileStartDecoCombo, multiFileStartTagNames, set.multiFileStartDecoIndex);
		multiFileStartDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("multiFileEndDeco_label"));
		multiFileEndDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (multiFileEndDecoCombo, multiFileEndTagNames, set.multiFileEndDecoIndex);
		multiFileEndDecoCombo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("formStartDeco_label"));
		formStartDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (formStartDecoCombo, formStartTagNames, set.formStartDecoIndex);
		formStartDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("formEndDeco_label"));
		formEndDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (formEndDecoCombo, formEndTagNames, set.formEndDecoIndex);
		formEndDecoCombo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("unorderedListStartDeco_label"));
		unorderedListStartDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (unorderedListStartDecoCombo, unorderedListStartTagNames, set.unorderedListStartDecoIndex);
		unorderedListStartDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("unorderedListEndDeco_label"));
		unorderedListEndDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (unorderedListEndDecoCombo, unorderedListEndTagNames, set.unorderedListEndDecoIndex);
		unorderedListEndDecoCombo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("orderedListStartDeco_label"));
		orderedListStartDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (orderedListStartDecoCombo, orderedListStartTagNames, set.orderedListStartDecoIndex);
		orderedListStartDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("orderedListEndDeco_label"));
		orderedListEndDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (orderedListEndDecoCombo, orderedListEndTagNames, set.orderedListEndDecoIndex);
		orderedListEndDecoCombo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("definitionListStartDeco_label"));
		definitionListStartDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (definitionListStartDecoCombo, definitionListStartTagNames, set.definitionListStartDecoIndex);
		definitionListStartDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("definitionListEndDeco_label"));
		definitionListEndDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (definitionListEndDecoCombo, definitionListEndTagNames, set.definitionListEndDecoIndex);
		definitionListEndDecoCombo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("tableStartDeco_label"));
		tableStartDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (tableStartDecoCombo, tableStartTagNames, set.tableStartDecoIndex);
		tableStartDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("tableEndDeco_label"));
		tableEndDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (tableEndDecoCombo, tableEndTagNames, set.tableEndDecoIndex);
		tableEndDecoCombo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("mapStartDeco_label"));
		mapStartDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (mapStartDecoCombo, mapStartTagNames, set.mapStartDecoIndex);
		mapStartDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("mapEndDeco_label"));
		mapEndDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (mapEndDecoCombo, mapEndTagNames, set.mapEndDecoIndex);
		mapEndDecoCombo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("mapItemAreaDeco_label"));
		mapItemAreaDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (mapItemAreaDecoCombo, areaMarks, set.mapItemAreaDecoIndex);
		mapItemAreaDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("mapItemTagDeco_label"));
		mapItemTagDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (mapItemTagDecoCombo, mapItemTagNames, set.mapItemTagDecoIndex);
		mapItemTagDecoCombo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("iFrameStartDeco_label"));
		iFrameStartDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (iFrameStartDecoCombo, iFrameStartTagNames, set.iFrameStartDecoIndex);
		iFrameStartDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("iFrameEndDeco_label"));
		iFrameEndDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (iFrameEndDecoCombo, iFrameEndTagNames, set.iFrameEndDecoIndex);
		iFrameEndDecoCombo.setSize (300, 24);

		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("rubyAreaDeco_label"));
		rubyAreaDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (rubyAreaDecoCombo, areaMarks, set.rubyAreaDecoIndex);
		rubyAreaDecoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("rubyTagDeco_label"));
		rubyTagDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (rubyTagDecoCombo, rubyTagNames, set.rubyTagDecoIndex);
		rubyTagDecoCombo.setSize (300, 24);

		// The ruby info combo takes the plain string array form of SetupDecoCombo, and its
		// selection goes back into set.rubyInfo rather than into an area or tag index.
		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		new Label (d, SWT.NONE).setText (rc.getString("rubyInfo_label"));
		rubyInfoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (rubyInfoCombo, rubyInfoDescs, set.rubyInfo);
		rubyInfoCombo.setSize (300, 24);
		new Label (d, SWT.NONE).setText (rc.getString("defRpAreaDeco_label"));
		defRpAreaDecoCombo = new Combo (d, SWT.READ_ONLY);
		SetupDecoCombo (defRpAreaDecoCombo, areaMarks, set.defRpAreaDecoIndex);
		defRpAreaDecoCombo.setSize (300, 24);

		// Enter accepts the dialog, Escape cancels it; the action runs on key release
		KeyAdapter keyListener = new KeyAdapter() {
			// Enter and Escape are also consumed on key press, so the combo itself does not act on
			// them before the release handler runs.
			public void keyPressed (KeyEvent e) { if (isKeyCommands (e, false)) e.doit = false; }
			public void keyReleased (KeyEvent e) { if (isKeyCommands (e, true)) e.doit = false; }
			// Returns true for Enter or Escape so both handlers can set doit to false. The
			// released flag decides whether the dialog action actually runs.
			public boolean isKeyCommands (KeyEvent e, boolean released) {
				// Enter is matched by character, covering both the main key's '\r' and the
				// keypad's KEYPAD_CR; Escape is matched by key code.
				if (e.character == '\r' || e.character == SWT.KEYPAD_CR) {
					// The values must be read before close, because closing this shell disposes
					// the combos and reading a disposed combo throws. The order also makes
					// modalResult true only after set has been updated.
					if (released) { GetComboValues(); modalResult = true; shell.close(); }
					return true;
				} else if (e.keyCode == SWT.ESC) {
					if (released) { shell.close(); }
					return true;
				}
				return false;
			}
		} ;
		// One listener instance is shared by the combos it is added to; it keeps no state of its
		// own.
		sectionAreaDecoCombo.addKeyListener (keyListener);
		sectionTagDecoCombo.addKeyListener (keyListener);
		editAreaDecoCombo.addKeyListener (keyListener);
		editTagDecoCombo.addKeyListener (keyListener);
		passwordAreaDecoCombo.addKeyListener (keyListener);
		passwordTagDecoCombo.addKeyListener (keyListener);
		fileAreaDecoCombo.addKeyListener (keyListener);
		fileTagDecoCombo.addKeyListener (keyListener);
		linkAreaDecoCombo.addKeyListener (keyListener);
		linkTagDecoCombo.addKeyListener (keyListener);
		buttonAreaDecoCombo.addKeyListener (keyListener);
		buttonTagDecoCombo.addKeyListener (keyListener);
		checkAreaDecoCombo.addKeyListener (keyListener);
		checkTagDecoCombo.addKeyListener (keyListener);
		checkSignDecoCombo.addKeyListener (keyListener);
		radioAreaDecoCombo.addKeyListener (keyListener);
		radioTagDecoCombo.addKeyListener (keyListener);
		radioSelectSignDecoCombo.addKeyListener (keyListener);
		selectAreaDecoCombo.addKeyListener (keyListener);
		selectTagDecoCombo.addKeyListener (keyListener);
		itemSelectSignDecoCombo.addKeyListener (keyListener);
		multiSelectAreaDecoCombo.addKeyListener (keyListener);
		multiSelectTagDecoCombo.addKeyListener (keyListener);
		multiItemSelectSignDecoCombo.addKeyListener (keyListener);
		imageAreaDecoCombo.addKeyListener (keyListener);
		imageTagDecoCombo.addKeyListener (keyListener);
		multiEditStartDecoCombo.addKeyListener (keyListener);
		multiEditEndDecoCombo.addKeyListener (keyListener);
		multiFileStartDecoCombo.addKeyListener (keyListener);
		multiFileEndDecoCombo.addKeyListener (keyListener);
		formStartDecoCombo.addKeyListener (keyListener);
		formEndDecoCombo.addKeyListener (keyListener);
		unorderedListStartDecoCombo.addKeyListener (keyListener);
		unorderedListEndDecoCombo.addKeyListener (keyListener);
		orderedListStartDecoCombo.addKeyListener (keyListener);
		orderedListEndDecoCombo.addKeyListener (keyListener);
		definitionListStartDecoCombo.addKeyListener (keyListener);
		definitionListEndDecoCombo.addKeyListener (keyListener);
		tableStartDecoCombo.addKeyListener (keyListener);
		tableEndDecoCombo.addKeyListener (keyListener);
		mapStartDecoCombo.addKeyListener (keyListener);
		mapEndDecoCombo.addKeyListener (keyListener);
		mapItemAreaDecoCombo.addKeyListener (keyListener);
		mapItemTagDecoCombo.addKeyListener (keyListener);
		iFrameStartDecoCombo.addKeyListener (keyListener);
		iFrameEndDecoCombo.addKeyListener (keyListener);
		rubyAreaDecoCombo.addKeyListener (keyListener);
		rubyTagDecoCombo.addKeyListener (keyListener);
		defRpAreaDecoCombo.addKeyListener (keyListener);
		rubyInfoCombo.addKeyListener (keyListener);
		
		// A full-width separator sits between the settings rows and the button row.
		createHorizontalLine (content);
		d = new Composite (content, SWT.NO_FOCUS); d.setLayout (new RowLayout (SWT.HORIZONTAL));
		Button b;
		b = new Button (d, SWT.NONE); b.setText (rc.getString("ok_button"));
		// Same order as the Enter handler: copy the selections into set, mark success, then close
		// the shell, which ends the loop in ShowDialog.
		b.addListener(SWT.Selection, new Listener() { public void handleEvent(Event event) { event.doit = false; GetComboValues(); modalResult = true; shell.close(); } });
		b = new Button (d, SWT.NONE); b.setText (rc.getString("cancel_button"));
		// Cancel leaves set untouched and modalResult false.
		b.addListener(SWT.Selection, new Listener() { public void handleEvent(Event event) { event.doit = false; shell.close(); } });
		b = new Button (d, SWT.NONE); b.setText (rc.getString("standardSettings_button"));
		b.addListener(SWT.Selection, new Listener() { public void handleEvent(Event event) {
			event.doit = false;
			// The combos are moved to a fresh TextDecoSet's default indexes, and set is kept, so
			// that only OK takes them. The dialog stays open.
			TextDecoSet chosen = set;
			// SetComboValues reads the field set, so the field is briefly pointed at a default
			// TextDecoSet to let the combos show its indexes.
			set = new TextDecoSet();
			SetComboValues();
			// Restoring the previous object means closing or cancelling now still leaves the
			// earlier choice in place.
			set = chosen;
		} });
				
		// F1 help for this dialog is built from the bundle's title and line array and shown by
		// HelpTree with this shell as parent.
		shell.addHelpListener (new HelpListener () {
			public void helpRequested (HelpEvent e) {
				// Help requests that arrive while another shell is active are ignored, so the help
				// view opens at most from this dialog when it has focus.
				if (display.getActiveShell() != shell) return;
				String title = rc.getString("helpText_textDecorationSettings_title");
				String[] helpLines = rc.getStringArray("helpText_textDecorationSettings");
				HelpTree helpTree = new HelpTree();
				helpTree.ShowHelpTree (shell, title, helpLines);
			}
		} );
		
		// pack sizes the content to fit every row. Its size becomes the scroller's minimum, below
		// which scroll bars are shown.
		content.pack();
		// The width and height from WinSize are captured here and reapplied, because pack may
		// change the shell's size.
		Point p = new Point (size.width, size.height);
		scrolled.setMinSize (content.getSize());
		shell.setSize (p.x, p.y);
		// Centering is done after the final size is set, so the window is placed using its real
		// dimensions.
		size.Centering (shell);
		shell.open();
		
		// Brw.SuspendAutoRefresh and Brw.ResumeAutoRefresh bracket the modal loop, so the resume
		// call runs only after the dialog shell is disposed.
		Brw.SuspendAutoRefresh();
		// Standard SWT modal loop: it dispatches events until the shell is disposed by OK, Cancel,
		// Enter, Escape or the window close box, and sleeps when no events are pending.
		while (shell.isDisposed() == false) {
			if (display.readAndDispatch() == false) display.sleep();
		}
		Brw.ResumeAutoRefresh();
		
		// True only if OK or Enter ran. The caller can then call GetSettings or dispose to use or
		// persist the new indexes.
		return modalResult;
	}
	/**
	 * A horizontal separator label filling the width of the one-column grid; the label is returned
	 * for callers that want to adjust it.
	 */
	private Label createHorizontalLine (Composite parent) {
		Label label = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		label.setLayoutData (new GridData (GridData.HORIZONTAL_ALIGN_FILL));
		return label;
	}
	/**
	 * Fills the combo with each option's label in array order, so list positions equal array
	 * indexes, and then selects the stored index. Per SWT, select ignores an index that is out of
	 * range, which leaves no selection, and getSelectionIndex then returns -1.
	 */
	void SetupDecoCombo (Combo combo, MarkDef[] source, int defaultIndex) {
		for (MarkDef m : source)
			combo.add (m.name);
		combo.select (defaultIndex);
	}
	/**
	 * Same as the MarkDef form but for tag options. Labels come from the resource bundle, so the
	 * displayed list depends on the locale that was loaded.
	 */
	void SetupDecoCombo (Combo combo, TagName[] source, int defaultIndex) {
		for (TagName m : source)
			combo.add (m.name);
		combo.select (defaultIndex);
	}
	/**
	 * Plain string labels; used only for the ruby info combo.
	 */
	void SetupDecoCombo (Combo combo, String[] source, int defaultIndex) {
		for (String m : source)
			combo.add (m);
		combo.select (defaultIndex);
	}
	
	/**
	 * Copies every combo's list position into set, overwriting all indexes at once. It must run
	 * while the combos are alive, and only OK and Enter call it. A combo with no selection would
	 * store -1, which GetSettings could not use as an index.
	 */
	void GetComboValues() {
		set.sectionAreaDecoIndex = sectionAreaDecoCombo.getSelectionIndex();
		set.sectionTagDecoIndex = sectionTagDecoCombo.getSelectionIndex();
		
		set.editAreaDecoIndex = editAreaDecoCombo.getSelectionIndex();
		set.editTagDecoIndex = editTagDecoCombo.getSelectionIndex();
		
		set.passwordAreaDecoIndex = passwordAreaDecoCombo.getSelectionIndex();
		set.passwordTagDecoIndex = passwordTagDecoCombo.getSelectionIndex();
		
		set.fileAreaDecoIndex = fileAreaDecoCombo.getSelectionIndex();
		set.fileTagDecoIndex = fileTagDecoCombo.getSelectionIndex();
		
		set.linkAreaDecoIndex = linkAreaDecoCombo.getSelectionIndex();
		set.linkTagDecoIndex = linkTagDecoCombo.getSelectionIndex();
		set.linkSurfix0Index = linkSurfix0Combo.getSelectionIndex();
		set.linkSurfix1Index = linkSurfix1Combo.getSelectionIndex();
		set.linkSurfix2Index = linkSurfix2Combo.getSelectionIndex();
		set.linkSurfix3Index = linkSurfix3Combo.getSelectionIndex();
		set.linkSurfix4Index = linkSurfix4Combo.getSelectionIndex();
		
		set.buttonAreaDecoIndex = buttonAreaDecoCombo.getSelectionIndex();
		set.buttonTagDecoIndex = buttonTagDecoCombo.getSelectionIndex();
		
		set.checkAreaDecoIndex = checkAreaDecoCombo.getSelectionIndex();
		set.checkTagDecoIndex = checkTagDecoCombo.getSelectionIndex();
		set.checkSignDecoIndex = checkSignDecoCombo.getSelectionIndex();
		
		set.radioAreaDecoIndex = radioAreaDecoCombo.getSelectionIndex();
		set.radioTagDecoIndex = radioTagDecoCombo.getSelectionIndex();
		set.radioSelectSignDecoIndex = radioSelectSignDecoCombo.getSelectionIndex();
		
		set.selectAreaDecoIndex = selectAreaDecoCombo.getSelectionIndex();
		set.selectTagDecoIndex = selectTagDecoCombo.getSelectionIndex();
		set.itemSelectSignDecoIndex = itemSelectSignDecoCombo.getSelectionIndex();
		
		set.multiSelectAreaDecoIndex = multiSelectAreaDecoCombo.getSelectionIndex();
		set.multiSelectTagDecoIndex = multiSelectTagDecoCombo.getSelectionIndex();
		set.multiItemSelectSignDecoIndex = multiItemSelectSignDecoCombo.getSelectionIndex();
		
		set.imageAreaDecoIndex = imageAreaDecoCombo.getSelectionIndex();
		set.imageTagDecoIndex = imageTagDecoCombo.getSelectionIndex();
		
		set.multiEditStartDecoIndex = multiEditStartDecoCombo.getSelectionIndex();
		set.multiEditEndDecoIndex = multiEditEndDecoCombo.getSelectionIndex();
		set.multiFileStartDecoIndex = multiFileStartDecoCombo.getSelectionIndex();
		set.multiFileEndDecoIndex = multiFileEndDecoCombo.getSelectionIndex();
		
		set.formStartDecoIndex = formStartDecoCombo.getSelectionIndex();
		set.formEndDecoIndex = formEndDecoCombo.getSelectionIndex();

		set.unorderedListStartDecoIndex = unorderedListStartDecoCombo.getSelectionIndex();
		set.unorderedListEndDecoIndex = unorderedListEndDecoCombo.getSelectionIndex();
		
		set.orderedListStartDecoIndex = orderedListStartDecoCombo.getSelectionIndex();
		set.orderedListEndDecoIndex = orderedListEndDecoCombo.getSelectionIndex();
		
		set.definitionListStartDecoIndex = definitionListStartDecoCombo.getSelectionIndex();
		set.definitionListEndDecoIndex = definitionListEndDecoCombo.getSelectionIndex();
		
		set.tableStartDecoIndex = tableStartDecoCombo.getSelectionIndex();
		set.tableEndDecoIndex = tableEndDecoCombo.getSelectionIndex();
		
		set.mapStartDecoIndex = mapStartDecoCombo.getSelectionIndex();
		set.mapEndDecoIndex = mapEndDecoCombo.getSelectionIndex();
		set.mapItemAreaDecoIndex = mapItemAreaDecoCombo.getSelectionIndex();
		set.mapItemTagDecoIndex = mapItemTagDecoCombo.getSelectionIndex();

		set.iFrameStartDecoIndex = iFrameStartDecoCombo.getSelectionIndex();
		set.iFrameEndDecoIndex = iFrameEndDecoCombo.getSelectionIndex();
		
		set.rubyAreaDecoIndex = rubyAreaDecoCombo.getSelectionIndex();
		set.rubyTagDecoIndex = rubyTagDecoCombo.getSelectionIndex();
		set.defRpAreaDecoIndex = defRpAreaDecoCombo.getSelectionIndex();
		
		set.rubyInfo = rubyInfoCombo.getSelectionIndex();
	}
	/**
	 * The reverse of GetComboValues: it moves each combo to the index held by the current set
	 * field. It does not write to set, so nothing is stored until GetComboValues runs.
	 */
	void SetComboValues() {
		SetDecoComboValue (sectionAreaDecoCombo, areaMarks, set.sectionAreaDecoIndex);
		SetDecoComboValue (sectionTagDecoCombo, sectionTagNames, set.sectionTagDecoIndex);
		
		SetDecoComboValue (editAreaDecoCombo, areaMarks, set.editAreaDecoIndex);
		SetDecoComboValue (editTagDecoCombo, editTagNames, set.editTagDecoIndex);
		
		SetDecoComboValue (passwordAreaDecoCombo, areaMarks, set.passwordAreaDecoIndex);
		SetDecoComboValue (passwordTagDecoCombo, passwordTagNames, set.passwordTagDecoIndex);
		
		SetDecoComboValue (fileAreaDecoCombo, areaMarks, set.fileAreaDecoIndex);
		SetDecoComboValue (fileTagDecoCombo, fileTagNames, set.fileTagDecoIndex);
		
		SetDecoComboValue (linkAreaDecoCombo, areaMarks, set.linkAreaDecoIndex);
		SetDecoComboValue (linkTagDecoCombo, linkTagNames, set.linkTagDecoIndex);
		SetDecoComboValue (linkSurfix0Combo, linkSurfix0Names, set.linkSurfix0Index);
		SetDecoComboValue (linkSurfix1Combo, linkSurfix1Names, set.linkSurfix1Index);
		SetDecoComboValue (linkSurfix2Combo, linkSurfix2Names, set.linkSurfix2Index);
		SetDecoComboValue (linkSurfix3Combo, linkSurfix3Names, set.linkSurfix3Index);
		SetDecoComboValue (linkSurfix4Combo, linkSurfix4Names, set.linkSurfix4Index);

		SetDecoComboValue (buttonAreaDecoCombo, areaMarks, set.buttonAreaDecoIndex);
		SetDecoComboValue (buttonTagDecoCombo, buttonTagNames, set.buttonTagDecoIndex);
		
		SetDecoComboValue (checkAreaDecoCombo, areaMarks, set.checkAreaDecoIndex);
		SetDecoComboValue (checkTagDecoCombo, checkTagNames, set.checkTagDecoIndex);
		SetDecoComboValue (checkSignDecoCombo, checkMarks, set.checkSignDecoIndex);
		
		SetDecoComboValue (radioAreaDecoCombo, areaMarks, set.radioAreaDecoIndex);
		SetDecoComboValue (radioTagDecoCombo, radioTagNames, set.radioTagDecoIndex);
		SetDecoComboValue (radioSelectSignDecoCombo, selectionMarks, set.radioSelectSignDecoIndex);
		
		SetDecoComboValue (selectAreaDecoCombo, areaMarks, set.selectAreaDecoIndex);
		SetDecoComboValue (selectTagDecoCombo, selectTagNames, set.selectTagDecoIndex);
		SetDecoComboValue (itemSelectSignDecoCombo, selectionMarks, set.itemSelectSignDecoIndex);
		
		SetDecoComboValue (multiSelectAreaDecoCombo, areaMarks, set.multiSelectAreaDecoIndex);
		SetDecoComboValue (multiSelectTagDecoCombo, selectTagNames, set.multiSelectTagDecoIndex);
		SetDecoComboValue (multiItemSelectSignDecoCombo, selectionMarks, set.multiItemSelectSignDecoIndex);
		
		SetDecoComboValue (imageAreaDecoCombo, areaMarks, set.imageAreaDecoIndex);
		SetDecoComboValue (imageTagDecoCombo, imageTagNames, set.imageTagDecoIndex);
		
		SetDecoComboValue (multiEditStartDecoCombo, multiEditStartTagNames, set.multiEditStartDecoIndex);
		SetDecoComboValue (multiEditEndDecoCombo, multiEditEndTagNames, set.multiEditEndDecoIndex);
		SetDecoComboValue (multiFileStartDecoCombo, multiFileStartTagNames, set.multiFileStartDecoIndex);
		SetDecoComboValue (multiFileEndDecoCombo, multiFileEndTagNames, set.multiFileEndDecoIndex);
		
		SetDecoComboValue (formStartDecoCombo, formStartTagNames, set.formStartDecoIndex);
		SetDecoComboValue (formEndDecoCombo, formEndTagNames, set.formEndDecoIndex);

		SetDecoComboValue (unorderedListStartDecoCombo, unorderedListStartTagNames, set.unorderedListStartDecoIndex);
		SetDecoComboValue (unorderedListEndDecoCombo, unorderedListEndTagNames, set.unorderedListEndDecoIndex);
		
		SetDecoComboValue (orderedListStartDecoCombo, orderedListStartTagNames, set.orderedListStartDecoIndex);
		SetDecoComboValue (orderedListEndDecoCombo, orderedListEndTagNames, set.orderedListEndDecoIndex);
		
		SetDecoComboValue (definitionListStartDecoCombo, definitionListStartTagNames, set.definitionListStartDecoIndex);
		SetDecoComboValue (definitionListEndDecoCombo, definitionListEndTagNames, set.definitionListEndDecoIndex);
		
		SetDecoComboValue (tableStartDecoCombo, tableStartTagNames, set.tableStartDecoIndex);
		SetDecoComboValue (tableEndDecoCombo, tableEndTagNames, set.tableEndDecoIndex);
		
		SetDecoComboValue (mapStartDecoCombo, mapStartTagNames, set.mapStartDecoIndex);
		SetDecoComboValue (mapEndDecoCombo, mapEndTagNames, set.mapEndDecoIndex);
		SetDecoComboValue (mapItemAreaDecoCombo, areaMarks, set.mapItemAreaDecoIndex);
		SetDecoComboValue (mapItemTagDecoCombo, mapItemTagNames, set.mapItemTagDecoIndex);

		SetDecoComboValue (iFrameStartDecoCombo, iFrameStartTagNames, set.iFrameStartDecoIndex);
		SetDecoComboValue (iFrameEndDecoCombo, iFrameEndTagNames, set.iFrameEndDecoIndex);

		SetDecoComboValue (rubyAreaDecoCombo, areaMarks, set.rubyAreaDecoIndex);
		SetDecoComboValue (rubyTagDecoCombo, rubyTagNames, set.rubyTagDecoIndex);
		SetDecoComboValue (defRpAreaDecoCombo, areaMarks, set.defRpAreaDecoIndex);
		
		// The ruby info combo is moved by position like the others, through the String[] form.
		SetComboValue (rubyInfoCombo, rubyInfoDescs, set.rubyInfo);
	}
	/**
	 * Only the list position is applied; the items added by SetupDecoCombo stay as they are.
	 */
	void SetDecoComboValue (Combo combo, MarkDef[] source, int selectionIndex) {
		combo.select (selectionIndex);
	}
	void SetDecoComboValue (Combo combo, TagName[] source, int selectionIndex) {
		combo.select (selectionIndex);
	}
	void SetComboValue (Combo combo, String[] source, int selectionIndex) {
		combo.select (selectionIndex);
	}
	
	/**
	 * Builds a fresh TextDecoration from set by indexing each option array. It does not need the
	 * dialog and reflects the last loaded or accepted values. An index outside its array throws
	 * ArrayIndexOutOfBoundsException here, since nothing is range-checked.
	 */
	public TextDecoration GetSettings() {
		TextDecoration deco = new TextDecoration();
		// Area-plus-tag elements become {mark0, mark1, tag mark}. For example,
		// sectionAreaDecoIndex 1 with sectionTagDecoIndex 0 gives {"（", "）", ""}.
		deco.sectionAreaDeco = new String[] {
			areaMarks[set.sectionAreaDecoIndex].mark0,
			areaMarks[set.sectionAreaDecoIndex].mark1,
			sectionTagNames[set.sectionTagDecoIndex].mark,
		};
		deco.editAreaDeco = new String[] {
			areaMarks[set.editAreaDecoIndex].mark0,
			areaMarks[set.editAreaDecoIndex].mark1,
			editTagNames[set.editTagDecoIndex].mark,
		};
		deco.passwordDeco = new String[] {
			areaMarks[set.passwordAreaDecoIndex].mark0,
			areaMarks[set.passwordAreaDecoIndex].mark1,
			passwordTagNames[set.passwordTagDecoIndex].mark,
		};
		deco.fileAreaDeco = new String[] {
			areaMarks[set.fileAreaDecoIndex].mark0,
			areaMarks[set.fileAreaDecoIndex].mark1,
			fileTagNames[set.fileTagDecoIndex].mark,
		};
		deco.linkAreaDeco = new String[] {
			areaMarks[set.linkAreaDecoIndex].mark0,
			areaMarks[set.linkAreaDecoIndex].mark1,
			linkTagNames[set.linkTagDecoIndex].mark,
		};
		// Five entries, one per suffix combo, each either the empty string from index 0 or the
		// resource value chosen.
		deco.linkSurfix = new String[] {
			linkSurfix0Names[set.linkSurfix0Index].mark,
			linkSurfix1Names[set.linkSurfix1Index].mark,
			linkSurfix2Names[set.linkSurfix2Index].mark,
			linkSurfix3Names[set.linkSurfix3Index].mark,
			linkSurfix4Names[set.linkSurfix4Index].mark,
		};
		deco.buttonAreaDeco = new String[] {
			areaMarks[set.buttonAreaDecoIndex].mark0,
			areaMarks[set.buttonAreaDecoIndex].mark1,
			buttonTagNames[set.buttonTagDecoIndex].mark,
		};
		deco.checkAreaDeco = new String[] {
			areaMarks[set.checkAreaDecoIndex].mark0,
			areaMarks[set.checkAreaDecoIndex].mark1,
			checkTagNames[set.checkTagDecoIndex].mark,
		};
		// Sign arrays take all three strings from the same MarkDef, in the order mark0, mark1,
		// markDisabled.
		deco.checkSignDeco = new String[] {
			checkMarks[set.checkSignDecoIndex].mark0,
			checkMarks[set.checkSignDecoIndex].mark1,
			checkMarks[set.checkSignDecoIndex].markDisabled,
		};
		deco.radioAreaDeco = new String[] {
			areaMarks[set.radioAreaDecoIndex].mark0,
			areaMarks[set.radioAreaDecoIndex].mark1,
			radioTagNames[set.radioTagDecoIndex].mark,
		};
		deco.radioSelectSignDeco = new String[] {
			selectionMarks[set.radioSelectSignDecoIndex].mark0,
			selectionMarks[set.radioSelectSignDecoIndex].mark1,
			selectionMarks[set.radioSelectSignDecoIndex].markDisabled,
		};
		deco.selectAreaDeco = new String[] {
			areaMarks[set.selectAreaDecoIndex].mark0,
			areaMarks[set.selectAreaDecoIndex].mark1,
			selectTagNames[set.selectTagDecoIndex].mark,
		};
		deco.itemSelectSignDeco = new String[] {
			selectionMarks[set.itemSelectSignDecoIndex].mark0,
			selectionMarks[set.itemSelectSignDecoIndex].mark1,
			selectionMarks[set.itemSelectSignDecoIndex].markDisabled,
		};
		deco.multiSelectAreaDeco = new String[] {
			areaMarks[set.multiSelectAreaDecoIndex].mark0,
			areaMarks[set.multiSelectAreaDecoIndex].mark1,
			multiSelectTagNames[set.multiSelectTagDecoIndex].mark,
		};
		deco.multiItemSelectSignDeco = new String[] {
			selectionMarks[set.multiItemSelectSignDecoIndex].mark0,
			selectionMarks[set.multiItemSelectSignDecoIndex].mark1,
			selectionMarks[set.multiItemSelectSignDecoIndex].markDisabled,
		};
		deco.imageAreaDeco = new String[] {
			areaMarks[set.imageAreaDecoIndex].mark0,
			areaMarks[set.imageAreaDecoIndex].mark1,
			imageTagNames[set.imageTagDecoIndex].mark,
		};
		// Start and end elements become two-element arrays {start mark, end mark}. Either mark is
		// null when index 0 is chosen for it.
		deco.multiEditAreaDeco = new String[] {
			multiEditStartTagNames[set.multiEditStartDecoIndex].mark,
			multiEditEndTagNames[set.multiEditEndDecoIndex].mark,
		};
		deco.multiFileAreaDeco = new String[] {
			multiFileStartTagNames[set.multiFileStartDecoIndex].mark,
			multiFileEndTagNames[set.multiFileEndDecoIndex].mark,
		};
		// With both form indexes at 0, this array is {null, null}.
		deco.formAreaDeco = new String[] {
			formStartTagNames[set.formStartDecoIndex].mark,
			formEndTagNames[set.formEndDecoIndex].mark,
		};
		deco.unorderedListAreaDeco = new String[] {
			unorderedListStartTagNames[set.unorderedListStartDecoIndex].mark,
			unorderedListEndTagNames[set.unorderedListEndDecoIndex].mark,
		};
		deco.orderedListAreaDeco = new String[] {
			orderedListStartTagNames[set.orderedListStartDecoIndex].mark,
			orderedListEndTagNames[set.orderedListEndDecoIndex].mark,
		};
		deco.definitionListAreaDeco = new String[] {
			definitionListStartTagNames[set.definitionListStartDecoIndex].mark,
			definitionListEndTagNames[set.definitionListEndDecoIndex].mark,
		};
		deco.tableAreaDeco = new String[] {
			tableStartTagNames[set.tableStartDecoIndex].mark,
			tableEndTagNames[set.tableEndDecoIndex].mark,
		};
		deco.mapAreaDeco = new String[] {
			mapStartTagNames[set.mapStartDecoIndex].mark,
			mapEndTagNames[set.mapEndDecoIndex].mark,
		};
		deco.mapItemAreaDeco = new String[] {
			areaMarks[set.mapItemAreaDecoIndex].mark0,
			areaMarks[set.mapItemAreaDecoIndex].mark1,
			mapItemTagNames[set.mapItemTagDecoIndex].mark,
		};
		deco.frameAreaDeco = new String[] {
			iFrameStartTagNames[set.iFrameStartDecoIndex].mark,
			iFrameEndTagNames[set.iFrameEndDecoIndex].mark,
		};
		// This entry is not user-selectable; it is read from the bundle on each call, and no index
		// in set affects it.
		deco.iframeGroupDeco = rc.getStringArray("iFrameGroupDecoStrings");
		
		deco.rubyAreaDeco = new String[] {
			areaMarks[set.rubyAreaDecoIndex].mark0,
			areaMarks[set.rubyAreaDecoIndex].mark1,
			rubyTagNames[set.rubyTagDecoIndex].mark,
		};
		// Only the bracket pair is produced for this element, so the array has two entries and no
		// tag mark.
		deco.defRpAreaDeco = new String[] {
			areaMarks[set.defRpAreaDecoIndex].mark0,
			areaMarks[set.defRpAreaDecoIndex].mark1,
		};
		
		// Copied as the raw index into rubyInfoDescs, without mapping it to a string.
		deco.rubyInfo = set.rubyInfo;

		// A new object is built on each call, so later changes to set do not alter a decoration
		// that was already returned.
		return deco;
	}
}
