package io.gitee.duxiuhuan.mailbox.service.entries.aiRequestResultEntries;

import lombok.Data;

/**
 * Token使用情况类
 * 用于存储AI请求的Token使用统计
 */
@Data
public class Usage {
    /**
     * 提示Token数量
     */
    private Integer prompt_tokens;

    /**
     * 回复Token数量
     */
    private Integer completion_tokens;

    /**
     * Token总数
     */
    private Integer total_tokens;

    /**
     * 提示Token详细信息
     */
    private PromptTokensDetails prompt_tokens_details;
}
