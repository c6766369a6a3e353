package io.gitee.duxiuhuan.mailbox.database;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * 查询表MyBatis接口
 * 提供数据库表的创建、删除和重命名操作
 * 使用MySQL, PostgreSQL数据库
 */
@Mapper
public interface QueryTableMapper {
    /**
     * 创建新表
     * 根据指定的表名创建一个新的表，如果表已存在则不会重复创建
     *
     * @param tableName 要创建的表名称
     */
    @Update("<script>\n" +
            "<if test='databaseType == \"mysql\"'>\n" +
            "    CREATE TABLE IF NOT EXISTS ${tableName} (" +
            "id BIGINT AUTO_INCREMENT PRIMARY KEY, " +
            "user_id BIGINT NOT NULL, " +
            "session_id BIGINT NOT NULL, " +
            "user_or_system INT NOT NULL, " +
            "model VARCHAR(255), " +
            "content TEXT, " +
            "create_time VARCHAR(255));\n" +
            "</if>\n" +
            "<if test='databaseType == \"pgsql\"'>\n" +
            "    CREATE TABLE IF NOT EXISTS ${tableName} (" +
            "id BIGSERIAL PRIMARY KEY, " +
            "user_id BIGINT NOT NULL, " +
            "session_id BIGINT NOT NULL, " +
            "user_or_system INT NOT NULL, " +
            "model VARCHAR(255), " +
            "content TEXT, " +
            "create_time VARCHAR(255));\n" +
            "</if>\n" +
            "</script>")
    void createTable(@Param("tableName") String tableName, @Param("databaseType") String databaseType);

    /**
     * 删除表
     * 删除指定名称的表
     *
     * @param tableName 要删除的表名称
     */
    @Delete("<script>\n" +
            "<if test='databaseType == \"mysql\"'>\n" +
            "    DROP TABLE IF EXISTS ${tableName};\n" +
            "</if>\n" +
            "<if test='databaseType == \"pgsql\"'>\n" +
            "    DROP TABLE IF EXISTS ${tableName};\n" +
            "</if>\n" +
            "</script>")
    void dropTable(@Param("tableName") String tableName, @Param("databaseType") String databaseType);

    /**
     * 重命名表
     * 将表从旧名称更新为新名称
     *
     * @param oldTableName 表的原始名称
     * @param newTableName 表的新名称
     */
    @Update("<script>\n" +
            "<if test='databaseType == \"mysql\"'>\n" +
            "    RENAME TABLE ${oldTableName} TO ${newTableName};\n" +
            "</if>\n" +
            "<if test='databaseType == \"pgsql\"'>\n" +
            "    ALTER TABLE ${oldTableName} RENAME TO ${newTableName};\n" +
            "</if>\n" +
            "</script>")
    void renameTable(@Param("oldTableName") String oldTableName, @Param("newTableName") String newTableName, @Param("databaseType") String databaseType);

    /**
     * 精细查询表
     * 根据名称精确查询表，支持模糊查询（如与%结合使用）
     *
     * @param tableName 要查询的表名称，可包含%作为通配符
     * @return 匹配指定表名的字符串列表
     */
    @Select("<script>\n" +
            "<if test='databaseType == \"mysql\"'>\n" +
            "    SELECT table_name FROM information_schema.tables WHERE table_schema = 'public' AND table_name LIKE #{tableName};\n" +
            "</if>\n" +
            "<if test='databaseType == \"pgsql\"'>\n" +
            "    SELECT tablename FROM pg_tables WHERE schemaname = 'public' AND tablename LIKE #{tableName};\n" +
            "</if>\n" +
            "</script>")
    List<String> getTablesByPattern(@Param("tableName") String tableName, @Param("databaseType") String databaseType);
}
