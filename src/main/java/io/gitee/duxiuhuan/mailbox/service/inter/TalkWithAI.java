package io.gitee.duxiuhuan.mailbox.service.inter;

import io.gitee.duxiuhuan.mailbox.service.entries.QuestionResult;

import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

//需要接入AI使用的接口
public interface TalkWithAI {

    /**
     * 对话AI
     * @param question 问题
     * @param model 模型名称
     * @param tableName 数据库名称
     * @return 响应结果
     */
    QuestionResult question(String question, Long accountId, Long sessionId, String model, String tableName);


    /**
     * 流式对话
     * @param question 问题
     * @param accountId 账户id
     * @param sessionId 会话id
     * @param model 模型
     * @param tableName 数据表
     * @return 响应流
     */
    StreamingResponseBody questionStream(String question, Long accountId, Long sessionId, String model, String tableName);
}
