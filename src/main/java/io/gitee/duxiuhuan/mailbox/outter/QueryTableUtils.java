package io.gitee.duxiuhuan.mailbox.outter;

import io.gitee.duxiuhuan.mailbox.service.inter.QueryTable;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 表操作工具类
 *
 * 提供对数据库表的基本操作，包括创建、删除、更新和选择表。
 * 支持通过表名称和表ID两种方式操作表，ID操作会在表名前加上"table_"前缀。
 */
@Component
public class QueryTableUtils {

    @Autowired
    private QueryTable queryTable;

    /**
     * 根据表名称创建表
     *
     * @param tableName 要创建的表名称
     * @return 表创建是否成功
     */
    public Boolean createTable(String tableName) {
        return queryTable.createTable(tableName);
    }

    /**
     * 根据表名称删除表
     *
     * @param tableName 要删除的表名称
     * @return 表删除是否成功
     */
    public Boolean dropTable(String tableName) {
        return queryTable.dropTable(tableName);
    }

    /**
     * 更新表名称
     *
     * @param oldTableName 原表名称
     * @param newTableName 新表名称
     * @return 表更新是否成功
     */
    public Boolean updateTable(String oldTableName, String newTableName) {
        return queryTable.updateTable(oldTableName, newTableName);
    }

    /**
     * 根据表名称查询表信息
     *
     * @param tableName 要查询的表名称
     * @return 表信息列表
     */
    public List<String> selectTable(String tableName) {
        return queryTable.selectTable(tableName);
    }

    /**
     * 通过表ID创建表（表名前加"table_"前缀）
     *
     * @param tableId 表ID
     * @return 表创建是否成功
     */
    public Boolean createTable(Long tableId) {
        // The name follows the shared rule "table_" + ID, e.g. 7 becomes "table_7", the same names
        // MessageManagerUtils and TalkWithAIUtils build.
        String newTableName = "table_" + tableId.toString();
        return createTable(newTableName);
    }

    /**
     * 通过表ID删除表（表名前加"table_"前缀）
     *
     * @param tableId 表ID
     * @return 表删除是否成功
     */
    public Boolean dropTable(Long tableId) {
        String tableName = "table_" + tableId.toString();
        return dropTable(tableName);
    }

    /**
     * 通过表ID更新两个表的名称（表名前加"table_"前缀）
     *
     * @param oldTableId 原表ID
     * @param newTableId 新表ID
     * @return 表更新是否成功
     */
    public Boolean updateTable(Long oldTableId, Long newTableId) {
        // Both IDs get the prefix, so renaming ID 3 to ID 5 turns "table_3" into "table_5"; a null
        // ID throws NullPointerException.
        String oldTableName = "table_" + oldTableId.toString();
        String newTableName = "table_" + newTableId.toString();
        return updateTable(oldTableName, newTableName);
    }

    /**
     * 通过原表ID和新表名称更新表名称（原表名前加"table_"前缀）
     *
     * @param oldTableId 原表ID
     * @param newTableName 新表名称
     * @return 表更新是否成功
     */
    public Boolean updateTable(Long oldTableId, String newTableName) {
        // Only the old name is prefixed; newTableName is used exactly as given, so the renamed
        // table can be reached by ID only if that name already has the "table_" + ID form.
        String oldTableName = "table_" + oldTableId.toString();
        return updateTable(oldTableName, newTableName);
    }

    /**
     * 通过表ID查询表信息（表名前加"table_"前缀）
     *
     * @param tableId 表ID
     * @return 表信息列表
     */
    public List<String> selectTable(Long tableId) {
        // The same prefix rule, so selectTable(7L) looks up "table_7".
        String tableName = "table_" + tableId.toString();
        return selectTable(tableName);
    }
}
