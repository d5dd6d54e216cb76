/*
 * Typed wrapper over the default SharedPreferences: get and put choose the typed getter or setter
 * from the runtime class of the default or the value, supporting Boolean, string Set, String,
 * Float, Long and Integer, and throw IllegalArgumentException for any other type. Empty keys and
 * null values are rejected before any read or write.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A generic datastore
 */
public class Preferences<T> {

    private Context context;//the context used to retrieve the preferences

    public Preferences(Context context){
        if (context==null){
            throw new IllegalArgumentException("Context can not be null");
        }
        this.context=context;
    }

    /**
     * Reading a key stored under another type makes the SharedPreferences getter throw
     * ClassCastException, e.g. a String "true" read with a Boolean default; the dismissed and
     * snoozed keys are both written and read as strings.
     */
    public T get(String key,T defaultValue){
        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(context);

        if (TextUtils.isEmpty(key)){
            throw new IllegalArgumentException("Key can not be empty");
        }

        if (defaultValue==null){
            throw new IllegalArgumentException("defaultValue can not be null");
        }

        if (Boolean.class.isInstance(defaultValue)) {
            return (T)(Boolean.valueOf(preferences.getBoolean(key,(Boolean)defaultValue)));
        }else if (Collection.class.isInstance(defaultValue)){
            Set<String> emptySet=new HashSet<>();
            return (T) preferences.getStringSet(key,emptySet);
        }else if (String.class.isInstance(defaultValue)){
            return (T)(preferences.getString(key, (String)defaultValue));
        }else if (Float.class.isInstance(defaultValue)){
            return (T)Float.valueOf(preferences.getFloat(key,(Float)defaultValue));
        }else if (Long.class.isInstance(defaultValue)){
            return (T)(Long.valueOf(preferences.getLong(key,(Long)defaultValue)));
        }else if (Integer.class.isInstance(defaultValue)){
            return (T)(Integer.valueOf((preferences.getInt(key,(Integer)defaultValue))));
        }

        throw new IllegalArgumentException("Type "+defaultValue.getClass().getName()+" is not supported");

    }

    /**
     * Checks run after the editor is opened but before any change, so a rejected call writes
     * nothing.
     */
    public void put(String key,T value){
        SharedPreferences.Editor prefsEditor=PreferenceManager.getDefaultSharedPreferences(context).edit();

        if (TextUtils.isEmpty(key)){
            throw new IllegalArgumentException("Key argument can not be empty");
        }

        if (value==null){
            throw new IllegalArgumentException("Value argument can not be null");
        }

        if (Boolean.class.isInstance(value)){
            prefsEditor.putBoolean(key,(Boolean)value);
        }else if (Set.class.isInstance(value)){
            prefsEditor.putStringSet(key,(Set<String>)value);
        } else if (String.class.isInstance(value)){
            prefsEditor.putString(key,(String)value);
        }else if (Float.class.isInstance(value)){
            prefsEditor.putFloat(key,(Float)value);
        }else if (Long.class.isInstance(value)){
            prefsEditor.putLong(key,(Long)value);
        }else if(Integer.class.isInstance(value)){
            prefsEditor.putInt(key,(Integer)value);
        }else{
            throw new IllegalArgumentException("Type "+value.getClass().getName()+" is not supported");
        }

        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the value.
        prefsEditor.apply();
    }
}
