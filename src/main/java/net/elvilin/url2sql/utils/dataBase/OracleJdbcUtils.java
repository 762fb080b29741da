/*
 * Serves one page of results from Oracle by counting every row of the given query, then wrapping
 * the query in a nested ROWNUM select that returns only the rows of the requested page.
 */
package net.elvilin.url2sql.utils.dataBase;

import java.util.ArrayList;

import net.elvilin.url2sql.helper.WebHelper;
import net.elvilin.url2sql.utils.JdbcUtils;
import net.elvilin.url2sql.utils.PageView;

public class OracleJdbcUtils extends JdbcUtils {

    @Override
    public PageView page(int pageno, int pagesize, String sql, Object... param) {
        PageView pageView = new PageView(pagesize, pageno);
        // The caller's query becomes a subquery, so its own filters and joins decide the total.
        long count = this.queryCount("select count(*) count from (" + sql
                + ") b", param); // 总记录数
        pageView.setTotal(count);
        // When the page starts at or beyond the total, the page gets an empty list and the second
        // query is skipped.
        if (pageView.calcFirstResult() < count) { // 若分页起始大于等于总记录数则不执行
            // The inner ROWNUM cap and the outer RownumVar floor cut out one window: if
            // calcFirstResult gives 10 and pagesize is 5, rows 11 to 15 are kept.
            String ORACLE_PAGENATION_SQL = "SELECT * FROM (SELECT B.*, ROWNUM RownumVar FROM ("
                    + sql
                    + ") B WHERE ROWNUM <="
                    + (pageView.calcFirstResult() + pageView.getPagesize())
                    + ") WHERE RownumVar>" + pageView.calcFirstResult();
            pageView.setDatas(this.queryList(ORACLE_PAGENATION_SQL, param));
        } else {
            pageView.setDatas(new ArrayList<>());
        }
        return pageView;
    }

    public static void main(String[] args) throws Exception {
        WebHelper.init(null, null);
        // Auto-commit is switched on for the context's connection before the sample query runs
        // outside any web request.
        WebHelper.getContext().getConn().setAutoCommit(true);
        OracleJdbcUtils jdbcUtils = new OracleJdbcUtils();
        PageView pageView = jdbcUtils.page(1, 2, "select * from ac01 where aab001 = '10113004274'");
        System.out.println(pageView);
    }
}
