package net.elvilin.url2sql.config;

import net.elvilin.url2sql.url.impl.UrlMapping;

/**
 * url-sql配置加载接口，实现类在META-INF/services中注册，由ConfigFactory加载
 *
 */
public interface InitConfig {

	/**
	 * 把配置的拦截器和url配置加入mapping
	 * @param mapping
	 */
	void load(UrlMapping mapping);
}
