/*
 * Runs message select, batch insert and delete-by-id through the message mapper against a table
 * named on each call, and recovers once from a missing table. Each public method starts a private
 * helper at attempt 1. When the mapper throws and the table check reports the table absent, the
 * helper asks the table utility to create it and calls itself again with attempt 2. A second
 * table-missing failure, a creation error, or any other error is rethrown wrapped in a
 * RuntimeException, so the mapper runs at most twice per request.
 */
package io.gitee.duxiuhuan.mailbox.service.impl;

import io.gitee.duxiuhuan.mailbox.database.MessageMapper;
import io.gitee.duxiuhuan.mailbox.database.entries.MessageInfo;
import io.gitee.duxiuhuan.mailbox.outter.QueryTableUtils;
import io.gitee.duxiuhuan.mailbox.service.inter.MessageManager;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MessageManagerService implements MessageManager {

    private static final Logger log = LoggerFactory.getLogger(MessageManagerService.class);
    @Autowired
    private MessageMapper messageMapper;
    @Autowired
    QueryTableUtils queryTableUtils;

    @Override
    public List<MessageInfo> selectMessage(String tableName, MessageInfo messageInfo) {
        // Attempt numbering starts at 1, and only attempt 1 may try to create the table.
        return selectMessageWithRetry(tableName, messageInfo, 1);
    }

    private List<MessageInfo> selectMessageWithRetry(String tableName, MessageInfo messageInfo, int attempt) {
        try {
            // The table name goes to the mapper alongside the filter, so one mapper serves every
            // message table.
            return messageMapper.selectMessage(tableName, messageInfo);
        } catch (Exception e) {
            // 判断是否为目标用户数据库表不存在异常
            if (isTableNotExistException(e, tableName)) {
                // 尝试不同的错误处理逻辑，例如记录日志后再次尝试，或者抛出异常
                if (attempt == 2) {
                    // Reached only when the table was already created on attempt 1 and the mapper
                    // still failed with the table reported absent.
                    log.error("目标用户数据库表不存在,且创建数据库表失败", e);
                    throw new RuntimeException("目标用户数据库表不存在,且创建数据库表失败", e);
                } else {
                    // 调用创建表格方法，并基于成功与否采取不同的行动
                    try {
                        log.warn("目标用户数据库表不存在，开始尝试创建");
                        queryTableUtils.createTable(tableName);
                    } catch (Exception createEx) {
                        log.error("创建数据库表失败", createEx);
                        // A creation error ends the request at once, without calling the mapper
                        // again.
                        throw new RuntimeException("创建数据库表失败", createEx);
                    }
                    // 递归调用以尝试再次执行操作
                    return selectMessageWithRetry(tableName, messageInfo, attempt + 1);
                }
            } else {
                // 如果是其他类型的异常，可以选择做一些处理或者直接抛出
                throw new RuntimeException("查询数据失败", e);
            }
        }
    }

    @Override
    public Boolean insertMessages(String tableName, List<MessageInfo> messageInfoList) {
        // The mapper's affected-row count becomes the result: 0 rows gives false, and any other
        // count gives true (for example 2 for a question-and-reply pair).
        return insertMessagesWithRetry(tableName, messageInfoList, 1) != 0;
    }

    private Integer insertMessagesWithRetry(String tableName, List<MessageInfo> messageInfoList, int attempt) {
        try {
            return messageMapper.insertMessages(tableName, messageInfoList);
        } catch (Exception e) {
            if (isTableNotExistException(e, tableName)) {
                if (attempt == 2) {
                    log.error("目标用户数据库表不存在,且创建数据库表失败", e);
                    throw new RuntimeException("目标用户数据库表不存在,且创建数据库表失败", e);
                } else {
                    try {
                        log.warn("目标用户数据库表不存在，开始尝试创建");
                        queryTableUtils.createTable(tableName);
                    } catch (Exception createEx) {
                        log.error("创建数据库表失败", createEx);
                        throw new RuntimeException("创建数据库表失败", createEx);
                    }

                    // Uses the same single create-and-retry step as select; a second table-missing
                    // failure ends in the throw above.
                    return insertMessagesWithRetry(tableName, messageInfoList, attempt + 1);
                }
            } else {
                throw new RuntimeException("插入数据失败", e);
            }
        }
    }

    @Override
    public Boolean deleteMessageById(String tableName, Long id) {
        // Deleting an id that matches no row returns 0, and so false, without an exception.
        return deleteMessageByIdWithRetry(tableName, id, 1) != 0;
    }

    private Integer deleteMessageByIdWithRetry(String tableName, Long id, int attempt) {
        try {
            return messageMapper.deleteMessageById(tableName, id);
        } catch (Exception e) {
            if (isTableNotExistException(e, tableName)) {
                if (attempt == 2) {
                    log.error("目标用户数据库表不存在,且创建数据库表失败", e);
                    throw new RuntimeException("目标用户数据库表不存在,且创建数据库表失败", e);
                } else {
                    try {
                        log.warn("目标用户数据库表不存在，开始尝试创建");
                        queryTableUtils.createTable(tableName);
                    } catch (Exception createEx) {
                        log.error("创建数据库表失败", createEx);
                        throw new RuntimeException("创建数据库表失败", createEx);
                    }

                    return deleteMessageByIdWithRetry(tableName, id, attempt + 1);
                }
            } else {
                throw new RuntimeException("删除数据失败", e);
            }
        }
    }

    /**
     * Decides the table is missing by asking the table utility for tables matching the name, not
     * by reading the exception's type or message.
     */
    private boolean isTableNotExistException(Throwable exception, String tableName) {
        // The walk starts at the cause, so an exception with no cause yields false and is rethrown
        // as a general failure.
        Throwable cause = exception.getCause();
        while (cause != null) {
            // The lookup runs once per link in the cause chain, but its result does not depend on
            // the cause, so the first link decides: an empty list returns true, and otherwise the
            // loop runs to the end and returns false.
            List<String> tables = queryTableUtils.selectTable(tableName);
            if(tables.isEmpty()){
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }
}
