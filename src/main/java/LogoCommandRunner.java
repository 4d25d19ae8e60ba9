    /**
     * Runs a command in the calling thread: the procedure of the symbol in commands[0], with the
     * remaining items as its inputs. A name that has no procedure runs nothing.
     */
    class LogoCommandRunner implements Runnable {

        Object[]   commands;
        LContext   lc;

        // Every caller passes true as the last argument; it changes nothing here.
        LogoCommandRunner(Object[] commands, LContext lc, boolean unused) {
            this.commands = commands;
            this.lc = lc;
        }

        public void run() {
            // The first item must be a Symbol, or the cast throws. An empty array throws on the
            // index.
            Procedure fcn = ((Symbol)commands[0]).fcn;
            if (fcn == null) return;
            // The inputs are everything after the symbol, so {sym, 10, 20} gives {10, 20}, and a
            // lone symbol gives an empty array.
            Object[] inputs = new Object[commands.length - 1];
            System.arraycopy(commands, 1, inputs, 0, inputs.length);
            fcn.call(inputs, lc);
        }
    }
