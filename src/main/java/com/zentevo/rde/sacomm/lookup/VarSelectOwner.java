package com.zentevo.rde.sacomm.lookup;

/**
 * Told what a VarSelect dialog selects, and when it closes.
 */
public interface VarSelectOwner
{
	void varSelectionPerformed(VarSelectEvent evt);

	void varSelectClosed();
}
