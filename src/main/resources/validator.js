// 参数验证，由ValidatorHelper.v调用init

/**
 * @param params 请求参数 Map<String,String[]>
 * @param result 验证失败的参数名 -> error信息
 * @param json 验证规则数组 [{name, info, focus, success, error, func, option}]
 */
function init(params, result, json) {
	var rules = eval('(' + json + ')');
	for (var i = 0; i < rules.length; i++) {
		var rule = rules[i];
		var values = params.get(rule.name);
		var $ = values == null || values.length == 0 ? null : values[0];
		// 可选参数为空时不验证
		if (rule.option && ($ == null || $ == '')) continue;
		var failed = false;
		var v = function(name, value) {
			var regex = regexEnum[name];
			if (regex == null) throw new Error('no regex named ' + name);
			var ok = value != null && new RegExp('^(?:' + regex + ')$').test(value);
			if (!ok) failed = true;
			return ok;
		};
		if (new Function('$', 'v', rule.func)($, v) === false) failed = true;
		if (failed) result.put(rule.name, rule.error);
	}
}
