/*
 * One form field, set once in the constructor. AppHelper.send encodes only the name and value, so
 * type never reaches the request body.
 */
package net.elvilin.url2sql.utils;

/**
 * 提交给url2sql服务的一个表单字段
 *
 */
public class PostParam {
	private String name;
	/**
	 * 字段类型，目前只用到"string"
	 */
	private String type;
	private String value;

	public PostParam(String name, String type, String value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
