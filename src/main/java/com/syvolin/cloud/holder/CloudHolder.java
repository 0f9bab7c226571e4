/*
 * Wraps one mutable String in an object that can be passed and updated by reference.
 */
package com.syvolin.cloud.holder;

public class CloudHolder {
    public String value;

    public CloudHolder(String value) {
        this.value = value;
    }
}
