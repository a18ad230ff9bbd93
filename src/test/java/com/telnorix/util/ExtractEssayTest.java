/*
 * Runs ExtractEssay.main in a second JVM with this test's class path and a temporary working
 * directory that holds a copy of the PDF and an old summary file. Passes when standard output
 * contains text from the PDF and the summary file is left empty.
 */
package com.telnorix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtractEssayTest {
    /** main works in its working directory, so it runs in a copy of the folders it uses. */
    @Test
    void mainPrintsThePdfTextAndEmptiesTheSummary(@TempDir Path dir) throws Exception {
        Path pdf = Paths.get("src/archive/toefl_independent_writing_materials.pdf");
        Files.createDirectories(dir.resolve("src/archive"));
        Files.copy(pdf, dir.resolve(pdf));
        Files.createDirectories(dir.resolve("release"));
        Files.writeString(dir.resolve("release/summary_topic.txt"), "old summary");
        // A child process is needed because the working directory of the running JVM cannot be
        // changed.
        Process run = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ExtractEssay.class.getName())
                .directory(dir.toFile()).redirectError(new File(dir.toFile(), "err.txt")).start();
        // Reading all output before waitFor stops the child from blocking on a full stdout pipe.
        String out = new String(run.getInputStream().readAllBytes());
        assertEquals(0, run.waitFor());
        assertTrue(out.contains("Some students prefer to study alone. Others prefer to study with a"), out);
        assertEquals("", Files.readString(dir.resolve("release/summary_topic.txt")));
    }
}
