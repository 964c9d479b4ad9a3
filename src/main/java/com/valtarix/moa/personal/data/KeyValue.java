/*
 * A mutable pair of strings, both null until assigned.
 */
package com.valtarix.moa.personal.data;

public class KeyValue {
    public String key;
    public String value;

    public KeyValue() {
    }
}
