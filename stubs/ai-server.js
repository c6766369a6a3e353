// Stand-in for an OpenAI-compatible chat-completions server, for the tests and the example only.
// It answers on 127.0.0.1 (port: first argument, else PORT, else 8089) with a reply computed
// from the request: the model, how many messages came, and each message's role and content.
// "stream": false gives one chat.completion JSON; "stream": true gives text/event-stream
// chat.completion.chunk events, one a piece of the reply, a last one whose delta is empty and whose
// finish_reason is "stop", then "data: [DONE]".
const http = require('http');
const port = Number(process.argv[2] || process.env.PORT || 8089);

http.createServer((req, res) => {
  let body = '';
  req.on('data', part => body += part);
  req.on('end', () => {
    let request;
    try {
      request = JSON.parse(body);
    } catch (e) {
      res.writeHead(400, {'Content-Type': 'application/json'});
      return res.end(JSON.stringify({error: {message: 'invalid JSON: ' + e.message}}));
    }
    if (!/^Bearer \S+/.test(req.headers.authorization || '')) {
      res.writeHead(401, {'Content-Type': 'application/json'});
      return res.end(JSON.stringify({error: {message: 'missing api key'}}));
    }
    const messages = request.messages || [];
    const reply = `${request.model} got ${messages.length} messages: `
      + messages.map(m => `${m.role}: ${m.content}`).join(' | ');
    const id = 'chatcmpl-' + Date.now();
    const created = Math.floor(Date.now() / 1000);
    const head = {id, created, model: request.model, system_fingerprint: 'stub'};
    if (!request.stream) {
      const promptTokens = messages.reduce((n, m) => n + String(m.content).length, 0);
      const completionTokens = reply.length;
      res.writeHead(200, {'Content-Type': 'application/json'});
      return res.end(JSON.stringify({
        ...head, object: 'chat.completion',
        choices: [{index: 0, message: {role: 'assistant', content: reply}, logprobs: null, finish_reason: 'stop'}],
        usage: {prompt_tokens: promptTokens, completion_tokens: completionTokens,
          total_tokens: promptTokens + completionTokens, prompt_tokens_details: {cached_tokens: 0}}
      }));
    }
    res.writeHead(200, {'Content-Type': 'text/event-stream', 'Cache-Control': 'no-cache'});
    const pieces = reply.match(/[\s\S]{1,16}/g) || [''];
    const deltas = pieces.map(piece => ({content: piece})).concat([{}]);
    deltas.forEach((delta, i) => res.write('data: ' + JSON.stringify({
      ...head, object: 'chat.completion.chunk',
      choices: [{index: 0, delta, logprobs: null, finish_reason: i === deltas.length - 1 ? 'stop' : null}]
    }) + '\n\n'));
    res.end('data: [DONE]\n\n');
  });
}).listen(port, '127.0.0.1', () => console.log(`AI stand-in on http://127.0.0.1:${port}`));
