/*
 * A timer thread that starts itself in the constructor and calls owner.TimerElapsed(this) after
 * every delay milliseconds until TurnOff clears timer_on. Because that flag is volatile, the run
 * loop sees a TurnOff call made from another thread.
 */
package lib.util;

public class TimerThread extends Thread {

	public TimerThread(TimerNotifier owner, int delay_msec,
			int timer_id) {
		this(owner, delay_msec, timer_id, null);		
	}

	
	public TimerThread(TimerNotifier owner, int delay, int timer_id, Object data) {
		super("TimerThread");
		timer_on = true;
		this.delay = delay;
		this.owner=owner;
		this.timer_id=timer_id;
		this.data=data;
		System.out.println("Starting thread ID="+timer_id+", delay="+delay);
		start();
	}
	public Object getData() {
		return data;
	}
	
	public void TurnOff()
	{
		timer_on = false;
	}
	
	
	public int TimerId() {
		return timer_id;
	}

	
	public boolean TimerOn() {
		return timer_on;
	}
	
	
	public void run() {
		try {
			while (timer_on) {
				Thread.sleep(delay);
				// notify that done
				if (timer_on) {
					owner.TimerElapsed(this);
				}
			}
		} catch (Exception e) {
			// Any exception, including an interrupt or one thrown by the callback, stops the
			// timer.
			timer_on=false;
		}
	}


	public int getDelay() {
		return delay;
	}
	protected volatile boolean timer_on;
	protected int delay=1000;
	protected int timer_id;
	protected TimerNotifier owner;
	protected Object data;
}
