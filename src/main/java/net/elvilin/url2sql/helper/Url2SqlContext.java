/*
 * Holds the state of one request: the copied parameters, the session, the matched URL config with
 * its action instance, a lazily opened JDBC connection and the ordered result map that renderers
 * serialize. The result map starts as code 0 and msg "success". The putError family overwrites
 * code and msg, and hasError compares code with 0. destroy ends the request by committing or
 * rolling back according to that code, then closes the connection that getConn opened.
 */
package net.elvilin.url2sql.helper;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.elvilin.url2sql.render.Render;
import net.elvilin.url2sql.sql.Model;
import net.elvilin.url2sql.url.impl.UrlConfig;
import net.elvilin.url2sql.utils.JdbcUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Url2SqlContext{
	private static Log LOG=LogFactory.getLog(Url2SqlContext.class);
	private HttpServletRequest request;
	private HttpSession servletSession;
	
	private HttpServletResponse response;
	private String extensionName;
	private String requestUrl;
	private UrlConfig urlConfig;
	private Map<String, String[]> params;
	/**
	 * Insertion order keeps code and msg first in the serialized output, also after putError
	 * clears the map and adds them again.
	 */
	private Map<String, Object> datas=new LinkedHashMap<String, Object>();
	private Render render;
	private Connection conn;
	private Object action;
	/**
	 * Static, so one source serves every context. While it is unset, JdbcUtils supplies the
	 * connections.
	 */
	private static ConnSource connSource;
	
	public Url2SqlContext(){
		datas.put("code", 0);datas.put("msg", "success");
	}
	public Connection getConn() {
		// Opened on first use and reused by later calls in the same context. Autocommit is
		// switched off so that all statements of the request form one transaction, ended by
		// destroy.
		if(conn==null){
			if(connSource==null)
				conn=JdbcUtils.getConnection();
			else
				conn=connSource.getConnection();
			try {
				conn.setAutoCommit(false);
			} catch (SQLException e) {
			}
		}
		return conn;
	}
	public void setConn(Connection conn) {
		this.conn = conn;
	}
	public HttpServletRequest getRequest() {
		return request;
	}
	public HttpSession getServletSession() {
		return servletSession;
	}
	/**
	 * Parameters are copied into a new mutable map so putParam can add entries without touching
	 * the servlet's own map. A null request leaves params and the session unset.
	 */
	public void setRequest(HttpServletRequest request) {
		this.request = request;
		if(request!=null){
			this.params=new HashMap<>();
			this.params.putAll(request.getParameterMap());
			this.servletSession=request.getSession();
		}
	} 
	public HttpServletResponse getResponse() {
		return response;
	}
	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}
	public String getExtensionName() {
		return extensionName;
	}
	public void setExtensionName(String extensionName) {
		this.extensionName = extensionName;
	}
	public String getRequestUrl() {
		return requestUrl;
	}
	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	} 
	public Map<String, String[]> getParams() {
		return params;
	}
	/**
	 * The key is converted with +"", so a key of 5 looks up "5".
	 */
	public String[] getParams(Object key){
		return params.get(key+"");
	}
	/**
	 * Only the first value of a repeated parameter is returned; ?a=1&a=2 gives "1".
	 */
	public String getParam(Object key){
		String[] ss=params.get(key+"");
		return ss==null?null:ss[0];
	}
	public void setParams(Map<String, String[]> params) {
		this.params = params;
	}
	public void putParam(String key,String val){
		params.put(key,new String[]{val});
	}
	public void putParam(String key,String[] val){
		params.put(key,val);
	}
	/**
	 * Each model field becomes a single-value parameter under the prefix, so prefix "user" and key
	 * "id" give "user.id".
	 */
	public void putParam(String prefix,Model model){
		for(String key:model.keySet()){
			putParam(prefix+"."+key, model.getString(key));
		}
	}
	public Render getRender() {
		return render;
	}
	public void setRender(Render render) {
		this.render = render;
	}
	
	public Object getAction() {
		return action;
	}
	
	/**
	 * For array types, each value is parsed by the component type: int[].class with values "1" and
	 * "2" gives {1, 2}. A parameter that is absent or has no values gives null.
	 */
	public <T> T getParamByType(Class<T> type, String key) {
		if(!type.isArray())
			return TypeConvertHelper.parseType(type , getParam(key));
		else{
			String[] vals=getParams(key);
			if(vals==null||vals.length==0)return null;
			Object ts=Array.newInstance(type.getComponentType(), vals.length);
			for(int i=0;i<vals.length;i++){
				Array.set(ts, i,  TypeConvertHelper.parseType(type.getComponentType() , vals[i]));
			}
			return (T) ts;
			
		}
	}

	public UrlConfig getUrlConfig() {
		return urlConfig;
	}

	/**
	 * Creates the action by calling the no-argument constructor of the configured method's
	 * declaring class. A config without a method leaves the action unchanged, and a failure to
	 * instantiate is rethrown unchecked.
	 */
	public void setUrlConfig(UrlConfig urlConfig) {
		this.urlConfig = urlConfig;
		Method method=urlConfig.getMethod();
		if(method==null)return;
		Class<?> clz=method.getDeclaringClass();
		try {
			action = clz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	public Map<String, Object> getDatas() {
		return datas;
	}
	
	/**
	 * The boxed code is compared with Integer 0, so every other code counts as an error, including
	 * 1 for a missing login.
	 */
	public boolean hasError(){
		return !datas.get("code").equals(0);
	}
	
	public void putUsefulData(String name,Object val){
		datas.put(name, val);
	}
	
	public void put(String name,Object val){
		datas.put(name, val);
	}
	
	/**
	 * With clearData true, all earlier result entries are dropped, so the output holds only code,
	 * msg and whatever is added afterwards.
	 */
	public void putError(int errCode,String msg,boolean clearData){
		if(clearData)datas.clear();
		datas.put("code", errCode);datas.put("msg", msg);
	}
	public void putError(int errCode,String msg){
		putError(errCode, msg, true);
	}
	/**
	 * Without a message the text becomes "500:" followed by the exception's message, reported with
	 * code -1.
	 */
	public void error(Exception e,String msg){
		LOG.error("error:",e);
		putError(-1, msg==null?"500:"+e.getMessage():msg);
	}
	public void putFormError(String msg,Map<String, String> errors) {
		// The default message counts the entries, so three errors give "Form has 3Errors".
		putError(-2,msg==null?"Form has "+errors.keySet().size()+"Errors":msg);
		putUsefulData("errors", errors);
	}
	public void putFormError(Map<String, String> errors) {
		putError(-2,null);
		putUsefulData("errors", errors);
	}
	
	public void putNoPermission(){
		putError(-3,"No Permission!");
	}
	
	public void putBanIP(String ip){
		putError(-4,"Ban IP visit!"+(ip==null?"":ip));
	}
	
	public void put404(){
		putError(-5,"Api not exist!");
	}
	public void putBusy() {
		putError(-6,"Access frequency transfinite!");
	}
	public void putNoLogin() {
		putError(1,"Please Login!");
	}
	
	/**
	 * The string must be non-empty; "name" becomes "Name".
	 */
	private static String firstLetterToUpper(String str){
		char ss[]=str.toCharArray();
		ss[0]=Character.toUpperCase(str.charAt(0));
		return new String(ss);
	}
	
	public Object getSessionVal(String key){
		return this.getSessionVal(key, Object.class);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getSessionVal(String key,Class<T> type){
		// A dotted key walks nested values. "user.name" reads session attribute "user", then its
		// Map entry "name" or its getName() result. A missing value on the way gives null.
		String[] ks=key.split("\\.");
		Object val=servletSession.getAttribute(ks[0]);
		for(int i=1;i<ks.length;i++){
			String k =  ks[i];
			if(val==null)
				return null;
			if(val instanceof Map)
				val=((Map<?,?>)val).get(k);
			else{
				Class<?> clz=val.getClass();
				try {
					// Only public getters are found. A missing getter, or one that throws,
					// surfaces as a RuntimeException rather than null.
					val=clz.getMethod("get"+ firstLetterToUpper(k)).invoke(val);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			
		}
		
		return (T) val;
	}
	
	public void destroy(){
		if(conn==null)return;
		try{
			try{
				// Commit runs before close, and close still runs if commit fails. A request that
				// ended with an error is rolled back instead. Errors from both are logged.
				if(hasError())
					conn.rollback();
				else
					conn.commit();
			}finally{
				conn.close();
			}
		}catch (Exception e) {
			LOG.error("destroy:",e);
		}
	}
	
	public static ConnSource getConnSource() {
		return connSource;
	}
	/**
	 * Takes effect for a context only if it is set before that context's first getConn call.
	 */
	public static void setConnSource(ConnSource connSource) {
		Url2SqlContext.connSource = connSource;
	}
	
	public static interface ConnSource{
		public Connection getConnection();
	}
}
