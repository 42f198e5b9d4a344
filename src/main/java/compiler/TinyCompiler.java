/*
 * Assembles text source into a list of instruction objects in several passes over string entries
 * of the form "text~sourceLine". compile normalises and classifies lines, inserts IMM prefixes for
 * labels and large immediates, removes labels while recording their addresses, and replaces label
 * operands by absolute or branch-relative hex values split between an instruction and its
 * preceding IMM. It then clones prototypes from insSet to build the instructions. Errors are
 * collected in compilerLog rather than thrown, and compile returns true only if none occurred. The
 * getters read the state left by the last compile call.
 */
package compiler;

import compiler.exceptions.CompileException;
import compiler.exceptions.ReDefinitionException;
import compiler.exceptions.UnknownInstructionWordException;
import compiler.instructions.AssemblerInstruction;
import compiler.instructions.IMMOpr;
import compiler.instructions.RegOpr;
import compiler.interfaces.AssemblerCompiler;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Each compile call rebuilds insStrings, insObjects, compilerLog and codelinetransfer, and the
 * getters expose whatever the last call left.
 */
public class TinyCompiler implements AssemblerCompiler {
    // Map fuer jedes existierende Instruction Objekt mit seinem Namen, Operand Zahl, Opcodes und Operand Definition
    TreeMap<String, AssemblerInstruction> insSet = new TreeMap<String, AssemblerInstruction>();
    // Enthält/Collection von Compiler Warnungen oder Fehlern
    ArrayList<CompileException> compilerLog = new ArrayList<CompileException>();
    // Enthält alle Instruction Objekte nach dem Kompilieren
    ArrayList<AssemblerInstruction> insObjects = new ArrayList<AssemblerInstruction>();
    // Enthält alle vorkompillierten, von Quelldatei uebernommenen, Strings
    ArrayList<String> insStrings = new ArrayList<String>();
    // Mapt kompillierten Code auf Zeile im Quellcode
    private int[] codelinetransfer;
    // Kommentar Symbol
    private String commentsymbol;

    /**
     * insSet is filled once here, and compile only clones its entries, so later calls reuse the
     * same set.
     */
    public TinyCompiler() {
        // Diesen Compiler mit den Opcodes initialisieren
        initInstructionSet(insSet);
        // Standard Kommentar Symbol setzen
        commentsymbol = "#";
    }

    /**
     * @param sy Kommentarsymbol festlegen
     */
    public void setCommentsymbol(String sy){
        // The symbol is matched as a prefix of each trimmed line. An empty symbol matches every
        // line, so compile would skip all input and return true with no instructions.
        commentsymbol = sy;
    }

    @Override
    public CompileException[] getCompilerLog(){
        // Entries keep the order in which they were found, so line-scan errors come before errors
        // raised while building instructions.
        return compilerLog.toArray(new CompileException[compilerLog.size()]);
    }
    
    @Override
    public AssemblerInstruction[] getInstructions() {
        // Holds only instructions that were built without error, so after a failed compile its
        // positions may not match getCodeLineTransfer.
        return insObjects.toArray(new AssemblerInstruction[insObjects.size()]);
    }

