/*
 * The base for response writers registered by extension. The registered instance works as a
 * prototype: setContext clones it and attaches the current request and response to the copy, and
 * render is then called on that copy.
 */
package net.elvilin.url2sql.render;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 输出结果的基类，按扩展名注册到UrlMapping
 *
 */
public abstract class Render implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/**
	 * The request and response are transient because they belong to one call and are left out when
	 * a render is serialized. encoding is kept.
	 */
	protected transient HttpServletRequest request;
	protected transient HttpServletResponse response;
	protected String encoding;

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * 设置当前请求和响应
	 * @return 持有本次请求和响应的副本，注册的对象不变，便于链式调用render()
	 */
	public Render setContext(HttpServletRequest request, HttpServletResponse response) {
		try {
			// Object.clone makes a shallow copy, so the copy shares encoding with the prototype.
			// The request and response are set only on the copy, which leaves the shared
			// prototype's context untouched.
			Render render = (Render) clone();
			render.request = request;
			render.response = response;
			return render;
		} catch (CloneNotSupportedException e) {
			// Render implements Cloneable, so this is reached only if a subclass's clone throws.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 把上下文中的数据写入响应
	 */
	public abstract void render();
}
