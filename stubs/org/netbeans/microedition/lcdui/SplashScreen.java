/*
 * Stand-in for NetBeans' MIDP component SplashScreen, which no registry serves; written
 * from npKodeks' calls. A Canvas that paints an image and a text centred, and tells its
 * CommandListener DISMISS_COMMAND when its timeout passes while it is shown or a key is pressed.
 */
package org.netbeans.microedition.lcdui;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas {

    public static final Command DISMISS_COMMAND = new Command("Dismiss", Command.OK, 0);

    private Display display;
    private CommandListener listener;
    private Image image;
    private String text;
    private Font textFont = Font.getDefaultFont();
    /**
     * Starts at 0, so until setTimeout is called this stub waits for a key, unlike NetBeans'
     * SplashScreen, whose default timeout is 5000 ms.
     */
    private int timeout;
    private Timer timer;

    public SplashScreen(Display display) {
        this.display = display;
    }

    public void setCommandListener(CommandListener listener) {
        super.setCommandListener(listener);
        this.listener = listener;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextFont(Font textFont) {
        this.textFont = textFont;
    }

    /**
     * @param timeout milliseconds the screen stays shown; 0 waits for a key
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    protected void paint(Graphics g) {
        int imageHeight = image == null ? 0 : image.getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (image != null) {
            g.drawImage(image, getWidth() / 2, (getHeight() - imageHeight) / 2, Graphics.HCENTER | Graphics.TOP);
        }
        if (text != null) {
            g.setColor(0x000000);
            g.setFont(textFont);
            g.drawString(text, getWidth() / 2, (getHeight() + imageHeight) / 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    protected void showNotify() {
        if (timeout > 0) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    dismiss();
                }
            }, timeout);
        }
    }

    protected void hideNotify() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    protected void keyPressed(int keyCode) {
        dismiss();
    }

    private void dismiss() {
        if (listener != null) {
            display.callSerially(new Runnable() {
                public void run() {
                    listener.commandAction(DISMISS_COMMAND, SplashScreen.this);
                }
            });
        }
    }
}
