package gui;

import board.Board;
import board.exceptions.BoardException;

import emulator.Emulator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Die Klasse BoardValueViewPane implementiert ein erweitertes {@link JScrollPane}, welches Tabellen
 * fuer Arbeitsspeicher, Register, VGA-Speicher und Sonstiges enthaelt. 
 */
public class BoardValueViewPane extends JScrollPane implements ActionListener, TableModelListener
{
	 
	/**
	 * Versionskennung fuer die Serialisierung.
	 */
	private static final long serialVersionUID = -6340354546787065981L;
	
	/**
	 * Ist das Tabellenmodell fuer den Datenspeicher von der memory-Tabelle.
	 */
	private DefaultTableModel memorymodel;
	
	/**
	 * Ist das Tabellenmodell fuer die Register der register-Tabelle.
	 */
	private DefaultTableModel registermodel;
	
	/**
	 * Ist das Tabellenmodell fuer das Pixelfelder auf dem Bildschirm der vgamemory-Tabelle.
	 */
	private DefaultTableModel vgamodel;
	
	/**
	 * Ist das Tabellenmodell fuer die Immediate-Werte und Flags der miscellaneous-Tabelle.
	 */
	private DefaultTableModel miscellaneousmodel;
	
	/**
	 * Ist die Tabelle fuer die Inhalte des Arbeitsspeichers.
	 */
	private JTable memory;
	
	/**
	 * Ist die Tabelle fuer die Inhalte der Register.
	 */
	private JTable register;
	
	/**
	 * Ist die Tabelle fuer die Inhalte des Bildschirms.
	 */
	private JTable vgamemory;
	
	/**
	 * Ist die Tabelle fuer die Inhalte den Immediate-Werte und der Flags.
	 */
	private JTable miscellaneous;
	
	/**
	 * Beinhaltet die RegisterPanele mit den dazu gehoerigen Tabellen.
	 */
	private JTabbedPane tabbedpane;
	
	/**
	 * Erneuert den Inhalt des Bildschirms in der Tabelle vgamemory. 
	 */
	private JButton vgabutton;
	
	/**
	 * Ist das Board, auf dem das Programm laeuft.
	 */
	private Board board;
	
	/**
	 * Erhaelt Meldungen fuer den Benutzer.
	 */
	private Messagecenter messagecenter;
	
	/**
	 * Steuert die Arbeit des Interpreters fuer Assembler-Quelldateien.
	 */
	private Emulator emulator;

	/**
	 * Ordnet den Datenspeicheradressen ihre Beschreibung zu.
	 */
	private HashMap<Integer, String> memorymap;
	
	/**
	 * Ist das Array mit allen angezeigten Speicheradressen.
	 */
	private int[] memoryaddresses;
	
	/**
	 * Legt fest, ob ein tableChanged-Event durch eine Value-Aenderun oder eine Board-Aenderung ausgeloest wurde.
	 */
	private boolean changefromoutside;
	
	/**
	 * Legt fest, ob die Inhalte der Tabellen modifiziert werden duerfen.
	 */
	private boolean editable;
	
	/**
	 * Ist die Maximale Groesse eines Wertes
	 */
	private int maxsize;

