package io.gitee.duxiuhuan.mailbox.service.entries.aiRequestResultEntries;

import lombok.Data;

/**
 * 消息类
 * 用于存储AI回复的消息或流式响应的回复片段
 */
@Data
public class Message {
    /**
     * 角色
     * 如assistant
     */
    private String role;

    /**
     * 消息内容
     */
    private String content;
}
