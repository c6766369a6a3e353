package io.gitee.duxiuhuan.mailbox.service.inter;

import io.gitee.duxiuhuan.mailbox.database.entries.MessageInfo;

import java.util.List;

import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

/**
 * 请求AI
 * R: 返回数据类型
 */
public interface AIRequest<R> {

    /**
     * 请求AI
     * @param modelName 模型名称
     * @param dialog 对话数据
     * @return 响应类
     */
    R request(String modelName, List<MessageInfo> dialog);

    /**
     * 请求AI流式响应
     * @param modelName 模型名称
     * @param dialog 对话数据
     * @param userId 用户id
     * @param tableName 数据表名
     * @return 响应流
     */
    StreamingResponseBody requestStream(String modelName, List<MessageInfo> dialog, Long userId, String tableName);
}
