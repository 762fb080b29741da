/*
 * Builds cache keys for the current request's action and stores, reads and clears JSON snapshots
 * of its result data. Storage and session lookup are left to subclasses through four abstract
 * methods. A key combines the action URL, the cache type, the session id for USER scope, and the
 * sorted, URL-encoded request parameters. setCache, getCacheKey and cleanCache read the action and
 * its data from WebHelper's current context, so a context must be active. cleanCache finds the
 * actions to clear by matching configured regexes against every registered URL, and keeps that
 * match for each URL.
 */
package net.elvilin.url2sql.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.elvilin.url2sql.url.impl.UrlConfig;
import net.elvilin.url2sql.url.impl.UrlMapping;

/**
 * 缓存操作助手类
 *
 */
public abstract class CacheHelper {

	/**
	 * NONE turns caching off for an action; USER keys add the session id, so each session gets its
	 * own entries.
	 */
	public static enum EnumCacheType {USER,GLOBAL,NONE};
	/**
	 * 清除的对应的缓存key
	 * @param config
	 * @return
	 */
	public String getCleanCacheKey(UrlConfig config){
		EnumCacheType cacheType = config.getCacheType();
		if(cacheType == EnumCacheType.NONE)
			return null;
		// For URL /list, GLOBAL gives list?GLOBAL and USER with session abc gives list?USER=abc.
		String fix = "?"+cacheType.toString();
		if(cacheType == EnumCacheType.USER){
			fix += "=" + getSessionId();
		}
		return config.getUrl().substring(1)+fix;
	}
	
	/**
	 * 获取缓存的key
	 * @return
	 */
	public String getCacheKey(){
		Url2SqlContext context = WebHelper.getContext();
		String key = getCleanCacheKey(context.getUrlConfig());
		if(key == null) return null;
		// The parameters follow an &, as in list?GLOBAL&a=1&b=2; with no parameters the key ends
		// in a bare &.
		return key+"&"+dictSort(context.getParams());
	}
	
	/**
	 * 按字典顺序排序
	 * @param paramValueMap
	 * @return
	 */
	private static String dictSort(Map<String, String[]> paramValueMap) {
		// This is only the initial capacity; each value of a multi-valued key adds its own entry.
		List<String> list = new ArrayList<String>(paramValueMap.size()*3/2);
		
		Set<Entry<String, String[]>> paramValues = paramValueMap.entrySet();
		for (Entry<String, String[]> entry : paramValues) {
			// Entries whose keys start with application. or actionScope. are left out of the key.
			if(entry.getKey().startsWith("application.") ||
					entry.getKey().startsWith("actionScope.")) continue;
			for (String value : entry.getValue()) {
				list.add(entry.getKey()+"="+encodeUrl(value));
			}
		}
		
		String[] merges = list.toArray(new String[0]);
		// Sorting whole key=value strings orders by key and then by value, so {b:[2], a:[x y, 1]}
		// gives a=1&a=x%20y&b=2.
		Arrays.sort(merges, new Comparator<String>(){

			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		});
		
		StringBuffer sb = new StringBuffer();
		for (String merge : merges) {
			sb.append(merge);
			sb.append("&");
		}
		// Drops the trailing &; an empty list yields an empty string.
		if(sb.length()>0)
			sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}

