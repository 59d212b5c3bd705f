/*
 * Wraps a SharedPreferences instance for subclasses, with one lazily created Editor reused by
 * every write. Writes commit by default. Passing commit=false only stages the value in that
 * editor, and the next call that commits writes it out. That call can be a put with commit, remove
 * or clear. Reads go straight to SharedPreferences, so a staged value is not returned by getString
 * or getInt until it is committed.
 */
package com.lorvirio.alarmmobile.android.database;

import android.content.SharedPreferences;

public class BasePreferencesAdapter
{
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    public BasePreferencesAdapter(SharedPreferences sharedPreferences)
    {
        mSharedPreferences = sharedPreferences;
    }

    /**
     * The editor is created once and kept, so uncommitted edits from earlier calls stay pending in
     * it.
     */
    private void ensureEditor()
    {
        if (mEditor == null)
        {
            mEditor = mSharedPreferences.edit();
        }
    }

    protected void putString(final String key, final String value)
    {
        putString(key, value, true);
    }

    protected void putString(final String key, final String value, boolean commit)
    {
        ensureEditor();
        mEditor.putString(key, value);
        if (commit)
            mEditor.commit();
    }

    protected String getString(final String key, final String defValue)
    {
        return mSharedPreferences.getString(key, defValue);
    }

    protected void putInt(String key, int value)
    {
        putInt(key, value, true);
    }

    protected void putInt(String key, int value, boolean commit)
    {
        ensureEditor();
        mEditor.putInt(key, value);
        if (commit)
            mEditor.commit();
    }

    protected int getInt(final String key, final int defValue)
    {
        return mSharedPreferences.getInt(key, defValue);
    }

    protected void remove(final String key)
    {
        ensureEditor();
        mEditor.remove(key);
        mEditor.commit();
    }

    protected void clear()
    {
        ensureEditor();
        mEditor.clear();
        mEditor.commit();
    }
}
