/*
 * Wraps the app's private SharedPreferences file "data" with typed int and boolean getters and
 * setters. Each put commits synchronously. Only when the commit succeeds does it hand the key and
 * the boxed value to every ChangeListener in the static listeners map, on a new background thread.
 * Reads go straight to SharedPreferences and return the given default when the key is absent.
 */
package kr.ac.lanririo.vision.emr.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class PreferenceStore {
    /**
     * Static, so all PreferenceStore instances notify the same listeners; entries are keyed by a
     * name string.
     */
    static HashMap<String, ChangeListener> listeners = new HashMap<String, ChangeListener>();
    private SharedPreferences prefs;
    private Context context;

    public PreferenceStore(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    // Listeners are notified on a background thread after a successful commit.
    private void notifyListeners(final String key, final Object value) {
        new Thread() {
            public void run() {
                for (String name : listeners.keySet()) {
                    ChangeListener listener = listeners.get(name);
                    listener.onChanged(key, value);
                }
            }
        }.start();
    }

    public boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit() writes synchronously and returns false on failure, and in that case no listener
        // hears of the change.
        boolean successful = editor.commit();
        if (successful)
            notifyListeners(key, value);
        return successful;
    }

    public boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        boolean successful = editor.commit();
        if (successful)
            notifyListeners(key, value);
        return successful;
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public interface ChangeListener {
        public void onChanged(String key, Object value);
    }

}
