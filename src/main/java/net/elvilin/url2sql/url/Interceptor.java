/*
 * Request-chain link: init on reload, invoke per request with the chain, destroy on teardown.
 */
package net.elvilin.url2sql.url;

import javax.servlet.ServletContext;

import net.elvilin.url2sql.url.impl.UrlMapping;

public interface Interceptor {
	void invoke(UrlMapping.Chain chain);

	void init(UrlMapping config, ServletContext context);

	void destroy();
}
