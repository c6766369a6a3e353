/*
 * Runs the question calls end to end inside the host context against the model named stub. That
 * model's reply reports how many chat messages it received and lists them by role and content.
 * Each test drops its tables first so stored row counts start from zero, then checks both what the
 * model was sent and what rows were written. Each test uses its own table number, so none reads
 * another's rows.
 */
package com.example.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.gitee.duxiuhuan.mailbox.database.MessageMapper;
import io.gitee.duxiuhuan.mailbox.database.QueryTableMapper;
import io.gitee.duxiuhuan.mailbox.database.entries.MessageInfo;
import io.gitee.duxiuhuan.mailbox.outter.MessageManagerUtils;
import io.gitee.duxiuhuan.mailbox.outter.QueryTableUtils;
import io.gitee.duxiuhuan.mailbox.outter.TalkWithAIUtils;
import io.gitee.duxiuhuan.mailbox.service.entries.QuestionResult;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.web.client.RestTemplate;

/**
 * The load job and the chat jobs, against the AI stand-in in stubs/ on port 8089.
 */
@SpringBootTest(classes = HostApplication.class)
class ChatJobsTest {
    @Autowired
    ApplicationContext context;
    @Autowired
    QueryTableUtils tables;
    @Autowired
    MessageManagerUtils messages;
    @Autowired
    TalkWithAIUtils talk;

    /**
     * Each type must resolve from the context of a host outside the library package, which shows
     * the library's beans and a RestTemplate were registered for it.
     */
    @Test
    void hostGetsTheLibraryBeans() {
        for (Class<?> type : List.of(QueryTableUtils.class, MessageManagerUtils.class, TalkWithAIUtils.class,
                MessageMapper.class, QueryTableMapper.class, RestTemplate.class)) {
            assertNotNull(context.getBean(type));
        }
    }

    @Test
    void questionStoresTheTurnInTheNamedTableAndSendsTheHistory() {
        // Table 42 is dropped too, so the last assertion can show that the user ID never names a
        // table.
        tables.dropTable(7L);
        tables.dropTable(42L);
        QuestionResult first = talk.question("first question", 42L, 1L, "stub", 7L);
        assertEquals("table_7", first.getTableName());
        assertEquals("stub got 1 messages: user: first question", first.getData().getContent());

        // The second call names the same table as a string. The reply lists three messages newest
        // first, with the previous AI reply under the role system, and the tab survives the trip
        // unchanged.
        String second = talk.question("second\tquestion", 42L, 1L, "stub", "table_7").getData().getContent();
        assertTrue(second.startsWith("stub got 3 messages: user: second\tquestion | "), second);
        assertTrue(second.contains("system: " + first.getData().getContent()), second);
        assertTrue(second.contains("user: first question"), second);

        List<MessageInfo> rows = messages.selectMessage(7L, TableAndMessageJobs.filter(42L, 1L, null));
        // Rows come back in insertion order, with user turns flagged 1 and AI replies flagged 0.
        assertEquals(List.of(1, 0, 1, 0), rows.stream().map(MessageInfo::getUserOrSystem).toList());
        assertEquals(second, rows.get(3).getContent());
        assertTrue(tables.selectTable(42L).isEmpty());
    }

    @Test
    void questionStreamWritesChunksThenDoneAndStoresTheWholeReply() throws Exception {
        tables.dropTable(8L);
        String firstReply = talk.question("first question", 43L, 2L, "stub", 8L).getData().getContent();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        talk.questionStream("streamed question", 43L, 2L, "stub", 8L).writeTo(out);
        // readValues reads the buffer as consecutive JSON objects, one per written QuestionResult.
        List<QuestionResult> written = new ObjectMapper().readerFor(QuestionResult.class)
                .<QuestionResult>readValues(out.toByteArray()).readAll();
        // More than two objects means at least two content fragments plus the final done marker.
        assertTrue(written.size() > 2, out.toString());
        assertTrue(written.stream().allMatch(r -> "table_8".equals(r.getTableName())));
        assertEquals("done", written.get(written.size() - 1).getData().getContent());
        StringBuilder reply = new StringBuilder();
        // Joining every fragment but the marker must rebuild exactly the reply the model gives in
        // one piece, built from the same three-message history as a plain question.
        written.subList(0, written.size() - 1).forEach(r -> reply.append(r.getData().getContent()));
        String expected = "stub got 3 messages: user: streamed question | system: " + firstReply + " | user: first question";
        assertEquals(expected, reply.toString());

        List<MessageInfo> rows = messages.selectMessage(8L, TableAndMessageJobs.filter(43L, 2L, null));
        // Streaming stores a whole turn like the plain call: the question is third, the joined
        // reply is fourth, and there are no rows for fragments.
        assertEquals(4, rows.size());
        assertEquals("streamed question", rows.get(2).getContent());
        assertEquals(expected, rows.get(3).getContent());
    }

    @Test
    void aModelWithoutUrlOrKeyFails() {
        // A model configured without url or apikey is refused with this message. The streaming
        // call throws at once, before writeTo, not while writing.
        assertEquals("模型nokey缺少apikey或url", assertThrows(RuntimeException.class,
                () -> talk.question("q", 1L, 1L, "nokey", 9L)).getMessage());
        assertEquals("模型nokey缺少apikey或url", assertThrows(RuntimeException.class,
                () -> talk.questionStream("q", 1L, 1L, "nokey", 9L)).getMessage());
    }
}
