/*
 * Reads driver settings from jdbc.properties once, when the class loads, and uses them for the
 * static connection methods. The instance methods ignore those settings and run SQL on the
 * connection held by WebHelper's context. Each method binds its varargs to the '?' placeholders in
 * order, runs the statement, hands the ResultSet to a CallBack where needed, and then closes the
 * ResultSet and statement but leaves the shared connection open. queryList turns rows into Models
 * keyed by column label, and page combines a count query with a MySQL "limit offset,count" query.
 */
package net.elvilin.url2sql.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import net.elvilin.url2sql.helper.WebHelper;
import net.elvilin.url2sql.sql.Model;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 使用WebHelper上下文中的链接执行sql的工具类
 */
public class JdbcUtils {
    private static Log LOG = LogFactory.getLog(JdbcUtils.class);

    /**
     * className starts as the MySQL driver, and url, username and password stay null unless
     * jdbc.properties supplies them.
     */
    private static String className;
    private static String url;
    private static String username;
    private static String password;

    static {
        className = "com.mysql.jdbc.Driver";
        url = null;
        username = null;
        password = null;
        try {
            // A failure is logged and not rethrown, so the class still loads and getConnection()
            // uses whatever values had been set before the failure.
            loadJDBC();
        } catch (Exception e) {
            LOG.error("JDBC驱动加载失败：" + e.getMessage(), e);
        }
    }

    private static void loadJDBC() throws Exception {
        Properties prop = JarUtils.loadProperties(JarUtils.getResourceAsStreamFromClassPath("jdbc.properties"));
        // loadProperties returns null only for a null stream, which means jdbc.properties was not
        // found on the classpath; the defaults are then kept and no driver class is loaded.
        if (prop == null) {
            return;
        }
        // A key missing from the file becomes null, and a null className makes Class.forName
        // throw, which the static block logs.
        className = prop.getProperty("className");
        url = prop.getProperty("url");
        username = prop.getProperty("username");
        password = prop.getProperty("password");

        // Loading the driver class runs its static initializer, which is how JDBC drivers register
        // themselves with DriverManager.
        Class.forName(className);
    }

    /**
     * 获取链接
     */
    public static Connection getConnection(String url, String username, String password) {
        try {
            return DriverManager.getConnection(url, username, password);
        } catch (SQLException e) {
            // Only the message is kept; the SQLException's cause and SQL state are not carried
            // into the RuntimeException.
            throw new RuntimeException(e.getMessage());
        }
    }

    public static Connection getConnection() {
        return getConnection(url, username, password);
    }

