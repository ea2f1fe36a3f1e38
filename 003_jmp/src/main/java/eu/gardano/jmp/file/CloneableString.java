/*
 * Wraps one nullable string as an IDbKey that can be deep-copied and ordered against other such
 * keys, with null ordered before any string.
 */
package eu.gardano.jmp.file;

public class CloneableString implements IDbKey {

    // ---------- Properties ----------
    private String _s;

    // ---------- Ctor ----------
    public CloneableString(String value) {
        _s = value;
    }

    // ---------- Methods ----------
    public String get() {
        return _s;
    }

    public void set(String sValue) {
        _s = sValue;
    }

    @Override
    public IDbKey deepCopy() {
        // A null value copies to null, not to a wrapper holding null.
        if (_s == null)
            return null;
        String copy = new String(_s);
        return new CloneableString(copy);
    }

    @Override
    public int compareTo(IDbKey dbk) {
        // A null argument counts as a null value, so "a" against null gives 1.
        CloneableString cstR = (CloneableString)dbk;
        String sL = _s, sR = null;
        if (cstR != null)
            sR = cstR.get();
        if (sL != null)
            return sR == null ? 1 : sL.compareTo(sR);
        if (sR != null)
            return -1;
        return 0;
    }

    @Override
    public String toString() {
        return String.format("_s=%s", _s);
    }

}
