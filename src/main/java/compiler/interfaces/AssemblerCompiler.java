/*
 * Contract for a compiler that turns source text into instructions. It reports success and exposes
 * errors, source strings, binary output and hex output.
 */
package compiler.interfaces;

import compiler.exceptions.CompileException;
import compiler.instructions.AssemblerInstruction;

public interface AssemblerCompiler {

	public boolean compile(String SrcCode);

	public CompileException[] getCompilerLog();
	
	public AssemblerInstruction[] getInstructions();

	public String[] getInstructionStrings();

	public String[] getBinary();
	
	public String[] getHex();

}
