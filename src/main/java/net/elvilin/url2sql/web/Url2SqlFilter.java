/*
 * Serves each request whose path ends in an extension that the mapping can render, and passes
 * every other request down the filter chain. The path is split at its last dot into a URL and an
 * extension. The extension chooses the render, and the URL looks up a config that is loaded into
 * the per-request context. The mapping is then invoked, which may replace the render. The context
 * is cleared after rendering even if it fails, and init must run first so the mapping exists.
 */
package net.elvilin.url2sql.web;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.elvilin.url2sql.helper.Url2SqlContext;
import net.elvilin.url2sql.helper.WebHelper;
import net.elvilin.url2sql.render.Render;
import net.elvilin.url2sql.url.impl.UrlConfig;
import net.elvilin.url2sql.url.impl.UrlMapping;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Url2SqlFilter implements Filter {
	private static Log LOG = LogFactory.getLog(Url2SqlFilter.class);
	/**
	 * This is static, so init's value is shared by every filter instance.
	 */
	private static String encoding = "utf-8";
	private UrlMapping mapping;

	public void doFilter(ServletRequest httpRequest,
			ServletResponse httpResponse, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) httpRequest;
		HttpServletResponse response = (HttpServletResponse) httpResponse;
		request.setCharacterEncoding(encoding);
		response.setCharacterEncoding(encoding);
		// The context path is cut off, so the lookups see only the path inside the application.
		String[] data = resolveUrl(request.getRequestURI().substring(
				request.getContextPath().length()));
		if (data == null) {
			chain.doFilter(request, response);
			return;
		}
		Render render = mapping.findRender(data[1]);
		if (render == null) {
			chain.doFilter(request, response);
			return;
		}
		try {
			WebHelper.init(request, response);
			// When no config exists for the URL this is null, and the render still runs without a
			// mapping call.
			Url2SqlContext context = getContext(data);

			if (context != null) {
				context.setRender(render);
				UrlMapping.getMapping().invoke();
				if (context.getRender() != null) {
					render = context.getRender();
				}
			}
			if (render.getEncoding() == null) {
				render.setEncoding(encoding);
			}
			render.setContext(request, response).render();
		} finally {
			// This runs in finally so that context set up by init does not outlive the request,
			// even when invoke or render throws.
			WebHelper.remove();
		}
	}

	private static String[] resolveUrl(String url) {
		if (url == null)
			return null;

		// The last dot is used, so "/a.b/c" splits into "/a" and "b/c", and "/x/list.json" gives
		// "/x/list" and "json".
		int i = url.lastIndexOf(".");

		if (i == -1)
			return null;

		return new String[] { url.substring(0, i), url.substring(i + 1) };
	}

	private Url2SqlContext getContext(String[] datas) {
		UrlConfig config = mapping.getConfig(datas[0]);
		if (config == null) {
			return null;
		}
		Url2SqlContext context = WebHelper.getContext();
		context.setRequestUrl(datas[0]);
		context.setExtensionName(datas[1]);
		context.setUrlConfig(config);
		return context;
	}

	public void init(FilterConfig config) throws ServletException {
		// A missing or empty parameter falls back to "UTF-8".
		encoding = config.getInitParameter("encoding");
		if(encoding == null || "".equals(encoding)) {
			encoding = "UTF-8";
		}
		LOG.info("url2sql core init. encoding:"+encoding);
		mapping =  UrlMapping.getMapping();
		mapping.reload(config.getServletContext());
	}

	public void destroy() {
		mapping.destroy();
	}

}
