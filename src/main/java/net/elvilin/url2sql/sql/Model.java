/*
 * Map of string keys to raw values, such as request parameters, with typed getters. Each typed
 * getter passes the stored value to TypeConvertHelper.parseType for its class, and the
 * two-argument forms also pass a fallback. add returns this, so puts can be chained from get().
 */
package net.elvilin.url2sql.sql;

import java.util.HashMap;
import java.util.Map;

import net.elvilin.url2sql.helper.TypeConvertHelper;

public class Model extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public Model() {
	}

	/**
	 * Copies every entry of params at construction, so later changes to params do not show in this
	 * model.
	 */
	public Model(Map<String, Object> params) {
		putAll(params);
	}

	public static Model get() {
		return new Model();
	}

	public Model add(String key, Object value) {
		put(key, value);
		return this;
	}

	/**
	 * Looks up key and converts the raw value to type; how a missing key or an unconvertible value
	 * is handled is up to TypeConvertHelper.
	 */
	public <T> T getType(Class<T> type, String key) {
		return TypeConvertHelper.parseType(type, get(key));
	}

	public <T> T getType(Class<T> type, String key, T defaultValue) {
		return TypeConvertHelper.parseType(type, get(key), defaultValue);
	}

	public Short getShort(String key) {
		return getType(Short.class, key);
	}

	public Short getShort(String key, Short defaultValue) {
		return getType(Short.class, key, defaultValue);
	}

	public Integer getInt(String key) {
		return getType(Integer.class, key);
	}

	public Integer getInt(String key, Integer defaultValue) {
		return getType(Integer.class, key, defaultValue);
	}

	public Long getLong(String key) {
		return getType(Long.class, key);
	}

	public Long getLong(String key, Long defaultValue) {
		return getType(Long.class, key, defaultValue);
	}

	public Float getFloat(String key) {
		return getType(Float.class, key);
	}

	public Float getFloat(String key, Float defaultValue) {
		return getType(Float.class, key, defaultValue);
	}

	public Double getDouble(String key) {
		return getType(Double.class, key);
	}

	public Double getDouble(String key, Double defaultValue) {
		return getType(Double.class, key, defaultValue);
	}

	public String getString(String key) {
		return getType(String.class, key);
	}

	public String getString(String key, String defaultValue) {
		return getType(String.class, key, defaultValue);
	}

	public static void main(String[] args) {
		// Demo: "a" holds a decimal string and "b" an integer string, each read back through
		// different numeric getters.
		Model model = Model.get().add("a", "123.32").add("b", "3");
		System.out.println(model.getDouble("a"));
		System.out.println(model.getFloat("a"));
		System.out.println(model.getInt("b"));
		System.out.println(model.getLong("b"));
	}
}
