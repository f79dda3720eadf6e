/*
 * Splash screen shown once at start-up: startLoading loads three images and starts a thread in run
 * that reveals the slogan, then the brand image, then a full-screen frame, before the MIDlet shows
 * the dictionary. paint chooses what to draw from progress, brandShown and frameShown, which the
 * thread sets.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;
import com.tordetix.dict.DicMain;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas implements Runnable {
	public Image brandImage = null;//monternet
	public Image sloganImage = null;//slogan
	public Image frameImage = null;//bbox50.png
	public Thread loader = null;
	public boolean brandShown = false;
	public boolean frameShown = false;
	public int progress = 0; //slogan 进度条
	public int screenWidth;
	public int screenHeight;
	public DicMain midlet;
	
	public SplashCanvas(DicMain midlet) {
		this.midlet = midlet;
		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();
	}
	public void paint(Graphics g) {
		if (this.frameShown && this.frameImage != null) {
			g.setColor(16777215);//white
			g.fillRect(0, 0, this.screenWidth, this.screenHeight);
			// Subtraction binds tighter than >>, so this is (screen - image) / 2, which centres
			// the image; e.g. 176 and 100 give 38.
			g.drawImage(this.frameImage, this.screenWidth - this.frameImage.getWidth() >> 1,
					this.screenHeight - this.frameImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
		} else {
			if (this.brandShown && this.brandImage != null) {
				g.drawImage(this.brandImage, this.screenWidth - this.brandImage.getWidth() >> 1, 
					10, Graphics.TOP | Graphics.LEFT);
			}
			if (this.sloganImage != null) {
				int sloganX = this.screenWidth - this.sloganImage.getWidth() >> 1;
				int sloganY = this.screenHeight - this.sloganImage.getHeight() - 10;
				// The clip widens with progress, e.g. a 120-pixel image at progress 25 shows its
				// left 30 pixels.
				g.setClip(sloganX, sloganY, ((this.sloganImage.getWidth() * this.progress) / 100), this.sloganImage.getHeight());
				g.drawImage(this.sloganImage, sloganX, sloganY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public void run() {
		// 20 steps of 5 at 50 ms each take about one second; an interrupt ends the reveal early.
		while( this.progress < 100 ) {
			this.repaint();
			try { Thread.sleep( 50 ); }
			catch( Exception e ) { break; }
			this.progress += 5;
		}
		this.brandShown = true;
		this.repaint();
		try { Thread.sleep( 500 ); }
		catch( Exception e ) { }

		this.frameShown = true;
		this.repaint();
		try { Thread.sleep( 500 ); }
		catch( Exception e ) { }
		this.midlet.showDictionary();
	}
	public void startLoading() {
		try {
			this.brandImage = Image.createImage("/images/monternet.png");//monternet.png
			this.sloganImage = Image.createImage("/images/slogan.png");//slogan.png
			this.frameImage = Image.createImage("/images/bbox50.png");//bbox50.png
			(this.loader = new Thread(this)).start();
		} catch (IOException e) {
			// If any image fails to load, the dictionary is shown at once with no animation.
			this.midlet.showDictionary();
		}
	}
}
