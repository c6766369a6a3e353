/*
 * Declares message storage operations that each take a table name: query by a sample MessageInfo,
 * batch insert, and delete by id.
 */
package io.gitee.duxiuhuan.mailbox.service.inter;

import io.gitee.duxiuhuan.mailbox.database.entries.MessageInfo;

import java.util.List;

public interface MessageManager {

    //查询数据
    List<MessageInfo> selectMessage(String table, MessageInfo infoVo);

    //插入数据
    Boolean insertMessages(String table, List<MessageInfo> infoVos);

    //删除数据
    Boolean deleteMessageById(String table,Long id);

}
