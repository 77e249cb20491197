package kgs.misctextpage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Debug lines and small line-based files (the cookie table, argument files).
 */
public class LogOut {
	public void Output(String line) {
		System.err.println(line);
	}

	/**
	 * The file's lines, or null when it can't be read.
	 */
	public ArrayList<String> ReadFile(String path) {
		try {
			return new ArrayList<String>(Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * A null list writes nothing.
	 */
	public void WriteFile(ArrayList<String> lines, String path) {
		if (null == lines)
			return;
		try {
			Files.write(Paths.get(path), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