	/**
	 * Konstruktor, welcher das BoardValueViewPane initialisiert und alle noetigen Referenzen speichert.
	 * 
	 * @param newBoard Referenz auf das Board
	 * @param newEmulator Referenz auf den Emulator
	 * @param center Referenz auf das Messagecenter fuer moegliche Fehlermeldungen
	 */
	public BoardValueViewPane(Board newBoard, Emulator newEmulator,Messagecenter center)
	{
	    
	    board = newBoard; 
	    emulator = newEmulator;
	    // The largest accepted input is maxsize - 1. With a register size of 8 bits, maxsize is
	    // 256, so the editors accept 0 to 255.
	    maxsize = (int) Math.pow(2,newBoard.getRegisterSize());
	    messagecenter = center;
	    memoryaddresses = newEmulator.getMemoryAddresses();
	    memorymap = newEmulator.getMemoryMap();
	    changefromoutside = false;
	    // Mouse wheel and arrow steps scroll by 10 pixels.
	    getVerticalScrollBar().setUnitIncrement(10);
	    setPreferredSize(new Dimension(400, 150));
	    editable = true;
	    
	    memorymodel = new DefaultTableModel();
	    memorymodel.addColumn("Name");
	    memorymodel.addColumn("MEM-Pos");
	    memorymodel.addColumn("0d-Value");
	    memorymodel.addColumn("0b-Value");
	    memorymodel.addColumn("0x-Value");
	    memorymodel.addTableModelListener(this);
	    
	    initMemoryValues();
	    
	    memory = new JTable(memorymodel)
	    {   
	        
	    	private static final long serialVersionUID = 4074748538167862253L;

	    	/**
	    	 * Prueft, ob die entsprechende Zelle in der Tabelle geaendert werden darf.
	    	 * 
	    	 * @param row Zeile der Zelle
	    	 * @param col Spalte der Zelle
	    	 */
	        public boolean isCellEditable(int row, int col)
	        {   
	        	// Die Zeilen 2 bis 5 sind gesperrt
	        	boolean noTabuLines =  row < 2 || row > 5;
	        	// Columns 0 and 1 hold name and address and are never editable. Row indices follow
	        	// the order of memoryaddresses.
	        	return col >= 2 && editable && noTabuLines;
	        }
	        
	        /**
	         * Stellt sicher, dass alle Inhalte der Tabellenmodells Strings sind.
	         * 
	         * @param c Index der Spalte
	         */
	        public Class<String> getColumnClass(int c)
	        {   
	        	return String.class;
	        }
	    };
	    
	    memory.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    
	    registermodel = new DefaultTableModel();
	    registermodel.addColumn("Name");
	    registermodel.addColumn("0d-Value");
	    registermodel.addColumn("0b-Value");
	    registermodel.addColumn("0x-Value");
	    registermodel.addTableModelListener(this);
	    
	    initRegisterValues();
	    
	    register = new JTable(registermodel)
	    {
	    	private static final long serialVersionUID = -5629113618701196147L;

	    	/**
	    	 * Prueft, ob die entsprechende Zelle in der Tabelle geaendert werden darf.
	    	 * 
	    	 * @param row Zeile der Zelle
	    	 * @param col Spalte der Zelle
	    	 */
	        public boolean isCellEditable(int row, int col)
	        {   
	        	
	        	// Column 0 is the register name and is never editable.
	        	return col >= 1 && editable;
	        }
	        
	        /**
	         * Stellt sicher, dass alle Inhalte der Tabellenmodells Strings sind.
	         * 
	         * @param c Index der Spalte
	         */
	        public Class<String> getColumnClass(int c)
	        {   
	            return String.class;
	        }
	    };
	    
	    register.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    
	    vgamodel = new DefaultTableModel();
	    vgamodel.addColumn("X");
	    vgamodel.addColumn("Y");
	    vgamodel.addColumn("0d-Value");
	    vgamodel.addColumn("0b-Value");
	    vgamodel.addColumn("0x-Value");
	    vgamodel.addTableModelListener(this);
	    
	    initVGAMemoryValues();
	    
	    vgamemory = new JTable(vgamodel)
	    {
	    	private static final long serialVersionUID = -8586801535573320042L;

	    	/**
	    	 * Prueft, ob die entsprechende Zelle in der Tabelle geaendert werden darf.
	    	 * 
	    	 * @param row Zeile der Zelle
	    	 * @param col Spalte der Zelle
	    	 */
	        public boolean isCellEditable(int row, int col)
	        {   
	        	
	        	// The X and Y columns are never editable.
	        	return col >= 2 && editable;
	        }
	        
	        /**
	         * Stellt sicher, dass alle Inhalte der Tabellenmodells Strings sind.
	         * 
	         * @param c Index der Spalte
	         */
	        public Class<String> getColumnClass(int c)
	        {   
	            return String.class;
	        }
	    };
	    
	    vgamemory.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    
	    miscellaneousmodel = new DefaultTableModel();
	    miscellaneousmodel.addColumn("Name");
	    miscellaneousmodel.addColumn("0d-Value");
	    miscellaneousmodel.addColumn("0b-Value");
	    miscellaneousmodel.addColumn("0x-Value");
	    miscellaneousmodel.addTableModelListener(this);
	    
	    initMiscellaneousValues();
	    
	    miscellaneous = new JTable(miscellaneousmodel)
	    {
	    	private static final long serialVersionUID = 7756861825981534915L;

	    	/**
	    	 * Prueft, ob die entsprechende Zelle in der Tabelle geaendert werden darf.
	    	 * 
	    	 * @param row Zeile der Zelle
	    	 * @param col Spalte der Zelle
	    	 */
	        public boolean isCellEditable(int row, int col)
	        {   
	        	
	        	return col >= 1 && editable;
	        }
	        
	        /**
	         * Stellt sicher, dass alle Inhalte der Tabellenmodells Strings sind.
	         * 
	         * @param c Index der Spalte
	         */
	        public Class<String> getColumnClass(int c)
	        {   
	            return String.class;
	        }
	    };
	    
	    miscellaneous.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    
	    JPanel memorypanel = new JPanel();
	    memorypanel.setLayout(new BorderLayout()); 
	    memorypanel.add(memory,BorderLayout.CENTER);
	    memorypanel.add(memory.getTableHeader(), BorderLayout.NORTH);
	    
	    JPanel registerpanel = new JPanel();
	    registerpanel.setLayout(new BorderLayout()); 
	    registerpanel.add(register,BorderLayout.CENTER);
	    registerpanel.add(register.getTableHeader(), BorderLayout.NORTH);
	    
	    vgabutton = new JButton("Update Values");
	    vgabutton.addActionListener(this);
	    
	    JPanel vgamemorypanel = new JPanel();
	    vgamemorypanel.setLayout(new BorderLayout()); 
	    vgamemorypanel.add(vgabutton,BorderLayout.NORTH);
	    vgamemorypanel.add(vgamemory,BorderLayout.SOUTH);
	    // The header sits in CENTER and the table in SOUTH, so the order from top to bottom is
	    // button, header, table.
	    vgamemorypanel.add(vgamemory.getTableHeader(),BorderLayout.CENTER);
	    
	    JPanel miscellaneouspanel = new JPanel();
	    miscellaneouspanel.setLayout(new BorderLayout()); 
	    miscellaneouspanel.add(miscellaneous,BorderLayout.CENTER);
	    miscellaneouspanel.add(miscellaneous.getTableHeader(),BorderLayout.NORTH);
	    
	    tabbedpane = new JTabbedPane();
	    tabbedpane.add("Memory", memorypanel);
	    tabbedpane.add("Register", registerpanel);
	    tabbedpane.add("VGA-Memory",vgamemorypanel);
	    tabbedpane.add("Miscellaneous",miscellaneouspanel);
	    
		getViewport().add(tabbedpane);
		
		// Only from here on are table events treated as user input. The rows added by the init
		// methods above fire events while the flag is still false, so they are ignored.
		changefromoutside = true;
	}

