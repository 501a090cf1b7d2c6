/*
 * Tests the command-line entry point Main.main end to end by swapping System.in, System.out and
 * System.err for in-memory streams, feeding a typed answer and then checking both the files left
 * on disk and the printed text. Each test builds its fixtures under a JUnit temporary folder, and
 * target() puts a filter file of regular expressions beside the target folder. The cases cover
 * confirming, refusing, a missing filter file, a target that is not a folder, and no arguments.
 */
package org.belnolia.sfd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

    @TempDir
    Path tmp;

    /** Runs Main.main with the given standard input; returns what it printed on stdout and stderr. */
    private static String[] run(String input, String... args) {
        InputStream in = System.in;
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream(), errBytes = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(input.getBytes()));
            // Autoflush pushes each println into outBytes, so the text is there when toString
            // reads it.
            System.setOut(new PrintStream(outBytes, true));
            System.setErr(new PrintStream(errBytes, true));
            Main.main(args);
        } finally {
            // Restoring in finally means an exception from main cannot leave later tests reading
            // or printing through the captured streams.
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
        }
        return new String[] {outBytes.toString(), errBytes.toString()};
    }

    /** A target folder with two matching files, one other file and a matching file in a subfolder. */
    private Path target() throws Exception {
        Path target = tmp.resolve("target");
        Files.createDirectories(target.resolve("sub"));
        for (String name : new String[] {"a.tmp", "b.log", "keep.txt", "sub/c.tmp"}) {
            Files.createFile(target.resolve(name));
        }
        // The filter file sits in tmp, outside target, so it is never a deletion candidate; its
        // two lines match every name ending in .tmp and exactly b.log.
        Files.writeString(tmp.resolve("filters.txt"), ".*\\.tmp\nb\\.log\n");
        return target;
    }

    @Test
    void deletesMatchingEntriesOnYes() throws Exception {
        Path target = target();
        String out = run("y\n", target.toString(), tmp.resolve("filters.txt").toString())[0];

        assertFalse(Files.exists(target.resolve("a.tmp")));
        assertFalse(Files.exists(target.resolve("b.log")));
        assertTrue(Files.exists(target.resolve("keep.txt")));
        // sub/c.tmp matches .*\.tmp yet must survive, so only entries directly inside the target
        // are expected to be deleted.
        assertTrue(Files.exists(target.resolve("sub/c.tmp")));
        // The matching paths must be printed one per line, a.tmp before b.log.
        assertTrue(out.contains(target.resolve("a.tmp") + "\n" + target.resolve("b.log") + "\n"));
        assertFalse(out.contains("keep.txt"));
        assertTrue(out.trim().endsWith("Finished."));
    }

    @Test
    void deletesNothingOnNo() throws Exception {
        Path target = target();
        String out = run("n\n", target.toString(), tmp.resolve("filters.txt").toString())[0];

        assertTrue(Files.exists(target.resolve("a.tmp")));
        assertTrue(Files.exists(target.resolve("b.log")));
        assertFalse(out.contains("Finished."));
    }

    @Test
    void createsMissingFilterFileAndAborts() throws Exception {
        Path filters = tmp.resolve("new.txt");
        String out = run("y\n", filters.toString())[0];

        assertTrue(out.startsWith("Target path: " + Paths.get("").toAbsolutePath() + "\n"));
        assertEquals(0, Files.size(filters));
        assertTrue(out.contains("No filters set, aborting"));
    }

    @Test
    void rejectsTargetThatIsNotAFolder() throws Exception {
        Path file = Files.createFile(tmp.resolve("file.txt"));
        String err = run("y\n", file.toString(), tmp.resolve("filters.txt").toString())[1];

        assertTrue(err.contains("Path '" + file + "' is not a valid directory"));
        // target() is not called here, so the filter file must still not exist after the folder is
        // rejected.
        assertFalse(Files.exists(tmp.resolve("filters.txt")));
    }

    @Test
    void printsUsageWithoutArguments() {
        assertEquals("Usage: SimpleFileDeleter [<target_path>] <filter_file>", run("")[0].trim());
    }
}
