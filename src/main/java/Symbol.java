    /**
     * The one symbol for a name in an LContext. fcn is the procedure that the name runs, or null
     * when the name has none.
     */
    class Symbol {

        /**
         * Assigned directly; a later assignment replaces the earlier procedure.
         */
        Procedure  fcn;
    }