	/**
	 * Initialisiert die Inhalte der memory-Tabelle mit aus dem Datenspeicher des Boards uebernommenen Werten.
	 */
	private void initMemoryValues()
	{
		// A BoardException ends the loop. Rows added before it stay in the table; later addresses
		// get no row.
		try
		{
			String[] output = new String[5];
			for(int i = 0; i<memoryaddresses.length;i++)
			{
						int tmpvalue;
						// Addresses 5 and 6 are read from the RXD and TXD registers of the board,
						// not from emulator memory. updateMemory uses the same rule and must stay
						// in step with it.
						if(memoryaddresses[i] == 5)
							tmpvalue = board.readRXDREG();
						else if(memoryaddresses[i] == 6)
							tmpvalue = board.readTXDREG();
						else
							tmpvalue = emulator.loadMemory(memoryaddresses[i]);
						
						output[0] = memorymap.get(memoryaddresses[i]);
						output[1] = ""+memoryaddresses[i];
						// A value of -1 is shown as "undefined" in all three radix columns.
						output[2] = (tmpvalue!=-1)?(""+tmpvalue):"undefined";
						output[3] = (tmpvalue!=-1)?(Integer.toBinaryString(tmpvalue)):"undefined";
						output[4] = (tmpvalue!=-1)?(Integer.toHexString(tmpvalue)):"undefined";
						// addRow copies the array into a new row vector, so output can be reused
						// for the next row.
						memorymodel.addRow(output);
			}
		}
		catch (BoardException e) {}
	}
	
