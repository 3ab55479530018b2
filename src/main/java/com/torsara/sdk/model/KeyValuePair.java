/*
 * Generic mutable key/value holder whose getters are serialized by Jackson under the property
 * names "Key" and "Value"; the no-argument constructor leaves both null until the setters run.
 */
package com.torsara.sdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class KeyValuePair<TKey, TValue> {
	
	private TKey _key;
	private TValue _value;
	
	public KeyValuePair() {
	}
	
	public KeyValuePair(TKey key, TValue value) {
		_key = key;
		_value = value;
	}
	
	@JsonProperty("Key")
	public TKey getKey() { 
		return _key; 
	}
	
	public void setKey(TKey key) { 
		_key = key; 
	}
	
	@JsonProperty("Value")
	public TValue getValue() { 
		return _value; 
	}
	
	public void setValue(TValue value) { 
		_value = value; 
	}
}
