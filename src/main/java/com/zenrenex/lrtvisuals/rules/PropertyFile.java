/*
 * Loads a Java properties file into an immutable map with trimmed values, sorted by key before it
 * is copied.
 */
package com.zenrenex.lrtvisuals.rules;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public final class PropertyFile {
	private PropertyFile() {}

	public static Map<String, String> parse(Reader reader) throws IOException {
		var properties = new Properties();
		properties.load(reader);
		var result = new TreeMap<String, String>();
		for (String key : properties.stringPropertyNames()) {
			// Drops a leading byte order mark from a key, which a UTF-8 file can carry at its
			// start. Without this, the first key would not match its plain name.
			String normalized = key.startsWith("\uFEFF") ? key.substring(1) : key;
			result.put(normalized, properties.getProperty(key).trim());
		}
		return Map.copyOf(result);
	}
}
