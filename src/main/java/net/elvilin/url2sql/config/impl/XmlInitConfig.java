/*
 * Reads url-to-SQL action definitions from an XML resource on the classpath, url2sqlConfig.xml
 * unless another path is given, and registers them with a UrlMapping. read walks the root's direct
 * children in document order and sends include, interceptor and action elements to their handlers,
 * which append to this instance's urlConfigs and interceptors lists. An include builds a fresh
 * instance for the referenced file, reads it recursively and merges its lists at that point, so
 * included entries keep their position among their siblings. load runs read and then hands both
 * lists to the mapping.
 */
package net.elvilin.url2sql.config.impl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elvilin.url2sql.config.InitConfig;
import net.elvilin.url2sql.helper.CacheHelper;
import net.elvilin.url2sql.url.Interceptor;
import net.elvilin.url2sql.url.impl.JsInterceptor;
import net.elvilin.url2sql.url.impl.UrlConfig;
import net.elvilin.url2sql.url.impl.UrlMapping;
import net.elvilin.url2sql.utils.JarUtils;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 读取XML配置文件获取url与sql的对应关系
 *
 */
@SuppressWarnings("unchecked")
public class XmlInitConfig implements InitConfig{
	/**
	 * url配置列表
	 */
	private List<UrlConfig> urlConfigs = new ArrayList<UrlConfig>();
	/**
	 * 拦截器列表
	 */
	private List<Interceptor> interceptors = new ArrayList<Interceptor>();
	/**
	 * Classpath path of this file; it is also the base for resolving relative include paths and
	 * the prefix of error messages.
	 */
	private String path;
	/**
	 * 配置文件错误提示信息
	 */
	private String error;
	
	/**
	 * Leaves path null, so load falls back to the default file.
	 */
	public XmlInitConfig(){
		
	}
	
	public XmlInitConfig(String path){
		this.path = path;
		error = "error at ["+path+"] reason:";
	}
	
	/**
	 * 处理include结点
	 * @param node
	 */
	private void handleInclude(Element node){
		// The file attribute is resolved against the directory of the current file, and nested
		// includes resolve against their own file; includes must not form a cycle, since each one
		// is read recursively.
		String path = node.attributeValue("file");
		path = calcRelativePath(this.path, path);
		XmlInitConfig config = new XmlInitConfig(path);
		config.read();
		urlConfigs.addAll(config.urlConfigs);
		interceptors.addAll(config.interceptors);
	}
	
	/**
	 * 处理拦截器结点
	 * @param node
	 */
	private void handleInterceptor(Element node){
		String classPath = node.attributeValue("class");
		//通过class指定拦截器
		if(classPath != null){
			Object interceptor;
			try {
				// Needs a public no-argument constructor; any reflection failure becomes a
				// RuntimeException prefixed with the file location.
				interceptor = Class.forName(classPath).newInstance();
			} catch (Exception e) {
				throw new RuntimeException(error+e);
			}
			if(interceptor instanceof Interceptor)
				interceptors.add((Interceptor)interceptor);
			else
				throw new RuntimeException(error+classPath+" is not instanceof Interceptor!!!");
		//通过正则表达式指定拦截器,用js作为拦截器的内容
		}else{
			// Without a class attribute the element must carry a regex, and its trimmed text
			// becomes the interceptor's JavaScript.
			String regex = node.attributeValue("regex");
			if(regex == null) 
				throw new RuntimeException("regex is null");
			JsInterceptor jsInterceptor = new JsInterceptor();
			jsInterceptor.setRegex(regex);
			jsInterceptor.setJs(node.getTextTrim());
			interceptors.add(jsInterceptor);
		}
		
		
	}
	
	/**
	 * 处理action结点
	 * @param node
	 */
	private void handleAction(Element node){
		UrlConfig urlConfig = new UrlConfig();
		urlConfig.setUrl(node.attributeValue("url"));
		//后台执行的方法
		String method = node.attributeValue("method");
		if(method != null){
			String clazz = node.attributeValue("class");
			if(clazz != null && !"".equals(clazz)){
				// A missing or empty class attribute leaves the bare method name; otherwise class
				// Foo and method list give Foo.list.
				method = clazz+"."+method;
			}
			urlConfig.setMethod(method);
		}
		//动作下的元素
		List<Element> elements = node.elements();
		for (Element element : elements) {
			String elementName = element.getName();
			if("desc".equals(elementName)){
				urlConfig.setDesc(element.getTextTrim());
			}else if("vars".equals(elementName)){
				List<Element> var_list = element.elements();
				for (Element v : var_list) {
					// Each var maps its name attribute to its untrimmed text; repeated vars
					// sections add to the same map, and a repeated name keeps the last text.
					urlConfig.getVars().put(v.attributeValue("name"),v.getText());
				}
			}else if("params".equals(elementName)){
				StringBuffer sb = new StringBuffer("[");
				List<Element> params = element.elements();
				for (Element param : params) {
					// The buffer holds only "[" until the first item, so a comma goes before every
					// item but the first; a params element with no children gives "[]".
					if(sb.length()>1)
						sb.append(",");
					sb.append(getVJson(param));
				}
				sb.append("]");
				urlConfig.setV(sb.toString());
			}else if("js".equals(elementName)){
				urlConfig.setJs(element.getTextTrim());
			}else if("cache".equals(elementName)){
				// type must match USER, GLOBAL or NONE exactly, or valueOf throws; cacheTime is
				// set only when a time attribute is present, and that attribute must parse as a
				// long.
				urlConfig.setCacheType(CacheHelper.EnumCacheType.valueOf(element.attributeValue("type")));
				String time = element.attributeValue("time");
				if(time != null)
					urlConfig.setCacheTime(Long.parseLong(time));
			}else if("cleanPathCache".equals(elementName)){
				List<Element> clean_list = element.elements();
				List<String> clean_path_list = new ArrayList<String>(clean_list.size());
				// Each child's text is a regular expression that CacheHelper later matches against
				// whole action URLs minus their first character.
				for (Element clean_path : clean_list) {
					clean_path_list.add(clean_path.getText());
				}
				urlConfig.setCleanPathCaches(clean_path_list);
			}else if("status".equals(elementName)){
				urlConfig.setStatus(element.getTextTrim());
			}
		}
		urlConfigs.add(urlConfig);
	}
	
