/*
 * Builds android.os.Message objects whose data Bundle holds the given key/value pairs, for passing
 * results between threads or handlers. The getResult overloads use the fixed keys "result" and
 * "value", while the get overloads take caller-chosen keys. Each call creates a new Message and
 * Bundle. Pairs are stored in argument order, so a repeated key keeps the last value.
 */
package ru.drarelor.merchant.common.utils;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Msg {

    /**
     * Sets only "result"; a receiver reading "value" gets nothing.
     */
    public static Message getResult(String data) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("result", data);
        msg.setData(b);
        return msg;
    }

    public static Message getResult(String result, String data) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("result", result);
        b.putString("value", data);
        msg.setData(b);
        return msg;
    }

    /**
     * key1 is the value stored under key0; if key0 is "result" or "value" it overwrites the pair
     * set just above.
     */
    public static Message getResult(String result, String data, String key0, String key1) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("result", result);
        b.putString("value", data);
        b.putString(key0, key1);
        msg.setData(b);
        return msg;
    }

    /**
     * "value" is stored as a double, so a receiver must read it with getDouble; getString on this
     * key returns null.
     */
    public static Message getResult(String result, double data) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("result", result);
        b.putDouble("value", data);
        msg.setData(b);
        return msg;
    }

    /**
     * "value" is an int here and must be read with getInt.
     */
    public static Message getResult(String result, int data) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("result", result);
        b.putInt("value", data);
        msg.setData(b);
        return msg;
    }

    public static Message get(String key, String data) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString(key, data);
        msg.setData(b);
        return msg;
    }

    /**
     * Three string pairs; a key repeated among them keeps the later value.
     */
    public static Message get(String key, String data, String key2, String data2, String key3, String data3) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString(key, data);
        b.putString(key2, data2);
        b.putString(key3, data3);
        msg.setData(b);
        return msg;
    }

    public static Message get(String key, String data, String key2, String data2) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString(key, data);
        b.putString(key2, data2);
        msg.setData(b);
        return msg;
    }

    public static Message get(String key, String data, String key2, String data2, String key3, String data3, String key4, String data4) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString(key, data);
        b.putString(key2, data2);
        b.putString(key3, data3);
        b.putString(key4, data4);
        msg.setData(b);
        return msg;
    }

    public static Message get(String key, String data, String key2, String data2, String key3, String data3,
                              String key4, String data4, String key5, String data5) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString(key, data);
        b.putString(key2, data2);
        b.putString(key3, data3);
        b.putString(key4, data4);
        b.putString(key5, data5);
        msg.setData(b);
        return msg;
    }

    public static Message get(String key, String data, String key2, String data2, String key3, String data3,
                              String key4, String data4, String key5, String data5, String key6, String data6,
                              String key7, String data7) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString(key, data);
        b.putString(key2, data2);
        b.putString(key3, data3);
        b.putString(key4, data4);
        b.putString(key5, data5);
        b.putString(key6, data6);
        b.putString(key7, data7);
        msg.setData(b);
        return msg;
    }

    /**
     * Chooses at run time: an ArrayList goes to the string-list overload with an unchecked cast,
     * so its elements are not checked here; null goes to the String overload and stores null; any
     * other type throws ClassCastException.
     */
    public static Message get(String key, Object data0) {
        if (data0 instanceof ArrayList)
            return get(key, (ArrayList<String>) data0);
        else
            return get(key, (String) data0);
    }

    public static Message get(String key, int data) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putInt(key, data);
        msg.setData(b);
        return msg;
    }

    /**
     * Pairs an int with a Serializable value; the receiver reads them with getInt and
     * getSerializable.
     */
    public static Message get(String key0, int data0, String key, Serializable data) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putInt(key0, data0);
        b.putSerializable(key, data);
        msg.setData(b);
        return msg;
    }

    /**
     * Same as the Serializable variant but stores a Parcelable, read back with getParcelable.
     */
    public static Message get(String key0, int data0, String key, Parcelable data) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putInt(key0, data0);
        b.putParcelable(key, data);
        msg.setData(b);
        return msg;
    }

    /**
     * Stored as a string list; the receiver reads it with getStringArrayList.
     */
    public static Message get(String key, ArrayList<String> data) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putStringArrayList(key, data);
        msg.setData(b);
        return msg;
    }

}
