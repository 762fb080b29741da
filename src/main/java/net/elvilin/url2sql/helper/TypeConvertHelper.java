/*
 * Converts a raw value, usually a request parameter string, into a boxed or primitive number, a
 * boolean or a String. A value already of the exact target class passes through. Anything else is
 * turned into its string form and parsed, and array or unsupported target types give null.
 */
package net.elvilin.url2sql.helper;

public class TypeConvertHelper {

	/**
	 * Only an exact class match skips parsing. An Integer passed for int.class still goes through
	 * the string path, because its class is Integer and not int.
	 */
	public static <T> T parseType(Class<T> type,Object val){
		if(val==null)return null;
		if(val.getClass()==type)
			return (T) val;
		else if(type.isArray())
			return null;
		else 
			return parseType(type,val+"");
	}
	
	/**
	 * The default replaces only a null result, so null input and unsupported types fall back to
	 * it, while a parse exception still propagates.
	 */
	public static <T> T parseType(Class<T> type,Object val ,T defaultVal ){
		T v=parseType(type, val);
		return v==null?defaultVal:v;
	}
	
	@SuppressWarnings("unchecked")
	private static <T> T parseType(Class<T> type,String val){
		if(val==null)return null;
		Object value=val;
		// A malformed number such as "12a" for int.class throws NumberFormatException instead of
		// giving null.
		if(type==short.class || type==Short.class)value=Short.parseShort(val);
		else if(type==int.class || type==Integer.class)value=Integer.parseInt(val);
		else if(type==long.class || type==Long.class)value=Long.parseLong(val);
		else if(type==double.class || type==Double.class)value=Double.parseDouble(val);
		else if(type==float.class || type==Float.class)value=Float.parseFloat(val);
		else if(type==boolean.class || type==Boolean.class)value=Boolean.parseBoolean(val);
		else if(type==String.class){}
		else value=null;
		if(value==null)return null;
		return (T) value;
	}
}
