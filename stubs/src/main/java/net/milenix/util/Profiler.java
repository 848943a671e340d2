// Stand-in of the MileNix host: times a piece of work and logs it.
package net.milenix.util;

import java.util.logging.Level;

import se.dradedex.milenix.MileNix;

public final class Profiler {
    private Profiler() {
    }

    /** One timed piece of work; closing it logs its duration. */
    public static final class Sample implements AutoCloseable {
        private final String name;
        private final long start = System.nanoTime();

        private Sample(String name) {
            this.name = name;
        }

        @Override
        public void close() {
            MileNix.logger.log(Level.FINE, "{0}: {1} ms", new Object[] { name, (System.nanoTime() - start) / 1_000_000 });
        }
    }

    public static Sample profile(String name) {
        return new Sample(name);
    }
}