	/**
	 * Initialisiert die Inhalte der register-Tabelle mit aus den Registern des Boards uebernommenen Werten.
	 */
	private void initRegisterValues()
	{	
		int[]values = board.getAllRegister();
		String[] output = new String[4];
					
		for(int i = 0; i<values.length;i++)
		{
			output[0] = "R"+i;
			output[1] = ""+values[i];
			output[2] = Integer.toBinaryString(values[i]);
			output[3] = Integer.toHexString(values[i]);
			registermodel.addRow(output);
		}
	}
	
	/**
	 * Initialisiert die Inhalte der vgamemory-Tabelle mit aus dem VGA-Bildschirm des Boards uebernommenen Werten.
	 */
	private void initVGAMemoryValues()
	{
		int[][] values = board.getVGAMem();
		String[] output = new String[5];
					
		for(int i = 0; i<values.length;i++)
		{
			for(int j = 0; j< values[i].length; j++)
			{
				output[0] = ""+i;
				output[1] = ""+j;
				output[2] = (values[i][j]!=-1)?(""+values[i][j]):"undefined";
				output[3] = (values[i][j]!=-1)?(Integer.toBinaryString(values[i][j])) : "undefined";
				output[4] = (values[i][j]!=-1)?(Integer.toHexString(values[i][j]))    : "undefined";
				vgamodel.addRow(output);
			}
		}
	}
	
	/**
	 * Initialisiert die Inhalte der miscellaneous-Tabelle mit aus den Flags und dem Immediate-Register des Boards uebernommenen Werten.
	 */
	private void initMiscellaneousValues()
	{
		String[] names = new String[] {"ZERO","CARRY","IMM"};
		String[] output = new String[4];
		
		String value = (board.getZeroFlag())?"1":"0";
		output[0] = names[0];
		// Flags show the same 0 or 1 in all three radix columns.
		for(int i = 1;i<4;i++)
			output[i] = value;
		miscellaneousmodel.addRow(output);
		
		value = (board.getCarryFlag())?"1":"0";
		output[0] = names[1];
		for(int i = 1;i<4;i++)
			output[i] = value;
		miscellaneousmodel.addRow(output);
		
		int decvalue = board.getIMM();
		output[0] = names[2];
		output[1] = ""+decvalue;
		output[2] = Integer.toBinaryString(decvalue);
		output[3] = Integer.toHexString(decvalue);
		
		miscellaneousmodel.addRow(output);
	}
	
	/**
	 * Aendert Editierbarkeit des Inhaltes der Tabellen.
	 * 
	 * @param value Aenderungswert
	 */
	public void setEditable(boolean value)
	{
		editable = value;
	}
	
	/**
	 * Laesst die Oberflaeche mit dem Board des Emulators konsistent werden.
	 */
	public void update()
	{
		ConcurrentSkipListSet<String> changelog = board.getChangeLog();
		
		// Entries that match no register or flag name are compared with the memory names, and
		// every row carrying that name is refreshed.
		for(String entry : changelog)
		{
			// Any entry starting with a lowercase r is taken as a register and the rest is parsed
			// as its number, so "r3" updates row 3. This check runs before the flag and memory
			// names.
			if(entry.charAt(0) == 'r')
				updateRegister(Integer.valueOf(entry.substring(1)));
			else if (entry.equals("IMM"))
				updateMiscellaneous(2);
			else if (entry.equals("ZERO"))
				updateMiscellaneous(0);
			else if (entry.equals("CARRY"))
				updateMiscellaneous(1);
			else
				for(int j = 0; j < memoryaddresses.length; j++)
					if(entry.equals(memorymap.get(memoryaddresses[j])))
						updateMemory(j);
		}
	}
	
	/**
	 * Aktualisiert die Values eines Adressfelds im Datenspeicher.
	 * 
	 * @param position Position des Adressfelds in der Tabelle
	 */
	private void updateMemory(int position)
	{
		// The flag is cleared so the three setValueAt calls below are not taken for user edits.
		// The finally block restores it even when the board throws.
		changefromoutside = false;
		try
		{
			String[] output = new String[5];
			int value;
			if(memoryaddresses[position] == 5)
				value = board.readRXDREG();
			else if(memoryaddresses[position] == 6)
				value = board.readTXDREG();
			else
				value = emulator.loadMemory(memoryaddresses[position]);
			
			output[0] = memorymap.get(memoryaddresses[position]);
			output[1] = ""+memoryaddresses[position];
			output[2] = (value!=-1)?(""+value):"undefined";
			output[3] = (value!=-1)?(Integer.toBinaryString(value)):"undefined";
			output[4] = (value!=-1)?(Integer.toHexString(value)):"undefined";
			
			memorymodel.setValueAt(output[2],position,2);
			memorymodel.setValueAt(output[3],position,3);
			memorymodel.setValueAt(output[4],position,4);
		}
		catch (BoardException e){}
		finally
		{
			changefromoutside = true;
		}
	}
	
