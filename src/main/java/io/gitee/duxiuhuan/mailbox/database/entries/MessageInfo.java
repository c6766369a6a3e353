package io.gitee.duxiuhuan.mailbox.database.entries;

import java.util.Date;

import lombok.Data;

/**
 * 消息信息类
 * 对应消息表(table_xxx)中的一条记录
 */
@Data
public class MessageInfo {
    /**
     * 消息ID
     * 对应列id
     */
    private Long id;

    /**
     * 用户ID
     * 对应列user_id
     */
    private Long userId;

    /**
     * 会话ID
     * 对应列session_id
     */
    private Long sessionId;

    /**
     * 消息来源
     * 1表示用户消息，0表示AI回复，对应列user_or_system
     */
    private Integer userOrSystem;

    /**
     * 消息内容
     * 对应列content
     */
    private String content;

    /**
     * 创建时间
     * 对应列create_time
     */
    private Date createTime;

    /**
     * 模型名称
     * 对应列model
     */
    private String model;
}
