package io.gitee.duxiuhuan.mailbox.service.entries.aiRequestResultEntries;

import lombok.Data;

/**
 * 选项类
 * 用于存储普通响应中的一条回复
 */
@Data
public class Choice {
    /**
     * 选项序号
     */
    private Integer index;

    /**
     * 回复消息
     */
    private Message message;

    /**
     * 对数概率信息
     */
    private Object logprobs;

    /**
     * 结束原因
     * 如stop、length
     */
    private String finish_reason;
}
