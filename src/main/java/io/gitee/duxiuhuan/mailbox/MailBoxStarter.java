/*
 * Sets up the mailbox module: it scans components and MyBatis mappers under its packages and
 * registers the RestTemplate that AIRequestService injects for blocking model calls.
 */
package io.gitee.duxiuhuan.mailbox;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.web.client.RestTemplate;

/**
 * 邮箱模块的Spring Boot启动类
 * 负责配置组件扫描路径和MyBatis映射器扫描
 *
 * @ComponentScan - 指定需要扫描Spring组件的包路径
 * @MapperScan - 指定MyBatis映射接口所在的包路径
 */
@ComponentScan("io.gitee.duxiuhuan.mailbox")
@MapperScan("io.gitee.duxiuhuan.mailbox.database")
public class MailBoxStarter {

    /**
     * 创建RestTemplate Bean实例
     * 用于处理HTTP请求的Spring模板类
     *
     * @return RestTemplate实例，注册到Spring容器中
     */
    @Bean
    public RestTemplate restTemplate() {
        // Nothing is customised on this client, and as a default singleton bean every injection
        // point gets this same instance.
        return new RestTemplate();
    }

}
