/*
 * Runs a page-setup dialog and then a print dialog for a Printable on its own thread, printing
 * only if the user confirms and showing any print failure in an error dialog.
 */
package com.braratec.local.client.util;

import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;

public class TablePrintThread extends Thread {


  private Printable frame;
  private PrinterJob printJob;
  private PageFormat pf;


  public TablePrintThread(Printable frame) {
    this(frame, PageFormat.PORTRAIT);
  }

  public TablePrintThread(Printable frame, int pageFormat) {
    this.frame = frame;

    printJob = PrinterJob.getPrinterJob();
    // Starts from the printer's default page in the requested orientation, which is portrait for
    // the one-argument constructor.
    pf = printJob.defaultPage();
    pf.setOrientation(pageFormat);
  }

  public void run() {
    pf = printJob.pageDialog(pf);
    printJob.setPrintable(frame, pf);
    if (printJob.printDialog()) {
      try {
        printJob.print();
      }
      catch (Exception e) {
        e.printStackTrace();
        JOptionPane.showMessageDialog(null, e.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
      }
    }
  }
}
