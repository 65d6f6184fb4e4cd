package app.network;

public interface StateStore extends PreferenceStore {
}
