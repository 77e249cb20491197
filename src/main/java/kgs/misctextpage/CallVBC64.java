/*
 * Connects the program to a native braille conversion library through JNA, passing window handles
 * as 64-bit longs. Init loads saved settings from user preferences, links the library, gives it a
 * random key and pushes the conversion settings. Start and OnInitDlg attach the library to a
 * window only while selfBraille is set. End and Term shut it down, and Term first pulls the
 * settings back from the library and stores them. One VBC_ConvSettings instance is shared by the
 * Java fields, the library and the settings dialog, which edits it and flushes it back.
 */
package kgs.misctextpage;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.TCHAR;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Init, Term, Start, OnInitDlg and End each link the library on demand through LinkDll while
 * dllInstance is null, and return false when linking fails.
 */
public class CallVBC64 implements CallVBC {
	
	/**
	 * Looked up for the default locale: Resources_ja gives the Japanese labels, and Resources
	 * gives the rest.
	 */
	ResourceBundle rc = ResourceBundle.getBundle("kgs.misctextpage.Resources");

	/**
	 * Each method is bound by JNA to the library export of the same name; window handles are long
	 * here.
	 */
	public interface VbcDll extends Library {
		void VBC_Initialize(int[] pdwKey);
		void VBC_Terminate();
		boolean VBC_Start2(long hParentWnd, byte[] pszSelectPortTitle,
				int[] pnColumns, int[] pnLines, int dwReserved, byte[] pszHelpMessage1, int[] pdwReserved, int nReserved3);
		boolean VBC_OnInitDialog(long hParentWnd, boolean fForceInvolkingBlindWord);
		void VBC_End();
		boolean VBC_SetConvSettings(VBC_ConvSettings lpConvSettings);
		boolean VBC_GetConvSettings(VBC_ConvSettings lpConvSettings);
	}
	
	/**
	 * JNA places these fields in native memory in getFieldOrder's order: six ints and then eight
	 * reserved ints, 56 bytes in total. It is passed by reference to VBC_SetConvSettings and
	 * VBC_GetConvSettings.
	 */
	public static class VBC_ConvSettings extends Structure {
		public int fUseKantenji = 0;
		public int fUseKanjiToKanaTranslator = 1;
		public int nTTB_BasicMode = 0;
		public int nTtbParam1 = 0;
		public int nBTT_BasicMode = 0;
		public int nBTT_KanaMode = 0;
		public int[] dwReserved = new int[8];
		@SuppressWarnings("rawtypes")
		@Override
		protected List getFieldOrder() {
			// These names must equal the public field names, and their order must follow the
			// native structure, or JNA rejects it or the library sees values at the wrong offsets.
			return Arrays.asList("fUseKantenji", "fUseKanjiToKanaTranslator",
					"nTTB_BasicMode", "nTtbParam1", "nBTT_BasicMode",
					"nBTT_KanaMode", "dwReserved");
		}
	}

	/**
	 * Stays null until LinkDll loads the library.
	 */
	VbcDll dllInstance = null;
	/**
	 * LinkDll creates this once from the fields below. From then on the library and the dialog
	 * work on it, and Term copies it back into the fields.
	 */
	public VBC_ConvSettings vbcConvSettings = null;
	/**
	 * Outcome of the last ShowConversionSettingsUI call; true only after OK or a released Enter.
	 */
	boolean modalResult;
	/**
	 * Controls whether Start and OnInitDlg do anything; it is saved in preferences and never
	 * passed to the library.
	 */
	boolean selfBraille = true;
	boolean useKantenji = false;
	boolean useKanjiToKanaTranslator = true;
	int nTTB_BasicMode = 0;
	int nTtbParam1 = 0;
	int nBTT_BasicMode = 0;
	int nBTT_KanaMode = 0;
	/**
	 * Keyed by this class's package, which CallVBC32 shares, so both read and write the same saved
	 * settings.
	 */
	Preferences prefs = Preferences.userNodeForPackage(this.getClass());
	