    @Override
    public boolean compile(String code) {
        // Code zeilenweise aufteilen
        String[] codeFragment = code.split("\n");

        // Alte Daten loeschen
        insStrings.clear();
        compilerLog.clear();
        insObjects.clear();

        // temporaere Variabelen definieren
        String insString;
        String opc, insOprs = "", oprs[];
        ArrayList<String> tmpInsStrings = new ArrayList<String>();
        // Label names are stored in lower case, so definitions and references match regardless of
        // case. Values stay 0 until the address pass fills them in.
        TreeMap<String, Integer> jmpMarks = new TreeMap<String, Integer>();
        int line = 0;

        // Die Instruction Strings erstellen
        for (int indexA = 0; indexA < codeFragment.length; indexA++) {
            // Zeile uebernehmen, Trennzeichen '~' entfernen
            insString = codeFragment[indexA].replace('~', ' ');
            // Alle evtl. reingerutchte Tabulatoren entfernen
            insString = insString.replace('\t', ' ');

            // Leerzeichen in die ersten Stelle von insString kuerzen
            while (insString.length() > 0 && insString.charAt(0) == ' ')
                insString = insString.replaceFirst(" ", "");

            // Leerzeichen hinter insString kuerzen
            int index = insString.length() - 1;
            // Strips trailing blanks one at a time, with index following the shrinking end.
            while (insString.length() > 0 && insString.charAt(index) == ' '){
                insString = insString.substring(0, index);
                index--;
            }

            // With the default "#", empty lines fail this test and comment lines fail both tests,
            // so only non-empty, non-comment lines are kept. A non-empty line shorter than a
            // longer symbol is reported as unknown below.
            if ((insString.length() >= commentsymbol.length() && !insString.startsWith(commentsymbol))) {
                // Wenn String nicht leer, nicht mit # beginnt und Sprungmarke, dann in Liste eintragen
                if (insString.charAt(insString.length() - 1) == ':') {
                    // A label must be a single word ending in ':', so "loop x:" is reported as
                    // unknown.
                    if (insString.contains(" ")){
                        compilerLog.add(new UnknownInstructionWordException(indexA, insString));
                    } else {
                        // Duplicates are compared in lower case, so "Loop:" after "loop:" is a
                        // redefinition and only the first one is kept.
                        if (jmpMarks.containsKey(insString.toLowerCase().substring(0, insString.length() - 1)))
                            compilerLog.add(new ReDefinitionException(indexA, insString));
                        else {
                            jmpMarks.put(insString.substring(0, insString.length() - 1).toLowerCase(), 0);
                            // Every kept entry gets '~' plus its zero-based source line, which is
                            // why '~' is blanked out of the source text: later passes split on it.
                            insStrings.add(insString + '~' + indexA);
                        }
                    }
                } else {
                    if (insString.indexOf(' ') != -1) {
                        // Opcode und Operanden erkennen
                        opc = insString.substring(0, insString.indexOf(' '));
                        // Removes all blanks from the operand part, e.g. "ADD r1, r2" becomes "ADD
                        // r1,r2", so later passes can split operands on ',' alone.
                        insOprs = insString.substring(insString.indexOf(' '), insString.length()).replaceAll(" ", "");
                        insStrings.add(opc + ' ' + insOprs + '~' + indexA);
                    } else {
                        // Single words such as NOP are not touched by the label and immediate
                        // rewriting.
                        insStrings.add(insString + '~' + indexA);
                    }
                }
            } else if ((insString.length() < commentsymbol.length() || !insString.startsWith(commentsymbol))
                    && !insString.equals("")){
                // Stellt Fehler fuer geben String als unbekanntes Wort dar
                compilerLog.add(new UnknownInstructionWordException(indexA, insString));
            }
        }

        // Immediates die zu gross sind in den opcode wandeln
        for (int indexA = 0; indexA < insStrings.size(); indexA++) {
            // Strings uebertragen
            tmpInsStrings.add(insStrings.get(indexA));

            // Labels and operand-less instructions are copied unchanged; only entries with
            // operands are inspected.
            if (insStrings.get(indexA).indexOf(' ') != -1) {
                // Hex immediates splitten, wenn zu gross
                String[] ins = insStrings.get(indexA).split("~");
                insString = ins[0];
                line = Integer.parseInt(ins[1]);
                // Befehl und Operanden erkennen
                opc = insString.substring(0, insString.indexOf(' '));
                oprs = insString.substring(insString.indexOf(' ') + 1, insString.length()).split(",");

                // Wenn Sprungmarke, dann Platzhalter fuer IMM Befehl davor einfuegen
                if (oprs.length > 0 && jmpMarks.containsKey(oprs[0].toLowerCase())) {
                    // Inserting at size()-1 puts the placeholder just before the current
                    // instruction, which was added a moment ago. The address pass later fills in
                    // its operand.
                    tmpInsStrings.add(tmpInsStrings.size() - 1, "IMM ~" + line);
                } else if (!opc.equalsIgnoreCase("IMM")) {
                    // Bei rest der Instruktionen
                    for (int indexB = 0; indexB < oprs.length; indexB++) {
                        // Looks for a radix prefix anywhere in the operand. If several appear, hex
                        // wins over binary and binary over decimal.
                        int bin = oprs[indexB].toLowerCase().indexOf("0b"), hex = oprs[indexB].toLowerCase().indexOf(
                                "0x"), dec = oprs[indexB].toLowerCase().indexOf("0d");
                        int radix = hex != -1 ? 16 : bin != -1 ? 2 : dec != -1 ? 10 : -1;
                        int index = hex != -1 ? hex : bin != -1 ? bin : dec != -1 ? dec : -1;

                        // Operands without a prefix, such as registers, are left as written.
                        if (radix != -1) {
                            try {
                                // Text after the prefix that is not a number in that radix throws,
                                // and the operand is then left unchanged.
                                String digit = oprs[indexB].substring(index + 2, oprs[indexB].length());
                                int value = Integer.parseInt(digit, radix);

                                // Values up to 15 fit in one hex digit. Larger ones are split by
                                // hex digit: "ADI r1,0x1A3" gives 419, hex "1A3", so the
                                // instruction becomes "ADI r1,0x3", preceded by "IMM 0x1A".
                                if (value > 15) {
                                    String imm = Integer.toHexString(value).toUpperCase();

                                    oprs[indexB] = "0x" + imm.charAt(imm.length() - 1);
                                    // Rebuilds the current entry from oprs[0] and, if present,
                                    // oprs[1], with the shortened operand in place.
                                    tmpInsStrings.set(tmpInsStrings.size() - 1, opc
                                            + ' '
                                            + oprs[0]
                                            + (oprs.length > 1 ? "," + oprs[1] : "")
                                            + '~' + line);
                                    tmpInsStrings.add(tmpInsStrings.size() - 1, "IMM 0x"
                                            + imm.substring(0, imm.length() - 1)
                                            + '~' + line);
                                    // At most one operand per instruction is split.
                                    break;
                                }
                            } catch (java.lang.NumberFormatException e) {
                            }
                        }
                    }
                }
            }
        }
        insStrings = tmpInsStrings;

        // Die Sprungmarken entfernen und stattdessen ihre Adressen merken
        tmpInsStrings = new ArrayList<String>();
        // Counts real instructions, including inserted IMM entries, so a label's address is the
        // index of the instruction that follows it in the final list.
        int insIndex = 0;
        for (String insString_tmp : insStrings) {
            String mark = insString_tmp.split("~")[0];
            // Drops the last character, so "loop:" yields "loop". "NOP" yields "no", which would
            // match a label "no:" without the ':' test below.
            mark = mark.substring(0, mark.length() - 1).toLowerCase();

            // nur Zeilen mit ':' am Ende sind Sprungmarken, kein Befehl wie NOP
            if (jmpMarks.containsKey(mark) && insString_tmp.split("~")[0].endsWith(":")) {
                // Several consecutive labels all receive the same address.
                jmpMarks.put(mark, insIndex);
            } else {
                insIndex++;
                tmpInsStrings.add(insString_tmp);
            }
        }
        insStrings = tmpInsStrings;

        // Sprungmarken durch Adressen ersetzen
        for (int index = 0; index < insStrings.size(); index++) {
            // Befehl und Operanden erkennen
            String[] ins = insStrings.get(index).split("~");
            insString = ins[0];
            line = Integer.parseInt(ins[1]);

            if (insString.indexOf(' ') != -1) {
                opc = insString.substring(0, insString.indexOf(' ')).toLowerCase();
                oprs = insString.substring(insString.indexOf(' ') + 1, insString.length()).split(",");

                // Only the first operand is looked up as a label.
                Integer markAddr = oprs.length > 0 ? jmpMarks.get(oprs[0].toLowerCase()) : null;
                if (markAddr != null) {
                    // JMP and any other opcode not starting with 'b' uses the label's absolute
                    // address.
                    int distance = markAddr;

                    // Branch Befehle springen relativ (16 Bit Zweierkomplement)
                    if (opc.charAt(0) == 'b') {
                        // Relative to the branch's own index, not its IMM prefix: a label at 7 and
                        // a branch at 3 give 4, written "0004".
                        distance = markAddr - index;

                        // Negative distances become 16-bit two's complement: a label at 2 and a
                        // branch at 5 give -3, and 0xFFFF + (-3 + 1) = 0xFFFD.
                        if (distance < 0)
                            distance = 0x0ffff + (distance + 1);
                    }

                    String jmpAddr = Integer.toHexString(distance);

                    // Pads to four hex digits, so the split below finds three upper digits and one
                    // lower digit.
                    while (jmpAddr.length() < 4)
                        jmpAddr = "0" + jmpAddr;

                    // Niedrigste Hex Stelle in den Befehl, die oberen drei in den vorangehenden IMM Befehl
                    oprs[0] = "0x" + jmpAddr.charAt(3);
                    // The opcode is written back in lower case; the build pass looks it up in
                    // upper case.
                    insStrings.set(index, opc + ' ' + oprs[0] + (oprs.length > 1 ? "," + oprs[1] : "") + '~' + line);
                    // index - 1 is the IMM placeholder inserted for this instruction in the
                    // immediate pass, so 0xFFFD yields "0xD" here and "IMM 0xFFF" there.
                    insStrings.set(index - 1, "IMM 0x" + jmpAddr.substring(0, 3) + '~' + line);
                }
            }
        }

        // Speichere Reihen Transformation von Instruction zu Quellcode Zeile
        codelinetransfer = new int[insStrings.size()];

        // Entry i is the zero-based source line of instruction i, taken from its '~' suffix.
        // Inserted IMM entries carry the line of the instruction they precede.
        for (int i = 0; i < insStrings.size(); i++) {
            codelinetransfer[i] = Integer.parseInt(insStrings.get(i).split("~")[1]);
        }

        // Instructions werden erstellt
        for (int index = 0; index < insStrings.size(); index++) {
            // Befehl und Parameter trennen
            String[] ins = insStrings.get(index).split("~");
            insString = ins[0];
            // Keeps only the opcode for the lookup, while insString still holds the opcode and its
            // operands.
            ins[0] = ins[0].split(" ")[0];
            line = Integer.parseInt(ins[1]);

            // Creates a instruction object, copies the instruction logic from the instruction set map, executes the setInstruction methode
            // and store the object/clone in the objectarray.
            if (ins.length > 0) {
                // The key is upper-cased, so mnemonics match in any case.
                AssemblerInstruction instruction = insSet.get(ins[0].toUpperCase());
                try {
                    if (instruction != null) {
                        // Each instruction works on its own clone of the prototype, which
                        // setInstruction then fills from the text. A CompileException it throws is
                        // logged and the instruction is left out.
                        instruction = instruction.clone();
                        instruction.setInstruction(insString, line);
                        insObjects.add(instruction);
                    } else {
                        // Unknown opcodes are logged with their source line and produce no
                        // instruction.
                        compilerLog.add(new UnknownInstructionWordException(line, insString));
                    }
                } catch (CompileException e) {
                    compilerLog.add(e);
                }
            } else {
                compilerLog.add(new UnknownInstructionWordException(index, insString));
            }
            // Leaves the text without its '~' suffix, which is what getInstructionStrings returns.
            insStrings.set(index, insString);
        }
        // Errors from any pass make the result false, but the instructions that could be built
        // remain available.
        return (compilerLog.isEmpty());
    }

