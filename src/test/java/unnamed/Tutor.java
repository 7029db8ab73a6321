package unnamed;

import static org.junit.Assert.fail;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.function.BooleanSupplier;

import lib.gui.BmpButton;
import lib.gui.MainFrame;

/**
 * Runs ChessTutor as its users do, through main, and hands the tests what they see of it.
 */
public class Tutor {
	public static final int LOAD = ChessTutor.BTN_LOADPGN, SAVE = ChessTutor.BTN_SAVEPGN,
			REFRESH = ChessTutor.BTN_REFRESH, FILTER = ChessTutor.BTN_FILTER,
			GAMESCORE = ChessTutor.BTN_GAMESCORE, STOP = ChessTutor.BTN_STOP, HELP = ChessTutor.BTN_HELP;

	/** Starts the program as main does. */
	public static ChessTutor launch(String... argv) {
		ChessTutor.main(argv);
		return (ChessTutor) showing(MainFrame.class).getComponent(0);
	}

	/** Starts the program and waits for its first database load to end. */
	public static ChessTutor start(String... argv) throws Exception {
		ChessTutor ct = launch(argv);
		waitStarted(ct);
		return ct;
	}

	public static void waitStarted(ChessTutor ct) throws Exception {
		waitFor("the first load", () -> ct.memoryThread != null && idle(ct));
	}

	/** No load or filter is pending or running. */
	public static boolean idle(ChessTutor ct) {
		return ct.loadThread == null && ct.filterThread == null;
	}

	public static boolean halted(ChessTutor ct) {
		return ct.halt;
	}

	public static String log(ChessTutor ct) {
		return ct.log_text.getText();
	}

	public static int openBoards(ChessTutor ct) {
		return ct.boards.size();
	}

	public static void stopLiveCheck(ChessTutor ct) {
		ct.liveCheckThread.TurnOff();
	}

	public static <T extends Frame> T showing(Class<T> type) {
		Frame frames[] = Frame.getFrames();
		for (int i = frames.length - 1; i >= 0; i--)
			if (type.isInstance(frames[i]) && frames[i].isShowing())
				return type.cast(frames[i]);
		return null;
	}

	public static void closeAll() {
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	public static void waitFor(String what, BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** Posts the event as the toolkit would, and waits until it has been handled. */
	public static void post(AWTEvent e) throws Exception {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
		EventQueue.invokeAndWait(() -> {});
	}

	public static void mouse(Component c, int id) throws Exception {
		post(new MouseEvent(c, id, System.currentTimeMillis(), MouseEvent.BUTTON1_MASK, 2, 2, 1, false));
	}

	public static void click(Component c) throws Exception {
		mouse(c, MouseEvent.MOUSE_ENTERED);
		mouse(c, MouseEvent.MOUSE_PRESSED);
		mouse(c, MouseEvent.MOUSE_RELEASED);
		mouse(c, MouseEvent.MOUSE_EXITED);
	}

	public static BmpButton button(ChessTutor ct, int id) {
		return ct.button_bar.getButton(id);
	}

	/** Selects a row of the games list as a user's click does. */
	public static void select(ChessTutor ct, int row) throws Exception {
		ct.game_list.select(row);
		post(new ItemEvent(ct.game_list, ItemEvent.ITEM_STATE_CHANGED, row, ItemEvent.SELECTED));
	}

	public static String[] rows(ChessTutor ct) {
		return ct.game_list.getItems();
	}

	public static String status(ChessTutor ct) {
		return ct.status.getText();
	}

	public static void waitStatus(ChessTutor ct, String start) throws Exception {
		waitFor("status " + start, () -> status(ct).startsWith(start));
	}
}
