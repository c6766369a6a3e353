package io.gitee.duxiuhuan.mailbox.service.entries.aiRequestResultEntries;

import java.util.List;

import lombok.Data;

/**
 * AI请求结果类
 * 对应OpenAI兼容接口的chat.completion响应，流式响应时为chat.completion.chunk数据块
 * T: 选项类型，普通响应为Choice，流式响应为Chunk
 */
@Data
public class AIRequestResult<T> {
    /**
     * 响应ID
     */
    private String id;

    /**
     * 对象类型
     * chat.completion或chat.completion.chunk
     */
    private String object;

    /**
     * 创建时间
     * Unix时间戳（秒）
     */
    private Long created;

    /**
     * 模型名称
     */
    private String model;

    /**
     * 选项列表
     * AI生成的回复
     */
    private List<T> choices;

    /**
     * Token使用情况
     */
    private Usage usage;

    /**
     * 系统指纹
     * 表示后端配置的标识
     */
    private String system_fingerprint;
}
