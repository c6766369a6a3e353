package io.gitee.duxiuhuan.mailbox.database;

import io.gitee.duxiuhuan.mailbox.database.entries.MessageInfo;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * 消息数据访问接口
 * 提供对messageInfo所在表的通用CRUD操作
 * 使用MyBatis注解方式实现数据库操作
 */
@Mapper
public interface MessageMapper {
    /**
     * 查询messageInfo所在表条目
     * @param tableName 要查询的表名
     * @param messageInfo 消息对象，包含需要查询的参数
     * @return 查询到的消息列表
     */
    @Select("<script>" +
            "SELECT * FROM ${tableName} " +
            "WHERE 1=1 " +
            "<if test='messageInfo.userId != null'>AND user_id = #{messageInfo.userId} </if> " +
            "<if test='messageInfo.sessionId != null'>AND session_id = #{messageInfo.sessionId} </if> " +
            "<if test='messageInfo.userOrSystem != null'>AND user_or_system = #{messageInfo.userOrSystem} </if> " +
            "</script>")
    List<MessageInfo> selectMessage(@Param("tableName") String tableName, @Param("messageInfo") MessageInfo messageInfo);

    /**
     * 插入多个messageInfo所在表条目
     * @param tableName 目标表名
     * @param messageInfoList 要插入的消息列表
     * @return 插入的记录数量
     */
    @Insert({
            "<script>",
            "INSERT INTO ${tableName} (id, user_id, session_id, user_or_system, content, create_time, model) ",
            "VALUES ",
            "<foreach collection='messageInfoList' item='messageInfo' index='index' separator=','>",
            "(#{messageInfo.id}, #{messageInfo.userId}, #{messageInfo.sessionId}, #{messageInfo.userOrSystem}, #{messageInfo.content}, #{messageInfo.createTime}, #{messageInfo.model})",
            "</foreach>",
            "</script>"
    })
    int insertMessages(@Param("tableName") String tableName, @Param("messageInfoList") List<MessageInfo> messageInfoList);

    /**
     * 删除单个messageInfo所在表条目
     * @param tableName 目标表名
     * @param id 要删除的消息ID
     * @return 删除的记录数量
     */
    @Delete("DELETE FROM ${tableName} WHERE id = #{id}")
    int deleteMessageById(@Param("tableName") String tableName, @Param("id") Long id);
}