	@Override
	public boolean Init() {
		// These reads must come before LinkDll, which copies the fields into vbcConvSettings only
		// when that object is first created.
		selfBraille = prefs.getBoolean("selfBraille", true);
		useKantenji = prefs.getBoolean("useKantenji", false);
		useKanjiToKanaTranslator = prefs.getBoolean("useKanjiToKanaTranslator", true);
		nTTB_BasicMode = prefs.getInt("nTTB_BasicMode", 0);
		nTtbParam1 = prefs.getInt("nTtbParam1", 0);
		nBTT_BasicMode = prefs.getInt("nBTT_BasicMode", 0);
		nBTT_KanaMode = prefs.getInt("nBTT_KanaMode", 0);
		// When the library is already linked, the existing vbcConvSettings is pushed unchanged.
		if (dllInstance != null || LinkDll()) {
			// initialization key handed to the DLL; key[1] is derived from key[0] and key[3]
			int[] key = new int[4];
			Random random = new Random();
			// nextInt(65535) gives 0..65534, so each random part falls in 1..65535.
			key[0] = random.nextInt(65535) + 1;
			key[2] = random.nextInt(65535) + 1;
			key[3] = random.nextInt(65535) + 1;
			key[1] = (key[0] ^ 0x6743011) + key[3];
			dllInstance.VBC_Initialize(key);
			// Gives the newly initialized library the settings from preferences, or the ones
			// already held.
			dllInstance.VBC_SetConvSettings(vbcConvSettings);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean Term() {
		// Pulls the library's current settings so that changes made inside the library get saved.
		// If the library was never linked, the fields keep their Init or dialog values.
		if(vbcConvSettings != null && dllInstance != null) {
			dllInstance.VBC_GetConvSettings(vbcConvSettings);
			useKantenji = vbcConvSettings.fUseKantenji != 0;
			useKanjiToKanaTranslator = vbcConvSettings.fUseKanjiToKanaTranslator != 0;
			nTTB_BasicMode = vbcConvSettings.nTTB_BasicMode;
			nTtbParam1 = vbcConvSettings.nTtbParam1;
			nBTT_BasicMode = vbcConvSettings.nBTT_BasicMode;
			nBTT_KanaMode = vbcConvSettings.nBTT_KanaMode;
		}
		// A BackingStoreException is ignored and the library is still terminated.
		try {
			prefs.putBoolean("selfBraille", selfBraille);
			prefs.putBoolean("useKantenji", useKantenji);
			prefs.putBoolean("useKanjiToKanaTranslator", useKanjiToKanaTranslator);
			prefs.putInt("nTTB_BasicMode", nTTB_BasicMode);
			prefs.putInt("nTtbParam1", nTtbParam1);
			prefs.putInt("nBTT_BasicMode", nBTT_BasicMode);
			prefs.putInt("nBTT_KanaMode", nBTT_KanaMode);
			prefs.flush();
		} catch (BackingStoreException e) {
		}
		// An unlinked library is linked here only to call VBC_Terminate.
		if (dllInstance != null || LinkDll()) {
			dllInstance.VBC_Terminate();
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean Start(Shell shell, int[] nColumns, int[] nLines) {
		// Kept as a long to match the 64-bit VBC_Start2 and VBC_OnInitDialog signatures.
		long handle = shell.handle;
		// When selfBraille is off, nothing is linked or started and false is returned.
		if (!selfBraille)
			return false;
		if (dllInstance != null || LinkDll()) {
			try {
				// Encoded as Shift_JIS bytes for the native side; the title has its own
				// terminating NUL.
				byte[] portSelectTitle = "点字ディスプレイ 接続ポートの選択\0".getBytes("Shift_JIS");
				byte[] javaConnection = "JAVA connection".getBytes("Shift_JIS");
				// JNA copies whatever the library writes into nColumns and nLines back into the
				// caller's arrays. Reserved arguments get 0 or null.
				return dllInstance.VBC_Start2(handle, portSelectTitle, nColumns,
						nLines, 0, javaConnection, null, 0);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean OnInitDlg(Shell shell) {
		long handle = shell.handle;
		if (!selfBraille)
			return false;
		if (dllInstance != null || LinkDll()) {
			return dllInstance.VBC_OnInitDialog(handle, true);
		} else {
			return false;
		}
	}

	@Override
	public boolean End() {
		if (dllInstance != null || LinkDll()) {
			dllInstance.VBC_End();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void FlushConvSettings() {
		// Skipped while the library is unlinked; the changes wait in vbcConvSettings until Init
		// pushes them.
		if (dllInstance != null)
			dllInstance.VBC_SetConvSettings(vbcConvSettings);
	}

	/**
	 * First tries vbc on the library search path, then the full path from GetVbcPath. It succeeds
	 * as soon as either load returns an instance.
	 */
	boolean LinkDll() {
		// Made only on the first call, from the fields' values at that moment, so later calls keep
		// edits already made to it.
		if (vbcConvSettings == null) {
			vbcConvSettings = new VBC_ConvSettings();
			vbcConvSettings.fUseKantenji = useKantenji ? 1 : 0;
			vbcConvSettings.fUseKanjiToKanaTranslator = useKanjiToKanaTranslator ? 1 : 0;
			vbcConvSettings.nTTB_BasicMode = nTTB_BasicMode;
			vbcConvSettings.nTtbParam1 = nTtbParam1;
			vbcConvSettings.nBTT_BasicMode = nBTT_BasicMode;
			vbcConvSettings.nBTT_KanaMode = nBTT_KanaMode;
		}
		try {
			// Throwables such as UnsatisfiedLinkError are swallowed here so that the registry
			// lookup can follow.
			dllInstance = Native.loadLibrary("vbc", VbcDll.class);
			if (dllInstance != null)
				return true;
		} catch (Throwable e) {
		}
		String vbcPath = GetVbcPath();
		if (vbcPath == null) {
			return false;
		}
		try {
			dllInstance = Native.loadLibrary(vbcPath, VbcDll.class);
		} catch (Throwable e) {
			dllInstance = null;
		}
		return dllInstance != null;
	}

	/**
	 * Returns the INST_DIR value of a key under HKEY_LOCAL_MACHINE with vbc.dll appended, or null
	 * if opening the key or reading the value fails.
	 */
	String GetVbcPath() {
		// A long array because the 64-bit registry handle does not fit in an int.
		long[] lpKeyHandle = new long[1];
		try {
			if (OS.RegOpenKeyEx(OS.HKEY_LOCAL_MACHINE, new TCHAR(1,
					"SOFTWARE\\KGS\\KBDC110", true), 0,
					OS.KEY_READ | 9, lpKeyHandle) != 0)
				return null;

			TCHAR buf = new TCHAR(1, 256);
			// Sends the buffer size in and receives the stored value's size back.
			int[] lpcbData = { 256 };
			if (OS.RegQueryValueEx(lpKeyHandle[0], new TCHAR(1, "INST_DIR",
					true), 0, null, buf, lpcbData) != 0)
				return null;

			// strlen stops at the first NUL. vbc.dll is appended with no separator, so the value
			// must end in a backslash to name a file inside that directory.
			return buf.toString(0, buf.strlen()) + "vbc.dll";
		} finally {
			// Closes the key on every path out, provided RegOpenKeyEx stored a handle.
			if(lpKeyHandle[0] != 0)
				OS.RegCloseKey(lpKeyHandle[0]);
		}
	}

	/**
	 * Shows a modal dialog with two checkboxes and runs its own event loop until the dialog is
	 * disposed. Committing by OK, or by releasing Enter on a checkbox or on OK, saves both
	 * choices, copies the kantenji flag into vbcConvSettings, flushes it and returns true. Cancel,
	 * Escape or closing the window returns false. LinkDll must have created vbcConvSettings
	 * beforehand.
	 */
	@Override
	public boolean ShowConversionSettingsUI(Shell parentShell) {

		// Cleared so that every exit other than a commit returns false.
		modalResult = false;
		final Display display = Display.getDefault();
		final Shell shell = new Shell(parentShell, SWT.DIALOG_TRIM
				| SWT.APPLICATION_MODAL);
		shell.setSize(450, 160);
		shell.setText(rc.getString("settings_conversion_title"));
		shell.setLayout(new GridLayout(1, true));
		Composite toolbar1 = new Composite(shell, SWT.NO_FOCUS);
		toolbar1.setLayout(new RowLayout(SWT.HORIZONTAL));
		final Button selfBrailleCheck = new Button(toolbar1, SWT.CHECK);
		selfBrailleCheck.setText(rc.getString("selfBraille_button"));
		// The checkboxes start from the Java fields, not from the library.
		selfBrailleCheck.setSelection(selfBraille);
		Composite toolbar2 = new Composite(shell, SWT.NO_FOCUS);
		toolbar2.setLayout(new RowLayout(SWT.HORIZONTAL));
		final Button useKantenjiCheck = new Button(toolbar2, SWT.CHECK);
		useKantenjiCheck.setText(rc.getString("useKantenji_button"));
		useKantenjiCheck.setSelection(useKantenji);
		KeyAdapter keyAdapter = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Key presses of Enter and Escape just cancel the default action; the handling
				// happens in keyReleased.
				if (e.character == '\r') {
					e.doit = false;
				} else if (e.keyCode == SWT.ESC) {
					e.doit = false;
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if (e.character == '\r') {
					e.doit = false;
					// Mirrors the OK handler: only the kantenji flag reaches the shared structure,
					// and selfBraille stays on the Java side.
					selfBraille = selfBrailleCheck.getSelection();
					useKantenji = useKantenjiCheck.getSelection();
					vbcConvSettings.fUseKantenji = useKantenji ? 1 : 0;
					FlushConvSettings();
					modalResult = true;
					shell.close();
				} else if (e.keyCode == SWT.ESC) {
					e.doit = false;
					shell.close();
				}
			}
		};
		selfBrailleCheck.addKeyListener(keyAdapter);
		useKantenjiCheck.addKeyListener(keyAdapter);
		Composite toolbar3 = new Composite(shell, SWT.NO_FOCUS);
		toolbar3.setLayout(new RowLayout(SWT.HORIZONTAL));
		final Button ok_button = new Button(toolbar3, SWT.NONE);
		ok_button.setText(rc.getString("ok_button"));
		ok_button.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				selfBraille = selfBrailleCheck.getSelection();
				useKantenji = useKantenjiCheck.getSelection();
				vbcConvSettings.fUseKantenji = useKantenji ? 1 : 0;
				FlushConvSettings();
				modalResult = true;
				shell.close();
			}
		});
		// Cancel gets no key listener, so Enter there activates Cancel normally.
		ok_button.addKeyListener(keyAdapter);
		Button cancel_button = new Button(toolbar3, SWT.NONE);
		cancel_button.setText(rc.getString("cancel_button"));
		cancel_button.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				shell.close();
			}
		});
		// pack sets the shell to its preferred size, overriding setSize above.
		shell.pack();
		shell.open();
		shell.layout();
		// Nested event loop; control comes back only once the shell has been closed and disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return modalResult;
	}
}
