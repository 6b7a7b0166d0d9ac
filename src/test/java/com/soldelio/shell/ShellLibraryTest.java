/*
 * Exercises the shell's support classes: the one-shot result store, ShellResult's dump, and the
 * native library. The native calls run in a child JVM started by runChild. The child's printed
 * line is matched against the expected values, and its exit code is checked against whether a
 * crash was asked for.
 */
package com.soldelio.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ShellLibraryTest {
    @Test
    public void resultKeeperGivesEachResultOnce() {
        // The keeper is a process-wide singleton, so it is cleared first to drop results left by
        // other tests.
        ResultKeeper keeper = ResultKeeper.getInstance();
        keeper.clear();
        Pair<List<ICandidate>, Boolean> page = new Pair<>(Collections.emptyList(), true);
        keeper.save(0x10L, page);
        assertSame(page, keeper.read(0x10L));
        // Reading a result removes it, so a second read of the same key gets null.
        assertNull(keeper.read(0x10L));
        assertTrue(keeper.empty());

        keeper.save(0x11L, page);
        // destroy drops the singleton even though it still holds a result, so the next getInstance
        // builds a new, empty keeper.
        ResultKeeper.destroy();
        assertNotSame(keeper, ResultKeeper.getInstance());
        assertTrue(ResultKeeper.getInstance().empty());
    }

    @Test
    public void shellResultDumpsItsCounts() {
        // The dump lists the flag, then the number of candidates in the first list, then the
        // number in the second.
        assertEquals("ShellResult(false,0,0)", new ShellResult().dump());
        assertEquals("ShellResult(true,1,0)", new ShellResult(true,
                Collections.singletonList(new ICandidate() {}), new ArrayList<>()).dump());
    }

    @Test
    public void nativeLibraryLoadsReadsDictionaryVersionsAndUnloads() throws Exception {
        File dictionary = File.createTempFile("dict", ".bin");
        try (FileOutputStream out = new FileOutputStream(dictionary)) {
            // The good file is given the header the dictionary reader expects. The bad one below
            // differs only in its first byte and has no trailing byte.
            out.write(new byte[] {'S', 'D', 'I', 'C', 7, 1, 0, 0, 42});
        }
        File bad = File.createTempFile("bad", ".bin");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write(new byte[] {'X', 'D', 'I', 'C', 7, 1, 0, 0});
        }
        String output = runChild("load", dictionary.getPath(), bad.getPath());
        // The fields are, in order: loaded before, the good version, loaded after, the bad
        // version, the missing file's version, and loaded after unload.
        assertTrue(output, output.contains("false 263 true -1 -1 false"));
    }

    @Test
    public void nativeCrashKillsTheProcess() throws Exception {
        // The line printed before the crash must come through, and the line after it must not,
        // which shows the native fault ended the process.
        String output = runChild("crash");
        assertTrue(output, output.contains("crashing") && output.contains("SIGSEGV"));
        assertTrue(output, !output.contains("survived"));
    }

    /**
     * Starts the same java binary, library path and class path as this JVM, running Child with the
     * given arguments, and returns its merged stdout and stderr. The expected exit code depends on
     * whether the first argument is "crash".
     */
    private static String runChild(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.add("-Djava.library.path=" + System.getProperty("java.library.path"));
        // The crash report goes to the temp directory and no core dump is written, so a crash run
        // leaves no large files behind.
        command.add("-XX:ErrorFile=" + System.getProperty("java.io.tmpdir") + "/shell_crash_%p.log");
        command.add("-XX:-CreateCoredumpOnCrash");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(Child.class.getName());
        Collections.addAll(command, args);
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        // Environment variables starting with ANDROID_ are removed before the child starts.
        builder.environment().keySet().removeIf(name -> name.startsWith("ANDROID_"));
        Process process = builder.start();
        // All output is read before waitFor, so the child cannot block on a full pipe.
        String output = new String(process.getInputStream().readAllBytes());
        int exit = process.waitFor();
        if (args[0].equals("crash")) {
            assertNotEquals(output, 0, exit);
        } else {
            assertEquals(output, 0, exit);
        }
        return output;
    }

    /** Runs in a child JVM, so the library and its crash stay out of the test's JVM. */
    public static class Child {
        public static void main(String[] args) throws Exception {
            if (args[0].equals("crash")) {
                System.out.println("crashing");
                System.out.flush();
                ShellUtil.makeOnceNativeCrash();
                System.out.println("survived");
                return;
            }
            // Loaded state is read before and after the first dictionary call, which shows that
            // call loads the library. Unload then clears it.
            boolean before = LibraryLoader.isLoaded();
            int version = LatinCoreUtil.getDictionaryVersion(args[1]);
            boolean loaded = LibraryLoader.isLoaded();
            int badVersion = LatinCoreUtil.getDictionaryVersion(args[2]);
            int missing = LatinCoreUtil.getDictionaryVersion(args[1] + ".missing");
            LibraryLoader.unload();
            System.out.println(before + " " + version + " " + loaded + " " + badVersion + " "
                    + missing + " " + LibraryLoader.isLoaded());
        }
    }
}
