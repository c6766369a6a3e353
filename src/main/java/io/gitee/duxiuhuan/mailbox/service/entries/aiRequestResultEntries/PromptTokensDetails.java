package io.gitee.duxiuhuan.mailbox.service.entries.aiRequestResultEntries;

import lombok.Data;

/**
 * 提示Token详细信息类
 * 用于存储AI请求中提示部分的Token使用详情
 */
@Data
public class PromptTokensDetails {
    /**
     * 缓存的Token数量
     * 表示在处理请求时使用的缓存Token数量
     */
    private Integer cached_tokens;
}
