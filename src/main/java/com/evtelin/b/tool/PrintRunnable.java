/*
 * Asks for a printer job and a page format, then starts an ImagePrinterThread on the target's
 * image, limited to the bounds of the layer's first shape.
 */
package com.evtelin.b.tool;

import com.evtelin.display.ImageDisplayView;
import com.evtelin.display.ImagePrinterThread;
import com.evtelin.tools.AConfiguration;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

class PrintRunnable implements Runnable
{
	private final MenuTool tool;
	PrintRunnable(MenuTool tool)
	{
		this.tool = tool;
	}
	public void run()
	{
		ImageDisplayView doc = (ImageDisplayView)tool.getTarget();
		ZoneShape item = tool.layer.get(0);

		PrinterJob job = null;
		PageFormat pageFormat = null;

		// The configuration flag picks the dialogs: a print dialog plus page setup, or a print
		// dialog with attributes.
		if (AConfiguration.showPrintPageFormat)
		{
			job = ImagePrinterThread.showPrintDialog();
			if (job != null)
				pageFormat = ImagePrinterThread.showPageSetupDialog(job);
		}
		else
		{
			job = ImagePrinterThread.showPrintDialogWithAttributes();
			if (job != null)
				pageFormat = ImagePrinterThread.getPageFormatFromAttributes();
		}

		// Printing starts only when both a job and a page format were obtained.
		if (pageFormat != null)
		{
			new ImagePrinterThread(job, pageFormat, doc.getImage(), item.geometry.getBounds(), tool.document, true).start();
		}
	}
}
