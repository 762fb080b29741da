/*
 * End-to-end tests of the filter. start rebuilds table u2s_t with five rows, installs an in-memory
 * cache and starts the server once for the whole class. Each test then fetches a path and checks
 * the JSON it gets back. The table, cache and server are shared by all tests, so rows inserted by
 * one test stay visible to the others.
 */
package net.elvilin.url2sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elvilin.url2sql.helper.CacheHelper;
import net.elvilin.url2sql.url.impl.CacheInterceptor;
import net.elvilin.url2sql.utils.JdbcUtils;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 通过嵌入Jetty中的Url2SqlFilter发请求，配置见url2sql/conf/test.xml
 */
public class Url2SqlFilterTest {
	private static Server server;

	/**
	 * 调用方提供的缓存：内存中的map
	 */
	static class MapCache extends CacheHelper {
		/**
		 * Holds the cache in memory, and it lives as long as the class's single server.
		 */
		final Map<String, String> map = new HashMap<String, String>();

		public String getSessionId() {
			// Every request reports the same session id.
			return "s";
		}

		public void delCacheBefore(List<String> cleanKeys) {
			// Removes every entry whose key starts with one of the given prefixes, so one clean
			// key can drop many cached answers.
			for (String key : cleanKeys)
				map.keySet().removeIf(k -> k.startsWith(key));
		}

		public String readCache(String key) {
			return map.get(key);
		}

		/**
		 * The time argument is ignored, so entries stay until they are removed.
		 */
		public void saveCache(String key, String value, Long time) {
			map.put(key, value);
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		try (Connection conn = JdbcUtils.getConnection(); Statement st = conn.createStatement()) {
			// Dropping the table first means each run starts with exactly five rows, with ids 1 to
			// 5 from auto_increment.
			st.execute("drop table if exists u2s_t");
			st.execute("create table u2s_t(id int auto_increment primary key, name varchar(50))");
			st.execute("insert into u2s_t(name) values('a'),('b'),('c'),('d'),('e')");
		}
		// The cache must be set before the server starts so that the first request already uses
		// it.
		CacheInterceptor.setCacheHelper(new MapCache());
		server = TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		// Clearing the static helper keeps this cache from leaking into other test classes.
		CacheInterceptor.setCacheHelper(null);
	}

