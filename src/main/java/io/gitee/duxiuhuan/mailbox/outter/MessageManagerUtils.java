package io.gitee.duxiuhuan.mailbox.outter;

import io.gitee.duxiuhuan.mailbox.database.entries.MessageInfo;
import io.gitee.duxiuhuan.mailbox.service.impl.MessageManagerService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 消息管理工具类
 * 提供对消息表进行操作的便捷方法
 * 支持通过表名或表ID来操作特定的消息表
 */
@Component
public class MessageManagerUtils {
    @Autowired
    private MessageManagerService messageManagerService;

    /**
     * 根据表名查询符合条件的消息
     *
     * @param tableName 要查询的表名
     * @param messageInfo 消息查询条件对象
     * @return 符合条件的消息列表
     */
    public List<MessageInfo> selectMessage(String tableName, MessageInfo messageInfo) {
       // The table name is passed to the service unchanged; the ID overloads below end up here.
       return messageManagerService.selectMessage(tableName,messageInfo);
    }

    /**
     * 向指定表批量插入消息
     *
     * @param tableName 要插入的表名
     * @param messageInfoList 要插入的消息列表
     * @return 插入是否成功
     */
    public Boolean insertMessages(String tableName, List<MessageInfo> messageInfoList) {
        return messageManagerService.insertMessages(tableName,messageInfoList);
    }

    /**
     * 根据表名和消息ID删除消息
     *
     * @param tableName 表名称
     * @param id 要删除的消息ID
     * @return 删除是否成功
     */
    public Boolean deleteMessageById(String tableName, Long id) {
        return messageManagerService.deleteMessageById(tableName,id);
    }

    /**
     * 通过表ID查询符合条件的消息
     * 会将表ID转换为表名后进行查询
     *
     * @param tableId 表ID
     * @param messageInfo 消息查询条件对象
     * @return 符合查询条件的消息列表
     */
    public List<MessageInfo> selectMessage(Long tableId, MessageInfo messageInfo) {
        // Table IDs map to names by prefix, e.g. tableId 42 becomes "table_42"; a null tableId
        // throws NullPointerException before any query runs.
        String tableName = "table_" + tableId.toString();
        return selectMessage(tableName, messageInfo);
    }

    /**
     * 通过表ID批量插入消息
     * 会将表ID转换为表名后进行插入
     *
     * @param tableId 表ID
     * @param messageInfoList 要插入的消息列表
     * @return 插入是否成功
     */
    public Boolean insertMessages(Long tableId, List<MessageInfo> messageInfoList) {
        // The same "table_" prefix as the other ID overloads, so rows go to the table that
        // QueryTableUtils.createTable(Long) makes for this ID.
        String tableName = "table_" + tableId.toString();
        return insertMessages(tableName, messageInfoList);
    }

    /**
     * 通过表ID和消息ID删除消息
     * 会将表ID转换为表名后进行删除操作
     *
     * @param tableId 表ID
     * @param id 要删除的消息ID
     * @return 删除是否成功
     */
    public Boolean deleteMessageById(Long tableId, Long id) {
        // The same ID-to-name rule; a null tableId fails here with NullPointerException.
        String tableName = "table_" + tableId.toString();
        return deleteMessageById(tableName, id);
    }
}
