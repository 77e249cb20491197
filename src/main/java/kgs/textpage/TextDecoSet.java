/*
 * Holds a set of integer settings: one or more per kind of marked-up element, plus a display
 * option. Each field starts from a matching static def_ constant. The class has no methods, so
 * code in the package reads and assigns the package-private fields directly. It can put a field
 * back to its default by assigning its def_ constant, and since nothing checks a range here, any
 * int is accepted.
 */
package kgs.textpage;

class TextDecoSet {
	/**
	 * An instance initializer may use a static final declared on the following line. Static fields
	 * are set when the class is initialised, before any instance exists, and these constants are
	 * also compile-time constants.
	 */
	int sectionAreaDecoIndex			= def_sectionAreaDecoIndex;
	/**
	 * Area and Tag settings come in pairs per element. Section, edit, password, file, image and
	 * ruby default both to the same value. Link, button, check, radio, select, multi-select and
	 * map items default their area to a higher value than their tag.
	 */
	static final int def_sectionAreaDecoIndex		= 0;
	int sectionTagDecoIndex			= def_sectionTagDecoIndex;
	static final int def_sectionTagDecoIndex		= 0;
	int editAreaDecoIndex			= def_editAreaDecoIndex;
	static final int def_editAreaDecoIndex		= 1;
	int editTagDecoIndex			= def_editTagDecoIndex;
	static final int def_editTagDecoIndex		= 1;
	int passwordAreaDecoIndex			= def_passwordAreaDecoIndex;
	static final int def_passwordAreaDecoIndex		= 1;
	int passwordTagDecoIndex			= def_passwordTagDecoIndex;
	static final int def_passwordTagDecoIndex		= 1;
	int fileAreaDecoIndex		= def_fileAreaDecoIndex;
	static final int def_fileAreaDecoIndex		= 1;
	int fileTagDecoIndex		= def_fileTagDecoIndex;
	static final int def_fileTagDecoIndex		= 1;
	int linkAreaDecoIndex			= def_linkAreaDecoIndex;
	static final int def_linkAreaDecoIndex		= 6;
	int linkTagDecoIndex			= def_linkTagDecoIndex;
	static final int def_linkTagDecoIndex		= 1;
	/**
	 * Five separate link suffix fields, numbered 0 to 4 in their names rather than held in an
	 * array.
	 */
	int linkSurfix0Index			= def_linkSurfix0Index;
	static final int def_linkSurfix0Index		= 0;
	int linkSurfix1Index			= def_linkSurfix1Index;
	static final int def_linkSurfix1Index		= 1;
	int linkSurfix2Index			= def_linkSurfix2Index;
	static final int def_linkSurfix2Index		= 1;
	int linkSurfix3Index			= def_linkSurfix3Index;
	static final int def_linkSurfix3Index		= 2;
	int linkSurfix4Index			= def_linkSurfix4Index;
	static final int def_linkSurfix4Index		= 1;
	int buttonAreaDecoIndex			= def_buttonAreaDecoIndex;
	static final int def_buttonAreaDecoIndex		= 3;
	int buttonTagDecoIndex			= def_buttonTagDecoIndex;
	static final int def_buttonTagDecoIndex		= 0;
	int checkAreaDecoIndex			= def_checkAreaDecoIndex;
	static final int def_checkAreaDecoIndex		= 3;
	int checkTagDecoIndex			= def_checkTagDecoIndex;
	static final int def_checkTagDecoIndex		= 0;
	/**
	 * Check boxes, radios, selects and multi-selects each have a sign setting alongside area and
	 * tag. Only the multi-select item sign defaults to 1; the others default to 0.
	 */
	int checkSignDecoIndex			= def_checkSignDecoIndex;
	static final int def_checkSignDecoIndex		= 0;
	int radioAreaDecoIndex			= def_radioAreaDecoIndex;
	static final int def_radioAreaDecoIndex		= 3;
	int radioTagDecoIndex			= def_radioTagDecoIndex;
	static final int def_radioTagDecoIndex		= 0;
	int radioSelectSignDecoIndex		= def_radioSelectSignDecoIndex;
	static final int def_radioSelectSignDecoIndex	= 0;
	int selectAreaDecoIndex			= def_selectAreaDecoIndex;
	static final int def_selectAreaDecoIndex		= 2;
	int selectTagDecoIndex			= def_selectTagDecoIndex;
	static final int def_selectTagDecoIndex		= 0;
	int itemSelectSignDecoIndex		= def_itemSelectSignDecoIndex;
	static final int def_itemSelectSignDecoIndex	= 0;
	int multiSelectAreaDecoIndex		= def_multiSelectAreaDecoIndex;
	static final int def_multiSelectAreaDecoIndex	= 4;
	int multiSelectTagDecoIndex		= def_multiSelectTagDecoIndex;
	static final int def_multiSelectTagDecoIndex	= 0;
	int multiItemSelectSignDecoIndex	= def_multiItemSelectSignDecoIndex;
	static final int def_multiItemSelectSignDecoIndex	= 1;
	int imageAreaDecoIndex			= def_imageAreaDecoIndex;
	static final int def_imageAreaDecoIndex		= 1;
	int imageTagDecoIndex			= def_imageTagDecoIndex;
	static final int def_imageTagDecoIndex		= 1;
	/**
	 * Start and End settings pair up for form, multiEdit, multiFile, the three list kinds, table,
	 * map and iFrame. In every pair both default to the same value.
	 */
	int formStartDecoIndex			= def_formStartDecoIndex;
	static final int def_formStartDecoIndex		= 1;
	int formEndDecoIndex			= def_formEndDecoIndex;
	static final int def_formEndDecoIndex		= 1;
	int multiEditStartDecoIndex		= def_multiEditStartDecoIndex;
	static final int def_multiEditStartDecoIndex	= 1;
	int multiEditEndDecoIndex		= def_multiEditEndDecoIndex;
	static final int def_multiEditEndDecoIndex	= 1;
	int multiFileStartDecoIndex		= def_multiFileStartDecoIndex;
	static final int def_multiFileStartDecoIndex	= 1;
	int multiFileEndDecoIndex		= def_multiFileEndDecoIndex;
	static final int def_multiFileEndDecoIndex	= 1;
	int unorderedListStartDecoIndex		= def_unorderedListStartDecoIndex;
	static final int def_unorderedListStartDecoIndex	= 0;
	int unorderedListEndDecoIndex			= def_unorderedListEndDecoIndex;
	static final int def_unorderedListEndDecoIndex	= 0;
	int orderedListStartDecoIndex			= def_orderedListStartDecoIndex;
	static final int def_orderedListStartDecoIndex	= 0;
	int orderedListEndDecoIndex				= def_orderedListEndDecoIndex;
	static final int def_orderedListEndDecoIndex	= 0;
	int definitionListStartDecoIndex		= def_definitionListStartDecoIndex;
	static final int def_definitionListStartDecoIndex	= 0;
	int definitionListEndDecoIndex			= def_definitionListEndDecoIndex;
	static final int def_definitionListEndDecoIndex	= 0;
	int tableStartDecoIndex				= def_tableStartDecoIndex;
	static final int def_tableStartDecoIndex		= 1;
	int tableEndDecoIndex				= def_tableEndDecoIndex;
	static final int def_tableEndDecoIndex		= 1;
	int mapStartDecoIndex				= def_mapStartDecoIndex;
	static final int def_mapStartDecoIndex		= 0;
	int mapEndDecoIndex				= def_mapEndDecoIndex;
	static final int def_mapEndDecoIndex		= 0;
	/**
	 * Map items take an Area and Tag pair like inline elements, separate from the map's own Start
	 * and End pair.
	 */
	int mapItemAreaDecoIndex		= def_mapItemAreaDecoIndex;
	static final int def_mapItemAreaDecoIndex	= 7;
	int mapItemTagDecoIndex		= def_mapItemTagDecoIndex;
	static final int def_mapItemTagDecoIndex	= 1;
	int iFrameStartDecoIndex		= def_iFrameStartDecoIndex;
	static final int def_iFrameStartDecoIndex	= 0;
	int iFrameEndDecoIndex		= def_iFrameEndDecoIndex;
	static final int def_iFrameEndDecoIndex	= 0;
	int rubyAreaDecoIndex		= def_rubyAreaDecoIndex;
	static final int def_rubyAreaDecoIndex	= 0;
	int rubyTagDecoIndex		= def_rubyTagDecoIndex;
	static final int def_rubyTagDecoIndex	= 0;
	/**
	 * defRp has only an area setting, with no tag counterpart.
	 */
	int defRpAreaDecoIndex	= def_defRpAreaDecoIndex;
	static final int def_defRpAreaDecoIndex	= 1;
	/* 表示オプション */
	int rubyInfo				= def_rubyInfo;
	static final int def_rubyInfo			= 1;
}
