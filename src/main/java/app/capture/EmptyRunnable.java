/*
 * A Runnable whose run method returns immediately without doing anything.
 */
package app.capture;

class EmptyRunnable implements Runnable{
    public void run() {
    }
}
