// validator.js中v(name, $)使用的命名正则表达式
var regexEnum = {
	'intege': '-?(0|[1-9]\\d*)',
	'+intege': '[1-9]\\d*',
	'email': '\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*'
};
