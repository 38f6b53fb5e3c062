package edu.lorvalix.rap.util.widget;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JWindow;

/**
 * Splash window that shows an image centred on the screen. When a timer value is given, it also
 * passes the image canvas to a please-wait timer thread.
 */
public class TitleWindow
{
    /**
     * The image name to use
     */
    private String imageFileName;
    
    /**
     * The image URL to use
     */
    private URL imageUrl;
    
    /**
     * Width of the window and image
     */
    private int width;
    
    /**
     * The title window
     */
    private JWindow window;
    
    /**
     * Height of the window and image
     */
    private int height;
    
    /**
     * TRUE if the ImageCanvas should remind user to please wait
     */
    private boolean showPleaseWait = false;
    
    /**
     * The text to appear along with the "please wait" message
     */
    private String pleaseWaitText = "Please wait...";
    
    /**
     * The value used to remind user when the timer goes off
     */
    private int pleaseWaitTimerValue = -1;

    /**
     * The thread to use to govern the timer
     */
    private PleaseWaitTimerThread pleaseWaitTimerThread;

    /**
     * Constructor
     */
    public TitleWindow(String imageFileName, int width, int height, int pleaseWaitTimerValue, String pleaseWaitText)
    {
        this.imageFileName = imageFileName;
        this.width = width;
        this.height = height;
        
        window = new JWindow();
        
        this.pleaseWaitTimerValue = pleaseWaitTimerValue;
        this.pleaseWaitText = pleaseWaitText;
        // A negative timer value creates no timer thread, so showTitleWindow and hideTitleWindow
        // skip all please-wait handling.
        if (pleaseWaitTimerValue >= 0)
            pleaseWaitTimerThread = new PleaseWaitTimerThread();
    }

    /**
     * Constructor (using URL)
     */
    public TitleWindow(URL imageUrl, int width, int height, int pleaseWaitTimerValue, String pleaseWaitText)
    {
        this.imageUrl = imageUrl;
        this.width = width;
        this.height = height;
        
        window = new JWindow();
        
        this.pleaseWaitTimerValue = pleaseWaitTimerValue;
        this.pleaseWaitText = pleaseWaitText;
        if (pleaseWaitTimerValue >= 0)
            pleaseWaitTimerThread = new PleaseWaitTimerThread();
    }

    /**
     * Display the title Window
     */
    public void showTitleWindow()
    {
        // Get the size of the screen
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tk.getScreenSize();

        // Define the image and the canvas holding the image
        Image image = null;
        ImageCanvas imageCanvas = null;
        
        // Center the Window
        int xLocation = (screenSize.width - width)/2;
        // With xLocation above, a 400x300 window on a 1280x1024 screen is placed at (440, 362).
        int yLocation = (screenSize.height - height)/2;

        // Get the image from the specified file
        if (imageFileName != null)
            image = tk.getImage(imageFileName);
        else
        if (imageUrl != null)
            image = tk.getImage(imageUrl);
            
        // The file name takes precedence over the URL, and with neither set the canvas receives a
        // null image. Toolkit loads images asynchronously, so the picture may appear after the
        // window does.
        imageCanvas = new ImageCanvas(image);
        // The canvas starts with its please-wait message switched off; the timer thread receives
        // the configured text below.
        imageCanvas.setPleaseWait(false, "Please wait while CQT loads");

        // Add the image canvas to the center of the window
        window.getContentPane().add(imageCanvas, BorderLayout.CENTER);
    
        // Set the size of the window to the size of the image
        window.setSize(width, height);
    
        // Place the window at the center
        window.setLocation(xLocation, yLocation);
        
        // Make the window visible
        window.setVisible(true);
        
        // The thread gets its canvas, text and timer value before it is started, and it is started
        // only after the window is visible.
        if (pleaseWaitTimerThread != null)
        {
            // Set the details for the thread so that it can get going
            pleaseWaitTimerThread.setPleaseWaitInfo(imageCanvas, pleaseWaitText, pleaseWaitTimerValue);
            
            // Now start the thread
            pleaseWaitTimerThread.start();
        }
    }
    
    /**
     * Hide the title window
     */
    public void hideTitleWindow()
    {
        // The window is hidden and disposed before the timer thread is stopped.
        window.setVisible(false);
        window.dispose();
        if (pleaseWaitTimerThread != null)
        {
            try
            {
                pleaseWaitTimerThread.stopPleaseWaitThread();
                // Waits until the timer thread has finished, so it no longer touches the canvas
                // once this method returns. Any failure while stopping or joining is ignored.
                pleaseWaitTimerThread.join();
            }
            catch(Throwable th)
            {
            }
        }
    }

    /**
     * Main entry of debugging
     */
    public static void main(String [] args)
    {
        // Let's get some parameters
        if (args.length != 3)
        {
            System.out.println("Usage:\n  java TitleWindow [filename] [width] [height]");
            // A wrong argument count prints the usage and exits with status 0.
            System.exit(0);
        }
        
        String fileName = null;
        int width = 0;
        int height = 0;
        
        try
        {
            fileName = args[0];
            width = Integer.parseInt(args[1]);
            height = Integer.parseInt(args[2]);
        }
        catch(Throwable th)
        {
            // A parse failure is only reported. Values parsed before it are kept, later ones stay
            // 0, and the window is still built.
            System.out.println("Invalid parameter");
            th.printStackTrace();
        }
        
        // Get a TitleWindow
        TitleWindow titleWindow =
            new TitleWindow(fileName, width, height, 5, "Please Wait There...");

        // Display it
        titleWindow.showTitleWindow();
        
        // Let's wait a while...
        try
        {
            // Keeps the splash on screen for 20 seconds before hiding it.
            Thread.sleep(20000);
        }
        catch(Throwable th)
        {
        }

        // Now try to dismiss the thing
        titleWindow.hideTitleWindow();
    }
}
