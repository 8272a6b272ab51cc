package com.obmelio.commonLib;

import java.util.Arrays;

/**
 * Tuple Class
 *
 */
public final class Tuple
{
    /**
     * Constructor
     */
    private Tuple()
    {
        // None
    }

    /**
     * Duo Class.
     *
     * @param <A> Object to contain.
     * @param <B> Object to contain.
     */
    public static class Duo<A, B>
    {
        /**
         * Value of A that is hold by this Object.
         */
        private final A mA;

        /**
         * Value of B that is hold by this Object.
         */
        private final B mB;

        /**
         * Constructor
         * @param a Value of A.
         * @param b Value of B.
         */
        public Duo(final A a, final B b)
        {
            // Values are stored as given, null included. They are never copied, so mutable
            // elements can still change after construction.
            mA = a;
            mB = b;
        }

        /**
         * Retrieve Array object of containing properties for equality comparison.
         * @param aDuo Object to retrieve
         * @return Array instance that contains properties.
         * @param <A> Object to contain.
         * @param <B> Object to contain.
         */
        private static final <A, B> Object[] getValues(final Duo<A, B> aDuo)
        {
            // Only this level's fields go in the array. Each subclass declares its own getValues
            // with just its extra field and chains to super for the rest.
            return new Object[] {
                    aDuo.mA,
                    aDuo.mB
            };
        }

        @Override
        public boolean equals(final Object obj)
        {
            boolean result = false;
            // Only tuples of the same class can be equal, so a Duo never equals a longer tuple
            // that starts with the same values, in either direction.
            if (obj != null && obj.getClass() == getClass())
            {
                // deepEquals compares array-valued elements by content and treats two nulls as
                // equal, so Duo(null, null) equals another Duo(null, null).
                result = Arrays.deepEquals(getValues((Duo<?, ?>) obj), getValues(this));
            }
            return result;
        }

        /**
         * Get value of A.
         * @return Value of A.
         */
        public final A getA()
        {
            return mA;
        }

        /**
         * Get value of B.
         * @return Value of B.
         */
        public final B getB()
        {
            return mB;
        }

        @Override
        public int hashCode()
        {
            // This must stay consistent with equals. Both use the same getValues array, and
            // deepHashCode hashes nested arrays by content, just as deepEquals compares them.
            // Example: Duo(null, null) hashes to 31 * (31 * 1 + 0) + 0 = 961.
            return Arrays.deepHashCode(getValues(this));
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder();
            // String.valueOf prints a null element as "null". Fields are joined with a comma and
            // no spaces, so Duo(1, 2) gives "1,2".
            sb.append(String.valueOf(mA));
            sb.append(",");
            sb.append(String.valueOf(mB));
            return sb.toString();
        }
    }

    /**
     * Trio Class.
     *
     * @param <A> Object to contain.
     * @param <B> Object to contain.
     * @param <C> Object to contain.
     */
    public static class Trio<A, B, C> extends Duo<A, B>
    {
        /**
         * Value of C that is hold by this Object.
         */
        private final C mC;

        /**
         * Constructor
         * @param a Value of A.
         * @param b Value of B.
         * @param c Value of C.
         */
        public Trio(final A a, final B b, final C c)
        {
            super(a, b);
            mC = c;
        }

        /**
         * Retrieve Array object of containing properties for equality comparison.
         * @param aTrio Object to retrieve
         * @return Array instance that contains properties.
         * @param <A> Object to contain.
         * @param <B> Object to contain.
         * @param <C> Object to contain.
         */
        private static final <A, B, C> Object[] getValues(final Trio<A, B, C> aTrio)
        {
            // Calls from Trio resolve to this method, not Duo's, because private static methods
            // are bound by the declaring class. It holds only mC, and super.equals and
            // super.hashCode cover A and B.
            return new Object[] {
                    aTrio.mC
            };
        }

        @Override
        public boolean equals(final Object obj)
        {
            boolean result = false;
            if (obj != null && obj instanceof Trio)
            {
                // The own field is compared first and super.equals covers A and B, so all three
                // fields must match.
                result = Arrays.deepEquals(getValues((Trio<?, ?, ?>) obj), getValues(this))
                        && super.equals(obj);
            }
            return result;
        }

        /**
         * Get value of C.
         * @return Value of C.
         */
        public final C getC()
        {
            return mC;
        }

