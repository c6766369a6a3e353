/*
 * Wraps MyBatis-Plus IdWorker in one static call so callers need no generator instance of their
 * own.
 */
package io.gitee.duxiuhuan.mailbox.utils;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;

/**
 * ID生成工具类
 * 使用雪花算法生成唯一的消息ID
 */
public class IdUtils {

    /**
     * 生成唯一ID
     *
     * @return 每次调用都不同的ID
     */
    public static Long generateId() {
        return IdWorker.getId();
    }
}
