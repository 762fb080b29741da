/*
 * Runs Url2SqlFilter over every request path in an embedded Jetty server on a local port, and
 * builds the base address from the port that was actually bound.
 */
package net.elvilin.url2sql;

import java.net.InetSocketAddress;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import net.elvilin.url2sql.web.Url2SqlFilter;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * 在嵌入的Jetty中按web.xml的方式运行Url2SqlFilter
 */
public class TestServer {
	public static Server start() throws Exception {
		// Port 0 lets the system pick a free port, and baseUrl reads it back once the server has
		// started.
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		handler.addFilter(Url2SqlFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST)).setInitParameter("encoding", "UTF-8");
		// The DefaultServlet is a handler for any request that the filter passes down the chain.
		handler.addServlet(DefaultServlet.class, "/");
		server.setHandler(handler);
		server.start();
		return server;
	}

	public static String baseUrl(Server server) {
		// The server built from an InetSocketAddress has one ServerConnector, and getLocalPort is
		// the port it bound on start.
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
	}
}
