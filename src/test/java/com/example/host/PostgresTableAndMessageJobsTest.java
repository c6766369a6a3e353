package com.example.host;

/**
 * The table and message jobs on PostgreSQL, the datasource of application.yml.
 */
class PostgresTableAndMessageJobsTest extends TableAndMessageJobs {
}
