package org.eclipse.swt.internal.win32;

/**
 * Stand-in for the Windows registry calls of SWT's win32 OS class, which the GTK build of SWT
 * does not hold. This host has no registry: every key is reported missing, so CallVBC32/64
 * fall back to "no vbc library".
 */
public class OS {
	public static final long HKEY_LOCAL_MACHINE = 0x80000002L;
	public static final int KEY_READ = 0x20019;
	static final int ERROR_FILE_NOT_FOUND = 2;

	public static int RegOpenKeyEx(long hKey, TCHAR lpSubKey, int ulOptions, int samDesired, long[] phkResult) {
		return ERROR_FILE_NOT_FOUND;
	}

	public static int RegOpenKeyEx(long hKey, TCHAR lpSubKey, int ulOptions, int samDesired, int[] phkResult) {
		return ERROR_FILE_NOT_FOUND;
	}

	public static int RegQueryValueEx(long hKey, TCHAR lpValueName, int lpReserved, int[] lpType, TCHAR lpData, int[] lpcbData) {
		return ERROR_FILE_NOT_FOUND;
	}

	public static int RegCloseKey(long hKey) {
		return 0;
	}
}
