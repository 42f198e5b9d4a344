package gui;

import board.Board;

import compiler.TinyCompiler;

import emulator.Emulator;

/** Startklasse: erzeugt Board, Compiler, Emulator und Fenster und startet den UpdateChecker **/
public class Main {

	public static void main(String[] args) {
		Board board = new Board();
		TinyCompiler compiler = new TinyCompiler();
		Emulator emulator = new Emulator(board);
		MainFrame mainframe = new MainFrame(board, compiler, emulator);
		// Runs on its own thread so main returns at once; checker, frame and emulator share the
		// one board.
		new Thread(new UpdateChecker(board, mainframe, emulator)).start();
	}
}
