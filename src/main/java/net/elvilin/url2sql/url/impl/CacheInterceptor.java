/*
 * Serves a request from cache when a cached result exists, and otherwise runs the rest of the
 * chain and then stores the result. The helper is one static instance shared by every
 * CacheInterceptor; while it is null the interceptor only passes the request on.
 */
package net.elvilin.url2sql.url.impl;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import javax.servlet.ServletContext;

import net.elvilin.url2sql.helper.CacheHelper;
import net.elvilin.url2sql.helper.Url2SqlContext;
import net.elvilin.url2sql.helper.WebHelper;
import net.elvilin.url2sql.url.Interceptor;

/**
 * 拦截查询请求，如果存在缓存则直接输出。
 */
public class CacheInterceptor implements Interceptor {

	public static CacheHelper cacheHelper;

	public static CacheHelper getCacheHelper() {
		return cacheHelper;
	}

	public static void setCacheHelper(CacheHelper cacheHelper) {
		CacheInterceptor.cacheHelper = cacheHelper;
	}

	public void init(UrlMapping mapping, ServletContext context) {
	}

	public void destroy() {
	}

	public void invoke(UrlMapping.Chain chain) {
		if (cacheHelper == null) {
			chain.next();
			return;
		}
		long start = System.currentTimeMillis();
		Url2SqlContext context = WebHelper.getContext();
		// Cache lookups and cleanup all go through the shared helper, which works from the current
		// request.
		String cacheKey = cacheHelper.getCacheKey();
		// A null key means this request is not cached; its cleanPathCache still applies.
		if (cacheKey == null) {
			chain.next();
			cacheHelper.cleanCache();
			return;
		}
		JSONObject cache = cacheHelper.getCache(cacheKey);
		if (cache == null) {
			chain.next();
			cacheHelper.setCache(cacheKey);
		} else {
			// On a hit the rest of the chain never runs, so validation and the action are skipped
			// and the data map is replaced by the cached copy.
			Map<String, Object> dataMap = context.getDatas();
			dataMap.clear();
			dataMap.putAll(cache);
			// Marks the response as cached by naming the cache it came from.
			dataMap.put("$fromCache", cacheHelper.getCacheName());
		}
		cacheHelper.cleanCache();
		// Elapsed milliseconds, set only on paths that have a cache key.
		context.put("$time", System.currentTimeMillis() - start);
	}
}
