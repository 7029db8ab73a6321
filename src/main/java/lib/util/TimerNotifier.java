package lib.util;

public interface TimerNotifier {
	/**
	 * Called on the timer's own thread each time its delay has passed.
	 */
	public void TimerElapsed(TimerThread timer);
}
