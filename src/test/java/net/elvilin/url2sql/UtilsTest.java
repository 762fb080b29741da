/*
 * Unit tests without the server: Oracle-style paging run on H2 in Oracle mode, Model's typed
 * getters, and JarUtils reading resources from the classpath and from a jar.
 */
package net.elvilin.url2sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import net.elvilin.url2sql.helper.WebHelper;
import net.elvilin.url2sql.sql.Model;
import net.elvilin.url2sql.utils.JarUtils;
import net.elvilin.url2sql.utils.PageView;
import net.elvilin.url2sql.utils.dataBase.OracleJdbcUtils;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void oraclePageOnH2() throws Exception {
		// H2's Oracle mode lets OracleJdbcUtils's SQL run against an in-memory database.
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:ora;MODE=Oracle");
		try (Statement st = conn.createStatement()) {
			st.execute("create table ac01(aab001 int)");
			st.execute("insert into ac01 values (1),(2),(3),(4),(5)");
		}
		// The paging code takes its connection from the web context, and the finally block removes
		// that context again.
		WebHelper.getContext().setConn(conn);
		try {
			OracleJdbcUtils utils = new OracleJdbcUtils();
			// Rows above 0, page 2 of size 2: the first two rows are skipped, leaving 3 and 4,
			// while the total counts all five matches.
			PageView view = utils.page(2, 2, "select aab001 from ac01 where aab001 > ? order by aab001", 0);
			assertEquals(5, view.getTotal());
			assertEquals(2, view.getDatas().size());
			// The column is read as AAB001 because H2 reports unquoted names in upper case.
			assertEquals(3, view.getDatas().get(0).getInt("AAB001").intValue());
			assertEquals(4, view.getDatas().get(1).getInt("AAB001").intValue());
			// Page 4 of size 2 starts after row 6, past the five rows, so the result is empty.
			assertTrue(utils.page(4, 2, "select aab001 from ac01").getDatas().isEmpty());
		} finally {
			WebHelper.remove();
		}
	}

	@Test
	public void modelTypedGetters() {
		// The getters convert values: the string "123.32" is read as a double, the int 3 as a Long
		// or the string "3", and a missing key gives the default 7.
		Model model = Model.get().add("a", "123.32").add("b", 3);
		assertEquals(123.32, model.getDouble("a"), 0);
		assertEquals(Long.valueOf(3), model.getLong("b"));
		assertEquals("3", model.getString("b"));
		assertEquals(Integer.valueOf(7), model.getInt("none", 7));
	}

	@Test
	public void jarUtilsReadsResources() {
		// jdbc.properties is read from the test classpath.
		assertEquals("com.mysql.jdbc.Driver",
				JarUtils.loadProperties(JarUtils.getResourceAsStreamFromClassPath("jdbc.properties")).getProperty("className"));
		assertTrue(JarUtils.getJarName(JSON.class).startsWith("fastjson"));
		// Reads the manifest from inside the fastjson jar, found through the class it contains.
		assertTrue(JarUtils.readResourceFromJar(JSON.class, "/META-INF/MANIFEST.MF").contains("Built-By: wenshao"));
	}
}
