package io.gitee.duxiuhuan.mailbox.service.inter;

import java.util.List;

/**
 * Table management by name; createTable, dropTable and updateTable report success as a Boolean,
 * and selectTable returns rows as plain strings, leaving any parsing to the caller.
 */
public interface QueryTable{

    /**
     * 创建表
     * @param tableName 表名
     * @return msg 创建状态信息true/false
     */
    Boolean createTable(String tableName);

    /**
     * 删除表
     * @param tableName 表名
     * @return msg 删除状态信息true/false
     */
    Boolean dropTable(String tableName);

    /**
     * 更新表
     * @param oldTableName 原表名
     * @param newTableName 新表名
     * @return msg 更新状态信息
     */
    Boolean updateTable(String oldTableName, String newTableName);

    /**
     * 查询表
     * @param tableName 表名
     * @return dateList 查询数据
     */
    List<String> selectTable(String tableName);
}
