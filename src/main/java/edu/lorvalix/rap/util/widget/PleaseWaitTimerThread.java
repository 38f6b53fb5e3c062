/*
 * Waits in the background and, unless stopped first, switches the image canvas into its
 * please-wait display once a given delay has passed, then requests a repaint. setPleaseWaitInfo
 * supplies the canvas, text and delay and must be called before start, because run reads those
 * fields. stopPleaseWaitThread ends the wait from another thread.
 */
package edu.lorvalix.rap.util.widget;

import edu.lorvalix.rap.util.time.CalendarWrapper;

class PleaseWaitTimerThread extends Thread 
{
    /**
     * Volatile, so a stop set by another thread is seen by the polling loop.
     */
    private volatile boolean calledStop = false;
    private ImageCanvas imageCanvas;
    private String pleaseWaitText;
    private int pleaseWaitTimerValue;

    public void setPleaseWaitInfo(ImageCanvas imageCanvas, String pleaseWaitText, int pleaseWaitTimerValue)
    {
        this.imageCanvas = imageCanvas;
        this.pleaseWaitText = pleaseWaitText; 
        this.pleaseWaitTimerValue = pleaseWaitTimerValue;
    }
    
    public void stopPleaseWaitThread()
    {
        calledStop = true;
    }
     
    public void run()
    {
        CalendarWrapper startTime = CalendarWrapper.now();
        boolean showPleaseWait = false;
        
        // Polls every 300 ms, so a stop or the end of the delay is noticed up to about that late;
        // the loop ends after the message is shown once.
        while (!calledStop && !showPleaseWait)
        {
            try
            {
                sleep(300);
            }
            catch (Throwable ex)
            {
                // This is appropriate, if for some reason some thread interrupts this thread's sleep
            }

            CalendarWrapper now = CalendarWrapper.now();
            if ((now.getTime() - startTime.getTime()) > pleaseWaitTimerValue)
            {
                showPleaseWait = true;
            
                imageCanvas.setPleaseWait(showPleaseWait, pleaseWaitText);
                imageCanvas.repaint();
            }
        }
    }
}
