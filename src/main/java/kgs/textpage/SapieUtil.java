/*
 * Manages downloaded archives and the folders built from them. GetDownloadFileName fixes the
 * download path, and OnResult code 6 opens a modal progress dialog. That dialog starts run() on a
 * worker thread, which unzips the archive, moves each recognized data folder into one of two
 * destination folders, and deletes the temporary files. The worker and the UI thread share the
 * volatile flags unzipDone, cancelUnzip and result, which the dialog polls on a timer. The other
 * methods fill and read SWT List and Combo widgets from those folders or from file system roots,
 * delete folders, put paths on the clipboard and launch an external program.
 */
package kgs.textpage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.filechooser.FileSystemView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class SapieUtil implements Runnable
{
	// 最初に１回だけ生成するオブジェクト

	SettingsUI				settingsUI;

	// 生成時に登録して継続的に使うデータ

	public			Shell			mainFrame;			// メインフレーム

	/**
	 * Set by GetDownloadFileName and cleared by OnDownloadSucceeded or OnDownloadFailed; while it
	 * is null, OnDownloadSucceeded does nothing and returns false.
	 */
	String			activeDownloadPath;
	/**
	 * Holds the worker thread only while run is executing, and is null otherwise.
	 */
	Thread			theThread;
	/**
	 * These counters grow with every folder moved by MoveSapieDataSub and are reset only by the
	 * constructor.
	 */
	public			int				newDaisyDataCount;
	public			int				newBrlDataCount;
	/**
	 * Volatile because the worker thread writes these flags while the UI thread's timer and event
	 * loop read them.
	 */
	volatile boolean	unzipDone;
	volatile boolean	cancelUnzip;
	volatile boolean	result;

	// コンストラクタ

	public SapieUtil()
	{
		// 最初の１回だけ生成する情報
		settingsUI = null;

		// 継続的に参照するデータ
		mainFrame = null;

		// ワーク
		settingsUI = SettingsUI.GetUniqueInstance();
		activeDownloadPath = null;
		theThread = null;
		newDaisyDataCount = 0;
		newBrlDataCount = 0;
		unzipDone = false;
		cancelUnzip = false;
		result = false;
	}

	/**
	 * The ".exe" test is a case-sensitive substring match anywhere in the address, so
	 * "a/x.exe?id=1" gives download.exe and anything else gives download.zip.
	 */
	public String GetDownloadFileName(String srcAddress)
	{
		String			dstFilePath;
		String			dstDir = settingsUI.GetSapieDownloadPath(true, 0);

		if(srcAddress.indexOf(".exe") >= 0) {
			dstFilePath = dstDir + File.separator + "download.exe";
		}
		else {
			dstFilePath = dstDir + File.separator + "download.zip";
		}

		activeDownloadPath = dstFilePath;
		return dstFilePath;
	}

	public boolean OnDownloadSucceeded()
	{
		boolean			ret = false;

		do {

			if(activeDownloadPath == null)
				break;

			// SapieDataをdownload内に展開する
			try {
				// The do/while(false) lets the null check above skip straight to clearing the
				// path.
				Thread.sleep(500);		// 必要かも・・
				String			dstDir = settingsUI.GetSapieDownloadPath(true, 0);

				if(unzip(activeDownloadPath, dstDir) == true) {
					Thread.sleep(500);		// 必要かも・・
					int				daisyCount;

					// The count includes folders of both kinds, so success means at least one
					// recognized folder was moved.
					daisyCount = MoveSapieData(dstDir + File.separator + "download");
					if(daisyCount > 0)
						ret = true;
				}

				// ダウンロードしたデータは削除する
				DeleteFolder(new File(dstDir + File.separator + "download"));
				// Cleanup runs whether or not unzip succeeded, but an exception such as an
				// interrupted sleep skips it.
				new File(activeDownloadPath).delete();
			} catch(Exception e) {
			}

		} while(false);

		// Cleared even on failure, so a repeated call without a new GetDownloadFileName returns
		// false.
		activeDownloadPath = null;
		return ret;
	}

	public boolean OnDownloadFailed()
	{
		activeDownloadPath = null;

		return true;
	}

	/**
	 * The parameter shadows the field result; the method always returns true, and only code 5
	 * leads to a sound.
	 */
	public boolean OnResult(int result)
	{
		boolean			ret = true;
		String			sound = null;

		switch(result){
		case 5 :
			sound = "Open_Ddim";
			break;
		case 6 :
			// ShowUnzip blocks until its dialog closes, and its return value is dropped here.
			ShowUnzip(mainFrame);
			break;
		case 7 :
			OnDownloadFailed();
			break;
		case 9 :
			{
				MessageBox		messageBox = new MessageBox(Display.getDefault().getActiveShell(), SWT.ICON_INFORMATION | SWT.OK);
				messageBox.setText("\u30b5\u30d4\u30a8\u56f3\u66f8\u9928\u306e\u691c\u7d22");
				messageBox.setMessage("\u73fe\u5728\u30a4\u30f3\u30bf\u30fc\u30cd\u30c3\u30c8\u306b\u63a5\u7d9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\r\n\u63a5\u7d9a\u3092\u78ba\u8a8d\u3057\u3066\u3084\u308a\u76f4\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
				messageBox.open();
			}
			break;
		default :
			break;
		}

		if(sound != null)
			PlaySound(sound);

		return ret;
	}

	public boolean ShowUnzip(Shell parentShell)
	{
		// The flags are reset before the worker starts, so values left from an earlier run cannot
		// close the new dialog at once.
		unzipDone = false;
		cancelUnzip = false;
		result = false;

		boolean			ret = false;
		final Display	display = Display.getDefault();
		final Shell		shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		shell.setSize(450, 60);
		shell.setText("\u30c7\u30fc\u30bf\u306e\u89e3\u51cd\u4e2d");
		shell.setLayout(new GridLayout(1, true));
		// The timer first fires after 1000 ms and then every 500 ms, closing the shell once the
		// worker finishes or the user cancels; polling is used because the worker thread does not
		// touch the widgets.
		display.timerExec(1000, new Runnable(){public void run(){
			if(shell.isDisposed())
				return;
			if(unzipDone || cancelUnzip) {
				shell.close();
			}
			else {
				display.timerExec(500, this);
			}
		}});

		Composite			c1 = new Composite(shell, SWT.NO_FOCUS);
		c1.setLayout(new RowLayout(SWT.HORIZONTAL));
		Label				l1 = new Label(c1, SWT.NONE);
		l1.setText("\u30c7\u30fc\u30bf\u3092\u89e3\u51cd\u3057\u3066\u3044\u307e\u3059\u3002\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u304f\u3060\u3055\u3044\u3002");

		Composite			c2 = new Composite(shell, SWT.NO_FOCUS);
		c2.setLayout(new RowLayout(SWT.HORIZONTAL));
		Button				b2 = new Button(c2, SWT.NONE);
		b2.setText("\u30ad\u30e3\u30f3\u30bb\u30eb");
		// Cancel only sets the flag; unzip checks it between entries, so the entry being written
		// still finishes before the timer closes the dialog.
		b2.addListener(SWT.Selection, new Listener(){public void handleEvent(Event e){
			cancelUnzip = true;
		}});

		// The worker runs this object's run method, which calls OnDownloadSucceeded.
		new Thread(this).start();

		shell.pack();
		shell.open();
		shell.layout();

		// This local event loop is what makes the call block until the dialog is disposed.
		while(shell.isDisposed() != true) {
			if(display.readAndDispatch() != true)
				display.sleep();
		}

		// After a cancel, unzipDone stays false, so the method returns false even if the worker
		// later succeeds.
		if(unzipDone)
			ret = result;

		return ret;
	}

	public void run()
	{
		theThread = Thread.currentThread();
		theThread.setPriority(Thread.NORM_PRIORITY);
		result = OnDownloadSucceeded();

		// unzipDone is left false on cancel, so ShowUnzip ignores the result.
		if(cancelUnzip != true)
			unzipDone = true;

		theThread = null;
	}

	public boolean unzip(String zipFilePath, String dstDir)
	{
		boolean			ret = false;
		File 			file = new File(zipFilePath);
		// The folder name is the archive name without its last extension, e.g. ".../download.zip"
		// gives ".../download".
		File 			dir = new File(file.getParent(), file.getName().substring(0, file.getName().lastIndexOf(".")));

		if (!dir.mkdir())
		System.out.println("Couldn't create directory because directory with the same name exists.: " + dir);

		ZipFile			zipFile = null;
		try {

			// Entry names are decoded as Shift-JIS.
			zipFile = new ZipFile(zipFilePath, Charset.forName("Shift-JIS"));
			Enumeration<? extends ZipEntry> enu = zipFile.entries();
			// Cancellation is checked once per entry.
			while(enu.hasMoreElements() && cancelUnzip != true){
				ZipEntry zipEntry = enu.nextElement(); 
				// Entries are written under dstDir plus the archive's base name, so "download.zip"
				// lands in dstDir/download, the folder that OnDownloadSucceeded scans and then
				// deletes.
				File dstRoot = new File(dstDir + File.separator + dir.getName());
				File newFile = new File(
					dstRoot,
					zipEntry.getName()
				);

				// 展開先の外を指すエントリは展開しない
				if(!newFile.getCanonicalPath().startsWith(dstRoot.getCanonicalPath() + File.separator))
					continue;

				if(zipEntry.isDirectory()){
					newFile.mkdir();
				}else{
					BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));

					// Parent folders are created here because an archive may list a file without
					// first listing its directory entry.
					if(!newFile.getParentFile().exists()){
						newFile.getParentFile().mkdirs();
					}

					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newFile));

					// Files are copied in 64 KiB chunks.
					byte[]		buf = new byte[65536];
					int			bufReadSize = 0;

					try {
						while((bufReadSize = bis.read(buf)) != -1)
							bos.write(buf, 0, bufReadSize);
					}
					finally {
						try {
							bos.close();
						}
						catch(Exception ee) {}

						try {
							bis.close();
						}
						catch(Exception ee) {}
					}
				}
			}

		   	// A cancelled run returns false even though the entries already written stay on disk.
		   	if(cancelUnzip != true)
		   		ret = true;

		} catch(Exception ee) {
			System.out.println(ee.toString());
			// The finally block still closes the archive after this early return.
			return false;
		} finally {
			if(zipFile != null) {
				try {
					zipFile.close();
				} catch(Exception e) {
				}
			}
		}
	
	   	return ret;
	}

	public int MoveSapieData(String sapieDataPath)
	{
		// The two destinations are whatever GetSapieDownloadPath returns for indexes 1 and 2, the
		// same folders that SetDaisyDataList and SetBrlDataList list.
		return MoveSapieDataSub("", new File(sapieDataPath), settingsUI.GetSapieDownloadPath(true, 1), settingsUI.GetSapieDownloadPath(true, 2));
	}

	/**
	 * Walks subfolders depth-first and skips plain files; a recognized folder is moved whole and
	 * not searched further, while any other folder is searched recursively. dispName only gains a
	 * ">" per level and is passed down. Returns the total number of folders moved.
	 */
	public int MoveSapieDataSub(String dispName, File srcDir, String dstDaisyDataDir, String dstBrlDataDir)
	{
		int				rtc = 0;
		File []			dirs;
		String			fn = dispName + ">";

		dirs = srcDir.listFiles();

		for(int di = 0; di < dirs.length; di++){
			if(dirs[di].isFile())
				continue;

			if(IsDaisyData(dirs[di])) {
				try {
					String			newName;
					File			newDataDir;

					// The new name is the destination, the folder name, a space and
					// MyDateTime.ToString of the current time, e.g. "Book" becomes "<dst>/Book
					// <time>".
					newName = String.format("%s%s%s %s", dstDaisyDataDir, File.separator, dirs[di].getName(), MyDateTime.ToString(System.currentTimeMillis()));
					newDataDir = new File(newName);

					// A folder that cannot be renamed is not counted as moved.
					if(dirs[di].renameTo(newDataDir) != true)
						continue;

					// Waits up to 10 × 200 ms = 2 s for the rename to show; the folder is counted
					// even if that wait runs out.
					for(int i = 0; i < 10; i++) {
						Thread.sleep(200);
						if(newDataDir.exists() && dirs[di].exists() != true)
							break;
					}

					newDaisyDataCount++;
					rtc++;
				} catch(Exception e) {
				}
			}
			else if(IsBrlData(dirs[di])) {
				try {
					String			newName;

					newName = String.format("%s%s%s %s", dstBrlDataDir, File.separator, dirs[di].getName(), MyDateTime.ToString(System.currentTimeMillis()));

					if(dirs[di].renameTo(new File(newName)) != true)
						continue;

					// Unlike the branch above, this wait only checks that the source is gone.
					for(int i = 0; i < 10; i++) {
						Thread.sleep(200);
						if(dirs[di].exists() != true)
							break;
					}

					newBrlDataCount++;
					rtc++;
				} catch(Exception e) {
				}
			}
			else {
				rtc += MoveSapieDataSub(fn, dirs[di], dstDaisyDataDir, dstBrlDataDir);
			}
		}

		return rtc;
	}

	/**
	 * True when any file directly inside the folder has ".ncx", "ncc.htm" or "discinfo.html" in
	 * its name, ignoring case. It is checked before IsBrlData, so a folder matching both goes to
	 * the first destination.
	 */
	boolean IsDaisyData(File dir)
	{
		boolean			ret = false;
		File []			files = dir.listFiles();

		do {

		    for(int i = 0; files != null && i < files.length; i++) {
				if (files[i].exists() && files[i].isFile()) {

					if(TestKeyword(files[i].getName(), ".ncx") == true) {
						ret = true;
						break;
					}
					if(TestKeyword(files[i].getName(), "ncc.htm") == true) {
						ret = true;
						break;
					}
					if(TestKeyword(files[i].getName(), "discinfo.html") == true) {
						ret = true;
						break;
					}

				}
			}

		} while(false);

		return ret;
	}

	/**
	 * Same test as IsDaisyData, using "detail.txt", ".bes" and ".bet".
	 */
	boolean IsBrlData(File dir)
	{
		boolean			ret = false;
		File []			files = dir.listFiles();

		do {

		    for(int i = 0; files != null && i < files.length; i++) {
				if (files[i].exists() && files[i].isFile()) {

					if(TestKeyword(files[i].getName(), "detail.txt") == true) {
						ret = true;
						break;
					}
					if(TestKeyword(files[i].getName(), ".bes") == true) {
						ret = true;
						break;
					}
					if(TestKeyword(files[i].getName(), ".bet") == true) {
						ret = true;
						break;
					}

				}
			}

		} while(false);

		return ret;
	}

	/**
	 * Display.getCurrent is null off the UI thread, so this must be called on that thread; it
	 * always returns true.
	 */
	public boolean CopyFileToClipboard(String [] srcList)
	{
		boolean			ret = false;
		Display			display = Display.getCurrent();
		Clipboard		clipboard = new Clipboard(display);
		Object [] 		dataArray = new Object[]{srcList}; //配列にして渡す
		Transfer[] 		transferArray = new Transfer[]{FileTransfer.getInstance()}; //データの種類
		clipboard.setContents(dataArray, transferArray);
		clipboard.dispose(); //リソース解放

		ret = true;
		return ret;
	}

	/**
	 * Deletes children before the folder itself because File.delete fails on a non-empty
	 * directory. Returns true whenever the folder existed, even if a delete failed.
	 */
	public boolean DeleteFolder(File dir)
	{
		boolean			ret = false;
		
		if(dir.exists() != true)
		    return ret;

		if(dir.isDirectory()) {
		    File[] files = dir.listFiles();
		    for(File f : files) {
		        DeleteFolder(f);
		    }
		}

		dir.delete();

		ret = true;
		return ret;
	}

	/**
	 * Always returns true, whatever the deletes did.
	 */
	public boolean DeleteFolders(String [] srcList)
	{
		boolean			ret = true;

		for(String root : srcList)
			DeleteFolder(new File(root));

		return ret;
	}

	public boolean DeleteSelectedListItem(List dstList)
	{
		boolean			ret = false;
		int []			selectedIndices = dstList.getSelectionIndices();

		do {

			if(selectedIndices == null)
				break;

			int				count = selectedIndices.length;

			// Removing from the highest index down keeps the lower indices valid; with [1,3]
			// selected, 3 is removed and then 1.
			for(int i = count - 1; i >= 0; i--)
				dstList.remove(selectedIndices[i]);

			ret = true;

		} while(false);

		return ret;
	}

	/**
	 * A case-insensitive substring test: "Book.NCX" matches ".ncx" at offset 4, and regionMatches
	 * returns false rather than throwing when the keyword would run past the end.
	 */
	boolean TestKeyword(String srcFn, String keyword)
	{
		boolean			ret = false;
		int				len = keyword.length();

		for(int ii = 0; ii < srcFn.length(); ii++) {
			if(srcFn.regionMatches(true, ii, keyword, 0, len) == true) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	/**
	 * Adds each subfolder's name and stores its absolute path as data keyed by that name, which
	 * GetItemPath reads back; the first item is selected when there is any.
	 */
	public int SetDaisyDataList(List dstList)
	{
		int				rtc = 0;
		String			path = settingsUI.GetSapieDownloadPath(true, 1);
		File			dir = new File(path);
		if(dir.exists() != true)
			return rtc;

		File []			files = dir.listFiles();
		if(files == null)
			return rtc;

		for(File sub : files){
			if(sub.exists() != true)
				continue;

			if(sub.isFile())
				continue;

			dstList.add(sub.getName());
			dstList.setData(sub.getName(), sub.getAbsolutePath());
			rtc++;
		}

		if(rtc > 0)
			dstList.setSelection(0);

		return rtc;
	}

	/**
	 * The same as SetDaisyDataList, but for the folder at index 2.
	 */
	public int SetBrlDataList(List dstList)
	{
		int				rtc = 0;
		String			path = settingsUI.GetSapieDownloadPath(true, 2);
		File			dir = new File(path);
		if(dir.exists() != true)
			return rtc;

		File []			files = dir.listFiles();
		if(files == null)
			return rtc;

		for(File sub : files){
			if(sub.exists() != true)
				continue;

			if(sub.isFile())
				continue;

			dstList.add(sub.getName());
			dstList.setData(sub.getName(), sub.getAbsolutePath());
			rtc++;
		}

		if(rtc > 0)
			dstList.setSelection(0);

		return rtc;
	}

	/**
	 * SWT returns an empty array when nothing is selected, so the result is then an empty array.
	 * Paths come from data keyed by item text, as stored by the two list fillers.
	 */
	public String [] GetItemPath(List srcList)
	{
		String []		ret = null;
		int []			selectedIndices = srcList.getSelectionIndices();

		do {

			if(selectedIndices == null)
				break;

			int				count = selectedIndices.length;

			ret = new String[count];
			for(int i = 0; i < count; i++)
				ret[i] = (String) srcList.getData(srcList.getItem(selectedIndices[i]));

		} while(false);

		return ret;
	}

	/**
	 * Adds one entry per file system root and selects the first root that holds a folder named fn,
	 * or index 0 otherwise. Returns the number of roots added.
	 */
	public int SetRemovableDriveList(Combo dstCombo, String fn)
	{
		int				rtc = 0;
		int				dstIndex = -1;
		FileSystemView	fsv = FileSystemView.getFileSystemView();

		for(File root:File.listRoots()){
			String			driveName = root.getPath();
			String			desc = fsv.getSystemTypeDescription(root) ;
			if(desc != null)
				driveName = String.format("%s %s", driveName, desc);
			if(fn != null && dstIndex == -1) {
				File		dstFile = new File(root, fn);
				if(dstFile.exists() && dstFile.isDirectory())
					dstIndex = rtc;
			}

			// Roots that report zero total space get no free-space suffix.
			if(root.getTotalSpace() > 0) {
				String			freeSpace = null;
				long			space = root.getFreeSpace();
				// 1024*1024*1024 = 1073741824 still fits in an int; e.g. 5368709120 free bytes is
				// at least g and formats as "5.0" with the first suffix.
				final long		g = 1024 * 1024 * 1024;
				final long		m = 1024 * 1024;
				final long		k = 1024;

				if (space >= g) {
				    freeSpace = String.format("%3.1f\u30ae\u30ac\u30d0\u30a4\u30c8", (double)space / g);
				}
				else if (space >= m) {
				    freeSpace = String.format("%3.1f\u30e1\u30ac\u30d0\u30a4\u30c8", (double)space / m);
				}
				else if (space >= k) {
				    freeSpace = String.format("%3.1f\u30ad\u30ed\u30d0\u30a4\u30c8", (double)space / k);
				}
				else {
				    freeSpace = String.format("%d\u30d0\u30a4\u30c8", space);
				}

				if(freeSpace != null)
					driveName = String.format("%s  %s \u30d5\u30ea\u30fc", driveName, freeSpace);
			}
			dstCombo.add(driveName);
			dstCombo.setData(driveName, root.getPath());
			rtc++;
		}

		if(dstIndex == -1)
			dstIndex = 0;

		dstCombo.select(dstIndex);

		return rtc;
	}

	/**
	 * Returns the root path stored by SetRemovableDriveList, or null when nothing is selected.
	 */
	public String GetItemDrive(Combo srcCombo)
	{
		String			ret = null;
		int				selectedIndex = srcCombo.getSelectionIndex();
		do {

			if(selectedIndex < 0)
				break;

			ret = (String) srcCombo.getData(srcCombo.getItem(selectedIndex));

		} while(false);

		return ret;
	}

	/**
	 * Looks for the executable beside the class path, which must be a single existing file such as
	 * one jar. Returns true once the process starts, without waiting for it to finish.
	 */
	public boolean RunBmTerm(String optStr)
	{
		boolean		ret = false;
		File		classpath = new File(System.getProperty("java.class.path"));
		if(classpath.exists() != true || classpath.isFile() != true)
			return ret;

		String		program = classpath.getParent() + File.separator + "bmterm.exe";
		String []	params = new String[]{program, "/VBC", "/NaiivData", optStr};

		try {
			Runtime r = Runtime.getRuntime();
			r.exec(params);
			ret = true;
		} catch(Exception e) {
		}

		return ret;
	}

	/**
	 * Plays on its own thread so the caller is not blocked, and is skipped when pageChangingSound
	 * is off.
	 */
	void PlaySound(String soundName)
	{
		if(settingsUI.pageChangingSound != true)
			return;

		MidiSound midiSound = new MidiSound(soundName);
		Thread m = new Thread(midiSound);
		m.start();
	}

}
