/*
 * Starts the application through main, picks the showing MainFrame from all open AWT frames,
 * checks its title, every tab title in order and that the four board panels show, then waits for
 * the welcome text on the console and disposes the frame.
 */
package gui;

import static gui.Components.all;
import static gui.Components.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

class MainTest {

	@Test
	void startOpensTheWindowWithAllPanels() throws Exception {
		Main.main(new String[0]);
		MainFrame frame = null;
		// With no showing MainFrame, frame stays null and the title check throws.
		for (Frame open : Frame.getFrames())
			if (open instanceof MainFrame && open.isShowing())
				frame = (MainFrame) open;
		assertEquals("Emulator", frame.getTitle());
		List<String> tabs = new ArrayList<String>();
		for (JTabbedPane pane : all(frame, JTabbedPane.class))
			for (int i = 0; i < pane.getTabCount(); i++)
				tabs.add(pane.getTitleAt(i));
		assertEquals(List.of("Memory", "Register", "VGA-Memory", "Miscellaneous", "Eingabe", "Zwischencode", "Ausgabe"),
				tabs);
		assertTrue(frame.getBoardpanel().isShowing() && frame.getVGApanel().isShowing()
				&& frame.getPuttypanel().isShowing() && frame.getBoardValueViewPanel().isShowing());
		// The lambda needs an effectively final variable, and frame is reassigned in the loop.
		MainFrame started = frame;
		// nur der gestartete UpdateChecker bringt die Nachricht auf die Konsole
		waitFor(() -> started.getConsole().getTextArea().getText().contains("Welcome!"));
		frame.dispose();
	}
}
