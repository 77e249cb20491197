package org.eclipse.swt.internal.win32;

/**
 * Stand-in for SWT's win32 TCHAR: a NUL-terminated character buffer, as CallVBC32/64 pass it to
 * the registry calls of the OS stand-in.
 */
public class TCHAR {
	char[] chars;

	public TCHAR(int codePage, int length) {
		chars = new char[length];
	}

	public TCHAR(int codePage, String string, boolean terminate) {
		chars = (terminate ? string + "\0" : string).toCharArray();
	}

	public int strlen() {
		int i = 0;
		while (i < chars.length && chars[i] != 0)
			i++;
		return i;
	}

	public String toString(int start, int length) {
		return new String(chars, start, length);
	}
}
