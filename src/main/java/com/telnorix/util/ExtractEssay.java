/*
 * Prints the full text of one PDF to standard output using PDFBox. main first truncates
 * release/summary_topic.txt by opening it for writing, then has the PDF read and printed.
 * Encrypted documents print nothing.
 */
package com.telnorix.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.PDFTextStripperByArea;

public class ExtractEssay {
    public static void main(String[] args) throws IOException {
        try (PrintWriter printWriter = new PrintWriter(new FileWriter("release/summary_topic.txt",false))) {
            extractWeiChenIndex("src/archive/toefl_independent_writing_materials.pdf");
        }
    }

    /**
     * Returns a map to which nothing is added. The try block closes the document even if loading
     * the text throws.
     */
    private static Map<List<String>, Integer> extractWeiChenIndex(String filepath) throws IOException {
        Map<List<String>, Integer> articles = new HashMap<List<String>, Integer>();
        try (PDDocument document = PDDocument.load(new File(filepath))) {
            if(!document.isEncrypted()) {
                PDFTextStripperByArea stripper = new PDFTextStripperByArea();
                stripper.setSortByPosition( true );
                PDFTextStripper tStripper = new PDFTextStripper();
                // getText returns the text of every page of the document, in page order.
                String pdfFileInText = tStripper.getText(document);
                System.out.println(pdfFileInText);
            }
        }
        return articles;
    }
}
