/*
 * The account server's store (part of the replacement in stubs/stubserver): one JSON object kept in
 * memory and written to its file after each change. Callers synchronize on the store while they
 * read and change it, then call save().
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

public class Store {

	private final File file;
	private final JSONObject root;

	Store(File file) throws IOException {
		this.file = file;
		JSONObject loaded = new JSONObject();
		if (file != null && file.exists()) {
			try {
				loaded = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			} catch (JSONException e) {
				throw new IOException("bad store " + file, e);
			}
		}
		root = loaded;
	}

	/** The named section (e.g. "accounts"), created when absent. */
	public synchronized JSONObject section(String name) throws JSONException {
		JSONObject s = root.optJSONObject(name);
		if (s == null) {
			s = new JSONObject();
			root.put(name, s);
		}
		return s;
	}

	public synchronized void save() {
		if (file == null) return;
		try {
			file.getAbsoluteFile().getParentFile().mkdirs();
			Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
