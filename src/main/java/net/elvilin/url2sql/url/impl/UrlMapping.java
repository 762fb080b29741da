/*
 * Single registry of URL configs, renderers and the ordered interceptor list, rebuilt by reload.
 * Each request calls invoke, which walks the interceptors through a new Chain; each interceptor
 * decides whether to continue by calling next. Errors thrown anywhere in the chain roll back the
 * context's connection and are written into the context instead of being rethrown.
 */
package net.elvilin.url2sql.url.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import net.elvilin.url2sql.config.ConfigFactory;
import net.elvilin.url2sql.helper.SqlHelper;
import net.elvilin.url2sql.helper.Url2SqlContext;
import net.elvilin.url2sql.helper.WebHelper;
import net.elvilin.url2sql.render.JsonRender;
import net.elvilin.url2sql.render.JsonpRender;
import net.elvilin.url2sql.render.Render;
import net.elvilin.url2sql.url.Interceptor;

/**
 * 配置管理类。保存链接与SQL的映射关系。还有链接的基本配置
 * 
 */
public class UrlMapping {

	private static UrlMapping mapping = new UrlMapping();
	/**
	 * Keyed by UrlConfig.getUrl, and looked up with a leading slash.
	 */
	private Map<String, UrlConfig> urlSqlMap;
	private Map<String, Render> renderMap;
	private List<Interceptor> interceptors;

	private UrlMapping() {
		urlSqlMap = new HashMap<String, UrlConfig>();
		renderMap = new HashMap<String, Render>();
		interceptors = new ArrayList<Interceptor>();
	}

	public static UrlMapping getMapping() {
		return mapping;
	}

	public Map<String, UrlConfig> getUrlSqlMap() {
		return urlSqlMap;
	}

	/**
	 * Adds a missing leading slash, so "users" and "/users" both find the "/users" entry.
	 */
	public UrlConfig getConfig(String path) {
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		return urlSqlMap.get(path);
	}

	public void addUrlConfig(UrlConfig urlConfig) {
		urlSqlMap.put(urlConfig.getUrl(), urlConfig);
	}

	public void addUrlConfig(Map<String, UrlConfig> map) {
		this.urlSqlMap.putAll(map);
	}

	public void addInterceptor(Interceptor interceptor) {
		interceptors.add(interceptor);
	}

	public void addInterceptor(List<Interceptor> interceptor) {
		interceptors.addAll(interceptor);
	}

	public void registRender(String type, Render render) {
		// Strips dots so ".json" and "json" register under the same key "json".
		type = type.replace(".", "");
		renderMap.put(type, render);
	}

	public Render findRender(String name) {
		return renderMap.get(name);
	}

	/**
	 * 重新载入所有配置信息。包括重新载入所有拦截器。
	 * 
	 * @param context
	 *            web环境的上下文。
	 */
	public void reload(ServletContext context) {
		urlSqlMap.clear();
		interceptors.clear();
		renderMap.clear();
		registRender("json", new JsonRender());
		registRender("jsonp", new JsonpRender());
		// Passes the singleton to ConfigFactory after the defaults are registered, so loaded
		// settings are added on top of them.
		ConfigFactory.load(mapping);
		// Added after loading, so the action runs last, behind every loaded interceptor.
		interceptors.add(new ActionInterceptor());
		for (Interceptor interceptor : interceptors) {
			interceptor.init(this, context);
		}
	}

	public void destroy() {
		for (Interceptor interceptor : interceptors) {
			interceptor.destroy();
		}
	}

	/**
	 * 执行拦截器链。
	 */
	public void invoke() {
		try {
			new Chain().next();
		} catch (Exception e) {
			Url2SqlContext context = WebHelper.getContext();
			try {
				// Rollback failures are ignored so the original error is still reported.
				context.getConn().rollback();
			} catch (Exception e1) {
			}
			// An error already put into the context is kept and not overwritten.
			if (context.hasError()) {
				return;
			}
			String msg;
			if (e.getCause() != null) {
				msg = e.getCause().getMessage();
			} else {
				msg = e.getMessage();
			}
			if (e instanceof SqlHelper.ParamNotExistException) {
				// Missing parameters are reported with code -2 and the message; other failures go
				// through context.error.
				context.putError(-2, msg);
			} else {
				context.error(e, msg);
			}
		}
	}

	/**
	 * Holds its own position, so each request needs a new Chain; next past the last interceptor
	 * does nothing.
	 */
	public class Chain {
		private int index = -1;

		public void next() {
			index++;
			if (index < interceptors.size()) {
				interceptors.get(index).invoke(this);
			}
		}
	}
}
