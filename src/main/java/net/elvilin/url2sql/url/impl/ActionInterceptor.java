/*
 * Runs the request's action, either a reflected Java method or a configured script, as the last
 * link of the chain. A JavaScript engine is built once with /core.js and shared through a static
 * Invocable. Script errors come back as strings in a list and are turned into exceptions here.
 */
package net.elvilin.url2sql.url.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.servlet.ServletContext;

import net.elvilin.url2sql.helper.SqlHelper;
import net.elvilin.url2sql.helper.Url2SqlContext;
import net.elvilin.url2sql.helper.WebHelper;
import net.elvilin.url2sql.url.Interceptor;

/**
 * 处理SQL
 * 
 */
public class ActionInterceptor implements Interceptor {

	/**
	 * Throwable.toString gives "className: message", so this prefix matches the text of a
	 * SqlHelper.ParamNotExistException.
	 */
	private static String PARAM_NOT_EXIST_EXCEPTION = SqlHelper.class.getName() + "$ParamNotExistException: ";

	public void init(UrlMapping mapping, ServletContext context) {
	}

	public void destroy() {
	}

	private static Invocable jsFunction;
	static {
		// Runs at class load, so a missing engine or a failing core.js stops the class from
		// loading.
		resetJsInvocable();
	}

	private static void loadResource(ScriptEngine engine, String rs) {
		// The reader is closed in finally whether eval succeeds or not; eval failures are rethrown
		// unchecked.
		Reader reader = new InputStreamReader(ActionInterceptor.class.getResourceAsStream(rs), Charset.forName("utf-8"));
		try {
			engine.eval(reader);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Builds a new engine and swaps the shared reference, so callers see a reloaded core.js.
	 * Throws if the engine cannot call script functions by name.
	 */
	public static void resetJsInvocable() {
		ScriptEngine engine = new ScriptEngineManager().getEngineByName("JavaScript");
		ActionInterceptor.loadResource(engine, "/core.js");
		if (!(engine instanceof Invocable)) {
			throw new RuntimeException("not suppont!");
		}
		ActionInterceptor.jsFunction = (Invocable) engine;
	}

	/**
	 * Never calls chain.next, so any interceptor placed after this one does not run.
	 */
	public void invoke(UrlMapping.Chain chain) {
		Url2SqlContext context = WebHelper.getContext();
		Method action = context.getUrlConfig().getMethod();
		if (action != null) {
			try {
				// The action method is called with no arguments on the context's action object.
				action.invoke(context.getAction());
			} catch (InvocationTargetException ex) {
				Throwable thrown = ex.getTargetException();
				// Runtime exceptions from the action pass through unwrapped so UrlMapping.invoke
				// sees the real type, such as ParamNotExistException.
				if (thrown instanceof RuntimeException) {
					throw (RuntimeException) thrown;
				}
				throw new RuntimeException(ex.getCause());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else {
			executeJs();
		}
	}

	public void executeJs() {
		List<Object> list = new ArrayList<Object>();
		try {
			Url2SqlContext context = WebHelper.getContext();
			UrlConfig urlConfig = context.getUrlConfig();
			// Prepends "var vars=<json>;" so the script can read the URL's vars; dates are written
			// in a date format, not as numbers.
			String params = "var vars=" + JSON.toJSONString(urlConfig.getVars(), SerializerFeature.WriteDateUseDateFormat) + ";";
			// The script's execute function gets the code, the context and an empty list, and
			// reports a failure by putting its message in the list.
			jsFunction.invokeFunction("execute", params + urlConfig.getJs(), context, list);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (list.size() > 0) {
			String ex = (String) list.get(0);
			if (ex != null && ex.startsWith(PARAM_NOT_EXIST_EXCEPTION)) {
				// Drops the prefix and the final character: prefix followed by "uidX" gives the
				// name "uid".
				String param = ex.substring(PARAM_NOT_EXIST_EXCEPTION.length(), ex.length() - 1);
				throw new SqlHelper.ParamNotExistException(param);
			}
			throw new RuntimeException(ex);
		}
	}

	public static void main(String[] args) {
		Url2SqlContext context = WebHelper.getContext();
		UrlConfig config = new UrlConfig();
		context.setUrlConfig(config);
		context.setParams(new HashMap<String, String[]>());

		// Demo script that writes results into the context through put.
		config.setJs("println('=========================');context.put('a', 'b');context.put('page', SQL.page('select *', 'from student', '1'));"
				+ "context.put('page', SQL.alltables());context.put('queryAllResult', SqlHelper.query('select * from student where id in(?)', [4,2,3]));");
		new ActionInterceptor().executeJs();

		System.out.println(context.getDatas());
		SqlHelper.class.getMethods();
	}
}
