/*
 * Tests RestAPIWorker against a real HTTP server on a loopback port. Before each test a fresh
 * server starts, and its single handler stores what it got in `received` and answers "got <path>".
 * The tests check the worker's result through `show`, and what was sent through `received`: a
 * query string for GET, a UTF-8 form body for POST, PUT and DELETE, and a null result for statuses
 * 201 and 404.
 */
package ru.quasaren.restapiworker;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static ru.quasaren.restapiworker.RestAPIWorker.HttpMethod.*;

class RestAPIWorkerTest {
    private HttpServer server;
    private RestAPIWorker worker;
    // What the server last received: method, path with query, body
    private String received;

    @BeforeEach
    void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the worker is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // This is overwritten on every request. An empty body still leaves the trailing space,
            // as in "GET /api/users? ".
            received = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // "/api/404" answers 404 and so on; other paths answer 200
            int code = path.matches("/api/\\d+") ? Integer.parseInt(path.substring(5)) : 200;
            byte[] answer = ("got " + path).getBytes(StandardCharsets.UTF_8);
            // The exact body length goes in the headers before the body is written.
            exchange.sendResponseHeaders(code, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // The trailing slash is dropped before the endpoint is appended
        worker = new RestAPIWorker("http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    private static Map<String, String> data(String name) {
        // Insertion order keeps "name" before "age", which the expected query and body strings
        // rely on.
        Map<String, String> data = new LinkedHashMap<>();
        data.put("name", name);
        data.put("age", "30");
        return data;
    }

    private static String show(RequestResult result) {
        // A null result prints as "null".
        return result.getStatusCode() + " " + result.getResponseMessage() + " " + result.getResult();
    }

    @Test
    void getSendsQueryString() throws IOException {
        assertEquals("200 OK got /api/users", show(worker.makeRequest("/users", GET, data("Ivan & Co"))));
        // The space becomes "+" and "&" becomes "%26", so the value cannot split the pair.
        assertEquals("GET /api/users?name=Ivan+%26+Co&age=30 ", received);

        assertEquals("200 OK got /api/users", show(worker.makeRequest("/users", GET, Map.of())));
        // An empty map still leaves "?" after the path.
        assertEquals("GET /api/users? ", received);
    }

    @Test
    void postPutDeleteSendUtf8Body() throws IOException {
        for (RestAPIWorker.HttpMethod method : new RestAPIWorker.HttpMethod[] {POST, PUT, DELETE}) {
            assertEquals("200 OK got /api/users", show(worker.makeRequest("/users", method, data("Иван"))));
            // Each Cyrillic letter is percent-encoded as its two UTF-8 bytes.
            assertEquals(method + " /api/users name=%D0%98%D0%B2%D0%B0%D0%BD&age=30", received);
        }
        assertEquals("200 OK got /api/users", show(worker.makeRequest("/users", POST, Map.of())));
        assertEquals("POST /api/users ", received);
    }

    @Test
    void otherStatusGivesNullResult() throws IOException {
        // The path "/404" makes the handler answer with status 404.
        assertEquals("404 Not Found null", show(worker.makeRequest("/404", GET, data("Ivan"))));
        assertEquals("201 Created null", show(worker.makeRequest("/201", POST, data("Ivan"))));
    }
}
