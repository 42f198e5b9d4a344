package gui;

import board.Board;
import board.exceptions.BoardException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/** Erzeugt ein VGA-Panel **/
public class VGApanel extends JPanel {

	private static final long serialVersionUID = -2176744405312928276L;

	private Board board;
	private Image background;
	private int startx;
	private int starty;
	private int size;

	public VGApanel(Board board) {

		// Board beziehen
		this.board = board;
		background = getToolkit().getImage(
				getClass().getResource("/images/monitor.png"));

		// Oberflaeche setzen
		setPreferredSize(new Dimension(340, 284));
		setBackground(Color.WHITE);
		startx = 10;
		starty = 15;
		size = 2;
	}

	// Gibt passende Farbe zur Zahl zurueck
	private Color getColor(int input) {
		Color color;

		switch (input) {
		case 0:
			color = new Color(0, 0, 0);
			break;
		case 1:
			color = new Color(0, 0, 255);
			break;
		case 2:
			color = new Color(0, 255, 0);
			break;
		case 3:
			color = new Color(0, 255, 255);
			break;
		case 4:
			color = new Color(255, 0, 0);
			break;
		case 5:
			color = new Color(255, 0, 255);
			break;
		case 6:
			color = new Color(255, 255, 0);
			break;
		default:
			color = new Color(255, 255, 255);
			break;
		}

		return color;
	}

	// maximale Groessse
	public void maxSize() {
		// Groesse aendern und neuzeichnen
		size = 4;
		setPreferredSize(new Dimension(680, 568));
		repaint();
	}

	// minimale Groessse
	public void minSize() {
		// Groesse aendern und neuzeichnen
		size = 2;
		setPreferredSize(new Dimension(340, 284));
		repaint();
	}

	// Wird bei jedem repaint() ausgefuehrt
	@Override
	public void paintComponent(Graphics g) {

		super.paintComponent(g);

		// Hintergrundbild malen
		g.drawImage(background, 0, 0, background.getWidth(null) * (size / 2),
				background.getHeight(null) * (size / 2), this);

		// VGA-Speicher bekommen
		int[][] vgamem = board.getVGAMem();

		for (int i = 0; i < 160; i++) {
			for (int j = 0; j < 120; j++) {

				// Wenn Zahl -1, kein Bedarf an Zeichnen
				if (vgamem[i][j] != -1) {
					g.setColor(getColor(vgamem[i][j]));

					// Ein Pixel zeichnen
					g.fillRect(startx * (size / 2) + i * size,
							starty * (size / 2) + j * size, size, size);
				}

			}
		}

		// Sprite bekommen
		int[][] sprite = new int[8][8];
		int x = 0;
		int y = 0;

		try {
			for (int i = 0; i < 8; i++) {
				sprite[i] = board.getSpriteArray(i);
			}

			x = board.getSprite(8);
			y = board.getSprite(9);
		} catch (BoardException e) {
		}

		// Wenn Zahl -1, kein Bedarf an Zeichnen
		if (x != -1 && y != -1) {

			// x und y ins sichere setzen
			if (x < 0)
				x = 0;

			if (x > 151)
				x = 152;

			if (y < 0)
				y = 0;

			if (y > 111)
				y = 112;

			g.setColor(new Color(255, 255, 255));

			// Sprite malen
			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < 8; j++) {
					// Nur dann zeichnen, wenn was vorhanden
					if (sprite[i][j] != -1)
						if (sprite[i][j] == 1)
							g.fillRect(startx * (size / 2) + x * size + j * size,
									starty * (size / 2) + y * size + i * size,
									size, size);
				}
			}
		}
	}
}
