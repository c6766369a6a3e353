/*
 * Holds the table and message tests shared by every database subclass. They drive QueryTableUtils
 * and MessageManagerUtils as a host would and use JdbcTemplate only to build a table of the wrong
 * shape. The two static builders make rows and filters from plain numbers. Each test works on its
 * own table numbers, and most drop them first so a rerun on a database that kept old tables starts
 * clean. Results are compared as whole MessageInfo objects, so stored values must read back equal
 * field by field.
 */
package com.example.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.gitee.duxiuhuan.mailbox.database.entries.MessageInfo;
import io.gitee.duxiuhuan.mailbox.outter.MessageManagerUtils;
import io.gitee.duxiuhuan.mailbox.outter.QueryTableUtils;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The table and message jobs, run once for each SQL dialect by the subclasses.
 */
@SpringBootTest(classes = HostApplication.class)
abstract class TableAndMessageJobs {
    @Autowired
    QueryTableUtils tables;
    @Autowired
    MessageManagerUtils messages;
    @Autowired
    JdbcTemplate jdbc;

    /**
     * createTime is derived from the id so rows are distinct and ordered: id 10 gives
     * 1_700_000_000_000 + 10 * 1000 = 1_700_000_010_000 milliseconds. Every row uses model stub.
     */
    static MessageInfo message(long id, long userId, long sessionId, int userOrSystem, String content) {
        MessageInfo m = new MessageInfo();
        m.setId(id);
        m.setUserId(userId);
        m.setSessionId(sessionId);
        m.setUserOrSystem(userOrSystem);
        m.setContent(content);
        m.setCreateTime(new Date(1_700_000_000_000L + id * 1000));
        m.setModel("stub");
        return m;
    }

    /**
     * Fields left null place no condition on the select, so filter(null, null, null) matches every
     * row.
     */
    static MessageInfo filter(Long userId, Long sessionId, Integer userOrSystem) {
        MessageInfo m = new MessageInfo();
        m.setUserId(userId);
        m.setSessionId(sessionId);
        m.setUserOrSystem(userOrSystem);
        return m;
    }

    @Test
    void createTableMakesTheColumnsThatMessagesUse() {
        // Dropping first makes createTable start with no table, so its true result is checked on
        // reruns too.
        tables.dropTable(901L);
        assertTrue(tables.createTable(901L));
        assertTrue(messages.insertMessages(901L, List.of(message(1, 1, 1, 1, "hi"))));
    }

    @Test
    void selectTableFindsByNameIdAndPattern() {
        // Tables are made by full name and by number, and 903 becomes table_903.
        tables.createTable("table_902");
        tables.createTable(903L);
        assertEquals(List.of("table_902"), tables.selectTable("table_902"));
        assertEquals(List.of("table_903"), tables.selectTable(903L));
        // The name is matched as a LIKE pattern, so % finds both tables.
        assertTrue(tables.selectTable("table_90%").containsAll(List.of("table_902", "table_903")));
        assertTrue(tables.selectTable("table_missing").isEmpty());
    }

    @Test
    void updateTableRenamesByIdsIdAndNameAndNames() {
        // Every name the renames touch is dropped, so each rename starts with its target absent.
        for (String name : List.of("table_911", "table_912", "jobs_renamed", "table_913")) {
            tables.dropTable(name);
        }
        tables.createTable(911L);
        // The three renames cover id to id, id to name, and name to name. Afterwards only the
        // final name remains.
        assertTrue(tables.updateTable(911L, 912L));
        assertTrue(tables.updateTable(912L, "jobs_renamed"));
        assertTrue(tables.updateTable("jobs_renamed", "table_913"));
        assertTrue(tables.selectTable("table_911").isEmpty());
        assertTrue(tables.selectTable("table_912").isEmpty());
        assertTrue(tables.selectTable("jobs_renamed").isEmpty());
        assertEquals(List.of("table_913"), tables.selectTable(913L));
    }

    @Test
    void dropTableRemovesIt() {
        tables.createTable("table_921");
        assertTrue(tables.dropTable("table_921"));
        assertTrue(tables.selectTable(921L).isEmpty());
    }

    @Test
    void insertCreatesAMissingTableAndSelectReadsExactlyTheMatchingRows() {
        tables.dropTable(931L);
        // Quotes and a newline in the content must be stored and read back unchanged for the
        // whole-object equality below to hold.
        MessageInfo wanted = message(10, 5, 1, 1, "question \"one\"\nline");
        assertTrue(messages.insertMessages(931L, List.of(wanted,
                message(11, 5, 1, 0, "reply"), message(12, 5, 2, 1, "other session"), message(13, 6, 1, 1, "other user"))));

        // User 5, session 1 and flag 1 match only id 10. Dropping the flag adds reply 11. Session
        // 1 alone adds 13 from user 6, giving 3. No filter gives all 4.
        assertEquals(List.of(wanted), messages.selectMessage(931L, filter(5L, 1L, 1)));
        assertEquals(List.of(10L, 11L), messages.selectMessage("table_931", filter(5L, 1L, null)).stream().map(MessageInfo::getId).toList());
        assertEquals(3, messages.selectMessage(931L, filter(null, 1L, null)).size());
        assertEquals(4, messages.selectMessage(931L, filter(null, null, null)).size());
    }

    @Test
    void selectOnAMissingTableCreatesItAndFindsNothing() {
        tables.dropTable(941L);
        // Selecting on a table that does not exist returns an empty list and leaves the table
        // created.
        assertTrue(messages.selectMessage(941L, filter(1L, null, null)).isEmpty());
        assertEquals(List.of("table_941"), tables.selectTable(941L));
    }

    @Test
    void deleteIsTrueForAStoredIdAndFalseForAnUnknownOne() {
        tables.dropTable(951L);
        messages.insertMessages(951L, List.of(message(20, 1, 1, 1, "a"), message(21, 1, 1, 0, "b")));
        // Deleting is true once. The same id again, given through the table's name, is false
        // because no row matches.
        assertTrue(messages.deleteMessageById(951L, 20L));
        assertFalse(messages.deleteMessageById("table_951", 20L));
        assertEquals(List.of(21L), messages.selectMessage(951L, filter(1L, 1L, null)).stream().map(MessageInfo::getId).toList());
    }

    @Test
    void otherFailuresNameTheirOperation() {
        // table_961 is rebuilt with a single unrelated column, so inserting or deleting message
        // rows fails and each failure's message names its operation.
        jdbc.execute("DROP TABLE IF EXISTS table_961");
        jdbc.execute("CREATE TABLE table_961 (note TEXT)");
        assertEquals("插入数据失败", assertThrows(RuntimeException.class,
                () -> messages.insertMessages(961L, List.of(message(30, 1, 1, 1, "a")))).getMessage());
        assertEquals("删除数据失败", assertThrows(RuntimeException.class,
                () -> messages.deleteMessageById(961L, 30L)).getMessage());
    }
}