    @Override
    public String[] getBinary() {
        // Holds one binary string per built instruction, in program order, as produced by
        // toBinaryCode.
        String binary[] = new String[insObjects.size()];
        int index = 0;
        for (AssemblerInstruction ins : insObjects) {
            binary[index] = ins.toBinaryCode();
            index++;
        }
        return binary;
    }

    @Override
    public String[] getHex() {
        String hex[] = new String[insObjects.size()];
        int index = 0;
        for (AssemblerInstruction ins : insObjects) {
            // Reads the binary string as a base-2 int and prints it in upper-case hex, e.g.
            // "0000000010100011" becomes "A3".
            hex[index] = Integer.toHexString(Integer.parseInt(ins.toBinaryCode(), 2)).toUpperCase();

            // The length is taken before the loop because the string grows inside it.
            int opcSize = hex[index].length();
            // Left-pads to four digits, so "A3" becomes "00A3"; longer values stay as they are.
            for (int indexHex = 0; indexHex < 4 - opcSize; indexHex++){
                hex[index] = "0" + hex[index];
            }
            index++;
        }
        return hex;
    }

    public int[] getCodeLineTransfer() {
        // Returns the array itself, rebuilt by each compile call. It is null until compile has
        // run.
        return codelinetransfer;
    }

    @Override
    public String[] getInstructionStrings() {
        // Empty before compile. Afterwards it holds the final instruction texts, including
        // generated IMM lines.
        return insStrings.toArray(new String[insStrings.size()]);
    }

