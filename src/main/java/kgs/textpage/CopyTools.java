/*
 * Copies a list of files or folders into a destination folder on a worker thread, while a modal
 * SWT dialog shows the current name and a progress bar. ShowCopyFolder resets the shared volatile
 * fields, builds the dialog, starts run on a new thread and spins the event loop. A display timer
 * polls those fields to update the view, opens message boxes the worker asks for through
 * CallMsgBox, and closes the dialog once copyDone or cancelCopy is set. The worker first totals
 * the source sizes with CountSize, then recurses through CopyFolder down to CopyFile, adding each
 * written chunk to the copied total.
 */
package kgs.textpage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs a folder copy on a worker thread while a modal dialog shows its progress. The two threads
 * share these volatile fields, and a UI timer polls them.
 */
public class CopyTools implements Runnable
{
	String[] srcPathList;
	String destParentPath;
	Thread theThread;
	/**
	 * Set by the worker only when the copy ended without a cancel; the timer closes the dialog
	 * when it sees it.
	 */
	volatile boolean copyDone = false;
	volatile boolean cancelCopy = false;
	/**
	 * The worker's CopyFolder outcome, which ShowCopyFolder returns only when copyDone is set.
	 */
	volatile boolean result = false;
	/**
	 * Byte total of all sources and bytes written so far; their ratio drives the progress bar.
	 */
	volatile long totalDataSize;
	volatile long totalCopyedSize;
	/**
	 * Nonzero SWT style bits ask the UI timer to open a message box; the worker then waits until
	 * msgBoxResult turns nonzero.
	 */
	volatile int msgBoxButtons;
	volatile String msgBoxMessage;
	volatile int msgBoxResult;
	volatile String currentDataName = null;
	/**
	 * Blocks the calling UI thread in its own event loop until the dialog closes, then returns the
	 * worker's result only if the copy finished without a cancel; any other close gives false.
	 */
	public boolean ShowCopyFolder(Shell parentForm, String[] srcPathList, String destParentPath)
	{
		// Resets the shared state so one instance can run more than one copy.
		copyDone = false;
		cancelCopy = false;
		result = false;
		totalDataSize = 0;
		totalCopyedSize = 0;
		currentDataName = null;
		final Display display = Display.getDefault();
        //メインのシェル
		final Shell shell = new Shell(parentForm, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
        shell.setSize(450, 60);
        shell.setText("データのコピー中");
        shell.setLayout(new GridLayout(1, true));
		//上分コントロールコンポーザ
        Composite messageComposite = new Composite(shell, SWT.NO_FOCUS);
        messageComposite.setLayout(new RowLayout(SWT.HORIZONTAL));
		final Label msgLabel = new Label(messageComposite, SWT.NONE);
		msgLabel.setText("データをコピーしています。しばらくお待ちください。");
		//プログレスバー	
        Composite prBarComposite = new Composite(shell, SWT.NO_FOCUS);
        prBarComposite.setLayout(new RowLayout(SWT.HORIZONTAL));
		final ProgressBar prBar = new ProgressBar(prBarComposite, SWT.HORIZONTAL);
	   	prBar.setMaximum(99);
	   	prBar.setMinimum(0);
		prBar.setBounds(5, 50, 500, 20);
        // First tick comes after one second and each later one half a second after the last, until
        // a finished or cancelled copy closes the shell and the rescheduling stops.
        display.timerExec(1000, new Runnable() 
        {
        	public void run() 
        	{
        		if(shell.isDisposed())
        			return;
        		if(copyDone == true)
        		{
        			shell.close();
        		} else if(cancelCopy == true)
        		{
        			shell.close();
        		}else
        		{
        			if(currentDataName != null)
        			{
        				msgLabel.setText(String.format("%s をコピー中です。",  currentDataName));
        			}
        			if(totalDataSize > 0)
        			{
        				int perc;
        				// Multiplying by 100 before dividing keeps integer precision, e.g. 3000 of
        				// 12000 bytes gives 300000 / 12000 = 25.
        				perc =  (int)((100*totalCopyedSize)/totalDataSize);
        				prBar.setSelection(perc);
        			}
        			if(msgBoxButtons != 0)
        			{
        				MessageBox msgBox = new MessageBox(shell, msgBoxButtons);
        				msgBox.setText("データのコピー");
        				msgBox.setMessage(msgBoxMessage);
        				// Clearing the buttons stops the same box from opening again on the
        				// next tick. It comes before the answer, which the worker waits on, so
        				// that the worker's next request is not cleared.
        				msgBoxButtons = 0;
        				// open is modal, so the next timer tick is only scheduled after the user
        				// answers.
        				msgBoxResult = msgBox.open();
        			}
        			display.timerExec(500, this);  //次の呼び出しタイマーの設定	        				
        		}
        	}
        });
		//サブ分コントロールコンポーザ
        Composite subComposite = new Composite(shell, SWT.NO_FOCUS);
        subComposite.setLayout(new RowLayout(SWT.HORIZONTAL));
		//キャンセルボタン
		Button cancelButton = new Button(subComposite, SWT.NONE);
		cancelButton.setText("キャンセル");
		cancelButton.addListener(SWT.Selection, new Listener() 
		{
			public void handleEvent(Event e) 
			{
				cancelCopy = true;
			}
		});
		
		// run reads the sources from these fields, so they must be set before the thread starts.
		this.srcPathList = srcPathList;
		this.destParentPath = destParentPath;
		new Thread(this).start();
		
		//シェル表示
		shell.pack();
		shell.open();
		shell.layout();
		// イベントループ。フォームが廃棄されると自動的にループを抜ける
		while (!shell.isDisposed()) 
		{
			if (!display.readAndDispatch()) display.sleep();
		}
		
		// Closing the dialog from its title bar cancels too. After a cancel the worker may still be
		// running here. It stops at its next cancelCopy check.
		cancelCopy = true;
		if(copyDone == true)
		{
			return result;
		}else
		{
			return false;
		}
	}
	///コピー処理本体///////////////////////////////////////////////////////
	public void run()
	{
		theThread = Thread.currentThread();
		result = CopyFolder(srcPathList, destParentPath);
		// A cancelled copy leaves copyDone false, so ShowCopyFolder returns false even if
		// CopyFolder reported success.
		if(cancelCopy != true)
		{
			copyDone = true;
		}
		theThread = null;
	}
	///MsgBox表示//////////////////////////////////////////////////////////
	int CallMsgBox(String message, int buttons)
	{
		// The message is stored before the buttons because the timer opens a box as soon as it
		// sees nonzero buttons.
		msgBoxMessage = message;
		msgBoxButtons = buttons;
		msgBoxResult = 0;
		//メッセージボックス終了待ち
		while(msgBoxResult == 0)
		{
			if(cancelCopy)
			{
				//メッセージボックスがキャンセルになったことにする
				return SWT.CANCEL;
			} else
			{
				try
				{
					Thread.sleep(100);					
				}catch(Exception e)
				{
					//スレッドによる割り込みがあった？スレッドが中断した
					//メッセージボックスがキャンセルになったことにする
					return SWT.CANCEL;
				}
			}
		}
		return msgBoxResult;
	}
	
	/**
	 * Sums the sizes of every path in the list; a null list gives 0.
	 */
	public long CountSize(String[] pathList)
	{
		long totalSize = 0;
		if(pathList != null)
		{
			for(int i = 0; i < pathList.length; i++)
			{
				totalSize = totalSize + CountSize(new File(pathList[i]));
			}			
		}
		return totalSize;
	}
	/**
	 * Returns a file's length or a folder's recursive total; missing paths, unlistable folders and
	 * a cancel during the walk count as 0.
	 */
	public long CountSize(File srcFolder)
	{
		long totalSize = 0;
		if(!srcFolder.exists())
		{
			//ファイルがない
			return 0;
		}
		if(srcFolder.isDirectory())
		{
			//これがフォルダ
			File[] dirs = srcFolder.listFiles();
			if(dirs == null)
			{
				//一覧を取得できない
				return 0;
			}
			for(int i = 0; i < dirs.length; i++)
			{
				if(cancelCopy)
				{
					//キャンセルされた
					return 0;
				}
				totalSize = totalSize + CountSize(dirs[i]);
			}
			return totalSize;
		}else
		{
			return srcFolder.length();
		}
	}
	//フォルダのコピー
	public boolean CopyFolder(String[] srcPathList, String destParentPath)
	{
		if(srcPathList == null)
		{
			//コピーするべきものはなにもない
			return true;
		}
		//コピー先の存在確認
		File destFolder = new File(destParentPath);
		// mkdir creates only the last folder of the path, so its parent must already exist.
		if(!destFolder.exists())
		{
			//コピー先が存在しない
			//コピー先を作成する
			destFolder.mkdir();
		}else if(!destFolder.isDirectory()){
			//同名のフォルダではなくてファイルが存在するのでエラーでやめる			
			//メッセージ「同名のファイルが存在するため、ディレクトリを作成できません。」
			String msgStr = String.format("同名のファイルが存在するため、ディレクトリを作成できません。\r\n%s", destFolder.getAbsolutePath());
			CallMsgBox(msgStr, SWT.OK | SWT.ICON_INFORMATION);
			return false;
		}
		//全容量を検索する
		totalDataSize = CountSize(srcPathList);
		totalCopyedSize =0;
		for(int i = 0; i < srcPathList.length; i++)
		{
			File srcFolder = new File(srcPathList[i]);
			currentDataName = srcFolder.getName();
			//フォルダをコピーする
			if(!CopyFolder(srcFolder, new File(destFolder, srcFolder.getName()) ))
			{
				return false;
			}
		}
		return true;
	}
	//フォルダのコピー
	public boolean CopyFolder(File srcFolder, File destFolder)
	{
		if(!srcFolder.exists())
		{
			//ファイルがない
			return false;
		}
		
		if(srcFolder.isDirectory())
		{
			//これがフォルダ
			//コピー先の存在確認
			if(!destFolder.exists())
			{
				//コピー先が存在しない
				//コピー先を作成する
				destFolder.mkdir();
			}else if(destFolder.isFile())
			{
				//同名のフォルダではなくてファイルが存在するのでエラーでやめる
				//メッセージ「同名のファイルが存在するため、ディレクトリを作成できません。」
				String msgStr = String.format("同名のファイルが存在するため、ディレクトリを作成できません。\r\n%s", destFolder.getAbsolutePath());
				CallMsgBox(msgStr, SWT.OK | SWT.ICON_INFORMATION);
				return false;
			}
			//サブフォルダをコピーする
			File[] dirs = srcFolder.listFiles();
			if(dirs == null)
			{
				String msgStr = String.format("フォルダの内容を読み取れないため、コピーできません。\r\n%s", srcFolder.getAbsolutePath());
				CallMsgBox(msgStr, SWT.OK | SWT.ICON_INFORMATION);
				return false;
			}
			for(int i = 0; i < dirs.length; i++)
			{
				// Cancel is checked between entries, so a large folder stops before its next
				// child.
				if(cancelCopy)
				{
					//キャンセルされた
					return false;
				}
				if( !CopyFolder(dirs[i], new File(destFolder, dirs[i].getName())) ) 
				{
					return false;
				}
			}
			return true;
		}else
		{
			//ファイルのコピー
			while(true)
			{
				int result =  CopyFile(srcFolder, destFolder);
				switch(result)
				{
					case 0:
						return false;
					case 1:
						return true;
					case 2:
						//戻り値がエラーだったのでメッセージをだす
						String msgStr = String.format("ファイルがコピーできませんでした。再試行しますか？\r\n%s", destFolder.getAbsolutePath());
						int msgResult = CallMsgBox(msgStr, SWT.YES | SWT.NO);
						if(msgResult != SWT.YES)
						{
							//コピーの全体をキャンセルする
							return false;
						}
						break;
					default:
						break;
				}
			}
		}
	}
	////ファイルのコピー////////////////////////////////////////
	//戻り値 0:エラー 1:成功 2:エラー
	public int  CopyFile(File sFile, File dFile)
	{
		// Returns 1 when all bytes were written, 0 when a folder of that name blocks the file or a
		// cancel came mid-copy, and 2 when opening, reading or writing threw, which the caller
		// offers to retry.
		if( ((dFile.exists()) == true) && (dFile.isDirectory() == true) )
		{
			//同名のフォルダがすでに存在する。このファイルは作成できない
			//メッセージ「同名のディレクトリが存在するため、ファイルを作成できません。」
			String msgStr = String.format("同名のディレクトリが存在するため、ファイルを作成できません。\r\n%s", dFile.getAbsolutePath());
			CallMsgBox(msgStr, SWT.OK | SWT.ICON_INFORMATION);
			return 0;
		}
		//ファイルのコピー
		BufferedInputStream inBuf = null;
		BufferedOutputStream outBuf = null;
		try
		{
			//入力
			inBuf = new BufferedInputStream(new FileInputStream(sFile));
			//出力
			outBuf = new BufferedOutputStream(new FileOutputStream(dFile));
			// Copies in 64 KiB chunks; cancel is checked after each read, so at most one more
			// chunk is read before stopping.
			byte[] b = new byte[65536];
			int len;
			//コピー処理
			while( (len = inBuf.read(b)) != -1 )
			{
				if(cancelCopy)
				{
					//キャンセルされた
					outBuf.close();
					inBuf.close();
					return 0;
				}
				outBuf.write(b, 0, len);
				// Each chunk is added to the shared total that the timer turns into a percentage.
				totalCopyedSize = totalCopyedSize + len;
			}
			//終了処理
			outBuf.close();
			inBuf.close();
		}catch(Exception e)
		{
			//メッセージ「ファイルがコピーできませんでした。再試行しますか？」
			if(outBuf != null){try{outBuf.close();}catch(Exception e2){}}
			if(inBuf != null){try{inBuf.close();}catch(Exception e2){}}
			return 2;
		}
		return 1;
	}
	
	

}
