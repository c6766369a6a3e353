package io.gitee.duxiuhuan.mailbox.service.entries.aiRequestResultEntries;

import lombok.Data;

/**
 * 数据块选项类
 * 用于存储流式响应中一个数据块的回复片段
 */
@Data
public class Chunk {
    /**
     * 选项序号
     */
    private Integer index;

    /**
     * 回复片段
     */
    private Message delta;

    /**
     * 对数概率信息
     */
    private Object logprobs;

    /**
     * 结束原因
     * 最后一个数据块为stop，其余为null
     */
    private String finish_reason;
}
