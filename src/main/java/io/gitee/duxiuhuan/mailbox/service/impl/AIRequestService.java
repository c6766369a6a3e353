/*
 * Sends a chat history to a remote model endpoint chosen by model name, either in one blocking
 * call or as a streamed reply. Both paths look up the URL and bearer key in semicolon-separated
 * config strings through splitStringForModel, and build the JSON body with buildRequestBody.
 * request parses the full response into an AIRequestResult<Choice>. requestStream returns a lambda
 * that runs when Spring writes the response: it posts the request, relays each content piece as a
 * QuestionResult JSON object, and sends a final "done" object. It then stores the answered message
 * and the assembled reply through MessageManager.
 */
package io.gitee.duxiuhuan.mailbox.service.impl;

import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.gitee.duxiuhuan.mailbox.database.entries.MessageInfo;
import io.gitee.duxiuhuan.mailbox.service.entries.QuestionResult;
import io.gitee.duxiuhuan.mailbox.service.entries.aiRequestResultEntries.AIRequestResult;
import io.gitee.duxiuhuan.mailbox.service.entries.aiRequestResultEntries.Choice;
import io.gitee.duxiuhuan.mailbox.service.entries.aiRequestResultEntries.Chunk;
import io.gitee.duxiuhuan.mailbox.service.inter.AIRequest;
import io.gitee.duxiuhuan.mailbox.service.inter.MessageManager;
import io.gitee.duxiuhuan.mailbox.utils.IdUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

import reactor.core.publisher.Mono;

/**
 * AI请求服务实现类
 * 实现了与AI模型进行交互的通用服务，支持同步和流式请求
 */
@Service
public class AIRequestService implements AIRequest<AIRequestResult<Choice>> {

    private static final Logger log = LogManager.getLogger(AIRequestService.class);

    // RestTemplate用于处理同步HTTP请求
    @Autowired
    private RestTemplate restTemplate;

    // WebClient用于处理异步流式请求
    @Autowired
    private WebClient.Builder webClientBuilder;

    // 消息管理器，用于保存消息记录
    @Autowired
    private MessageManager messageManager;

    // 从配置文件中读取不同AI模型的API密钥列表
    @Value("${mailbox.apikeyList}")
    private String apiKeyList;

    // 从配置文件中读取不同AI模型的API地址列表
    @Value("${mailbox.urlList}")
    private String urlList;

    // 从配置文件中读取是否逆序构建消息列表的标志
    @Value("${mailbox.build-request-body.is-reserver:true}")
    private Boolean isReverse;

    /**
     * 执行同步AI请求
     *
     * @param model 使用的AI模型名称
     * @param messageInfoList 消息历史列表
     * @return AI请求结果
     */
    @Override
    public AIRequestResult<Choice> request(String model, List<MessageInfo> messageInfoList) {
        // 构建请求体
        String requestBody = buildRequestBody(model, messageInfoList, false);

        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The key is looked up by exact model name, so a model missing from apiKeyList throws here
        // before any request is sent.
        headers.set("Authorization", "Bearer " + splitStringForModel(model, apiKeyList));

        // 创建请求实体
        HttpEntity<String> entity = new HttpEntity<>(requestBody, headers);

        // 发送请求并获取响应
        ResponseEntity<String> response = restTemplate.exchange(
                splitStringForModel(model, urlList),
                HttpMethod.POST,
                entity,
                String.class
        );

        // 处理响应结果
        if (response.getStatusCode().is2xxSuccessful()) {
            try {
                // 解析JSON响应
                ObjectMapper objectMapper = new ObjectMapper();
                // The anonymous TypeReference infers AIRequestResult<Choice> from the method's
                // return type, which keeps the generic Choice list typed during Jackson binding.
                return objectMapper.readValue(response.getBody(),  new TypeReference<>() {
                });
            } catch (Exception e) {
                // The raw body is logged before wrapping so the unparseable payload can be
                // inspected.
                log.error("AI接口返回结果初始化失败，返回结果为：" + response.getBody() + "json解析目标实体类为DeepseekResult");
                e.printStackTrace();
                throw new RuntimeException("AI接口返回结果初始化失败", e);
            }
        } else {
            // With RestTemplate's default error handler, 4xx and 5xx responses already throw
            // inside exchange, so this branch only sees other non-2xx codes.
            throw new RuntimeException("调用Deepseek接口失败，错误状态码为：" + response.getStatusCode() + "错误信息为" + response.getBody());
        }
    }

