package jp.co.dalvozo.common.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Finds files by a wildcard name pattern ('*' any run of characters, '?' one character) in a
 * directory and all its subdirectories.
 */
public class MrswFileSearch {

	/**
	 * Never returns null: a missing directory or no match gives an empty array.
	 */
	public File[] listFiles(String directory, String pattern) {
		ArrayList<File> files = new ArrayList<File>();
		search(new File(directory), toRegex(pattern), files);
		return files.toArray(new File[files.size()]);
	}

	private void search(File directory, Pattern pattern, ArrayList<File> files) {
		File[] children = directory.listFiles();
		if (children == null) {
			return;
		}

		for (File child : children) {
			if (child.isDirectory()) {
				search(child, pattern, files);
			} else if (pattern.matcher(child.getName()).matches()) {
				files.add(child);
			}
		}
	}

	private Pattern toRegex(String pattern) {
		StringBuilder regex = new StringBuilder();
		StringBuilder literal = new StringBuilder();

		for (char c : pattern.toCharArray()) {
			if (c == '*' || c == '?') {
				if (literal.length() > 0) {
					regex.append(Pattern.quote(literal.toString()));
					literal.setLength(0);
				}
				regex.append(c == '*' ? ".*" : ".");
			} else {
				literal.append(c);
			}
		}
		if (literal.length() > 0) {
			regex.append(Pattern.quote(literal.toString()));
		}

		return Pattern.compile(regex.toString());
	}

}
