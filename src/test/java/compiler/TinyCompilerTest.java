/*
 * Tests for TinyCompiler that compile short source strings and compare the instruction strings,
 * hex and binary words, the map from instruction to source line, and the logged errors. Each test
 * reuses one compiler, so every compile call replaces the previous result.
 */
package compiler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import compiler.exceptions.CompileException;
import compiler.exceptions.DomainOutOfBoundsException;
import compiler.exceptions.IllegalOperandFormatException;
import compiler.exceptions.IncorrectNumberOfOperandsException;
import compiler.exceptions.ReDefinitionException;
import compiler.exceptions.UnknownInstructionWordException;
import compiler.instructions.IMMOpr;

import org.junit.jupiter.api.Test;

class TinyCompilerTest {

	private final TinyCompiler compiler = new TinyCompiler();

	@Test
	void labelBackwardBranchAndLargeImmediate() {
		// 0x20 doesn't fit ldi's low four bits, so it becomes IMM 0x2 followed by ldi 0x0. The
		// branch from index 4 back to dec at index 2 is -2, or 0xfffe, which splits into IMM 0xfff
		// and 0xe.
		assertTrue(compiler.compile("ldi r1,0x20\nloop:\ndec r1\nbrne loop"));
		assertArrayEquals(new String[] { "IMM 0x2", "ldi r1,0x0", "dec r1", "IMM 0xfff", "brne 0xe" },
				compiler.getInstructionStrings());
		assertArrayEquals(new String[] { "F002", "DC20", "7420", "FFFF", "840E" }, compiler.getHex());
		assertArrayEquals(new int[] { 0, 0, 2, 3, 3 }, compiler.getCodeLineTransfer());
		// ein "0b" in einer Hex-Zahl macht sie nicht binaer
		assertTrue(compiler.compile("ldi r0,0x0b05\nldi r1,0x10b\nldi r1,0b10001"));
		// 0x0b05 gives IMM 0x0b0 and low part 5. 0b10001 is 17, which gives IMM 0x001 and low part
		// 1.
		assertArrayEquals(new String[] { "F0B0", "DC05", "F010", "DC2B", "F001", "DC21" }, compiler.getHex());
	}

	@Test
	void forwardJumpIsAbsoluteAndBinaryWordsMatchHex() {
		assertTrue(compiler.compile("jmp end\nnop\nend:\n# comment\nNOP"));
		// The forward jump gets IMM 0x000 even though its absolute target fits: index 3, the
		// upper-case NOP after the label and comment lines.
		assertArrayEquals(new String[] { "IMM 0x000", "jmp 0x3", "nop", "NOP" }, compiler.getInstructionStrings());
		// These are the same words as the hex F000, A003, 0000 and 0000.
		assertArrayEquals(new String[] { "1111000000000000", "1010000000000011", "0000000000000000",
				"0000000000000000" }, compiler.getBinary());
		assertArrayEquals(new int[] { 0, 0, 1, 4 }, compiler.getCodeLineTransfer());
	}

	@Test
	void commentSymbolDecidesWhatIsCode() {
		compiler.setCommentsymbol("//");
		// The blanks before nop are ignored.
		assertTrue(compiler.compile("//ldi r0,0x1\n  nop"));
		assertArrayEquals(new String[] { "nop" }, compiler.getInstructionStrings());
		// mit "//" ist ein "#" kein Kommentar mehr
		assertFalse(compiler.compile("# nop"));
		assertTrue(compiler.getCompilerLog()[0] instanceof UnknownInstructionWordException);
	}

	@Test
	void eachErrorNamesItsLine() {
		// auch leere Operanden um ein Komma werden als Fehler gemeldet
		assertFalse(compiler.compile("foo r1\nadd r1\nadd r1,x2\nldi r1,0x1FFFF\nadd r1,r40\na:\na:\nadd ,r1\ninc ,"));
		CompileException[] errors = compiler.getCompilerLog();
		assertEquals(8, errors.length);
		// The label clash is logged first, at its second definition, ahead of the per-line errors,
		// which follow in line order.
		assertError(ReDefinitionException.class, 6, errors[0]);
		assertError(UnknownInstructionWordException.class, 0, errors[1]);
		assertError(IncorrectNumberOfOperandsException.class, 1, errors[2]);
		assertError(IllegalOperandFormatException.class, 2, errors[3]);
		assertError(DomainOutOfBoundsException.class, 3, errors[4]);
		assertError(DomainOutOfBoundsException.class, 4, errors[5]);
		assertError(IllegalOperandFormatException.class, 7, errors[6]);
		// "inc ," counts as the wrong number of operands, while "add ,r1" is a format error.
		assertError(IncorrectNumberOfOperandsException.class, 8, errors[7]);
		assertThrows(IllegalOperandFormatException.class, () -> new IMMOpr(0, 15).setOperand("", 9));
	}

	private static void assertError(Class<?> type, int line, CompileException error) {
		// The class must match exactly; a subclass fails.
		assertEquals(type, error.getClass());
		assertEquals(line, error.getLine());
	}
}
