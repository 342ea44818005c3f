/*
 * Gives access to SharedPreferences files by name through the application Context captured when
 * the class loads, either directly or wrapped in a PreferencesHandler. A handler keeps one Editor
 * open between startEdit and commit. Put methods write only to that editor and do nothing until
 * startEdit is called, so the order is startEdit, then puts, then commit or apply. Reads go
 * straight to the SharedPreferences and see edits only after they are committed or applied.
 */
package com.evbenia.oa.cloud.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.evbenia.oa.cloud.context.MkchatApplication;

import java.util.Map;
import java.util.Set;

/**
 * Preferences 相关操作
 */
public final class PreferencesHelper {

    /**
     * Read once when the class loads; it must be non-null before any method here runs.
     */
    private final static Context mContext = MkchatApplication.getContext();

    private PreferencesHelper() {
    }

    /**
     * 获取 PreferencesHandler
     */
    public static PreferencesHandler getPreferencesHandler(String name, int mode) {
        return new PreferencesHandler(getSharedPreferences(name, mode));
    }

    /**
     * 获取 PreferencesHandler
     */
    public static PreferencesHandler getPreferencesHandler(String name) {
        // MODE_PRIVATE keeps the file readable and writable only by this app.
        return getPreferencesHandler(name, Context.MODE_PRIVATE);
    }

    /**
     * 获取 SharedPreferences
     */
    public static SharedPreferences getSharedPreferences(String name, int mode) {
        return mContext.getSharedPreferences(name, mode);
    }

    /**
     * 获取 SharedPreferences
     */
    public static SharedPreferences getSharedPreferences(String name) {
        return getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * preferences 处理器
     */
    public final static class PreferencesHandler {

        /**
         * Preferences
         */
        SharedPreferences sharedPreferences;

        /**
         * Editor
         */
        SharedPreferences.Editor edit;

        private PreferencesHandler(SharedPreferences sharedPreferences) {
            this.sharedPreferences = sharedPreferences;
        }

        /**
         * 开始编辑
         */
        public PreferencesHandler startEdit() {
            // Reuses an editor that is already open, so calling startEdit twice keeps earlier puts
            // in the same batch.
            edit = edit == null ? this.sharedPreferences.edit() : edit;
            return this;
        }

        /**
         * 提交
         */
        public PreferencesHandler commit() {
            if (edit != null) {
                // commit writes synchronously, and its success flag is not returned to the caller.
                // The editor is then cleared, so later puts are dropped until startEdit is called
                // again.
                edit.commit();
            }
            edit = null;
            return this;
        }

        /**
         * 提交
         */
        public PreferencesHandler apply() {
            if (edit != null) {
                // apply queues the write in the background and keeps the editor, so puts made
                // after apply stay in the same editor and need another apply or commit.
                edit.apply();
            }
            return this;
        }

        public PreferencesHandler putBoolean(String key, boolean val) {
            // Without a prior startEdit the value is dropped without notice; every put method
            // follows this rule.
            if (edit == null) {
                return this;
            }
            edit.putBoolean(key, val);
            return this;
        }

        public PreferencesHandler putFloat(String key, float val) {
            if (edit == null) {
                return this;
            }
            edit.putFloat(key, val);
            return this;
        }

        public PreferencesHandler putInt(String key, int val) {
            if (edit == null) {
                return this;
            }
            edit.putInt(key, val);
            return this;
        }

        public PreferencesHandler putLong(String key, long val) {
            if (edit == null) {
                return this;
            }
            edit.putLong(key, val);
            return this;
        }

        public PreferencesHandler putString(String key, String val) {
            if (edit == null) {
                return this;
            }
            edit.putString(key, val);
            return this;
        }

        public PreferencesHandler putStringSet(String key, Set<String> val) {
            if (edit == null) {
                return this;
            }
            edit.putStringSet(key, val);
            return this;
        }

        /**
         * 获取值
         */
        public String getString(String key, String defaultValue) {
            // Reads from the stored preferences, not from the editor, so puts that are not yet
            // committed or applied are not returned.
            return sharedPreferences.getString(key, defaultValue);
        }

        /**
         * 获取值
         */
        public int getInt(String key, int defaultValue) {
            return sharedPreferences.getInt(key, defaultValue);
        }

        /**
         * 获取值
         */
        public long getLong(String key, long defaultValue) {
            return sharedPreferences.getLong(key, defaultValue);
        }

        /**
         * 获取值
         */
        public boolean getBoolean(String key, boolean defaultValue) {
            return sharedPreferences.getBoolean(key, defaultValue);
        }

        /**
         * 获取值
         */
        public Set<String> getStringSet(String key, Set<String> defaultValue) {
            return sharedPreferences.getStringSet(key, defaultValue);
        }

        /**
         * 获取值
         */
        public Map<String, ?> getAll() {
            return sharedPreferences.getAll();
        }

        /**
         * 是否存在key
         */
        public boolean contains(String key) {
            // Like the getters, this sees a key only after its put has been committed or applied.
            return sharedPreferences.contains(key);
        }
    }
}
