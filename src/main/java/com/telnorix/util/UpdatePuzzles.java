/*
 * Builds two XML files of writing prompts by scraping two pool web pages and tagging each prompt
 * with the number of a matching entry from a local PDF index. main first parses the argument and
 * issue PDFs into maps from entry lines to entry numbers, then calls GeneratePuzzel once per page
 * with the matching map. Both calls share one summary writer, so topics without a match from both
 * pages land in release/summary_topic.txt, each group under its output file name.
 */
package com.telnorix.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.PDFTextStripperByArea;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class UpdatePuzzles {
    // The system properties issueUrl and argumentUrl override the pool pages.
    static String issueUrl = System.getProperty("issueUrl", "https://www.ets.org/gre/revised_general/prepare/analytical_writing/issue/pool");
    static String argumentUrl = System.getProperty("argumentUrl",
            "https://www.ets.org/gre/revised_general/prepare/analytical_writing/argument/pool");

    /**
     * Fetches srcURL, builds one Puzzle per topic and direction pair in page order, tags each with
     * the best-scoring index number or -1, and overwrites outputFile with the rendered template.
     */
    static void GeneratePuzzel(String srcURL, String outputFile, Map<List<String>,Integer> wmap,
                               PrintWriter printWriter)
            throws IOException {
        Document doc = Jsoup.connect(srcURL).get();
        // select returns elements in document order and collecting an ordered stream keeps that
        // order, so index i pairs the i-th divider with the i-th indented block.
        List<Element> topics = doc.select("div.divider-50").parallelStream().collect(Collectors.toList());
        List<Element> directions = doc.select("div.indented").parallelStream().collect(Collectors.toList());
        if(topics.size() != directions.size()) {
            System.err.println("Topic and direction must match with together for each puzzle");
            // System.exit skips the try-with-resources close in main, so flushing keeps summary
            // lines already written by an earlier call.
            printWriter.flush();
            System.exit(-1);
        }
        List<Puzzle> articles = new ArrayList<>();
        int cnt = 0;
        for(int i = 0; i < topics.size();i++) {
            String topic = "";
            Element topElement = topics.get(i).nextElementSibling();
            // The topic joins, one per line, the text of each sibling after the divider until an
            // element whose whole class attribute equals "indented", ignoring case.
            while(topElement.attr("class") == null || !topElement.attr("class").equalsIgnoreCase("indented")) {
                if(topic.length() != 0) {
                    topic += "\n";
                }
                topic += topElement.text();
                topElement = topElement.nextElementSibling();
            }
            if(!topElement.attr("class").equalsIgnoreCase("indented")) {
                System.err.printf("Terminate: incorrect format for puzzle %d in %s, please do further check\n", i + 1, srcURL);
                System.exit(-1);
            }
            String direction = topElement.text();
            // wid stays -1 unless some entry matches at least one line, because maxmatch starts at
            // 0.
            int wid = -1;
            int maxmatch = 0;
            int maxdirection = 0;
            // An index entry scores one point for each of its lines found, case-insensitively, as
            // a substring of the topic. The highest topic score wins. An entry with an equal
            // nonzero score replaces the choice only if its direction score beats the best one
            // among the entries with that topic score. For example, A with 3 topic and 1 direction
            // hit, then B with 3 and 2, picks B.
            for(Map.Entry<List<String>,Integer> pair:  wmap.entrySet()) {
                int current = 0;
                int dicurrent = 0;
                for (String c : pair.getKey()) {
                    // Each key line is matched whole, including the leading "N." of its first
                    // line, so that line counts only if the topic contains that text.
                    if (topic.toLowerCase().indexOf(c.toLowerCase()) != -1) {
                        current++;
                    }
                    if(direction.toLowerCase().indexOf(c.toLowerCase()) != -1) {
                        dicurrent++;
                    }
                }
                if(current > maxmatch) {
                    maxmatch = current;
                    maxdirection = dicurrent;
                    wid = pair.getValue();
                }
                if(current == maxmatch && maxmatch != 0 && dicurrent > maxdirection) {
                    maxdirection = dicurrent;
                    wid = pair.getValue();
                }
            }
            // An unmatched puzzle is still added with wid -1. The output file name is printed only
            // before the first failure of this call.
            if(wid == -1){
                if(cnt == 0) {
                    printWriter.printf("%s\n", outputFile);
                }
                printWriter.printf("failed to find the wid for GRE topic %d - %s\n", i+1, topic);
                cnt ++;
            }
            articles.add(new Puzzle(i+1,wid,topic,direction));
        }
        VelocityEngine velocityEngine = new VelocityEngine();
        velocityEngine.init();
        Template t = velocityEngine.getTemplate( "src/template.vm" );
        VelocityContext context = new VelocityContext();
        context.put("articles", articles);

        StringWriter writer = new StringWriter();
        t.merge( context, writer );
        try (PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(outputFile, false)))) {
            out.println(writer.toString());
        }
    }

    public static void main(String[] args) throws IOException{
        try (PrintWriter printWriter = new PrintWriter(new FileWriter("release/summary_topic.txt",false))) {
            Map<List<String>, Integer> arguments =
                    extractWeiChenIndex("src/archive/WArgument.pdf");
            Map<List<String>, Integer> issues =
                    extractWeiChenIndex("src/archive/WIssue.pdf");
            GeneratePuzzel(issueUrl, "AI.xml", issues, printWriter);
            GeneratePuzzel(argumentUrl, "AA.xml", arguments, printWriter);
        }
    }

    /**
     * An entry starts at a line "N." and ends at the next blank line. Its lines, including the
     * numbered one, form the key and N is the value. The end of the text closes the last entry.
     */
    private static Map<List<String>,Integer> extractWeiChenIndex(String filepath) throws IOException {
        Map<List<String>, Integer> articles = new HashMap<List<String>, Integer>();
        try (PDDocument document = PDDocument.load(new File(filepath))) {
            if(!document.isEncrypted()) {
                PDFTextStripperByArea stripper = new PDFTextStripperByArea();
                stripper.setSortByPosition( true );
                PDFTextStripper tStripper = new PDFTextStripper();
                String pdfFileInText = tStripper.getText(document);
                // The pattern splits on both \n and \r\n, and the limit -1 keeps trailing empty
                // strings, so a text ending in blank lines still yields a blank line.
                String[] lines = pdfFileInText.split("\\r?\\n", -1);
                List<String> puzzel = null;
                for(String line: lines) {
                    // matches needs the whole line to fit, so the line must start with digits
                    // followed by a dot; "12. Claim" starts an entry and "12 Claim" does not. A
                    // new numbered line drops any open entry without storing it.
                    if(line.matches("\\d+\\.[\\w\\s\\W]*")) {
                        puzzel = new ArrayList<String>();
                        puzzel.add(line);
                    } else if (line.trim().length() == 0) {
                        if(puzzel != null && puzzel.size() > 0){
                            // The value is the text before the first dot, so "12. Claim" gives 12.
                            // Keys compare by list contents, so two entries with identical lines
                            // share one key and the later number wins.
                            articles.put(puzzel, Integer.parseInt(puzzel
                                    .get(0).substring(0,puzzel.get(0).indexOf("."))));
                        }
                        puzzel = null;
                    } else if(puzzel != null){
                        puzzel.add(line);
                    }
                }
            }
        }
        return articles;
    }
}
