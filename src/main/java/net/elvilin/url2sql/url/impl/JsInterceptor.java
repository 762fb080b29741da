/*
 * Runs a configured JavaScript snippet for requests whose URL, minus its first character, fully
 * matches regex. Other requests go straight on through chain.next(). init must run before invoke
 * because it creates the script engine. The script itself sees the context and chain bindings and
 * decides whether to call chain.next().
 */
package net.elvilin.url2sql.url.impl;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.servlet.ServletContext;

import net.elvilin.url2sql.helper.Url2SqlContext;
import net.elvilin.url2sql.helper.WebHelper;
import net.elvilin.url2sql.url.Interceptor;

/**
 * 用js作为内容的拦截器，只拦截url(去掉开头的/)完全匹配regex的请求。
 * 脚本中可以使用context和chain，调用chain.next()继续执行
 */
public class JsInterceptor implements Interceptor {
	private String regex;
	private String js;
	private ScriptEngine engine;

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public void setJs(String js) {
		this.js = js;
	}

	public void init(UrlMapping mapping, ServletContext context) {
		engine = new ScriptEngineManager().getEngineByName("JavaScript");
	}

	public void destroy() {
	}

	public void invoke(UrlMapping.Chain chain) {
		Url2SqlContext context = WebHelper.getContext();
		// String.matches needs the whole string to match: for /user/list, the regex user/.*
		// matches, but user alone does not.
		if (!context.getRequestUrl().substring(1).matches(regex)) {
			chain.next();
			return;
		}
		Bindings bindings = engine.createBindings();
		bindings.put("context", context);
		bindings.put("chain", chain);
		try {
			engine.eval(js, bindings);
		} catch (ScriptException e) {
			throw new RuntimeException(e);
		}
	}
}
