-- 应用版本表，appupdate/query/queryVersionVs读取
CREATE TABLE IF NOT EXISTS app_update (
	id VARCHAR(100) NOT NULL PRIMARY KEY,
	version INT NOT NULL,
	content VARCHAR(1000),
	uri VARCHAR(500)
) DEFAULT CHARSET=utf8mb4;
