/*
 * Points XmlInitConfig at url2sql/conf/test.xml so that the tests' own actions are loaded.
 */
package net.elvilin.url2sql;

import net.elvilin.url2sql.config.impl.XmlInitConfig;

/**
 * 测试用的配置，和url2sqlConfig.xml一样由ServiceLoader加载
 */
public class TestConfig extends XmlInitConfig {
	public TestConfig() {
		super("url2sql/conf/test.xml");
	}
}
