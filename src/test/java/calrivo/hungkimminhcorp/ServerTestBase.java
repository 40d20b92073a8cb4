package calrivo.hungkimminhcorp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import calrivo.hungkimminhcorp.config.Config;
import stubs.ApiServer;

// Screens against the stub API server, started fresh for each test
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected ApiServer server;
    // a server in the API server's place: what it was last sent (query, body), and what it answers
    private HttpServer spy;
    protected volatile String sentQuery, sentBody, answer;

    @Before
    public void startServer() throws Exception {
        // as Android does before the app starts: the Facebook SDK initializes from its provider
        Robolectric.buildContentProvider(FacebookInitProvider.class).create();
        server = new ApiServer(Path.of("stubs/server/comments.json"));
    }

    @After
    public void stopServer() {
        if (spy != null) {
            spy.stop(0);
        } else {
            server.stop();
        }
    }

    protected void answerWith(String body) throws IOException {
        answer = body;
        if (spy == null) {
            server.stop();
            URI base = URI.create(Config.BASE_URL);
            spy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), base.getPort()), 0);
            spy.createContext(base.getPath(), exchange -> {
                sentQuery = exchange.getRequestURI().getRawQuery();
                sentBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            spy.start();
        }
    }

    // For an answer that changes nothing: waits until the request went out, then runs the main looper a while
    public void settle() {
        waitFor(() -> sentQuery != null);
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    // Runs the main looper until the condition holds: requests answer on other threads
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met");
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