    /**
     * 关闭相关资源，关闭时的异常会被忽略
     */
    public static void free(ResultSet rs, Statement stmt, Connection conn) {
        // The nested finally blocks close rs, stmt and conn in that order and attempt each close
        // even if an earlier one throws. A failure closing stmt is printed, while failures closing
        // rs or conn reach the outer catch and are dropped.
        try {
            try {
                if (rs != null) {
                    rs.close();
                }
            } finally {
                try {
                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.close();
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * 执行回调接口
     */
    public interface CallBack {
        void callback(ResultSet rs) throws SQLException;
    }

    /**
     * Passing a null connection keeps the context connection open for later calls on it.
     */
    public static void free(ResultSet rs, Statement stmt) {
        free(rs, stmt, null);
    }

    // 设置statement的参数
    private void setPstmtValues(PreparedStatement pstmt, Object... objs) throws SQLException {
        // A null varargs array skips binding, so the statement runs with no parameters set.
        if (pstmt != null & objs != null) {
            // 参数索引从1开始
            for (int i = 0; i < objs.length; i++) {
                pstmt.setObject(i + 1, objs[i]);
            }
        }
    }

    /**
     * 通用执行语句，回调获取所生成的主键
     */
    public int execute(CallBack callBack, String sql, Object... objs) {
        LOG.debug(sql + "|" + Arrays.toString(objs));

        Connection conn = WebHelper.getContext().getConn();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            if (callBack != null) {
                // Generated keys are requested only when a callback will read them from
                // getGeneratedKeys below.
                stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            } else {
                stmt = conn.prepareStatement(sql);
            }
            // 设置值
            setPstmtValues(stmt, objs);
            // 执行
            int count = stmt.executeUpdate();
            // 回调，获取主键
            if (callBack != null) {
                rs = stmt.getGeneratedKeys();
                callBack.callback(rs);
            }
            // count is the number of rows affected, as reported by executeUpdate.
            return count;
        } catch (Exception e) {
            // Every failure, including one thrown inside the callback, becomes a RuntimeException
            // after finally has closed rs and stmt.
            throw new RuntimeException(e);
        } finally {
            free(rs, stmt);
        }
    }

    /**
     * 通用执行语句
     */
    public int execute(String sql, Object... objs) {
        return execute(null, sql, objs);
    }

    /**
     * 批量执行 合并一次提交
     */
    public int[] executeBatch(String sql, List<List<?>> objs) {
        LOG.debug(sql + "|" + objs);

        PreparedStatement statement = null;
        try {
            // All rows share one prepared statement. Each inner list binds in order and is queued
            // with addBatch, and executeBatch returns one update count per list.
            statement = WebHelper.getContext().getConn().prepareStatement(sql);
            for (List<?> vals : objs) {
                // 设置值
                setPstmtValues(statement, vals.toArray());
                statement.addBatch();
            }
            return statement.executeBatch();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            free(null, statement);
        }
    }

    /**
     * 通用查询语句
     */
    public void query(CallBack callBack, String sql, Object... objs) {
        LOG.debug(sql + "|" + Arrays.toString(objs));

        Connection conn = WebHelper.getContext().getConn();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = conn.prepareStatement(sql);
            // 设置值
            setPstmtValues(pstmt, objs);
            rs = pstmt.executeQuery();
            // 回调
            callBack.callback(rs);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            free(rs, pstmt);
        }
    }

    /**
     * 获取schema下面所有的表
     */
    public List<String> getAllTables() {
        Connection conn = WebHelper.getContext().getConn();
        ResultSet rs = null;
        // 只查询普通表
        String tableType[] = { "TABLE" };
        List<String> tables = new ArrayList<String>();
        try {
            // Null catalog, schema and name pattern apply no filter, so every plain table that the
            // connection's metadata exposes is listed.
            rs = conn.getMetaData().getTables(null, null, null, tableType);
            while (rs.next()) {
                tables.add(rs.getString("TABLE_NAME"));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            free(rs, null);
        }
        return tables;
    }

    public Long executeGeneratedKey(String sql, Object... objs) {
        // The one-element array lets the anonymous callback store the key; it stays null, and null
        // is returned, when no generated-key row comes back.
        final Long[] keys = new Long[1];
        execute(new CallBack() {
            @Override
            public void callback(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    try {
                        keys[0] = rs.getLong(1);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }, sql, objs);
        return keys[0];
    }

    /**
     * 通用列表查询
     */
    public List<Model> queryList(String sql, Object... objs) {
        final List<Model> datas = new ArrayList<Model>();
        query(new CallBack() {
            @Override
            public void callback(ResultSet rs) throws SQLException {
                ResultSetMetaData rsmd = rs.getMetaData();
                List<String> colLabels = new ArrayList<String>();
                // Labels are read once before iterating, and getColumnLabel reflects aliases:
                // "count(*) count" yields the key "count".
                for (int i = 0; i < rsmd.getColumnCount(); i++) {
                    colLabels.add(rsmd.getColumnLabel(i + 1));
                }

                // 遍历返回
                while (rs.next()) {
                    Model row = new Model();
                    try {
                        for (String col : colLabels) {
                            row.put(col, rs.getObject(col));
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    datas.add(row);
                }
            }
        }, sql, objs);

        return datas;
    }

    /**
     * 通用单条记录查询
     */
    public Model queryOne(String sql, Object... objs) {
        List<Model> models = queryList(sql, objs);
        // No rows gives null, and any rows after the first are discarded.
        if (models.size() == 0) {
            return null;
        }
        return models.get(0);
    }

    /**
     * 通用记录数
     *
     * @param sql  必须是count语句，不带分页
     */
    public long queryCount(String sql, Object... objs) {
        final List<Long> total = new ArrayList<Long>();
        query(new CallBack() {
            @Override
            public void callback(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    total.add(rs.getLong(1));
                }
            }
        }, sql, objs);

        // If the query returns no row, total is empty and get(0) throws IndexOutOfBoundsException.
        return total.get(0);
    }

    /**
     * 通用分页语句
     *
     * @param page 页码
     * @param rows 每页记录数
     */
    public PageView page(int page, int rows, String sql, Object... objs) {
        PageView view = new PageView(rows, page);
        // The original SQL becomes a derived table aliased b, so its placeholders keep their order
        // and the same objs bind. For example, "select id from student" is counted as "select
        // count(*) count from (select id from student) b".
        long total = queryCount("select count(*) count from (" + sql + ") b", objs);
        view.setTotal(total);
        // When the offset from calcFirstResult is at or past total, the data query is skipped and
        // an empty list is set instead.
        if (view.calcFirstResult() < total) {
            // 计算分页
            List<Model> datas = queryList(sql + " limit " + view.calcFirstResult() + "," + view.getPagesize(), objs);
            view.setDatas(datas);
        } else {
            view.setDatas(new ArrayList<Model>());
        }

        return view;
    }

    public static void main(String[] args) throws Exception {
        // The context is initialized with null arguments, and auto-commit makes each statement
        // commit at once; the call below asks for page 1 with 2 rows per page.
        WebHelper.init(null, null);
        WebHelper.getContext().getConn().setAutoCommit(true);

        PageView view = new JdbcUtils().page(1, 2, "select id from `student` where 1=1");
        System.out.println(view);
    }
}