	/**
	 * Aktualisiert den Wert eines Registerfelds.
	 * 
	 * @param number Registernummer
	 */
	private void updateRegister(int number)
	{
		changefromoutside = false;
		String[] output = new String[4];
		// If the board throws, the row shows 0.
		int decvalue = 0;
		 try
		 {
			 decvalue = board.getRegister(number);
		 }
		 catch (BoardException e){}
		 
		 output[0]= "R"+number;
		 output[1]= ""+decvalue;
		 output[2]= Integer.toBinaryString(decvalue);
		 output[3]= Integer.toHexString(decvalue);
		 
		 // The row index equals the register number because initRegisterValues adds R0 upward
		 // without gaps.
		 registermodel.setValueAt(output[1],number,1);
		 registermodel.setValueAt(output[2],number,2);
		 registermodel.setValueAt(output[3],number,3);
		 
		 changefromoutside = true;
		 
	}
	
	/**
	 * Aktualisiert den Wert eines bestimmten Pixelfelds auf dem VGA-Bildschirm des Boards.
	 * 
	 * @param position Position des Pixelfelds in der Tabelle
	 */
	private void updateVGAMemoryValues(int position)
	{
		changefromoutside = false;
		
		// Row order follows initVGAMemoryValues, with x outer and y inner, so row = x * 120 + y.
		// This holds only while every column of the VGA memory has 120 entries. Example: row 250
		// gives x = 2, y = 10.
		int x = position / 120;
		
		int y = position % 120;
		
		int value = 0;
		try
		{
			value = board.getVGAMem(x,y);
		}
		catch (BoardException e){}
		
		String[] output = new String[5];
		
		output[0] = ""+x;
		output[1] = ""+y;
		output[2] = (value!=-1)?(""+value):"undefined";
		output[3] = (value!=-1)?(Integer.toBinaryString(value)):"undefined";
		output[4] = (value!=-1)?(Integer.toHexString(value)):"undefined";
		vgamodel.setValueAt(output[2], position, 2);
		vgamodel.setValueAt(output[3], position, 3);
		vgamodel.setValueAt(output[4], position, 4);
		
		changefromoutside = true;
	}
	
	/**
	 * Aktualisiert die Values eines der sonstigen Spalteninhalte.
	 * 
	 * @param position Position des Inhalts in der Tabelle
	 */
	private void updateMiscellaneous(int position)
	{
		changefromoutside = false;
		String[] output = new String[4];
		int value;
		// Row 0 is ZERO, row 1 is CARRY, and any other position is IMM, matching the order of
		// initMiscellaneousValues.
		if(position==0)
		{
			value = (board.getZeroFlag())?1:0;
			output[0] = "ZERO";
		}
		else if(position==1)
		{
			value = (board.getCarryFlag())?1:0;
			output[0] = "CARRY";
		}
		else
		{
			value = board.getIMM();
			output[0] = "IMM";
		}
		output[1] = ""+value;
		output[2] = Integer.toBinaryString(value);
		output[3] = Integer.toHexString(value);
		
		miscellaneousmodel.setValueAt(output[1],position,1);
		miscellaneousmodel.setValueAt(output[2],position,2);
		miscellaneousmodel.setValueAt(output[3],position,3);
		
		changefromoutside = true;
	}
	
	/**
	 * Aktualisiert alle Werte der Tabellen.
	 */
	public void updateAll()
	{
		// The memory, register and VGA tables are cleared and rebuilt, so their row counts follow
		// the board. The miscellaneous table keeps its three rows and is only rewritten.
		updateMemoryValues();
		updateRegisterValues();
		updateVGAMemoryValues();
		updateMiscellaneous(0);
		updateMiscellaneous(1);
		updateMiscellaneous(2);
	}
	
	/**
	 * Aktualisiert die Values des Datenspeicherbereichs
	 */
	private void updateMemoryValues()
	{
		changefromoutside = false;
		// setRowCount(0) and the following addRow calls fire table events; the cleared flag keeps
		// them out of tableChanged.
		memorymodel.setRowCount(0);
		initMemoryValues();
		changefromoutside = true;
	}
	
