package cn.selnorex.pedometer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the app from its launcher under Robolectric with the server and band
 * stand-ins up, prints the screen and saves a screenshot, then follows the steps given in -Dsteps (separated by ';'),
 * printing the screen after each. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost().launch();
        show(host, 0, "launch");
        int n = 0;
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.trim().isEmpty()) continue;
            host.step(step);
            show(host, ++n, step.trim());
        }
    }

    private static void show(AppHost host, int n, String step) throws Exception {
        File png = new File("target/screens/" + n + ".png");
        host.screenshot(png);
        System.out.println("\n>>> " + step + "\n" + host.screen() + "(screenshot " + png.getPath() + ")");
        if (host.band.caller != null || !host.band.counters.isEmpty())
            System.out.println("(the band shows: caller " + host.band.caller + ", counters " + host.band.counters + ")");
    }
}
