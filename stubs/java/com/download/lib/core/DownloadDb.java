/*
 * Stand-in for com.download.lib.core (an outside download library that no registry serves): not
 * that library. A small working replacement with the members com.cydenia.DownloadManager calls:
 * the tasks are kept in an SQLite database in the given folder; each task downloads over HTTP on
 * its own thread into its file and reports to the listener. Error codes: 2 network, 5 file,
 * 6 HTTP status.
 */
package com.download.lib.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.download.lib.core.data.type.DownloadType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public final class DownloadDb {
	public static final int ERROR_NETWORK = 2;
	public static final int ERROR_FILE = 5;
	public static final int ERROR_HTTP = 6;

	private static final HashMap<String, DownloadDb> opened = new HashMap<String, DownloadDb>();

	private final String key;
	private final String dir;
	private final SQLiteDatabase db;
	private final LinkedHashMap<Long, DownloadTask> tasks = new LinkedHashMap<Long, DownloadTask>();
	private volatile DownloadListener listener;
	private boolean debug;
	private boolean verbose;
	private Context context;

	private DownloadDb(Context context, String name, String dir, boolean create) {
		this.key = dir + name;
		this.dir = dir;
		this.context = context;
		new File(dir).mkdirs();
		int flags = SQLiteDatabase.OPEN_READWRITE | (create ? SQLiteDatabase.CREATE_IF_NECESSARY : 0);
		db = SQLiteDatabase.openDatabase(new File(dir, name).getPath(), null, flags);
		db.execSQL("CREATE TABLE IF NOT EXISTS tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,"
				+ " path TEXT, package TEXT, type TEXT, status INTEGER, progress INTEGER)");
	}

	/** The database of this name in this folder; the same object until it is closed. */
	public static synchronized DownloadDb open(Context context, String name, String dir, boolean create) {
		DownloadDb d = opened.get(dir + name);
		if (d == null) {
			d = new DownloadDb(context, name, dir, create);
			opened.put(d.key, d);
		}
		return d;
	}

	public void close() {
		synchronized (DownloadDb.class) {
			opened.remove(key);
		}
		synchronized (this) {
			db.close();
		}
	}

	public void attach(Context context) {
		this.context = context;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	/** Reads the tasks kept in the database. */
	public synchronized void load() {
		if (!db.isOpen()) {
			return;
		}
		Cursor c = db.query("tasks", new String[] { "_id", "url", "path", "package", "type", "status", "progress" },
				null, null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				if (!tasks.containsKey(c.getLong(0))) {
					tasks.put(c.getLong(0), new DownloadTask(c.getLong(0), c.getString(1), c.getString(2),
							c.getString(3), DownloadType.valueOf(c.getString(4)), c.getInt(5), c.getInt(6)));
				}
			}
		} finally {
			c.close();
		}
	}

	/** Writes the state of every task to the database. */
	public synchronized void sync() {
		for (DownloadTask t : tasks.values()) {
			save(t);
		}
	}

	/** Starts again, at most max, the tasks that were stopped before they were done. */
	public void recover(int max) {
		List<DownloadTask> stopped = new ArrayList<DownloadTask>();
		synchronized (this) {
			for (DownloadTask t : tasks.values()) {
				if (t.status <= 2 && stopped.size() < max) {
					stopped.add(t);
				}
			}
		}
		for (DownloadTask t : stopped) {
			run(t);
		}
	}

	public synchronized DownloadTask getTask(long id) {
		return tasks.get(id);
	}

	public synchronized DownloadTask findTask(String url) {
		for (DownloadTask t : tasks.values()) {
			if (t.url.equals(url)) {
				return t;
			}
		}
		return null;
	}

	public synchronized void removeTask(long id) {
		tasks.remove(id);
		db.delete("tasks", "_id = ?", new String[] { String.valueOf(id) });
	}

	/** Stops the task of this URL and drops it with its file. */
	public void cancel(String url) {
		DownloadTask t = findTask(url);
		if (t != null) {
			t.cancelled = true;
			removeTask(t.id);
			new File(t.filePath).delete();
		}
	}

	/**
	 * Starts downloading the URL into filePath (by default a file named after the URL in the
	 * database's folder). A task of the same URL that runs, or is done with its file still there,
	 * is returned as it is.
	 */
	public DownloadTask start(String url, String filePath, String packageName, JSONObject extra) throws IOException {
		new URL(url);
		DownloadTask t;
		synchronized (this) {
			t = findTask(url);
			if (t != null && (t.status <= 2 || (t.status == 6 && new File(t.filePath).exists()))) {
				return t;
			}
			if (t == null) {
				if (TextUtils.isEmpty(filePath)) {
					filePath = new File(dir, Uri.parse(url).getLastPathSegment()).getPath();
				}
				DownloadType type = filePath.toLowerCase().endsWith(".apk") ? DownloadType.APK : DownloadType.FILE;
				ContentValues values = new ContentValues();
				values.put("url", url);
				values.put("path", filePath);
				values.put("package", packageName);
				values.put("type", type.name());
				values.put("status", 0);
				values.put("progress", 0);
				long id = db.insert("tasks", null, values);
				t = new DownloadTask(id, url, filePath, packageName, type, 0, 0);
				tasks.put(id, t);
			}
			t.status = 0;
			t.progress = 0;
		}
		run(t);
		return t;
	}

	private synchronized void save(DownloadTask t) {
		if (!tasks.containsKey(t.id) || !db.isOpen()) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("status", t.status);
		values.put("progress", t.progress);
		db.update("tasks", values, "_id = ?", new String[] { String.valueOf(t.id) });
	}

	private void run(final DownloadTask t) {
		t.status = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(t);
			}
		}, "download-" + t.id).start();
	}

	private void download(DownloadTask t) {
		t.status = 1;
		log("start " + t.url);
		if (listener != null)
			listener.onStart(t.id, t.url);
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		int error = 0;
		try {
			conn = (HttpURLConnection) new URL(t.url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				error = ERROR_HTTP;
			} else {
				t.status = 2;
				save(t);
				long length = conn.getContentLength();
				in = conn.getInputStream();
				File file = new File(t.filePath);
				if (file.getParentFile() != null)
					file.getParentFile().mkdirs();
				error = ERROR_FILE;
				out = new FileOutputStream(file);
				error = ERROR_NETWORK;
				byte[] buf = new byte[4096];
				long read = 0;
				for (int n; !t.cancelled && (n = in.read(buf)) > 0;) {
					error = ERROR_FILE;
					out.write(buf, 0, n);
					error = ERROR_NETWORK;
					read += n;
					int progress = length > 0 ? (int) (read * 100 / length) : 0;
					if (progress != t.progress && progress < 100) {
						t.progress = progress;
						if (verbose)
							log("progress " + progress + " " + t.url);
						if (listener != null)
							listener.onProgress(t.id, t.url, progress);
					}
				}
				error = 0;
			}
		} catch (IOException e) {
			log("error " + e + " " + t.url);
		} finally {
			close(in);
			close(out);
			if (conn != null)
				conn.disconnect();
		}
		if (t.cancelled) {
			return;
		}
		if (error != 0) {
			t.status = 4;
			save(t);
			if (listener != null)
				listener.onError(t.id, t.url, error);
			return;
		}
		t.status = 6;
		t.progress = 100;
		save(t);
		log("done " + t.url);
		if (listener != null) {
			listener.onComplete(t.id, t.url);
			listener.onFinish(t.id, t.url);
		}
	}

	private void log(String msg) {
		if (debug)
			Log.d("DownloadDb", msg);
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
