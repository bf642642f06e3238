package com.sylabex.qeowa;

/**
 * One reel of the slot grid. After its start delay it hands the listener a random slot icon every
 * period until stopSpin is called.
 */
public class Spin extends Thread {

    private static final int[] ICONS = {R.drawable.slot_red_circle, R.drawable.slot_orange_square,
            R.drawable.slot_yellow_triangle, R.drawable.slot_green_diamond, R.drawable.slot_blue_bar,
            R.drawable.slot_purple_star};

    public interface SpinListener {
        void newImage(int newIcon);
    }

    private final SpinListener listener;
    private final int period;
    private final long delay;
    private boolean spinning = true;

    public Spin(SpinListener listener, int period, long delay) {
        this.listener = listener;
        this.period = period;
        this.delay = delay;
    }

    @Override
    public void run() {
        try {
            sleep(delay);
            while (true) {
                // Checked and handed on under the lock, so no icon follows a finished stopSpin.
                synchronized (this) {
                    if (!spinning) {
                        return;
                    }
                    listener.newImage(ICONS[SlotActivity.RANDOM.nextInt(ICONS.length)]);
                }
                sleep(period);
            }
        } catch (InterruptedException e) {
            // stopSpin interrupts the sleep.
        }
    }

    public synchronized void stopSpin() {
        spinning = false;
        interrupt();
    }
}
