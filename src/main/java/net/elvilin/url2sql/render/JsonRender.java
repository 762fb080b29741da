/*
 * Writes the current thread's result map as JSON to the response. getJson first adds the
 * missing-route or status error, then serializes the map, and JsonpRender reuses it for its
 * wrapped output.
 */
package net.elvilin.url2sql.render;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;
import java.io.PrintWriter;

import net.elvilin.url2sql.helper.Url2SqlContext;
import net.elvilin.url2sql.helper.WebHelper;
import net.elvilin.url2sql.url.impl.UrlConfig;

public class JsonRender extends Render{
	private static final long serialVersionUID = 2180837861197629103L;

	@Override
	public void render() {
		Url2SqlContext ctx=WebHelper.getContext();
		response.setContentType("application/x-javascript; charset="+encoding);
		PrintWriter writer=null;
		try {
			writer = response.getWriter();
			 writer.write(getJson(ctx));
			 writer.flush();
			
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			
			if (writer != null){
				writer.close();
			}
		}
	}
	
	public static String getJson(Url2SqlContext ctx){
		UrlConfig uc=ctx.getUrlConfig();
		// Existing errors are kept. Only a result that is still successful becomes code -5 when no
		// URL config matched, or code -7 carrying the config's status text. Because putError
		// clears the map, data gathered before this step is dropped.
		if(!ctx.hasError()){
			if(uc==null)ctx.put404();
			else if(uc.getStatus()!=null){
				ctx.putError(-7, uc.getStatus());
			}
		}
		// Dates use fastjson's default date format, and repeated objects are written out in full
		// instead of as references.
		return JSON.toJSONString(ctx.getDatas(), SerializerFeature.WriteDateUseDateFormat
				,SerializerFeature.DisableCircularReferenceDetect);
	}
	

}