	/**
	 * Attribute names copied from each params child into its JSON object.
	 */
	private static final String[] vs = new String[]{"name",
													"info",
													"focus",
													"success",
													"error"};
	/**
	 * vs的配置信息转换成json字符串
	 * @param node
	 * @return
	 */
	private String getVJson(Element node){
		// All five keys are put even when an attribute is absent, with null values; func takes the
		// trimmed text, and option is added only for the exact value true.
		Map<String, Object> map = new HashMap<String, Object>();
		for (String v : vs) {
			//会写入null值
			map.put(v, node.attributeValue(v));
		}
		map.put("func", node.getTextTrim());
		if("true".equals(node.attributeValue("option"))){
			map.put("option", true);
		}
		return JSON.toJSONString(map);
	}
	
	/**
	 * 读取并映射到内存
	 */
	private void read(){
		SAXReader reader = new SAXReader();
		reader.setEncoding("utf-8");
		Document document;
		try {
			// A parse failure is rethrown unchecked, which stops the whole load.
			document = reader.read(JarUtils.getResourceFromClassPath(this.path));
		} catch (DocumentException e) {
			throw new RuntimeException(e);
		}
		Element root = document.getRootElement();
		List<Element> elements = root.elements();
		// Only direct children of the root are read, and element names other than the three
		// handled ones are skipped.
		for (Element element : elements) {
			String name = element.getName();
			if("include".equals(name)) handleInclude(element);
			else if("interceptor".equals(name)) handleInterceptor(element);
			else if("action".equals(name)) handleAction(element);
		}
	}
	
	/**
	 * 获取当前路径的父路径
	 * @return
	 */
	private static String getParentPath(String path){
		// For example, a/b/c.xml gives a/b, and a name without a slash gives an empty string.
		int index = path.lastIndexOf("/");
		if(index == -1) return "";
		return path.substring(0, index);
	}
	
	/**
	 * 计算相对路径
	 * @param cp 当前路径
	 * @param rp 相对路径
	 * @return
	 */
	private static String calcRelativePath(String cp,String rp){
		// Each leading ../ drops one segment from the parent path. Traces: (a/b/c.xml, ../d.xml)
		// gives a/d.xml; (conf/a.xml, ../b.xml) empties the parent and gives /b.xml; (a.xml,
		// ../x.xml) starts with an empty parent and returns /../x.xml with the ../ kept.
		String pp = getParentPath(cp);
		if(rp.startsWith("./")) rp = rp.substring(2);
		while(rp.startsWith("../")){
			int index = pp.lastIndexOf("/");
			if("".equals(pp)){//没有办法继续往上了
				pp = "/"+rp;
				return pp;
			}else{
				pp = index == -1 ? "" : pp.substring(0, index);
			}
			rp = rp.substring(3);
		}
		// A target made only of ./ or ../ segments resolves to the directory itself.
		if(rp == null || "".equals(rp))
			return pp;
		else 
			return pp+"/"+rp;
	}
	
	/**
	 * Loads the default configuration into the shared mapping returned by UrlMapping.getMapping.
	 */
	public static void main(String[] args) throws Exception {
		new XmlInitConfig().load(UrlMapping.getMapping());
	}
	
	@Override
	public void load(UrlMapping mapping) {
		// The default file is chosen only when the constructor was given no path.
		if(path == null){
			this.path = "url2sqlConfig.xml";
			error = "error at ["+path+"] reason:";
		}
		//读取xml文件
		read();
		//填充list到UrlMapping
		mapping.addInterceptor(interceptors);
		// The lists are never cleared, so calling load twice on one instance reads the file again
		// and adds every entry a second time.
		for (UrlConfig config : urlConfigs) {
			mapping.addUrlConfig(config);
		}
	}
}
