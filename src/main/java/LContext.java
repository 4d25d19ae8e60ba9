/*
 * Every procedure call receives this context; Logo.intern fills the table and the procedures read
 * the flags.
 */
import java.util.Hashtable;

    /**
     * Logo's context: the symbols interned in it, by name, and the modifier flags that the key
     * handlers set before their command runs.
     */
    class LContext {

        Hashtable  oblist = new Hashtable();
        boolean    shiftdown, controldown;
    }
