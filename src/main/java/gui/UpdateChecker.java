package gui;

import board.Board;

import emulator.Emulator;

import javax.swing.SwingUtilities;

/** Instanz, in der die Simulation von Board und Emulator geregelt wird **/
public class UpdateChecker implements Runnable {

	private Board board;
	private MainFrame mainframe;
	private Emulator emulator;

	public UpdateChecker(Board board, MainFrame mainframe, Emulator emulator) {
		this.board = board;
		this.mainframe = mainframe;
		this.emulator = emulator;
	}

	// Aendert ab, wenn sich Simulationen aktualisieren mussen
	public void run() {
		while (true) {
			// die Oberflaeche nur im Event-Dispatch-Thread aendern
			try {
				SwingUtilities.invokeAndWait(() -> {
					// Board
					if (board.hadLEDChanged())
						mainframe.getBoardpanel().updateLEDS();

					if (board.hadSEGMENTChanged())
						mainframe.getBoardpanel().updateSEGMENT();

					if (board.hadSWITCHESChanged())
						mainframe.getBoardpanel().repaint();

					if (board.hadTXDREGChanged())
						mainframe.getPuttypanel().updateOutputText();

					if (board.hadVGAMemChanged())
						mainframe.getVGApanel().repaint();

					// Emulator
					if (mainframe.getInputPanel().hasInputChanged()) {
						mainframe.getInputPanel().resetInputChangedFlag();
						emulator.codeHasChanged();
					}

					if (emulator.emulationJustInitialised())
						mainframe.getPuttypanel().clrPutty();

					if (emulator.emulationJustEnded())
						mainframe.setEmulationEnded();

					// Sonstiges
					if (board.newChanges() && !emulator.isEmulating()) {
						mainframe.getBoardValueViewPanel().update();
					}

					if (mainframe.getMessagecenter().newMessages())
						mainframe.getMessagecenter().sendMessages();

					if (emulator.pcArrowUpdate()) {
						if (emulator.shouldPCArrowBeSet())
							mainframe.getInputPanel().setArrow(emulator.getProgramCounter());
						else
							mainframe.getInputPanel().delArrow();
					}
				});
			} catch (Exception e) {
			}

			// kurze Pause
			try {
				Thread.sleep(1);
			} catch (Exception e) {
			}
		}
	}
}
