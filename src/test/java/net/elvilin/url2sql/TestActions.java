/*
 * Java methods that the test configuration maps to actions: ok copies the name request parameter
 * into the context under key java, and fail raises error code 5.
 */
package net.elvilin.url2sql;

import net.elvilin.url2sql.exception.Url2SqlErrorException;
import net.elvilin.url2sql.helper.WebHelper;

/**
 * 测试用的java方法动作
 */
public class TestActions {
	public void ok() {
		WebHelper.getContext().put("java", WebHelper.getContext().getParam("name"));
	}

	public void fail() {
		Url2SqlErrorException.error(5, "出错了");
	}
}
