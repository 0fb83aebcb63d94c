package ddt.ultra.icon.pack;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.licensing.ILicensingService;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part, for the tests and the start: the wallpaper manifest server on this machine,
 * and Google Play's services (the stand-ins of stubs/) where the Play Store would be.
 */
public final class Host {
    private static HttpServer server;
    /** While set, each request waits for it, at most 2 s, and then fails: a test's download held up. */
    public static volatile CountDownLatch hold;

    public static synchronized void serveWallpapers() throws IOException {
        if (server != null) {
            return;
        }
        final Path root = Paths.get("stubs/wallpaper-server").toAbsolutePath();
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        } catch (BindException e) {
            return; // another sandbox of this run serves it already
        }
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file) || !released()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", file.toString().endsWith(".json") ? "application/json" : "image/png");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    private static boolean released() {
        CountDownLatch gate = hold;
        try {
            return gate == null || gate.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }

    public static void installPlayServices(Application app, IBinder licensing, IBinder billing) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ILicensingService.BIND_ACTION).setPackage(ILicensingService.PACKAGE),
                new ComponentName(ILicensingService.PACKAGE, "LicensingService"), licensing);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IInAppBillingService.BIND_ACTION).setPackage(IInAppBillingService.PACKAGE),
                new ComponentName(IInAppBillingService.PACKAGE, "BillingService"), billing);
    }

    /** Runs the main looper, its clock and the other threads until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
