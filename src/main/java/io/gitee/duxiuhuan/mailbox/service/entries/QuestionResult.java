package io.gitee.duxiuhuan.mailbox.service.entries;

import io.gitee.duxiuhuan.mailbox.database.entries.MessageInfo;

import lombok.Data;

/**
 * 问答结果类
 * 用于返回AI回复的消息及其所在的表
 */
@Data
public class QuestionResult {
    /**
     * 回复消息
     * AI回复的消息内容，流式响应时为一个数据块
     */
    private MessageInfo data;

    /**
     * 表名
     * 消息所在的数据表名称
     */
    private String tableName;
}