    /**
     * 执行流式AI请求
     *
     * @param model 使用的AI模型名称
     * @param messageInfoList 消息历史列表
     * @param userId 用户ID
     * @param tableName 数据表名
     * @return 流式响应体
     */
    @Override
    public StreamingResponseBody requestStream(String model, List<MessageInfo> messageInfoList, Long userId, String tableName) {
        // 创建WebClient实例
        WebClient webClient = webClientBuilder.clone()
                .baseUrl(splitStringForModel(model, urlList))
                .build();

        // 构建请求体
        String requestBody = buildRequestBody(model, messageInfoList, true);

        // 准备系统消息信息
        MessageInfo messageInfo = messageInfoList.get(messageInfoList.size() - 1);
        // Collects the rows to persist once the stream completes: the last input message, which is
        // the one being answered, and then the reply.
        List<MessageInfo> messageInfos = new ArrayList<>();
        MessageInfo systemMessageInfo = new MessageInfo();
        // The id and creation time are fixed before streaming so that every chunk and the closing
        // "done" object carry the same id and timestamp, letting the client stitch the pieces into
        // one message.
        systemMessageInfo.setId(IdUtils.generateId());
        systemMessageInfo.setCreateTime(new Date());
        systemMessageInfo.setUserOrSystem(0); // 0表示系统消息
        systemMessageInfo.setSessionId(messageInfo.getSessionId());
        systemMessageInfo.setModel(model);
        systemMessageInfo.setUserId(userId);
        // Only the final element of the history is queued for saving; this precondition means
        // messageInfoList must be non-empty, since get(size - 1) throws on an empty list.
        messageInfos.add(messageInfo);

        // The builder and list are shared by the lambdas below and filled only when the returned
        // body is executed; blockLast keeps that execution on the writing thread until the
        // upstream flux ends.
        StringBuilder stringBuilder = new StringBuilder();
        ObjectMapper objectMapper = new ObjectMapper();

        // 返回流式响应体lambda表达式
        return outputStream -> webClient.post()
                .header("Authorization", "Bearer " + splitStringForModel(model, apiKeyList))
                .accept(MediaType.TEXT_EVENT_STREAM) // SSE 格式
                .contentType(MediaType.APPLICATION_JSON)
                .bodyValue(requestBody)
                .retrieve()
                .bodyToFlux(String.class)
                .flatMap(line -> { // 解析每个流式响应数据块
                    // Each element is one event's data payload; trimming lets the "[DONE]" end
                    // marker and the JSON compare without surrounding whitespace.
                    String trimmedLine = line.trim();
                    if ("[DONE]".equals(trimmedLine)) {
                        return Mono.empty();
                    }
                    try {
                        // TypeReference infers AIRequestResult<Chunk> from the variable type, so
                        // stream chunks bind to the delta-bearing Chunk rather than Choice.
                        AIRequestResult<Chunk> chunk = objectMapper.readValue(trimmedLine, new TypeReference<>() {
                        });
                        return Mono.just(chunk);
                    } catch (Exception e) {
                        // A line that fails to parse is dropped and the stream continues, so a
                        // stray keep-alive or partial line does not abort the reply.
                        log.error("JSON解析失败: " + e.getMessage());
                        return Mono.empty();
                    }
                })
                .doOnNext(chunk -> { // 处理每个数据块
                    try {
                        // Only the first choice's delta is read; chunks whose delta content is
                        // null are neither sent nor added to the stored reply.
                        String contentChunk = chunk.getChoices().get(0).getDelta().getContent();
                        if (contentChunk == null) {
                            return;
                        }
                        // The piece is appended before writing, so the saved reply stays complete
                        // even when writing to the client fails below.
                        stringBuilder.append(contentChunk);
                        QuestionResult questionResult = new QuestionResult();
                        questionResult.setTableName(tableName);
                        MessageInfo data = new MessageInfo();
                        data.setId(systemMessageInfo.getId());
                        data.setSessionId(systemMessageInfo.getSessionId());
                        data.setCreateTime(systemMessageInfo.getCreateTime());
                        data.setUserOrSystem(systemMessageInfo.getUserOrSystem());
                        data.setContent(contentChunk);
                        questionResult.setData(data);
                        // Objects are written back to back with no separator. For example, two
                        // pieces produce two consecutive JSON objects sharing one id.
                        outputStream.write(objectMapper.writeValueAsBytes(questionResult));
                        // Flushing after each piece pushes it to the client at once instead of
                        // waiting for the buffer to fill.
                        outputStream.flush();
                    } catch (Exception e) {
                        // Write failures are only printed, so streaming and the final save still
                        // go ahead.
                        System.err.println("写入输出流失败: " + e.getMessage());
                    }
                })
                .doOnError(error -> { // 处理错误情况
                    try {
                        // Plain text is written on error, not a QuestionResult; the error still
                        // reaches blockLast, and doOnComplete never runs, so nothing is saved.
                        outputStream.write(("Error: " + error.getMessage()).getBytes(StandardCharsets.UTF_8));
                    } catch (Exception ex) {
                        throw new RuntimeException("AI接口请求错误",ex);
                    }
                })
                .doOnComplete(() -> { // 请求完成时的处理
                    // 发送完成信号给前端
                    QuestionResult questionResult = new QuestionResult();
                    questionResult.setTableName(tableName);
                    MessageInfo data = new MessageInfo();
                    data.setId(systemMessageInfo.getId());
                    data.setSessionId(systemMessageInfo.getSessionId());
                    data.setCreateTime(systemMessageInfo.getCreateTime());
                    data.setUserOrSystem(systemMessageInfo.getUserOrSystem());
                    // The literal content "done" tells the client that no more pieces follow for
                    // this id.
                    data.setContent("done");
                    questionResult.setData(data);
                    try {
                        outputStream.write(objectMapper.writeValueAsBytes(questionResult));
                        outputStream.flush();
                    } catch (Exception e) {
                        log.error("AI接口请求错误",e);
                        // Throwing here skips the database save below, so the reply is stored only
                        // after the client has been sent the completion object.
                        throw new RuntimeException("AI接口请求错误",e);
                    }
                    // 保存完整的回复消息
                    systemMessageInfo.setContent(stringBuilder.toString());
                    messageInfos.add(systemMessageInfo);
                    // The answered message and the reply are inserted in one batch, so the history
                    // gains both rows together; a false result is turned into an exception.
                    if (!messageManager.insertMessages(tableName, messageInfos)) {
                        log.error("更新数据库失败");
                        throw new RuntimeException("更新数据库失败");
                    }
                })
                .blockLast(); // 阻塞直到流结束
    }


