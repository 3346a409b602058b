package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: launches MainActivity under Robolectric and plays a script of calls as the game's
 * scripts make them. The script comes from the file named by -Dscript (one command a line) or from
 * -Dcalls (commands separated by ';'). See README for the commands.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        String script = System.getProperty("calls", "").replace(';', '\n');
        String file = System.getProperty("script", "");
        if (args.length > 0) {
            file = args[0];
        }
        if (!file.isEmpty()) {
            script = new String(Files.readAllBytes(Paths.get(file)), "UTF-8");
        }
        // Robolectric loads StartRun again in its own class loader: the script goes over as a
        // system property.
        System.setProperty("start.script", script);
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
