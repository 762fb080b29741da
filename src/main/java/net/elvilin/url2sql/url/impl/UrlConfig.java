/*
 * Holds one action's settings as filled in by the XML loader: the url, named SQL variables,
 * validation rules, a script or a Java method, cache behaviour and a status override. Almost all
 * of it is plain field access. setMethod is the exception: it resolves the class and method by
 * reflection when the value is set, so a bad entry fails while the configuration loads.
 */
package net.elvilin.url2sql.url.impl;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elvilin.url2sql.helper.CacheHelper;

/**
 * 一个action的配置，由XmlInitConfig填充
 *
 */
public class UrlConfig {
	private String url;
	private String desc;
	/**
	 * sql变量，脚本中以$name引用
	 */
	private Map<String, String> vars = new HashMap<String, String>();
	/**
	 * 参数验证规则（json数组）
	 */
	private String v;
	private String js;
	/**
	 * 后台执行的java方法，配置了它就不执行js
	 */
	private Method method;
	/**
	 * Caching is off unless configured. cacheTime stays null until it is set.
	 */
	private CacheHelper.EnumCacheType cacheType = CacheHelper.EnumCacheType.NONE;
	private Long cacheTime;
	private List<String> cleanPathCaches;
	/**
	 * 不为null时接口返回-7和这个状态信息
	 */
	private String status;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Map<String, String> getVars() {
		return vars;
	}

	/**
	 * Returns null when no variable of that name is configured.
	 */
	public String getVar(String name) {
		return vars.get(name);
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}

	public String getJs() {
		return js;
	}

	public void setJs(String js) {
		this.js = js;
	}

	public Method getMethod() {
		return method;
	}

	/**
	 * @param method 类名.方法名，如 a.b.C.m，对应C的公有无参方法m
	 */
	public void setMethod(String method) {
		// The last dot splits the class from the method: a.b.C.m gives class a.b.C and method m.
		// With no dot, index is -1 and substring(0, -1) throws, which the catch below reports.
		int index = method.lastIndexOf(".");
		try {
			// getMethod with no parameter types finds only a public method that takes no
			// arguments, including inherited ones.
			this.method = Class.forName(method.substring(0, index)).getMethod(method.substring(index + 1));
		} catch (Exception e) {
			// A missing class, a missing method, or a method that is not public or takes
			// parameters all end in this one RuntimeException, which names the configured string.
			throw new RuntimeException("action method not found: " + method, e);
		}
	}

	public CacheHelper.EnumCacheType getCacheType() {
		return cacheType;
	}

	public void setCacheType(CacheHelper.EnumCacheType cacheType) {
		this.cacheType = cacheType;
	}

	public Long getCacheTime() {
		return cacheTime;
	}

	public void setCacheTime(Long cacheTime) {
		this.cacheTime = cacheTime;
	}

	public List<String> getCleanPathCaches() {
		return cleanPathCaches;
	}

	public void setCleanPathCaches(List<String> cleanPathCaches) {
		this.cleanPathCaches = cleanPathCaches;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
