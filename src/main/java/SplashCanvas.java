/*
 * A splash screen tiles a background image and centres a logo. It closes when the timer has fired
 * and the app has allowed dismissal, or on a key press once dismissal is allowed. Closing cancels
 * the timer and tells App through notifySplashClose. If either image fails to load, the screen is
 * filled black and the delay becomes 0.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {
    private boolean dismissable;
    private boolean timerDone;
    private int delayMs;
    private Image background;
    private Image logo;
    private Timer timer;
    private App app;

    public SplashCanvas(final App app, final int delayMs) {
        this.dismissable = false;
        this.timerDone = false;
        this.app = app;
        this.delayMs = delayMs;
        this.timer = new Timer();
        try {
            this.background = Image.createImage("/background.png");
            this.logo = Image.createImage("/logo.png");
        }
        catch (IOException ex) {
            this.background = null;
            this.logo = null;
            // A zero delay makes showNotify dismiss as soon as the canvas is shown.
            this.delayMs = 0;
        }
    }

    public final void setDismissable(final boolean dismissable) {
        // This is an assignment, not a comparison: it stores the flag and, when it is true and the
        // timer has already fired, closes at once.
        if (this.dismissable = dismissable) {
            if (this.timerDone) {
                this.dismiss();
            }
        }
    }

    public final void paint(final Graphics g) {
        final int width = this.getWidth();
        final int height = this.getHeight();
        if (this.background != null) {
            final int tileWidth = this.background.getWidth();
            final int tileHeight = this.background.getHeight();
            int x = 0;
            // Tiles run from the top-left corner; on a 240-wide canvas with 100-wide tiles,
            // columns are drawn at x 0, 100 and 200, and the last is cut off at the edge.
            while (x < width) {
                int y = 0;
                while (y < height) {
                    g.drawImage(this.background, x, y, Graphics.TOP | Graphics.LEFT);
                    y += tileHeight;
                }
                x += tileWidth;
            }
        }
        else {
            final int color = g.getColor();
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            g.setColor(color);
        }
        if (this.logo != null) {
            // The clip limits drawing to the logo's centred rectangle and is then reset to the
            // full canvas.
            g.setClip((width - this.logo.getWidth()) / 2, (height - this.logo.getHeight()) / 2, this.logo.getWidth(), this.logo.getHeight());
            g.drawImage(this.logo, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.setClip(0, 0, width, height);
        }
    }

    public final void keyPressed(final int keyCode) {
        if (this.dismissable) {
            this.dismiss();
        }
    }

    private void dismiss() {
        this.timer.cancel();
        this.app.notifySplashClose();
    }

    public final void showNotify() {
        if (this.delayMs > 0) {
            // The task repeats every delayMs, so if dismissal is not yet allowed it keeps setting
            // timerDone until setDismissable or a later run closes the splash.
            this.timer.schedule(new TimerTask() {
                public final void run() {
                    timerDone = true;
                    if (dismissable) {
                        dismiss();
                    }
                }
            }, this.delayMs, this.delayMs);
        }
        else {
            this.dismiss();
        }
    }
}
