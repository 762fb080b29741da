/*
 * Produces the same JSON result as JsonRender, wrapped in a call to the function named by the
 * request's "callback" parameter, so the response can be loaded as a script. When JSONP is
 * switched off, a fixed -7 error object is wrapped instead.
 */
package net.elvilin.url2sql.render;

import java.io.IOException;
import java.io.PrintWriter;

import net.elvilin.url2sql.helper.Url2SqlContext;
import net.elvilin.url2sql.helper.WebHelper;

public class JsonpRender extends Render{
	private static final long serialVersionUID = 4936638023448708103L;
	/**
	 * JSONP output is enabled by default.
	 */
	private boolean enabledJsonp=true;

	@Override
	public void render() {
		Url2SqlContext ctx=WebHelper.getContext();
		response.setContentType("application/x-javascript; charset="+encoding);
		PrintWriter writer=null;
		try {
			writer = response.getWriter();
			 writer.write(getJsonp(ctx));
			 writer.flush();
		} catch (IOException e) {
		}finally{
			
			if (writer != null){
				writer.close();
			}
		}
	}
	
	private String getJsonp(Url2SqlContext ctx){
		String callBack=ctx.getRequest().getParameter("callback");
		// only plain identifiers may be echoed back into the script
		if(callBack==null || !callBack.matches("[\\w$.]+"))callBack="callback";
		// The leading semicolon ends any preceding statement in a concatenated script; callback=cb
		// gives ";cb({...});". The disabled reply uses single-quoted keys, which is JavaScript
		// object syntax rather than strict JSON.
		return enabledJsonp?";"+callBack+"("+JsonRender.getJson(ctx)+");":";"+callBack+"({'code':'-7', 'msg':'disabled jsonp'});";
	}
	

	public boolean isEnabledJsonp() {
		return enabledJsonp;
	}

	public void setEnabledJsonp(boolean enabledJsonp) {
		this.enabledJsonp = enabledJsonp;
	}
	

}
