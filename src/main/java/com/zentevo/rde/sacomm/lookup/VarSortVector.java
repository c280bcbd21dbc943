/*
 * Keeps VarInfo entries in a SortVector and sorts them by name, ignoring case, only when an
 * element is read after a change. addElement marks the list unsorted, and elementAt sorts once
 * before returning. size() does not sort, so counts are cheap.
 */
package com.zentevo.rde.sacomm.lookup;

import com.schneiderautomation.misc.Compare;
import com.schneiderautomation.misc.SortVector;
import com.schneiderautomation.vars.VarInfo;

class VarSortVector
{
    private    SortVector v;
    private    boolean sorted;

    VarSortVector ()
    {
        v = new SortVector (new VarCompare ());
        sorted = false;
    }

    void addElement (VarInfo var)
    {
        v.addElement (var);
        sorted = false;
    }

    void removeAllElements ()
    {
        // The sorted flag is left as it is; it only matters once elements exist, and addElement
        // resets it.
        v.removeAllElements ();
    }

    VarInfo elementAt (int index)
    {
        if (!sorted)
        {
            v.sort ();
            sorted = true;
        }

        return (VarInfo) v.elementAt (index);
    }

    int size ()
    {
        return v.size ();
    }

    static class VarCompare implements Compare
    {
        /**
         * Compares lowercased names, so "abc" sorts before "Abd" and names differing only in case
         * compare equal.
         */
        public boolean lessThan (Object lhs, Object rhs)
        {
            VarInfo l = (VarInfo) lhs;
            VarInfo r = (VarInfo) rhs;
            if (l.getName().toLowerCase ().compareTo (r.getName().toLowerCase ()) < 0)
                return true;
            return false;
        }

        public boolean lessThanOrEqual (Object lhs, Object rhs)
        {
            VarInfo l = (VarInfo) lhs;
            VarInfo r = (VarInfo) rhs;
            if (l.getName().toLowerCase ().compareTo (r.getName().toLowerCase ()) <= 0)
                return true;
            return false;
        }

    }
}
