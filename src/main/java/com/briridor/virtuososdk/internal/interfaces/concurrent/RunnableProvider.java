/*
 * Maps a runnable type id to a NamedRunnable; only SERVICE gives a ServiceRunnable, and every
 * other id, including the other listed types, gives null.
 */
package com.briridor.virtuososdk.internal.interfaces.concurrent;

public final class RunnableProvider {

    private RunnableProvider(){}
    public static NamedRunnable get(int RunnableId, String name, INamedRunnable.AssetDescriptor assetDescrip, ICNCRunnable toRun) {
        switch (RunnableId){

            case RUNNABLE_TYPE.SERVICE:
            {
                return new ServiceRunnable( name, assetDescrip, toRun);
            }

        }
        // Reached for any id but SERVICE (6), such as DOWNLOADER (2), so callers must check for
        // null.
        return null;
    }

    public static final class RUNNABLE_TYPE {

        private RUNNABLE_TYPE (){}

        public static final int PROGRESS_UPDATER = 1;
        public static final int DOWNLOADER = 2;
        public static final int NOTIFICATION = 3;
        public static final int CHECKER = 4;
        public static final int COMPLETION = 5;
        public static final int SERVICE = 6;
    }
}
