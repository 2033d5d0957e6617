package com.ralleZa.horoscope;

public final class Manifest {
    public final static class permission {
        /**
         * permission required to send/receive GCM messages
         */
        public final static String C2D_MESSAGE = "com.ralleZa.horoscope.permission.C2D_MESSAGE";
    }
}
