package com.ixmevan;

/**
 * This class provides access to permissions required to communicate with the
 * provider.
 */
public final class Manifest  {
    
    public static final class permission {
        /**
         * Allows an application to read the user's mail messages.
         */
        public static final String READ_MESSAGES = "com.ixmevan.mail.permission.READ_MESSAGES";

        /**
         * Allows an application to read the user's mail attachments.
         */
        public static final String READ_ATTACHMENT = "com.ixmevan.mail.permission.READ_ATTACHMENT";

        /**
         * Allows an application to modify (for example, to mark messages as
         * read/unread) mail messages, and to delete them.
         */
        public static final String DELETE_MESSAGES = "com.ixmevan.mail.permission.DELETE_MESSAGES";

        /**
         * Allows an application to control the mail application.
         */
        public static final String REMOTE_CONTROL = "com.ixmevan.mail.permission.REMOTE_CONTROL";
    }
}
