/*
 * Keeps one Url2SqlContext per thread. init builds it from the servlet request and response,
 * getContext returns it or creates an empty one, and remove destroys it and clears the thread's
 * slot. Clearing the slot keeps a pooled thread from carrying the context into the next request.
 */
package net.elvilin.url2sql.helper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebHelper {
	private static ThreadLocal<Url2SqlContext> context=new ThreadLocal<>();
	public static void init(HttpServletRequest request,HttpServletResponse response){
		Url2SqlContext ctx=new Url2SqlContext();
		ctx.setRequest(request);
		ctx.setResponse(response);
		context.set(ctx);
	}
	
	public static Url2SqlContext getContext(){
		Url2SqlContext ctx=context.get();
		if(ctx==null){
			ctx=new Url2SqlContext();
			context.set(ctx);
		}
		return ctx;
	}

	/**
	 * Exceptions from destroy are swallowed, so the slot is cleared in every case.
	 */
	public static void remove() {
		Url2SqlContext ctx=getContext();
		if(ctx!=null)
		try{
			ctx.destroy();
		}catch(Exception e){
		}finally{
			context.remove();
		}
		context.remove();
	}
}