    /**
     * 构建AI请求体
     *
     * @param model 使用的AI模型名称
     * @param messageInfoList 消息历史列表
     * @param isStream 是否为流式请求
     * @return 构建好的JSON格式请求体字符串
     */
    private String buildRequestBody(String model, List<MessageInfo> messageInfoList, Boolean isStream) {
        // The model name is inserted as-is, while message contents are escaped below.
        StringBuilder requestBody = new StringBuilder("{\n  \"model\": \"" + model + "\",\n  \"messages\": [\n");
        if (isReverse) {
            // 逆序处理消息列表
            for (int i = messageInfoList.size() - 1; i >= 0; i--) {
                MessageInfo messageInfo = messageInfoList.get(i);
                // userOrSystem 0 maps to "system"; any other value is sent as "user".
                String role = messageInfo.getUserOrSystem() == 0 ? "system" : "user";
                // quoteAsString escapes quotes, backslashes and control characters so the content
                // can sit inside a JSON string literal.
                String content = new String(JsonStringEncoder.getInstance().quoteAsString(messageInfo.getContent()));
                // Walking backwards, index 0 is emitted last, so it alone gets no trailing comma.
                // For example, [A, B, C] produces C, B, A with commas after C and B.
                if (i == 0) {
                    requestBody.append("    {\"role\": \"").append(role).append("\", \"content\": \"").append(content).append("\"}\n");
                } else {
                    requestBody.append("    {\"role\": \"").append(role).append("\", \"content\": \"").append(content).append("\"},\n");
                }
            }
        } else {
            // 正序处理消息列表
            for (int i = 0; i <= messageInfoList.size() - 1; i++) {
                MessageInfo messageInfo = messageInfoList.get(i);
                String role = messageInfo.getUserOrSystem() == 0 ? "system" : "user";
                String content = new String(JsonStringEncoder.getInstance().quoteAsString(messageInfo.getContent()));
                // In forward order the last index is the final element, so it is the one written
                // without a comma.
                if (i == messageInfoList.size() - 1) {
                    requestBody.append("    {\"role\": \"").append(role).append("\", \"content\": \"").append(content).append("\"}\n");
                } else {
                    requestBody.append("    {\"role\": \"").append(role).append("\", \"content\": \"").append(content).append("\"},\n");
                }
            }
        }
        // An empty list yields "messages": [ ], since neither loop body runs; the stream flag is
        // printed as the literal true or false.
        requestBody.append("  ],\n")
                .append("  \"stream\": ").append(isStream).append("\n")
                .append("}");
        return requestBody.toString();
    }

    /**
     * 将字符串根据model名切割，用于提取特定模型对应的配置信息
     *
     * @param model 模型名称
     * @param list 模型与值列表，格式为"model1:value1;model2:value2"
     * @return 指定模型对应的值，如果未找到则抛出异常
     */
    private String splitStringForModel(String model, String list) {
        String[] items = list.split(";");
        String result = "";
        for (String item : items) {
            // The limit of 2 splits only at the first colon, so values that contain colons stay
            // whole. For example, "m1:p:q;m2:r" with model "m1" yields "p:q".
            String[] modelAndValue = item.split(":", 2);
            // Only the model part is trimmed; whitespace after the colon stays in the returned
            // value.
            if (modelAndValue[0].trim().equals(model)) {
                result = modelAndValue[1];
                break;
            }
        }
        // A missing entry and an entry with a blank value both leave result blank and fall through
        // to the exception.
        if (StringUtils.isNotBlank(result)) {
            return result;
        }
        throw new RuntimeException("模型" + model + "缺少apikey或url");
    }
}
