/*
 * Opens the panel through testf.main and drives its Swing components on the event thread, checking
 * buttons, tabs, modes, the key and email dialogs, and the values that reach the feeds. One stub
 * server process, started for the whole class, answers the REST calls on loopback, and its address
 * becomes the aio.url property that AioClient reads. Each test gets a new frame from main and
 * disposes of it afterwards. Helpers walk the component tree to find components by type or text.
 */
package sample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Drives the panel as main builds it, against the Adafruit IO stand-in of stubs/ on loopback. */
public class TestfTest {

	/**
	 * The stub is started with this key and answers 401 to requests that carry any other key.
	 */
	private static final String KEY = "test-key";
	private static Process stub;
	private testf frame;

	@BeforeClass
	public static void startStub() throws Exception {
		// Port argument 0 lets the stub take a free port, and the single source file runs with the
		// launcher of the JDK running the tests.
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdafruitIO.java", "0", KEY).start();
		// The stub's first printed line carries its address, so reading it also waits until the
		// server is listening.
		String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		// The text from "http" on is the .../api/v2/ base, and appending grower fills the USERNAME
		// segment, giving feed paths .../api/v2/grower/feeds/FEED.
		System.setProperty("aio.url", line.substring(line.indexOf("http")) + "grower");
	}

	@AfterClass
	public static void stopStub() {
		stub.destroy();
	}

	@Before
	public void start() throws Exception {
		testf.main(new String[0]);
		// The search runs on the event thread; if several testf frames are showing, the last one
		// listed is kept.
		EventQueue.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames())
				if (f instanceof testf && f.isShowing())
					frame = (testf) f;
		});
	}

	@After
	public void close() throws Exception {
		EventQueue.invokeAndWait(frame::dispose);
	}

	static <T> List<T> all(Component c, Class<T> type, List<T> found) {
		if (type.isInstance(c))
			found.add(type.cast(c));
		// A JMenu keeps its items in its popup rather than among its children, so walking
		// getMenuComponents is what lets button() find File menu items.
		for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : ((Container) c).getComponents())
			all(child, type, found);
		return found;
	}

	<T> List<T> all(Class<T> type) {
		return all(frame, type, new ArrayList<>());
	}

	AbstractButton button(String text) {
		// The first exact match in tree order wins, and NoSuchElementException is thrown when no
		// button matches.
		return all(AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}

	void click(String text) throws Exception {
		EventQueue.invokeAndWait(() -> button(text).doClick());
	}

	String[] readings() {
		// Reading labels are picked out by the sky-blue background (135, 206, 235) of their
		// parent.
		return all(JLabel.class).stream().filter(l -> l.getParent().getBackground().equals(new Color(135, 206, 235)))
				.map(JLabel::getText).toArray(String[]::new);
	}

	/** Chooses the File menu item, answers its dialog (null: Cancel) and tells what it showed. */
	String answer(String item, String typed) throws Exception {
		// The click uses invokeLater because a modal dialog would block invokeAndWait until it
		// closed. The loop polls 200 times at 50 ms each, about ten seconds.
		EventQueue.invokeLater(() -> button(item).doClick());
		for (int i = 0; i < 200; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					JTextField field = all(w, JTextField.class, new ArrayList<>()).get(0);
					String shown = field.getText();
					EventQueue.invokeAndWait(() -> {
						field.setText(typed);
						// The first button is used for a typed answer and the second for null,
						// which is Cancel.
						all(w, AbstractButton.class, new ArrayList<>()).get(typed == null ? 1 : 0).doClick();
					});
					// This empty task runs only after the events queued by the click, so the menu
					// action has finished before the text is returned.
					EventQueue.invokeAndWait(() -> {});
					return shown;
				}
		throw new AssertionError("no dialog for " + item);
	}

	@Test
	public void mainShowsThePanel() {
		assertTrue(frame.isShowing());
		// button throws when a text is absent, so the loop checks that each button exists.
		for (String text : new String[] {"Email", "AIO key", "Close", "Add sens", "Delete sensor", "Apply"})
			button(text);
		assertTrue(button("Refresh").getIcon() != null);
		for (JLabel l : all(JLabel.class))
			assertTrue(l.getText(), l.getParent().contains(l.getX() + l.getWidth() - 1, l.getY() + l.getHeight() - 1));
	}

	@SuppressWarnings("removal")
	@Test
	public void closeEndsWithStatusZero() {
		int[] status = {-1};
		// Every permission is allowed, while checkExit records the status and throws so that
		// System.exit cannot end the test JVM.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException();
			}
		});
		try {
			assertThrows(SecurityException.class, () -> button("Close").doClick());
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(0, status[0]);
	}

	@Test
	public void sensorTitlesNeverRepeat() throws Exception {
		JTabbedPane tabs = all(JTabbedPane.class).get(0);
		click("Add sens");
		click("Add sens");
		EventQueue.invokeAndWait(() -> tabs.setSelectedIndex(1));
		click("Delete sensor");
		click("Add sens");
		assertEquals("[Val1, se2, se3]", "[" + tabs.getTitleAt(0) + ", " + tabs.getTitleAt(1) + ", " + tabs.getTitleAt(2) + "]");
		// Four deletions against three tabs also check that deleting with no tab left does not
		// fail.
		for (int i = 0; i < 4; i++)
			click("Delete sensor");
		assertEquals(0, tabs.getTabCount());
	}

	@Test
	public void onlyOneModeIsOn() throws Exception {
		click("VWC");
		click("Time");
		assertFalse(button("VWC").isSelected());
		assertTrue(button("Time").isSelected());
	}

	@Test
	public void refreshShowsReadingsOnlyWithTheRightKey() throws Exception {
		// Posting directly to the stub gives Refresh data to read. With the wrong key, the labels
		// keep "New label".
		AioClient.send(KEY, "val1-vwc", "31.5");
		AioClient.send(KEY, "val1-ec", "1.2");
		AioClient.send(KEY, "val1-temp", "20.4");
		answer("AIO key", "wrong");
		click("Refresh");
		assertArrayEquals(new String[] {"New label", "New label", "New label"}, readings());
		// The key dialog opens showing the key that was entered before.
		assertEquals("wrong", answer("AIO key", KEY));
		click("Refresh");
		assertArrayEquals(new String[] {"31.5", "1.2", "20.4"}, readings());
	}

	@Test
	public void applySendsTheSettings() throws Exception {
		answer("AIO key", KEY);
		List<JSlider> sliders = all(JSlider.class);
		List<JComboBox> boxes = all(JComboBox.class);
		EventQueue.invokeAndWait(() -> {
			button("both").doClick();
			sliders.get(0).setValue(70);
			sliders.get(1).setValue(20);
			boxes.get(0).setSelectedItem(6);
			boxes.get(1).setSelectedItem("05");
			boxes.get(2).setSelectedItem(15);
		});
		click("Apply");
		String sent = "";
		for (String feed : new String[] {"mode", "high", "low", "start", "period"})
			sent += AioClient.last(KEY, "val1-" + feed) + " ";
		// The expected values follow from the settings above: mode both, high 70, low 20, start
		// hour 6 with minute 05 sent as 6:05, and period 15.
		assertEquals("both 70 20 6:05 15 ", sent);
	}

	@Test
	public void emailIsKeptUntilANewOneIsEntered() throws Exception {
		assertEquals("", answer("Email", "grower@example.com"));
		// An empty answer and Cancel both leave the stored email unchanged.
		assertEquals("grower@example.com", answer("Email", ""));
		assertEquals("grower@example.com", answer("Email", null));
	}
}
