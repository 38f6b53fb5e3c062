package edu.lorvalix.rap.util.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A class that displays an array of AWT Image objects as a looping animation.
 * After creating the class, call setDelay() to set the number of milliseconds
 * between frames.  Then call start() start the animation.  Call stop() to stop
 * the animation.
 */
public class AnimationPanel extends Panel implements Runnable {

    MediaTracker tracker;

    Image[] anim;

    int index;

    Thread animator;

    private int delay = 100;

    /**
     * @param images 
     */
    public AnimationPanel(Image[] images) {
        anim = images;
        init();
    }

    /**
     * Registers the images with the MediaTracker.
     */
    public void init() {
        tracker = new MediaTracker(this);
        for (int i = 0; i < anim.length; i++) {
            // Every image shares tracker ID 0, so run and paint wait on the whole set.
            tracker.addImage(anim[i], 0);
        }
    }

    /**
     * Starts animation thread.
     */
    public void start() {
        animator = new Thread(this);
        animator.start();
    }

    /**
     * Nulls animator thread to stop animation.
     */
    public void stop() {
        // The running thread sees animator no longer equals itself and exits after its current
        // sleep. No interrupt is sent.
        animator = null;
    }

    /**
     * Animation thread calls this.
     */
    public void run() {
        try {
            // Blocks until every frame has loaded. An interrupt ends the thread before any
            // animation.
            tracker.waitForID(0);
        } catch (InterruptedException e) {
            return;
        }

        // just incase stop was called right after start:
        Thread me = Thread.currentThread();

        // If start is called again, the older thread fails this test and exits, so only the newest
        // thread animates.
        while (animator == me) {
            try {
                Thread.sleep(Math.max(0, delay));
            } catch (InterruptedException e) {
                break;
            }
            // Wrapping here keeps anim[index] in range for paint.
            synchronized (this) { // synchronize with setDelay
                index++;
                if (index >= anim.length) {
                    index = 0;
                }
            }
            repaint();
        }
    }

    /**
     * Skips the default background clear so each frame is drawn straight over the last one.
     */
    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        // Any load error paints the whole panel red instead of a frame.
        if ((tracker.statusAll(false) & MediaTracker.ERRORED) != 0) {
            g.setColor(Color.red);
            g.fillRect(0, 0, size().width, size().height);
            return;
        }
        // Frames are drawn only once all images are complete.
        if (tracker.statusID(0, false) == MediaTracker.COMPLETE) {
            // this could be changed to include faultering images
            //  by checking the statusID flags in a loop
            g.drawImage(anim[index], 0, 0, this);
        }
    }

    /**
     * @param delay 
     */
    public void setDelay(int delay) {
        synchronized (this) {
            this.delay = delay;
        }
    }

    /**
     * Demo that loads nine frames named demo-01 to demo-09.
     */
    public static void main(String[] args) {
        final Image[] images = new Image[9];
        Frame frame = new Frame();
        for (int i = 1; i < 10; i++) {
            String name = "/home/someuser/java/images/demo-0" + i + ".gif";
            images[i - 1] = frame.getToolkit().getImage(name);
        }

        final AnimationPanel ap = new AnimationPanel(images);
        ap.setDelay(500);
        Button start_button = new Button("Start");

        start_button.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                ap.start();
            }
        });

        Button stop_button = new Button("Stop");
        stop_button.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                ap.stop();
            }
        });

        // Pressing Enter parses the text as a whole number of milliseconds and applies it as the
        // delay.
        final TextField text = new TextField("" + ap.delay);
        text.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                String s = text.getText();
                int d = Integer.parseInt(s);
                ap.setDelay(d);
            }
        });

        Panel bp = new Panel(new FlowLayout());
        bp.add(start_button);
        bp.add(stop_button);
        bp.add(text);

        Panel p = new Panel(new BorderLayout());
        p.add(bp, BorderLayout.SOUTH);
        p.add(ap, BorderLayout.CENTER);

        frame.add(p);
        frame.pack();
        frame.setSize(600, 600);
        frame.show();
    }
}
