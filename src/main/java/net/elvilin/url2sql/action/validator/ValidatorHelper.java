/*
 * Holds one static JavaScript engine used to validate request parameters. The static block builds
 * the engine and evaluates two classpath scripts into it. eval can add more script to that same
 * engine. v calls the script function init with the parameter map, an empty result map and a JSON
 * rule list, and returns whatever the script put into the result map. resetJsInvocable replaces
 * the engine, which drops anything added through eval.
 */
package net.elvilin.url2sql.action.validator;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import net.elvilin.url2sql.url.impl.ActionInterceptor;

public class ValidatorHelper {

    private static ScriptEngine engine;
    private static Invocable jsFunction;
    
    static {
        resetJsInvocable();
    }
    
    public static void loadResource(String path) {
    		// A leading slash makes the path relative to the classpath root; the script is decoded
    		// as UTF-8, and the reader is closed even when evaluation throws.
    		Reader reader = new InputStreamReader(ActionInterceptor.class.getResourceAsStream(path), Charset.forName("utf-8"));
    		try {
    			engine.eval(reader);
    		} catch (Exception e) {
    			throw new RuntimeException(e);
    		} finally {
    			try {
    				reader.close();
    			} catch (IOException e) {
    			}
    		}
    	}
    
    public static void resetJsInvocable() {
        // The engine must be assigned before the loadResource calls, because they evaluate into
        // this static field; validator.js is evaluated before formValidatorRegex.js.
        engine = new ScriptEngineManager().getEngineByName("JavaScript");
        
        loadResource("/validator.js");
        loadResource("/formValidatorRegex.js");
        
        if(engine instanceof Invocable) {
            jsFunction = (Invocable)engine;
        } else {
            throw new RuntimeException("not suppont!");
        }
    }
    
    public static void eval(String scriptSource) throws ScriptException {
    		engine.eval(scriptSource);
    }
    
    public static Map<String, String> v(Map<String, String[]> params, String json) {
        // A LinkedHashMap keeps entries in the order the script adds them.
        Map<String, String> validatorResult = new LinkedHashMap<String, String>();
        
        try {
            // Any failure, including a script with no init function, comes back wrapped in a
            // RuntimeException.
            jsFunction.invokeFunction("init", params, validatorResult, json);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        
        return validatorResult;
    }
    
    public static void main(String[] args) {
        Map<String, String[]> params = new LinkedHashMap<String, String[]>();
        params.put("mail", new String[]{"someone@mail.example!"});
        
        StringBuffer json = new StringBuffer().append("[");
        
        String patten1 = "{\"name\":\"pagesize\",\"info\":\"X\",\"focus\":\"D\",\"success\":\"S\",\"error\":\"页码必须为整数\",\"func\":\"v('+intege', $);\",\"option\":\"true\"}";
        String patten2 = "{'name':'mail','info':'邮箱','focus':'获得焦点','success':'成功','error':'','func':'v(\"email\", $); return false', 'option':'true'}";
        
        json.append(patten1).append(",").append(patten2).append("]");
        
        // Runs one sample validation, then prints the elapsed milliseconds followed by the result
        // map.
        long start = System.currentTimeMillis();
        Map<String, String> validatorResult = v(params, json.toString());
        System.out.println(System.currentTimeMillis() - start);
        
        System.out.println(validatorResult);
    }
}