	/**
	 * 进行url编码
	 * @param url
	 * @return
	 */
	private static String encodeUrl(String url){
		
		try {
			// URLEncoder already turns a literal + into %2B, so this replace only rewrites the +
			// it emits for spaces; * is escaped as %2A.
			return URLEncoder.encode(url, "UTF-8").replace("+", "%20").replace("*", "%2A");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 将当前结果写入缓存
	 * @param key key
	 */
	public void setCache(String key){
		UrlConfig urlConfig = WebHelper.getContext().getUrlConfig();
		//不需要缓存
		if(urlConfig.getCacheType() == EnumCacheType.NONE)
			return;
		Map<String, Object> datas = WebHelper.getContext().getDatas();
		// Copied so that the $cacheTime entry does not land in the context's own data map.
		Map<String, Object> cache = new HashMap<String, Object>(datas.size());
		cache.putAll(datas);
		//缓存时间
		cache.put("$cacheTime", System.currentTimeMillis());
		// Circular reference detection is off, so a repeated object is written out in full instead
		// of as a reference.
		String cacheValue = JSON.toJSONString(cache,new SerializerFeature[] { 
			       SerializerFeature.WriteDateUseDateFormat,
			       SerializerFeature.DisableCircularReferenceDetect });
		//写结果缓存
		Long time = urlConfig.getCacheTime();
		saveCache(key, cacheValue,time);
	}
	
	/**
	 * 获取缓存
	 * @param key 
	 * @return null：代表缓存不存在
	 */
	public JSONObject getCache(String key){
		// readCache must return null for a missing key, and that null is passed on to the caller.
		String cache = readCache(key);
		if(cache == null) return null;
		return JSON.parseObject(cache);
	}
	
	/**
	 * 清除缓存
	 */
	public void cleanCache(){
		UrlConfig urlConfig = WebHelper.getContext().getUrlConfig();
		List<String> cleanPathCaches = urlConfig.getCleanPathCaches();
		if(cleanPathCaches == null || cleanPathCaches.size() == 0)
			return;
		// cleanPathCaches holds regexes, and the configs they match are worked out once for each
		// cleaning URL.
		UrlConfig[] urlConfigs = matchesUrlConfig(urlConfig.getUrl(), cleanPathCaches);
		if(urlConfigs.length == 0) return;
		
		//计算出需要清楚的缓存key
		List<String> cleanKeys = new ArrayList<String>();
		for (UrlConfig config : urlConfigs) {
			// These keys have no parameter suffix, so each is the leading part of every key
			// getCacheKey builds for that action; for USER configs they carry only the current
			// session id.
			cleanKeys.add(getCleanCacheKey(config));
		}
		delCacheBefore(cleanKeys);
	}
	
	/**
	 * For each cleaning URL, the configs its regexes matched. An entry is filled once and kept for
	 * the life of the class, so actions added to the mapping later are not seen.
	 */
	private static ConcurrentHashMap<String, UrlConfig[]> cleanUrlConfigMap = new ConcurrentHashMap<String, UrlConfig[]>();
	/**
	 * url匹配urlConfig
	 * @param url
	 * @param regexList 正则表达式列表
	 * @return
	 */
	private UrlConfig[] matchesUrlConfig(String url,List<String> regexList){
		UrlConfig[] urlConfigs = cleanUrlConfigMap.get(url);
		if(urlConfigs != null) return urlConfigs;
		
		Map<String, UrlConfig> urlSqlMap = UrlMapping.getMapping().getUrlSqlMap();
		List<UrlConfig> list = new ArrayList<UrlConfig>();
		for (String regex : regexList) {
			Pattern pattern = Pattern.compile(regex);
			Set<Entry<String, UrlConfig>> entrySet = urlSqlMap.entrySet();
			for (Entry<String, UrlConfig> entry : entrySet) {
				UrlConfig urlConfig = entry.getValue();
				if(urlConfig.getCacheType() == EnumCacheType.NONE) continue;
				// A regex must match the whole URL minus its first character; a config matched by
				// several regexes is listed once per match.
				String path = urlConfig.getUrl().substring(1);
				Matcher matcher = pattern.matcher(path);
				if(matcher.matches())
					list.add(urlConfig);
			}
		}
		
		urlConfigs = list.toArray(new UrlConfig[0]);
		cleanUrlConfigMap.put(url, urlConfigs);
		return urlConfigs;
	}
	
	/**
	 * 获取缓存名字
	 * @return
	 */
	public String getCacheName(){
		// Default name; subclasses may override it.
		return "redis";
	}
	
	/**
	 * 获取sessionId
	 * @return
	 */
	public abstract String getSessionId();
	
	/**
	 * 清除缓存之前
	 * @param cleanKeys
	 */
	public abstract void delCacheBefore(List<String> cleanKeys);
	
	/**
	 * Returns the stored JSON string, or null when the key is absent, which getCache treats as a
	 * miss.
	 */
	public abstract String readCache(String key);
	
	/**
	 * 保存缓存
	 * @param key
	 * @param value
	 * @param time
	 */
	public abstract void saveCache(String key,String value,Long time);
}
