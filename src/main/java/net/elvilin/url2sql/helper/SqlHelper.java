/*
 * Static facade over one shared SqlHelperInstance; each query, page and execute method forwards to
 * it, so placeholder expansion and the JDBC work happen there. setInstance and setJdbcUtils
 * replace that instance for every caller at once. ParamNotExistException is what SqlHelperInstance
 * throws when a ${...} value cannot be found.
 */
package net.elvilin.url2sql.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elvilin.url2sql.sql.Model;
import net.elvilin.url2sql.utils.JdbcUtils;
import net.elvilin.url2sql.utils.PageView;

/**
 * Sql助手类，参数可以从http请求、session获取
 * 1.支持参数注入
 * 2.支持从session获取参数
 * 3.支持分页
 * 4.支持自定义标记
 * 
 *
 */
public class SqlHelper {
	
	/**
	 * Built with a default JdbcUtils when the class loads.
	 */
	private static SqlHelperInstance instance = new SqlHelperInstance(new JdbcUtils());
	
	public static SqlHelperInstance getInstance() {
		return instance;
	}

	public static void setInstance(SqlHelperInstance instance) {
		SqlHelper.instance = instance;
	}
	
	/**
	 * Wraps the given JdbcUtils in a new instance and discards any instance set earlier.
	 */
	public static void setJdbcUtils(JdbcUtils jdbcUtils){
		instance = new SqlHelperInstance(jdbcUtils);
	}

	public static List<Model> query(String sql,Object ... args){
		return instance.query(sql, args);
	}
	
	public static PageView page(int currentPage,int pageSize,String sql,Object ... args){
		return instance.page(currentPage, pageSize, sql, args);
	}
	
	/**
	 * The page number and size come from the currentpage and pagesize request parameters, which
	 * default to 1 and 10.
	 */
	public static PageView page(String sql,Object ... args){
		return instance.page(sql, args);
	}
	
	public static Model queryOne(String sql,Object ... args){
		return instance.queryOne(sql, args);
	}
	
	public static int execute(String sql,Object ... args){
		return instance.execute(sql, args);
	}
	
	public static Long executeGeneratedKey(String sql,Object ... args){
		return instance.executeGeneratedKey(sql, args);
	}
	
	public static List<String> alltables(){
		return instance.alltables();
	}
	
	@SuppressWarnings({ "serial" })
	public static class ParamNotExistException extends RuntimeException{

		public ParamNotExistException() {
			super();
		}

		public ParamNotExistException(String message, Throwable cause, boolean enableSuppression,
				boolean writableStackTrace) {
			super(message, cause, enableSuppression, writableStackTrace);
		}

		public ParamNotExistException(String message, Throwable cause) {
			super(message, cause);
		}

		public ParamNotExistException(String message) {
			super(message);
		}

		public ParamNotExistException(Throwable cause) {
			super(cause);
		}
	}

	public static void main(String[] args) {
		// A context must exist before querying, because placeholder expansion reads the params and
		// action config from it.
		WebHelper.init(null, null);
		
		
		// ~uuid:yyyy calls the uuid tag with the argument yyyy, which the tag ignores, and binds
		// one random UUID.
		List<Model> list = query("select * from student where id not in(${~uuid:yyyy})");
		System.out.println(list);
		
		Url2SqlContext context = WebHelper.getContext();
		
		Map<String,String[]> params = new HashMap<String,String[]>();
		context.setParams(params);
		params.put("a.id", new String[]{"2"});
		params.put("a.name", new String[]{"sample_user"});
		
		// Runs as select * from student where id=? and name like ? with the values 2 and
		// sample_user.
		List<Model> list2 = query("select * from student where id=${a.id} and name like ?","sample_user");
		System.out.println(list2);
		
		
		params.clear();
		params.put("ids", new String[]{"1","2","3"});
		List<Model> list3 = query("select * from student where id in(${ids}) or id in(${~uuid})");
		System.out.println(list3);
		
		System.out.println("-----------------");
		// The cast keeps the array as a single vararg, so in(?) becomes in(?,?,?); the trailing 0
		// is never read because the text has only one ?.
		List<Model> list4 = query("select * from student where id in(?) or id in(${~uuid})",(Object)new String[]{"1","2","3"},0);
		System.out.println(list4);
		
		params.clear();
		params.put("name", new String[]{"Java"});
		params.put("age", new String[]{"44"});
		WebHelper.remove();
	}
	
	public static void main2(String[] args) {
		StringBuffer sb = new StringBuffer();
		// Replaces each ? with ?KEY&= followed by its index, so the output starts
		// a?KEY&=1b?KEY&=3.
		char[] cs = "a?b?c?d?e?f?ghijklmn?".toCharArray();
		for (int i = 0; i < cs.length; i++) {
			char c = cs[i];
			if(c == '?'){
				sb.append("?KEY&="+i);
			}else
				sb.append(c);
		}
		System.out.println(sb);
	}
	
}
