package gui;

import board.Board;
import board.exceptions.BoardException;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Die Klasse Boardpanel stellt die Oberflaeche fuer das Board des Emulators dar, mit Buttons, Schaltern, Leuchtfeldern und Segmentanzeigen.
 */
public class Boardpanel extends JPanel implements MouseListener
{ 
	/**
	 * Versionskennung fuer die Serialisierung.
	 */
	private static final long serialVersionUID = -1365502054002917333L;
	
	/**
	 * Ist das Icon fuer Schalterzustand "off".
	 */
	private final ImageIcon switchOff = new ImageIcon(getClass().getResource("/images/switchoff.png"));
	
	/**
	 * Ist das Icon fuer Schalterzustand "on".
	 */
	private final ImageIcon switchOn  = new ImageIcon(getClass().getResource("/images/switchon.png"));
	
	/**
	 * Ist das Hintergrundbild des Boards.
	 */
	private Image background;
	
	/**
	 * Enthaelt alle Buttons.
	 */
	private JLabel[] button;
	
	/**
	 * Enthaelt alle Schalter.
	 */
	private JLabel[] switches;
	
	/**
	 * Enthaelt alle Leuchtfelder.
	 */
	private JLabel[] leds;
	
	/**
	 * Enthaelt alle Segmentanzeigen.
	 */
	private JLabel[][] segment;
	
	/**
	 * Ist das Board des Emulators.
	 */
	private Board board;

	/**
	 * Konstruktor, welcher die Hauptoberflaeche des Boards, auf der die einzelnen Elemente abgebildet sind, initialisiert.
	 * 
	 * @param board Ist das zu speichernde Emulator-Board.
	 */
	public Boardpanel(Board board)
	{
		setPreferredSize(new Dimension(400,284));
		this.board = board;
		background = getToolkit().getImage(getClass().getResource("/images/spartan-3.png"));
		// With a null layout, every element is placed by pixel coordinates over the background
		// image and sized from its icon. Moving or replacing the image means adjusting these
		// numbers.
		setLayout(null);

		
		ImageIcon buttonicon = new ImageIcon(getClass().getResource("/images/button.png"));
		button = new JLabel[4];
		for(int i = 0;i<=3; i++)
		{
			button[i] = new JLabel(buttonicon);
			button[i].setSize(button[i].getIcon().getIconWidth(),button[i].getIcon().getIconHeight());
			button[i].addMouseListener(this);
			// Index 0 is the rightmost button at x = 152, and index 3 is at x = 68, with buttons
			// 28 pixels apart.
			button[i].setLocation(152-i*28,254);
			add(button[i]);
		}
		
		ImageIcon switchIcon = switchOff; 
		
		switches = new JLabel[8];
		for(int i = 0; i<=7;i++)
		{
			switches[i] = new JLabel(switchIcon);
			switches[i].setSize(switches[i].getIcon().getIconWidth(),switches[i].getIcon().getIconHeight());
			switches[i].addMouseListener(this);
			// Switch 0 is the rightmost at x = 335, and switch 7 is at x = 181.
			switches[i].setLocation(335-i*22,245);
			add(switches[i]);
		}
			
		ImageIcon ledicon = new ImageIcon(getClass().getResource("/images/greenrectangle.png"));
		leds = new JLabel[8];
		for(int i = 0; i<=7;i++)
		{
			leds[i] = new JLabel(ledicon);
			leds[i].setSize(leds[i].getIcon().getIconWidth(),leds[i].getIcon().getIconHeight());
			// LED 0 is the rightmost at x = 173, and LED 7 is at x = 82. All LEDs start hidden.
			leds[i].setLocation(173-i*13,224);
			leds[i].setVisible(false);
			add(leds[i]);
		}
		
		ImageIcon segmentvert = new ImageIcon(getClass().getResource("/images/segmentvert.png"));
		ImageIcon segmenthor = new ImageIcon(getClass().getResource("/images/segmenthor.png"));		
		segment = new JLabel[4][7];
		for(int i = 0;i<=3;i++)
		{
		    for(int j = 0; j<=6; j++)
		    {
		    	// Segments 0, 3 and 6 are horizontal; the rest are vertical.
		    	if(j%3==0)
		    	segment[i][j] = new JLabel(segmenthor);
		    	else
			    segment[i][j] = new JLabel(segmentvert);
		    	
		    	segment[i][j].setSize(segment[i][j].getIcon().getIconWidth(),segment[i][j].getIcon().getIconHeight());
		    	segment[i][j].setVisible(false);
		    	add(segment[i][j]);
		    }
		    // Each digit i lies 35 pixels to the left of digit i - 1.
		    segment[i][0].setLocation(325-i*35,194);
		    segment[i][3].setLocation(321-i*35,229);
		    segment[i][6].setLocation(323-i*35,211);
		    
			segment[i][1].setLocation(339-i*35,194);
			segment[i][2].setLocation(337-i*35,211);
			
			segment[i][4].setLocation(319-i*35,212);
			segment[i][5].setLocation(321-i*35,194);
		}
	}
	
