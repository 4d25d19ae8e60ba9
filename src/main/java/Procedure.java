    /**
     * What a Logo name runs: it takes the command's inputs and the context it runs in.
     */
    interface Procedure {

        /**
         * The inputs may be empty, as they are for keypressed.
         */
        void call(Object[] inputs, LContext lc);
    }
