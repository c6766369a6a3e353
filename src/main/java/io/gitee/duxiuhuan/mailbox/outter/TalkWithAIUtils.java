package io.gitee.duxiuhuan.mailbox.outter;

import io.gitee.duxiuhuan.mailbox.service.entries.QuestionResult;
import io.gitee.duxiuhuan.mailbox.service.inter.TalkWithAI;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

/**
 * Question-and-answer entry point; each tableId overload turns the ID into "table_" + ID and
 * forwards to the table-name overload.
 */
@Component
public class TalkWithAIUtils {

    @Autowired
    private TalkWithAI talkWithAI;

    /**
     * 进行问答交互
     *
     * @param message 用户提出的问题
     * @param userId 用户ID
     * @param sessionId 会话ID
     * @param model 模型类型
     * @param tableId 表ID
     * @return 问答交互结果
     */
    public QuestionResult question(String message, Long userId, Long sessionId, String model, Long tableId) {
        // e.g. tableId 12 becomes "table_12"; a null tableId throws NullPointerException before
        // the model is called.
        String tableName = "table_" + tableId.toString();
        return question(message, userId, sessionId, model, tableName);
    }

    /**
     * 进行问答交互
     *
     * @param message 用户提出的问题
     * @param userId 用户ID
     * @param sessionId 会话ID
     * @param model 模型类型
     * @param tableName 表名
     * @return 问答交互结果
     */
    public QuestionResult question(String message, Long userId, Long sessionId, String model, String tableName) {
        return talkWithAI.question(message, userId, sessionId, model, tableName);
    }

    /**
     * 进行流式问答交互
     *
     * @param message 用户提出的问题
     * @param userId 用户ID
     * @param sessionId 会话ID
     * @param model 模型类型
     * @param tableId 表ID
     * @return 流式响应内容
     */
    public StreamingResponseBody questionStream(String message, Long userId, Long sessionId, String model, Long tableId) {
        // The same ID-to-name mapping as the blocking overload, so both paths read and write the
        // same table.
        String tableName = "table_" + tableId.toString();
        return questionStream(message, userId, sessionId, model, tableName);
    }

    /**
     * 进行流式问答交互
     *
     * @param message 用户提出的问题
     * @param userId 用户ID
     * @param sessionId 会话ID
     * @param model 模型类型
     * @param tableName 表名
     * @return 流式响应内容
     */
    public StreamingResponseBody questionStream(String message, Long userId, Long sessionId, String model, String tableName) {
        return talkWithAI.questionStream(message, userId, sessionId, model, tableName);
    }
}
