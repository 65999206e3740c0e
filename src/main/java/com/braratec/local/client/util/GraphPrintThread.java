/*
 * Prints a GraphicsPanel on its own thread. It starts from the default page turned to landscape,
 * lets the user adjust it in the page dialog, prints only if the print dialog is confirmed, and
 * reports a failure in an error dialog.
 */
package com.braratec.local.client.util;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;

public class GraphPrintThread extends Thread
{
	private GraphicsPanel graphPanel;
	
	public GraphPrintThread(GraphicsPanel graphPanel)
	{
		this.graphPanel = graphPanel;
	}
	
	public void run()
	{
		PrinterJob job = PrinterJob.getPrinterJob();
		PageFormat pf = job.defaultPage();
		pf.setOrientation(PageFormat.LANDSCAPE);
		pf = job.pageDialog(pf);
		job.setPrintable(graphPanel, pf);
		
		
		if(job.printDialog())
		{
			try
			{
				job.print();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				JOptionPane.showMessageDialog(graphPanel, e.getMessage(), "Print image", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
