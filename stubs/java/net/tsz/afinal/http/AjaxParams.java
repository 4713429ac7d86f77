// Working replacement for afinal's AjaxParams: the text fields and files of one request, in the
// order they were put. FinalHttp sends them as a query string, a form, or multipart/form-data.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
	private final Map<String, String> fields = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	/** A null key or value is left out, as nothing could be sent for it. */
	public void put(String key, String value) {
		if (key != null && value != null) {
			fields.put(key, value);
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		files.put(key, file);
	}

	public Map<String, String> getFields() {
		return Collections.unmodifiableMap(fields);
	}

	public Map<String, File> getFiles() {
		return Collections.unmodifiableMap(files);
	}
}
