/*
 * Turns SQL text with placeholders into JDBC text plus a flat array of values, then runs it
 * through a JdbcUtils. getCommOption first maps a short or $-prefixed string to a var of the
 * current action. It then rewrites each ? and ${...} into one ? per value, taking values from the
 * call arguments, the session, custom tags or the request parameters held by WebHelper's current
 * context. Each query, page and execute method calls getCommOption and passes its result on.
 * Custom tags live in a static registry shared by all instances and preloaded with uuid.
 */
package net.elvilin.url2sql.helper;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.elvilin.url2sql.sql.Model;
import net.elvilin.url2sql.utils.JdbcUtils;
import net.elvilin.url2sql.utils.PageView;

public class SqlHelperInstance {
	
	/**
	 * Matches either ${...}, with the shortest body as group 1, or a bare ?; every ? in the text
	 * counts, even one inside a quoted literal.
	 */
	private static final Pattern pattern = Pattern.compile("\\$\\{(.*?)\\}|\\?");
	
	public static interface CustomTag{
		public Object invoke(String[] args);
		
		public String getTagName();
	}
	
	/**
	 * Keys are stored lowercased, so tag lookup ignores case, and a later tag with the same name
	 * replaces the earlier one.
	 */
	private static Map<String,CustomTag> customTagMap = new HashMap<String,CustomTag>();
	
	static {
		//uuid
		registCustomTag(new CustomTag() {
			@Override
			public Object invoke(String[] params) {
				// Ignores its arguments and returns a new random UUID string.
				return UUID.randomUUID().toString();
			}
			@Override
			public String getTagName() {
				return "uuid";
			}
		});
	}
	
	private JdbcUtils jdbcUtils = new JdbcUtils();
	
	public SqlHelperInstance() {
		jdbcUtils = new JdbcUtils();
	}

	public SqlHelperInstance(JdbcUtils jdbcUtils){
		this.jdbcUtils = jdbcUtils;
	}
	
	/**
	 * 添加自定义标签，对应了${~xxx:yyy}中的xxx和冒号分隔的字段串yyy，主要是考虑到yyy的可变性，所以把yyy字符串列表设计为数组
	 * @param customTag tag具体函数功能实现，其名称可以认为是函数名称
	 */
	public static void registCustomTag(CustomTag customTag){
		customTagMap.put(customTag.getTagName().toLowerCase(), customTag);
	}
	
	private static Object calcCustomTagValue(String value){
		
		// For example, uuid:yyyy splits into the tag uuid and the argument list [yyyy]; a bare
		// name gives an empty list.
		String[] ary = value.split(":");
		String tagName = ary[0];
		CustomTag customTag = customTagMap.get(tagName.toLowerCase());
		if(customTag == null)
			throw new RuntimeException("No CustomTag name ~"+value+"!!!");
		return customTag.invoke(Arrays.copyOfRange(ary, 1, ary.length));
	}
	
	/**
	 * 将对象转换成object[].其中，若该对象是数组，则转成成对应的object[]
	 * @param obj
	 * @return
	 */
	public static Object[] toObjectArray(Object obj){
		// null and non-arrays become one-element arrays; arrays, primitive ones included, are
		// unpacked element by element through reflection, so an int[] yields boxed Integers.
		if(obj == null || !obj.getClass().isArray())
			return new Object[]{obj};
		
		Object[] objs = new Object[Array.getLength(obj)];
		for (int i = 0; i < objs.length; i++) {
			objs[i] = Array.get(obj, i);
		}
		return objs;
	}
	
