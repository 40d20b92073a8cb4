/*
 * Runs MyRestClient against a JDK HttpServer on a free loopback port. The server records the
 * method, raw query, X-Token header and body of each request, and always answers 201 with a small
 * JSON body. The three tests cover GET, POST and file upload, checking that parameters are
 * form-encoded into the query in the order they were added and how the answer is returned.
 */
package calrivo.hungkimminhcorp.chat_function.webservice_myxteam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MyRestClientTest {
    private HttpServer server;
    private String url;
    // what the server saw: method, query, the X-Token header, body
    private String method, query, token;
    private byte[] body;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            method = exchange.getRequestMethod();
            query = exchange.getRequestURI().getRawQuery();
            token = exchange.getRequestHeaders().getFirst("X-Token");
            body = exchange.getRequestBody().readAllBytes();
            byte[] answer = "{\"Data\":\"caf\\u00e9\"}".getBytes(StandardCharsets.UTF_8);
            // 201 rather than 200 shows that the client reports whatever code the server sends,
            // and "Created" is that code's reason phrase.
            exchange.sendResponseHeaders(201, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // Built from the port actually bound, since it is only known after start.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getSendsEncodedParamsAndHeadersAndGivesTheAnswer() throws Exception {
        MyRestClient client = new MyRestClient(url);
        // Form encoding turns the space into + and the comma into %2C, giving Name=a+b%2Cc.
        client.AddParam("Name", "a b,c");
        client.AddParam("Id", "7");
        client.AddHeader("X-Token", "t1");
        client.Execute(MyRestClient.RequestMethod.GET);
        assertEquals("GET", method);
        assertEquals("Name=a+b%2Cc&Id=7", query);
        assertEquals("t1", token);
        assertEquals(201, client.getResponseCode());
        // getErrorMessage returns the HTTP reason phrase even when the request succeeds.
        assertEquals("Created", client.getErrorMessage());
        assertEquals("{\"Data\":\"café\"}", client.getResponse());
    }

    @Test
    public void postSendsEncodedParamsAndHeaders() throws Exception {
        MyRestClient client = new MyRestClient(url);
        // The & is encoded as %26 so it cannot split the value into a second parameter.
        client.AddParam("Name", "a b&c");
        client.AddParam("Id", "7");
        client.AddHeader("X-Token", "t2");
        client.Execute(MyRestClient.RequestMethod.POST);
        assertEquals("POST", method);
        // With POST the parameters still travel in the query string, not in the body.
        assertEquals("Name=a+b%26c&Id=7", query);
        assertEquals("t2", token);
        assertEquals(201, client.getResponseCode());
    }

    @Test
    public void uploadSendsTheFilesBytes() throws Exception {
        // The bytes include 255 to show the file is sent unchanged as raw bytes, not decoded as
        // text.
        File file = File.createTempFile("upload", ".bin");
        Files.write(file.toPath(), new byte[]{0, 1, 2, (byte) 255});
        MyRestClient client = new MyRestClient(url);
        client.AddParam("FileName", "a b");
        // The String overload of Execute uploads the file at that path as a POST body and keeps
        // the parameters in the query.
        client.Execute(file.getPath());
        assertEquals("POST", method);
        assertEquals("FileName=a+b", query);
        assertArrayEquals(new byte[]{0, 1, 2, (byte) 255}, body);
        assertEquals(201, client.getResponseCode());
        // Unlike the GET answer, the upload answer ends with a newline after its last line.
        assertEquals("{\"Data\":\"café\"}\n", client.getResponse());
    }
}
