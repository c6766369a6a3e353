package com.example.host;

import org.springframework.test.context.TestPropertySource;

/**
 * The table and message jobs on MySQL (MariaDB here), in the database public that the table
 * lookup reads.
 */
@TestPropertySource(properties = {
        "spring.datasource.url=jdbc:mysql://127.0.0.1:3306/public?createDatabaseIfNotExist=true",
        "spring.datasource.username=root"})
class MysqlTableAndMessageJobsTest extends TableAndMessageJobs {
}
