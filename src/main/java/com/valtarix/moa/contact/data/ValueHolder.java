/*
 * Untyped carrier bundling an int key with an Object value and an optional extra; fields left
 * unset stay 0 or null.
 */
package com.valtarix.moa.contact.data;

public class ValueHolder{
	public int key;
	public Object value;
	public Object extra;

	public ValueHolder(){
		super();
	}

	public ValueHolder(int key,Object value){
		super();
		this.key = key;
		this.value = value;
	}

	public ValueHolder(int key,Object value,Object extra){
		super();
		this.key = key;
		this.value = value;
		this.extra = extra;
	}
}
