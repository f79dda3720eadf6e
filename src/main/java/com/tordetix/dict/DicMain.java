/*
 * MIDlet entry point: the first startApp stores the shared Display and shows a splash screen,
 * whose loader later calls showDictionary to swap in the dictionary menu. The static instance and
 * display let the other screens reach the MIDlet and switch screens, and exiting goes through
 * quit, which saves history first.
 */
package com.tordetix.dict;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.DictCanvas;
import unnamed.SplashCanvas;

public class DicMain extends MIDlet {
	public DictCanvas dictCanvas = null;
	public static Display display = null;
	public static DicMain instance = null;
	public DicMain() {
		DicMain.instance = this;
	}
	public void destroyApp(boolean unconditional) {
		if (dictCanvas != null) try {
			dictCanvas.saveHistory();
		}catch (Exception e) { }
	}

	public void showDictionary() {
		dictCanvas = new DictCanvas();
		display.setCurrent(dictCanvas);
	}

	public void pauseApp() { }
	public static void quit() {
		if (DicMain.instance == null) return;
		try {
			DicMain.instance.destroyApp(true);
		} catch (Exception e) { }
		DicMain.instance.notifyDestroyed();
		// Clearing instance makes any later quit call return at once.
		DicMain.instance = null;
	}
	public void startApp() {
		// A resume after pauseApp keeps the screen that was showing; only the first start shows
		// the splash.
		if (Display.getDisplay(this).getCurrent() != null) return;
		DicMain.display = Display.getDisplay(this);
		SplashCanvas scanvas = new SplashCanvas(this);
		DicMain.display.setCurrent(scanvas);
		scanvas.startLoading();
	}	
}
