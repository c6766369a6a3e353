/*
 * Exposes the library's table, message and AI question operations over HTTP. Each handler passes
 * its path, query or body values straight to one injected utility bean and returns that bean's
 * result unchanged as the response body. Table names always arrive here as strings, so every call
 * goes to the name-based methods of the utilities rather than the numeric ones the tests also use.
 */
package com.example.demo;

import io.gitee.duxiuhuan.mailbox.database.entries.MessageInfo;
import io.gitee.duxiuhuan.mailbox.outter.MessageManagerUtils;
import io.gitee.duxiuhuan.mailbox.outter.QueryTableUtils;
import io.gitee.duxiuhuan.mailbox.outter.TalkWithAIUtils;
import io.gitee.duxiuhuan.mailbox.service.entries.QuestionResult;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

@RestController
public class DemoController {
    @Autowired
    private QueryTableUtils queryTableUtils;
    @Autowired
    private MessageManagerUtils messageManagerUtils;
    @Autowired
    private TalkWithAIUtils talkWithAIUtils;

    @PostMapping("/tables/{name}")
    public Boolean createTable(@PathVariable String name) {
        return queryTableUtils.createTable(name);
    }

    /**
     * The name is a required query parameter that the tests show is matched as a LIKE pattern. A
     * value such as table_90% returns every matching table and an unmatched name returns an empty
     * list; the % must be sent URL-encoded as %25.
     */
    @GetMapping("/tables")
    public List<String> selectTable(@RequestParam String name) {
        return queryTableUtils.selectTable(name);
    }

    @PutMapping("/tables/{oldName}/{newName}")
    public Boolean updateTable(@PathVariable String oldName, @PathVariable String newName) {
        return queryTableUtils.updateTable(oldName, newName);
    }

    @DeleteMapping("/tables/{name}")
    public Boolean dropTable(@PathVariable String name) {
        return queryTableUtils.dropTable(name);
    }

    /**
     * filter has no annotation, so Spring binds it from query parameters such as userId, sessionId
     * and userOrSystem. Parameters left out stay null and, as the tests show, do not narrow the
     * result. Selecting on a missing table creates it and returns an empty list.
     */
    @GetMapping("/messages/{table}")
    public List<MessageInfo> selectMessage(@PathVariable String table, MessageInfo filter) {
        return messageManagerUtils.selectMessage(table, filter);
    }

    @PostMapping("/messages/{table}")
    public Boolean insertMessages(@PathVariable String table, @RequestBody List<MessageInfo> messages) {
        return messageManagerUtils.insertMessages(table, messages);
    }

    /**
     * Returns false rather than failing when no row has that id, for instance on a second delete
     * of the same id.
     */
    @DeleteMapping("/messages/{table}/{id}")
    public Boolean deleteMessage(@PathVariable String table, @PathVariable Long id) {
        return messageManagerUtils.deleteMessageById(table, id);
    }

    /**
     * Stores the user's message and the model's reply in the named table and returns the reply
     * with the table name. The model is sent the session's earlier turns, newest first.
     */
    @PostMapping("/question")
    public QuestionResult question(@RequestParam String message, @RequestParam Long userId, @RequestParam Long sessionId,
                                   @RequestParam String model, @RequestParam String table) {
        return talkWithAIUtils.question(message, userId, sessionId, model, table);
    }

    /**
     * Spring writes the returned body after this method returns, as a sequence of QuestionResult
     * JSON objects, one per reply fragment, ending with one whose content is done. The full reply
     * is stored by the time writing finishes. A model missing its url or key fails here, before
     * any body is written.
     */
    @PostMapping("/question/stream")
    public StreamingResponseBody questionStream(@RequestParam String message, @RequestParam Long userId, @RequestParam Long sessionId,
                                                @RequestParam String model, @RequestParam String table) {
        return talkWithAIUtils.questionStream(message, userId, sessionId, model, table);
    }
}
