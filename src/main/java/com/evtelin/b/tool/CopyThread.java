/*
 * Copies the bounds of the layer's first shape to the clipboard through the target view. It opens
 * a progress monitor at 1, passes it to copyToClipboard, then sets it to 100 and closes it.
 */
package com.evtelin.b.tool;

import com.evtelin.display.ImageDisplayView;

import javax.swing.ProgressMonitor;

class CopyThread extends Thread
{
	private final MenuTool tool;
	CopyThread(MenuTool tool)
	{
		super("ACopierThread");
		this.tool = tool;
	}
	public void run()
	{
		System.out.println("start ACopierThread " );

		ProgressMonitor progressMonitor = new ProgressMonitor(null,
																									"Copie de la sélection",
																									"Téléchargement de l'image en cours...",
																									0, 100);
		// Zero delays make the monitor pop up at once instead of after its default wait.
		progressMonitor.setMillisToPopup(0);
		progressMonitor.setMillisToDecideToPopup(0);
        progressMonitor.setNote("Téléchargement en cours...");
		progressMonitor.setProgress(1);

		//crée une copie de cette image
		ImageDisplayView doc = (ImageDisplayView)tool.getTarget();
		doc.copyToClipboard(tool.layer.get(0).geometry.getBounds(), progressMonitor);
		
		System.out.println("end ACopierThread "  );
        progressMonitor.setProgress(100);
        progressMonitor.close();
        progressMonitor = null;
		
	}
}
