package com.altavel.adsdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries an object of this process through an Intent: the object stays in a static map under its
 * key, and only the key is written to the Parcel.
 */
public class Sharable<T> implements Parcelable {
    private static final Map<String, Object> objects = new HashMap<String, Object>();
    private final String key;

    public Sharable(T obj, String key) {
        this.key = key;
        synchronized (objects) {
            objects.put(key, obj);
        }
    }

    private Sharable(String key) {
        this.key = key;
    }

    @SuppressWarnings("unchecked")
    public T obj() {
        synchronized (objects) {
            return (T) objects.get(key);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
    }

    public static final Creator<Sharable> CREATOR = new Creator<Sharable>() {
        @Override
        public Sharable createFromParcel(Parcel source) {
            return new Sharable(source.readString());
        }

        @Override
        public Sharable[] newArray(int size) {
            return new Sharable[size];
        }
    };
}