        @Override
        public int hashCode()
        {
            // Each level adds its own field hash to 37 times the parent hash. Example: Trio(null,
            // null, null) gives 31 + 37 * 961 = 35588. Overflow wraps silently, which does not
            // matter for hashing.
            return Arrays.deepHashCode(getValues(this)) + (super.hashCode() * 37);
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder();
            // This builds on the parent text, so Trio(1, 2, 3) gives "1,2,3".
            sb.append(super.toString());
            sb.append(",");
            sb.append(String.valueOf(mC));
            return sb.toString();
        }
    }

    /**
     * Quartet Class.
     *
     * @param <A> Object to contain.
     * @param <B> Object to contain.
     * @param <C> Object to contain.
     * @param <D> Object to contain.
     */
    public static class Quartet<A, B, C, D> extends Trio<A, B, C>
    {
        /**
         * Value of D that is hold by this Object.
         */
        private final D mD;

        /**
         * Constructor
         * @param a Value of A.
         * @param b Value of B.
         * @param c Value of C.
         * @param d Value of D.
         */
        public Quartet(final A a, final B b, final C c, final D d)
        {
            super(a, b, c);
            mD = d;
        }

        /**
         * Retrieve Array object of containing properties for equality comparison.
         * @param aQuartet Object to retrieve
         * @return Array instance that contains properties.
         * @param <A> Object to contain.
         * @param <B> Object to contain.
         * @param <C> Object to contain.
         * @param <D> Object to contain.
         */
        private static final <A, B, C, D> Object[] getValues(final Quartet<A, B, C, D> aQuartet)
        {
            return new Object[] {
                aQuartet.mD
            };
        }

        @Override
        public boolean equals(final Object obj)
        {
            boolean result = false;
            if (obj != null && obj instanceof Quartet)
            {
                // This is the same chain as in Trio: D is checked here, and A to C through
                // super.equals.
                result = Arrays.deepEquals(getValues((Quartet<?, ?, ?, ?>) obj), getValues(this))
                        && super.equals(obj);
            }
            return result;
        }

        /**
         * Get value of D.
         * @return Value of D.
         */
        public final D getD()
        {
            return mD;
        }

        @Override
        public int hashCode()
        {
            // This is the same scheme as Trio: its own hash plus 37 times the Trio hash.
            return Arrays.deepHashCode(getValues(this)) + (super.hashCode() * 37);
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder();
            sb.append(super.toString());
            sb.append(",");
            sb.append(String.valueOf(mD));
            return sb.toString();
        }
    }

    /**
     * Quintet Class.
     *
     * @param <A> Object to contain.
     * @param <B> Object to contain.
     * @param <C> Object to contain.
     * @param <D> Object to contain.
     * @param <E> Object to contain.
     */
    public static class Quintet<A, B, C, D, E> extends Quartet<A, B, C, D>
    {
        /**
         * Value of E that is hold by this Object.
         */
        private final E mE;

        /**
         * Constructor
         * @param a Value of A.
         * @param b Value of B.
         * @param c Value of C.
         * @param d Value of D.
         * @param e Value of E.
         */
        public Quintet(final A a, final B b, final C c, final D d, final E e)
        {
            super(a, b, c, d);
            mE = e;
        }

        /**
         * Retrieve Array object of containing properties for equality comparison.
         * @param aQuintet Object to retrieve
         * @return Array instance that contains properties.
         * @param <A> Object to contain.
         * @param <B> Object to contain.
         * @param <C> Object to contain.
         * @param <D> Object to contain.
         * @param <E> Object to contain.
         */
        private static final <A, B, C, D, E> Object[] getValues(final Quintet<A, B, C, D, E> aQuintet)
        {
            return new Object[] {
                    aQuintet.mE
            };
        }

        @Override
        public boolean equals(final Object obj)
        {
            boolean result = false;
            if (obj != null && obj instanceof Quintet)
            {
                // E is checked here, and A to D through super.equals.
                result = Arrays.deepEquals(getValues((Quintet<?, ?, ?, ?, ?>) obj), getValues(this))
                        && super.equals(obj);
            }
            return result;
        }

        /**
         * Get value of E.
         * @return Value of E.
         */
        public final E getE()
        {
            return mE;
        }

        @Override
        public int hashCode()
        {
            return Arrays.deepHashCode(getValues(this)) + (super.hashCode() * 37);
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder();
            sb.append(super.toString());
            sb.append(",");
            sb.append(String.valueOf(mE));
            return sb.toString();
        }
    }
}
