// url2sql的js动作入口，由ActionInterceptor.executeJs调用
var SqlHelper = Java.type('net.elvilin.url2sql.helper.SqlHelper');

/**
 * 执行动作脚本，脚本中可以使用context和SqlHelper，结果用context.put返回。
 * 不抛出异常：脚本的错误以文本加入list(java异常为它的toString())
 */
function execute(script, context, list) {
	try {
		eval(script);
	} catch (e) {
		list.add(String(e));
	}
}