	/**
	 * Aktualisiert die Values der Registerwerte
	 */
	private void updateRegisterValues()
	{
		changefromoutside = false;
		registermodel.setRowCount(0);
		initRegisterValues();
		changefromoutside = true;
		
	}
	
	/**
	 * Aktualisiert die Values des VGA-Speichers des Bildschirms
	 */
	private void updateVGAMemoryValues()
	{
		changefromoutside = false;
		vgamodel.setRowCount(0);
		initVGAMemoryValues();
		changefromoutside = true;
		
	}
	
	/**
	 * Setzt einen vom Benutzer veraenderten Wert im dazwvischenstehenden Board, sofern dieser Sinn macht.
	 * 
	 * @param e Event der Tabellenaenderung
	 * @param radix Zahlensystem in dem gearbeitet werden soll
	 */
	private void setMemory(TableModelEvent e, int radix)
	{
		try
		{
					String stringvalue = (String) memorymodel.getValueAt(e.getFirstRow(),e.getColumn());
					// The column decides the radix: "ff" in the hex column and "11111111" in the
					// binary column both give 255. Negative or too large values are rejected, and
					// parse errors land in the generic catch.
					int value = Integer.parseInt(stringvalue,radix);
					if(value<maxsize && value>= 0)
					{
						 // The value comes first, the address second.
						 emulator.storeMemory(value,memoryaddresses[e.getFirstRow()]);
						 messagecenter.addMessage(Messagecenter.VALUEHASBEENSET);
					}
					else
					{
						 messagecenter.addMessage(Messagecenter.WRONGINPUT);
					}
		}
		catch (BoardException ex)
		{
			messagecenter.addMessage(ex);
		}
		catch (Exception ex)
		{
			messagecenter.addMessage(Messagecenter.WRONGINPUT);
		}
		finally
		{
			// The row is rewritten from the board in all three radices. A rejected or unparsable
			// entry is replaced by the stored value, and the other two columns follow an accepted
			// one.
			updateMemory(e.getFirstRow());
		}
	}
	/**
	 * Setzt einen vom Benutzer veraenderten Wert im dazwvischenstehenden Board, sofern dieser Sinn macht.
	 * 
	 * @param e Event der Tabellenaenderung
	 * @param radix Zahlensystem in dem gearbeitet werden soll
	 */
	private void setRegister(TableModelEvent e, int radix)
	{
		int registernumber = e.getFirstRow();
		try
		{
			String stringvalue = (String) registermodel.getValueAt(e.getFirstRow(),e.getColumn());
			int value = Integer.parseInt(stringvalue,radix);
			if(value< maxsize && value >= 0)
			{
				 board.setRegister(registernumber,value);
				 messagecenter.addMessage(Messagecenter.VALUEHASBEENSET);
			}
			else
			{
				 messagecenter.addMessage(Messagecenter.WRONGINPUT);
			}
		}
		catch (Exception ex)
		{
			messagecenter.addMessage(Messagecenter.WRONGINPUT);
		}
		finally
		{		 
			updateRegister(registernumber);
		}
	}
	
	/**
	 * Setzt einen vom Benutzer veraenderten Wert im dazwvischenstehenden Board, sofern dieser Sinn macht.
	 * 
	 * @param e Event der Tabellenaenderung
	 * @param radix Zahlensystem in dem gearbeitet werden soll
	 */
	private void setVGAMemory(TableModelEvent e,int radix)
	{
		int slotnumber = e.getFirstRow();
		
		try
		{
			String stringvalue = (String) vgamodel.getValueAt(e.getFirstRow(),e.getColumn());
			int value = Integer.parseInt(stringvalue,radix);
			// The row is split into coordinates the same way as in updateVGAMemoryValues. Unlike
			// the other setters, no range check is done here; a BoardException from the board is
			// shown as its own message.
			board.setVGAMem(slotnumber/120,slotnumber%120,value);
			messagecenter.addMessage(Messagecenter.VALUEHASBEENSET);
		}
		catch (BoardException ex)
		{
			messagecenter.addMessage(ex);
		}
		catch (Exception ex)
		{
			messagecenter.addMessage(Messagecenter.WRONGINPUT);
		}
		finally
		{
			updateVGAMemoryValues(slotnumber);
		}
	}
	
