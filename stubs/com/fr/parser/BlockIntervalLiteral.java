// Stand-in for the report/form engine (renderer): a formula's reference to a range of a named block, e.g. report0~A1.
package com.fr.parser;

import com.fr.stable.script.Atom;

public class BlockIntervalLiteral {

    private final String blockName;
    private final Atom blockAtom;

    public BlockIntervalLiteral(String blockName, Atom blockAtom) {
        this.blockName = blockName;
        this.blockAtom = blockAtom;
    }

    public String getBlockName() {
        return blockName;
    }

    public Atom getBlockAtom() {
        return blockAtom;
    }
}
