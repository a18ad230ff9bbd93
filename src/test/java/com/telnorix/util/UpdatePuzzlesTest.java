/*
 * Feeds UpdatePuzzles.GeneratePuzzel a pool page served on loopback and a map from word lists to
 * index numbers, then parses the XML it writes and checks each article's id, weichenid, content
 * and question. generate also checks that the <no> element equals the number of articles. The
 * summary writer collects what the generator reports about topics it cannot match. serve starts a
 * fresh server in each test and stop shuts it down after it.
 */
package com.telnorix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpServer;

class UpdatePuzzlesTest {
    /**
     * JUnit supplies a fresh temporary folder for each test.
     */
    @TempDir
    Path dir;
    HttpServer server;
    /**
     * A new test instance per test means each test starts with an empty summary.
     */
    StringWriter summary = new StringWriter();

    @AfterEach
    void stop() {
        server.stop(0);
    }

    /** Serves page on loopback and returns its address. */
    String serve(String page) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = page.getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The root context answers any path, so /pool.html only names the page.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pool.html";
    }

    /** Generates from the page and map, then reads the articles back as DialogPanel does. */
    NodeList generate(String page, Map<List<String>, Integer> index) throws Exception {
        Path out = dir.resolve("AI.xml");
        // Closing the writer flushes everything into summary before the test reads it.
        try (PrintWriter printWriter = new PrintWriter(summary)) {
            UpdatePuzzles.GeneratePuzzel(serve(page), out.toString(), index, printWriter);
        }
        Element awa = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out.toFile())
                .getElementsByTagName("awa").item(0);
        NodeList articles = awa.getElementsByTagName("article");
        assertEquals(Integer.toString(articles.getLength()),
                ((CharacterData) awa.getElementsByTagName("no").item(0).getLastChild()).getData());
        return articles;
    }

    static String text(Element article, String tag) {
        // Reads the first text child of the first element with that tag.
        return ((CharacterData) article.getElementsByTagName(tag).item(0).getFirstChild()).getData();
    }

    static String pool(String... topicsAndDirections) {
        StringBuilder page = new StringBuilder("<html><body>");
        // Each topic and direction pair becomes a divider, a paragraph and an indented block, in
        // that order.
        for (int i = 0; i < topicsAndDirections.length; i += 2)
            page.append("<div class=\"divider-50\"></div><p>").append(topicsAndDirections[i])
                    .append("</p><div class=\"indented\">").append(topicsAndDirections[i + 1]).append("</div>");
        return page.append("</body></html>").toString();
    }

    @SuppressWarnings("unchecked")
    @Test
    void poolPageAndIndexBecomeTheTopicFile() throws Exception {
        // extractWeiChenIndex is private, so reflection is used to build the real index from the
        // PDF.
        Method index = UpdatePuzzles.class.getDeclaredMethod("extractWeiChenIndex", String.class);
        index.setAccessible(true);
        NodeList articles = generate(Files.readString(Paths.get("stubs/issue_pool.html")),
                (Map<List<String>, Integer>) index.invoke(null, "src/archive/WIssue.pdf"));
        assertEquals(4, articles.getLength());
        String[] wids = { "7", "15", "3", "21" };
        for (int i = 0; i < 4; i++) {
            Element article = (Element) articles.item(i);
            assertEquals(Integer.toString(i + 1), article.getAttribute("id"));
            assertEquals(wids[i], article.getAttribute("weichenid"));
        }
        Element claim = (Element) articles.item(1);
        assertEquals("Claim: Students learn more from working on real projects than from listening to lectures.\n"
                + "Reason: A skill that is practised is remembered longer than a fact that is only heard.", text(claim, "content"));
        assertEquals("Write a response in which you discuss the extent to which you agree or disagree with the claim "
                + "and the reason on which that claim is based.", text(claim, "question"));
        // An empty summary means every topic found its index number.
        assertEquals("", summary.toString());
    }

    @Test
    void bestTopicScoreWinsAndATieGoesToTheBetterDirectionScore() throws Exception {
        Map<List<String>, Integer> index = new LinkedHashMap<>();
        index.put(Arrays.asList("alpha", "beta", "one", "two", "three", "four", "five"), 1);
        index.put(Arrays.asList("alpha", "beta", "gamma", "one"), 2);
        index.put(Arrays.asList("alpha", "beta", "delta", "one", "two"), 3);
        // In words shared with the topic, entries 2 and 3 tie at three (alpha, beta plus gamma or
        // delta) while entry 1 has two; in the direction entry 3 shares two words and entry 2 one,
        // so 3 is expected, though entry 1 shares all five direction words.
        Element article = (Element) generate(pool("Alpha beta gamma delta & <b>epsilon</b>", "one two three four five"), index).item(0);
        assertEquals("3", article.getAttribute("weichenid"));
        // The ampersand is kept as text and the bold tags are removed.
        assertEquals("Alpha beta gamma delta & epsilon", text(article, "content"));
    }

    @Test
    void topicsWithNoHitKeepWidMinusOneAndAreListedUnderTheFileNameOnce() throws Exception {
        // The single entry shares no words with either topic.
        NodeList articles = generate(pool("First topic", "direction", "Second topic", "direction"),
                Map.of(Arrays.asList("1. unrelated", "nothing here"), 1));
        assertEquals("-1", ((Element) articles.item(1)).getAttribute("weichenid"));
        // The output path is written once, followed by one line per unmatched topic, numbered from
        // 1.
        assertEquals(dir.resolve("AI.xml") + "\nfailed to find the wid for GRE topic 1 - First topic\n"
                + "failed to find the wid for GRE topic 2 - Second topic\n", summary.toString());
    }
}
