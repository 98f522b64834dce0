/*
 * A PrinterJob for tests that forwards every call except the three dialog methods to a real job
 * from PrinterJob.getPrinterJob(), whose print service writes PostScript into the in-memory stream
 * out. The dialogs return at once with the approve flag the test chose, so printing code runs
 * without a window. After the code under test calls print, awaitPages polls out until the document
 * ends and counts its pages.
 */
package com.evtelin;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import javax.print.DocFlavor;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * A printer job on the JDK's PostScript stream print service whose print and page dialogs are
 * answered without being shown: approved (page format kept) or cancelled as the test chooses.
 */
public final class StreamPrinterJob extends PrinterJob {
    /**
     * Receives every byte the stream print service writes; awaitPages reads it back as text.
     */
    public final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrinterJob job = PrinterJob.getPrinterJob();
    private final boolean approve;

    public StreamPrinterJob(boolean approve) throws PrinterException {
        this.approve = approve;
        // Takes the first factory that turns a Printable into PostScript; if the JDK offers none,
        // the [0] index throws at construction.
        job.setPrintService(StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(out));
    }

    /** Waits until the PostScript document is complete and returns its page count. */
    public int awaitPages() throws InterruptedException {
        // Polls every 100 ms at most 600 times, about 60 s, until the end-of-document marker
        // appears, since printing may finish on another thread.
        for (int i = 0; i < 600 && !out.toString().contains("%%EOF"); i++)
            Thread.sleep(100);
        String ps = out.toString();
        if (!ps.contains("%%EOF"))
            throw new AssertionError("nothing printed");
        // Each page begins with a "%%Page: " comment at the start of a line, so n pages split the
        // text into n + 1 parts: a header and two pages give 3 parts, hence 2.
        return ps.split("\n%%Page: ", -1).length - 1;
    }

    public boolean printDialog() { return approve; }
    public boolean printDialog(PrintRequestAttributeSet attributes) { return approve; }
    /**
     * When approved, a clone is returned, so the caller receives a new object; when cancelled, the
     * very object passed in comes back, which is how a caller of pageDialog tells that the dialog
     * was cancelled.
     */
    public PageFormat pageDialog(PageFormat page) { return approve ? (PageFormat) page.clone() : page; }
    public PageFormat getPageFormat(PrintRequestAttributeSet attributes) { return job.getPageFormat(attributes); }
    public void setPrintable(Printable painter) { job.setPrintable(painter); }
    public void setPrintable(Printable painter, PageFormat format) { job.setPrintable(painter, format); }
    public void setPageable(Pageable document) { job.setPageable(document); }
    public PageFormat defaultPage(PageFormat page) { return job.defaultPage(page); }
    public PageFormat validatePage(PageFormat page) { return job.validatePage(page); }
    public void print() throws PrinterException { job.print(); }
    public void setCopies(int copies) { job.setCopies(copies); }
    public int getCopies() { return job.getCopies(); }
    public String getUserName() { return job.getUserName(); }
    public void setJobName(String jobName) { job.setJobName(jobName); }
    public String getJobName() { return job.getJobName(); }
    public void cancel() { job.cancel(); }
    public boolean isCancelled() { return job.isCancelled(); }
}
