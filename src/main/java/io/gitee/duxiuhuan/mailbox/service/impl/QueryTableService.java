/*
 * Runs table create, drop, rename and pattern lookup through the table mapper, passing a dialect
 * tag taken from the configured datasource URL. Each mutating method turns any exception into a
 * printed stack trace and a false result instead of throwing. The lookup returns null when it
 * fails.
 */
package io.gitee.duxiuhuan.mailbox.service.impl;

import io.gitee.duxiuhuan.mailbox.database.QueryTableMapper;
import io.gitee.duxiuhuan.mailbox.service.inter.QueryTable;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class QueryTableService implements QueryTable {
    //查询
    @Autowired
    private QueryTableMapper queryTableMapper;

    //判断当前数据库类型
    @Value("${spring.datasource.url}")
    private String datasourceUrl;

    @Override
    public Boolean createTable(String tableName) {
        try{
            // A URL containing "postgresql" selects "pgsql", and any other URL falls back to
            // "mysql".
            queryTableMapper.createTable(tableName,datasourceUrl.contains("postgresql")?"pgsql":"mysql");
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public Boolean dropTable(String tableName) {
        try{
            queryTableMapper.dropTable(tableName,datasourceUrl.contains("postgresql")?"pgsql":"mysql");
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public Boolean updateTable(String oldTableName, String newTableName) {
        try{
            queryTableMapper.renameTable(oldTableName,newTableName,datasourceUrl.contains("postgresql")?"pgsql":"mysql");
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public List<String> selectTable(String tableName) {
        try{
            // Callers get null, not an empty list, when the lookup throws, so null and empty mean
            // different things here.
            return queryTableMapper.getTablesByPattern(tableName, datasourceUrl.contains("postgresql")?"pgsql":"mysql");
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
