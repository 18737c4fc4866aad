/*
 * Defines fifteen short result codes, 3000 through 3014, as interface constants, which Java makes
 * implicitly public, static and final.
 */
package evridor.sdk;

public interface ResultCodes {

        /**
         * Declaration order differs from value order, with 3012 to 3014 listed before 3000; each
         * value is distinct and fits well within the short range.
         */
        public static final short CODE_3012 = 3012;
        public static final short CODE_3013 = 3013;
        public static final short CODE_3014 = 3014;
        public static final short CODE_3000 = 3000;
        public static final short CODE_3001 = 3001;
        public static final short CODE_3002 = 3002;
        public static final short CODE_3003 = 3003;
        public static final short CODE_3004 = 3004;
        public static final short CODE_3005 = 3005;
        public static final short CODE_3006 = 3006;
        public static final short CODE_3007 = 3007;
        public static final short CODE_3008 = 3008;
        public static final short CODE_3009 = 3009;
        public static final short CODE_3010 = 3010;
        public static final short CODE_3011 = 3011;
}