	/**
	 * Setzt einen vom Benutzer veraenderten Wert im dazwvischenstehenden Board, sofern dieser Sinn macht.
	 * 
	 * @param e Event der Tabellenaenderung
	 * @param radix Zahlensystem in dem gearbeitet werden soll
	 */
	private void setMiscellaneous(TableModelEvent e, int radix)
	{
		int slotnumber = e.getFirstRow();
		
		try
		{
			String stringvalue = (String) miscellaneousmodel.getValueAt(e.getFirstRow(),e.getColumn());
			int value = Integer.parseInt(stringvalue,radix);
			// Flags take only 0 or 1, in any radix. Row 2 is the IMM value, with the same range as
			// registers. Any other row or value is reported as wrong input.
			if(slotnumber<2 && (value == 0 || value == 1))
			{
				boolean output = (value != 0);
				if(slotnumber == 0)
					board.setZeroFlag(output);
				if(slotnumber == 1)
					board.setCarryFlag(output);
				messagecenter.addMessage(Messagecenter.VALUEHASBEENSET);
			}
			else if(slotnumber == 2 && value < maxsize && value >= 0)
			{
				board.setIMM(value);
				messagecenter.addMessage(Messagecenter.VALUEHASBEENSET);
			}
			else
			{
				messagecenter.addMessage(Messagecenter.WRONGINPUT);
			}
		}
		catch (Exception ex)
		{
			messagecenter.addMessage(Messagecenter.WRONGINPUT);
		}
		finally
		{
			updateMiscellaneous(slotnumber);
		}
	}
	

	@Override
	/**
	 * Uebernimmt die Ansicht des aktuellen VGA-Bildschirmspeichers
	 * 
	 * @param e Referenz auf das ausloesende Event
	 */
	public void actionPerformed(ActionEvent e)
	{
		// The VGA table is rebuilt only while the emulator is not running; otherwise the user gets
		// an error message instead.
		if(!emulator.isEmulating())
		{
			updateVGAMemoryValues();
			messagecenter.addMessage(Messagecenter.VGAUPDATE);
		}
		else
		{
			messagecenter.addMessage(Messagecenter.VGAUPDATEERROR);
		}
	}

	@Override
	/**
	 * Erkennt vom Benutzer erzeugte Changevents in den Tabellen und ruft setter-Methoden auf,
	 * um die Benutzereingaben in das Board zu uebernehmen
	 * 
	 * @param e Event der Tabellenaenderung
	 */
	public void tableChanged(TableModelEvent e)
	{
		// User edits reach the board only while this flag is true. Every programmatic setValueAt
		// clears it first; otherwise refreshing a cell would fire this listener and write the
		// shown value back into the board.
		if(changefromoutside)
		{
			Object source = e.getSource();
			if(source.equals(memorymodel))
			{	
				// The memory and VGA tables carry the decimal, binary and hex values in columns 2
				// to 4; the register and miscellaneous tables carry them in columns 1 to 3. Events
				// from addRow and setRowCount name all columns and match none of these branches.
				if(e.getColumn()== 2)
				{
					setMemory(e,10);
				}
				else if(e.getColumn() == 3)
				{
					setMemory(e,2);
				}
				else if (e.getColumn() == 4)
				{
					setMemory(e,16);
				}
			}
			else if(source.equals(registermodel))
			{
				if(e.getColumn() == 1)
				{
					setRegister(e,10);
				}
				else if (e.getColumn() == 2)
				{
					setRegister(e,2);
				}
				else if (e.getColumn() == 3)
				{
					setRegister(e,16);
				}
			}
			else if (source.equals(vgamodel))
			{
				if(e.getColumn() == 2)
				{
					setVGAMemory(e,10);
				}
				else if (e.getColumn() == 3)
				{
					setVGAMemory(e,2);
				}
				else if(e.getColumn() == 4)
				{
					setVGAMemory(e,16);
				}
			}
			else if (source.equals(miscellaneousmodel))
			{
				if(e.getColumn() == 1)
				{
					setMiscellaneous(e,10);
				}
				else if (e.getColumn() == 2)
				{
					setMiscellaneous(e,2);
				}
				else if(e.getColumn() == 3)
				{
					setMiscellaneous(e,16);
				}
			}
		}
	}

}