	/**
	 * Stellt die vom Programm veraenderten Segmentanzeigen dar.
	 */
	public void updateSEGMENT()
	{
	    int[] segmentbits = board.getSEGMENTArray();
	    for(int i = 0; i <=3; i++)
		    for(int j = 0; j<=6;j++)
		    {
		    	// The array holds the seven segment bits at indices 0 to 6 and the digit enables
		    	// at 7 to 10, both active low. A segment shows only when its digit bit and its own
		    	// bit are 0. Other values leave the visibility unchanged.
		    	if(segmentbits[7+i] == 0)
		    	{
		    	    if(segmentbits[j] == 0)
		    		segment[i][j].setVisible(true);
		    	    else
		    	    segment[i][j].setVisible(false);
		    	}
		    	    
		    	if(segmentbits[7+i] == 1)
		    	{
		    	    segment[i][j].setVisible(false);
		    	}
		    	
		    	
		    }
	    repaint();
	}
	
	/**
	 * Stellt die vom Programm veraenderten Leuchtfelder dar.
	 */
	public void updateLEDS()
	{
		int[] ledarray = board.getLEDArray();
		for(int i = 0; i <=7; i++)
		{
		    // A value of 1 shows an LED and 0 hides it; any other value keeps its current state.
		    if(ledarray[i] == 1)
		    	leds[i].setVisible(true);
		    if(ledarray[i] == 0)
		    	leds[i].setVisible(false);
		}
	    repaint();
	}

	
	/**
	 * Zeichnet das Hintergrundbild des Boards.
	 */
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// Passing this as the observer repaints the panel once the toolkit image has finished
		// loading.
		g.drawImage(background, 0,0,background.getWidth(null),background.getHeight(null), this);
	}

	@Override
	/**
	 * Schaltet einen angeklickten Schalter um.
	 * @param e Der Klick-Event auf einen Schalter.
	 */
	public void mouseClicked(MouseEvent e)
	{
		for(int i = 0;i<switches.length;i++)
		{
			if(e.getSource().equals(switches[i]))
			{
				// The icon is the only record of the switch state here. It is toggled before the
				// board is told, and it stays toggled if the board throws.
				if(switches[i].getIcon().equals(switchOn))
				{
					switches[i].setIcon(switchOff);
					try
					{
						board.setSWITCHES(i,false);
					} 
					catch (BoardException e1){}
				}
				else
					{
							switches[i].setIcon(switchOn);
							try
							{
								board.setSWITCHES(i,true);
							} 
							catch (BoardException e1){}
					}
				break;
			}
		}
		
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{}

	@Override
	public void mouseExited(MouseEvent e)
	{}

	@Override
	/**
	 * Setzt den Button beim Loslassen wieder auf aus.
	 */
	public void mouseReleased(MouseEvent e)
	{
		for(int i = 0; i<button.length;i++)
		{
			if(e.getSource().equals(button[i]))
			{
				try
				{
					board.setBUTTONS(i, false);
				} 
				catch (BoardException e1){}
				break;
			}
		}
	}

	@Override
	/**
	 * Setzt den Button beim Druecken auf an.
	 */
	public void mousePressed(MouseEvent e)
	{
		for(int i = 0;i<button.length;i++)
		{
			if(e.getSource().equals(button[i]))
			{
				try
				{
					// A button counts as pressed only while the mouse is held down; mouseReleased
					// clears it.
					board.setBUTTONS(i, true);
				} 
				catch (BoardException e1){}
				break;
			}
		}
	
	}
}
