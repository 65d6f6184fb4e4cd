/*
 * Reads and writes preference values addressed by a group name and a key within it.
 */
package app.network;

public abstract interface PreferenceStore {
	public abstract String getString(String group, String key);

	public abstract void putInt(String group, String key, int value);

	public abstract int getInt(String group, String key);

	public abstract boolean getBoolean(String group, String key);
}
