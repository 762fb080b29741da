/*
 * Checks request parameters against the URL's validation expression before letting the chain go
 * on. When a rule fails, form errors are put into the context and the chain stops, so the action
 * never runs; without an expression the request passes straight on.
 */
package net.elvilin.url2sql.url.impl;

import java.util.Map;

import javax.servlet.ServletContext;

import net.elvilin.url2sql.action.validator.ValidatorHelper;
import net.elvilin.url2sql.helper.Url2SqlContext;
import net.elvilin.url2sql.helper.WebHelper;
import net.elvilin.url2sql.url.Interceptor;

/**
 * 处理参数验证
 * 
 */
public class ValidatorInterceptor implements Interceptor {

	public void init(UrlMapping config, ServletContext context) {
	}

	public void destroy() {
	}

	public void invoke(UrlMapping.Chain chain) {
		Url2SqlContext context = WebHelper.getContext();
		Map paramMap = context.getParams();
		String expr = context.getUrlConfig().getV();
		if (expr == null) {
			chain.next();
			return;
		}
		Map<String, String> errors = ValidatorHelper.v(paramMap, expr);
		if (errors.isEmpty()) {
			chain.next();
		} else {
			context.putFormError("Params Error!", errors);
		}
	}
}
