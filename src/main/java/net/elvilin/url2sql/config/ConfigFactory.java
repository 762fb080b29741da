/*
 * Finds every InitConfig implementation registered through Java's ServiceLoader and lets each one,
 * in the order found, fill the given UrlMapping.
 */
package net.elvilin.url2sql.config;

import java.util.ServiceLoader;

import net.elvilin.url2sql.url.impl.UrlMapping;

/**
 * 配置工厂
 *
 */
public class ConfigFactory {

	/**
	 * 通过所有实现了InitConfig接口的实现类来加载url-sql配置
	 * @param mapping
	 */
	public static void load(UrlMapping mapping){
		ServiceLoader<InitConfig> loader = ServiceLoader.load(InitConfig.class);
		for (InitConfig initConfig : loader) {
			initConfig.load(mapping);
		}
	}
}