    /**
     * Registers one prototype per upper-case mnemonic in the insSet field. The argument is only
     * checked for null.
     */
    public void initInstructionSet(TreeMap<String, AssemblerInstruction> InsSet) {
        if (InsSet != null){
            // Slimst immediate Operand (rel. Springreferenz) (0x00 - 0x0f)
            IMMOpr regIMMOpr = new IMMOpr(0, 15);
            // Grosser immediate Operand für IMM Befehl (0x000 - 0xfff)
            IMMOpr immIMMOpr = new IMMOpr(0, 4095);
            // Register Operand zum Adressieren der Register(z.B.Data)
            RegOpr regREGOpr = new RegOpr();

            // Arguments are the mnemonic, the operand count, an operand type for each of two slots
            // (null where unused) and two bit strings. The first bit string groups instructions,
            // e.g. "01" for ADD to NOT and "10" for the branches and JMP.
            insSet.put("ADD", new AssemblerInstruction("ADD", 2, regREGOpr, regREGOpr, "01", "0000"));
            insSet.put("ADI", new AssemblerInstruction("ADI", 2, regREGOpr, regIMMOpr, "01", "0001"));
            insSet.put("ADC", new AssemblerInstruction("ADC", 2, regREGOpr, regREGOpr, "01", "0010"));
            insSet.put("SUB", new AssemblerInstruction("SUB", 2, regREGOpr, regREGOpr, "01", "0011"));
            insSet.put("SBI", new AssemblerInstruction("SBI", 2, regREGOpr, regIMMOpr, "01", "0100"));
            insSet.put("SBC", new AssemblerInstruction("SBC", 2, regREGOpr, regREGOpr, "01", "0101"));
            insSet.put("MUL", new AssemblerInstruction("MUL", 2, regREGOpr, regREGOpr, "01", "0110"));
            insSet.put("CP", new AssemblerInstruction("CP", 2, regREGOpr, regREGOpr, "01", "0111"));

            insSet.put("AND", new AssemblerInstruction("AND", 2, regREGOpr, regREGOpr, "01", "1000"));
            insSet.put("OR", new AssemblerInstruction("OR", 2, regREGOpr, regREGOpr, "01", "1001"));
            insSet.put("XOR", new AssemblerInstruction("XOR", 2, regREGOpr, regREGOpr, "01", "1010"));
            insSet.put("NOT", new AssemblerInstruction("NOT", 1, regREGOpr, null, "01", "1011"));

            // Branches and JMP leave the first slot empty and take one small immediate, the low
            // hex digit of a label address; the upper digits go into the preceding IMM.
            insSet.put("BRE", new AssemblerInstruction("BRE", 1, null, regIMMOpr, "10", "0000"));
            insSet.put("BRNE", new AssemblerInstruction("BRNE", 1, null, regIMMOpr, "10", "0001"));
            insSet.put("BRG", new AssemblerInstruction("BRG", 1, null, regIMMOpr, "10", "0010"));
            insSet.put("BRL", new AssemblerInstruction("BRL", 1, null, regIMMOpr, "10", "0011"));
            insSet.put("BRGE", new AssemblerInstruction("BRGE", 1, null, regIMMOpr, "10", "0100"));
            insSet.put("BRLO", new AssemblerInstruction("BRLO", 1, null, regIMMOpr, "10", "0101"));
            insSet.put("JMP", new AssemblerInstruction("JMP", 1, null, regIMMOpr, "10", "1000"));

            insSet.put("LD", new AssemblerInstruction("LD", 2, regREGOpr, regREGOpr, "11", "0001"));
            insSet.put("ST", new AssemblerInstruction("ST", 2, regREGOpr, regREGOpr, "11", "0000"));
            insSet.put("LDV", new AssemblerInstruction("LDV", 2, regREGOpr, regREGOpr, "11", "0011"));
            insSet.put("STV", new AssemblerInstruction("STV", 2, regREGOpr, regREGOpr, "11", "0010"));
            insSet.put("MOV", new AssemblerInstruction("MOV", 2, regREGOpr, regREGOpr, "11", "0110"));
            insSet.put("LDI", new AssemblerInstruction("LDI", 2, regREGOpr, regIMMOpr, "11", "0111"));
            insSet.put("CLR", new AssemblerInstruction("CLR", 1, regREGOpr, null, "11", "0101"));

            insSet.put("LSL", new AssemblerInstruction("LSL", 1, regREGOpr, null, "01", "1110"));
            insSet.put("LSR", new AssemblerInstruction("LSR", 1, regREGOpr, null, "01", "1111"));

            insSet.put("ROL", new AssemblerInstruction("ROL", 1, regREGOpr, null, "11", "0100"));
            insSet.put("ROR", new AssemblerInstruction("ROR", 1, regREGOpr, null, "11", "1000"));
            insSet.put("CLRV", new AssemblerInstruction("CLRV", 1, regREGOpr, null, "11", "1010"));
            insSet.put("INC", new AssemblerInstruction("INC", 1, regREGOpr, null, "01", "1100"));
            insSet.put("DEC", new AssemblerInstruction("DEC", 1, regREGOpr, null, "01", "1101"));

            // IMM takes up to three hex digits (0 to 4095), matching what compile puts into it.
            // Its second bit string has two digits, unlike the four digits of every other entry.
            insSet.put("IMM", new AssemblerInstruction("IMM", 1, immIMMOpr, null, "11", "11"));
            insSet.put("NOP", new AssemblerInstruction("NOP", 0, null, null, "00", "0000"));
        }
    }
}