	static String fetch(String path) throws Exception {
		try (InputStream in = new URL(TestServer.baseUrl(server) + path).openStream()) {
			// The body is decoded as UTF-8, matching the filter's encoding parameter, so the
			// Chinese messages compare correctly.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static JSONObject get(String path) throws Exception {
		return JSON.parseObject(fetch(path));
	}

	@Test
	public void jsActionAnswersJsonAndJsonp() throws Exception {
		assertEquals("{\"code\":0,\"msg\":\"success\",\"seen\":\"js\",\"hello\":\"x\"}", fetch("t/hello.json?name=x"));
		// The .jsonp suffix wraps the same JSON in a call to the function named by callback, here
		// giving ";cb(...);".
		assertEquals(";cb({\"code\":0,\"msg\":\"success\",\"seen\":\"js\",\"hello\":\"y\"});", fetch("t/hello.jsonp?name=y&callback=cb"));
		// url2sql/actions.xml 用 ../upper.xml 引入类路径根下的配置
		assertTrue(get("t/upper.json").getBooleanValue("upper"));
	}

	@Test
	public void unknownPathAndStatusAreErrors() throws Exception {
		// An unconfigured path answers code -5, and an action with a closed status answers -7 with
		// its own message.
		assertEquals(-5, get("t/nothing.json").getIntValue("code"));
		JSONObject closed = get("t/closed.json");
		assertEquals(-7, closed.getIntValue("code"));
		assertEquals("维护中", closed.getString("msg"));
	}

	@Test
	public void regexInterceptorStopsTheChain() throws Exception {
		JSONObject r = get("t/secret.json");
		assertEquals(-3, r.getIntValue("code"));
		// The interceptor answers -3 before the action runs, so the action's secret key never
		// appears.
		assertFalse(r.containsKey("secret"));
	}

	@Test
	public void javaMethodActions() throws Exception {
		assertEquals("z", get("t/java.json?name=z").getString("java"));
		JSONObject r = get("t/javaError.json");
		assertEquals(5, r.getIntValue("code"));
		assertEquals("出错了", r.getString("msg"));
	}

	@Test
	public void sqlHelperPlaceholders() throws Exception {
		// Repeated ids select rows 1 and 3, "a" and "c". Page 2 with page size 2 skips two rows
		// and returns ids 3 and 4.
		JSONObject r = get("t/sql.json?ids=1&ids=3&currentpage=2&pagesize=2");
		assertEquals(0, r.getIntValue("code"));
		assertEquals("[{\"name\":\"a\"},{\"name\":\"c\"}]", r.getString("in"));
		assertEquals("b", r.getJSONObject("session").getString("name"));
		assertEquals("c", r.getJSONObject("var").getString("name"));
		// 36 characters is the length of a UUID's text form with hyphens.
		assertEquals(36, r.getString("uuid").length());
		JSONObject page = r.getJSONObject("page");
		assertEquals("[{\"id\":3},{\"id\":4}]", page.getString("datas"));
		// At least 5, because writesCommitOrRollBack may already have inserted rows.
		assertTrue(page.getLongValue("total") >= 5);
		assertTrue(r.getJSONArray("tables").contains("u2s_t"));
	}

	@Test
	public void missingParamIsCodeMinus2() throws Exception {
		// With no name parameter, the insert fails with code -2 and a message naming the
		// placeholder.
		JSONObject r = get("t/insert.json");
		assertEquals(-2, r.getIntValue("code"));
		assertEquals("${name} must exist", r.getString("msg"));
		JSONObject session = get("t/sessionMissing.json");
		assertEquals(-2, session.getIntValue("code"));
		assertEquals("${session.nobody.id} in session must exist", session.getString("msg"));
	}

	@Test
	public void writesCommitOrRollBack() throws Exception {
		long id = get("t/insert.json?name=kept").getLongValue("id");
		// Greater than 5 because the seed data took ids 1 to 5.
		assertTrue(id > 5);
		assertEquals(-1, get("t/insertFail.json?name=dropped").getIntValue("code"));
		// An error raised after the insert answers code 3, and the check below shows that its row
		// was rolled back.
		assertEquals(3, get("t/insertThenError.json?name=undone").getIntValue("code"));
		try (Connection conn = JdbcUtils.getConnection(); Statement st = conn.createStatement()) {
			// A separate connection reads only committed rows, so the kept row proves the commit
			// happened.
			assertTrue(st.executeQuery("select 1 from u2s_t where id=" + id + " and name='kept'").next());
			assertFalse(st.executeQuery("select 1 from u2s_t where name='dropped'").next());
			assertFalse(st.executeQuery("select 1 from u2s_t where name='undone'").next());
		}
	}

	@Test
	public void validation() throws Exception {
		JSONObject r = get("t/valid.json?age=abc&mail=a@b.cn");
		assertEquals(-2, r.getIntValue("code"));
		assertEquals("Params Error!", r.getString("msg"));
		assertEquals("{\"age\":\"年龄必须为整数\"}", r.getString("errors"));
		// -5 passes, so the age rule only requires an integer and a missing mail is accepted.
		assertTrue(get("t/valid.json?age=-5").getBooleanValue("ok"));
		assertEquals("邮箱格式错误", get("t/valid.json?age=5&mail=a@").getJSONObject("errors").getString("mail"));
	}

	@Test
	public void cacheAndCleanPathCache() throws Exception {
		JSONObject first = get("t/cached.json");
		// The first answer is freshly computed and has no $fromCache marker.
		assertNull(first.get("$fromCache"));
		JSONObject second = get("t/cached.json");
		assertEquals("redis", second.getString("$fromCache"));
		// The same now value shows that the second answer was replayed from the cache, not
		// recomputed.
		assertEquals(first.getLong("now"), second.getLong("now"));
		get("t/clean.json");
		assertNull(get("t/cached.json").get("$fromCache"));
	}
}