	/**
	 * 获取需要执行的sql
	 * @param sql 若是$开头的或长度不超过10，则从url2sqlConfig.xml的var配置中获取对应的实际sql
	 * @param vs
	 * @return
	 */
	public static Option getCommOption(String sql,Object ... vs){
		Url2SqlContext context = WebHelper.getContext();
		Map<String,String[]> params = context.getParams();
		// Both $list and list look up the var list; any text of 10 characters or fewer is treated
		// as a var name, not as SQL.
		if(sql.startsWith("$")){
			sql = context.getUrlConfig().getVar(sql.substring(1));
		}else if(sql.length() <= 10){
			sql = context.getUrlConfig().getVar(sql);
		}
		
		List<Object> paramList = new ArrayList<Object>();
		Matcher matcher = pattern.matcher(sql);
		StringBuffer sb = new StringBuffer();
		int start = 0;
		while(matcher.find()){
			Object[] objs;
			//参数注入
			if("?".equals(matcher.group(0))){
				// Each ? takes the next argument in order, so a call must supply at least as many
				// arguments as there are ?; extra arguments are not read.
				objs = toObjectArray(vs[start++]);
			}else{
				String key = matcher.group(1);
				//从session获取对应的值
				if(key.toLowerCase().startsWith("session.")){
					Object obj = context.getSessionVal(key.substring(8));
					if(obj == null) 
						throw new SqlHelper.ParamNotExistException("${"+key+"} in session must exist.");
					objs = toObjectArray(obj);
				//自定义标签
				}else if(key.startsWith("~")){
					// A leading ~ marks a custom tag, as in ${~uuid}.
					objs = toObjectArray(calcCustomTagValue(key.substring(1, key.length())));
				//从参数中获取
				}else{
					// Request parameters are String arrays, so a multi-valued parameter expands to
					// several placeholders.
					if(!params.containsKey(key)) throw new SqlHelper.ParamNotExistException("${"+key+"} must exist.");
					objs = toObjectArray(params.get(key));
				}
			}
			
			StringBuffer s = new StringBuffer();
			for (Object obj : objs) {
				// Writes one ? per value, so ids=[1,2,3] turns in(${ids}) into in(?,?,?) and adds
				// 1, 2 and 3 to the values; each source must yield at least one value, since the
				// last character is cut by position.
				s.append("?,");
				paramList.add(obj);
			}
			s.deleteCharAt(s.length()-1);//去掉,
			// The replacement holds only ? and commas, so appendReplacement finds no $ or
			// backslash in it to interpret.
			matcher.appendReplacement(sb, s.toString());
		}
		matcher.appendTail(sb);
		
		return new Option(sb.toString(), paramList.toArray());
	}
	
	
	public List<Model> query(String sql,Object ... vs){
		Option option = getCommOption(sql, vs);
		return jdbcUtils.queryList(option.sql, option.values);
	}
	
	public PageView page(int currentpage,int pagesize,String sql,Object ... vs){
		Option option = getCommOption(sql, vs);
		return jdbcUtils.page(currentpage, pagesize,option.sql, option.values);
	}
	
	public PageView page(String sql,Object ... vs) {
		Option option = getCommOption(sql, vs);
		Url2SqlContext context = WebHelper.getContext();
		// When getParamByType returns null, the page defaults to 1 and the size to 10 rows.
		Integer currentpage = context.getParamByType(Integer.class, "currentpage");
		if(currentpage == null)
			currentpage = 1;
		Integer pagesize = context.getParamByType(Integer.class, "pagesize");
		if(pagesize == null)
			pagesize = 10;
		return jdbcUtils.page(currentpage,pagesize,option.sql, option.values);
	}
	
	public Model queryOne(String sql,Object ... vs){
		Option option = getCommOption(sql, vs);
		return jdbcUtils.queryOne(option.sql, option.values);
	}
	
	public int execute(String sql,Object ... vs){
		Option option = getCommOption(sql, vs);
		return jdbcUtils.execute(option.sql, option.values);
	}
	
	public Long executeGeneratedKey(String sql,Object ... vs){
		Option option = getCommOption(sql, vs);
		return jdbcUtils.executeGeneratedKey(option.sql, option.values);
	}
	
	public List<String> alltables(){
		return jdbcUtils.getAllTables();
	}

	/**
	 * Rewritten SQL paired with its values in placeholder order.
	 */
	private static class Option{
		String sql;
		Object[] values;
		public Option(String sql,Object[] values){
			this.sql = sql;
			this.values = values;
		}
	}
	
	/**
	 * Runs the same queries as SqlHelper.main, but on its own instance with a default JdbcUtils.
	 */
	public static void main(String[] args) {
		WebHelper.init(null, null);
		
		SqlHelperInstance helper = new SqlHelperInstance();
		List<Model> list = helper.query("select * from student where id not in(${~uuid:yyyy})");
		System.out.println(list);
		
		Url2SqlContext context = WebHelper.getContext();
		
		Map<String,String[]> params = new HashMap<String,String[]>();
		context.setParams(params);
		params.put("a.id", new String[]{"2"});
		params.put("a.name", new String[]{"sample_user"});
		
		List<Model> list2 = helper.query("select * from student where id=${a.id} and name like ?","sample_user");
		System.out.println(list2);
		
		
		params.clear();
		params.put("ids", new String[]{"1","2","3"});
		List<Model> list3 = helper.query("select * from student where id in(${ids}) or id in(${~uuid})");
		System.out.println(list3);
		
		System.out.println("-----------------");
		List<Model> list4 = helper.query("select * from student where id in(?) or id in(${~uuid})",(Object)new String[]{"1","2","3"},0);
		System.out.println(list4);
		
		params.clear();
		params.put("name", new String[]{"Java"});
		params.put("age", new String[]{"44"});
		WebHelper.remove();
	}
	
	/**
	 * Prints the sample string with each ? replaced by ?KEY&= followed by its index.
	 */
	public static void main2(String[] args) {
		StringBuffer sb = new StringBuffer();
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
