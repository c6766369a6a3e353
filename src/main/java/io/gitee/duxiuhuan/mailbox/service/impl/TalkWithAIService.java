/*
 * Handles one chat turn in a user's session. It loads the session's stored messages from the given
 * table, appends the new user message, and sends the whole history to the AI request service. The
 * blocking path stores the user message and the AI reply together and returns the reply. The
 * streaming path hands the history, user id and table name to the streaming request and writes
 * nothing itself. Data access errors are logged and rethrown unchanged.
 */
package io.gitee.duxiuhuan.mailbox.service.impl;

import io.gitee.duxiuhuan.mailbox.database.entries.MessageInfo;
import io.gitee.duxiuhuan.mailbox.service.entries.QuestionResult;
import io.gitee.duxiuhuan.mailbox.service.entries.aiRequestResultEntries.AIRequestResult;
import io.gitee.duxiuhuan.mailbox.service.entries.aiRequestResultEntries.Choice;
import io.gitee.duxiuhuan.mailbox.service.inter.MessageManager;
import io.gitee.duxiuhuan.mailbox.service.inter.TalkWithAI;
import io.gitee.duxiuhuan.mailbox.utils.IdUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

@Service
public class TalkWithAIService implements TalkWithAI {
    private static final Logger log = LogManager.getLogger(TalkWithAIService.class);

    @Autowired
    private MessageManager messageManager;
    @Autowired
    private AIRequestService aiRequestService;


    /**
     * History is read from and the turn is written to tableName.
     */
    @Override
    public QuestionResult question(String message,Long userId ,Long sessionId,String model,String tableName) {
        try{
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setSessionId(sessionId);
            messageInfo.setUserId(userId);
            //获取当前会话消息记录
            List<MessageInfo> messageInfoList = messageManager.selectMessage(tableName, messageInfo);

            // These fields are set only after the select, so the history query filters on user and
            // session alone; the same object then becomes the new user turn.
            messageInfo.setId(IdUtils.generateId());
            messageInfo.setCreateTime(new Date());
            messageInfo.setContent(message);
            // 1 marks a user message, and the AI reply below uses 0.
            messageInfo.setUserOrSystem(1);
            messageInfo.setModel(model);

            // The new turn is appended to the list the select returned, so the AI request sees the
            // earlier history followed by this message.
            messageInfoList.add(messageInfo);
            List<MessageInfo> messageInfos = new ArrayList<>();


            //上面为固定操作
            //个性化操作开始
            MessageInfo systemMessageInfo = new MessageInfo();
            systemMessageInfo.setId(IdUtils.generateId());
            systemMessageInfo.setCreateTime(new Date());
            //调用AI接口请求AI
            AIRequestResult<Choice> aiRequestResult = aiRequestService.request(model,messageInfoList);
            // Only the first returned choice is kept, and an empty choice list makes get(0) throw
            // before anything is stored.
            systemMessageInfo.setContent(aiRequestResult.getChoices().get(0).getMessage().getContent());
            systemMessageInfo.setUserOrSystem(0);
            // The session id is copied from the user turn so that both rows belong to the same
            // session.
            systemMessageInfo.setSessionId(messageInfo.getSessionId());
            systemMessageInfo.setModel(model);
            systemMessageInfo.setUserId(userId);
            //个性化操作结束


            //下面也是固定操作
            messageInfos.add(messageInfo);
            // The user turn goes in before the reply, and both are written in one insert after the
            // AI call, so a failed AI request stores neither.
            messageInfos.add(systemMessageInfo);

            //更新数据库
            if(!messageManager.insertMessages(tableName, messageInfos)) {
                // A zero row count from the insert counts as a failure.
                throw new RuntimeException("更新数据库失败");
            }
            QuestionResult questionResult = new QuestionResult();

            //以下操作也是个性化操作

            questionResult.setData(systemMessageInfo);
            questionResult.setTableName(tableName);
            return questionResult;
        } catch (DataAccessException e) {
            log.error(e.getMessage(), e);
            // Other runtime exceptions are not caught here and propagate without this log line.
            throw  e;
        }
    }

    @Override
    public StreamingResponseBody questionStream(String message, Long userId, Long sessionId,String model,String tableName) {
        try {

            //固定操作
            MessageInfo messageInfo = new MessageInfo();
            // As in question(), the history filter holds only the user and session ids.
            messageInfo.setUserId(userId);
            messageInfo.setSessionId(sessionId);
            //获取之前的记录
            List<MessageInfo> messageInfoList = messageManager.selectMessage(tableName, messageInfo);
            messageInfo.setContent(message);
            messageInfo.setId(IdUtils.generateId());
            messageInfo.setCreateTime(new Date());
            messageInfo.setUserOrSystem(1);
            messageInfo.setModel(model);
            messageInfoList.add(messageInfo);

            // This method writes nothing to the table; the user id and table name are passed to
            // the streaming call instead.
            return  aiRequestService.requestStream(model,messageInfoList,userId,tableName);
        } catch (DataAccessException e) {
            log.error(e.getMessage(), e);
            throw  e;
        }
    }
}
