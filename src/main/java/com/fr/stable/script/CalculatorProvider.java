package com.fr.stable.script;

/**
 * Evaluates formulas; handed to whatever resolves the names a formula uses.
 */
public interface CalculatorProvider {
}
