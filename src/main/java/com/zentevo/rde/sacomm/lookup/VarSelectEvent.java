/*
 * Event that carries a variable selection to a VarSelectOwner, holding either name strings or
 * symbol items depending on the constructor used; the getter for the other kind returns null.
 */
package com.zentevo.rde.sacomm.lookup;

import com.schneiderautomation.vars.SymbolItem;

import java.util.EventObject;

public class VarSelectEvent extends EventObject
{
    private String[] selections;
    private SymbolItem[] symbols;

    public VarSelectEvent (Object src, String[] selections)
    {
        super (src);
        this.selections = selections;
    }

    public VarSelectEvent (Object src, SymbolItem[] symbols)
    {
        super (src);
        this.symbols = symbols;
    }

    public String[] getSelection ()
    {
        return selections;
    }

    public SymbolItem[] getSymbols ()
    {
        return symbols;
    }
}
