/*
 * Unchecked error that records its code and message in the current request context through
 * putError as soon as it is constructed, before it is thrown.
 */
package net.elvilin.url2sql.exception;

import net.elvilin.url2sql.helper.WebHelper;

public class Url2SqlErrorException extends RuntimeException{

	private static final long serialVersionUID = 1L;
	
	public Url2SqlErrorException(int code,String message,boolean needLog){
		super(message);
		WebHelper.getContext().putError(code, message,needLog);
	}
	
	/**
	 * needLog defaults to true.
	 */
	public Url2SqlErrorException(int code,String message){
		this(code, message, true);
	}
	
	/**
	 * Always throws, but is declared void, so callers still need their own return.
	 */
	public static void error(int code,String message,boolean needLog){
		throw new Url2SqlErrorException(code, message, needLog);
	}
	
	public static void error(int code,String message){
		throw new Url2SqlErrorException(code, message);
	}
}
