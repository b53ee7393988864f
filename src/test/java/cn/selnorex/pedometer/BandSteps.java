package cn.selnorex.pedometer;

import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.selnorex.pedometer.activity.MainActivity;

/** Shared steps: a new account logged in, a band bound to it. */
public class BandSteps {
    /** POSTs a form to the cloud server stand-in (for accounts and bindings a test needs beforehand). */
    public static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : "http://api.example/sport/api/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Launches the app and logs in as a new account; the app then shows device setup. */
    public static AppHost login(AppHost host) throws Exception {
        String mail = Journeys.newMail();
        Journeys.registerElsewhere(mail, "secret1");
        Journeys.login(host.launch(), mail, "secret1");
        return host;
    }

    /** Logs in as a new account and picks the host's band in device setup: the app then binds it. */
    public static AppHost pickBand(AppHost host) throws Exception {
        login(host).tap("bt_bind").tap("Next");
        host.waitSeconds(2); // the scan starts after a second and hears the band's advertising
        host.tap(host.band.name);
        host.waitSeconds(2);
        return host;
    }

    /** Logs in as a new account and binds the host's band through device setup, ending on the main screen. */
    public static AppHost bind(AppHost host) throws Exception {
        pickBand(host).tap("Done");
        assertTrue(host.screen(), host.top() instanceof MainActivity);
        return host;
    }
}
