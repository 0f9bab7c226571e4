/*
 * Holds an array and gives WheelView.setViewAdapter the text of each element. The context passed
 * in is not kept.
 */
package com.syvolin.devicefunction.widget.adapter;

import android.content.Context;

/**
 * The items of a WheelView, shown as their texts.
 */
public class ArrayWheelAdapter<T> {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public String[] getTexts() {
        String[] texts = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            // String.valueOf turns a null element into the text "null" instead of failing.
            texts[i] = String.valueOf(items[i]);
        }
        return texts;
    }
}
