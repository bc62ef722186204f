/*
 * Keeps a HashMap copy of all stored preferences, filled at construction, so every getter reads
 * only memory. Each write or delete changes the map immediately, then queues the matching editor
 * call on a background executor. One editor, created once, is reused by all queued tasks, so
 * changes made without commit accumulate until a later commit or savePreferences. flush blocks
 * until the executor reports all submitted tasks completed.
 */
package com.zaldelix.zframework;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldelix.zframework.utils.ZUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class ZPreferences {

	private SharedPreferences pref;
	private SharedPreferences.Editor ed;
	/**
	 * Read and written only on the caller's thread; queued tasks touch just the editor.
	 */
	private Map<String, Object> allProps;
	private ThreadPoolExecutor exe = ZUtils.executor(1, 59);

	public ZPreferences(Context ctx, String prefname) {
		pref = ctx.getSharedPreferences(prefname, Context.MODE_PRIVATE);
		allProps = new HashMap<String, Object>();
		Map<String, ?> map = pref.getAll();
		if (map != null)
			for (Map.Entry<String, ?> e : map.entrySet())
				allProps.put(e.getKey(), e.getValue());

		ed = pref.edit();
	}

	public void deleteAllKeys(final boolean commit) {
		allProps.clear();
		exe.execute(new Runnable() {
			public void run() {
				ed.clear();
				if (commit)
					ed.commit();

			}
		});
	}

	public void deleteKey(final String key, final boolean commit) {
		allProps.remove(key);
		exe.execute(new Runnable() {
			public void run() {
				ed.remove(key);
				if (commit)
					ed.commit();
			}
		});
	}

	/**
	 * Matching keys are collected first and removed afterwards, because removing inside the
	 * entrySet loop would throw ConcurrentModificationException. The same list is handed to the
	 * task, and an empty prefix matches every key.
	 */
	public void deleteKeysStartingWith(String str, final boolean commit) {
		final ArrayList<String> keys = new ArrayList<String>();
		for (Map.Entry<String, Object> e : allProps.entrySet()) {
			String s = e.getKey();
			if (s.startsWith(str)) {
				keys.add(s);
			}
		}
		for (String s : keys) {
			allProps.remove(s);
		}
		exe.execute(new Runnable() {
			public void run() {
				for (String s : keys) {
					ed.remove(s);
				}
				if (commit)
					ed.commit();
			}
		});
	}

	/**
	 * Checks every 500 ms until the executor's completed count equals its submitted count. An
	 * interrupt ends the wait early after printing the stack trace.
	 */
	public void flush() {
		try {
			while (exe.getTaskCount() != exe.getCompletedTaskCount()) {
				Thread.sleep(500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getBooleanForKey(String key) {
		Object o = allProps.get(key);
		// Only a stored Boolean counts; a missing key or any other type gives false.
		if (o != null && o instanceof Boolean) {
			return ((Boolean) o).booleanValue();
		}
		return false;
	}

	public float getFloatForKey(String key) {
		Object o = allProps.get(key);
		// Any Number is accepted, so an int 3 reads as 3.0f.
		if (o != null && o instanceof Number) {
			return ((Number) o).floatValue();
		}
		return 0;
	}

	public long getInt64ForKey(String key) {
		Object o = allProps.get(key);
		// Only a Long matches, so a value stored by setIntForKey reads as 0 here.
		if (o != null && o instanceof Long) {
			return ((Long) o).longValue();
		}
		return 0;
	}

	public int getIntForKey(String key) {
		return getIntForKey(key, 0);
	}

	public int getIntForKey(String key, int def) {
		Object o = allProps.get(key);
		// Narrows with intValue: a long 4294967297 reads as 1 and a float 2.9 reads as 2.
		if (o != null && o instanceof Number) {
			return ((Number) o).intValue();
		}
		return def;
	}

	public String getStringForKey(String key) {
		Object o = allProps.get(key);
		if (o != null) {
			// Converts any stored type with toString, so a Boolean true gives "true"; only a
			// missing key yields null.
			return o.toString();
		}
		return null;
	}

	public void savePreferences() {
		// Commits from a queued task instead of on the caller's thread.
		exe.execute(new Runnable() {
			public void run() {
				savePreferencesSync();
			}
		});
	}

	public void savePreferencesSync() {
		ed.commit();
	}

	public void setBooleanForKey(final String key, final boolean val, final boolean commit) {
		// The map changes before the editor task runs, so getters see the new value even if it is
		// never committed.
		allProps.put(key, val);
		exe.execute(new Runnable() {
			public void run() {
				ed.putBoolean(key, val);
				if (commit)
					ed.commit();
			}
		});
	}

	public void setFloatForKey(final String key, final float val, final boolean commit) {
		allProps.put(key, val);
		exe.execute(new Runnable() {
			public void run() {
				ed.putFloat(key, val);
				if (commit)
					ed.commit();
			}
		});
	}

	public void setInt64ForKey(final String key, final long val, final boolean commit) {
		allProps.put(key, val);
		exe.execute(new Runnable() {
			public void run() {
				ed.putLong(key, val);
				if (commit)
					ed.commit();
			}
		});
	}

	public void setIntForKey(final String key, final int val, final boolean commit) {
		allProps.put(key, val);
		exe.execute(new Runnable() {
			public void run() {
				ed.putInt(key, val);
				if (commit)
					ed.commit();
			}
		});
	}

	public void setStringForKey(final String key, final String val, final boolean commit) {
		allProps.put(key, val);
		exe.execute(new Runnable() {
			public void run() {
				ed.putString(key, val);
				if (commit)
					ed.commit();
			}
		});
	}

}
