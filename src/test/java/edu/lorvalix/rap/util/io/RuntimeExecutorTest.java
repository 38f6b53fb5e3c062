/*
 * Checks that output a command writes after RuntimeExecutor has given up waiting for it still ends
 * up in the target file.
 */
package edu.lorvalix.rap.util.io;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RuntimeExecutorTest
{
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @Test
    public void outputAfterTimeoutStillReachesTargetFile() throws Exception
    {
        File script = _tmp.newFile("late.sh");
        FileWriter writer = new FileWriter(script);
        // "early" is printed before the 2-second sleep and "late" after it, so only the first can
        // come before a 1-unit limit runs out.
        writer.write("echo early\nsleep 2\necho late\n");
        writer.close();
        File target = new File(_tmp.getRoot(), "out.txt");

        // The limit of 1 is expected to pass before the script's sleep ends, so execute returns a
        // "Command not completed" message.
        String ret = new RuntimeExecutor().execute("sh " + script.getAbsolutePath(), 1, target);
        assertTrue(ret, ret.startsWith("Command not completed"));

        String text = "";
        // The "late" line arrives after execute has returned, so the file is read again every 100
        // ms for up to 6 seconds before the final check.
        long deadline = System.currentTimeMillis() + 6000;
        while (!text.contains("late") && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(100);
            text = new String(Files.readAllBytes(target.toPath()), "UTF-8");
        }
        assertTrue(text, text.contains("early") && text.contains("late"));
    }
}
