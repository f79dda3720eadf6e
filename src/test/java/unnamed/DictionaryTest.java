/*
 * Drives the dictionary MIDlet end to end: each test launches it, then steers it only through
 * simulated key presses and soft-key commands, polling the current Displayable until the expected
 * screen shows. The helpers keep no fields of their own; they ask MIDletBridge for the display on
 * every call, so they still work after the MIDlet quits and is launched again. lookUp, history and
 * size expect the menu canvas (lookUp also accepts a result) to be on screen, and they leave a
 * result, the history list, or the menu showing.
 */
package unnamed;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tordetix.dict.DicMain;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Runs the MIDlet in MicroEmulator's headless mode and uses it through its keys and soft keys. */
public class DictionaryTest {
	/**
	 * Lookups with no match give a result form holding just this one line.
	 */
	private static final java.util.List<String> NOT_FOUND = asList("无此词条！");

	static {
		// Set in the static block, before any test runs, so the emulator never needs a real
		// screen.
		System.setProperty("java.awt.headless", "true");
		// File record stores go under user.home, which the emulator reads once.
		try {
			// A fresh directory per JVM, so the "file" store starts empty on every run; tests in
			// the same run share it.
			System.setProperty("user.home", Files.createTempDirectory("dict-home").toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * JUnit runs this after every test, whether it passed or failed.
	 */
	@After
	public void exit() {
		DicMain.quit();
	}

	@Test
	public void startShowsTheSplashThenTheMenu() throws Exception {
		launch("memory");
		SplashCanvas splash = waitFor(SplashCanvas.class);
		assertNotNull(splash.sloganImage);
		assertNotNull(splash.frameImage);
		DictCanvas menu = waitFor(DictCanvas.class);
		java.util.List<String> labels = new ArrayList<>();
		// Gathers the soft-key labels in the order the emulator's UI holds them; the assert needs
		// exactly these two.
		for (Object ui : display().getCurrentUI().getCommandsUI()) labels.add(((CommandUI) ui).getCommand().getLabel());
		assertEquals(asList("帮助", "退出"), labels);
		// Paints onto an off-screen image, so the test fails if painting the menu throws.
		menu.paint(Image.createImage(menu.getWidth(), menu.getHeight()).getGraphics());
		// A pause and resume, as for a call, keeps the open screen and the menu.
		key('1');
		DictCanvas.QueryForm form = waitFor(DictCanvas.QueryForm.class);
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		// assertSame needs the very QueryForm shown before the pause, not a rebuilt one.
		assertSame(form, current());
	}

	@Test
	public void lookUpListsTheFirstTenMatchesThenDots() {
		start("memory");
		assertEquals(asList("abandon", "abbreviation", "abide", "ability", "abnormal", "aboard", "abolish",
				"abound", "abrupt", "absence", "......"), lookUp("ab"));
	}

	@Test
	public void lookUpRules() {
		start("memory");
		java.util.List<String> abs = asList("absence", "absolute", "absorb", "abstract", "absurd");
		assertEquals(abs, lookUp("abs"));
		assertEquals(abs, lookUp("ABS"));
		assertEquals(NOT_FOUND, lookUp("zq"));
		assertEquals(NOT_FOUND, lookUp(""));
		command("返回");
		waitFor(DictCanvas.QueryForm.class);
		command("返回");
		waitFor(DictCanvas.class);
		// Only "abs" was recorded: "ABS" counts as the same word, and lookups that found nothing
		// were not kept.
		assertEquals(asList("abs"), history());
	}

	@Test
	public void historyListsLookUpsOldestFirst() {
		start("memory");
		lookUp("ab");
		lookUp("abs");
		lookUp("acc");
		mainMenu();
		assertEquals(asList("ab", "abs", "acc"), history());
	}

	@Test
	public void historyRules() {
		DictCanvas menu = start("memory");
		lookUp("ab");
		lookUp("AB");
		lookUp("abs");
		mainMenu();
		// "AB" did not add a second entry, so the history keeps the first spelling.
		assertEquals(asList("ab", "abs"), history());
		((List) current()).setSelectedIndex(1, true);
		command("查询");
		// Running the second row, "abs", opens the same result form that a typed lookup opens.
		until(() -> current() == menu.resultForm);
		assertTrue(text().startsWith("absence"));
		mainMenu();
		// Opens the list, because the clear command is only offered there.
		history();
		command("清空历史记录");
		waitFor(DictCanvas.class);
		assertEquals(asList("历史记录为空！"), history());
	}

	@Test
	public void historySizeFollowsTheChosenRow() {
		DictCanvas menu = start("memory");
		size(menu, "确定", '1', 10);
		assertEquals(10, menu.history.length);
	}

	@Test
	public void historySizeRules() {
		DictCanvas menu = start("memory");
		java.util.List<String> words = asList("a", "ab", "abs", "ac", "acc", "ad", "b", "c", "d", "e", "f", "g");
		for (String word : words.subList(0, 11)) lookUp(word);
		mainMenu();
		// Shrinking keeps the newest; once full, a new entry drops the oldest.
		size(menu, "确定", '1', 10);
		assertEquals(words.subList(1, 11), asList(menu.history));
		lookUp("g");
		assertEquals(words.subList(2, 12), asList(menu.history));
		mainMenu();
		// Up from row 0 wraps to 40, down from there wraps to 10; growing keeps every entry.
		size(menu, "确定", -1, 40, -2, 10, -2, 20);
		// toArray into a 20-slot array leaves slots 10 to 19 null, like the grown history, whose
		// ten entries sit in slots 0 to 9.
		String[] grown = words.subList(2, 12).toArray(new String[20]);
		assertArrayEquals(grown, menu.history);
		// Key 4 moves historyLimit to 40, but 返回 must leave the history array as it was.
		size(menu, "返回", '4', 40);
		assertArrayEquals(grown, menu.history);
	}

	@Test
	public void helpShowsTheTextAndGoesBack() {
		DictCanvas menu = start("memory");
		command("帮助");
		until(() -> current() == menu.helpForm);
		assertTrue(text().contains("开心字典提供了大学英语6级词汇的查询功能"));
		command("返回");
		waitFor(DictCanvas.class);
	}

	@Test
	public void exitSavesHistoryForTheNextStart() {
		start("file");
		lookUp("ab");
		lookUp("abs");
		lookUp("acc");
		mainMenu();
		command("退出");
		// Waiting for the instance to clear makes the second start build a new MIDlet, which can
		// only get the history from the file store.
		until(() -> DicMain.instance == null);
		start("file");
		assertEquals(asList("ab", "abs", "acc"), history());
	}

	/** Opens the suite as the emulator does; the splash comes first. rms is "memory" or "file". */
	private static void launch(String rms) {
		// The test reads DicMain and DictCanvas fields directly, which needs the MIDlet loaded by
		// the same class loader as the test.
		Headless.main(new String[] { "--rms", rms, "--appclassloader", "system", "com.tordetix.dict.DicMain" });
	}

	private static DictCanvas start(String rms) {
		launch(rms);
		// Waits until the splash has given way to the menu canvas.
		until(() -> DicMain.instance != null && DicMain.instance.dictCanvas != null
				&& current() == DicMain.instance.dictCanvas);
		return DicMain.instance.dictCanvas;
	}

	private static void until(BooleanSupplier done) {
		// Polls every 20 ms for up to 10 s; the assert after the loop checks again, so a timeout
		// fails the test.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	private static DisplayAccess display() {
		// Gives null while no MIDlet runs; current() passes that on, so waits keep polling instead
		// of throwing.
		return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	private static Displayable current() {
		return display() == null ? null : display().getCurrent();
	}

	private static <T> T waitFor(Class<T> type) {
		until(() -> type.isInstance(current()));
		return type.cast(current());
	}

	private static void key(int code) {
		display().keyPressed(code);
	}

	private static void command(String label) {
		// The screen is read once, so commandAction gets the screen the listed commands belong to.
		Displayable screen = current();
		for (Object ui : display().getCurrentUI().getCommandsUI()) {
			Command command = ((CommandUI) ui).getCommand();
			if (command.getLabel().equals(label)) {
				display().commandAction(command, screen);
				return;
			}
		}
		fail("no command " + label + " on " + screen);
	}

	private static void mainMenu() {
		command("主菜单");
		waitFor(DictCanvas.class);
	}

	private static String text() {
		// Assumes item 0 of the current form is the StringItem that holds its text.
		return ((StringItem) ((Form) current()).get(0)).getText();
	}

	/** From the menu or a result: key 1 (or 返回), the word, 查询; gives each line's first word. */
	private static java.util.List<String> lookUp(String word) {
		// On a result form, 返回 leads back to the QueryForm.
		if (current() instanceof DictCanvas) key('1'); else command("返回");
		((TextField) waitFor(DictCanvas.QueryForm.class).get(1)).setString(word);
		command("查询");
		until(() -> "查询列表".equals(current().getTitle()));
		java.util.List<String> words = new ArrayList<>();
		// Keeps the text before the first space of each line, e.g. "abandon" from a line that
		// starts "abandon ".
		for (String line : text().split("\n")) words.add(line.split(" ")[0]);
		return words;
	}

	/** From the menu: key 2; gives the history list's lines. */
	private static java.util.List<String> history() {
		key('2');
		List list = waitFor(List.class);
		java.util.List<String> lines = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) lines.add(list.getString(i));
		return lines;
	}

	/** From the menu: key 3, each key with the limit it gives, then 确定 or 返回. */
	private static void size(DictCanvas menu, String choice, int... keysAndLimits) {
		key('3');
		waitFor(DictCanvas.SettingsCanvas.class);
		for (int i = 0; i < keysAndLimits.length; i += 2) {
			key(keysAndLimits[i]);
			int limit = keysAndLimits[i + 1];
			// Each key must move historyLimit to its expected value before the next key is sent,
			// so the keys never overlap.
			until(() -> menu.historyLimit == limit);
		}
		command(choice);
		waitFor(DictCanvas.class);
	}
}
