package gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JTable;

/** Hilfen der Oberflaechentests: Komponenten suchen, die Maus bedienen und auf die Oberflaeche warten **/
final class Components {

	private Components() {
	}

	// Alle Komponenten eines Typs, auch in Menues
	static <T> List<T> all(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		// JMenu items sit in its popup rather than among its components, hence getMenuComponents.
		Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
				: root instanceof Container ? ((Container) root).getComponents() : new Component[0];
		for (Component child : children)
			found.addAll(all(child, type));
		return found;
	}

	// Knopf mit diesem Text, sonst Menueeintrag, dessen Text damit beginnt ("Save as...   Ctrl+Shift+S")
	static AbstractButton button(Component root, String text) {
		List<AbstractButton> buttons = all(root, AbstractButton.class);
		for (AbstractButton button : buttons)
			if (text.equals(button.getText()))
				return button;
		// The prefix must be followed by a space, so "Save" does not match "Saved".
		for (AbstractButton button : buttons)
			if (button.getText() != null && button.getText().startsWith(text + " "))
				return button;
		throw new AssertionError("no button " + text);
	}

	// Tabelle, deren erste Zelle diesen Wert hat
	static JTable table(Component root, Object firstcell) {
		for (JTable table : all(root, JTable.class))
			if (table.getRowCount() > 0 && firstcell.equals(table.getValueAt(0, 0)))
				return table;
		throw new AssertionError("no table " + firstcell);
	}

	static void mouse(Component target, int id, int button, int x, int y) {
		target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), 0, x, y, 1, false, button));
	}

	// Tastendruck an alle KeyListener der Komponente, wie bei einer Eingabe mit Fokus
	static void key(Component target, int id, int keycode, int modifiers) {
		KeyEvent event = new KeyEvent(target, id, System.currentTimeMillis(), modifiers, keycode, KeyEvent.CHAR_UNDEFINED);
		// Listeners are called directly, bypassing focus and the event queue; any id other than
		// KEY_PRESSED counts as a release.
		for (KeyListener listener : target.getKeyListeners()) {
			if (id == KeyEvent.KEY_PRESSED)
				listener.keyPressed(event);
			else
				listener.keyReleased(event);
		}
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(10);
		// Checked once more after 10 s, so a timeout fails the test.
		assertTrue(condition.getAsBoolean());
	}

	static int count(String text, String part) {
		// Limit -1 keeps trailing empty pieces: splitting "xab" on "ab" gives ["x", ""], so the
		// count is 1.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}
}
